/*
 * Registers two routes on the stub server: car.php requests go by their order number to handlers
 * kept in a map, and a second route serves a change-password form that posts back to itself. An
 * unknown order gets 無此功能 before any auth check; every other order but 0 must match the MD5 of one
 * of three hundred-second time windows around now. All handlers read and change the shared XML
 * data, so calls must come in order: a member signs up (16) and confirms the code (21) before
 * logging in (1), and books (11) and gets a card result (12) before cancelling (14), which needs a
 * paid order at least 10 days before pick-up.
 */
package stubserver;

import org.w3c.dom.Element;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;

/**
 * Stand-in for the car rental company's host (module 24), Utility.getCarAPIHost() =
 * http://127.0.0.1:18080/car.php, orders 0-21, and its change-password page on
 * https://www.vehicles.example/app/scr_app_001.aspx. Data: data-car.xml (car_host, car_members,
 * car_products, car_locations, car_models, car_devices, car_orders, and car_sms: the text messages
 * it "sent", newest last, as the member's phone would show them). Every order but 0 must carry the
 * auth_id the app makes (md5 of server time / 100 and the key data, empty here), else the reply is
 * 驗證失敗. Card payments are only recorded: retcode 00 comes from the card gateway alone.
 */
final class CarOrders {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyy/M/d H:mm");
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    private CarOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        Map<String, StubServer.Handler> orders = new HashMap<>();
        s.on("127.0.0.1/car.php", r -> {
            StubServer.Handler h = orders.get(r.get("order"));
            if (h == null) return xml(el("status", "N", "message", "無此功能"));
            if (!r.get("order").equals("0") && !authorised(d, r.get("auth_id"))) return "驗證失敗";
            return h.answer(r);
        });
        s.on("www.vehicles.example/app/scr_app_001.aspx", r -> changePasswordPage(d, r));

        orders.put("0", r -> xml(el("time", String.valueOf(System.currentTimeMillis() / 1000))));

        orders.put("1", r -> {
            Element m = member(d, r.get("login_id"), r.get("login_pwd"));
            if (m == null) return xml(el("login_status", "N", "message", "帳號或密碼錯誤"));
            if (!text(m, "verified").equals("Y")) return xml(el("login_status", "N", "message", "帳號尚未完成簡訊認證"));
            return xml(el("login_status", "Y", "member_id", text(m, "member_id")));
        });

        // Plans: members (member=1) see every plan, guests (2) those not only for members.
        orders.put("2", r -> {
            StringBuilder b = new StringBuilder();
            for (Element p : d.all("car_products", "product")) {
                if (r.get("member").equals("1") || !text(p, "member_only").equals("Y")) {
                    b.append("<product>").append(el("product_id", text(p, "product_id"), "product_name", text(p, "product_name"))).append("</product>");
                }
            }
            return xml(b.toString());
        });

        orders.put("3", r -> xml(listOf(d, r.get("product_id"), "locations", "car_locations", "location", "location_id", "location_name")));
        orders.put("4", r -> xml(listOf(d, r.get("product_id"), "carmodels", "car_models", "carmodel", "carmodel_id", "carmodel_name")));

        // The bookable days (from tomorrow for `days` days unless the data names them) and hours.
        orders.put("5", r -> {
            Element h = d.first("car_host");
            StringBuilder b = new StringBuilder(el("start_date", startDate(h).format(DAY), "end_date", endDate(h).format(DAY)));
            for (Element w : d.all("car_host", "wk_hours")) b.append(el("wk_hours", w.getTextContent().trim()));
            return xml(b.toString());
        });

        orders.put("6", r -> {
            Element p = d.find("car_products", "product", "product_id", r.get("product_id"));
            Element c = d.find("car_models", "carmodel", "carmodel_id", r.get("carmodel_id"));
            if (p == null || c == null || when(r, "pickup_date", "pickup_time") == null || when(r, "return_date", "return_time") == null) {
                return xml(el("message", "請選擇租車方案、車型及時間"));
            }
            return xml(el("price", String.valueOf(price(p, c, r))));
        });

