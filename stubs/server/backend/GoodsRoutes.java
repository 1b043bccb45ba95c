// Part of the backend stand-in (see Backend.java): the store's goods, special sales (group buy,
// flash sale, bargain, exchange), goods comments, the cart's add and collections.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class GoodsRoutes {
    private GoodsRoutes() {
    }

    static final int PAGE = 10;

    static JsonArray page(List<JsonObject> rows, int page) {
        int from = Math.max(page - 1, 0) * PAGE;
        return Backend.array(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
    }

    static JsonArray banners(Backend b, int type) {
        return Backend.array(b.where("banners", r -> num(r, "type") == type));
    }

    /** A goods row as the lists show it: images as one string, no specs. */
    static JsonObject listed(JsonObject good) {
        JsonObject v = good.deepCopy();
        v.remove("units");
        v.addProperty("images", text(good, "first_image"));
        return v;
    }

    /** The current user, or null when the token is unknown (pages that anyone may read). */
    static JsonObject viewer(Backend.Req req) {
        try {
            return req.user();
        } catch (Backend.Fail f) {
            return null;
        }
    }

    static boolean collected(Backend b, JsonObject user, int type, int id) {
        return user != null && b.first("collections", r -> num(r, "mem_id") == id(user) && num(r, "type") == type
                && num(r, "recourse_id") == id) != null;
    }

    /** Comments on a good, newest first, as QuestionDetailEntity.Comment. */
    static List<JsonObject> comments(Backend b, int goodId) {
        List<JsonObject> rows = new ArrayList<>(b.where("goods_comments", r -> num(r, "good_id") == goodId));
        rows.sort(Comparator.comparingInt(r -> -id(r)));
        return rows;
    }

    /** GoodsDetailBean: the good under a sale model, with the spec and price that model sells. */
    static JsonObject detail(Backend b, Backend.Req req, JsonObject good, int unitId, String price) {
        JsonObject user = viewer(req);
        JsonObject g = good.deepCopy();
        g.remove("units");
        g.addProperty("good_id", id(good));
        g.addProperty("unit_id", unitId);
        if (price != null) g.addProperty("price", price);
        JsonObject data = new JsonObject();
        data.add("good", g);
        JsonArray units = new JsonArray();
        for (JsonElement u : good.getAsJsonArray("units")) {
            if (unitId == 0 || id(u.getAsJsonObject()) == unitId) units.add(u);
        }
        data.add("good_unit", units);
        List<JsonObject> comments = comments(b, id(good));
        data.add("comments", Backend.array(comments.subList(0, Math.min(5, comments.size()))));
        data.addProperty("carts", user == null ? 0 : b.where("carts", r -> num(r, "mem_id") == id(user)).size());
        data.addProperty("is_collect", collected(b, user, 2, id(good)) ? 1 : 0);
        return data;
    }

    static JsonObject seckillNow(Backend b, int goodId, int unitId) throws Backend.Fail {
        int hour = LocalTime.now().getHour();
        JsonObject s = b.first("seckills", r -> num(r, "good_id") == goodId && num(r, "unit_id") == unitId
                && num(r, "up_time") == hour);
        if (s == null) throw new Backend.Fail("不在秒杀时段");
        return s;
    }

    static void register(Backend b) {
        b.route("app_shopping_index", req -> {
            JsonObject data = new JsonObject();
            data.add("banars", banners(b, 2));
            data.add("classify", Backend.array(b.where("goods_classify", r -> true)));
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : b.where("goods", r -> num(r, "is_up") == 1 && num(r, "is_recom") == 1)) goods.add(listed(g));
            data.add("goods", Backend.array(goods));
            return data;
        });
        // is_tui 0: recommended first; sales / price 1 ascending, 2 descending
        b.route("app_classify_goods", req -> {
            String cls = req.str("classify_id");
            String words = req.str("keywords");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : b.where("goods", r -> num(r, "is_up") == 1
                    && (cls.isEmpty() || text(r, "classify_id").equals(cls)) && text(r, "g_name").contains(words))) {
                rows.add(listed(g));
            }
            Comparator<JsonObject> order = Comparator.comparingInt(r -> id(r));
            if (req.num("is_tui") == 0) order = Comparator.<JsonObject>comparingInt(r -> -num(r, "is_recom")).thenComparing(order);
            int sales = req.num("sales");
            int price = req.num("price");
            if (sales != 0) order = Comparator.comparingInt(r -> (sales == 1 ? 1 : -1) * num(r, "sales"));
            if (price != 0) order = Comparator.comparingInt(r -> (price == 1 ? 1 : -1) * Integer.parseInt(text(r, "price")));
            rows.sort(order);
            return page(rows, req.num("page"));
        });
        b.route("app_goods_detail", req -> detail(b, req, b.byId("goods", req.num("good_id")), 0, null));
        b.route("app_bargain_detail", req -> {
            JsonObject good = b.byId("goods", req.num("good_id"));
            if (num(good, "bargain") != 1) throw new Backend.Fail("该商品不参与砍价");
            return detail(b, req, good, 0, text(good, "min_price"));
        });
        b.route("wx_Detailassemble", req -> {
            JsonObject a = b.byId("assembles", req.num("assemble_id"));
            JsonObject good = b.byId("goods", num(a, "good_id"));
            JsonObject data = detail(b, req, good, num(a, "unit_id"), null);
            data.getAsJsonObject("good").addProperty("pin_price", num(ShopRoutes.unitOf(good, num(a, "unit_id")), "pin_price"));
            return data;
        });
        b.route("wx_Detailseckill", req -> {
            JsonObject s = b.byId("seckills", req.num("seckill_id"));
            return detail(b, req, b.byId("goods", num(s, "good_id")), num(s, "unit_id"), String.valueOf(num(s, "seckill_price")));
        });
        // recent buyers of a good
        b.route("wx_goods_huobao", req -> {
            int goodId = req.num("good_id");
            JsonArray rows = new JsonArray();
            for (JsonObject u : b.where("order_units", r -> num(r, "good_id") == goodId)) {
                JsonObject buyer = b.byId("users", num(b.byId("orders", num(u, "order_id")), "mem_id"));
                JsonObject v = u.deepCopy();
                v.addProperty("mem_id", id(buyer));
                v.addProperty("name", text(buyer, "name"));
                v.addProperty("avatar", text(buyer, "avatar"));
                v.addProperty("wx_avatar", text(buyer, "wx_avatar"));
                rows.add(v);
            }
            return rows;
        });
        b.route("app_all_comments", req -> page(comments(b, req.num("good_id")), req.num("page")));
        b.route("wx_add_cart", req -> {
            int me = id(req.user());
            JsonObject good = b.byId("goods", req.num("good_id"));
            if (num(good, "is_up") == 0) throw new Backend.Fail("该商品已下架");
            JsonObject unit = ShopRoutes.unitOf(good, req.num("unit_id"));
            int n = req.num("num");
            if (n < 1) throw new Backend.Fail("购买数量不能小于1");
            JsonObject row = b.first("carts", r -> num(r, "mem_id") == me && num(r, "unit_id") == id(unit));
            int total = n + (row == null ? 0 : num(row, "num"));
            if (total > num(unit, "stock")) throw new Backend.Fail("库存不足");
            if (row == null) {
                row = new JsonObject();
                row.addProperty("mem_id", me);
                row.addProperty("good_id", id(good));
                row.addProperty("unit_id", id(unit));
                row.addProperty("add_time", ShopRoutes.now());
                b.insert("carts", row);
            }
            row.addProperty("num", total);
            return new Backend.Ok("加入购物车成功", null);
        });
        // type: 0 case, 1 question, 2 goods, 3 information, 4 video; toggles
        b.route("app_collect_save", req -> {
            int me = id(req.user());
            int type = req.num("type");
            int rid = req.num("recourse_id");
            if (b.delete("collections", r -> num(r, "mem_id") == me && num(r, "type") == type && num(r, "recourse_id") == rid) > 0) {
                return new Backend.Ok("已取消收藏", new JsonObject());
            }
            JsonObject c = new JsonObject();
            c.addProperty("mem_id", me);
            c.addProperty("type", type);
            c.addProperty("recourse_id", rid);
            c.addProperty("add_time", ShopRoutes.now());
            b.insert("collections", c);
            return new Backend.Ok("收藏成功", new JsonObject());
        });
        b.route("wx_assemble", req -> {
            JsonObject data = new JsonObject();
            data.add("banar", banners(b, 3));
            JsonArray goods = new JsonArray();
            for (JsonObject a : b.where("assembles", r -> true)) {
                JsonObject good = b.byId("goods", num(a, "good_id"));
                JsonObject v = listed(good);
                v.addProperty("id", id(a));
                v.addProperty("good_id", id(good));
                v.addProperty("num", num(a, "num"));
                v.addProperty("pin_price", num(ShopRoutes.unitOf(good, num(a, "unit_id")), "pin_price"));
                goods.add(v);
            }
            data.add("goods", goods);
            return data;
        });
        b.route("wx_seckill", req -> {
            JsonObject data = new JsonObject();
            data.add("banar", banners(b, 4));
            JsonArray times = new JsonArray();
            b.where("seckills", r -> true).stream().mapToInt(r -> num(r, "up_time")).distinct().sorted().forEach(hour -> {
                JsonObject t = new JsonObject();
                t.addProperty("id", hour);
                t.addProperty("up_time", hour);
                JsonArray goods = new JsonArray();
                for (JsonObject s : b.where("seckills", r -> num(r, "up_time") == hour)) {
                    JsonObject good = b.first("goods", r -> id(r) == num(s, "good_id"));
                    JsonObject v = listed(good);
                    v.addProperty("id", id(s));
                    v.addProperty("good_id", id(good));
                    v.addProperty("seckill_unit_id", num(s, "unit_id"));
                    v.addProperty("seckill_price", num(s, "seckill_price"));
                    v.addProperty("seckill_num", num(s, "seckill_num"));
                    v.addProperty("stock", num(s, "stock"));
                    v.addProperty("up_time", hour);
                    int sold = num(s, "seckill_num") - num(s, "stock");
                    v.addProperty("sale_bili", num(s, "seckill_num") == 0 ? 0 : sold * 100 / num(s, "seckill_num"));
                    goods.add(v);
                }
                t.add("goods", goods);
                times.add(t);
            });
            data.add("times", times);
            return data;
        });
        b.route("app_bargain_index", req -> {
            JsonObject data = new JsonObject();
            data.add("banar", banners(b, 5));
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : b.where("goods", r -> num(r, "bargain") == 1 && num(r, "is_up") == 1)) goods.add(listed(g));
            data.add("goods", Backend.array(goods));
            return data;
        });
        b.route("app_ingood_index", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.add("banars", banners(b, 7));
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : b.where("goods", r -> num(r, "get_point") > 0 && num(r, "is_up") == 1)) goods.add(listed(g));
            data.add("goods", Backend.array(goods));
            data.addProperty("points", num(user, "point"));
            return data;
        });
    }
}
