package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * VIP goods and packages (seed.json), the VIP trial (always refused here), and orders. An order stays unpaid
 * until GatewayServer.markOrderPaid; only then does the buyer get VIP days or super-acquaint
 * counts, and a "bothVip" stream event.
 */
final class Shop {
    private static final long DAY_MS = 24L * 3600 * 1000;

    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Shop(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.get("v1/goods/vip_goods", true, c -> withoutServerFields(gw.seed.getAsJsonObject("vip_goods")));
        r.get("v1/goods/super_acquaint_incremental_packages", true,
                c -> withoutServerFields(gw.seed.getAsJsonObject("super_acquaint_incremental_packages")));
        r.get("v1/vip/purchase_instructions", true, c -> gw.seed.get("vip_purchase_instructions").deepCopy());
        // A stand-in grants no VIP of its own: the trial is refused like an exhausted one.
        r.post("v1/vip/trial_vip", true, c -> {
            throw new ApiError(ApiError.FORBIDDEN, "你已体验过会员");
        });
        r.post("v1/order/order", true, this::createOrder);
        r.put("v1/pay/wechat_verify", true, c -> {
            JsonObject o = store.need("order", c.need("order_id"), ApiError.NO_ITEM, "订单不存在");
            if (!J.str(o, "uid").equals(c.uid)) throw new ApiError(ApiError.NO_ITEM, "订单不存在");
            return new JsonPrimitive(J.num(o, "order_status") == 1);
        });
    }

    /** The spec of a sku with its spu, or null. */
    private JsonObject spec(String skuId) {
        for (String goods : new String[]{"vip_goods", "super_acquaint_incremental_packages"}) {
            JsonObject spu = gw.seed.getAsJsonObject(goods);
            for (JsonElement e : J.arr(spu, "specs")) {
                if (J.str(e.getAsJsonObject(), "sku_id").equals(skuId)) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("spu_id", J.str(spu, "spu_id"));
                    return s;
                }
            }
        }
        return null;
    }

    /** vip_days is for the server only. */
    private static JsonObject withoutServerFields(JsonObject spu) {
        JsonObject o = spu.deepCopy();
        for (JsonElement e : J.arr(o, "specs")) e.getAsJsonObject().remove("vip_days");
        return o;
    }

    private JsonElement createOrder(Call c) {
        JsonArray items = J.arr(c.obj(), "items");
        if (items.size() == 0) throw new ApiError(ApiError.BAD_PARAMS, "缺少商品");
        String id = store.newId();
        long now = System.currentTimeMillis();
        long total = 0;
        JsonArray details = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject spec = spec(J.str(item, "sku_id"));
            if (spec == null) throw new ApiError(ApiError.BAD_PARAMS, "商品不存在: " + J.str(item, "sku_id"));
            long number = Math.max(1, J.num(item, "number"));
            long price = J.num(spec, "price");
            total += price * number;
            details.add(J.of("order_id", id, "sku_id", J.str(spec, "sku_id"), "spu_id", J.str(spec, "spu_id"),
                    "price", price, "number", number, "total_price", price * number, "create_time", now));
        }
        String nonce = Accounts.randomHex(8);
        String prepay = "prepay-" + id;
        // The WeChat payment data here is made up. partnerId is a fixed text, and sign is an MD5
        // of the prepay id, nonce and timestamp with no merchant key. WeChat Pay's app payment
        // instead signs its parameters (app id, partner id, prepay id, package, nonce and
        // timestamp) with the merchant's key, so WeChat would not accept these values.
        JsonObject wechat = J.of("partnerId", "stand-in", "prepayId", prepay, "package", "Sign=WXPay", "nonceStr", nonce,
                "timeStamp", String.valueOf(now / 1000), "sign", GatewayServer.md5(prepay + nonce + now / 1000));
        JsonObject order = J.of("order_id", id, "uid", c.uid, "total_amount", total, "order_source", c.b("order_source"),
                "order_status", 0, "create_time", now, "wechat_order_info", wechat, "order_details", details);
        store.put("order", id, order);
        gw.log("order " + id + " created by " + c.uid + " amount " + total);
        return order;
    }

    void markPaid(String orderId) {
        JsonObject order = store.get("order", orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        if (J.num(order, "order_status") == 1) return;
        order.addProperty("order_status", 1);
        String uid = J.str(order, "uid");
        JsonObject user = views.user(uid);
        JsonObject info = J.child(J.child(user, "vip"), "vip_info");
        long now = System.currentTimeMillis();
        long increase = 0;
        for (JsonElement e : J.arr(order, "order_details")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject spec = spec(J.str(d, "sku_id"));
            if (spec == null) continue;
            long days = J.num(spec, "vip_days") * J.num(d, "number");
            if (days > 0) {
                long from = Math.max(now, J.num(info, "expire_time"));
                if (J.num(info, "expire_time") < now) info.addProperty("start_time", now);
                info.addProperty("expire_time", from + days * DAY_MS);
                info.addProperty("end_time", from + days * DAY_MS);
                info.addProperty("sku_id", J.str(d, "sku_id"));
            }
            increase += J.num(J.obj(spec, "attribute"), "super_acquaint_count") * J.num(d, "number");
        }
        user.addProperty("super_acquaint_count", J.num(user, "super_acquaint_count") + increase);
        gw.log("order " + orderId + " paid");
        gw.push(uid, "bothVip", Store.GSON.toJson(J.of("increaseSuperAcquaintCount", increase,
                "superAcquaintCount", J.num(user, "super_acquaint_count"))));
    }
}
