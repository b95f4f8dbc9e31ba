/*
 * Describes a VIP product: its spu id, name, images and purchasable specs. Each spec is a sku with
 * a title, a description, an original and a current price, a local selected flag and an Attribute
 * that carries an Apple product id and badge text. Every string, list and nested-object getter
 * swaps null for an empty default and stores it.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class VipGoods : Serializable {

    var spu_id = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var name = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var images = ArrayList<Image>()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    class Image : Serializable {
        var type = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var url = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }

    /**
     * Although declared after the Image class, this is still a VipGoods property. On null the list
     * is created once and kept, so later additions persist.
     */
    var specs = ArrayList<Spec>()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    class Spec : Serializable {
        var sku_id = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var title = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var description = ""
            get() {
                if (field == null) field = ""
                return field
            }

        //原价
        var original_price = 0

        //当前价
        var price = 0

        var selected = false

        /**
         * A missing attribute becomes an empty Attribute, so reading apple_product_id on any spec
         * yields a string.
         */
        var attribute = Attribute()
            get() {
                if (field == null) field = Attribute()
                return field
            }

        class Attribute : Serializable {
            //苹果商品ID
            var apple_product_id = ""
                get() {
                    if (field == null) field = ""
                    return field
                }

            var badge = ""
                get() {
                    if (field == null) field = ""
                    return field
                }
        }
    }
}
