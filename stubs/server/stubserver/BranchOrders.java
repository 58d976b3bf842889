package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the branch shop (module 22, the shopcar3 orders): places and branches,
 * goods and their types, sort orders and specs, reservation slots, carts, orders, favourites,
 * questions, pay methods, freight and the cash info for the card gateway. Data: data-branch.xml.
 * Carts (sc3_cart) and orders (sc3_order) are plain records: one per cart line / placed order. A cart
 * line is one goods with its specs and slot: adding the same again adds to its count.
 */
final class BranchOrders {
    private static final ZoneId ZONE = ZoneId.systemDefault();

    private BranchOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler[] before = new StubServer.Handler[1];
        before[0] = s.on("get_module_content", r -> {
            if (!r.get("moid").equals("22")) return before[0] == null ? reply("get_module_content", "") : before[0].answer(r);
            if (!r.get("sg_id").isEmpty()) return goodsDetail(d, r);
            if (!r.get("storelist").isEmpty()) return goodsList(d, r);
            return branches(d, r);
        });

        s.on("get_shopcar3_sys_map", r -> {
            if (r.get("smcoid").isEmpty()) return reply("get_shopcar3_sys_map", el("smcoid", text(d.first("sc3_country"), "smcoid")));
            StringBuilder b = new StringBuilder();
            if (!r.get("smaid").isEmpty()) {
                Element a = d.find("sc3_map", "sc3_area", "smaid", r.get("smaid"));
                Element c = d.find("sc3_map", "sc3_city", "smcid", r.get("smcid"));
                Element st = d.find("sc3_map", "sc3_state", "smsid", r.get("smsid"));
                if (a != null && c != null && st != null) {
                    b.append("<list>").append(el("state", text(st, "state"), "city", text(c, "city"), "area", text(a, "area"))).append("</list>");
                }
            } else if (!r.get("smcid").isEmpty()) {
                for (Element a : d.all("sc3_map", "sc3_area")) if (text(a, "smcid").equals(r.get("smcid"))) b.append("<list>").append(el("smaid", text(a, "smaid"), "area", text(a, "area"))).append("</list>");
            } else if (!r.get("smsid").isEmpty()) {
                for (Element c : d.all("sc3_map", "sc3_city")) if (text(c, "smsid").equals(r.get("smsid"))) b.append("<list>").append(el("smcid", text(c, "smcid"), "city", text(c, "city"))).append("</list>");
            } else {
                for (Element st : d.all("sc3_map", "sc3_state")) b.append("<list>").append(inner(st)).append("</list>");
            }
            return reply("get_shopcar3_sys_map", b.toString());
        });

        s.on("get_content_shopcar3_message", r -> reply("get_content_shopcar3_message", el("message", text(d.first("sc3_shop"), "message"))));

        s.on("get_content_shopcar3_goods_type", r -> reply("get_content_shopcar3_goods_type", inner(d.first("sc3_types"))));

        s.on("get_content_shopcar3_goods_order", r -> {
            StringBuilder b = new StringBuilder();
            for (Element o : d.all("sc3_sorts", "sc3_sort")) b.append("<list>").append(inner(o)).append("</list>");
            return reply("get_content_shopcar3_goods_order", b.toString());
        });

