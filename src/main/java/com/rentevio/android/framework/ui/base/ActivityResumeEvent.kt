package com.rentevio.android.framework.ui.base

import android.app.Activity

/** Posted by BaseApplication when an activity resumes. */
class ActivityResumeEvent(val activity: Activity)
