package stubserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the coupon module (moid 28, data-coupon.xml): the coupon list, search
 * and detail (get_module_content for moid 28), types, notice, a member's bookmarks, claims
 * (orders) and their use. Claims lower the coupon's count; a member claims each coupon once.
 */
final class CouponOrders {
    private CouponOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler content = s.handler("get_module_content");
        s.on("get_module_content", r -> {
            Element m = d.first("coupon_module");
            if (m == null || !r.get("moid").equals(text(m, "moid"))) return content.answer(r);
            if (r.params.containsKey("sg_id")) {
                Element c = coupon(d, r.get("sg_id"));
                return reply("get_module_content", c == null ? "" : el("apid", text(m, "apid"), "moid", text(m, "moid"))
                        + fields(c, "sg_id", "title", "icon", "store", "address", "mode", "explain", "intro",
                        "count", "ask_count", "limit", "sdt", "edt"));
            }
            List<String> rows = new ArrayList<>();
            for (Element c : d.all("coupon_goods", "coupon")) {
                if (r.params.containsKey("search") && !(text(c, "title") + text(c, "store")).contains(r.get("search"))) continue;
                if (r.params.containsKey("cst_id") && !text(c, "cst_id").equals(r.get("cst_id"))) continue;
                if (r.params.containsKey("sec_id") && !text(c, "sec_id").equals(r.get("sec_id"))) continue;
                rows.add(el("apid", text(m, "apid"), "moid", text(m, "moid"), "cid", text(m, "cid"))
                        + fields(c, "sg_id", "cst_id", "sec_id", "title", "store", "mode", "explain", "count", "ask_count", "limit", "icon"));
            }
            return reply("get_module_content", page(d, rows, r.get("start")));
        });

        s.on("get_content_coupon_goods_type", r -> reply("get_content_coupon_goods_type", inner(d.first("coupon_types"))));

        s.on("get_content_coupon_message", r -> reply("get_content_coupon_message",
                el("message", text(d.first("coupon_module"), "message"))));

        s.on("get_content_coupon_ask_status", r -> {
            boolean taken = order(d, r.get("fb_id"), r.get("sg_id")) != null;
            return reply("get_content_coupon_ask_status", el("code", taken ? "1" : "0", "message", taken ? "已領取" : "尚未領取"));
        });

        s.on("get_content_coupon_goods_bookmarks", r -> {
            List<String> rows = new ArrayList<>();
            for (Element b : d.all("coupon_bookmarks", "bookmark")) {
                Element c = coupon(d, text(b, "sg_id"));
                if (c == null || !text(b, "fb_id").equals(r.get("fb_id")) || !text(b, "cid").equals(r.get("cid"))) continue;
                if (r.params.containsKey("sg_id") && !text(b, "sg_id").equals(r.get("sg_id"))) continue;
                rows.add(el("cid", text(b, "cid"), "sg_id", text(c, "sg_id"), "sg_name", text(c, "title"), "sg_store", text(c, "store"),
                        "sg_mode", text(c, "mode"), "sg_explain", text(c, "explain"), "icon", text(c, "icon")));
            }
            return reply("get_content_coupon_goods_bookmarks", el("count", String.valueOf(rows.size())) + page(d, rows, r.get("start")));
        });

        s.on("add_content_coupon_goods_bookmarks", r -> {
            String order = "add_content_coupon_goods_bookmarks";
            if (r.get("fb_id").isEmpty()) return reply(order, el("pgb_id", "0", "message", "請先登入會員"));
            if (coupon(d, r.get("sg_id")) == null) return reply(order, el("pgb_id", "0", "message", "查無此優惠券"));
            if (bookmark(d, r) != null) return reply(order, el("pgb_id", "0", "message", "已在我的收藏"));
            String id = String.valueOf(next(d.all("coupon_bookmarks", "bookmark"), "pgb_id"));
            d.add("coupon_bookmarks", "bookmark", "pgb_id", id, "fb_id", r.get("fb_id"), "cid", r.get("cid"), "sg_id", r.get("sg_id"));
            return reply(order, el("pgb_id", id, "message", "已加入我的收藏"));
        });

        s.on("del_content_coupon_goods_bookmarks", r -> {
            Element b = bookmark(d, r);
            if (b == null) return reply("del_content_coupon_goods_bookmarks", el("pgb_id", "0", "message", "不在我的收藏"));
            b.getParentNode().removeChild(b);
            return reply("del_content_coupon_goods_bookmarks", el("pgb_id", text(b, "pgb_id"), "message", "已從我的收藏移除"));
        });

