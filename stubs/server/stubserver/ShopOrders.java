/*
 * Shop carts, orders and the card gateway share three data sets: shop_carts lines keyed by kind,
 * cid and owner, shop_orders, and card_trades. A shopcar order is placed at once, which takes
 * stock and empties the cart. A shopcar2 order stays unpaid until a card charge completes it.
 * get_shopcar2_cash_info writes a card trade with a fresh Tranword and PassCode, and the gateway
 * marks that trade S with a BuySafeNo only while cardGatewayApproves is set.
 * add_shopcar2_order_return_post then marks the order paid only if its BuySafeNo and TotalPrice
 * match that trade. For an apid or moid that no cart_shop matches, get_module_content passes the
 * request to the handler s.on returned, which is held in before[0].
 */
package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of the shops of modules 14 (orders "shopcar") and 20 (card cart, orders
 * "shopcar2"): categories, goods and goods pages (get_module_content), the carts (a line per goods,
 * its quantity within 1..stock; a cart belongs to the member (fb_id) or else the device (wmid)),
 * freight, buyer data, orders, the card order's cash info, and the card gateway (SOAP, a billing
 * service: it declines unless a test sets {@link #cardGatewayApproves}). Data: data-shop.xml.
 */
public final class ShopOrders {
    /** The card gateway approves a valid charge only while this is set (by a test's own call). */
    public static boolean cardGatewayApproves = false;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ShopOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler[] before = new StubServer.Handler[1];
        before[0] = s.on("get_module_content", r -> {
            Element shop = shop(d, "apid", r.get("apid"));
            if (shop == null || !text(shop, "moid").equals(r.get("moid"))) return before[0].answer(r);
            if (!r.get("sg_id").isEmpty()) return reply("get_module_content", goodsPage(shop, r.get("sg_id")));
            if (!r.get("storelist").isEmpty()) return reply("get_module_content", goodsList(shop, r));
            return reply("get_module_content", categories(shop, r));
        });

        for (String kind : new String[]{"shopcar", "shopcar2"}) {
            s.on("get_" + kind + "_message", r -> {
                Element shop = shop(d, "cid", r.get("cid"));
                return reply("get_" + kind + "_message", shop == null ? "" : el("message", text(shop, "message")));
            });
            s.on("get_" + kind + "_freight", r -> {
                Element shop = shop(d, "cid", r.get("cid"));
                return reply("get_" + kind + "_freight", shop == null ? "" : el("is_free", text(shop, "is_free"),
                        "fixed_freight", text(shop, "fixed_freight"), "total_amount", text(shop, "total_amount")));
            });
            s.on("add_" + kind + "_order", r -> reply("add_" + kind + "_order", el("message", addToCart(d, kind, r))));
            s.on("get_content_" + kind + "_order", r -> reply("get_content_" + kind + "_order", cart(d, kind, r.get("cid"), owner(r))));
            s.on("del_" + kind + "_order", r -> {
                Element line = d.find("shop_carts", "line", "oc_id", r.get("oc_id"));
                if (line != null && text(line, "kind").equals(kind)) line.getParentNode().removeChild(line);
                return reply("del_" + kind + "_order", el("message", line == null ? "查無此商品" : "已刪除"));
            });
            s.on("get_" + kind + "_order_user_info", r -> reply("get_" + kind + "_order_user_info", buyer(d, kind, r)));
        }
        s.on("add_shopcar_order_over", r -> reply("add_shopcar_order_over", placeOrder(d, "shopcar", r)));
        s.on("add_shopcar2_order_over", r -> reply("add_shopcar2_order_over", placeOrder(d, "shopcar2", r)));

        s.on("get_shopcar2_cash_info", r -> {
            Element order = d.find("shop_orders", "order", "OrderNo", r.get("OrderNo"));
            if (order == null || !text(order, "status").equals("unpaid")) return reply("get_shopcar2_cash_info", el("message", "查無待付款的訂單"));
            Element shop = shop(d, "cid", text(order, "cid"));
            Element trade = cardTrade(d, text(shop, "web_no"), text(order, "OrderNo"), text(order, "total"), text(shop, "name"));
            return reply("get_shopcar2_cash_info", el("WebNo", text(trade, "WebNo"), "OrderNo", text(trade, "OrderNo"),
                    "ECPlatform", text(trade, "ECPlatform"), "PassCode", text(trade, "PassCode"), "Tranword", text(trade, "Tranword"),
                    "TotalPrice", text(trade, "TotalPrice"), "OrderInfo", text(order, "info")));
        });

        // The app reports a charge it judged paid; the order is paid only if the gateway approved that charge.
        s.on("add_shopcar2_order_return_post", r -> {
            Element order = d.find("shop_orders", "order", "oid", r.get("oid"));
            Element trade = order == null ? null : d.find("card_trades", "trade", "OrderNo", text(order, "OrderNo"));
            if (trade == null || !text(trade, "TranStatus").equals("S") || !text(trade, "BuySafeNo").equals(r.get("BuySafeNo"))
                    || !text(trade, "TotalPrice").equals(r.get("TotalPrice"))) {
                return reply("add_shopcar2_order_return_post", el("message", "付款資料不符"));
            }
            if (!text(order, "status").equals("paid")) {
                d.set(order, "status", "paid");
                d.set(order, "BuySafeNo", r.get("BuySafeNo"));
                takeFromCart(d, order);
            }
            return reply("add_shopcar2_order_return_post", el("message", "付款完成"));
        });

        s.on("127.0.0.1/trade.asmx", r -> cardGateway(d, r));
    }

    // ---- goods -----------------------------------------------------------------------------

    /** The shop whose own child key has the value, or null. */
    static Element shop(StubServer.Data d, String key, String value) {
        return d.find("cart_shops", "cart_shop", key, value);
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> r = new ArrayList<>();
        NodeList nl = e.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
        return r;
    }

    private static Element goods(Element shop, String sgId) {
        for (Element g : children(shop, "goods")) if (text(g, "sg_id").equals(sgId)) return g;
        return null;
    }

    private static String icon(Element shop, String kind, String id) {
        return "http://127.0.0.1:18080/img/shop" + text(shop, "apid") + "-" + kind + id + ".png";
    }

    /** The page of rows starting at the request's start, with count (rows sent) and page (page size). */
    private static String page(List<String> rows, StubServer.Request r, Element shop) {
        int size = Integer.parseInt(text(shop, "page"));
        int start = r.get("start").isEmpty() ? 0 : Integer.parseInt(r.get("start"));
        List<String> part = rows.subList(Math.min(start, rows.size()), Math.min(start + size, rows.size()));
        return String.join("", part) + el("count", String.valueOf(part.size()), "page", String.valueOf(size));
    }

    private static String ids(Element shop) {
        return el("apid", text(shop, "apid"), "moid", text(shop, "moid"), "cid", text(shop, "cid"));
    }

    private static String categories(Element shop, StubServer.Request r) {
        List<String> rows = new ArrayList<>();
        for (Element c : children(shop, "category")) {
            String cst = text(c, "cst_id");
            long sum = children(shop, "goods").stream().filter(g -> text(g, "cst_id").equals(cst)).count();
            rows.add("<list>" + ids(shop) + el("cst_id", cst, "icon", icon(shop, "c", cst), "title", text(c, "title"),
                    "sum", String.valueOf(sum)) + "</list>");
        }
        return page(rows, r, shop);
    }

    private static String goodsList(Element shop, StubServer.Request r) {
        List<String> rows = new ArrayList<>();
        for (Element g : children(shop, "goods")) {
            if (!r.get("cst_id").isEmpty() && !r.get("cst_id").equals("0") && !text(g, "cst_id").equals(r.get("cst_id"))) continue;
            rows.add("<list>" + ids(shop) + el("cst_id", text(g, "cst_id"), "sg_id", text(g, "sg_id"),
                    "icon", icon(shop, "g", text(g, "sg_id")), "title", text(g, "title"), "price", text(g, "price"),
                    "old_price", text(g, "old_price")) + "</list>");
        }
        return page(rows, r, shop);
    }

    private static String goodsPage(Element shop, String sgId) {
        Element g = goods(shop, sgId);
        if (g == null) return ids(shop) + el("sg_id", sgId, "title", "查無此商品", "count", "0");
        return ids(shop) + el("cst_id", text(g, "cst_id"), "sg_id", sgId, "price", text(g, "price"),
                "old_price", text(g, "old_price"), "icon", icon(shop, "g", sgId), "title", text(g, "title"),
                "count", text(g, "count")) + "<intro><![CDATA[" + text(g, "intro") + "]]></intro>";
    }

    // ---- carts and orders ------------------------------------------------------------------

    /** Whose cart: the member's (fb_id) when one is signed in, else the device's (wmid). */
    private static String owner(StubServer.Request r) {
        String fb = r.get("fb_id");
        return fb.isEmpty() || fb.equals("null") ? r.get("wmid") : fb;
    }

    private static List<Element> lines(StubServer.Data d, String kind, String cid, String owner) {
        List<Element> r = new ArrayList<>();
        for (Element l : d.all("shop_carts", "line")) {
            if (text(l, "kind").equals(kind) && text(l, "cid").equals(cid) && text(l, "owner").equals(owner)) r.add(l);
        }
        return r;
    }

    private static String nextId(StubServer.Data d, String parent, String tag, String key) {
        int max = 0;
        for (Element e : d.all(parent, tag)) max = Math.max(max, Integer.parseInt(text(e, key)));
        return String.valueOf(max + 1);
    }

    /** Puts the goods in the cart with the given quantity (a line already there takes the new quantity). */
    private static String addToCart(StubServer.Data d, String kind, StubServer.Request r) {
        Element shop = shop(d, "cid", r.get("cid"));
        Element g = shop == null ? null : goods(shop, r.get("sg_id"));
        if (g == null || !text(shop, "kind").equals(kind)) return "查無此商品";
        int stock = Integer.parseInt(text(g, "count"));
        int count;
        try {
            count = Integer.parseInt(r.get("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (stock == 0) return "此商品已售完";
        if (count < 1 || count > stock) return "數量須為 1 到 " + stock;
        String owner = owner(r);
        for (Element l : lines(d, kind, r.get("cid"), owner)) {
            if (text(l, "sg_id").equals(r.get("sg_id"))) {
                d.set(l, "user_count", String.valueOf(count));
                return "已更新購物車數量";
            }
        }
        d.add("shop_carts", "line", "oc_id", nextId(d, "shop_carts", "line", "oc_id"), "kind", kind, "cid", r.get("cid"),
                "owner", owner, "wmid", r.get("wmid"), "cst_id", text(g, "cst_id"), "sg_id", r.get("sg_id"), "user_count", String.valueOf(count));
        return "已加入購物車";
    }

    private static int total(Element shop, List<Element> lines) {
        int sum = 0;
        for (Element l : lines) sum += Integer.parseInt(text(goods(shop, text(l, "sg_id")), "price")) * Integer.parseInt(text(l, "user_count"));
        return sum;
    }

    /** Freight of a cart total: the fixed freight, none above total_amount when the shop has free shipping. */
    private static int freight(Element shop, int total) {
        if (text(shop, "is_free").equals("1") && total > Integer.parseInt(text(shop, "total_amount"))) return 0;
        return Integer.parseInt(text(shop, "fixed_freight"));
    }

    private static String cart(StubServer.Data d, String kind, String cid, String owner) {
        Element shop = shop(d, "cid", cid);
        List<Element> lines = shop == null ? new ArrayList<>() : lines(d, kind, cid, owner);
        if (lines.isEmpty()) return el("message", "購物車內沒有商品");
        StringBuilder b = new StringBuilder();
        for (Element l : lines) {
            Element g = goods(shop, text(l, "sg_id"));
            b.append("<list>").append(el("oc_id", text(l, "oc_id"), "cid", cid, "cst_id", text(l, "cst_id"), "sg_id", text(l, "sg_id"),
                    "wmid", text(l, "wmid"), "title", text(g, "title"), "price", text(g, "price"),
                    "user_count", text(l, "user_count"), "sg_count", text(g, "count"))).append("</list>");
        }
        int total = total(shop, lines);
        return b + el("sg_shipping", String.valueOf(freight(shop, total)), "sg_total", String.valueOf(total));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The buyer data of the owner's last order here ("null" = unset), else the member's name. */
    private static String buyer(StubServer.Data d, String kind, StubServer.Request r) throws Exception {
        String owner = owner(r);
        Element last = null;
        for (Element o : d.all("shop_orders", "order")) {
            if (text(o, "kind").equals(kind) && text(o, "owner").equals(owner)) last = o;
        }
        if (last == null) {
            Element member = d.find("members", "member", "card_num", owner);
            if (member == null) member = d.find("lcrm_members", "member", "card_num", owner);
            return el("name", member == null ? "" : enc(text(member, "name")), "tel", "", "email", "null", "address", "null", "memo", "null");
        }
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"name", "tel", "email", "address", "memo"}) {
            String v = text(last, k);
            b.append(el(k, v.isEmpty() && !k.equals("name") && !k.equals("tel") ? "null" : enc(v)));
        }
        return b.toString();
    }

    /**
     * Places the order of the owner's cart. The plain cart's order is placed at once (the cart is
     * emptied, stock taken); the card cart's waits unpaid for the charge (the cart stays until then).
     */
    private static String placeOrder(StubServer.Data d, String kind, StubServer.Request r) {
        Element shop = shop(d, "cid", r.get("cid"));
        List<Element> lines = shop == null ? new ArrayList<>() : lines(d, kind, r.get("cid"), owner(r));
        if (lines.isEmpty()) return el("message", "購物車內沒有商品");
        if (r.get("name").isEmpty() || r.get("tel").isEmpty()) return el("message", "請填寫姓名與電話");
        int total = total(shop, lines);
        int shipping = freight(shop, total);
        String oid = nextId(d, "shop_orders", "order", "oid");
        String orderNo = (kind.equals("shopcar") ? "A" : "C") + text(shop, "apid") + String.format("%05d", Integer.parseInt(oid));
        StringBuilder info = new StringBuilder();
        Element order = d.add("shop_orders", "order", "oid", oid, "OrderNo", orderNo, "kind", kind, "cid", r.get("cid"),
                "owner", owner(r), "name", r.get("name"), "tel", r.get("tel"), "email", r.get("email"), "address", r.get("address"),
                "memo", r.get("memo"), "sg_total", String.valueOf(total), "sg_shipping", String.valueOf(shipping),
                "total", String.valueOf(total + shipping), "status", kind.equals("shopcar") ? "placed" : "unpaid");
        for (Element l : lines) {
            Element g = goods(shop, text(l, "sg_id"));
            Element item = (Element) order.appendChild(d.doc.createElement("item"));
            d.set(item, "sg_id", text(l, "sg_id"));
            d.set(item, "sg_count", text(l, "user_count"));
            info.append(info.length() == 0 ? "" : "、").append(text(g, "title")).append(" x").append(text(l, "user_count"));
        }
        d.set(order, "info", info.toString());
        if (kind.equals("shopcar")) takeFromCart(d, order);
        return el("message", "訂單已送出，訂單編號 " + orderNo, "oid", oid, "OrderNo", orderNo, "order_number", orderNo);
    }

    /** The order's goods leave the owner's cart and the shop's stock. */
    private static void takeFromCart(StubServer.Data d, Element order) {
        Element shop = shop(d, "cid", text(order, "cid"));
        for (Element item : children(order, "item")) {
            Element g = goods(shop, text(item, "sg_id"));
            int left = Integer.parseInt(text(g, "count")) - Integer.parseInt(text(item, "sg_count"));
            d.set(g, "count", String.valueOf(Math.max(0, left)));
            for (Element l : lines(d, text(order, "kind"), text(order, "cid"), text(order, "owner"))) {
                if (text(l, "sg_id").equals(text(item, "sg_id"))) l.getParentNode().removeChild(l);
            }
        }
    }

    // ---- the card gateway (credit-card trade, SOAP 1.1) ------------------------------------

    private static String sha1(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    /**
     * The gateway's record of a charge to come (made when a shop hands out an order's cash info):
     * the merchant's WebNo, the order, its amount and a fresh trade word that the app's card data is
     * encrypted with and the gateway's PassCode is made with. The branch shop's cash info uses it too.
     */
    static Element cardTrade(StubServer.Data d, String webNo, String orderNo, String totalPrice, String ecPlatform) throws Exception {
        Element t = d.find("card_trades", "trade", "OrderNo", orderNo);
        if (t == null) t = d.add("card_trades", "trade", "OrderNo", orderNo);
        String word = String.format("%024x", new java.math.BigInteger(96, RANDOM));
        for (String[] kv : new String[][]{{"WebNo", webNo}, {"TotalPrice", totalPrice}, {"ECPlatform", ecPlatform},
                {"Tranword", word}, {"PassCode", sha1(webNo + word + orderNo + totalPrice)}, {"TranStatus", ""}, {"BuySafeNo", ""}}) {
            d.set(t, kv[0], kv[1]);
        }
        return t;
    }

    /**
     * The card gateway (CreditCardTrade): checks the charge against its trade record, decrypts the
     * card data (3DES/ECB with the trade word, Base64, URL-encoded) and answers approved only while
     * {@link #cardGatewayApproves} is set; else declined. An approved answer carries
     * PassCode = SHA-1(WebNo + trade word + BuySafeNo + TotalPrice + RespCode).
     */
    static String cardGateway(StubServer.Data d, StubServer.Request r) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element call = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        java.util.function.Function<String, String> arg = k -> {
            NodeList nl = call.getElementsByTagNameNS("*", k);
            return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
        };
        Element trade = d.find("card_trades", "trade", "OrderNo", arg.apply("OrderNo"));
        String error = null;
        Matcher card = null;
        if (trade == null || !text(trade, "WebNo").equals(arg.apply("WebNo"))) {
            error = "查無此筆訂單";
        } else if (text(trade, "TranStatus").equals("S")) {
            error = "此訂單已付款";
        } else if (!text(trade, "TotalPrice").equals(arg.apply("TotalPrice"))) {
            error = "交易金額不符";
        } else {
            card = Pattern.compile("(\\d{16})(\\d{3})(\\d{2})/(\\d{2})").matcher(decryptCard(arg.apply("CardNo"), text(trade, "Tranword")));
            if (!card.matches()) error = "卡號資料錯誤";
            else if (!cardGatewayApproves) error = "授權失敗：發卡銀行拒絕交易";
        }
        String fields;
        if (error != null) {
            if (trade != null && !text(trade, "TranStatus").equals("S")) d.set(trade, "TranStatus", "F");
            fields = el("WebNo", arg.apply("WebNo"), "OrderNo", arg.apply("OrderNo"), "TotalPrice", arg.apply("TotalPrice"),
                    "TranStatus", "F", "RespCode", "05", "ResponseMSG", "拒絕交易", "ErrorMessage", error);
        } else {
            String buySafeNo = "B" + System.currentTimeMillis() + RANDOM.nextInt(10);
            String passCode = sha1(text(trade, "WebNo") + text(trade, "Tranword") + buySafeNo + text(trade, "TotalPrice") + "00");
            d.set(trade, "TranStatus", "S");
            d.set(trade, "BuySafeNo", buySafeNo);
            fields = el("ApproveCode", String.format("%06d", RANDOM.nextInt(1000000)), "BuySafeNo", buySafeNo,
                    "ECPlatform", text(trade, "ECPlatform"), "OrderNo", text(trade, "OrderNo"), "PassCode", passCode,
                    "RespCode", "00", "ResponseMSG", "授權成功", "TotalPrice", text(trade, "TotalPrice"), "TranStatus", "S",
                    "WebNo", text(trade, "WebNo"), "CheckNo", buySafeNo.substring(buySafeNo.length() - 6),
                    "last4CardNo", card.group(1).substring(12));
        }
        // The result element comes first in the Body (what the ksoap2 stand-in reads as the response).
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><CreditCardTradeResult xmlns=\"http://tempuri.org/\">" + fields
                + "</CreditCardTradeResult></soap:Body></soap:Envelope>";
    }

    private static String decryptCard(String cardNo, String word) {
        try {
            byte[] key = new byte[24];
            byte[] raw = word.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            byte[] data = java.util.Base64.getDecoder().decode(URLDecoder.decode(cardNo, "UTF-8"));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