        orders.put("7", r -> {
            String wrong = checkBooking(d, r, d.find("car_models", "carmodel", "carmodel_id", r.get("carmodel_id")));
            return xml(wrong == null ? el("car_stock", "Y") : el("car_stock", "N", "message", wrong));
        });

        orders.put("8", r -> {
            Element m = member(d, r.get("login_id"), r.get("login_pwd"));
            return xml(m == null ? el("message", "帳號或密碼錯誤") : el("point", text(m, "point")));
        });

        orders.put("10", r -> xml(el("point_discount", text(d.first("car_host"), "point_discount"))));

        // A member's booking: points at most 5 and at most the balance, taken now; paid by card (12).
        orders.put("11", r -> {
            Element m = member(d, r.get("login_id"), r.get("login_pwd"));
            if (m == null) return xml(el("order_status", "N", "message", "請先登入會員"));
            int used = r.get("used_point").isEmpty() ? 0 : Integer.parseInt(r.get("used_point"));
            int balance = Integer.parseInt(text(m, "point"));
            if (used < 0 || used > 5) return xml(el("order_status", "N", "message", "點數使用折抵上限為5點"));
            if (used > balance) return xml(el("order_status", "N", "message", "抱歉，您的紅利點數不足"));
            Element o = book(d, r, text(m, "login_id"), r.get("location_id"), r.get("location_id"), "待付款");
            if (o.getTagName().equals("message")) return xml(el("order_status", "N", "message", o.getTextContent()));
            int price = Math.max(0, Integer.parseInt(text(o, "price")) - used * Integer.parseInt(text(d.first("car_host"), "point_discount")));
            d.set(o, "price", String.valueOf(price));
            d.set(o, "used_point", String.valueOf(used));
            d.set(m, "point", String.valueOf(balance - used));
            return xml(el("order_status", "Y", "order_id", text(o, "order_id"), "order_price", String.valueOf(price)));
        });

        // The card result: 00 pays the order (cancellable in the app until 10 days before pick-up);
        // any other code marks it failed and gives the points back.
        orders.put("12", r -> {
            Element o = d.find("car_orders", "order", "order_id", r.get("order_id"));
            if (o == null || !text(o, "order_status").equals("待付款")) return xml(el("order_status", "N", "message", "查無待付款訂單"));
            if (r.get("retcode").equals("00")) {
                LocalDate pickup = LocalDateTime.parse(text(o, "pickup_time"), WHEN).toLocalDate();
                d.set(o, "order_status", "已付款");
                d.set(o, "order_cancel", LocalDate.now().plusDays(10).isAfter(pickup) ? "N" : "Y");
            } else {
                d.set(o, "order_status", "付款失敗");
                refund(d, o);
            }
            return xml(el("order_status", "Y"));
        });

        orders.put("13", r -> {
            Element m = member(d, r.get("login_id"), r.get("login_pwd"));
            StringBuilder b = new StringBuilder();
            List<Element> all = d.all("car_orders", "order");
            for (int k = all.size() - 1; m != null && k >= 0; k--) {
                Element o = all.get(k);
                if (!text(o, "login_id").equalsIgnoreCase(text(m, "login_id"))) continue;
                b.append("<order>");
                for (String f : new String[]{"order_id", "product_name", "carmodel_name", "get_location", "return_location",
                        "pickup_time", "return_time", "price", "order_status", "order_desc", "order_cancel"}) {
                    b.append(el(f, text(o, f)));
                }
                b.append("</order>");
            }
            return xml(b.toString());
        });

