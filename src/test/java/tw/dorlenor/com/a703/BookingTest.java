/*
 * Exercises the booking forms and the QR scanner from the home screen. Each booking test signs in,
 * fills the form, picks a date through spinner positions that are worked out from today, takes a
 * time slot and confirms it. The assertions then check the success text and the record that the
 * server stored. The scanner tests feed the camera PNG frames that zxing encodes, and they check
 * which screen each code opens.
 */
package tw.dorlenor.com.a703;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10-12: table booking, clinic booking and the QR scanner, from the home screen. */
public class BookingTest extends AppTest {

    private void signIn() {
        AccountObject account = new AccountObject();
        account.card_num = "M0001";
        account.name = "王小明";
        // The photo URL points at the server's /img/ path, which orders() leaves out.
        account.photo = "http://127.0.0.1:18080/img/m0001.png";
        LCRMUtility.setUserAccount(app.app(), account);
    }

    /** Picks the date on the form's year/month/day spinners. */
    private void pickDate(LocalDate day) {
        // Converts the date into spinner positions. The year is an offset from the current year,
        // and month and day are 0-based. For example, a day one week ahead that falls in next
        // year's January picks year item 1, month item 0 and day item 0. So the year spinner must
        // start at the current year.
        app.item("select_year", day.getYear() - LocalDate.now().getYear());
        app.item("select_month", day.getMonthValue() - 1);
        app.item("select_day", day.getDayOfMonth() - 1);
    }

    /** The next day (from today) on one of the weekdays, 1 = Monday. */
    private static LocalDate next(String weekdays) {
        // The search starts at today itself, so today counts when it matches. Passing 123456 gives
        // the first Monday-to-Saturday day, and passing 7 gives the next Sunday. The string must
        // hold at least one digit from 1 to 7, or the loop never ends.
        LocalDate d = LocalDate.now();
        while (!weekdays.contains(String.valueOf(d.getDayOfWeek().getValue()))) d = d.plusDays(1);
        return d;
    }

    /** A camera frame with a QR code of text, made with zxing's encoder. */
    private static String qr(String text) throws Exception {
        // The encoder gives a 240 by 240 matrix. Set cells become black pixels and the rest white,
        // and the image goes to a temp PNG that is removed when the JVM exits. Its path is what
        // app.camera takes as a frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    private void openScanner() {
        // The scanner is always entered from home, and the check makes a failed navigation fail
        // here instead of at the first camera frame.
        app.launch(LogoActivity.class, null);
        app.tap("\"掃描QR碼\"");
        assertEquals(CameraTestActivity.class, app.top().getClass());
    }

    @Test
    public void tableBookingTakesASlotAndTheServersMessageClosesTheForm() {
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"線上訂位\"");
        String form = app.screen();
        // Because the member is signed in, the form shows the branch and the member's name, and
        // the login mask is absent.
        assertTrue(form, form.contains("信義店") && form.contains("王小明") && !form.contains("unlogin_mask"));
        app.type("name_edit", "王小明");
        app.type("tel_edit", "0912345678");
        // People item 1 is stored by the server as 2 people, as the last assertion of this test
        // shows.
        app.item("select_people", 1);
        app.tap("book_send");
        assertTrue(app.screen().contains("18:00"));
        app.tap("\"18:00\"");
        app.tap("finish_send");
        // Booking takes three steps: the form, a slot, and then the confirm dialog.
        app.dialog("確定");

