// Part of the backend stand-in (see Backend.java): addresses, cart and orders. The store prices in
// 金象币, which are the user's points: saving an order pays its total from them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class ShopRoutes {
    private ShopRoutes() {
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    static int num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
    }

    static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static JsonObject unitOf(JsonObject good, int unitId) throws Backend.Fail {
        for (JsonElement e : good.getAsJsonArray("units")) {
            if (id(e.getAsJsonObject()) == unitId) return e.getAsJsonObject();
        }
        throw new Backend.Fail("请选择规格！");
    }

    /** The price of one unit of a spec under a sale model (1 group buy, 2 flash sale, 3 bargain, 4 exchange). */
    static int price(Backend b, JsonObject good, JsonObject unit, int model) throws Backend.Fail {
        switch (model) {
            case 1: return num(unit, "pin_price");
            case 2: return num(GoodsRoutes.seckillNow(b, id(good), id(unit)), "seckill_price");
            case 3: return num(unit, "min_price");
            case 4: return num(good, "get_point");
            default: return num(unit, "mar_price");
        }
    }

    static JsonObject address(Backend b, int memId, int id) throws Backend.Fail {
        JsonObject a = b.first("addresses", r -> id(r) == id && num(r, "mem_id") == memId && num(r, "status") == 0);
        if (a == null) throw new Backend.Fail("地址不存在");
        return a;
    }

    static JsonObject addressView(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.addProperty("address", text(a, "province") + text(a, "city") + text(a, "area"));
        return v;
    }

    /** One line of an order being confirmed or saved: the good, its spec, count and price. */
    static final class Line {
        JsonObject good;
        JsonObject unit;
        int num;
        int price;
        int cartId;
    }

    static List<Line> lines(Backend b, Backend.Req req, int memId, String typeKey) throws Backend.Fail {
        int type = req.num(typeKey);
        int model = req.num("model");
        List<Line> lines = new ArrayList<>();
        if (type == 0) {
            Line l = new Line();
            l.good = b.byId("goods", req.num("good_id"));
            l.unit = unitOf(l.good, req.num("unit"));
            l.num = req.num("num");
            if (l.num < 1) throw new Backend.Fail("购买数量不能小于1");
            l.price = price(b, l.good, l.unit, model);
            lines.add(l);
        } else if (type == 1) {
            for (String cid : req.need("cart_id", "请选择商品").split(",")) {
                int cartId;
                try {
                    cartId = Integer.parseInt(cid.trim());
                } catch (NumberFormatException e) {
                    throw new Backend.Fail("请选择商品");
                }
                JsonObject cart = b.first("carts", r -> id(r) == cartId && num(r, "mem_id") == memId);
                if (cart == null) throw new Backend.Fail("购物车商品不存在");
                Line l = new Line();
                l.good = b.byId("goods", num(cart, "good_id"));
                l.unit = unitOf(l.good, num(cart, "unit_id"));
                l.num = num(cart, "num");
                l.price = price(b, l.good, l.unit, 0);
                l.cartId = cartId;
                lines.add(l);
            }
        } else {
            throw new Backend.Fail("参数错误：type");
        }
        for (Line l : lines) {
            if (num(l.good, "is_up") == 0) throw new Backend.Fail(text(l.good, "g_name") + "已下架");
            if (l.num > num(l.unit, "stock")) throw new Backend.Fail(text(l.good, "g_name") + "库存不足");
        }
        return lines;
    }

    static int total(List<Line> lines) {
        int sum = 0;
        for (Line l : lines) sum += l.price * l.num;
        return sum;
    }

    static JsonObject order(Backend b, JsonObject user, int orderId) throws Backend.Fail {
        JsonObject o = b.first("orders", r -> id(r) == orderId && num(r, "mem_id") == id(user));
        if (o == null) throw new Backend.Fail("订单不存在");
        return o;
    }

    static JsonArray units(Backend b, int orderId) {
        return Backend.array(b.where("order_units", r -> num(r, "order_id") == orderId));
    }

    static JsonObject orderDetail(Backend b, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.add("units", units(b, id(o)));
        return v;
    }

    static void register(Backend b) {
        b.route("app_address_list", req -> {
            int me = id(req.user());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : b.where("addresses", r -> num(r, "mem_id") == me && num(r, "status") == 0)) {
                rows.add(addressView(a));
            }
            return Backend.array(rows);
        });
        b.route("app_add_address", req -> {
            int me = id(req.user());
            JsonObject a = new JsonObject();
            a.addProperty("mem_id", me);
            fill(req, a);
            a.addProperty("status", 0);
            a.addProperty("add_time", now());
            b.insert("addresses", a);
            makeDefault(b, me, a, req.num("default"));
            return new Backend.Ok("添加成功", new JsonArray());
        });
        // status 0 saves the fields, 1 deletes, 2 makes it the default
        b.route("app_edit_address", req -> {
            int me = id(req.user());
            JsonObject a = address(b, me, req.num("address_id"));
            switch (req.num("status")) {
                case 0:
                    fill(req, a);
                    makeDefault(b, me, a, req.num("default"));
                    return new Backend.Ok("修改成功", new JsonArray());
                case 1:
                    a.addProperty("status", 1);
                    a.addProperty("default", 0);
                    return new Backend.Ok("删除成功", new JsonArray());
                case 2:
                    makeDefault(b, me, a, 1);
                    return new Backend.Ok("设置成功", new JsonArray());
                default:
                    throw new Backend.Fail("参数错误：status");
            }
        });
        b.route("wx_cart_list", req -> {
            int me = id(req.user());
            JsonArray rows = new JsonArray();
            for (JsonObject c : b.where("carts", r -> num(r, "mem_id") == me)) {
                JsonObject good = b.byId("goods", num(c, "good_id"));
                JsonObject unit = unitOf(good, num(c, "unit_id"));
                JsonObject v = c.deepCopy();
                v.addProperty("g_name", text(good, "g_name"));
                v.addProperty("first_image", text(good, "first_image"));
                v.addProperty("is_up", num(good, "is_up"));
                v.addProperty("unit", text(unit, "unit"));
                v.addProperty("mar_price", num(unit, "mar_price"));
                v.addProperty("market_price", Integer.parseInt(text(good, "market_price")));
                v.addProperty("stock", num(unit, "stock"));
                rows.add(v);
            }
            return rows;
        });
        // type 0 adds one, 1 takes one away
        b.route("wx_cart_num", req -> {
            int me = id(req.user());
            int cartId = req.num("cart_id");
            JsonObject c = b.first("carts", r -> id(r) == cartId && num(r, "mem_id") == me);
            if (c == null) throw new Backend.Fail("购物车商品不存在");
            int n = num(c, "num") + (req.num("type") == 0 ? 1 : -1);
            if (n < 1) throw new Backend.Fail("购买数量不能小于1");
            if (n > num(unitOf(b.byId("goods", num(c, "good_id")), num(c, "unit_id")), "stock")) {
                throw new Backend.Fail("库存不足");
            }
            c.addProperty("num", n);
            return null;
        });
        b.route("wx_del_cart", req -> {
            int me = id(req.user());
            List<String> ids = List.of(req.need("ids", "请选择商品").split(","));
            if (b.delete("carts", r -> num(r, "mem_id") == me && ids.contains(String.valueOf(id(r)))) == 0) {
                throw new Backend.Fail("购物车商品不存在");
            }
            return new Backend.Ok("删除成功", null);
        });
        b.route("wx_add_order", req -> {
            JsonObject user = req.user();
            List<Line> lines = lines(b, req, id(user), "type");
            JsonObject data = new JsonObject();
            JsonObject def = b.first("addresses", r -> num(r, "mem_id") == id(user) && num(r, "status") == 0
                    && num(r, "default") == 1);
            data.add("address", def == null ? null : addressView(def));
            data.addProperty("all_price", total(lines));
            data.addProperty("youfei", 0);
            JsonArray goods = new JsonArray();
            for (Line l : lines) {
                JsonObject g = l.good.deepCopy();
                g.remove("units");
                g.addProperty("images", text(l.good, "first_image"));
                g.addProperty("unit", text(l.unit, "unit"));
                g.addProperty("unit_id", id(l.unit));
                g.addProperty("num", String.valueOf(l.num));
                g.addProperty("mar_price", String.valueOf(l.price));
                g.addProperty("market_price", String.valueOf(l.price * l.num));
                goods.add(g);
            }
            data.add("good", goods);
            return data;
        });
        b.route("wx_save_order", req -> {
            JsonObject user = req.user();
            List<Line> lines = lines(b, req, id(user), "order_type");
            int addressId = req.num("address_id");
            if (addressId == 0) throw new Backend.Fail("请选择收货地址");
            JsonObject a = addressView(address(b, id(user), addressId));
            int total = total(lines);
            if (num(user, "point") < total) throw new Backend.Fail("金象币不足");
            InfoRoutes.record(b, user, "order", "商城购物", -total);
            JsonObject o = new JsonObject();
            o.addProperty("mem_id", id(user));
            o.addProperty("order_num", "NO" + System.currentTimeMillis() + b.table("orders").size());
            o.addProperty("type", 1); // paid: 待发货
            o.addProperty("model", req.num("model"));
            o.addProperty("all_price", String.valueOf(total));
            o.addProperty("shi_price", String.valueOf(total));
            o.addProperty("youfei", "0");
            o.addProperty("remake", req.str("remake"));
            for (String k : new String[]{"address_name", "phone", "address", "ragion"}) o.addProperty(k, text(a, k));
            o.addProperty("address_id", addressId);
            o.addProperty("logis_name", "");
            o.addProperty("logis_num", "");
            o.addProperty("add_time", now());
            b.insert("orders", o);
            for (Line l : lines) {
                JsonObject u = new JsonObject();
                u.addProperty("order_id", id(o));
                u.addProperty("good_id", id(l.good));
                u.addProperty("g_name", text(l.good, "g_name"));
                u.addProperty("first_image", text(l.good, "first_image"));
                u.addProperty("unit", text(l.unit, "unit"));
                u.addProperty("un_price", String.valueOf(l.price));
                u.addProperty("market_price", String.valueOf(l.price * l.num));
                u.addProperty("num", l.num);
                u.addProperty("is_comment", 0);
                u.addProperty("add_time", now());
                b.insert("order_units", u);
                l.unit.addProperty("stock", num(l.unit, "stock") - l.num);
                l.good.addProperty("sales", num(l.good, "sales") + l.num);
                if (l.cartId != 0) b.delete("carts", r -> id(r) == l.cartId);
            }
            return new Backend.Ok("下单成功", null);
        });
        // type_id -1: all
        b.route("wx_type_orders", req -> {
            int me = id(req.user());
            int type = req.num("type_id");
            JsonArray rows = new JsonArray();
            List<JsonObject> found = b.where("orders", r -> num(r, "mem_id") == me && (type == -1 || num(r, "type") == type));
            for (int i = found.size() - 1; i >= 0; i--) {
                JsonObject v = found.get(i).deepCopy();
                v.add("goods", units(b, id(found.get(i))));
                rows.add(v);
            }
            return rows;
        });
        b.route("wx_order_detail", req -> orderDetail(b, order(b, req.user(), req.num("order_id"))));
        b.route("app_edit_order_address", req -> {
            JsonObject user = req.user();
            JsonObject o = order(b, user, req.num("order_id"));
            if (num(o, "type") > 1) throw new Backend.Fail("订单已发货，不能修改地址");
            JsonObject a = addressView(address(b, id(user), req.num("address_id")));
            for (String k : new String[]{"address_name", "phone", "address", "ragion"}) o.addProperty(k, text(a, k));
            o.addProperty("address_id", id(a));
            return new Backend.Ok("修改成功", orderDetail(b, o));
        });
        b.route("wx_que_order", req -> {
            JsonObject o = order(b, req.user(), req.num("order_id"));
            if (num(o, "type") != 2) throw new Backend.Fail("订单不是待收货状态");
            o.addProperty("type", 3);
            return new Backend.Ok("已确认收货", new JsonArray());
        });
        // id: a goods row of an order
        b.route("wx_Commentindex", req -> {
            int me = id(req.user());
            JsonObject u = orderUnit(b, me, req.num("id"));
            JsonArray rows = new JsonArray();
            rows.add(u);
            return rows;
        });
        b.route("wx_Commentsave", req -> {
            JsonObject user = req.user();
            JsonObject u = orderUnit(b, id(user), req.num("id"));
            if (num(u, "is_comment") == 1) throw new Backend.Fail("已评价");
            if (req.str("content").isEmpty() && req.str("images").isEmpty()) throw new Backend.Fail("请输入评价或上传图片！");
            u.addProperty("is_comment", 1);
            JsonObject c = new JsonObject();
            c.addProperty("good_id", num(u, "good_id"));
            c.addProperty("mem_id", id(user));
            c.addProperty("name", text(user, "name"));
            c.addProperty("avatar", text(user, "avatar"));
            c.addProperty("content", req.str("content"));
            JsonArray images = new JsonArray();
            for (String image : req.str("images").split(",")) if (!image.isEmpty()) images.add(image);
            c.add("images", images);
            c.addProperty("m_type", num(user, "m_type"));
            c.addProperty("add_time", now());
            b.insert("goods_comments", c);
            int orderId = num(u, "order_id");
            if (b.where("order_units", r -> num(r, "order_id") == orderId && num(r, "is_comment") == 0).isEmpty()) {
                b.byId("orders", orderId).addProperty("type", 8);
            }
            return new Backend.Ok("评价成功", new JsonArray());
        });
        b.route("wx_refund", req -> {
            JsonObject o = order(b, req.user(), req.num("order_id"));
            int type = num(o, "type");
            if (type != 1 && type != 2 && type != 3 && type != 8) throw new Backend.Fail("该订单不能申请退货");
            o.addProperty("refund_msg", req.need("msg", "请输入申请理由"));
            o.addProperty("type", 5);
            return new Backend.Ok("申请已提交", new JsonArray());
        });
    }

    static JsonObject orderUnit(Backend b, int memId, int unitId) throws Backend.Fail {
        JsonObject u = b.first("order_units", r -> id(r) == unitId);
        if (u == null || num(b.byId("orders", num(u, "order_id")), "mem_id") != memId) throw new Backend.Fail("订单商品不存在");
        return u;
    }

    private static void fill(Backend.Req req, JsonObject a) throws Backend.Fail {
        a.addProperty("address_name", req.need("address_name", "请输入收货人姓名"));
        String phone = req.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Backend.Fail("手机号格式不正确");
        a.addProperty("phone", phone);
        a.addProperty("province", req.need("province", "请选择所在地区"));
        a.addProperty("city", req.str("city"));
        a.addProperty("area", req.str("area"));
        a.addProperty("ragion", req.need("ragion", "请输入详细地址"));
    }

    private static void makeDefault(Backend b, int memId, JsonObject a, int def) {
        if (def == 1) {
            for (JsonObject other : b.where("addresses", r -> num(r, "mem_id") == memId)) other.addProperty("default", 0);
        }
        a.addProperty("default", def);
    }
}
