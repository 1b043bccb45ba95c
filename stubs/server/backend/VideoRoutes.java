// Part of the backend stand-in (see Backend.java): expert videos, their categories and view counts.
package backend;

import com.google.gson.JsonObject;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class VideoRoutes {
    private VideoRoutes() {
    }

    /** A video as the lists show it, with its counts. */
    static JsonObject listed(Backend b, JsonObject video) {
        JsonObject v = video.deepCopy();
        v.addProperty("zan_counts", String.valueOf(b.where("zans", r -> num(r, "type") == 2 && num(r, "case_id") == id(video)).size()));
        v.addProperty("collect_counts", String.valueOf(b.where("collections", r -> num(r, "type") == 4
                && num(r, "recourse_id") == id(video)).size()));
        return v;
    }

    static void register(Backend b) {
        b.route("app_teaching_index", req -> {
            JsonObject data = new JsonObject();
            data.add("banars", GoodsRoutes.banners(b, 6));
            data.add("classify", Backend.array(b.where("video_classify", r -> true)));
            java.util.List<JsonObject> videos = new java.util.ArrayList<>();
            for (JsonObject v : b.where("videos", r -> num(r, "is_hot") == 1)) videos.add(listed(b, v));
            data.add("videos", Backend.array(videos));
            return data;
        });
        b.route("app_classify_videos", req -> {
            String cls = req.str("classify_id");
            String words = req.str("keywords");
            java.util.List<JsonObject> videos = new java.util.ArrayList<>();
            for (JsonObject v : b.where("videos", r -> (cls.isEmpty() || text(r, "type").equals(cls))
                    && text(r, "title").contains(words))) {
                videos.add(listed(b, v));
            }
            return GoodsRoutes.page(videos, req.num("page"));
        });
        // each view counts
        b.route("app_video_detail", req -> {
            JsonObject user = req.user();
            JsonObject video = b.byId("videos", req.num("video_id"));
            video.addProperty("looks", num(video, "looks") + 1);
            JsonObject data = InfoRoutes.award(b, user, "watch_video", "观看视频", 1);
            data.add("detail", video);
            data.addProperty("looks", String.valueOf(num(video, "looks")));
            InfoRoutes.social(b, req, data, 2, 4, id(video));
            return data;
        });
    }
}
