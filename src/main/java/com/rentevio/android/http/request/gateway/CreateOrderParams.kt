package com.rentevio.android.http.request.gateway

import java.io.Serializable

class CreateOrderParams : Serializable {
	var order_source = ""
	/**
	 * Declared val, so callers add entries to the existing list rather than replacing it.
	 */
	val items = ArrayList<Item>() //items	string	必填	以JSON格式填入 [{"sku_id":"商品规格ID","number":"购买数量"}]

	class Item : Serializable {
		var sku_id = "" //sku_id（必填）	string	商品规格ID
		// number defaults to 0, so an item added without setting it requests zero units.
		var number = 0 //number（必填）	int	购买数量
	}
}
