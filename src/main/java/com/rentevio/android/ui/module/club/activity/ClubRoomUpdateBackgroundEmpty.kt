/*
 * Stateless singleton, so every caller needing a no-work completion callback shares one instance.
 */
package com.rentevio.android.ui.module.club.activity

/**
 * No-op completion callback; nothing happens when the update finishes.
 */
internal object ClubRoomUpdateBackgroundEmpty : Function0<Unit> {
    override fun invoke() {
    }
}
