// Part of the backend stand-in (see Backend.java): accounts (SMS codes, register, log in, reset the
// password, WeChat sign-in and phone binding), WeChat's OAuth host as a plain stand-in for that
// sign-in service, the home page, the app version check and the server's web pages.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static backend.ShopRoutes.id;
import static backend.ShopRoutes.num;
import static backend.ShopRoutes.text;

final class AccountRoutes {
    private AccountRoutes() {
    }

    /** The last code "sent" to each phone, by purpose ("" register, "1" reset, "2" bind). */
    static final Map<String, String> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static JsonObject byPhone(Backend b, String phone) {
        return b.first("users", r -> text(r, "phone").equals(phone));
    }

    static void checkCode(Backend.Req req, String purpose) throws Backend.Fail {
        String phone = req.need("phone", "请输入手机号");
        String code = req.need("code", "请输入验证码");
        if (!code.equals(CODES.get(purpose + ":" + phone))) throw new Backend.Fail("验证码错误");
        String password = req.need("password", "请输入密码");
        if (password.length() < 6) throw new Backend.Fail("密码不能少于6位");
        if (!password.equals(req.str("password1"))) throw new Backend.Fail("两次输入的密码不一致");
        CODES.remove(purpose + ":" + phone);
    }

    static JsonObject newUser(Backend b, String phone, String password) {
        JsonObject u = b.byIdOrNull("users", 1).deepCopy();
        for (String k : u.keySet().toArray(new String[0])) {
            if (u.get(k).isJsonPrimitive() && u.get(k).getAsJsonPrimitive().isNumber()) u.addProperty(k, 0);
            else u.addProperty(k, "");
        }
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("name", "用户" + phone.substring(phone.length() - 4));
        u.addProperty("p_id", "0");
        u.addProperty("status", 1);
        u.addProperty("add_time", ShopRoutes.now());
        b.insert("users", u);
        u.addProperty("yao_code", "ZN" + String.format("%04d", id(u)));
        return u;
    }

    static JsonObject token(Backend b, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("token", b.session(id(user)));
        return data;
    }

