// Part of the backend stand-in (see Backend.java): crop inquiry — public questions by crop, questions
// put to the experts with pictures and a recording, follow-ups, answers and unread marks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class QuestionRoutes {
    private QuestionRoutes() {
    }

    /** Points a detection request costs (app_zp_classify tells the app). */
    static final int DETECTION_COST = 20;

    static JsonArray split(String list) {
        JsonArray out = new JsonArray();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static String name(Backend b, String table, int id) {
        JsonObject row = b.first(table, r -> id(r) == id);
        return row == null ? "" : text(row, row.has("z_name") ? "z_name" : "w_name");
    }

    /** A question with the names the lists and the detail show. */
    static JsonObject view(Backend b, JsonObject q, boolean resourceAsList) {
        JsonObject v = q.deepCopy();
        JsonObject asker = b.first("users", r -> id(r) == num(q, "mem_id"));
        v.addProperty("name", asker == null ? "" : text(asker, "name"));
        v.addProperty("address", asker == null ? "" : text(asker, "province") + text(asker, "city") + text(asker, "address"));
        v.addProperty("a_name", name(b, "crops", num(q, "w_classify_id")));
        v.addProperty("b_name", name(b, "diseases", num(q, "zheng_id")));
        if (!resourceAsList) v.addProperty("resource", String.join(",", Backend.GSON.fromJson(q.get("resource"), String[].class)));
        return v;
    }

    static boolean expert(JsonObject user) {
        return num(user, "m_type") == 1;
    }

    static void register(Backend b) {
        b.route("app_wenzhen_index", req -> Backend.array(b.where("crops", r -> true)));
        b.route("app_disease_list", req -> {
            int crop = req.num("id");
            return Backend.array(b.where("diseases", r -> num(r, "p_id") == crop));
        });
        b.route("app_zp_classify", req -> {
            JsonObject data = new JsonObject();
            data.add("plants", Backend.array(b.where("plants", r -> true)));
            data.add("zuo_classify", Backend.array(b.where("zuo_classify", r -> true)));
            data.addProperty("points", DETECTION_COST);
            return data;
        });
        b.route("app_question_list", req -> {
            int crop = req.num("wen_class");
            return Backend.array(b.where("issues", r -> num(r, "w_classify_id") == crop));
        });
        b.route("app_question_detail", req -> {
            JsonObject issue = b.byId("issues", req.num("id"));
            JsonObject data = new JsonObject();
            data.add("detail", issue);
            InfoRoutes.social(b, req, data, 1, 1, id(issue));
            return data;
        });
        b.route("app_one_wen", req -> {
            JsonObject user = req.user();
            JsonObject q = new JsonObject();
            q.addProperty("mem_id", id(user));
            q.addProperty("z_id", 0);
            q.addProperty("w_title", req.need("w_title", "请输入问题标题"));
            q.addProperty("w_classify_id", req.num("w_classify_id"));
            q.addProperty("zheng_id", req.num("zheng_id"));
            q.addProperty("num", req.num("num"));
            q.addProperty("describe", req.need("describe", "请描述症状"));
            q.add("resource", split(req.str("resource")));
            q.addProperty("audio", req.str("audio"));
            q.addProperty("is_answer", 0);
            q.addProperty("is_read", 1);
            q.addProperty("status", 1);
            q.addProperty("add_time", ShopRoutes.now());
            if (b.first("crops", r -> id(r) == num(q, "w_classify_id")) == null) throw new Backend.Fail("请选择植物类型");
            if (b.first("plants", r -> id(r) == num(q, "num")) == null) throw new Backend.Fail("请选择植物数量");
            b.insert("questions", q);
            return new Backend.Ok("提交成功，请等待专家解答", null);
        });
        // type "0": my questions; "1": the public questions I commented on
        b.route("app_mine_questions", req -> {
            int me = id(req.user());
            List<JsonObject> rows = new ArrayList<>();
            if (req.str("type").equals("1")) {
                for (JsonObject i : b.where("issues", r -> b.first("comments", c -> num(c, "type") == 1
                        && num(c, "case_id") == id(r) && num(c, "mem_id") == me) != null)) rows.add(i);
            } else {
                for (JsonObject q : b.where("questions", r -> num(r, "mem_id") == me)) rows.add(view(b, q, false));
            }
            return Backend.array(rows);
        });
        // my question (the asker), one put to me (an expert) or an answered one (the home page's hot
        // questions); the asker reading it clears the unread mark
        b.route("app_mine_question_detail", req -> {
            JsonObject user = req.user();
            JsonObject q = b.byId("questions", req.num("id"));
            boolean asker = num(q, "mem_id") == id(user);
            if (!asker && !expert(user) && num(q, "is_answer") == 0) throw new Backend.Fail("无权查看");
            if (asker) q.addProperty("is_read", 1);
            JsonObject data = new JsonObject();
            data.add("detail", view(b, q, true));
            data.add("zhui_list", Backend.array(b.where("answers", r -> num(r, "one_id") == id(q))));
            return data;
        });
        // a follow-up by the asker (type 0) or an answer by an expert (type 1)
        b.route("app_zhui_post", req -> {
            JsonObject user = req.user();
            JsonObject q = b.byId("questions", req.num("one_id"));
            boolean asker = num(q, "mem_id") == id(user);
            boolean answering = expert(user) && (num(q, "z_id") == 0 || num(q, "z_id") == id(user));
            if (!asker && !answering) throw new Backend.Fail("无权回复");
            if (req.str("content").isEmpty() && req.str("resource").isEmpty() && req.str("audio").isEmpty()) {
                throw new Backend.Fail("没有内容提交");
            }
            JsonObject a = new JsonObject();
            a.addProperty("one_id", id(q));
            a.addProperty("type", asker ? 0 : 1);
            a.addProperty("zhuan_id", asker ? 0 : id(user));
            a.addProperty("content", req.str("content"));
            a.add("resource", split(req.str("resource")));
            a.addProperty("audio", req.str("audio"));
            a.addProperty("status", 1);
            a.addProperty("add_time", ShopRoutes.now());
            b.insert("answers", a);
            if (asker) {
                q.addProperty("is_answer", 0);
            } else {
                q.addProperty("z_id", id(user));
                q.addProperty("is_answer", 1);
                q.addProperty("is_read", 0);
            }
            return new Backend.Ok(asker ? "追问成功" : "回复成功", null);
        });
        // type 0: waiting for my answer; 1: answered by me
        b.route("app_expert_list", req -> {
            JsonObject user = req.user();
            if (!expert(user)) throw new Backend.Fail("您还不是专家");
            int type = req.num("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : b.where("questions", r -> num(r, "is_answer") == type
                    && (num(r, "z_id") == id(user) || (type == 0 && num(r, "z_id") == 0)))) {
                rows.add(view(b, q, false));
            }
            return GoodsRoutes.page(rows, req.num("page"));
        });
    }
}
