/*
 * Registers the start and home-screen requests, each answering through reply under the request's
 * name and reading or adding records in the shared data. A lookup that finds nothing creates the
 * record (WMID, Facebook member, device), so repeated calls update one entry, and module content
 * pages through a content record's list items by start, search text and page size.
 */
package stubserver;

import org.w3c.dom.Element;

import java.util.List;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the start and the home screen: time, app settings, WMID, access code,
 * member check, member info, module list, theme, module content, cart switch, push messages.
 */
final class CoreOrders {
    private CoreOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler time = r -> reply("get_time", el("time", String.valueOf(System.currentTimeMillis() / 1000)));
        s.on("get_time", time);
        s.on("www.time-service.example/xml.php", time);

        s.on("get_account", r -> reply("get_account", inner(d.first("account"))));
        s.on("verify:get_account", r -> reply("get_account", el("vertify", text(d.first("app"), "vertify"))));

        s.on("get_wmid_info", r -> {
            String imei = r.get("mobile_imei");
            Element w = d.find("wmids", "device", "imei", imei);
            if (w == null) {
                w = d.add("wmids", "device", "imei", imei, "wmid", "W" + (d.all("wmids", "device").size() + 1000));
            }
            return reply("get_wmid_info", el("wmid", text(w, "wmid")));
        });

        s.on("verify:get_aid_token", r -> {
            boolean ok = r.get("token").equals(text(d.first("app"), "access_code"));
            return reply("get_aid_token", el("code", ok ? "1" : "0",
                    "message", ok ? "驗證成功" : "驗證碼錯誤，請重新輸入"));
        });

        s.on("set_fb_info", r -> {
            Element m = d.find("fb_members", "member", "fb_id", r.get("fb_id"));
            if (m == null) m = d.add("fb_members", "member", "fb_id", r.get("fb_id"));
            for (String k : new String[]{"wmid", "fb_name", "fb_sex", "fb_email", "profile_imageurl", "login_type"}) {
                d.set(m, k, r.get(k));
            }
            return reply("set_fb_info", el("code", "1"));
        });

        s.on("set_gcm_id", r -> {
            Element g = d.find("devices", "device", "wmid", r.get("wmid"));
            if (g == null) g = d.add("devices", "device", "wmid", r.get("wmid"));
            d.set(g, "gcm_id", r.get("gcm_id"));
            return reply("set_gcm_id", el("code", "1"));
        });

        s.on("get_client_module_list", r -> reply("get_client_module_list", inner(d.first("modules"))));
        s.on("get_theme", r -> reply("get_theme", inner(d.first("themes"))));

        s.on("get_module_content", r -> {
            Element c = content(d, r.get("moid"), r.get("apid"));
            if (c == null) return reply("get_module_content", "");
            List<Element> items = d.all(null, "list");
            items.removeIf(e -> e.getParentNode() != c);
            if (items.isEmpty() || text(c, "page").isEmpty()) return reply("get_module_content", inner(c));
            // A paged list: the page starting at `start`, only items whose title holds `search`.
            int page = Integer.parseInt(text(c, "page"));
            int start = r.get("start").isEmpty() ? 0 : Integer.parseInt(r.get("start"));
            String search = r.get("search");
            StringBuilder b = new StringBuilder();
            int n = 0, skipped = 0;
            for (Element e : items) {
                if (!search.isEmpty() && !search.equals("null") && !text(e, "title").contains(search)) continue;
                if (skipped++ < start) continue;
                if (n++ == page) break;
                b.append("<list>").append(inner(e)).append("</list>");
            }
            return reply("get_module_content", b + el("page", String.valueOf(page), "count", String.valueOf(Math.min(n, page))));
        });

        s.on("get_module_content_switch", r -> {
            Element m = d.find("modules", "list", "apid", r.get("apid"));
            String on = m == null ? "0" : text(m, "switch");
            return reply("get_module_content_switch", el("name", "FBLogin_switch", "switch", on.isEmpty() ? "0" : on));
        });

        s.on("get_content_send_push_message", r -> {
            Element p = d.find("push_messages", "message", "cspm_id", r.get("cspm_id"));
            return reply("get_content_send_push_message", p == null ? "" : inner(p));
        });

        // The member server's check of a stored login.
        s.on("auth_user_check", r -> {
            Element m = d.find("members", "member", "usertoken", r.get("usertoken"));
            return reply("auth_user_check", m == null
                    ? el("statusCode", "G003", "message", "登入已失效，請重新登入")
                    : el("statusCode", "D101", "message", "驗證成功"));
        });
    }

    /** The content record of a module (by apid, else by moid). */
    static Element content(StubServer.Data d, String moid, String apid) {
        Element c = d.find("contents", "content", "apid", apid);
        return c != null ? c : d.find("contents", "content", "moid", moid);
    }
}