        // The claim: one order per member and coupon, while any are left.
        s.on("add_content_coupon_order_over", r -> {
            String order = "add_content_coupon_order_over", fb = r.get("fb_id");
            Element c = coupon(d, r.get("sg_id"));
            if (fb.isEmpty()) return reply(order, el("error", "請先登入會員"));
            if (c == null) return reply(order, el("error", "查無此優惠券"));
            if (order(d, fb, r.get("sg_id")) != null) return reply(order, el("error", "您已領取過此優惠券"));
            int count = Integer.parseInt(text(c, "count"));
            if (text(c, "limit").equals("0") && count <= 0) return reply(order, el("error", "優惠券已領完"));
            int oid = next(d.all("coupon_orders", "coupon_order"), "oid");
            String number = String.format("C%06d", oid);
            d.add("coupon_orders", "coupon_order", "oid", String.valueOf(oid), "oct_id", String.valueOf(oid), "cid", r.get("cid"),
                    "apid", r.get("apid"), "fb_id", fb, "sg_id", r.get("sg_id"), "order_number", number,
                    "checkno", String.format("K%06d", oid), "checkno_status", "0", "rdt", String.valueOf(System.currentTimeMillis() / 1000));
            d.set(c, "count", String.valueOf(count - 1));
            d.set(c, "ask_count", String.valueOf(Integer.parseInt(text(c, "ask_count")) + 1));
            return reply(order, el("order_number", number, "message", "領取成功"));
        });

        // A member's claimed coupons, newest first; with oid, one of them in full.
        s.on("get_content_coupon_order_find", r -> {
            String order = "get_content_coupon_order_find";
            List<Element> mine = new ArrayList<>();
            for (Element o : d.all("coupon_orders", "coupon_order")) {
                if (text(o, "fb_id").equals(r.get("fb_id")) && text(o, "cid").equals(r.get("cid"))) mine.add(o);
            }
            Collections.reverse(mine);
            if (r.params.containsKey("oid")) {
                for (Element o : mine) {
                    Element c = coupon(d, text(o, "sg_id"));
                    if (!text(o, "oid").equals(r.get("oid")) || c == null) continue;
                    return reply(order, fields(o, "cid", "oid") + el("oc_id", text(o, "oid"))
                            + fields(o, "oct_id", "order_number", "rdt") + fields(c, "sdt", "edt")
                            + el("coupon_write_switch", text(c, "write_switch"),
                            "qr_pic", "http://127.0.0.1:18080/img/qr-" + text(o, "checkno") + ".png")
                            + "<list>" + el("sg_id", text(c, "sg_id"), "sg_name", text(c, "title"), "sg_store", text(c, "store"),
                            "sg_address", text(c, "address"), "sg_mode", text(c, "mode"), "sg_explain", text(c, "explain"),
                            "sg_icon", text(c, "icon"), "sg_intro", text(c, "intro"))
                            + fields(o, "checkno", "checkno_status") + "</list>");
                }
                return reply(order, "");
            }
            List<String> rows = new ArrayList<>();
            for (Element o : mine) {
                Element c = coupon(d, text(o, "sg_id"));
                if (c == null) continue;
                rows.add(fields(o, "cid", "oid", "oct_id", "fb_id", "order_number")
                        + el("name", text(c, "title"), "store", text(c, "store"), "address", text(c, "address"),
                        "mode", text(c, "mode"), "explain", text(c, "explain"), "coupon_write_switch", text(c, "write_switch"))
                        + fields(o, "checkno", "rdt", "checkno_status"));
            }
            return reply(order, page(d, rows, r.get("start")));
        });

        // Using a claimed coupon: "1" answers done; the order is stored as used ("2").
        s.on("update_content_coupon_order_status", r -> {
            String order = "update_content_coupon_order_status";
            Element o = d.find("coupon_orders", "coupon_order", "checkno", r.get("checkno"));
            if (o == null) return reply(order, el("checkno_status", "0", "message", "查無此優惠券"));
            if (!text(o, "checkno_status").equals("0")) return reply(order, el("checkno_status", "0", "message", "此優惠券已使用過"));
            d.set(o, "checkno_status", r.get("checkno_status"));
            return reply(order, el("checkno_status", "1", "message", "優惠券已使用"));
        });
    }

    private static Element coupon(StubServer.Data d, String sgId) {
        return d.find("coupon_goods", "coupon", "sg_id", sgId);
    }

    private static Element order(StubServer.Data d, String fbId, String sgId) {
        for (Element o : d.all("coupon_orders", "coupon_order")) {
            if (text(o, "fb_id").equals(fbId) && text(o, "sg_id").equals(sgId)) return o;
        }
        return null;
    }

    private static Element bookmark(StubServer.Data d, StubServer.Request r) {
        for (Element b : d.all("coupon_bookmarks", "bookmark")) {
            if (text(b, "fb_id").equals(r.get("fb_id")) && text(b, "cid").equals(r.get("cid"))
                    && text(b, "sg_id").equals(r.get("sg_id"))) return b;
        }
        return null;
    }

    /** The record's children named tags, as XML. */
    private static String fields(Element e, String... tags) {
        StringBuilder b = new StringBuilder();
        for (String t : tags) b.append(el(t, text(e, t)));
        return b.toString();
    }

    /** One more than the highest id among the records. */
    private static int next(List<Element> records, String id) {
        int max = 0;
        for (Element e : records) max = Math.max(max, Integer.parseInt(text(e, id)));
        return max + 1;
    }

    /** The page size and the page of rows starting at start. */
    private static String page(StubServer.Data d, List<String> rows, String start) {
        int size = Integer.parseInt(text(d.first("coupon_module"), "page"));
        int from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), rows.size());
        StringBuilder b = new StringBuilder(el("page", String.valueOf(size)));
        for (String row : rows.subList(from, Math.min(from + size, rows.size()))) b.append("<list>").append(row).append("</list>");
        return b.toString();
    }
}
