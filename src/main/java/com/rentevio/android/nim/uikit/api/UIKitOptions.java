/*
 * A mutable holder with two public fields that are read and written directly, not through
 * accessors. The action list starts empty and the callback starts null, so readers need to check
 * customCallback before calling it.
 */
package com.rentevio.android.nim.uikit.api;

import android.content.Context;

import com.rentevio.android.nim.uikit.business.session.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

/** How the app sets up the chat screens: the input panel's actions and the app's callbacks. */
public class UIKitOptions {

    /** The actions of the input panel's "more" menu, in the order camera, gallery, background. */
    public List<BaseAction> actions = new ArrayList<>();

    /** The app's answers to what the chat screens ask; null until the app sets it. */
    public CustomCallback customCallback;

    /**
     * The app implements all six methods in one object, since the field holds a single instance.
     */
    public interface CustomCallback {
        /** An audio message starts playing. */
        void onMediaStart();

        /** The audio message stopped. */
        void onMediaStop();

        /** Opens the profile of a user. */
        void toUserProfile(Context context, String passportId);

        /** The accounts whose chats are system conversations. */
        List<String> systemConversations();

        /** The start and end colours of the signed-in user's gradient. */
        List<Integer> getBackgroundColor();

        /** Called when a chat screen opens and closes. */
        void clearPassports();
    }
}
