// Part of the backend stand-in (see Backend.java): soil (model 0) and fruit (model 1) detection
// requests paid in points, sample delivery, branches, and the completed reports with indicators.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class DetectionRoutes {
    private DetectionRoutes() {
    }

    static JsonObject report(Backend b, JsonObject user, int id, int model) throws Backend.Fail {
        JsonObject r = b.first("reports", x -> id(x) == id && num(x, "model") == model && num(x, "mem_id") == id(user));
        if (r == null) throw new Backend.Fail("报告不存在");
        return r;
    }

    /** BaoGaoEntity / ReportDetailsBean: the request with its names and where the sample goes. */
    static JsonObject view(Backend b, JsonObject r) {
        JsonObject v = r.deepCopy();
        v.addProperty("z_name", QuestionRoutes.name(b, "zuo_classify", num(r, "classify_id")));
        v.addProperty("plant_name", QuestionRoutes.name(b, "plants", num(r, "num")));
        JsonObject to = num(r, "way") == 1 ? b.first("branches", x -> id(x) == num(r, "wang_id")) : b.db.getAsJsonObject("lab");
        v.addProperty("shou_name", to == null ? "" : text(to, "w_name"));
        v.addProperty("shou_address", to == null ? "" : text(to, "address"));
        v.addProperty("shou_phone", to == null ? "" : text(to, "phone"));
        JsonObject user = b.first("users", x -> id(x) == num(r, "mem_id"));
        v.addProperty("avatar", user == null ? "" : text(user, "avatar"));
        v.addProperty("wx_name", user == null ? "" : text(user, "name"));
        return v;
    }

    static Backend.Route check(Backend b, int model) {
        return req -> {
            JsonObject user = req.user();
            JsonObject r = new JsonObject();
            r.addProperty("mem_id", id(user));
            r.addProperty("model", model);
            r.addProperty("name", req.need("name", "请输入姓名"));
            r.addProperty("phone", req.need("phone", "请输入手机号"));
            r.addProperty("age", req.str("age"));
            String sex = req.str("sex");
            r.addProperty("sex", sex.equals("女") || sex.equals("1") ? "1" : "0");
            r.addProperty("address", req.str("address"));
            int crop = req.num("classify_id");
            int count = req.num("num");
            if (b.first("zuo_classify", x -> id(x) == crop) == null) throw new Backend.Fail("请选择作物类型");
            if (b.first("plants", x -> id(x) == count) == null) throw new Backend.Fail("请选择作物数量");
            r.addProperty("classify_id", crop);
            r.addProperty("num", count);
            int way = req.num("way");
            if (way < 0 || way > 2) throw new Backend.Fail("请选择送检方式");
            r.addProperty("way", way);
            r.addProperty("wang_id", 0);
            if (way == 1) {
                int branch = req.num("wang_id");
                if (b.first("branches", x -> id(x) == branch) == null) throw new Backend.Fail("请指定网点");
                r.addProperty("wang_id", branch);
            }
            r.addProperty("wu_comp", way == 0 ? req.str("wu_comp") : "");
            r.addProperty("wu_order", way == 0 ? req.str("wu_order") : "");
            r.addProperty("ye_name", req.str("ye_name"));
            if (num(user, "point") < QuestionRoutes.DETECTION_COST) throw new Backend.Fail("积分不足");
            InfoRoutes.record(b, user, "detection", model == 0 ? "土壤检测" : "果实检测", -QuestionRoutes.DETECTION_COST);
            r.addProperty("order_sn", "JC" + System.currentTimeMillis());
            r.addProperty("is_over", 0);
            r.addProperty("is_read", 1);
            r.addProperty("status", 1);
            r.addProperty("add_time", ShopRoutes.now());
            b.insert("reports", r);
            return new Backend.Ok("提交成功", null);
        };
    }

    static void register(Backend b) {
        b.route("app_soil_check", check(b, 0));
        b.route("app_fruit_check", check(b, 1));
        // type "0" all, "1" submitted, "2" completed
        b.route("app_mine_report", req -> {
            int me = id(req.user());
            int model = req.num("model");
            String type = req.str("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : b.where("reports", x -> num(x, "mem_id") == me && num(x, "model") == model
                    && (type.equals("1") ? num(x, "is_over") == 0 : !type.equals("2") || num(x, "is_over") == 1))) {
                rows.add(view(b, r));
            }
            return Backend.array(rows);
        });
        b.route("app_report_detail", req -> view(b, report(b, req.user(), req.num("id"), req.num("model"))));
        b.route("app_wuliu_post", req -> {
            JsonObject r = report(b, req.user(), req.num("id"), req.num("type"));
            if (num(r, "way") != 0 || num(r, "is_over") == 1) throw new Backend.Fail("该报告不需要填写快递信息");
            r.addProperty("wu_comp", req.need("wu_comp", "请输入快递公司"));
            r.addProperty("wu_order", req.need("wu_order", "请输入快递单号"));
            return new Backend.Ok("提交成功", null);
        });
        // a completed report: reading it clears its unread mark
        b.route("app_solve_detail", req -> {
            JsonObject r = report(b, req.user(), req.num("id"), req.num("model"));
            if (num(r, "is_over") != 1) throw new Backend.Fail("报告尚未完成");
            r.addProperty("is_read", 1);
            JsonObject detail = view(b, r);
            detail.add("resource", r.get("resource"));
            JsonObject data = new JsonObject();
            data.add("detail", detail);
            data.add("zhibiao", Backend.array(b.where("indicators", x -> num(x, "report_id") == id(r))));
            return data;
        });
        b.route("app_zhi_detail", req -> {
            JsonObject user = req.user();
            int zhi = req.num("zhi_id");
            int reportId = req.num("id");
            JsonObject i = b.first("indicators", x -> id(x) == zhi && num(x, "report_id") == reportId);
            if (i == null) throw new Backend.Fail("指标不存在");
            report(b, user, num(i, "report_id"), 0);
            JsonObject data = i.deepCopy();
            data.add("good", GoodsRoutes.listed(b.byId("goods", num(i, "good_id"))));
            return data;
        });
        // nearest first from (lnt, lat)
        b.route("app_wang_all", req -> {
            double lng = Double.parseDouble(req.str("lnt").isEmpty() ? "0" : req.str("lnt"));
            double lat = Double.parseDouble(req.str("lat").isEmpty() ? "0" : req.str("lat"));
            String words = req.str("keywords");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : b.where("branches", x -> text(x, "w_name").contains(words) || text(x, "address").contains(words))) {
                JsonObject v = w.deepCopy();
                double dx = Double.parseDouble(text(w, "lng")) - lng;
                double dy = Double.parseDouble(text(w, "lat")) - lat;
                v.addProperty("distance", Math.round(Math.sqrt(dx * dx + dy * dy) * 111.0 * 10) / 10.0);
                rows.add(v);
            }
            rows.sort(Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));
            return GoodsRoutes.page(rows, req.num("page"));
        });
    }
}
