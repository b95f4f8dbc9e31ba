package com.rentevio.android.framework.ui.event

/** Gives EventBus subscribers with nothing else to receive a @Subscribe method. */
class EmptyEvent
