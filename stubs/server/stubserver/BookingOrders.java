package stubserver;

import org.w3c.dom.Element;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.Data.text;
import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

/**
 * Stand-in server orders of table booking (module 16), clinic booking (module 19) and the QR code
 * lookup (module 21): stores and clinics, their weekly slots, the bookings made (a slot takes
 * <seats> bookings a day; a booking of a full slot is refused) and the codes' targets.
 * Booking times are epoch seconds, read in this machine's time zone as the app writes them.
 */
final class BookingOrders {
    private BookingOrders() {
    }

    static void register(StubServer s, StubServer.Data d) {
        StubServer.Handler[] before = new StubServer.Handler[1];
        before[0] = s.on("get_module_content", r -> {
            if (r.get("moid").equals("16")) return reply("get_module_content", r.get("bsid").isEmpty()
                    ? records(d, "booking_stores", "store", "cid", "bsid", "title", "people", "address")
                    : slots(d, "booking", "bsid", r.get("bsid"), r.get("week"), "btid"));
            if (r.get("moid").equals("19")) {
                if (r.get("hcid").isEmpty()) return reply("get_module_content",
                        records(d, "clinics", "clinic", "hcid", "title", "address", "tel", "openhour", "cid"));
                if (r.get("week").isEmpty()) return reply("get_module_content", schedule(d, r.get("hcid")));
                return reply("get_module_content", slots(d, "clinic", "hcid", r.get("hcid"), r.get("week"), "htid", "txt"));
            }
            return before[0].answer(r);
        });

        s.on("get_bookings_store_pic", r -> reply("get_bookings_store_pic", el("icon", text(d.first("booking_module"), "icon"))));
        s.on("get_bookings_store_info", r -> reply("get_bookings_store_info", el("cus_message", text(d.first("booking_module"), "cus_message"))));
        s.on("get_hospital_clinic_pic", r -> reply("get_hospital_clinic_pic", el("icon", text(d.first("clinic_module"), "icon"))));
        s.on("get_hospital_clinic_info", r -> reply("get_hospital_clinic_info", el("cus_message", text(d.first("clinic_module"), "cus_message"))));

        // The app shows any reply's <message> and closes the form.
        s.on("add_content_booking_order", r -> {
            Element store = d.find("booking_stores", "store", "bsid", r.get("bsid"));
            String refused = refusal(d, "booking", "bsid", r);
            if (refused == null && store != null && (r.get("people").isEmpty()
                    || Integer.parseInt(r.get("people")) > Integer.parseInt(text(store, "people")))) {
                refused = "本店每筆訂位最多 " + text(store, "people") + " 位";
            }
            if (refused != null) return reply("add_content_booking_order", el("message", refused));
            book(d, "booking", r, "bsid", "people");
            return reply("add_content_booking_order", el("message", "訂位完成：" + text(store, "title") + " "
                    + when(r.get("booktime")) + "，" + r.get("people") + " 位。"));
        });

        // A refused clinic booking answers <error> (a toast; the form stays).
        s.on("add_content_hospital_order", r -> {
            String refused = refusal(d, "clinic", "hcid", r);
            if (refused == null && !r.get("sex").matches("[01]")) refused = "請選擇性別";
            if (refused != null) return reply("add_content_hospital_order", el("error", refused));
            book(d, "clinic", r, "hcid", "sex");
            Element clinic = d.find("clinics", "clinic", "hcid", r.get("hcid"));
            return reply("add_content_hospital_order", el("message", "掛號完成：" + text(clinic, "title") + " "
                    + when(r.get("booktime")) + "，請準時報到。"));
        });

        // The QR codes point here, on whatever host core_qrcode_host names: .../qrcode.php?qr_id=N
        s.on("/qrcode.php", r -> {
            Element qr = d.find("qr_codes", "qr", "qr_id", r.get("qr_id"));
            if (qr == null) return reply("get_content_qr", "");
            return reply("get_content_qr", fields(qr,
                    "aid", "cid", "moid", "apid", "cl_id", "clt_id", "title", "cst_id", "sg_id", "sec_id", "cps_id"));
        });
    }

