/*
 * Its nested enum Event has one constant, background, the only event kind declared here.
 */
package com.rentevio.android.nim.message

/** What the IM parts tell each other on EventBus. */
object Extension {
    enum class Event {
        /** A message that may change the chat background arrived or was shown. */
        background
    }
}
