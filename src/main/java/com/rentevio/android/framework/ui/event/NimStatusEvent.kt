package com.rentevio.android.framework.ui.event

/** Posted when the IM login status changes; receivers read NIMClient.getStatus(). */
class NimStatusEvent
