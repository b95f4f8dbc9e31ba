/*
 * A process-wide singleton created eagerly, whose constructor reads the saved user and that user's
 * profile from DbUtils, so the first touch of AppToken performs those database reads. The setters
 * for the user and the profile replace the value and then call every registered ChangeNotifier;
 * the club-space profile and the tracking meta are replaced without notice. isLogin is worked out
 * from the current user's uid and token each time it is asked.
 */
package com.rentevio.android.http;

import com.rentevio.android.data.db.DbUtils;
import com.rentevio.android.http.response.model.ClubSpaceUserProfile;
import com.rentevio.android.http.response.model.TrackingUserMeta;
import com.rentevio.android.http.response.model.User;
import com.rentevio.android.http.response.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The login state in memory: the saved user (uid and token) and the signed-in user's profiles.
 * It starts from what DbUtils has stored, and DbUtils sets it again each time it saves them;
 * each ChangeNotifier hears of a new token or profile.
 */
public class AppToken {

    public interface ChangeNotifier {
        /**
         * Both methods default to doing nothing, so a notifier implements only the change it cares
         * about.
         */
        default void onTokenChange() {
        }

        default void onUserProfileChange() {
        }
    }

    public static final AppToken instance = new AppToken();

    public static AppToken getInstance() {
        return instance;
    }

    private final List<ChangeNotifier> changeNotifiers = new ArrayList<>();
    private User user;
    private UserProfile userProfile;
    private ClubSpaceUserProfile clubSpaceUserProfile = new ClubSpaceUserProfile();
    private TrackingUserMeta trackingUserMeta;

    private AppToken() {
        user = DbUtils.Companion.getInstance().getUser();
        UserProfile stored = DbUtils.Companion.getInstance().getUserProfileByUid(user.getUid());
        // A missing stored profile becomes an empty UserProfile, so getUserProfile does not return
        // null unless null is set later.
        userProfile = stored != null ? stored : new UserProfile();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // Iterates a copy, so a notifier may add or remove notifiers from inside its callback
        // without a ConcurrentModificationException.
        for (ChangeNotifier notifier : new ArrayList<>(changeNotifiers)) {
            notifier.onTokenChange();
        }
    }

    public String getUid() {
        return user.getUid();
    }

    public String getToken() {
        return user.getToken();
    }

    public boolean isLogin() {
        // Both the uid and the token must be non-empty; an empty value for either one counts as
        // logged out.
        return !getUid().isEmpty() && !getToken().isEmpty();
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        for (ChangeNotifier notifier : new ArrayList<>(changeNotifiers)) {
            notifier.onUserProfileChange();
        }
    }

    public ClubSpaceUserProfile getClubSpaceUserProfile() {
        return clubSpaceUserProfile;
    }

    public void setClubSpaceUserProfile(ClubSpaceUserProfile clubSpaceUserProfile) {
        this.clubSpaceUserProfile = clubSpaceUserProfile;
    }

    /** Read from DbUtils on first use: its query needs the uid of this instance. */
    public TrackingUserMeta getTrackingUserMeta() {
        if (trackingUserMeta == null) {
            trackingUserMeta = DbUtils.Companion.getInstance().getTrackingUserMeta();
        }
        return trackingUserMeta;
    }

    public void setTrackingUserMeta(TrackingUserMeta trackingUserMeta) {
        this.trackingUserMeta = trackingUserMeta;
    }

    public String getUserMetaId() {
        return getTrackingUserMeta().getId();
    }

    /** Logged out: no user, no profiles. */
    public void reset() {
        // Listeners see the profile notification before the token one, and the club-space profile
        // is cleared with no notification at all.
        clubSpaceUserProfile = new ClubSpaceUserProfile();
        setUserProfile(new UserProfile());
        setUser(new User());
    }

    public void addChangeNotifier(ChangeNotifier notifier) {
        // Duplicates are ignored by equality, so one notifier is called once per change however
        // often it is added.
        if (!changeNotifiers.contains(notifier)) {
            changeNotifiers.add(notifier);
        }
    }

    public void removeChangeNotifier(ChangeNotifier notifier) {
        changeNotifiers.remove(notifier);
    }
}
