/*
 * Serializable model of a package with an id, a name, an image list and a list of nested Spec
 * entries, each Spec holding two integer prices, string fields and one nested Attribute. Every
 * reference-typed getter at all three levels replaces a null with an empty string, an empty list
 * or a new Attribute and stores it. A caller can therefore walk from a package through
 * specs[i].attribute.badge without null checks.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class SuperAcquaintIncrementalPackages : Serializable {

    var spu_id: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var name: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var images: ArrayList<String> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var specs: ArrayList<Spec> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    /**
     * One entry of specs; original_price and price are plain Ints, so unlike the string and
     * Attribute fields they carry no null-guarding getter.
     */
    class Spec : Serializable {
        var original_price: Int = 0

        var price: Int = 0

        var sku_id: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var title: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var description: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var attribute: Attribute = Attribute()
            get() {
                if (field == null) field = Attribute()
                return field
            }

        class Attribute : Serializable {
            var super_acquaint_count: Int = 0

            var apple_product_id: String = ""
                get() {
                    if (field == null) field = ""
                    return field
                }

            var badge: String = ""
                get() {
                    if (field == null) field = ""
                    return field
                }
        }
    }
}
