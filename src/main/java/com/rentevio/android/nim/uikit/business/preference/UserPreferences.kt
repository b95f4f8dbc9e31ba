/*
 * Reads and writes one private SharedPreferences file named by FILE. The file is fetched afresh
 * through NimUIKit.getContext() on every call.
 */
package com.rentevio.android.nim.uikit.business.preference

import android.content.Context
import android.content.SharedPreferences
import com.rentevio.android.nim.uikit.api.NimUIKit

/** The chat settings and drafts kept on the device. */
object UserPreferences {

    private const val FILE = "nim_uikit_preferences"
    private const val KEY_EAR_PHONE_MODE = "ear_phone_mode"

    /** Whether audio messages play through the earpiece; off unless set. */
    fun isEarPhoneModeEnable(): Boolean = preferences().getBoolean(KEY_EAR_PHONE_MODE, false)

    /** The unsent text that account left in the chat with contactId, or null. */
    fun getDraft(account: String?, contactId: String?): String? =
        preferences().getString(draftKey(account, contactId), null)

    /** Keeps the unsent text of a chat; an empty draft removes it. */
    fun saveDraft(account: String?, contactId: String?, draft: String) {
        preferences().edit().apply {
            // An empty draft removes the key rather than storing an empty string, so getDraft then
            // returns null.
            if (draft.isEmpty()) remove(draftKey(account, contactId)) else putString(draftKey(account, contactId), draft)
        }.apply()
    }

    /**
     * Null ids are written as the text null: account a with contact b gives draft_a_b, and a null
     * account gives draft_null_b.
     */
    private fun draftKey(account: String?, contactId: String?) = "draft_${account}_$contactId"

    private fun preferences(): SharedPreferences =
        NimUIKit.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