        // ---- carts -------------------------------------------------------------------------------
        s.on("add_content_shopcar3_order", r -> {
            Element g = d.find("sc3_goods", "sc3_good", "sg_id", r.get("sg_id"));
            int count = num(r.get("count"));
            String fb = r.get("fb_id");
            if (g == null || !text(g, "status").equals("1")) return reply("add_content_shopcar3_order", el("message", "此商品已下架"));
            if (count < 1) return reply("add_content_shopcar3_order", el("message", "請輸入購買數量"));
            int inCart = 0;
            for (Element c : cart(d, fb, r.get("cid"))) if (text(c, "sg_id").equals(r.get("sg_id"))) inCart += num(text(c, "count"));
            if (inCart + count > num(text(g, "count"))) return reply("add_content_shopcar3_order", el("message", "庫存不足，目前剩餘" + Math.max(0, num(text(g, "count")) - inCart) + "件"));
            String slot = r.get("cstm_id");
            if (!slot.isEmpty()) {
                Element t = d.find("sc3_slots", "sc3_slot", "cstm_id", slot);
                if (t == null || free(d, t) < count) return reply("add_content_shopcar3_order", el("message", "此時段已額滿，請選擇其他時段"));
            }
            Element same = null;
            for (Element c : cart(d, fb, r.get("cid"))) {
                if (text(c, "sg_id").equals(r.get("sg_id")) && text(c, "cpgs").equals(r.get("cpgs")) && text(c, "cstm_id").equals(slot)) same = c;
            }
            if (same != null) d.set(same, "count", String.valueOf(num(text(same, "count")) + count));
            else d.add("sc3_carts", "sc3_cart", "oc_id", String.valueOf(nextId(d, "sc3_carts", "sc3_cart", "oc_id")), "fb_id", fb,
                    "cid", r.get("cid"), "cps_id", r.get("cps_id"), "sg_id", r.get("sg_id"), "count", String.valueOf(count),
                    "cpgs", r.get("cpgs"), "cstm_id", slot);
            return reply("add_content_shopcar3_order", el("message", "已加入購物車") + el("count", String.valueOf(cart(d, fb, r.get("cid")).size())));
        });

        s.on("get_content_shopcar3_order_count", r -> reply("get_content_shopcar3_order_count", el("count", String.valueOf(cart(d, r.get("fb_id"), r.get("cid")).size()))));

        s.on("get_content_shopcar3_order", r -> {
            List<Element> lines = cart(d, r.get("fb_id"), r.get("cid"));
            if (lines.isEmpty()) return reply("get_content_shopcar3_order", el("message", "購物車內沒有商品"));
            StringBuilder b = new StringBuilder();
            int sum = 0;
            for (Element c : lines) {
                Element g = d.find("sc3_goods", "sc3_good", "sg_id", text(c, "sg_id"));
                Element t = d.find("sc3_slots", "sc3_slot", "cstm_id", text(c, "cstm_id"));
                sum += num(text(g, "price")) * num(text(c, "count"));
                b.append("<list>").append(el("oc_id", text(c, "oc_id"), "sg_id", text(c, "sg_id"), "title", text(g, "title"),
                        "icon", text(g, "icon"), "price", text(g, "price"), "user_count", text(c, "count"), "sg_count", text(g, "count"),
                        "cstm_id", text(c, "cstm_id"), "cstm_name", t == null ? "" : text(t, "memo"),
                        "cstm_time", t == null ? "" : slotName(t), "order_remarks", text(g, "order_remarks")))
                        .append(specs(text(c, "cpgs"))).append("</list>");
            }
            Element f = d.first("sc3_freight");
            int freight = freight(f, sum);
            return reply("get_content_shopcar3_order", b + el("sg_shipping", String.valueOf(freight), "sg_total", String.valueOf(sum),
                    "freight_note", text(f, "freight_note")));
        });

        s.on("del_content_shopcar3_order", r -> {
            Element c = d.find("sc3_carts", "sc3_cart", "oc_id", r.get("oc_id"));
            if (c != null) c.getParentNode().removeChild(c);
            return reply("del_content_shopcar3_order", el("message", "已刪除"));
        });

        s.on("get_content_shopcar3_freight", r -> {
            Element f = d.first("sc3_freight");
            return reply("get_content_shopcar3_freight", el("is_free", text(f, "is_free"), "fixed_freight", text(f, "fixed_freight"), "total_amount", text(f, "total_amount")));
        });

        s.on("get_content_shopcar3_order_user_info", r -> {
            Element u = d.find("sc3_buyers", "sc3_buyer", "fb_id", r.get("fb_id"));
            return reply("get_content_shopcar3_order_user_info", u == null
                    ? el("name", "null", "tel", "null", "email", "null", "address", "null", "memo", "null")
                    : el("name", text(u, "name"), "tel", text(u, "tel"), "email", text(u, "email"), "address", text(u, "address"), "memo", text(u, "memo")));
        });