    /** Each record as a <list> of the fields. */
    private static String records(StubServer.Data d, String parent, String tag, String... fields) {
        StringBuilder b = new StringBuilder();
        for (Element e : d.all(parent, tag)) b.append("<list>").append(fields(e, fields)).append("</list>");
        return b.toString();
    }

    private static String fields(Element e, String... fields) {
        StringBuilder b = new StringBuilder();
        for (String f : fields) b.append(el(f, text(e, f)));
        return b.toString();
    }

    /** The slots of a store or clinic on a weekday (the request names no date: the booking counts the seats of its day). */
    private static String slots(StubServer.Data d, String kind, String key, String id, String week, String... fields) {
        StringBuilder b = new StringBuilder();
        for (Element slot : d.all(kind + "_slots", "slot")) {
            if (!text(slot, key).equals(id) || !text(slot, "weeks").contains(week)) continue;
            b.append("<list>").append(fields(slot, fields)).append(el("time", text(slot, "time"))).append("</list>");
        }
        return b.length() > 0 ? b.toString() : el("message", "這一天已無可預約的時段，請選擇其他日期");
    }

    /** The clinic's open days of the next eight weeks, as yyyy-MM-dd. */
    private static String schedule(StubServer.Data d, String hcid) {
        Element clinic = d.find("clinics", "clinic", "hcid", hcid);
        StringBuilder b = new StringBuilder();
        LocalDate day = LocalDate.now();
        for (int k = 0; clinic != null && k < 56; k++, day = day.plusDays(1)) {
            if (text(clinic, "weeks").contains(String.valueOf(day.getDayOfWeek().getValue()))) {
                b.append("<list>").append(el("htid", hcid + "-" + day, "date", day.toString())).append("</list>");
            }
        }
        return b.toString();
    }

    /** Why a booking can't be taken (null when it can): contact, time, place, slot, seats. */
    private static String refusal(StubServer.Data d, String kind, String key, StubServer.Request r) {
        if (r.get("name").isEmpty() || r.get("tel").isEmpty()) return "請填寫姓名及電話";
        if (!r.get("booktime").matches("\\d+")) return "請選擇預約時間";
        LocalDateTime t = time(r.get("booktime"));
        String week = String.valueOf(t.getDayOfWeek().getValue());
        String hhmm = String.format("%02d:%02d", t.getHour(), t.getMinute());
        for (Element slot : d.all(kind + "_slots", "slot")) {
            if (!text(slot, key).equals(r.get(key)) || !text(slot, "weeks").contains(week) || !text(slot, "time").equals(hhmm)) continue;
            if (taken(d, kind, r.get(key), t.toLocalDate().toString(), hhmm) >= Integer.parseInt(text(slot, "seats"))) {
                return "此時段已額滿，請選擇其他時段";
            }
            return null;
        }
        return "此時段不開放預約";
    }

    private static int taken(StubServer.Data d, String kind, String id, String date, String time) {
        int n = 0;
        for (Element o : d.all(kind + "_orders", "order")) {
            if (text(o, "id").equals(id) && text(o, "date").equals(date) && text(o, "time").equals(time)) n++;
        }
        return n;
    }

    private static void book(StubServer.Data d, String kind, StubServer.Request r, String key, String extra) {
        LocalDateTime t = time(r.get("booktime"));
        Map<String, String> f = new TreeMap<>();
        for (String k : new String[]{"wmid", "name", "tel", "email", "memo", "booktime", extra}) f.put(k, r.get(k));
        Element o = d.add(kind + "_orders", "order", "id", r.get(key), "date", t.toLocalDate().toString(),
                "time", String.format("%02d:%02d", t.getHour(), t.getMinute()));
        for (Map.Entry<String, String> e : f.entrySet()) d.set(o, e.getKey(), e.getValue());
    }

    private static LocalDateTime time(String epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(epochSeconds)), ZoneId.systemDefault());
    }

    private static String when(String epochSeconds) {
        LocalDateTime t = time(epochSeconds);
        return String.format("%d/%02d/%02d %02d:%02d", t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute());
    }
}
