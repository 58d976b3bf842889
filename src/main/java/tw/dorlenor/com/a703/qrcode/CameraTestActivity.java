/*
 * Scans QR codes through the camera and opens the app screen a code points to. Each preview frame
 * goes to a ZBar ImageScanner. A code whose data starts with the app's QR host stops the preview
 * and sends a QRCodeEvent through ConnectionService. mHandler parses the XML reply into a
 * QRcodeObject and picks a screen by its moid; for moid 14 or 20 it first sends a GetSwitchEvent
 * and opens the store screen when that reply arrives. The camera is released in onPause and
 * reopened in onRestart or onResume, and the previewing and isScan flags are shared between the
 * camera callbacks and the reply handler.
 */
package tw.dorlenor.com.a703.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.AnalyticsApplication;
import tw.dorlenor.com.a703.ArticleActivity;
import tw.dorlenor.com.a703.BranchGoodsInfoActivity;
import tw.dorlenor.com.a703.CommodityActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.StoreListActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a703.connection.event.QRCodeEvent;
import tw.dorlenor.com.a703.object.QRcodeObject;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Scans QR codes with the camera and opens the content they point to.
 */

public class CameraTestActivity extends Activity {

    /**
     * Null when Camera.open failed or after releaseCamera; callers check it before opening a
     * preview.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private Button mBack;

    private boolean barcodeScanned = false;
    /**
     * Gates doAutoFocus, so the one-second focus loop stops calling the camera once the preview is
     * stopped or the camera is released.
     */
    private boolean previewing = true;
    private boolean isScan = false;

    private ImageScanner scanner;
    private TextView mTitle;

    // QR Code
    QRcodeObject qrObject;