    static void register(Backend b) {
        b.route("app_sendmsg", req -> {
            String phone = req.need("phone", "请输入手机号");
            if (!phone.matches("1\\d{10}")) throw new Backend.Fail("手机号格式不正确");
            String purpose = req.str("type");
            if (purpose.isEmpty() && byPhone(b, phone) != null) throw new Backend.Fail("该手机号已注册");
            if (purpose.equals("1") && byPhone(b, phone) == null) throw new Backend.Fail("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            CODES.put(purpose + ":" + phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return new Backend.Ok("验证码已发送", new JsonObject());
        });
        b.route("app_register", req -> {
            checkCode(req, "");
            if (byPhone(b, req.str("phone")) != null) throw new Backend.Fail("该手机号已注册");
            newUser(b, req.str("phone"), req.str("password"));
            return new Backend.Ok("注册成功", new JsonObject());
        });
        b.route("app_login", req -> {
            JsonObject user = byPhone(b, req.need("phone", "请输入手机号"));
            if (user == null || !text(user, "password").equals(req.need("password", "请输入密码"))) {
                throw new Backend.Fail("手机号或密码错误");
            }
            return new Backend.Ok("登录成功", token(b, user));
        });
        b.route("app_edit_password", req -> {
            checkCode(req, "1");
            JsonObject user = byPhone(b, req.str("phone"));
            if (user == null) throw new Backend.Fail("该手机号未注册");
            user.addProperty("password", req.str("password"));
            b.tokens.values().removeIf(v -> v == id(user));
            return new Backend.Ok("密码修改成功，请重新登录", null);
        });
        b.route("wx_app_down", req -> {
            b.db.addProperty("app_downs", b.db.has("app_downs") ? b.db.get("app_downs").getAsInt() + 1 : 1);
            return null;
        });
        // type 1: a known WeChat user, signed in; 0: bind a phone first
        b.route("app_wxlogin", req -> {
            String unionid = req.need("unionid", "微信授权失败");
            JsonObject user = b.first("users", r -> text(r, "unin_id").equals(unionid));
            JsonObject data = user == null ? new JsonObject() : token(b, user);
            data.addProperty("type", user == null ? 0 : 1);
            if (user == null) data.addProperty("token", "");
            return data;
        });
        b.route("wx_appBinding_phone", req -> {
            String unionid = req.need("unionid", "微信授权失败");
            checkCode(req, "2");
            JsonObject user = byPhone(b, req.str("phone"));
            if (user == null) user = newUser(b, req.str("phone"), req.str("password"));
            user.addProperty("unin_id", unionid);
            return new Backend.Ok("绑定成功", token(b, user));
        });
        // WeChat's OAuth host, a sign-in service: a plain stand-in that knows each code's user
        b.route("sns/oauth2/access_token", req -> {
            // Unlike WeChat, which checks appid and secret and answers a bad code with errcode and
            // errmsg, this stub accepts any non-empty code and refuses only an empty one, in this
            // server's {code, msg} form.
            String code = req.need("code", "invalid code");
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", "at" + code);
            reply.addProperty("expires_in", 7200);
            reply.addProperty("refresh_token", "rt" + code);
            reply.addProperty("openid", "op" + code);
            // WeChat sends the granted scope here, such as snsapi_userinfo; this stub echoes the
            // grant_type field instead, which WeChat's request sets to authorization_code.
            reply.addProperty("scope", req.str("grant_type"));
            reply.addProperty("unionid", "wx" + code);
            return new Backend.Raw("application/json", Backend.GSON.toJson(reply).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        b.route("sns/userinfo", req -> {
            // Any access_token is accepted here, where WeChat refuses unknown or expired ones;
            // stripping the leading "at" ties the reply to the code, so token at42 gives unionid
            // wx42, as the token reply for code 42 did.
            String code = req.str("access_token").replaceFirst("^at", "");
            JsonObject reply = new JsonObject();
            reply.addProperty("openid", req.str("openid"));
            reply.addProperty("nickname", "微信用户" + code);
            reply.addProperty("sex", 0);
            // WeChat's userinfo reply also carries province, city and country, which this stub
            // leaves out.
            reply.addProperty("headimgurl", "");
            reply.addProperty("unionid", "wx" + code);
            reply.add("privilege", new com.google.gson.JsonArray());
            return new Backend.Raw("application/json", Backend.GSON.toJson(reply).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // type 0: up to date; else 1 optional / 2 required, with the package to download
        b.route("wx_ban_replace", req -> {
            JsonObject latest = b.db.getAsJsonObject("version").deepCopy();
            String[] mine = req.str("banben").split("\\.");
            String[] last = text(latest, "banben").split("\\.");
            int cmp = 0;
            for (int i = 0; i < Math.max(mine.length, last.length) && cmp == 0; i++) {
                cmp = Integer.compare(i < last.length ? Integer.parseInt(last[i]) : 0, i < mine.length ? Integer.parseInt(mine[i]) : 0);
            }
            if (cmp <= 0) latest.addProperty("type", 0);
            else latest.addProperty("url", b.baseUrl() + text(latest, "url"));
            return latest;
        });
        b.route("app_index", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.add("banars", GoodsRoutes.banners(b, 1));
            data.add("index_icon", b.db.get("index_icon"));
            java.util.List<JsonObject> goods = new java.util.ArrayList<>();
            for (JsonObject g : b.where("goods", r -> num(r, "is_up") == 1 && num(r, "is_recom") == 1)) goods.add(GoodsRoutes.listed(g));
            data.add("goods", Backend.array(goods));
            java.util.List<JsonObject> hot = new java.util.ArrayList<>();
            for (JsonObject q : b.where("questions", r -> num(r, "is_answer") == 1)) hot.add(QuestionRoutes.view(b, q, false));
            data.add("questions", Backend.array(hot));
            data.add("cases", Backend.array(InfoRoutes.listed(b.where("cases", r -> true))));
            data.addProperty("report_msg", b.where("reports", r -> num(r, "mem_id") == id(user) && num(r, "is_over") == 1
                    && num(r, "is_read") == 0).size());
            JsonObject popup = b.db.getAsJsonObject("popup");
            data.addProperty("tan_set", num(popup, "is_up"));
            data.add("tan_content", popup);
            return data;
        });
        // the agreement (type 1: summary, 0: full text) and the lottery pages
        b.route("wx_xiyi", req -> Backend.Raw.html("<html><body>" + text(b.db.getAsJsonObject("agreements"),
                req.str("type").equals("1") ? "yin_protocal" : "protocol") + "</body></html>"));
        for (String page : new String[]{"wx_choujiang", "wx_zhuanpan", "wx_share_html", "wx_user_share"}) {
            b.route(page, req -> {
                JsonObject user = req.user();
                return Backend.Raw.html("<html><body><h3>" + text(user, "name") + "</h3><p>当前积分：" + num(user, "point")
                        + "</p></body></html>");
            });
        }
    }
}
