package stubserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in orders of the member (LCRM) server (https://member-login.example/xmlapi/getXML.php, form
 * POST; the photo upload is multipart) and of the exchange API (http://exchange-api.example/, JSON):
 * login, registration, verification codes, password, member modules and their contents, photo,
 * reward events, exchange products and exchange requests. Members, points, notices and exchanges
 * live in data-member.xml and change as orders change them. Codes that the server "sends" by
 * e-mail or SMS are written to <lcrm_outbox> and to the server's log.
 */
final class MemberOrders {
    static final String HOST = "member-login.example/xmlapi/getXML.php";
    static final String EXCHANGE = "exchange-api.example/";
    /** The account fields the app reads (AccountObject). */
    static final String[] ACCOUNT = {"m_id", "enable", "cert_enable", "email", "card_num", "points", "photo", "name",
            "qrcode", "join_time", "level_icon", "level_enable_status", "level", "fb_id", "email_auth", "phone_auth",
            "phone", "field_check", "usertoken", "connect_type"};

    private MemberOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        on(s, "login", r -> {
            Element m = d.find("lcrm_members", "member", "email", r.get("email"));
            if (m == null || !text(m, "password").equals(r.get("password")))
                return reply("login", el("statusCode", "G001", "message", "帳號或密碼錯誤"));
            if (!text(m, "enable").equals("1"))
                return reply("login", el("statusCode", "G003", "message", "此帳號已停用"));
            return reply("login", el("statusCode", "G000") + account(m));
        });

        on(s, "fb_login", r -> {
            Element m = d.find("lcrm_members", "member", "fb_id", r.get("fb_id"));
            if (m == null || r.get("fb_id").isEmpty())
                return reply("fb_login", el("statusCode", "H001", "message", "此 Facebook 帳號尚未連結會員，請先以電子郵件登入後連結"));
            return reply("fb_login", el("statusCode", "H000") + account(m));
        });

        // The check of a stored login: this server's members, else the core data's <members>.
        on(s, "auth_user_check", r -> {
            Element m = d.find("lcrm_members", "member", "usertoken", r.get("usertoken"));
            if (m == null) m = d.find("members", "member", "usertoken", r.get("usertoken"));
            return reply("auth_user_check", m == null || r.get("usertoken").isEmpty()
                    ? el("statusCode", "G003", "message", "登入已失效，請重新登入")
                    : el("statusCode", "D101", "message", "驗證成功"));
        });

        on(s, "get_member_module_list", r -> reply("get_member_module_list", inner(d.first("lcrm_modules"))));
        on(s, "get_top_banner", r -> reply("get_top_banner", el("pic", text(d.first("lcrm"), "banner"))));
        on(s, "member_explain", r -> reply("member_explain", el("statusCode", "P000", "explain_link", text(d.first("lcrm"), "explain_link"))));
        on(s, "get_privacy_policy", r -> reply("get_privacy_policy", el("policy_content", text(d.first("lcrm"), "policy_content"))));
        on(s, "get_service_policy", r -> reply("get_service_policy", el("service_content", text(d.first("lcrm"), "service_content"))));

        on(s, "email_check", r -> reply("email_check", d.find("lcrm_members", "member", "email", r.get("email")) == null
                ? el("statusCode", "N000", "message", "此電子郵件可以使用")
                : el("statusCode", "N001", "message", "此電子郵件已被註冊")));

        on(s, "require_member_field", r -> reply("require_member_field",
                el("certification_type", text(d.first("lcrm"), "certification_type")) + inner(d.first("lcrm_fields"))));

        on(s, "get_sys_map", r -> {
            // The level below the deepest id given: areas of a city, cities of a state, states, countries.
            String[] keys = {"smcoid", "smsid", "smcid"};
            int level = 0;
            for (int i = 0; i < keys.length; i++) if (given(r, keys[i])) level = i + 1;
            Map<String, Element> rows = new LinkedHashMap<>();
            String[] ids = {"smcoid", "smsid", "smcid", "smaid"};
            for (Element p : d.all("lcrm_map", "place")) {
                boolean match = true;
                for (int i = 0; i < level; i++) match &= text(p, keys[i]).equals(r.get(keys[i]));
                if (match) rows.putIfAbsent(text(p, ids[level]), p);
            }
            StringBuilder b = new StringBuilder();
            for (Element p : rows.values()) {
                // Ids below the level of the row are "0" (none).
                b.append("<list>");
                String[][] cols = {{"smcoid", "country"}, {"smsid", "state"}, {"smcid", "city"}, {"smaid", "area"}};
                for (int i = 0; i < 4; i++)
                    b.append(i <= level ? el(cols[i][0], text(p, cols[i][0]), cols[i][1], text(p, cols[i][1])) : el(cols[i][0], "0", cols[i][1], ""));
                b.append(el("lat", text(p, "lat"), "lng", text(p, "lng"))).append("</list>");
            }
            return reply("get_sys_map", b.toString());
        });

        on(s, "join_member", r -> {
            Map<String, String> values = clumps(r);
            String email = values.getOrDefault("2", ""), password = values.getOrDefault("3", "");
            if (email.isEmpty() || password.isEmpty())
                return reply("join_member", el("statusCode", "B002", "message", "請輸入帳號與密碼"));
            if (d.find("lcrm_members", "member", "email", email) != null)
                return reply("join_member", el("statusCode", "B001", "message", "此電子郵件已被註冊"));
            for (Element f : d.all("lcrm_fields", "list"))
                if (text(f, "is_required").equals("1") && values.getOrDefault(text(f, "field_id"), "").trim().isEmpty())
                    return reply("join_member", el("statusCode", "B002", "message", "請填寫必填欄位：" + text(f, "show_title")));
            String id = String.valueOf(d.all("lcrm_members", "member").size() + 1);
            String card = String.format("C%04d", Integer.parseInt(id));
            boolean certified = text(d.first("lcrm"), "certification_type").equals("3");
            Element m = d.add("lcrm_members", "member", "m_id", id, "email", email, "password", password, "enable", "1",
                    "cert_enable", certified ? "1" : "0", "field_check", "1", "card_num", card, "points", "0", "photo", "http://member-login.example/img/photo-" + id + ".png",
                    "name", values.getOrDefault("1", ""), "qrcode", "http://member-login.example/img/qr-" + card + ".png",
                    "join_time", java.time.LocalDate.now().toString(), "level_icon", "", "level_enable_status", "0",
                    "level", "一般會員", "fb_id", "", "email_auth", "0", "phone_auth", "0", "phone", values.getOrDefault("4", ""),
                    "usertoken", "token-" + card, "connect_type", "0");
            for (String k : new String[]{"smcoid", "smsid", "smcid", "smaid"}) d.set(m, k, r.get(k).isEmpty() ? "0" : r.get(k));
            m.appendChild(d.doc.createElement("fields"));
            m.appendChild(d.doc.createElement("notices"));
            m.appendChild(d.doc.createElement("point_records"));
            storeFields(d, m, values);
            return reply("join_member", el("statusCode", "B000", "message", "註冊成功，會員卡號 " + card));
        });

        on(s, "forget_pass", r -> {
            Element m = d.find("lcrm_members", "member", "email", r.get("email"));
            if (m == null) m = d.find("lcrm_members", "member", "phone", r.get("email"));
            if (m == null || r.get("email").isEmpty())
                return reply("forget_pass", el("statusCode", "L001", "message", "查無此帳號"));
            send(d, r.get("email"), "您的密碼：" + text(m, "password"));
            return reply("forget_pass", el("statusCode", "L000", "message", "密碼已寄至 " + r.get("email")));
        });

        on(s, "send_certification_member", r -> {
            Element m = d.find("lcrm_members", "member", "m_id", r.get("m_id"));
            boolean phone = r.get("email").isEmpty();
            String to = phone ? r.get("phone") : r.get("email");
            if (m == null || to.isEmpty())
                return reply("send_certification_member", el("statusCode", "C001", "message", phone ? "請輸入手機號碼" : "請輸入電子郵件"));
            String code = String.format("%06d", Math.abs((to + System.nanoTime()).hashCode()) % 1000000);
            d.set(m, "v_code", code);
            d.set(m, "v_to", to);
            send(d, to, "您的驗證碼：" + code);
            return reply("send_certification_member", el("statusCode", "C000", "message", "驗證碼已寄出"));
        });

        on(s, "v_code_check", r -> {
            Element m = d.find("lcrm_members", "member", "m_id", r.get("m_id"));
            String to = r.get("email").isEmpty() ? r.get("phone") : r.get("email");
            if (m == null || text(m, "v_code").isEmpty() || !text(m, "v_code").equals(r.get("v_code")) || !text(m, "v_to").equals(to))
                return reply("v_code_check", el("statusCode", "D001", "message", "驗證碼錯誤"));
            boolean phone = !to.contains("@");
            d.set(m, phone ? "phone" : "email", to);
            d.set(m, phone ? "phone_auth" : "email_auth", "1");
            d.set(m, "cert_enable", "1");
            d.set(m, "v_code", "");
            return reply("v_code_check", el("statusCode", "D000", "message", "驗證成功"));
        });

        on(s, "get_photo", r -> {
            Element m = d.find("lcrm_members", "member", "card_num", r.get("card_num"));
            return reply("get_photo", m == null ? "" : account(m));
        });

        // The photo upload (multipart, so it has no form "order"): the server keeps a new picture URL.
        s.on(HOST, r -> {
            Map<String, String> parts = multipart(r.body);
            if (!"upload_photo".equals(parts.get("order"))) return reply("error", el("statusCode", "E000", "message", "unknown order"));
            Element m = d.find("lcrm_members", "member", "m_id", parts.getOrDefault("m_id", ""));
            if (m == null || !parts.containsKey("pic")) return reply("upload_photo", el("statusCode", "V001", "message", "上傳失敗"));
            int n = text(m, "photo_count").isEmpty() ? 1 : Integer.parseInt(text(m, "photo_count")) + 1;
            d.set(m, "photo_count", String.valueOf(n));
            d.set(m, "photo", "http://member-login.example/img/photo-" + text(m, "m_id") + "-" + n + ".png");
            return reply("upload_photo", el("statusCode", "V000", "pic", text(m, "photo")));
        });

        on(s, "get_module_content", r -> moduleContent(d, r));

        // ---- the exchange API (JSON) ----
        s.on(EXCHANGE + "Eventapi/eventlist", r -> {
            List<String> rows = new ArrayList<>();
            for (Element e : d.all("exchange_events", "event"))
                rows.add(json(e, "eventNum", "eventName", "eventImg", "eventBonus", "eventTypeName", "eventOrderBy", "eventCategoryId", "eventsType"));
            return "{\"status\":\"0000\",\"data\":[" + String.join(",", rows) + "]}";
        });
        s.on(EXCHANGE + "EventApi/EventContent", r -> {
            Element e = d.find("exchange_events", "event", "eventNum", r.get("mid"));
            return e == null ? "{\"status\":\"0001\",\"message\":\"查無此活動\"}"
                    : "{\"status\":\"0000\",\"data\":" + json(e, "eventId", "eventNum", "eventName", "eventDescription", "eventImg",
                    "eventBonus", "eventTypeName", "eventActiveUrl", "eventActiveUrlByIos", "eventImg220", "eventTypeText",
                    "eventRemark", "eventCategoryId", "eventCheckRemark") + "}";
        });
        s.on(EXCHANGE + "ProductApi/ProductList", r -> {
            List<String> rows = new ArrayList<>();
            for (Element p : d.all("exchange_products", "product"))
                if (text(p, "productTypeId").equals(r.get("Category")))
                    rows.add(json(p, "productId", "productNum", "productName", "productImg", "productBonus", "productOrderBy"));
            return "{\"status\":\"0000\",\"data\":[" + String.join(",", rows) + "]}";
        });
        s.on(EXCHANGE + "ProductApi/ProductContent", r -> {
            Element p = d.find("exchange_products", "product", "productNum", r.get("Itemcode"));
            return p == null ? "{\"status\":\"0001\",\"message\":\"查無此商品\"}"
                    : "{\"status\":\"0000\",\"data\":" + json(p, "productId", "productNum", "productName", "productImg", "productBonus",
                    "productDescription", "productIsExchange", "productTypeId", "productRemark") + "}";
        });
        // An exchange takes the product's points from the member with card number cid.
        s.on(EXCHANGE + "ProductApi/ExchangeRequest", r -> {
            Element p = d.find("exchange_products", "product", "productNum", r.get("pNum"));
            Element m = d.find("lcrm_members", "member", "card_num", r.get("cid"));
            if (p == null || m == null) return "{\"status\":\"0001\",\"message\":\"查無此商品或會員\"}";
            if (!text(p, "productIsExchange").equals("1")) return "{\"status\":\"0002\",\"message\":\"此商品目前無法兌換\"}";
            if (r.get("Adderss").trim().isEmpty()) return "{\"status\":\"0003\",\"message\":\"請填寫收件地址\"}";
            int points = Integer.parseInt(text(m, "points")), cost = Integer.parseInt(text(p, "productBonus"));
            if (points < cost) return "{\"status\":\"0004\",\"message\":\"點數不足，目前點數 " + points + " 點\"}";
            d.set(m, "points", String.valueOf(points - cost));
            String no = String.valueOf(d.all("exchange_requests", "request").size() + 1);
            d.add("exchange_requests", "request", "no", no, "cid", r.get("cid"), "category", r.get("category"),
                    "pNum", r.get("pNum"), "accountName", r.get("accountName"), "Email", r.get("Email"),
                    "Phone", r.get("Phone"), "Adderss", r.get("Adderss"));
            Element records = (Element) m.getElementsByTagName("point_records").item(0);
            Element rec = (Element) records.appendChild(d.doc.createElement("record"));
            d.set(rec, "p_id", "X" + no);
            d.set(rec, "date", java.time.LocalDate.now().toString());
            d.set(rec, "event", "兌換" + text(p, "productName"));
            d.set(rec, "calculate", "1");
            d.set(rec, "points", String.valueOf(cost));
            d.set(rec, "content", "兌換單號 " + no + "，寄送至 " + r.get("Adderss"));
            return "{\"status\":\"0000\",\"message\":\"兌換成功，已扣除 " + cost + " 點\"}";
        });
    }

    /** get_module_content of the member modules, by the module's moid and the parameters sent. */
    private static String moduleContent(StubServer.Data d, StubServer.Request r) {
        Element m = d.find("lcrm_members", "member", "m_id", r.get("m_id"));
        String moid = r.get("moid");
        if (m == null && !moid.equals("5") && !moid.equals("6"))
            return reply("get_module_content", el("statusCode", "S000", "message", "請先登入會員"));
        int page = Integer.parseInt(text(d.first("lcrm"), "page"));
        switch (moid) {
            case "1": {
                List<Element> notices = children(m, "notices", "notice");
                if (!r.get("del_msid").isEmpty()) {
                    List<String> del = Arrays.asList(r.get("del_msid").split(","));
                    for (Element n : notices) if (del.contains(text(n, "s_id"))) n.getParentNode().removeChild(n);
                    return reply("get_module_content", el("statusCode", "S102", "message", "刪除成功"));
                }
                if (!r.get("s_id").isEmpty()) {
                    for (Element n : notices)
                        if (text(n, "s_id").equals(r.get("s_id")))
                            return reply("get_module_content", el("s_id", text(n, "s_id"), "date", text(n, "date"), "title", text(n, "title"), "content", text(n, "content")));
                    return reply("get_module_content", el("statusCode", "S101", "message", "查無此訊息"));
                }
                StringBuilder b = new StringBuilder();
                for (Element n : page(notices, r.get("start"), page))
                    b.append("<list>").append(el("s_id", text(n, "s_id"), "date", text(n, "date"), "title", text(n, "title"))).append("</list>");
                return reply("get_module_content", el("statusCode", "S100") + b + el("page", String.valueOf(page)));
            }
            case "2":
                return memberEdit(d, r, m);
            case "3": {
                if (r.get("type").equals("2")) {
                    d.set(m, "fb_id", "");
                    return reply("get_module_content", el("statusCode", "S302", "message", "已解除連結"));
                }
                Element other = d.find("lcrm_members", "member", "fb_id", r.get("fb_id"));
                if (r.get("fb_id").isEmpty() || (other != null && other != m))
                    return reply("get_module_content", el("statusCode", "S301", "message", "此 Facebook 帳號已連結其他會員"));
                d.set(m, "fb_id", r.get("fb_id"));
                return reply("get_module_content", el("statusCode", "S300", "message", "連結成功"));
            }
            case "4": {
                List<Element> records = children(m, "point_records", "record");
                if (!r.get("p_id").isEmpty()) {
                    for (Element p : records)
                        if (text(p, "p_id").equals(r.get("p_id")))
                            return reply("get_module_content", el("statusCode", "S400", "date", text(p, "date"),
                                    "content_title", text(p, "event"), "content", text(p, "content")));
                    return reply("get_module_content", el("statusCode", "S401", "message", "查無此紀錄"));
                }
                if (records.isEmpty())
                    return reply("get_module_content", el("statusCode", "S401", "message", "目前沒有點數紀錄"));
                StringBuilder b = new StringBuilder();
                for (Element p : page(records, r.get("start"), page))
                    b.append("<list>").append(el("p_id", text(p, "p_id"), "date", text(p, "date"), "event", text(p, "event"),
                            "calculate", text(p, "calculate"), "points", text(p, "points"))).append("</list>");
                return reply("get_module_content", el("statusCode", "S400") + b + el("page", String.valueOf(page)));
            }
            case "5":
                return reply("get_module_content", el("explain_memo", text(d.first("lcrm"), "explain_memo")));
            case "6":
                return reply("get_module_content", el("url", text(d.first("lcrm"), "rights_url")));
            default:
                return reply("get_module_content", el("statusCode", "S000", "message", "查無此模組"));
        }
    }

    /** Module 2: the functions menu, the member data form and its update, the password. */
    private static String memberEdit(StubServer.Data d, StubServer.Request r, Element m) {
        String type = r.get("type");
        if (type.equals("4")) {
            if (!r.params.containsKey("password")) return reply("get_module_content", el("nowpsd", text(m, "password")));
            if (r.get("password").trim().length() < 4)
                return reply("get_module_content", el("statusCode", "S205", "message", "密碼至少 4 個字元"));
            d.set(m, "password", r.get("password"));
            return reply("get_module_content", el("statusCode", "S204", "message", "密碼已修改"));
        }
        if (type.equals("1") && r.params.containsKey("field_id_clump")) {
            Map<String, String> values = clumps(r);
            for (Element f : d.all("lcrm_fields", "list")) {
                String id = text(f, "field_id");
                if (text(f, "is_required").equals("1") && values.containsKey(id) && values.get(id).trim().isEmpty())
                    return reply("get_module_content", el("statusCode", "S201", "message", "請填寫必填欄位：" + text(f, "show_title")));
            }
            storeFields(d, m, values);
            for (String k : new String[]{"smcoid", "smsid", "smcid", "smaid"}) if (given(r, k)) d.set(m, k, r.get(k));
            d.set(m, "field_check", "1");
            return reply("get_module_content", el("statusCode", "S200", "message", "會員資料已更新"));
        }
        if (type.equals("1")) {
            StringBuilder b = new StringBuilder();
            b.append("<name>").append(editField("1", "1", "姓名", text(m, "name"))).append("</name>");
            b.append("<phone>").append(editField("0", "4", "手機", text(m, "phone"))).append("</phone>");
            b.append("<email>").append(editField("1", "2", "電子郵件", text(m, "email"))).append("</email>");
            for (Element f : d.all("lcrm_fields", "list")) {
                String id = text(f, "field_id");
                if (id.equals("1")) continue;
                Element copy = (Element) f.cloneNode(true);
                String value = id.equals("4") ? text(m, "phone") : fieldValue(m, id);
                if (value.isEmpty() && text(f, "field_type").equals("4")) value = "0"; // a choice not made yet: an id of no item
                for (String k : new String[]{"smcoid", "smsid", "smcid", "smaid"})
                    if (id.equals("7") && !text(m, k).isEmpty()) d.set(copy, "default_" + k, text(m, k));
                d.set(copy, "field_value", value);
                b.append("<list>").append(inner(copy)).append("</list>");
            }
            return reply("get_module_content", b.toString());
        }
        StringBuilder b = new StringBuilder();
        for (Element f : d.all("lcrm_functions", "function")) {
            String t = text(f, "type");
            String status = t.equals("2") ? text(m, "email_auth") : t.equals("3") ? text(m, "phone_auth") : "1";
            b.append("<list>").append(el("type", t, "status", status, "title", text(f, "title"))).append("</list>");
        }
        return reply("get_module_content", b.toString());
    }

    private static String editField(String type, String id, String title, String value) {
        return el("field_type", type, "field_id", id, "is_required", "1", "default_smcoid", "0", "default_smsid", "0",
                "default_smcid", "0", "default_smaid", "0", "show_title", title, "hint_title", title, "field_value", value);
    }

    /** Stores the member's field values (name under "1", a new password under "3", phone under "4"; account aside). */
    private static void storeFields(StubServer.Data d, Element m, Map<String, String> values) {
        Element fields = (Element) m.getElementsByTagName("fields").item(0);
        for (Map.Entry<String, String> v : values.entrySet()) {
            String id = v.getKey();
            if (id.equals("1")) d.set(m, "name", v.getValue());
            else if (id.equals("4")) d.set(m, "phone", v.getValue());
            else if (id.equals("3")) d.set(m, "password", v.getValue());
            else if (!id.equals("2") && !id.equals("3")) {
                Element f = null;
                for (Element e : children(m, "fields", "field")) if (text(e, "field_id").equals(id)) f = e;
                if (f == null) f = (Element) fields.appendChild(d.doc.createElement("field"));
                d.set(f, "field_id", id);
                d.set(f, "value", v.getValue());
            }
        }
    }

    private static String fieldValue(Element m, String id) {
        for (Element e : children(m, "fields", "field")) if (text(e, "field_id").equals(id)) return text(e, "value");
        return "";
    }

    /** field_id_clump and value_clump, paired in order. */
    private static Map<String, String> clumps(StubServer.Request r) {
        String[] ids = r.get("field_id_clump").split(",", -1), values = r.get("value_clump").split(",", -1);
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) if (!ids[i].isEmpty()) map.put(ids[i], i < values.length ? values[i] : "");
        return map;
    }

    private static boolean given(StubServer.Request r, String key) {
        return !r.get(key).isEmpty() && !r.get(key).equals("0") && !r.get(key).equals("null");
    }

    private static List<Element> children(Element m, String parent, String tag) {
        List<Element> r = new ArrayList<>();
        org.w3c.dom.NodeList nl = ((Element) m.getElementsByTagName(parent).item(0)).getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
        return r;
    }

    private static List<Element> page(List<Element> all, String start, int size) {
        int from = start.isEmpty() ? 0 : Math.min(all.size(), Integer.parseInt(start));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String account(Element m) {
        StringBuilder b = new StringBuilder();
        for (String k : ACCOUNT) b.append(el(k, text(m, k)));
        return b.toString();
    }

    /** A message that the member server sends by e-mail or SMS: kept in the outbox and logged. */
    private static void send(StubServer.Data d, String to, String message) {
        d.add("lcrm_outbox", "mail", "to", to, "message", message);
        System.out.println("member server: message to " + to + ": " + message);
    }

    private static String json(Element e, String... keys) {
        StringBuilder b = new StringBuilder("{");
        for (String k : keys) {
            if (b.length() > 1) b.append(',');
            b.append('"').append(k).append("\":\"").append(text(e, k).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return b.append('}').toString();
    }

    /** The parts of a multipart body: text parts by name; a file part by name with its file name. */
    private static Map<String, String> multipart(String body) {
        Map<String, String> parts = new LinkedHashMap<>();
        if (body == null) return parts;
        Matcher p = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\\n]*\\n(?:[^\\n]+\\n)*?\\r?\\n([^\\r\\n]*)").matcher(body);
        while (p.find()) parts.put(p.group(1), p.group(2) != null ? p.group(2) : p.group(3));
        return parts;
    }

    private static void on(StubServer s, String order, StubServer.Handler h) {
        s.on(HOST + ":" + order, h);
    }
}