        // The expected date is today in ISO form with its dashes turned into slashes, which is the
        // format the app shows.
        assertTrue(app.screen().contains("訂位完成：信義店 " + LocalDate.now().toString().replace('-', '/') + " 18:00，2 位。"));
        app.dialog("返回");
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("2", StubServer.Data.text(server.data().first("booking_orders"), "people"));
    }

    @Test
    public void clinicBookingChecksTheScheduleAndTakesASlot() {
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"診所掛號\"");
        assertTrue(app.screen().contains("家醫科診所"));
        app.type("name_edit", "王小明");
        app.type("tel_edit", "0912345678");
        // Sex item 1 is sent as 1, and the clinic_orders check below reads it back.
        app.item("select_sex", 1);
        LocalDate day = next("123456");
        pickDate(day);
        app.tap("book_send");
        app.tap("\"09:00\"");
        app.tap("finish_send");
        app.dialog("確定");

        assertTrue(app.screen().contains("掛號完成：家醫科診所 " + day.toString().replace('-', '/') + " 09:00"));
        app.dialog("返回");
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("1", StubServer.Data.text(server.data().first("clinic_orders"), "sex"));
    }

    @Test
    public void scannedShopCodeOpensTheGoodsOfTheCardCart() throws Exception {
        Utility.setIsCashFlow(false);
        // The property applies only to this scan. The finally block clears it even when the scan
        // throws, so later tests see no override.
        System.setProperty("core_qrcode_host", "http://localhost:18080/qrcode.php"); // a host name
        openScanner();
        try {
            app.camera(qr(Utility.getQRCodeHost() + "?qr_id=4"));
        } finally {
            System.clearProperty("core_qrcode_host");
        }

        assertEquals(CommodityActivity.class, app.top().getClass());
        assertEquals("201", app.top().getIntent().getStringExtra("sg_id"));
        assertTrue(app.screen().contains("咖啡禮盒"));
        // At the start of the test the flag was false, so scanning a shop code must be what
        // switches cash flow on.
        assertTrue(Utility.isCashFlow());
    }

    @Test
    public void formWithoutContactStaysOnTheFirstStep() {
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"線上訂位\"");
        app.type("name_edit", "王小明");
        app.tap("book_send");
        String s = app.screen();
        assertTrue(s, s.contains("book_send") && s.contains("toast: " + app.app().getString(R.string.book_alert_full_data)));
        assertFalse(orders().contains("add_content_booking_order"));
    }

    @Test
    public void aSlotFullOnOneDayIsTakenOnALaterDate() {
        // An order already at 18:00 today makes today's slot full, but the same slot one week
        // later must still be bookable.
        server.data().add("booking_orders", "order", "id", "1", "date", LocalDate.now().toString(), "time", "18:00");
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"線上訂位\"");
        app.type("name_edit", "王小明");
        app.type("tel_edit", "0912345678");
        LocalDate day = LocalDate.now().plusWeeks(1);
        pickDate(day);
        app.tap("book_send");
        app.tap("\"18:00\"");
        app.tap("finish_send");
        app.dialog("確定");
        assertTrue(app.screen().contains("訂位完成：信義店 " + day.toString().replace('-', '/') + " 18:00"));
    }

    @Test
    public void aClosedDayOffersNoClinicSlots() {
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"診所掛號\"");
        app.type("name_edit", "王小明");
        app.type("tel_edit", "0912345678");
        // The clinic takes no bookings on Sundays, so the app shows the not-bookable text and
        // lists no slots.
        pickDate(next("7"));
        app.tap("book_send");
        assertTrue(app.screen().contains(app.app().getString(R.string.book_alert_not_book)));
    }

    @Test
    public void clinicLogoutBringsBackTheLoginMask() {
        signIn();
        app.launch(LogoActivity.class, null);
        app.tap("\"診所掛號\"");
        // Logging out on the clinic form brings the mask back, and tapping the mask opens the
        // library's login screen.
        app.tap("user_logout");
        assertTrue(app.screen().contains("unlogin_mask"));
        app.tap("login_layout");
        assertEquals(com.bellero.lcrmlibrary.IndexActivity.class, app.top().getClass());
    }

    @Test
    public void aForeignCodeShowsTheDialogAndScanningGoesOn() throws Exception {
        openScanner();
        // A code from another site brings up the error dialog. Its scan button has to put the
        // camera back to work for the next frame.
        app.camera(qr("https://www.example.org/menu"));
        assertTrue(app.screen().contains(app.app().getString(R.string.qr_alert_err)));
        app.dialog(app.app().getString(R.string.qr_alert_scan));
        // A code on the app's own QR host with qr_id 7 also fails, so the host alone is not
        // enough. Only qr_id 2 opens its article, cid 2022.
        app.camera(qr(Utility.getQRCodeHost() + "?qr_id=7"));
        assertTrue(app.screen().contains(app.app().getString(R.string.qr_alert_err)));
        app.dialog(app.app().getString(R.string.qr_alert_scan));
        app.camera(qr(Utility.getQRCodeHost() + "?qr_id=2"));
        assertEquals(ArticleActivity.class, app.top().getClass());
        assertEquals("2022", app.top().getIntent().getStringExtra("cid"));
    }
}
