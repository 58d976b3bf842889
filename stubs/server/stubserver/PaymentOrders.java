/*
 * Payments here rest on stored rows and test flags rather than on a bank's or PayPal's own
 * decision. A PayPal checkout row moves from created, to approved at the buyer login page, to paid
 * by DoExpressCheckoutPayment, to ordered once placeOrder uses it for a cart of the same amount. A
 * TrustPay trade row moves from 3ds, to verified or failed at Term, to paid or declined at
 * VerifyPAResAPP. The new cart's card payment calls the handlers StubServer holds for
 * get_content_shopcar3_order and add_content_shopcar3_order_over when register runs, so it relies
 * on those being registered first.
 */
package stubserver;

import org.w3c.dom.Element;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.reply;

/**
 * Stand-ins of two billing services and the PayPal cart's orders. Data: data-payment.xml.
 * - PayPal (Utility.getPaypalHost() = http://127.0.0.1:18080/paypal/nvp, NVP: SetExpressCheckout,
 *   GetExpressCheckoutDetails, DoExpressCheckoutPayment) and its buyer login page (/paypal/webscr):
 *   a buyer of paypal_buyers approves a checkout there; the payment itself answers ACK=Failure
 *   unless a test sets {@link #paypalApproves}.
 * - TrustPay (Utility.getTrustPayHost() = https://trustpay.example, /TRUSTPAY/VerifyreqAPP, the
 *   3-D Secure pages ACS and Term, /TRUSTPAY/VerifyPAResAPP): a card of trustpay_cards with its
 *   expiry goes on to the 3-D Secure page (its password); the charge is declined (retCode 51)
 *   unless a test sets {@link #trustPayApproves}.
 * - The branch shop's new cart (module 22, on BranchOrders' cart and orders): its quantities
 *   (update_content_shopcar3_order_storage, within stock) and its card payment
 *   (add_content_shopcar3_order_card_pay: DES card fields, see tool.Des), which places the order
 *   through the branch shop's own order and is declined unless a test sets {@link #cardPayApproves}.
 * - The PayPal cart's orders (get_content_paypal_order, ...): the lines of the device's cart (the
 *   app has no way to add one: they come from the data), its shop being a cart_shop of kind
 *   "paypal" whose categories ShopOrders serves; an order is placed only against a PayPal payment
 *   of its amount.
 */
public final class PaymentOrders {
    /** PayPal completes a payment only while this is set (by a test's own call). */
    public static boolean paypalApproves = false;
    /** TrustPay approves a 3-D Secure verified charge only while this is set (by a test's own call). */
    public static boolean trustPayApproves = false;
    /** The new cart's card payment is approved only while this is set (by a test's own call). */
    public static boolean cardPayApproves = false;

    private static final String TRUSTPAY = "https://trustpay.example/TRUSTPAY/";

    private PaymentOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        s.on("127.0.0.1/paypal/nvp", r -> nvp(d, r));
        s.on("127.0.0.1/paypal/webscr", r -> webscr(d, r));
        s.on("trustpay.example/TRUSTPAY/VerifyreqAPP", r -> verifyReq(d, r));
        s.on("trustpay.example/TRUSTPAY/ACS", r -> acs(d, r));
        s.on("trustpay.example/TRUSTPAY/Term", r -> term(d, r));
        s.on("trustpay.example/TRUSTPAY/VerifyPAResAPP", r -> verifyPaRes(d, r));

        s.on("get_content_paypal_order", r -> reply("get_content_paypal_order", cart(d, r.get("cid"), r.get("wmid"))));
        s.on("get_paypal_freight", r -> {
            Element shop = ShopOrders.shop(d, "cid", r.get("cid"));
            return reply("get_paypal_freight", shop == null ? "" : el("is_free", text(shop, "is_free"),
                    "fixed_freight", text(shop, "fixed_freight"), "total_amount", text(shop, "total_amount")));
        });
        s.on("get_paypal_message", r -> {
            Element shop = ShopOrders.shop(d, "cid", r.get("cid"));
            return reply("get_paypal_message", shop == null ? "" : el("message", text(shop, "message")));
        });
        s.on("del_paypal_order", r -> {
            Element line = d.find("paypal_carts", "line", "oc_id", r.get("oc_id"));
            if (line != null) line.getParentNode().removeChild(line);
            return reply("del_paypal_order", el("message", line == null ? "查無此商品" : "已刪除"));
        });
        s.on("get_paypal_order_user_info", r -> {
            Element last = null;
            for (Element o : d.all("paypal_orders", "order")) if (text(o, "owner").equals(r.get("wmid"))) last = o;
            StringBuilder b = new StringBuilder();
            for (String k : new String[]{"name", "tel", "email", "address", "memo"}) {
                b.append(el(k, last == null || text(last, k).isEmpty() ? (k.equals("name") || k.equals("tel") ? "" : "null") : text(last, k)));
            }
            return reply("get_paypal_order_user_info", b.toString());
        });
        s.on("add_paypal_order_over", r -> reply("add_paypal_order_over", el("message", placeOrder(d, r))));

