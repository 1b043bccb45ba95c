// Part of the backend stand-in (see Backend.java): my profile, collections, points and tasks,
// invitations, membership terms (activation with a code is a membership check: never granted),
// help topics and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class MineRoutes {
    private MineRoutes() {
    }

    static boolean doneToday(Backend b, JsonObject user, String task) {
        String today = LocalDate.now().toString();
        return b.first("point_records", r -> num(r, "mem_id") == id(user) && text(r, "task").equals(task)
                && text(r, "add_time").startsWith(today)) != null;
    }

    static JsonObject invite(Backend b, JsonObject user) {
        JsonObject data = new JsonObject();
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject m : b.where("users", r -> text(r, "p_id").equals(String.valueOf(id(user))))) {
            JsonObject v = m.deepCopy(); // as Member reads it: the age a number, 0 when blank
            v.addProperty("age", text(m, "age").isEmpty() ? 0 : Integer.parseInt(text(m, "age")));
            members.add(v);
        }
        data.addProperty("mem_count", members.size());
        data.addProperty("yao_code", text(user, "yao_code"));
        data.add("members", Backend.array(members));
        return data;
    }

    static void register(Backend b) {
        // only the avatar, or the whole profile (completing it earns the day's task points)
        b.route("app_mine_edit", req -> {
            JsonObject user = req.user();
            if (req.params.size() == 1 && req.params.containsKey("avatar")) {
                user.addProperty("avatar", req.need("avatar", "请上传头像"));
                JsonObject none = new JsonObject();
                none.addProperty("point_status", 0);
                none.addProperty("user_point", 0);
                return new Backend.Ok("头像已更新", none);
            }
            user.addProperty("name", req.need("name", "请输入昵称"));
            user.addProperty("true_name", req.str("true_name"));
            user.addProperty("sex", req.num("sex"));
            user.addProperty("age", req.str("age"));
            for (String k : new String[]{"address", "province", "city", "area"}) user.addProperty(k, req.str(k));
            user.addProperty("zuo_name", req.num("zuo_name"));
            user.addProperty("z_name", QuestionRoutes.name(b, "zuo_classify", req.num("zuo_name")));
            user.addProperty("plant_num", req.num("plant_num"));
            user.addProperty("plant_name", QuestionRoutes.name(b, "plants", req.num("plant_num")));
            return new Backend.Ok("保存成功", InfoRoutes.award(b, user, "profile", "完善资料", 5));
        });
        // type: 0 case, 1 question, 2 goods, 3 information, 4 video
        b.route("app_mine_collection", req -> {
            int me = id(req.user());
            int type = req.num("type");
            JsonArray rows = new JsonArray();
            for (JsonObject c : b.where("collections", r -> num(r, "mem_id") == me && num(r, "type") == type)) {
                int rid = num(c, "recourse_id");
                switch (type) {
                    case 0: rows.add(InfoRoutes.listed(b.byId("cases", rid))); break;
                    case 1: rows.add(b.byId("issues", rid)); break;
                    case 2: rows.add(GoodsRoutes.listed(b.byId("goods", rid))); break;
                    case 3: rows.add(InfoRoutes.listed(b.byId("infos", rid))); break;
                    default: rows.add(VideoRoutes.listed(b, b.byId("videos", rid)));
                }
            }
            return rows;
        });
        b.route("app_mine_points", req -> {
            JsonObject user = req.user();
            JsonArray records = new JsonArray();
            int used = 0;
            List<JsonObject> mine = new ArrayList<>(b.where("point_records", r -> num(r, "mem_id") == id(user)));
            java.util.Collections.reverse(mine);
            for (JsonObject r : mine) {
                int p = num(r, "point");
                if (p < 0) used -= p;
                JsonObject v = new JsonObject();
                v.addProperty("id", id(r));
                v.addProperty("mem_id", id(user));
                v.addProperty("remake", text(r, "title"));
                v.addProperty("points", String.valueOf(Math.abs(p)));
                v.addProperty("type", p < 0 ? 1 : 0);
                v.addProperty("add_time", text(r, "add_time"));
                records.add(v);
            }
            JsonObject data = new JsonObject();
            data.add("point_record", records);
            data.addProperty("use_points", String.valueOf(used));
            data.add("user", user);
            return data;
        });
        b.route("wx_sign_index", req -> {
            JsonObject user = req.user();
            JsonArray rows = new JsonArray();
            for (JsonObject t : b.where("tasks", r -> true)) {
                JsonObject v = t.deepCopy();
                v.addProperty("status", doneToday(b, user, text(t, "task")) ? 1 : 0);
                v.addProperty("user_point", num(user, "point"));
                v.addProperty("point_status", 0);
                rows.add(v);
            }
            return rows;
        });
        b.route("wx_sign_post", req -> {
            JsonObject user = req.user();
            if (doneToday(b, user, "sign")) throw new Backend.Fail("今天已签到");
            user.addProperty("sign_all", num(user, "sign_all") + 1);
            user.addProperty("sign_day", num(user, "sign_day") + 1);
            return new Backend.Ok("签到成功", InfoRoutes.award(b, user, "sign", "每日签到", 5));
        });
        b.route("app_mine_yao", req -> invite(b, req.user()));
        b.route("app_yao_code_save", req -> {
            JsonObject user = req.user();
            String code = req.need("yao_code", "请输入邀请码");
            if (!text(user, "p_id").equals("0")) throw new Backend.Fail("您已填写过邀请码");
            JsonObject inviter = b.first("users", r -> text(r, "yao_code").equals(code));
            if (inviter == null) throw new Backend.Fail("邀请码不存在");
            if (id(inviter) == id(user)) throw new Backend.Fail("不能填写自己的邀请码");
            user.addProperty("p_id", String.valueOf(id(inviter)));
            return new Backend.Ok("填写成功", invite(b, user));
        });
        b.route("wx_xieyi_detail", req -> b.db.getAsJsonObject("agreements"));
        // a membership check: no code is ever accepted by this stand-in
        b.route("wx_open_vip", req -> {
            req.user();
            req.need("code", "请输入激活码");
            throw new Backend.Fail("激活码无效");
        });
        b.route("wx_helping", req -> Backend.array(b.where("helps", r -> true)));
        b.route("wx_opinion_save", req -> {
            JsonObject user = req.user();
            JsonObject o = new JsonObject();
            o.addProperty("mem_id", id(user));
            o.addProperty("content", req.need("content", "请输入反馈内容！"));
            o.addProperty("qq", req.str("qq"));
            o.add("images", QuestionRoutes.split(req.str("images")));
            o.addProperty("add_time", ShopRoutes.now());
            b.insert("opinions", o);
            return new Backend.Ok("感谢您的反馈", InfoRoutes.award(b, user, "opinion", "意见反馈", 2));
        });
    }
}