    static {
        // Runs once when the class is initialized, so the native iconv library is loaded before
        // onCreate builds the ImageScanner.
        System.loadLibrary("iconv");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mTitle = (TextView) findViewById(R.id.album_title_name);
        if (getIntent().getStringExtra("title") != null) {
            mTitle.setText(getIntent().getStringExtra("title"));
        }

        // Created on the main thread, so the doAutoFocus runnables posted to it also run there.
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        preview = (FrameLayout) findViewById(R.id.cameraPreview);

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to every symbology; a density of 3 scans every third
        // column (X) and every third row (Y), which makes each frame cheaper to scan.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // If the camera cannot be opened, no preview is added and the screen shows only the title
        // and back button.
        if (mCamera != null) {
            // The preview view is given both callbacks; unlike openCamera, onCreate does not call
            // setPreviewCallback or startPreview itself.
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            preview.addView(mPreview);
        }

        mBack = (Button) findViewById(R.id.btn_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; releaseCamera also removes the preview
        // view.
        releaseCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop; the onResume that follows finds mCamera set and does
        // not open the camera a second time.
        openCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause without a stop, onRestart does not run, so the camera is opened here.
        if (mCamera == null) {
            openCamera();
        }
    }

    /**
     * Builds a fresh preview view for the new camera, starts frames and clears isScan so a scan
     * sent before the pause does not block new ones; on failure it returns without adding a view.
     */
    private void openCamera() {
        mCamera = getCameraInstance();
        if (mCamera == null) {
            return;
        }
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        preview.addView(mPreview);
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;
        isScan = false;
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Any exception, such as the camera being held by another app or absent, is swallowed and
        // null is returned; every caller checks for null.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e){
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Cleared before release so a doAutoFocus already posted to the handler skips
            // mCamera.autoFocus instead of calling it on a null camera.
            previewing = false;
            // Unhooks the frame callback before release so no frame reaches previewCb for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // Drops the preview view tied to the released camera; onRestart or onResume adds a
            // new one.
            preview.removeAllViews();
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * Camera callbacks arrive on the looper of the thread that opened the camera. The camera is
     * opened in onCreate, onRestart or onResume, so this runs on the main thread and may show
     * dialogs directly.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The size is read each frame and the bytes are read as Y800 (8-bit grey). The default
            // NV21 preview format begins with a full luminance plane, so for 640x480 ZBar uses the
            // first 307200 bytes.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found; zero means the frame holds no code
            // and the preview keeps running.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Stopping the preview and clearing the callback here means no more frames are
                // scanned while the server request or a dialog is pending.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();


                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    // isScan lets only the first matching symbol send a QRCodeEvent, even when one
                    // frame holds several matching codes. It is cleared again when the reply's aid
                    // does not match this app, when the request fails, or when the camera is
                    // opened again (onRestart or onResume).
                    if(sym.getData().startsWith(Utility.getQRCodeHost()) && !isScan) {
                        isScan = true;
                        barcodeScanned = true;
                        QRCodeEvent getContentQrEvent = new QRCodeEvent(sym.getData());
                        getContentQrEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(getContentQrEvent);
                    } else if(!sym.getData().startsWith(Utility.getQRCodeHost())) {
                        // Shown for each symbol in the frame whose data lacks the QR host;
                        // choosing the scan button restarts frames, the preview and the focus
                        // loop.
                        new AlertDialog.Builder(CameraTestActivity.this)
                                .setTitle(getResources().getString(R.string.qr_alert_warning))
                                .setMessage(getResources().getString(R.string.qr_alert_err))
                                .setPositiveButton(getResources().getString(R.string.qr_alert_scan), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        barcodeScanned = false;
                                        mCamera.setPreviewCallback(previewCb);
                                        mCamera.startPreview();
                                        previewing = true;
                                        mCamera.autoFocus(autoFocusCB);
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
                    // Each focus result, success or not, schedules the next doAutoFocus one second
                    // later; the chain ends once doAutoFocus finds previewing false, since nothing
                    // else reschedules it.
                    autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    // QR Code
    FrameLayout preview;
    /**
     * Hold the last values read from a GetSwitchEvent reply and keep them when a later reply lacks
     * the tag; mSwitch starts empty, which turns the login switch off.
     */
    String mName = "";
    String mSwitch = "";


    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message message) {
            // Messages from both QRCodeEvent and GetSwitchEvent arrive here and are told apart by
            // the event class name.
            final String className = getClassName(message);

            //QR Code
            if (className.equals(QRCodeEvent.class.getName())) {
                // handle event
                if (message.what == 10001) {
                    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;

                    try {
                        builder = domFactory.newDocumentBuilder();
                        // The reply string is encoded to UTF-8 bytes so the DOM parser reads it in
                        // that encoding.
                        InputSource is = new InputSource(new ByteArrayInputStream(((String) message.obj).getBytes("utf-8")));
                        Document doc = builder.parse(is);
                        Element root = (Element) doc.getDocumentElement();
                        // Only the first get_content_qr element is used; its child nodes fill the
                        // QRcodeObject fields read below.
                        Element data_element = (Element)root.getElementsByTagName("get_content_qr").item(0);

                        qrObject = new QRcodeObject();
                        qrObject.setQRcodeData(data_element.getChildNodes());

                        // The aid in the reply must equal the app's aid. If it matches but moid is
                        // none of 1, 2, 15, 14, 20 or 22, no branch runs and the preview is not
                        // restarted here.
                        if (qrObject.aid.equals(Utility.getAID())) {
                            if (qrObject.moid.equals("1")) {
                                // moid 1 opens ArticleActivity with aid, moid and apid; because it
                                // is started for a result, its return ends this screen through
                                // onActivityResult.
                                Intent intent = new Intent(CameraTestActivity.this,
                                        ArticleActivity.class);
                                intent.putExtra("aid", qrObject.aid);
                                intent.putExtra("moid", qrObject.moid);
                                intent.putExtra("apid", qrObject.apid);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } else if (qrObject.moid.equals("2")) {
                                Intent intent = new Intent(CameraTestActivity.this,
                                        ArticleActivity.class);
                                intent.putExtra("aid", qrObject.aid);
                                intent.putExtra("moid", qrObject.moid);
                                intent.putExtra("apid", qrObject.apid);
                                intent.putExtra("cid", qrObject.cid);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } else if (qrObject.moid.equals("15")) {
                                Intent intent = new Intent(CameraTestActivity.this,
                                        ArticleActivity.class);
                                intent.putExtra("aid", qrObject.aid);
                                intent.putExtra("moid", qrObject.moid);
                                intent.putExtra("apid", qrObject.apid);
                                intent.putExtra("cid", qrObject.cid);
                                intent.putExtra("clt_id", qrObject.clt_id);
                                intent.putExtra("cl_id", qrObject.cl_id);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } else if (qrObject.moid.equals("14") || qrObject.moid.equals("20")) {
                                // Fetch the login switch before opening the store module
                                Utility.setIsCashFlow(qrObject.moid.equals("20"));
                                GetSwitchEvent action = new GetSwitchEvent(
                                        CameraTestActivity.this,
                                        qrObject.aid,
                                        qrObject.moid,
                                        qrObject.apid,
                                        "3",
                                        0);
                                // The reply comes back to this same handler in the GetSwitchEvent
                                // branch, which reads the qrObject field saved above.
                                action.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(action);
                            }
                            else if(qrObject.moid.equals("22")) {
                                // moid 22 uses the app's aid, which the check above makes equal to
                                // qrObject.aid. It is started without a result, so
                                // onActivityResult is not called and this screen stays open under
                                // it.
                                Intent intent = new Intent(CameraTestActivity.this, BranchGoodsInfoActivity.class);
                                intent.putExtra("aid", Utility.getAID());
                                intent.putExtra("moid", qrObject.moid);
                                intent.putExtra("apid", qrObject.apid);
                                intent.putExtra("cid", qrObject.cid);
                                intent.putExtra("cps_id", qrObject.cps_id);
                                intent.putExtra("sg_id", qrObject.sg_id);

                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                        else {
                            // Cleared so the next matching code can send a new request after the
                            // dialog restarts the preview.
                            isScan = false;

                            new AlertDialog.Builder(CameraTestActivity.this)
                                    .setTitle(getResources().getString(R.string.qr_alert_warning))
                                    .setMessage(getResources().getString(R.string.qr_alert_err))
                                    .setPositiveButton(getResources().getString(R.string.qr_alert_scan), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            barcodeScanned = false;
                                            mCamera.setPreviewCallback(previewCb);
                                            mCamera.startPreview();
                                            previewing = true;
                                            mCamera.autoFocus(autoFocusCB);
                                        }
                                    })
                                    .show();

                        }
                    } catch (SAXException e) {
                        // Parse failures are only printed; neither isScan nor the preview is reset
                        // in these catch blocks.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request clears the scan flags and restarts frames and focusing, but
                    // only while the camera is still held, since onPause may have released it.
                    isScan = false;
                    barcodeScanned = false;
                    if (mCamera != null) {
                        mCamera.setPreviewCallback(previewCb);
                        mCamera.startPreview();
                        previewing = true;
                        mCamera.autoFocus(autoFocusCB);
                    }
                }
            } else if (className.equals(GetSwitchEvent.class.getName())) {
                // handle event
                if (message.what == 10001) {

                    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;
                    try {
                        builder = domFactory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(((String) message.obj).getBytes("utf-8")));
                        Document doc = builder.parse(is);
                        Element root = (Element) doc.getDocumentElement();

                        // The name and switch tags are optional; when one is missing, the value
                        // from an earlier reply stays in place.
                        if (root.getElementsByTagName("name").item(0) != null) {
                            Element eventObj = (Element) root.getElementsByTagName("name").item(0);
                            mName = eventObj.getFirstChild().getNodeValue();
                        }
                        if (root.getElementsByTagName("switch").item(0) != null) {
                            Element switchelement = (Element) root.getElementsByTagName("switch").item(0);
                            mSwitch = switchelement.getFirstChild().getNodeValue();
                        }

                        // Only the exact string "1" turns the login switch on; any other value,
                        // including an empty one, turns it off.
                        if (mSwitch.equals("1")) {
                            Utility.setLoginSwitch(true);
                        } else {
                            Utility.setLoginSwitch(false);
                        }

                        // A non-empty sg_id opens CommodityActivity for that item; an empty one
                        // opens StoreListActivity. Both pass cst_id and title.
                        if(!qrObject.sg_id.equals("")) {
                            Intent intent = new Intent(CameraTestActivity.this,
                                    CommodityActivity.class);
                            intent.putExtra("aid", qrObject.aid);
                            intent.putExtra("moid", qrObject.moid);
                            intent.putExtra("apid", qrObject.apid);
                            intent.putExtra("cid", qrObject.cid);
                            intent.putExtra("cst_id", qrObject.cst_id);
                            intent.putExtra("sg_id", qrObject.sg_id);
                            intent.putExtra("title", qrObject.title);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                        else {
                            Intent intent = new Intent(CameraTestActivity.this,
                                    StoreListActivity.class);
                            intent.putExtra("aid", qrObject.aid);
                            intent.putExtra("moid", qrObject.moid);
                            intent.putExtra("apid", qrObject.apid);
                            intent.putExtra("cid", qrObject.cid);
                            intent.putExtra("cst_id", qrObject.cst_id);
                            intent.putExtra("title", qrObject.title);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Get tracker.
        Tracker t = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();

        // Set screen name.
        t.setScreenName("M021");

        // The user id is attached only when LCRMUtility returns an account, so anonymous users
        // send screen views without it.
        if (com.bellero.lcrmlibrary.tool.LCRMUtility.getUserAccount(this) != null)
            t.set("userId", com.bellero.lcrmlibrary.tool.LCRMUtility.getUserAccount(this).card_num);
        t.set("aid", "703");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a launched screen, whatever its request or result code, finishes this
        // scanner and returns to the screen that opened it.
        this.finish();
    }
}