        orders.put("14", r -> {
            Element m = member(d, r.get("login_id"), r.get("login_pwd"));
            Element o = d.find("car_orders", "order", "order_id", r.get("order_id"));
            if (m == null || o == null || !text(o, "login_id").equalsIgnoreCase(text(m, "login_id"))) {
                return xml(el("cancel_status", "N", "message", "查無此訂單"));
            }
            if (!text(o, "order_cancel").equals("Y")) return xml(el("cancel_status", "N", "message", "此訂單無法於APP取消，請聯絡站所"));
            d.set(o, "order_status", "已取消退款");
            d.set(o, "order_cancel", "N");
            refund(d, o);
            return xml(el("cancel_status", "Y"));
        });

        orders.put("15", r -> xml(el("member_rule", text(d.first("car_host"), "member_rule"))));

        // Sign-up: a new member waits for the code sent to the phone (21).
        orders.put("16", r -> {
            String id = r.get("login_id").toUpperCase();
            if (!id.matches("[A-Z][0-9]{9}")) return xml(el("join_status", "N", "message", "請輸入正確格式之身分證字號"));
            for (String k : new String[]{"login_pwd", "member_name", "mobile_no", "email"}) {
                if (r.get(k).isEmpty()) return xml(el("join_status", "N", "message", "請填寫完整資料"));
            }
            if (!r.get("mobile_no").matches("09[0-9]{8}")) return xml(el("join_status", "N", "message", "請輸入正確之手機號碼"));
            if (!r.get("email").matches(EMAIL)) return xml(el("join_status", "N", "message", "請輸入正確格式之Email"));
            Element m = d.find("car_members", "car_member", "login_id", id);
            if (m != null && text(m, "verified").equals("Y")) return xml(el("join_status", "N", "message", "此身分證字號已是會員"));
            if (m == null) {
                m = d.add("car_members", "car_member", "login_id", id, "member_id",
                        String.format("CM%04d", d.all("car_members", "car_member").size() + 1), "point", "0", "verified", "N");
            }
            for (String k : new String[]{"login_pwd", "member_name", "mobile_no", "email"}) d.set(m, k, r.get(k));
            sendCode(d, m);
            return xml(el("join_status", "Y"));
        });

        orders.put("17", r -> {
            for (String k : new String[]{"name", "phone_no", "email"}) {
                if (r.get(k).isEmpty()) return xml(el("order_status", "N", "message", "請填寫完整資料"));
            }
            if (!r.get("email").matches(EMAIL)) return xml(el("order_status", "N", "message", "請輸入正確格式之Email"));
            Element o = book(d, r, "", r.get("pickup_location_id"), r.get("return_location_id"), "已預約，待客服聯繫");
            if (o.getTagName().equals("message")) return xml(el("order_status", "N", "message", o.getTextContent()));
            for (String k : new String[]{"name", "phone_no", "email"}) d.set(o, k, r.get(k));
            return xml(el("order_status", "Y"));
        });

        orders.put("18", r -> {
            Element m = d.find("car_members", "car_member", "login_id", r.get("login_id").toUpperCase());
            if (m == null) return xml(el("status", "N", "message", "查無此身分證字號"));
            sms(d, text(m, "mobile_no"), "您的租車會員密碼為 " + text(m, "login_pwd"));
            return xml(el("status", "Y"));
        });

        orders.put("19", r -> {
            StringBuilder b = new StringBuilder();
            for (Element e : d.all("car_devices", "devices")) b.append("<devices>").append(el("id", text(e, "id"), "nme", text(e, "nme"))).append("</devices>");
            return xml(b.toString());
        });

        orders.put("20", r -> {
            Element m = d.find("car_members", "car_member", "login_id", r.get("login_id").toUpperCase());
            if (m == null || text(m, "verified").equals("Y")) return xml(el("status", "N", "message", "查無待認證之帳號"));
            sendCode(d, m);
            return xml(el("status", "Y"));
        });