        StubServer.Handler payMethods = r -> {
            StringBuilder b = new StringBuilder();
            for (Element p : d.all("sc3_pay_methods", "sc3_pay")) b.append("<list>").append(inner(p)).append("</list>");
            return reply(r.get("order"), b.toString());
        };
        s.on("get_content_cash_pay_method", payMethods);
        s.on("get_content_cash_pay", payMethods);

        // ---- orders ------------------------------------------------------------------------------
        s.on("add_content_shopcar3_order_over", r -> {
            String fb = r.get("fb_id"), cid = r.get("cid");
            List<Element> lines = cart(d, fb, cid);
            if (lines.isEmpty()) return reply("add_content_shopcar3_order_over", el("message", "購物車內沒有商品"));
            Element pay = d.find("sc3_pay_methods", "sc3_pay", "cpmc_id", r.get("cpmc_id"));
            if (pay == null) return reply("add_content_shopcar3_order_over", el("message", "請選擇付款方式"));
            for (Element c : lines) {
                Element g = d.find("sc3_goods", "sc3_good", "sg_id", text(c, "sg_id"));
                if (num(text(c, "count")) > num(text(g, "count"))) return reply("add_content_shopcar3_order_over", el("message", text(g, "title") + "庫存不足"));
            }
            int oid = nextId(d, "sc3_orders", "sc3_order", "oid"), sum = 0;
            String number = "B" + LocalDate.now(ZONE).toString().replace("-", "") + String.format("%04d", oid);
            Element o = d.add("sc3_orders", "sc3_order", "oid", String.valueOf(oid), "order_number", number, "fb_id", fb, "cid", cid,
                    "cps_id", text(lines.get(0), "cps_id"), "rdt", String.valueOf(System.currentTimeMillis() / 1000), "sdt", "0", "shipping", "0",
                    "trade", text(pay, "title"), "cpm_id", text(pay, "cpm_id"), "cpm_title", text(pay, "title"), "sales_memo", "",
                    "checkno_status", "0", "oct_id", "", "name", r.get("name"), "tel", r.get("tel"), "email", r.get("email"),
                    "address", r.get("address"), "memo", r.get("memo"), "memo_option", r.get("memo_option"), "paid", "0",
                    "qr_pic", "http://127.0.0.1:18080/img/order" + oid + ".png");
            for (Element c : lines) {
                Element g = d.find("sc3_goods", "sc3_good", "sg_id", text(c, "sg_id"));
                int n = num(text(c, "count"));
                sum += n * num(text(g, "price"));
                d.set(g, "count", String.valueOf(num(text(g, "count")) - n));
                Element item = (Element) o.appendChild(d.doc.createElement("sc3_item"));
                for (String[] kv : new String[][]{{"sg_id", text(c, "sg_id")}, {"sg_name", text(g, "title")}, {"sg_price", text(g, "price")},
                        {"sg_count", String.valueOf(n)}, {"cstm_id", text(c, "cstm_id")}, {"cpgs", text(c, "cpgs")}}) d.set(item, kv[0], kv[1]);
                c.getParentNode().removeChild(c);
            }
            int freight = freight(d.first("sc3_freight"), sum);
            d.set(o, "price", String.valueOf(sum));
            d.set(o, "price_shipping", String.valueOf(freight));
            d.set(o, "total", String.valueOf(sum + freight));
            if (!fb.isEmpty()) {
                Element u = d.find("sc3_buyers", "sc3_buyer", "fb_id", fb);
                if (u == null) u = d.add("sc3_buyers", "sc3_buyer", "fb_id", fb);
                for (String k : new String[]{"name", "tel", "email", "address", "memo"}) d.set(u, k, r.get(k));
            }
            return reply("add_content_shopcar3_order_over", el("message", "訂單已送出", "oid", String.valueOf(oid), "order_number", number));
        });

