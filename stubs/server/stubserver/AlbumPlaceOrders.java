package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static stubserver.StubServer.Data.inner;
import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the photo album (moid 4), the places (moid 7), the message board
 * (moid 8) and the form (moid 12), from data-albumplace.xml: their module content (album and
 * places paged by start; the board's messages with reply counts, or one message with its
 * replies, newest first), new messages and replies (add_topic_list_content) and form answers
 * (add_survey_list_content), which are kept. Other modules' content is left to the orders before.
 */
final class AlbumPlaceOrders {
    private static final List<String> MODULES = List.of("4", "7", "8", "12");
    /** The picture of a member who has none (the app cuts a picture URL at its first "/"). */
    private static final String NO_PICTURE = "http://127.0.0.1:18080/img/user.png";

    private AlbumPlaceOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler before = s.handler("get_module_content");
        s.on("get_module_content", r -> {
            Element c = module(d, r.get("apid"));
            if (c == null) return before == null ? reply("get_module_content", "") : before.answer(r);
            switch (text(c, "moid")) {
                case "8":
                    return r.get("ct_id").isEmpty() ? messages(c, r) : thread(c, r);
                case "12":
                    return reply("get_module_content", inner(c));
                default:
                    List<String> rows = new ArrayList<>();
                    for (Element e : children(c, "list")) rows.add(inner(e));
                    return reply("get_module_content", page(rows, text(c, "page"), r.get("start")));
            }
        });

        // A new message (re_ct_id "0") or a reply to one, under the poster's name and picture.
        s.on("add_topic_list_content", r -> {
            Element c = module(d, r.get("apid"));
            String re = r.get("re_ct_id").isEmpty() ? "0" : r.get("re_ct_id");
            if (c == null || !text(c, "moid").equals("8") || r.get("answer").trim().isEmpty()
                    || !re.equals("0") && message(c, re) == null) return "Error";
            Element who = null;
            for (Element m : d.all("fb_members", "member")) if (text(m, "wmid").equals(r.get("wmid"))) who = m;
            String name = who == null || text(who, "fb_name").isEmpty() ? "訪客" : text(who, "fb_name");
            String pic = who == null || !text(who, "profile_imageurl").contains("/") ? NO_PICTURE : text(who, "profile_imageurl");
            int id = 0;
            for (Element m : children(c, "message")) id = Math.max(id, Integer.parseInt(text(m, "ct_id")));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Element m = (Element) c.appendChild(d.doc.createElement("message"));
            String[] values = {"ct_id", String.valueOf(id + 1), "re_ct_id", re, "wmid", r.get("wmid"), "user_name", name,
                    "user_pic", pic, "user_time", f.format(new Date()), "answer", r.get("answer")};
            for (int i = 0; i < values.length; i += 2) d.set(m, values[i], values[i + 1]);
            return reply("add_topic_list_content", el("code", "1", "ct_id", String.valueOf(id + 1)));
        });

        // Form answers: every row that the form shows and requires must be filled.
        s.on("add_survey_list_content", r -> {
            Element form = null;
            for (Element c : d.all(null, "content")) if (text(c, "moid").equals("12") && text(c, "cid").equals(r.get("cid"))) form = c;
            if (form == null) return "Error";
            for (Element row : children(form, "list")) {
                if (text(row, "choice").equals("1") && text(row, "required").equals("1") && r.get(text(row, "keyword")).isEmpty()) return "Error";
            }
            Element answer = d.add("surveys", "survey");
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().equals("order")) d.set(answer, p.getKey(), p.getValue());
            }
            return reply("add_survey_list_content", el("code", "1"));
        });
    }

    /** The content record of one of these modules with this apid (in any data file), or null. */
    private static Element module(StubServer.Data d, String apid) {
        for (Element c : d.all(null, "content")) {
            if (text(c, "apid").equals(apid) && MODULES.contains(text(c, "moid"))) return c;
        }
        return null;
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) r.add((Element) n);
        }
        return r;
    }

    /** The rows from start, at most page of them, with the page size and the number sent. */
    private static String page(List<String> rows, String page, String start) {
        int size = Integer.parseInt(page), from = start.isEmpty() ? 0 : Integer.parseInt(start), n = 0;
        StringBuilder b = new StringBuilder();
        for (int i = from; i < rows.size() && n < size; i++, n++) b.append("<list>").append(rows.get(i)).append("</list>");
        return b + el("page", page, "count", String.valueOf(n));
    }

    private static Element message(Element board, String ctId) {
        for (Element m : children(board, "message")) if (text(m, "ct_id").equals(ctId)) return m;
        return null;
    }

    /** The messages, or the replies to one, newest first. */
    private static List<Element> posts(Element board, String reCtId) {
        List<Element> r = new ArrayList<>();
        for (Element m : children(board, "message")) if (text(m, "re_ct_id").equals(reCtId)) r.add(0, m);
        return r;
    }

    /** The board's messages with their reply counts; the board's cid first (the app posts with it). */
    private static String messages(Element board, StubServer.Request r) throws Exception {
        List<String> rows = new ArrayList<>();
        for (Element m : posts(board, "0")) {
            rows.add(el("moid", text(board, "moid"), "apid", text(board, "apid"), "cid", text(board, "cid"),
                    "ct_id", text(m, "ct_id"), "user_pic", text(m, "user_pic"),
                    "user_name", URLEncoder.encode(text(m, "user_name"), "UTF-8"), "user_time", text(m, "user_time"),
                    "answer", text(m, "answer"), "ct_count", String.valueOf(posts(board, text(m, "ct_id")).size())));
        }
        return reply("get_module_content", el("cid", text(board, "cid")) + page(rows, text(board, "page"), r.get("start")));
    }

    /** One message as it was written, then a page of its replies (name and text URL-encoded). */
    private static String thread(Element board, StubServer.Request r) throws Exception {
        Element m = message(board, r.get("ct_id"));
        if (m == null) return reply("get_module_content", "");
        List<String> rows = new ArrayList<>();
        for (Element e : posts(board, text(m, "ct_id"))) {
            rows.add(el("moid", text(board, "moid"), "apid", text(board, "apid"), "cid", text(board, "cid"),
                    "ct_id", text(e, "ct_id"), "re_ct_id", text(e, "re_ct_id"), "user_pic", text(e, "user_pic"),
                    "user_name", URLEncoder.encode(text(e, "user_name"), "UTF-8"), "user_time", text(e, "user_time"),
                    "answer", URLEncoder.encode(text(e, "answer"), "UTF-8")));
        }
        return reply("get_module_content", el("answer", text(m, "answer"), "user_time", text(m, "user_time"),
                "user_name", text(m, "user_name"), "user_pic", text(m, "user_pic"))
                + page(rows, text(board, "page"), r.get("start")));
    }

}
