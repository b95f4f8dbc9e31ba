package com.rentevio.android.framework.ui.base

import android.app.Activity

/** Posted by BaseApplication when an activity pauses. */
class ActivityPausedEvent(val activity: Activity)
