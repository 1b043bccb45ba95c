// Part of the backend stand-in (see Backend.java): information articles and sign-ups, cases, and the
// comments and likes of the bottom menu; points awarded for taking part.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class InfoRoutes {
    private InfoRoutes() {
    }

    /** The first time today that a user does [task], they earn [amount] points: WxSignPost. */
    static JsonObject award(Backend b, JsonObject user, String task, String title, int amount) {
        String today = LocalDate.now().toString();
        JsonObject reply = new JsonObject();
        boolean done = b.first("point_records", r -> num(r, "mem_id") == id(user) && text(r, "task").equals(task)
                && text(r, "add_time").startsWith(today)) != null;
        if (!done) record(b, user, task, title, amount);
        reply.addProperty("point_status", done ? 0 : 1);
        reply.addProperty("user_point", done ? 0 : amount);
        return reply;
    }

    /** Adds [amount] (negative to spend) to the user's points and keeps the record. */
    static void record(Backend b, JsonObject user, String task, String title, int amount) {
        user.addProperty("point", num(user, "point") + amount);
        if (amount > 0) user.addProperty("lei_point", num(user, "lei_point") + amount);
        JsonObject r = new JsonObject();
        r.addProperty("mem_id", id(user));
        r.addProperty("task", task);
        r.addProperty("title", title);
        r.addProperty("point", amount);
        r.addProperty("add_time", ShopRoutes.now());
        b.insert("point_records", r);
    }

    /** Comments of a thing of the menu's type (0 case, 1 question, 2 video, 3 information). */
    static JsonArray comments(Backend b, int type, int id) {
        List<JsonObject> rows = new ArrayList<>(b.where("comments", r -> num(r, "type") == type && num(r, "case_id") == id));
        java.util.Collections.reverse(rows);
        return Backend.array(rows);
    }

    /** The like/collect counts and my state, added to a detail reply. */
    static void social(Backend b, Backend.Req req, JsonObject data, int type, int collectType, int id) {
        JsonObject user = GoodsRoutes.viewer(req);
        data.add("comments", comments(b, type, id));
        data.addProperty("zan_counts", b.where("zans", r -> num(r, "type") == type && num(r, "case_id") == id).size());
        data.addProperty("is_zan", user != null && b.first("zans", r -> num(r, "type") == type && num(r, "case_id") == id
                && num(r, "mem_id") == id(user)) != null ? 1 : 0);
        data.addProperty("collect_counts", b.where("collections", r -> num(r, "type") == collectType
                && num(r, "recourse_id") == id).size());
        data.addProperty("is_collect", GoodsRoutes.collected(b, user, collectType, id) ? 1 : 0);
    }

    static JsonObject good(Backend b, JsonObject row) {
        JsonObject good = b.first("goods", r -> id(r) == num(row, "good_id"));
        return good == null ? null : GoodsRoutes.listed(good);
    }

    /** An article as the lists show it: the summary as its content. */
    static JsonObject listed(JsonObject info) {
        JsonObject v = info.deepCopy();
        v.addProperty("content", text(info, "summary"));
        return v;
    }

    static List<JsonObject> listed(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(listed(r));
        return out;
    }

    static void register(Backend b) {
        b.route("app_info_index", req -> {
            JsonObject data = new JsonObject();
            data.add("classify", Backend.array(b.where("info_classify", r -> true)));
            data.add("informations", Backend.array(listed(b.where("infos", r -> num(r, "is_recom") == 1))));
            return data;
        });
        b.route("app_classify_info", req -> {
            String cls = req.str("classify_id");
            return GoodsRoutes.page(listed(b.where("infos", r -> text(r, "classify_id").equals(cls))), req.num("page"));
        });
        b.route("app_info_detail", req -> {
            JsonObject user = req.user();
            JsonObject info = b.byId("infos", req.num("info_id"));
            JsonObject data = award(b, user, "read_info", "阅读资讯", 1);
            JsonObject detail = info.deepCopy();
            detail.addProperty("images", String.join(",", Backend.GSON.fromJson(info.get("images"), String[].class)));
            detail.addProperty("join_numbers", b.where("sign_ups", r -> num(r, "info_id") == id(info)).size());
            detail.addProperty("join_activity", b.first("sign_ups", r -> num(r, "info_id") == id(info)
                    && num(r, "mem_id") == id(user)) == null ? 0 : 1);
            data.add("detail", detail);
            data.add("good", good(b, info));
            social(b, req, data, 3, 3, id(info));
            return data;
        });
        b.route("app_join_activity", req -> {
            JsonObject user = req.user();
            JsonObject info = b.byId("infos", req.num("info_id"));
            if (num(info, "is_activity") != 1) throw new Backend.Fail("该资讯不是活动");
            if (b.first("sign_ups", r -> num(r, "info_id") == id(info) && num(r, "mem_id") == id(user)) != null) {
                throw new Backend.Fail("您已报名");
            }
            JsonObject s = new JsonObject();
            s.addProperty("info_id", id(info));
            s.addProperty("mem_id", id(user));
            s.addProperty("add_time", ShopRoutes.now());
            b.insert("sign_ups", s);
            return new Backend.Ok("报名成功", award(b, user, "activity" + id(info), "参与活动", 10));
        });
        b.route("wx_my_activity", req -> {
            int me = id(req.user());
            JsonArray rows = new JsonArray();
            for (JsonObject s : b.where("sign_ups", r -> num(r, "mem_id") == me)) {
                JsonObject v = listed(b.byId("infos", num(s, "info_id")));
                v.addProperty("id", id(s));
                v.addProperty("info_id", num(s, "info_id"));
                v.addProperty("mem_id", me);
                v.addProperty("add_time", text(s, "add_time"));
                rows.add(v);
            }
            return rows;
        });
        b.route("app_case_index", req -> {
            JsonObject data = new JsonObject();
            data.add("classify", Backend.array(b.where("case_classify", r -> true)));
            data.add("cases", Backend.array(listed(b.where("cases", r -> true))));
            return data;
        });
        b.route("app_classify_case", req -> {
            String cls = req.str("classify_id");
            return GoodsRoutes.page(listed(b.where("cases", r -> text(r, "classify_id").equals(cls))), req.num("page"));
        });
        b.route("app_case_detail", req -> {
            JsonObject c = b.byId("cases", req.num("case_id"));
            JsonObject data = new JsonObject();
            data.add("detail", c);
            data.add("good", good(b, c));
            social(b, req, data, 0, 0, id(c));
            return data;
        });
        // type: 0 case, 1 question, 2 video, 3 information
        b.route("app_comments_save", req -> {
            JsonObject user = req.user();
            int type = req.num("type");
            int caseId = req.num("case_id");
            String text = req.need("comments", "请输入评论内容");
            JsonObject c = new JsonObject();
            c.addProperty("type", type);
            c.addProperty("case_id", caseId);
            c.addProperty("mem_id", id(user));
            c.addProperty("name", text(user, "name"));
            c.addProperty("avatar", text(user, "avatar"));
            c.addProperty("m_type", num(user, "m_type"));
            c.addProperty("comments", text);
            c.addProperty("add_time", ShopRoutes.now());
            b.insert("comments", c);
            return new Backend.Ok("评论成功", award(b, user, "comment", "发表评论", 2));
        });
        // model: whether I liked it before; toggles
        b.route("app_dian_zan", req -> {
            JsonObject user = req.user();
            int type = req.num("type");
            int caseId = req.num("case_id");
            if (b.delete("zans", r -> num(r, "type") == type && num(r, "case_id") == caseId && num(r, "mem_id") == id(user)) > 0) {
                JsonObject none = new JsonObject();
                none.addProperty("point_status", 0);
                none.addProperty("user_point", 0);
                return new Backend.Ok("已取消点赞", none);
            }
            JsonObject z = new JsonObject();
            z.addProperty("type", type);
            z.addProperty("case_id", caseId);
            z.addProperty("mem_id", id(user));
            b.insert("zans", z);
            return new Backend.Ok("点赞成功", award(b, user, "zan", "点赞", 1));
        });
    }
}
