package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the real estate module (moid 23), from data-house.xml: the houses in
 * view of the map (hm_show_map_type=2) or a page of them for the list (=1), each narrowed by the
 * search (hu_id_sum, sys_id_sum, smcoid/smsid/smcid/smaid) when the app sends one; a house's detail
 * (ho_id); the search rows (set_search=1) and a row's options (set_search=1 and hu_id); and the
 * location levels of get_sys_map. Other modules' orders go on to the handlers registered before.
 */
final class HouseOrders {
    private HouseOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler core = s.handler("get_module_content");
        s.on("get_module_content", r -> "23".equals(r.get("moid")) ? content(d, r) : core.answer(r));
        StubServer.Handler sysMap = s.handler("get_sys_map");
        s.on("get_sys_map", r -> "23".equals(r.get("moid")) || sysMap == null ? area(d, r) : sysMap.answer(r));
    }

    private static String content(StubServer.Data d, StubServer.Request r) {
        if (r.get("set_search").equals("1")) {
            return r.get("hu_id").isEmpty() ? rows(d) : options(d, r.get("hu_id"));
        }
        if (!r.get("ho_id").isEmpty()) return detail(d, r.get("ho_id"));
        Element m = d.first("house_module");
        boolean map = r.get("hm_show_map_type").equals("2");
        int page = Integer.parseInt(text(m, "page"));
        int start = r.get("start").isEmpty() ? 0 : Integer.parseInt(r.get("start"));
        StringBuilder b = new StringBuilder();
        int n = 0, skipped = 0;
        for (Element h : d.all("houses", "house")) {
            if (!near(h, r) || !matches(d, h, r)) continue;
            if (!map && (skipped++ < start || n == page)) continue;
            n++;
            b.append("<list2>").append(el("ho_id", text(h, "ho_id"), "ho_name", text(h, "ho_name"),
                    "ho_address", text(h, "ho_address"), "icon", text(h, "icon"), "intro1", text(h, "intro1"),
                    "intro2", text(h, "intro2"), "lat", text(h, "lat"), "lng", text(h, "lng"), "ho_tel", text(h, "ho_tel")))
                    .append("</list2>");
        }
        return reply("get_module_content", el("cid", text(m, "cid"), "sl_id", text(m, "sl_id"),
                "page", String.valueOf(page), "count", String.valueOf(n)) + b);
    }

    /** Within range metres of (lat, lng); no centre or a range of 0 sets no limit. */
    private static boolean near(Element h, StubServer.Request r) {
        double lat = number(r.get("lat")), lng = number(r.get("lng")), range = number(r.get("range"));
        if (range <= 0 || lat == 0 && lng == 0) return true;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(number(text(h, "lat")));
        double dLa = la2 - la1, dLo = Math.toRadians(number(text(h, "lng")) - lng);
        double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a)) <= range;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The search: the location ids (empty or 0: any), then hu_id_sum, e.g. "5~12,6~22,6~23,7~71~82_500~2000":
     * a house must have one of the chosen options of each row (option 0: any), and for each range
     * its value within min~max (an empty or 0 end sets no limit).
     */
    private static boolean matches(StubServer.Data d, Element h, StubServer.Request r) {
        for (String id : new String[]{"smcoid", "smsid", "smcid", "smaid"}) {
            String v = r.get(id);
            if (!v.isEmpty() && !v.equals("0") && !v.equals(text(h, id))) return false;
        }
        Map<String, List<String>> chosen = new java.util.LinkedHashMap<>();
        for (String item : r.get("hu_id_sum").split(",")) {
            String[] p = item.split("~");
            if (item.contains("_")) {
                String[] v = item.substring(item.indexOf('_') + 1).split("~", -1);
                double value = number(value(h, "num", p[0]));
                if (number(v[0]) > 0 && value < number(v[0])) return false;
                if (v.length > 1 && number(v[1]) > 0 && value > number(v[1])) return false;
            } else if (p.length == 2) {
                chosen.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
            }
        }
        for (Map.Entry<String, List<String>> row : chosen.entrySet()) {
            if (!row.getValue().contains("0") && !row.getValue().contains(value(h, "spec", row.getKey()))) return false;
        }
        return true;
    }

    /** The house's husi_id (spec) or value (num) for the row hu_id. */
    private static String value(Element h, String tag, String huId) {
        for (Element e : children(h, tag)) {
            if (text(e, "hu_id").equals(huId)) return text(e, tag.equals("spec") ? "husi_id" : "value");
        }
        return "";
    }

    private static String detail(StubServer.Data d, String hoId) {
        Element h = d.find("houses", "house", "ho_id", hoId);
        if (h == null) return reply("get_module_content", "");
        StringBuilder rows = new StringBuilder();
        for (Element row : d.all("house_rows", "row")) {
            String name = text(row, "hu_set_name");
            if (text(row, "hu_check_type").equals("3")) {
                rows.append("<list>").append(el("name", name, "value", value(h, "num", text(row, "hu_id")))).append("</list>");
            }
            for (Element o : children(row, "option")) {
                if (text(o, "husi_id").equals(value(h, "spec", text(row, "hu_id")))) {
                    rows.append("<list>").append(el("name", name, "value", text(o, "set_value"))).append("</list>");
                }
            }
        }
        return reply("get_module_content", el("icon", text(h, "icon"), "ho_name", text(h, "ho_name"),
                "address", text(h, "ho_address"), "tel", text(h, "ho_tel"), "http_link", text(h, "http_link"),
                "content", text(h, "content")) + rows);
    }

    /** The search rows, the location row first: their own fields, without their options. */
    private static String rows(StubServer.Data d) {
        StringBuilder b = new StringBuilder();
        for (Element row : d.all("house_rows", "row")) {
            b.append("<list>");
            for (Element f : children(row, null)) {
                if (!f.getTagName().matches("option|min|max")) b.append(el(f.getTagName(), f.getTextContent().trim()));
            }
            b.append("</list>");
        }
        return reply("get_module_content", b.toString());
    }

    /** A row's options: list items (types 1, 2) or list_min and list_max items (type 3). */
    private static String options(StubServer.Data d, String huId) {
        Element row = d.find("house_rows", "row", "hu_id", huId);
        StringBuilder b = new StringBuilder();
        if (row != null) {
            for (Element o : children(row, "option")) {
                b.append("<list>").append(el("husi_id", text(o, "husi_id"), "sys_id", text(row, "sys_id"),
                        "set_value", text(o, "set_value"), "set_default", text(o, "set_default"))).append("</list>");
            }
            for (String side : new String[]{"min", "max"}) {
                for (Element o : children(row, side)) {
                    b.append("<list_" + side + ">").append(el("hu_" + side + "_id", text(o, "hu_" + side + "_id"),
                            "value_" + side, text(o, "value_" + side), "set_default", text(o, "set_default")))
                            .append("</list_" + side + ">");
                }
            }
        }
        return reply("get_module_content", b.toString());
    }

    /**
     * get_sys_map: by the deepest id sent, the areas of a city, the cities of a state, the states of
     * a country (after its first state id), or the first country id.
     */
    private static String area(StubServer.Data d, StubServer.Request r) {
        Element country = d.first("sm_country");
        StringBuilder b = new StringBuilder();
        if (!r.get("smcid").isEmpty()) {
            for (Element a : d.all("house_areas", "sm_area")) {
                if (text((Element) a.getParentNode(), "smcid").equals(r.get("smcid"))) {
                    b.append("<list>").append(el("smaid", text(a, "smaid"), "area", text(a, "area"),
                            "lat", text(a, "lat"), "lng", text(a, "lng"))).append("</list>");
                }
            }
        } else if (!r.get("smsid").isEmpty()) {
            for (Element c : d.all("house_areas", "sm_city")) {
                if (text((Element) c.getParentNode(), "smsid").equals(r.get("smsid"))) {
                    b.append("<list>").append(el("smcid", text(c, "smcid"), "city", text(c, "city"))).append("</list>");
                }
            }
        } else if (!r.get("smcoid").isEmpty()) {
            List<Element> states = new ArrayList<>();
            for (Element st : d.all("house_areas", "sm_state")) {
                if (text((Element) st.getParentNode(), "smcoid").equals(r.get("smcoid"))) states.add(st);
            }
            if (!states.isEmpty()) b.append(el("smsid", text(states.get(0), "smsid")));
            for (Element st : states) {
                b.append("<list>").append(el("smsid", text(st, "smsid"), "state", text(st, "state"))).append("</list>");
            }
        } else if (country != null) {
            b.append(el("smcoid", text(country, "smcoid")));
        }
        return reply("get_sys_map", b.toString());
    }

    /** The child elements of e named tag (all of them if tag is null). */
    private static List<Element> children(Element e, String tag) {
        List<Element> r = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && (tag == null || n.getNodeName().equals(tag))) r.add((Element) n);
        }
        return r;
    }
}