        s.on("get_shopcar3_cash_info", r -> {
            Element o = d.find("sc3_orders", "sc3_order", "order_number", r.get("OrderNo"));
            if (o == null) return reply("get_shopcar3_cash_info", el("message", "查無此訂單"));
            Element c = d.first("sc3_cash");
            Element t = ShopOrders.cardTrade(d, text(c, "WebNo"), text(o, "order_number"), text(o, "total"), text(c, "ECPlatform"));
            StringBuilder info = new StringBuilder();
            for (Element i : items(o)) info.append(info.length() == 0 ? "" : ",").append(text(i, "sg_name")).append("x").append(text(i, "sg_count"));
            return reply("get_shopcar3_cash_info", el("WebNo", text(t, "WebNo"), "OrderNo", text(t, "OrderNo"), "ECPlatform", text(t, "ECPlatform"),
                    "PassCode", text(t, "PassCode"), "Tranword", text(t, "Tranword"), "TotalPrice", text(t, "TotalPrice"), "OrderInfo", info.toString(), "TotalTickets", "0"));
        });

        // The app reports a charge it judged paid; the stand-in records it only for an order it knows.
        s.on("add_shopcar3_order_return_post", r -> {
            Element o = d.find("sc3_orders", "sc3_order", "oid", r.get("oid"));
            if (o != null) d.set(o, "card_result", r.get("TranStatus") + " " + r.get("RespCode"));
            return reply("add_shopcar3_order_return_post", el("message", o == null ? "查無此訂單" : "已記錄"));
        });

        s.on("get_content_shopcar3_order_find", r -> {
            String fb = r.get("fb_id");
            if (!r.get("oid").isEmpty()) {
                Element o = d.find("sc3_orders", "sc3_order", "oid", r.get("oid"));
                if (o == null || !text(o, "fb_id").equals(fb)) return reply("get_content_shopcar3_order_find", el("message", "查無此訂單"));
                StringBuilder b = new StringBuilder(el("order_number", text(o, "order_number"), "trade", text(o, "trade"), "rdt", text(o, "rdt"),
                        "sdt", text(o, "sdt"), "shipping", text(o, "shipping"), "sales_memo", text(o, "sales_memo"), "price_shipping", text(o, "price_shipping"),
                        "price", text(o, "price"), "total", text(o, "total"), "cpm_title", text(o, "cpm_title"), "name", text(o, "name"),
                        "tel", text(o, "tel"), "email", text(o, "email"), "address", text(o, "address"), "memo", text(o, "memo"), "qr_pic", text(o, "qr_pic")));
                if (!r.get("oct_id").isEmpty()) b.append(el("BuysafeNo", "", "checkno", "", "checkno_status", text(o, "checkno_status"), "use_intro", "",
                        "uniform_number", "", "company_address", "", "company_tel", "", "person_charge", "", "tickets_publisher", ""));
                for (Element i : items(o)) {
                    Element t = d.find("sc3_slots", "sc3_slot", "cstm_id", text(i, "cstm_id"));
                    b.append("<list>").append(el("sg_name", text(i, "sg_name"), "sg_price", text(i, "sg_price"), "sg_count", text(i, "sg_count"),
                            "cstm_id", text(i, "cstm_id"), "cstm_name", t == null ? "" : text(t, "memo"), "cstm_time", t == null ? "" : slotName(t),
                            "cstm_memo", t == null ? "" : text(t, "memo"))).append(specs(text(i, "cpgs"))).append("</list>");
                }
                return reply("get_content_shopcar3_order_find", b.toString());
            }
            List<Element> mine = d.all("sc3_orders", "sc3_order");
            mine.removeIf(o -> fb.isEmpty() || !text(o, "fb_id").equals(fb) || !text(o, "cid").equals(r.get("cid")));
            mine.sort(Comparator.comparingLong((Element o) -> Long.parseLong(text(o, "rdt"))).reversed());
            return page(d, r, "get_content_shopcar3_order_find", mine, o -> el("oid", text(o, "oid"), "order_number", text(o, "order_number"),
                    "rdt", text(o, "rdt"), "shipping", text(o, "shipping"), "total", text(o, "total"), "checkno_status", text(o, "checkno_status"),
                    "oct_id", text(o, "oct_id")));
        });

