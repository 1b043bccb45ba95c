// Part of the backend stand-in (see Backend.java): uploads and the signed-in user's own data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class CoreRoutes {
    private CoreRoutes() {
    }

    static void register(Backend b) {
        // images[i] parts → data.content: the paths they are now served at, in the order of i
        b.route("app_more_upload", req -> {
            req.user();
            JsonArray content = new JsonArray();
            java.util.List<Backend.Part> parts = new java.util.ArrayList<>(req.parts);
            parts.sort(java.util.Comparator.comparingInt(p -> Integer.parseInt("0" + p.name.replaceAll("\\D", ""))));
            for (Backend.Part part : parts) {
                if (!part.name.startsWith("images[")) continue;
                String path = b.store(part.filename);
                b.keep(path, part.bytes);
                content.add(path);
            }
            if (content.size() == 0) throw new Backend.Fail("请选择图片");
            JsonObject data = new JsonObject();
            data.add("content", content);
            return data;
        });
        // file parts → data.url: their paths, comma-separated
        b.route("app_file_upload", req -> {
            req.user();
            StringBuilder url = new StringBuilder();
            for (Backend.Part part : req.parts) {
                if (!part.name.equals("file")) continue;
                String path = b.store(part.filename);
                b.keep(path, part.bytes);
                url.append(url.length() == 0 ? "" : ",").append(path);
            }
            if (url.length() == 0) throw new Backend.Fail("请选择文件");
            JsonObject data = new JsonObject();
            data.addProperty("url", url.toString());
            return data;
        });
        b.route("app_mine_index", req -> {
            JsonObject user = req.user();
            int id = user.get("id").getAsInt();
            JsonObject data = new JsonObject();
            // questions put to me as an expert and not yet answered; replies to my questions not yet read
            data.addProperty("dai_answer", b.where("questions", q -> q.get("z_id").getAsInt() == id
                    && q.get("is_answer").getAsInt() == 0).size());
            data.addProperty("dai_read", b.where("questions", q -> q.get("mem_id").getAsInt() == id
                    && q.get("is_read").getAsInt() == 0).size());
            data.add("user", user);
            return data;
        });
    }
}
