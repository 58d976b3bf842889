package stubserver;

import org.w3c.dom.Element;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the articles (module 1), the article list (2) and the discussion board
 * (15): their module content (other modules go on to the handler that was there before), the
 * article switches (type 1 comments, type 2 header), the comment lists (get_reply_list for
 * articles, get_topic_list3 for topics) and the comments that members add, kept in the data.
 * The links (11) and the article list's pages and search are core get_module_content records.
 */
final class ArticleOrders {
    private ArticleOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler content = s.handler("get_module_content");
        s.on("get_module_content", r -> {
            Element c = CoreOrders.content(d, r.get("moid"), r.get("apid"));
            String moid = r.get("moid");
            if (c != null && moid.equals("1")) return article(d, c);
            if (c != null && moid.equals("2") && r.params.containsKey("cid")) {
                for (Element a : children(c, "list")) if (text(a, "cid").equals(r.get("cid"))) return article(d, a);
                return reply("get_module_content", "");
            }
            if (c != null && moid.equals("15")) return board(d, c, r);
            return content.answer(r);
        });

        StubServer.Handler switches = s.handler("get_module_content_switch");
        s.on("get_module_content_switch", r -> {
            String name = r.get("type").equals("1") ? "guest_switch" : r.get("type").equals("2") ? "header_switch" : null;
            if (name == null) return switches.answer(r);
            Element c = CoreOrders.content(d, r.get("moid"), r.get("apid"));
            String on = c == null ? "" : text(c, name);
            return reply("get_module_content_switch", el("name", name, "switch", on.isEmpty() ? "0" : on));
        });

        s.on("get_reply_list", r -> comments(d, "get_reply_list", r, ""));
        s.on("get_topic_list3", r -> comments(d, "get_topic_list3", r, r.get("cl_id")));
        s.on("add_reply_list_content", r -> add(d, "add_reply_list_content", r, ""));
        s.on("add_topic_list3_content", r -> add(d, "add_topic_list3_content", r, r.get("cl_id")));
    }


    /** One article (or topic, with intro) with its comment count. */
    private static String article(StubServer.Data d, Element a) {
        String apid = text(a, "apid"), cid = text(a, "cid");
        return reply("get_module_content", el("cid", cid, "title", text(a, "title"), "lat", text(a, "lat"),
                "lng", text(a, "lng"), "updt", text(a, "updt"),
                "guest_list_count", String.valueOf(stored(d, apid, cid, "").size()))
                + "<memo><![CDATA[" + text(a, "memo") + "]]></memo>");
    }

    /** The board: its categories; a category's topics (paged, by search); one topic's text. */
    private static String board(StubServer.Data d, Element c, StubServer.Request r) {
        String apid = text(c, "apid"), moid = text(c, "moid"), cid = text(c, "cid");
        if (!r.params.containsKey("clt_id")) {
            StringBuilder b = new StringBuilder();
            for (Element t : children(c, "list")) b.append("<list>").append(inner(t)).append("</list>");
            return reply("get_module_content", b.toString());
        }
        List<String> rows = new ArrayList<>();
        for (Element t : children(c, "topic")) {
            if (!text(t, "clt_id").equals(r.get("clt_id"))) continue;
            if (r.params.containsKey("cl_id")) {
                if (!text(t, "cl_id").equals(r.get("cl_id"))) continue;
                return reply("get_module_content", el("title", text(t, "title"), "updt", text(t, "updt"),
                        "ct_count", String.valueOf(stored(d, apid, cid, text(t, "cl_id")).size()), "lat", text(t, "lat"), "lng", text(t, "lng"))
                        + "<intro><![CDATA[" + text(t, "intro") + "]]></intro>");
            }
            if (!r.get("search").isEmpty() && !text(t, "title").contains(r.get("search"))) continue;
            rows.add(el("apid", apid, "moid", moid, "clt_id", text(t, "clt_id"), "cl_id", text(t, "cl_id"), "cid", cid,
                    "title", text(t, "title"), "icon", text(t, "icon"), "updt", text(t, "updt")));
        }
        if (r.params.containsKey("cl_id")) return reply("get_module_content", "");
        return reply("get_module_content", page(rows, text(c, "page"), r.get("start")));
    }

    /** A page of an article's or a topic's comments, newest first. */
    private static String comments(StubServer.Data d, String order, StubServer.Request r, String clId) throws Exception {
        List<Element> all = stored(d, r.get("apid"), r.get("cid"), clId);
        Collections.reverse(all);
        List<String> rows = new ArrayList<>();
        for (Element e : all) {
            rows.add(el("apid", text(e, "apid"), "cid", text(e, "cid"), "ct_id", text(e, "ct_id"), "moid", text(e, "moid"),
                    "user_memo", URLEncoder.encode(text(e, "user_memo"), "UTF-8"),
                    "user_name", URLEncoder.encode(text(e, "user_name"), "UTF-8"),
                    "user_time", text(e, "user_time"), "user_icon", text(e, "user_icon")));
        }
        return reply(order, page(rows, text(d.first("article_comments"), "page"), r.get("start")));
    }

    /** Stores a member's comment (the member known by this device's wmid); others are refused. */
    private static String add(StubServer.Data d, String order, StubServer.Request r, String clId) {
        Element m = d.find("fb_members", "member", "wmid", r.get("wmid"));
        if (m == null || r.get("wmid").isEmpty() || r.get("answer").trim().isEmpty()) return "Error";
        int last = 0;
        for (Element e : d.all("article_comments", "comment")) last = Math.max(last, Integer.parseInt(text(e, "ct_id")));
        String icon = text(m, "profile_imageurl").contains("/") ? text(m, "profile_imageurl") : text(d.first("article_comments"), "user_icon");
        d.add("article_comments", "comment", "apid", r.get("apid"), "moid", r.get("moid"), "cid", r.get("cid"), "cl_id", clId,
                "ct_id", String.valueOf(last + 1), "user_name", text(m, "fb_name"), "user_memo", r.get("answer"),
                "user_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "user_icon", icon);
        return reply(order, el("code", "1"));
    }

    private static List<Element> stored(StubServer.Data d, String apid, String cid, String clId) {
        List<Element> r = new ArrayList<>();
        for (Element e : d.all("article_comments", "comment")) {
            if (text(e, "apid").equals(apid) && text(e, "cid").equals(cid) && text(e, "cl_id").equals(clId)) r.add(e);
        }
        return r;
    }

    /** The rows from start, at most page of them, and the page size. */
    private static String page(List<String> rows, String page, String start) {
        int size = Integer.parseInt(page), from = start.isEmpty() ? 0 : Integer.parseInt(start);
        StringBuilder b = new StringBuilder();
        for (int k = from; k < rows.size() && k < from + size; k++) b.append("<list>").append(rows.get(k)).append("</list>");
        return b + el("page", page);
    }

    private static List<Element> children(Element c, String tag) {
        List<Element> r = new ArrayList<>();
        for (org.w3c.dom.Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) r.add((Element) n);
        }
        return r;
    }
}