        // ---- favourites --------------------------------------------------------------------------
        s.on("add_content_shopcar3_goods_bookmarks", r -> {
            if (r.get("fb_id").isEmpty()) return reply("add_content_shopcar3_goods_bookmarks", el("message", "請先登入會員"));
            if (fav(d, r.get("fb_id"), r.get("sg_id")) == null)
                d.add("sc3_favourites", "sc3_fav", "fb_id", r.get("fb_id"), "cid", r.get("cid"), "cps_id", r.get("cps_id"), "sg_id", r.get("sg_id"));
            return reply("add_content_shopcar3_goods_bookmarks", el("message", "已加入收藏"));
        });
        s.on("del_content_shopcar3_goods_bookmarks", r -> {
            Element f = fav(d, r.get("fb_id"), r.get("sg_id"));
            if (f != null) f.getParentNode().removeChild(f);
            return reply("del_content_shopcar3_goods_bookmarks", el("message", "已取消收藏"));
        });
        s.on("get_content_shopcar3_goods_bookmarks", r -> {
            String fb = r.get("fb_id");
            if (!r.get("sg_id").isEmpty() && r.get("start").isEmpty())
                return reply("get_content_shopcar3_goods_bookmarks", el("start", "0", "count", fav(d, fb, r.get("sg_id")) == null ? "0" : "1"));
            List<Element> mine = d.all("sc3_favourites", "sc3_fav");
            mine.removeIf(f -> fb.isEmpty() || !text(f, "fb_id").equals(fb) || !text(f, "cid").equals(r.get("cid")));
            return page(d, r, "get_content_shopcar3_goods_bookmarks", mine, f -> {
                Element g = d.find("sc3_goods", "sc3_good", "sg_id", text(f, "sg_id"));
                return el("sg_id", text(f, "sg_id"), "cid", text(f, "cid"), "sg_name", text(g, "title"), "sg_price", text(g, "price"),
                        "icon", text(g, "icon"), "cps_id", text(f, "cps_id"));
            });
        });

        // ---- questions ---------------------------------------------------------------------------
        s.on("get_content_shopcar3_qa", r -> questions(d, r, "get_content_shopcar3_qa", q -> (r.get("cps_id").isEmpty() || text(q, "cps_id").equals(r.get("cps_id")))
                && (r.get("sg_id").isEmpty() || text(q, "sg_id").equals(r.get("sg_id")))
                && (text(q, "is_secret").equals("0") || text(q, "fb_id").equals(r.get("fb_id")))));
        s.on("get_content_shopcar3_user_qa", r -> questions(d, r, "get_content_shopcar3_user_qa", q -> !r.get("fb_id").isEmpty()
                && text(q, "fb_id").equals(r.get("fb_id")) && (r.get("sg_id").isEmpty() || text(q, "sg_id").equals(r.get("sg_id")))));
        s.on("add_content_shopcar3_qa", r -> {
            if (r.get("fb_id").isEmpty() || r.get("fb_id").equals("null")) return reply("add_content_shopcar3_qa", el("message", "請先登入會員"));
            if (r.get("problem").trim().isEmpty()) return reply("add_content_shopcar3_qa", el("message", "請輸入問題"));
            Element m = d.find("members", "member", "card_num", r.get("fb_id"));
            if (m == null) m = d.find("lcrm_members", "member", "card_num", r.get("fb_id"));
            d.add("sc3_questions", "sc3_q", "cpq_id", String.valueOf(nextId(d, "sc3_questions", "sc3_q", "cpq_id")), "cid", r.get("cid"),
                    "cps_id", r.get("cps_id"), "sg_id", r.get("sg_id"), "fb_id", r.get("fb_id"), "wm_name", m == null ? "會員" : text(m, "name"),
                    "wm_pic", "http://127.0.0.1:18080/img/user.png", "problem", r.get("problem"), "pdt", String.valueOf(System.currentTimeMillis() / 1000),
                    "answer", "", "adt", "", "is_secret", r.get("is_secret").equals("1") ? "1" : "0", "is_reply", "0");
            return reply("add_content_shopcar3_qa", el("message", "問題已送出，店家回覆後會顯示於此"));
        });