        orders.put("21", r -> {
            Element m = d.find("car_members", "car_member", "login_id", r.get("login_id").toUpperCase());
            if (m == null || text(m, "check_code").isEmpty() || !text(m, "check_code").equals(r.get("check_code").trim())) {
                return xml(el("status", "N", "message", "驗證碼錯誤，請重新輸入"));
            }
            d.set(m, "verified", "Y");
            d.set(m, "check_code", "");
            return xml(el("status", "Y"));
        });
    }

    private static String xml(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + inner + "</xml>";
    }

    private static boolean authorised(StubServer.Data d, String authId) throws Exception {
        long now = System.currentTimeMillis() / 1000 / 100;
        for (long t = now - 1; t <= now + 1; t++) {
            byte[] hash = MessageDigest.getInstance("MD5").digest((t + text(d.first("car_host"), "key_data")).getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : hash) b.append(String.format("%02x", x & 0xff));
            if (b.toString().equals(authId)) return true;
        }
        return false;
    }

    /** The member with this ID (a letter and 9 digits, either case) and password, or null. */
    private static Element member(StubServer.Data d, String id, String pwd) {
        Element m = d.find("car_members", "car_member", "login_id", id.toUpperCase());
        return m != null && !pwd.isEmpty() && text(m, "login_pwd").equals(pwd) ? m : null;
    }

    /** The plan's places or models (ids listed in the plan, e.g. "1,3"). */
    private static String listOf(StubServer.Data d, String productId, String listed, String parent, String tag, String id, String name) {
        Element p = d.find("car_products", "product", "product_id", productId);
        StringBuilder b = new StringBuilder();
        for (Element e : d.all(parent, tag)) {
            if (p != null && ("," + text(p, listed) + ",").contains("," + text(e, id) + ",")) {
                b.append('<').append(tag).append('>').append(el(id, text(e, id), name, text(e, name))).append("</").append(tag).append('>');
            }
        }
        return b.toString();
    }

    private static LocalDate startDate(Element h) {
        String s = text(h, "start_date");
        return s.isEmpty() ? LocalDate.now().plusDays(1) : LocalDate.parse(s, DAY);
    }

    private static LocalDate endDate(Element h) {
        String s = text(h, "end_date");
        return s.isEmpty() ? startDate(h).plusDays(Integer.parseInt(text(h, "days")) - 1) : LocalDate.parse(s, DAY);
    }

    private static LocalDateTime when(StubServer.Request r, String day, String time) {
        try {
            return LocalDateTime.parse(r.get(day) + " " + r.get(time), WHEN);
        } catch (Exception e) {
            return null;
        }
    }

    /** Why the booking can't be had (dates, hours, order, free cars of the model), or null. */
    private static String checkBooking(StubServer.Data d, StubServer.Request r, Element model) {
        LocalDateTime from = when(r, "pickup_date", "pickup_time"), to = when(r, "return_date", "return_time");
        Element h = d.first("car_host");
        if (model == null) return "請選擇車型";
        if (from == null || to == null) return "請選擇取車及還車時間";
        if (!to.isAfter(from)) return "還車時間須晚於取車時間";
        if (from.toLocalDate().isBefore(startDate(h)) || from.toLocalDate().isAfter(endDate(h))) return "取車日期不在可預約期間內";
        int busy = 0;
        for (Element o : d.all("car_orders", "order")) {
            String st = text(o, "order_status");
            if (!text(o, "carmodel_id").equals(text(model, "carmodel_id")) || st.startsWith("已取消") || st.equals("付款失敗")) continue;
            LocalDateTime a = LocalDateTime.parse(text(o, "pickup_time"), WHEN), b = LocalDateTime.parse(text(o, "return_time"), WHEN);
            if (a.isBefore(to) && b.isAfter(from)) busy++;
        }
        return busy >= Integer.parseInt(text(model, "stock")) ? "此車型於所選期間已無車輛，請選擇其他車型或時間" : null;
    }

    /** Days started (at least 1) times the model's day price, at the plan's rate in percent. */
    private static int price(Element plan, Element model, StubServer.Request r) {
        long minutes = java.time.Duration.between(when(r, "pickup_date", "pickup_time"), when(r, "return_date", "return_time")).toMinutes();
        long days = Math.max(1, (minutes + 1439) / 1440);
        return (int) (days * Integer.parseInt(text(model, "price_day")) * Integer.parseInt(text(plan, "rate")) / 100);
    }

    /** A new order record, or an element named message saying why there is none. */
    private static Element book(StubServer.Data d, StubServer.Request r, String loginId, String getLoc, String backLoc, String status) {
        Element p = d.find("car_products", "product", "product_id", r.get("product_id"));
        Element c = d.find("car_models", "carmodel", "carmodel_id", r.get("carmodel_id"));
        Element from = d.find("car_locations", "location", "location_id", getLoc);
        Element to = d.find("car_locations", "location", "location_id", backLoc);
        String wrong = p == null ? "請選擇租車方案" : from == null || to == null ? "請選擇取車及還車地點" : checkBooking(d, r, c);
        if (wrong != null) {
            Element m = d.doc.createElement("message");
            m.setTextContent(wrong);
            return m;
        }
        StringBuilder desc = new StringBuilder();
        for (String id : r.get("attachment").split(",")) {
            Element a = d.find("car_devices", "devices", "id", id);
            if (a != null) desc.append(desc.length() > 0 ? "," : "").append(text(a, "nme"));
        }
        String id = "R" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", d.all("car_orders", "order").size() + 1);
        return d.add("car_orders", "order", "order_id", id, "login_id", loginId,
                "product_name", text(p, "product_name"), "carmodel_id", text(c, "carmodel_id"), "carmodel_name", text(c, "carmodel_name"),
                "get_location", text(from, "location_name"), "return_location", text(to, "location_name"),
                "pickup_time", when(r, "pickup_date", "pickup_time").format(SHOW), "return_time", when(r, "return_date", "return_time").format(SHOW),
                "price", String.valueOf(price(p, c, r)), "used_point", "0", "attachment", r.get("attachment"),
                "order_status", status, "order_desc", desc.length() == 0 ? "無" : desc.toString(), "order_cancel", "N");
    }

    private static void refund(StubServer.Data d, Element o) {
        Element m = d.find("car_members", "car_member", "login_id", text(o, "login_id"));
        if (m != null) d.set(m, "point", String.valueOf(Integer.parseInt(text(m, "point")) + Integer.parseInt(text(o, "used_point"))));
        d.set(o, "used_point", "0");
    }

    private static void sendCode(StubServer.Data d, Element m) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        d.set(m, "check_code", code);
        sms(d, text(m, "mobile_no"), "您的租車會員認證碼為 " + code);
    }

    /** A text message "sent" to a phone: kept in car_sms, newest last, and shown in the server's log. */
    private static void sms(StubServer.Data d, String mobile, String text) {
        System.out.println("car host: SMS to " + mobile + ": " + text);
        d.add("car_sms", "sms", "mobile_no", mobile, "text", text, "time", LocalDateTime.now().format(SHOW));
    }

    /** The company's change-password page: a form that posts back to itself. */
    private static String changePasswordPage(StubServer.Data d, StubServer.Request r) {
        String note = "";
        if (r.method.equals("POST")) {
            Element m = member(d, r.get("login_id"), r.get("old_pwd"));
            if (m == null) note = "帳號或原密碼錯誤";
            else if (r.get("new_pwd").isEmpty() || !r.get("new_pwd").equals(r.get("new_pwd2"))) note = "新密碼與確認密碼不同";
            else {
                d.set(m, "login_pwd", r.get("new_pwd"));
                note = "密碼已變更";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>變更密碼</title></head><body><h3>變更密碼</h3>"
                + "<p>" + StubServer.esc(note) + "</p><form method=\"post\">"
                + "身分證字號 <input name=\"login_id\"><br>原密碼 <input type=\"password\" name=\"old_pwd\"><br>"
                + "新密碼 <input type=\"password\" name=\"new_pwd\"><br>確認新密碼 <input type=\"password\" name=\"new_pwd2\"><br>"
                + "<input type=\"submit\" value=\"送出\"></form></body></html>";
    }
}
