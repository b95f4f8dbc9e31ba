/*
 * Describes one profile view: the viewer's profile, whether the mark is new, and visit details
 * such as target, viewer id and view_count. Each nested-object getter stores a fresh default when
 * its field is null, so callers can chain reads without null checks.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class Viewer : Serializable {

    var profile = UserProfile()
        get() {
            if (field == null) field = UserProfile()
            return field
        }

    var mark_info = MarkInfo()
        get() {
            if (field == null) field = MarkInfo()
            return field
        }

    var visit_info = VisitInfo()
        get() {
            if (field == null) field = VisitInfo()
            return field
        }

    class MarkInfo : Serializable {
        var is_new = false
    }

    class VisitInfo : Serializable {
        var target = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var viewer = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var create_time = 0L
        var update_time = 0L
        var view_count = 0
    }
}