        // ---- reservation slots -------------------------------------------------------------------
        s.on("get_content_shopcar3_time", r -> {
            List<Element> slots = d.all("sc3_slots", "sc3_slot");
            slots.removeIf(t -> !text(t, "cps_id").equals(r.get("cps_id")) || (!r.get("sg_id").isEmpty() && !text(t, "sg_id").equals(r.get("sg_id"))));
            StringBuilder b = new StringBuilder();
            int n = 0;
            if (!r.get("date").isEmpty()) {
                LocalDate day = java.time.Instant.ofEpochSecond(Long.parseLong(r.get("date"))).atZone(ZONE).toLocalDate();
                for (Element t : slots) if (date(t).equals(day)) { b.append("<list>").append(slotFields(d, t)).append("</list>"); n++; }
            } else {
                List<LocalDate> days = new ArrayList<>();
                for (Element t : slots) if (!days.contains(date(t))) days.add(date(t));
                days.sort(null);
                for (LocalDate day : days) {
                    int stock = 0;
                    Element first = null;
                    StringBuilder memo = new StringBuilder();
                    for (Element t : slots) if (date(t).equals(day)) {
                        stock += free(d, t);
                        if (first == null && free(d, t) > 0) first = t;
                        if (memo.indexOf(text(t, "memo")) < 0) memo.append(memo.length() == 0 ? "" : "、").append(text(t, "memo"));
                    }
                    if (first == null) continue;
                    long epoch = day.atStartOfDay(ZONE).toEpochSecond();
                    b.append("<list>").append(el("year", String.valueOf(day.getYear()), "month", String.valueOf(day.getMonthValue()),
                            "day", String.valueOf(day.getDayOfMonth()), "week", String.valueOf(day.getDayOfWeek().getValue()), "date", String.valueOf(epoch),
                            "_date", day.getMonthValue() + "月" + day.getDayOfMonth() + "日", "sum_act_stock", "可預約" + stock + "杯", "sum_memo", memo.toString()))
                            .append(slotFields(d, first)).append("</list>");
                    n++;
                }
            }
            if (n == 0) return reply("get_content_shopcar3_time", el("message", "目前沒有可預約的時段"));
            return reply("get_content_shopcar3_time", b + el("page", "20"));
        });
    }

    // ---- get_module_content of module 22 ----------------------------------------------------------

    private static String branches(StubServer.Data d, StubServer.Request r) {
        List<Element> list = d.all("sc3_branches", "sc3_branch");
        if (!r.get("lat").isEmpty()) {
            double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
            list.sort(Comparator.comparingDouble(b -> Math.hypot(Double.parseDouble(text(b, "lat")) - lat, Double.parseDouble(text(b, "lng")) - lng)));
        } else {
            for (String k : new String[]{"smcoid", "smsid", "smcid", "smaid"}) if (!r.get(k).isEmpty()) list.removeIf(b -> !text(b, k).equals(r.get(k)));
        }
        StringBuilder b = new StringBuilder();
        for (Element e : list) b.append("<list>").append(el("apid", r.get("apid"), "moid", r.get("moid"), "cid", "222")).append(inner(e)).append("</list>");
        return reply("get_module_content", b.toString());
    }

    private static String goodsList(StubServer.Data d, StubServer.Request r) {
        List<Element> list = d.all("sc3_goods", "sc3_good");
        String type = r.get("cst_id"), sub = r.get("sec_id"), search = r.get("search");
        list.removeIf(g -> !text(g, "cps_id").equals(r.get("cps_id")) || !text(g, "status").equals("1")
                || (!type.isEmpty() && !type.equals("0") && !text(g, "cst_id").equals(type))
                || (!sub.isEmpty() && !sub.equals("0") && !text(g, "sec_id").equals(sub))
                || (!search.isEmpty() && !text(g, "title").contains(search)));
        Comparator<Element> byPrice = Comparator.comparingInt(g -> num(text(g, "price")));
        switch (r.get("go_id")) {
            case "1": list.sort(Comparator.comparingInt((Element g) -> num(text(g, "sg_id"))).reversed()); break;
            case "2": list.sort(byPrice); break;
            case "3": list.sort(byPrice.reversed()); break;
            default:
        }
        return page(d, r, "get_module_content", list, g -> el("cid", "222", "apid", r.get("apid"), "moid", r.get("moid"), "sg_id", text(g, "sg_id"),
                "cps_id", text(g, "cps_id"), "title", text(g, "title"), "old_price", text(g, "old_price"), "price", text(g, "price"),
                "icon", text(g, "icon"), "count", text(g, "count"), "intro", text(g, "intro"), "status", text(g, "status"),
                "order_remarks", text(g, "order_remarks")));
    }

    private static String goodsDetail(StubServer.Data d, StubServer.Request r) {
        Element g = d.find("sc3_goods", "sc3_good", "sg_id", r.get("sg_id"));
        if (g == null) return reply("get_module_content", el("message", "查無此商品"));
        StringBuilder b = new StringBuilder(el("cid", "222", "apid", r.get("apid"), "moid", r.get("moid"), "sg_id", text(g, "sg_id"),
                "cps_id", text(g, "cps_id"), "title", text(g, "title"), "old_price", text(g, "old_price"), "price", text(g, "price"),
                "icon", text(g, "icon"), "count", text(g, "count"), "intro", text(g, "intro"), "status", text(g, "status"),
                "order_remarks", text(g, "order_remarks")));
        for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("cpgs")) b.append("<cpgs>").append(inner((Element) n)).append("</cpgs>");
        }
        return reply("get_module_content", b.toString());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** A page of records (start, page size from the shop record): start, count, page before the rows. */
    private static String page(StubServer.Data d, StubServer.Request r, String order, List<Element> all, java.util.function.Function<Element, String> row) {
        int size = num(text(d.first("sc3_shop"), "page"));
        int start = num(r.get("start"));
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (int i = start; i < all.size() && n < size; i++, n++) b.append("<list>").append(row.apply(all.get(i))).append("</list>");
        return reply(order, el("start", String.valueOf(start), "count", String.valueOf(n), "page", String.valueOf(size)) + b);
    }

    private static String questions(StubServer.Data d, StubServer.Request r, String order, Predicate<Element> shown) throws Exception {
        List<Element> list = d.all("sc3_questions", "sc3_q");
        list.removeIf(q -> !text(q, "cid").equals(r.get("cid")) || !shown.test(q));
        String id = r.get("cpq_id").isEmpty() ? r.get("cpq_Id") : r.get("cpq_id");
        if (!id.isEmpty() && !id.equals("0")) list.removeIf(q -> !text(q, "cpq_id").equals(id)); // 0: the member's questions, none in particular
        list.sort(Comparator.comparingLong((Element q) -> Long.parseLong(text(q, "pdt"))).reversed());
        if (list.size() <= num(r.get("start"))) return reply(order, el("start", r.get("start").isEmpty() ? "0" : r.get("start"), "error", "目前沒有問題"));
        return page(d, r, order, list, q -> {
            Element g = d.find("sc3_goods", "sc3_good", "sg_id", text(q, "sg_id"));
            Element b = d.find("sc3_branches", "sc3_branch", "cps_id", text(q, "cps_id"));
            return el("cid", text(q, "cid"), "cps_id", text(q, "cps_id"), "cpq_id", text(q, "cpq_id"), "sg_id", text(q, "sg_id"),
                    "cps_title", b == null ? "" : text(b, "title"), "wmid", "", "cpg_name", g == null ? "" : text(g, "title"),
                    "wm_name", enc(text(q, "wm_name")), "wm_pid", text(q, "wm_pic"), "wm_pic", text(q, "wm_pic"), "problem", enc(text(q, "problem")),
                    "pdt", text(q, "pdt"), "answer", enc(text(q, "answer")), "adt", text(q, "adt").isEmpty() ? "0" : text(q, "adt"), "is_secret", text(q, "is_secret"),
                    "is_reply", text(q, "is_reply"));
        });
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The cart lines of a member (or of the device's guest cart when fb_id is empty) for a shop. */
    static List<Element> cart(StubServer.Data d, String fb, String cid) {
        List<Element> r = d.all("sc3_carts", "sc3_cart");
        r.removeIf(c -> !text(c, "fb_id").equals(fb) || !text(c, "cid").equals(cid));
        return r;
    }

    private static List<Element> items(Element order) {
        List<Element> r = new ArrayList<>();
        for (Node n = order.getFirstChild(); n != null; n = n.getNextSibling()) if (n.getNodeName().equals("sc3_item")) r.add((Element) n);
        return r;
    }

    private static Element fav(StubServer.Data d, String fb, String sg) {
        for (Element f : d.all("sc3_favourites", "sc3_fav")) if (text(f, "fb_id").equals(fb) && text(f, "sg_id").equals(sg)) return f;
        return null;
    }

    /** The spec choices of a cart line or order item (JSON [{cpgs_id,cpgs_name,ccst_id,ccst_name}]) as cpgs elements. */
    private static String specs(String json) {
        StringBuilder b = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}]*)\\}").matcher(json == null ? "" : json);
        while (m.find()) {
            b.append("<cpgs>");
            for (String k : new String[]{"cpgs_id", "cpgs_name", "ccst_id", "ccst_name"}) {
                java.util.regex.Matcher v = java.util.regex.Pattern.compile("\"" + k + "\"\\s*:\\s*\"([^\"]*)\"").matcher(m.group(1));
                b.append(el(k, v.find() ? v.group(1) : ""));
            }
            b.append("</cpgs>");
        }
        return b.toString();
    }

    private static int freight(Element f, int sum) {
        if (text(f, "is_free").equals("1") && sum >= num(text(f, "total_amount"))) return 0;
        return num(text(f, "fixed_freight"));
    }

    private static LocalDate date(Element slot) {
        return LocalDate.now(ZONE).plusDays(num(text(slot, "day")));
    }

    private static String slotName(Element t) {
        LocalDate day = date(t);
        return day.getMonthValue() + "/" + day.getDayOfMonth() + " " + text(t, "time");
    }

    /** Cups still free in a slot: its stock less what carts and orders hold for it. */
    private static int free(StubServer.Data d, Element slot) {
        int used = 0;
        String id = text(slot, "cstm_id");
        for (Element c : d.all("sc3_carts", "sc3_cart")) if (text(c, "cstm_id").equals(id)) used += num(text(c, "count"));
        for (Element i : d.all("sc3_orders", "sc3_item")) if (text(i, "cstm_id").equals(id)) used += num(text(i, "sg_count"));
        return num(text(slot, "stock")) - used;
    }

    private static String slotFields(StubServer.Data d, Element t) {
        LocalDateTime at = LocalDateTime.of(date(t), LocalTime.parse(text(t, "time")));
        return el("cstm_id", text(t, "cstm_id"), "time", text(t, "time"), "cstm_time", String.valueOf(at.atZone(ZONE).toEpochSecond()),
                "_cstm_time", slotName(t), "act_stock", String.valueOf(Math.max(0, free(d, t))), "memo", text(t, "memo"));
    }

    private static int nextId(StubServer.Data d, String parent, String tag, String key) {
        int max = 0;
        for (Element e : d.all(parent, tag)) max = Math.max(max, num(text(e, key)));
        return max + 1;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