        s.on("update_content_shopcar3_order_storage", r -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{[^}]*\\}").matcher(r.get("content"));
            while (m.find()) {
                Element c = d.find("sc3_carts", "sc3_cart", "oc_id", field(m.group(), "oc_id"));
                Element g = c == null ? null : d.find("sc3_goods", "sc3_good", "sg_id", text(c, "sg_id"));
                String n = field(m.group(), "user_count");
                if (g != null && text(c, "cid").equals(r.get("cid")) && n.matches("\\d+") && Integer.parseInt(n) >= 1) {
                    d.set(c, "count", String.valueOf(Math.min(Integer.parseInt(n), Integer.parseInt(text(g, "count")))));
                }
            }
            return reply("update_content_shopcar3_order_storage", el("message", "已更新"));
        });
        StubServer.Handler cart3 = s.handler("get_content_shopcar3_order");
        StubServer.Handler order3 = s.handler("add_content_shopcar3_order_over");
        s.on("add_content_shopcar3_order_card_pay", r -> {
            String error = cardError(r);
            String cart = cart3 == null ? "" : cart3.answer(r);
            if (error == null && !cart.contains("<sg_total>")) error = "購物車內沒有商品";
            if (error == null && Integer.parseInt(tag(cart, "sg_total")) + Integer.parseInt(tag(cart, "sg_shipping")) != Integer.parseInt("0" + r.get("sg_total"))) error = "付款金額不符";
            if (error == null && !cardPayApproves) error = "授權失敗：發卡銀行拒絕交易";
            if (error != null) return reply("add_content_shopcar3_order_card_pay", el("error_code", "1", "error", error));
            String placed = order3.answer(r);
            Element o = d.find("sc3_orders", "sc3_order", "oid", tag(placed, "oid"));
            if (o == null) return reply("add_content_shopcar3_order_card_pay", el("error_code", "1", "error", tag(placed, "message")));
            d.set(o, "paid", "1");
            d.set(o, "card_result", "S 00 " + decrypt(r.get("card_number")).substring(12));
            return reply("add_content_shopcar3_order_card_pay", el("error_code", "0", "oid", text(o, "oid"), "order_number", text(o, "order_number")));
        });
    }

    // ---- the new cart's card payment -------------------------------------------------------

    private static String field(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String tag(String xml, String name) {
        int a = xml.indexOf("<" + name + ">"), b = xml.indexOf("</" + name + ">");
        return a < 0 || b < a ? "" : xml.substring(a + name.length() + 2, b);
    }

    /** A card field as the app sends it: DES/ECB with the shared setting shopping_des_key, Base64 ("" if unreadable). */
    private static String decrypt(String value) {
        try {
            byte[] key = new byte[8];
            byte[] raw = System.getProperty("shopping_des_key", "").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES").generateSecret(new javax.crypto.spec.DESKeySpec(key)));
            return new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** What is wrong with the card (number by the Luhn check, code, MM/YY expiry not past), or null. */
    private static String cardError(StubServer.Request r) {
        String number = decrypt(r.get("card_number")), code = decrypt(r.get("card_check_code")), expire = decrypt(r.get("card_expire"));
        if (decrypt(r.get("card_name")).trim().isEmpty()) return "請填寫持卡人姓名";
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int n = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (n * 2 > 9 ? n * 2 - 9 : n * 2) : n;
        }
        if (!number.matches("\\d{16}") || sum % 10 != 0) return "信用卡卡號錯誤";
        if (!code.matches("\\d{3}")) return "背面末三碼錯誤";
        if (!expire.matches("(0[1-9]|1[0-2])/\\d{2}")
                || YearMonth.of(2000 + Integer.parseInt(expire.substring(3)), Integer.parseInt(expire.substring(0, 2))).isBefore(YearMonth.now())) {
            return "信用卡有效期限錯誤";
        }
        return null;
    }

    // ---- PayPal ----------------------------------------------------------------------------

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** An NVP reply: key=value pairs, values URL-encoded. */
    private static String nvpReply(String... pairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) b.append(b.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(enc(pairs[i + 1]));
        return b.toString();
    }

    private static String failure(String token, String code, String message) {
        // A live PayPal NVP error reply also carries fields this stub never sends, such as
        // TIMESTAMP, CORRELATIONID, BUILD, L_LONGMESSAGE0 and L_SEVERITYCODE0; here there is only
        // TOKEN, ACK, VERSION, one error code and one short message.
        return nvpReply("TOKEN", token, "ACK", "Failure", "VERSION", "85.0", "L_ERRORCODE0", code, "L_SHORTMESSAGE0", message);
    }

    private static boolean amount(String amt) {
        return amt.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(amt) > 0;
    }

    private static String nvp(StubServer.Data d, StubServer.Request r) {
        Element c = d.find("paypal_checkouts", "checkout", "token", r.get("TOKEN"));
        switch (r.get("METHOD")) {
            case "SetExpressCheckout": {
                if (!amount(r.get("AMT")) || r.get("RETURNURL").isEmpty()) return failure("", "10401", "Order total is invalid");
                // Live PayPal hands out a long random token after "EC-". Here the token is "EC-"
                // plus 1000 plus the number of checkouts stored so far, so the third checkout gets
                // EC-1002. Tokens therefore repeat if checkout rows are ever removed.
                String token = "EC-" + (1000 + d.all("paypal_checkouts", "checkout").size());
                d.add("paypal_checkouts", "checkout", "token", token, "amt", r.get("AMT"), "returnurl", r.get("RETURNURL"),
                        "cancelurl", r.get("CANCELURL"), "payerid", "", "status", "created");
                return nvpReply("TOKEN", token, "ACK", "Success", "VERSION", "85.0");
            }
            case "GetExpressCheckoutDetails": {
                if (c == null) return failure(r.get("TOKEN"), "10410", "Invalid token");
                Element buyer = d.find("paypal_buyers", "buyer", "payerid", text(c, "payerid"));
                if (buyer == null) return nvpReply("TOKEN", r.get("TOKEN"), "ACK", "Success", "CHECKOUTSTATUS", "PaymentActionNotInitiated");
                return nvpReply("TOKEN", r.get("TOKEN"), "ACK", "Success", "EMAIL", text(buyer, "email"), "PAYERID", text(buyer, "payerid"),
                        "PAYERSTATUS", "verified", "FIRSTNAME", text(buyer, "firstname"), "LASTNAME", text(buyer, "lastname"), "COUNTRYCODE", "TW");
            }
            case "DoExpressCheckoutPayment": {
                if (c == null) return failure(r.get("TOKEN"), "10410", "Invalid token");
                if (text(c, "payerid").isEmpty() || !text(c, "payerid").equals(r.get("PAYERID"))) return failure(r.get("TOKEN"), "10406", "Invalid payer");
                if (!amount(r.get("AMT")) || Double.parseDouble(r.get("AMT")) != Double.parseDouble(text(c, "amt"))) return failure(r.get("TOKEN"), "10413", "Amount does not match");
                if (!text(c, "status").equals("approved")) return failure(r.get("TOKEN"), "10415", "Transaction already completed");
                if (!paypalApproves) return failure(r.get("TOKEN"), "10417", "Transaction cannot complete");
                d.set(c, "status", "paid");
                // Live PayPal transaction IDs are their own random codes. Here the ID is "TX" plus
                // the token after its "EC-" prefix, so EC-1002 gives TX1002, and the reply always
                // reports TWD whatever currency was asked for.
                return nvpReply("TOKEN", r.get("TOKEN"), "ACK", "Success", "VERSION", "85.0", "TRANSACTIONID", "TX" + r.get("TOKEN").substring(3),
                        "PAYMENTTYPE", "instant", "AMT", text(c, "amt"), "CURRENCYCODE", "TWD", "PAYMENTSTATUS", "Completed");
            }
            default:
                return failure(r.get("TOKEN"), "81002", "Method specified is not supported");
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** The buyer's login page of a checkout; a buyer who signs in approves it and is sent back to the shop. */
    private static String webscr(StubServer.Data d, StubServer.Request r) {
        Element c = d.find("paypal_checkouts", "checkout", "token", r.get("token"));
        if (c == null || !text(c, "status").equals("created")) return page("PayPal", "<p>此付款已失效</p>");
        String hint = "<p>付款金額 TWD " + esc(text(c, "amt")) + "</p>";
        if (r.get("cmd").equals("_login")) {
            Element buyer = d.find("paypal_buyers", "buyer", "email", r.get("email"));
            if (buyer != null && text(buyer, "password").equals(r.get("password"))) {
                d.set(c, "payerid", text(buyer, "payerid"));
                d.set(c, "status", "approved");
                // After a buyer approves, live PayPal itself redirects the browser to RETURNURL
                // with token and PayerID in the query. This page instead shows a form the buyer
                // must submit, which sends the same two fields by GET.
                return page("PayPal", hint + "<p>" + esc(text(buyer, "email")) + " 已同意付款</p><form method=\"get\" action=\"" + esc(text(c, "returnurl"))
                        + "\"><input type=\"hidden\" name=\"token\" value=\"" + esc(r.get("token")) + "\"><input type=\"hidden\" name=\"PayerID\" value=\""
                        + esc(text(buyer, "payerid")) + "\"><input type=\"submit\" value=\"繼續\"></form>");
            }
            hint += "<p>帳號或密碼錯誤</p>";
        }
        return page("PayPal 登入", hint + "<form method=\"post\" action=\"/paypal/webscr\"><input type=\"hidden\" name=\"cmd\" value=\"_login\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(r.get("token")) + "\"><input type=\"email\" name=\"email\">"
                + "<input type=\"password\" name=\"password\"><input type=\"submit\" value=\"登入\"></form>"
                + "<p><a href=\"" + esc(text(c, "cancelurl")) + "\">取消付款</a></p>");
    }

    // ---- TrustPay --------------------------------------------------------------------------

    /** The card check: a card of the data with its expiry (T14 = YYMM, not past) goes on to 3-D Secure. */
    private static String verifyReq(StubServer.Data d, StubServer.Request r) {
        Element card = d.find("trustpay_cards", "card", "number", r.get("T13"));
        String code = null;
        if (!r.get("T06").matches("\\d{3,}") || r.get("T02").isEmpty()) code = "13";
        else if (card == null) code = "14";
        else if (!text(card, "expiry").equals(r.get("T14"))
                || YearMonth.of(2000 + Integer.parseInt(r.get("T14").substring(0, 2)), Integer.parseInt(r.get("T14").substring(2))).isBefore(YearMonth.now())) code = "54";
        if (code != null) return "resultCode=01&retCode=" + code;
        String md = "MD" + (1000 + d.all("trustpay_trades", "trade").size());
        d.add("trustpay_trades", "trade", "md", md, "order", r.get("T02"), "amount", r.get("T06"), "card", r.get("T13"), "status", "3ds");
        return nvpReply("resultCode", "00", "PaReq", Base64.getEncoder().encodeToString(md.getBytes(StandardCharsets.UTF_8)),
                "TermUrl", TRUSTPAY + "Term", "MD", md, "ACSURL", TRUSTPAY + "ACS");
    }

    /** The card issuer's 3-D Secure page: the card's password, sent on to the shop's TermUrl. */
    private static String acs(StubServer.Data d, StubServer.Request r) {
        Element t = d.find("trustpay_trades", "trade", "md", r.get("MD"));
        if (t == null) return page("3-D 驗證", "<p>查無此交易</p>");
        String number = text(t, "card");
        return page("3-D 驗證", "<p>訂單 " + esc(text(t, "order")) + "，卡號末四碼 " + number.substring(12) + "，請輸入 3-D 驗證密碼</p>"
                + "<form method=\"post\" action=\"" + esc(r.get("TermUrl")) + "\"><input type=\"hidden\" name=\"MD\" value=\"" + esc(r.get("MD"))
                + "\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"確認\"></form>");
    }

    /** The TermUrl: the verification result (PaRes) and MD as the form fields the app reads. */
    private static String term(StubServer.Data d, StubServer.Request r) {
        Element t = d.find("trustpay_trades", "trade", "md", r.get("MD"));
        if (t == null) return page("3-D 驗證", "<p>查無此交易</p>");
        Element card = d.find("trustpay_cards", "card", "number", text(t, "card"));
        boolean ok = text(card, "password").equals(r.get("password"));
        d.set(t, "status", ok ? "verified" : "failed");
        String paRes = Base64.getEncoder().encodeToString((r.get("MD") + (ok ? ":Y" : ":N")).getBytes(StandardCharsets.UTF_8));
        return page("3-D 驗證", "<p>" + (ok ? "驗證完成" : "驗證失敗") + "</p><form><input type=\"hidden\" name=\"PaRes\" value=\"" + paRes
                + "\"><input type=\"hidden\" name=\"MD\" value=\"" + esc(r.get("MD")) + "\"></form>");
    }

    /** The charge: 00 only for a verified trade while the service approves; 55 failed 3-D Secure, 51 declined. */
    private static String verifyPaRes(StubServer.Data d, StubServer.Request r) {
        Element t = d.find("trustpay_trades", "trade", "md", r.get("MD"));
        String paRes = t == null ? "" : new String(Base64.getDecoder().decode(r.get("PaRes")), StandardCharsets.UTF_8);
        String code;
        if (t == null || !paRes.startsWith(r.get("MD") + ":")) code = "13";
        else if (!text(t, "status").equals("verified") || !paRes.endsWith(":Y")) code = "55";
        else if (!trustPayApproves) code = "51";
        else code = "00";
        if (t != null && text(t, "status").equals("verified")) d.set(t, "status", code.equals("00") ? "paid" : "declined");
        return "retCode=" + code;
    }

    // ---- the PayPal cart -------------------------------------------------------------------

    private static List<Element> lines(StubServer.Data d, String cid, String owner) {
        List<Element> r = new ArrayList<>();
        for (Element l : d.all("paypal_carts", "line")) if (text(l, "cid").equals(cid) && text(l, "owner").equals(owner)) r.add(l);
        return r;
    }

    private static Element goods(Element shop, String sgId) {
        org.w3c.dom.NodeList nl = shop.getElementsByTagName("goods");
        for (int i = 0; i < nl.getLength(); i++) if (text((Element) nl.item(i), "sg_id").equals(sgId)) return (Element) nl.item(i);
        return null;
    }

    private static int total(Element shop, List<Element> lines) {
        int sum = 0;
        for (Element l : lines) sum += Integer.parseInt(text(goods(shop, text(l, "sg_id")), "price")) * Integer.parseInt(text(l, "user_count"));
        return sum;
    }

    private static int freight(Element shop, int total) {
        if (text(shop, "is_free").equals("1") && total > Integer.parseInt(text(shop, "total_amount"))) return 0;
        return Integer.parseInt(text(shop, "fixed_freight"));
    }

    private static String cart(StubServer.Data d, String cid, String owner) {
        Element shop = ShopOrders.shop(d, "cid", cid);
        List<Element> lines = shop == null ? new ArrayList<>() : lines(d, cid, owner);
        if (lines.isEmpty()) return el("message", "購物車內沒有商品");
        StringBuilder b = new StringBuilder();
        for (Element l : lines) {
            Element g = goods(shop, text(l, "sg_id"));
            b.append("<list>").append(el("oc_id", text(l, "oc_id"), "cid", cid, "cst_id", text(g, "cst_id"), "sg_id", text(l, "sg_id"),
                    "wmid", owner, "title", text(g, "title"), "price", text(g, "price"), "user_count", text(l, "user_count"),
                    "sg_count", text(g, "count"), "size", text(l, "size"), "custom1", text(l, "custom1"), "custom2", text(l, "custom2"))).append("</list>");
        }
        int total = total(shop, lines);
        return b + el("sg_shipping", String.valueOf(freight(shop, total)), "sg_total", String.valueOf(total));
    }

    /** The device's cart becomes an order when a PayPal payment of its amount (goods + freight) was completed. */
    private static String placeOrder(StubServer.Data d, StubServer.Request r) {
        Element shop = ShopOrders.shop(d, "cid", r.get("cid"));
        List<Element> lines = shop == null ? new ArrayList<>() : lines(d, r.get("cid"), r.get("wmid"));
        if (lines.isEmpty()) return "購物車內沒有商品";
        if (r.get("name").isEmpty() || r.get("tel").isEmpty()) return "請填寫姓名與電話";
        int total = total(shop, lines);
        String amount = String.valueOf(total + freight(shop, total));
        Element paid = null;
        for (Element c : d.all("paypal_checkouts", "checkout")) {
            if (text(c, "status").equals("paid") && Double.parseDouble(text(c, "amt")) == Double.parseDouble(amount)) paid = c;
        }
        if (paid == null || !amount.equals(r.get("sg_total"))) return "查無此金額的 PayPal 付款";
        d.set(paid, "status", "ordered");
        d.add("paypal_orders", "order", "token", text(paid, "token"), "cid", r.get("cid"), "owner", r.get("wmid"), "name", r.get("name"),
                "tel", r.get("tel"), "email", r.get("email"), "address", r.get("address"), "memo", r.get("memo"), "total", amount);
        for (Element l : lines) l.getParentNode().removeChild(l);
        return "訂單已成立";
    }
}
