/*
 * Lets the signed-in member edit their profile and upload a new picture, using a form whose rows
 * come from the server. onCreate fills the fixed name, account and email views from the stored
 * account and queues a GetMemberEditField request. mHandler parses each XML reply, builds one row
 * per field into mDataLayout and records it in mRegisterData. An address field starts a chain of
 * GetSystemMapEvent requests (country, then state, city and area), with mLocalData holding the
 * chosen ids shared by the handler and AreaItemAdapter. Saving runs checkRegisterData to gather
 * values into registerData and sends UpdateMemberInfoEvent; the picture button goes through
 * gallery or camera, then CropImage, then UploadPicEvent.
 */
package com.bellero.lcrmlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberEditField;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.UpdateMemberInfoEvent;
import com.bellero.lcrm.connection.event.UploadPicEvent;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.MemberEditDetailObject;
import com.bellero.lcrm.object.MemberEditObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.RegitserItemObject;
import com.bellero.lcrm.tool.UploadCallback;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.tool.RealPathUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MemberInfoEditActivity extends Activity implements OnClickListener {

    /**
     * Shows the card_num of the signed-in account; its text is never read back or sent on save.
     */
    private TextView mAccount;
    /**
     * New password; leaving it empty keeps the current one, because checkRegisterData adds key "3"
     * only when this has text.
     */
    private EditText mPW;
    /**
     * Must equal mPW character for character whenever mPW is not empty, or the save is refused.
     */
    private EditText mPWConfirm;
    private RelativeLayout mBtnSave;
    private RelativeLayout mBtnBack;

    private Context mContext;

    /**
     * Carries moid and apid from the "module" intent extra; without that extra mMoid and mApid
     * stay null and go as null into both the field request and the update request.
     */
    private MemberModuleObject mModule;
    private TextView mName;
    /**
     * Starts with the stored account value and is overwritten by the email field value from the
     * server; its text goes into UpdateMemberInfoEvent as its own argument, apart from
     * registerData.
     */
    private EditText mEmail;
    private ImageView mIcon;
    private ImageView mBtnUpload;

    private static final int ID_CROP = 10234;
    /**
     * Request codes that tell camera and gallery results apart in onActivityResult; the crop
     * result comes back under CropImage's own code instead.
     */
    public static final int REQUESTCODE_CAMERA = 4097;
    public static final int REQUESTCODE_PHOTO = 4096;
    /**
     * File Uri the camera app writes the full photo to; it is saved in onSaveInstanceState so a
     * recreated activity can still crop the photo when the camera returns.
     */
    private Uri imageUri;
    private static final String GOOGLE_APP_PHOTO = "content://com.google.android.apps.";
    private Dialog mAlertDialog;
    private View mAlertView;
    private LayoutInflater mInflater;
    private String mMoid;
    private String mApid;
    /**
     * Container that receives every row built from the server's field list, in the order the
     * handler adds them.
     */
    private LinearLayout mDataLayout;
    private RelativeLayout mInfo;
    private ImageView mClose;
    /**
     * One dialog shared by every pick list on the screen; each selector replaces its content
     * before showing it, and each adapter dismisses it after a pick.
     */
    private Dialog mSelectDialog;

    /**
     * Parsed field description from the GetMemberEditField reply: the email and phone entries plus
     * the generic datas list.
     */
    private MemberEditDetailObject mMemberData;
    /**
     * The year, month and day option lists are filled once, by the first date row built, and all
     * date rows share them; every month offers 31 days.
     */
    private List<String> yearList = new ArrayList<String>();
    private List<String> monthList = new ArrayList<String>();
    private List<String> dayList = new ArrayList<String>();
    /**
     * Maps each field description to its inflated row so checkRegisterData can read the inputs
     * back; as a HashMap it iterates in hash order, not screen order.
     */
    private Map<MemberEditObject, View> mRegisterData = new HashMap<MemberEditObject, View>();
    /**
     * Values to send, keyed by field_id; checkRegisterData clears and refills it on every save
     * attempt.
     */
    private Map<String, String> registerData = new HashMap<String, String>();
    private ImageView mBtnClose;
    /**
     * Option lists for the four address levels; each list is cleared and refilled when the reply
     * for its level arrives.
     */
    private List<MapObject> mCountryObjs = new ArrayList<MapObject>();
    private List<MapObject> mStateObjs = new ArrayList<MapObject>();
    private List<MapObject> mCityObjs = new ArrayList<MapObject>();
    private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
    /**
     * Used only to find the current year, which is the first entry of yearList.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * One adapter serves all four address selectors; setData switches it to the tapped level just
     * before the dialog opens.
     */
    private AreaItemAdapter mAddAdapter;
    private String mCertificationType = "0";
    /**
     * Row of the address field (type 7); map replies look up the four selection labels in it.
     * While no such row exists it stays null and replies only refill the lists; if the form has
     * several, the last one built is kept.
     */
    private View mTmpView;
    private EditText mAddress;

    private EditText mPhone;
    /**
     * Currently chosen address ids smcoid, smsid, smcid and smaid, where "0" means none chosen yet
     * and the next reply picks the first entry. It is replaced with the server defaults when the
     * address row is built, and its ids are sent on save.
     */
    private MapObject mLocalData;
    /**
     * Cropped image file handed to UploadPicEvent.
     */
    private File mImgFile;
    private String mPath;

    /**
     * Restores the camera target, binds the fixed views, fills them from the stored account and
     * queues the request for the editable fields. The dynamic rows appear later, when mHandler
     * receives the GetMemberEditField reply, so nothing in mRegisterData exists right after
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the activity is recreated; restoring imageUri
        // lets a camera result that arrives after recreation still be cropped.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        mMemberData = new MemberEditDetailObject();
        mContext = this;
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_member_edit);
        mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mBtnSave = (RelativeLayout) findViewById(R.id.btn_register_send);
        mName = (EditText) findViewById(R.id.member_name);
        mAccount = (EditText) findViewById(R.id.member_account);
        mPW = (EditText) findViewById(R.id.member_pw);
        mPWConfirm = (EditText) findViewById(R.id.member_pw_confirm);
        mEmail = (EditText) findViewById(R.id.member_email);
        mBtnUpload = (ImageView) findViewById(R.id.pic_bottom);
        mIcon = (ImageView) findViewById(R.id.member_pic);
        mBtnClose = (ImageView) findViewById(R.id.btn_close);
        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mAddAdapter = new AreaItemAdapter(mContext);

        mName.setText(LCRMUtility.getUserAccount(mContext).name);
        mAccount.setText(LCRMUtility.getUserAccount(mContext).card_num);
        // Picasso loads the stored photo address asynchronously into mIcon; a later successful
        // upload replaces it the same way.
        Picasso.with(mContext)
                .load(LCRMUtility.getUserAccount(mContext).photo)
                .into(mIcon);
        // Until an address row is built, mLocalData holds country and state "1" and leaves smcid
        // and smaid unset here; those are the ids a save sends when the form has no address field.
        mLocalData = new MapObject();
        mLocalData.smcoid = "1";
        mLocalData.smsid = "1";

        // Both ids must be read before the field request below is built, because that request
        // copies mMoid and mApid.
        if (getIntent().getSerializableExtra("module") != null) {
            mModule = (MemberModuleObject) getIntent().getSerializableExtra("module");
            mMoid = mModule.moid;
            mApid = mModule.apid;
        }
        mEmail.setText(LCRMUtility.getUserAccount(mContext).account);
        // The reply comes back through mHandler under the GetMemberEditField class name, where the
        // form rows are built.
        GetMemberEditField event = new GetMemberEditField(this,
                mMoid,
                mApid,
                LCRMUtility.getUserAccount(mContext).m_id,
                "1");
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);
        mInflater = LayoutInflater.from(this);
        mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
        mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
        mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
        mClose = (ImageView) findViewById(R.id.btn_close);
        mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
        mAddAdapter = new AreaItemAdapter(mContext);
        // A VmPolicy built with no detections replaces the process VM policy, so no StrictMode VM
        // check applies, including the one that rejects file: Uris such as imageUri in intents
        // sent to other apps.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Asks for storage and camera access at start; the return value is ignored and the form
        // loads either way.
        checkPermissions();

    }

    /**
     * Keeps the camera target across recreation; a null imageUri is stored as null and restored as
     * null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Handles three results: gallery and camera images both go to CropImage for a square crop, and
     * the crop result is uploaded. Any result other than RESULT_OK returns at once, so a cancelled
     * pick, shot or crop leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri myUri;
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        // The crop result Uri is turned into java.net.URI to build a File;
                        // File(URI) accepts only an absolute file: URI, and a URISyntaxException
                        // is just printed with no upload.
                        mImgFile = new File(new URI(resultUri.toString()));
                        if (mImgFile != null) {
                            // The upload sends the member id and the local file path; the reply
                            // arrives in the UploadCallback below.
                            new UploadPicEvent(mContext,
                                    LCRMUtility.getUserAccount(mContext).m_id,
                                    mImgFile.getPath(),
                                    new UploadCallback() {

                                        @Override
                                        public void onProgress(float progress) {

                                        }

                                        @Override
                                        public void onFinish(String data) {

                                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                            DocumentBuilder builder;
                                            try {
                                                builder = factory.newDocumentBuilder();
                                                Document document = builder.parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
                                                Element element = document.getDocumentElement();
                                                NodeList statusCode = element.getElementsByTagName("statusCode");
                                                if (statusCode.getLength() > 0) {
                                                    if (((Element) statusCode.item(0)).getFirstChild().getNodeValue().equals("V000")) {
                                                        NodeList nodes = element.getElementsByTagName("pic");
                                                        if (nodes.getLength() > 0) {
                                                            Element member = (Element) nodes.item(0);
                                                            if (member.getFirstChild().getNodeValue() != null) {
                                                                Picasso.with(mContext)
                                                                        .load(member.getFirstChild().getNodeValue().toString())
                                                                        .into(mIcon);
                                                            }
                                                        }

                                                    } else {
                                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.member_edit_upload_fail), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (ParserConfigurationException e) {
                                                e.printStackTrace();
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            } catch (SAXException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFaild(String data) {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.member_edit_upload_fail), Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .post();
                        }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Gallery pick: the file path is resolved per API level but only logged; the crop
            // works from the original content Uri.
            case REQUESTCODE_PHOTO:
                try {
                    myUri = data.getData();
                    String path;
                    // API 19 and up, 11 to 18, and below 11 each use their own resolver; since all
                    // three share one try block, a resolver that throws also stops the crop.
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = RealPathUtil.getRealPathFromURI_API19(mContext, myUri);
                        BelleRoLog.d("photogallerypp" + path);
                    } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 18) {
                        path = RealPathUtil.getRealPathFromURI_API11to18(mContext, myUri);
                        BelleRoLog.d("photogallerypp" + path);
                    } else {
                        path = RealPathUtil.getRealPathFromURI_BelowAPI11(mContext, myUri);
                        BelleRoLog.d("photogallerypp" + path);
                    }

                    // Crops to a 1:1 aspect and asks for a 200 by 200 result; the output returns
                    // to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE, which starts the
                    // upload.
                    CropImage.activity(myUri)
                            .setAspectRatio(1, 1)
                            .setRequestedSize(200, 200)
                            .start(MemberInfoEditActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Not Support The File Format", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUESTCODE_CAMERA:
                // imageUri is null only if the photo item was never chosen. The thumbnail in the
                // "data" extra is then saved
                // to temp.png, but no crop or upload follows.
                if (imageUri == null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    File outputFileUri = new File(Environment.getExternalStorageDirectory(), "temp.png");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(outputFileUri);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // PNG is lossless, so Bitmap.compress ignores the quality value 85 for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);

                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The camera app wrote the full-size photo to temp.jpg through EXTRA_OUTPUT;
                    // the crop reads it from imageUri.
                    CropImage.activity(imageUri)
                            .setAspectRatio(1, 1)
                            .setRequestedSize(200, 200)
                            .start(MemberInfoEditActivity.this);
                }
                break;
        }
    }

    /**
     * One handler receives the replies of every request this activity queues. getClassName(msg)
     * selects the branch (address lists, form fields or save result), and each branch acts only
     * when msg.what is 10001.
     */
    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Address list replies; msg.arg1 tells which level the list belongs to, as set by
            // setInfoType on the request.
            if (getClassName(msg).equals(GetSystemMapEvent.class.getName())) {
                if (msg.what == 10001) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element element = document.getDocumentElement();
                        // Each list element becomes one MapObject through setDatas; an empty reply
                        // leaves the level's list empty.
                        NodeList dataNodes = element.getElementsByTagName("list");

                        // arg1: 0 country, 1 state, 2 city, 3 area
                        switch (msg.arg1) {
                            // Country level: after refilling the list, a non-zero smcoid selects
                            // the matching country label, and a matching id that is missing leaves
                            // the label unchanged. When smcoid is "0" the first country becomes
                            // the selection. A state request for smcoid follows even when the list
                            // is empty.
                            case 0:
                                if (!mCountryObjs.isEmpty()) {
                                    mCountryObjs.clear();
                                }
                                for (int i = 0; i < dataNodes.getLength(); i++) {
                                    Element member = (Element) dataNodes.item(i);
                                    MapObject mdata = new MapObject();
                                    mdata.setDatas(member.getChildNodes());
                                    mCountryObjs.add(mdata);
                                }

                                if (mTmpView != null) {
                                    TextView mCountry = (TextView) mTmpView.findViewById(R.id.selcet_country);
                                    if (mCountryObjs.size() > 0) {
                                        if (!mLocalData.smcoid.equals("0")) {
                                            for (int i = 0; i < mCountryObjs.size(); i++) {
                                                if (mLocalData.smcoid.equals(mCountryObjs.get(i).smcoid)) {
                                                    mCountry.setText(mCountryObjs.get(i).country);
                                                    break;
                                                }
                                            }
                                        } else {
                                            mLocalData.smcoid = mCountryObjs.get(0).smcoid;
                                            mCountry.setText(mCountryObjs.get(0).country);
                                        }
                                    }

                                }
                                // Continues the chain: the state reply in turn requests cities,
                                // and the city reply requests areas, so one country reply leads to
                                // three more requests.
                                GetSystemMapEvent state = new GetSystemMapEvent(MemberInfoEditActivity.this,
                                        mLocalData.smcoid,
                                        null,
                                        null,
                                        null);
                                state.setInfoType(1);
                                state.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(state);
                                break;
                            // State level, same rules as the country level but on smsid; its reply
                            // then requests cities for the chosen country and state.
                            case 1:

                                if (!mStateObjs.isEmpty()) {
                                    mStateObjs.clear();
                                }
                                for (int i = 0; i < dataNodes.getLength(); i++) {
                                    Element member = (Element) dataNodes.item(i);
                                    MapObject mdata = new MapObject();
                                    mdata.setDatas(member.getChildNodes());
                                    mStateObjs.add(mdata);
                                }

                                if (mTmpView != null) {
                                    TextView mState = (TextView) mTmpView.findViewById(R.id.selcet_state);
                                    if (mStateObjs.size() > 0) {
                                        if (!mLocalData.smsid.equals("0")) {
                                            for (int i = 0; i < mStateObjs.size(); i++) {
                                                if (mLocalData.smsid.equals(mStateObjs.get(i).smsid)) {
                                                    mState.setText(mStateObjs.get(i).state);
                                                    break;
                                                }
                                            }
                                        } else {
                                            mLocalData.smsid = mStateObjs.get(0).smsid;
                                            mState.setText(mStateObjs.get(0).state);
                                        }
                                    }
                                }
                                // Lower levels are passed as null here, while the city reply below
                                // passes "0" for the area; the request builder decides what each
                                // form means.
                                GetSystemMapEvent city = new GetSystemMapEvent(MemberInfoEditActivity.this,
                                        mLocalData.smcoid,
                                        mLocalData.smsid,
                                        null,
                                        null);
                                city.setInfoType(2);
                                city.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(city);
                                break;
                            // City level, same selection rules on smcid; its reply requests areas
                            // for the chosen country, state and city.
                            case 2:

                                if (!mCityObjs.isEmpty()) {
                                    mCityObjs.clear();
                                }
                                for (int i = 0; i < dataNodes.getLength(); i++) {
                                    Element member = (Element) dataNodes.item(i);
                                    MapObject mdata = new MapObject();
                                    mdata.setDatas(member.getChildNodes());
                                    mCityObjs.add(mdata);
                                }

                                if (mTmpView != null) {
                                    TextView mCity = (TextView) mTmpView.findViewById(R.id.selcet_city);
                                    if (mCityObjs.size() > 0) {
                                        if (!mLocalData.smcid.equals("0")) {
                                            for (int i = 0; i < mCityObjs.size(); i++) {
                                                if (mLocalData.smcid.equals(mCityObjs.get(i).smcid)) {
                                                    mCity.setText(mCityObjs.get(i).city);
                                                    break;
                                                }
                                            }
                                        } else {
                                            mLocalData.smcid = mCityObjs.get(0).smcid;
                                            mCity.setText(mCityObjs.get(0).city);
                                        }
                                    }
                                }
                                // The last id is a literal "0", so the area request never carries
                                // the stored smaid.
                                GetSystemMapEvent area = new GetSystemMapEvent(MemberInfoEditActivity.this,
                                        mLocalData.smcoid,
                                        mLocalData.smsid,
                                        mLocalData.smcid,
                                        "0");
                                area.setInfoType(3);
                                area.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(area);

                                break;
                            // Area level ends the chain: the label is chosen by smaid, or the
                            // first area is taken when smaid is "0", and no further request is
                            // queued.
                            case 3:

                                if (!mAreaObjs.isEmpty()) {
                                    mAreaObjs.clear();
                                }
                                for (int i = 0; i < dataNodes.getLength(); i++) {
                                    Element member = (Element) dataNodes.item(i);
                                    MapObject mdata = new MapObject();
                                    mdata.setDatas(member.getChildNodes());
                                    mAreaObjs.add(mdata);
                                }
                                if (mTmpView != null) {
                                    TextView mArea = (TextView) mTmpView.findViewById(R.id.selcet_zone);
                                    if (mAreaObjs.size() > 0) {
                                        if (mLocalData.smaid.equals("0")) {
                                            mArea.setText(mAreaObjs.get(0).area);
                                            mLocalData.smaid = mAreaObjs.get(0).smaid;
                                        } else {
                                            for (int i = 0; i < mAreaObjs.size(); i++) {
                                                if (mLocalData.smaid.equals(mAreaObjs.get(i).smaid)) {
                                                    mArea.setText(mAreaObjs.get(i).area);
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                                break;
                        }

                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } else if (getClassName(msg).equals(GetMemberEditField.class.getName())) {
                // Builds the form from the reply: the email row, then the phone row, then one row
                // per datas entry in list order, each added to mDataLayout and registered in
                // mRegisterData. Only the first get_module_content element is used.
                if (msg.what == 10001) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element element = document.getDocumentElement();
                        NodeList member = element.getElementsByTagName("get_module_content");
                        Element data = (Element) member.item(0);
                        mMemberData.setDetailDatas(data.getChildNodes());
                        // One LayoutParams is shared by every row: full width, content height and
                        // margins of 10 on left, right and top, which LayoutParams takes as
                        // pixels.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = 10;
                        params.rightMargin = 10;
                        params.topMargin = 10;

                        // The email row appears when its field_type is not empty; its input is
                        // disabled and its value is copied into mEmail, which is what a save sends
                        // as the email.
                        if (!mMemberData.email.field_type.equals("")) {
                            View view = mInflater.inflate(R.layout.view_edit_type_email_field, null);
                            TextView title = (TextView) view.findViewById(R.id.field_title);
                            EditText input = (EditText) view.findViewById(R.id.input_string);
                            input.setHint(mMemberData.email.hint_title);
                            input.setText(mMemberData.email.field_value);
                            mEmail.setText(mMemberData.email.field_value);
                            StringBuffer buffer = new StringBuffer();
                            // Required fields get a red asterisk before the black title and colon;
                            // for a required show_title of Email the label reads *Email: with only
                            // the asterisk in red.
                            if (mMemberData.email.is_required.equals("1")) {
                                title.setText(Html.fromHtml(buffer.append("<font color='red'>")
                                        .append("*")
                                        .append("</font>")
                                        .append("<font color='black'>")
                                        .append(mMemberData.email.show_title)
                                        .append(":")
                                        .append("</font>")
                                        .toString()));
                            } else {
                                title.setText(Html.fromHtml(buffer.append("<font color='black'>")
                                        .append(mMemberData.email.show_title)
                                        .append(":")
                                        .append("</font>")
                                        .toString()));
                            }
                            input.setEnabled(false);
                            mDataLayout.addView(view, params);
                            mRegisterData.put(mMemberData.email, view);
                        }
                        // The phone row is skipped only when field_type is exactly "0", unlike the
                        // email row, which is skipped on an empty type; it reuses the type 3
                        // layout.
                        if (!mMemberData.phone.field_type.equals("0")) {
                            View view = mInflater.inflate(R.layout.view_edit_type3_field, null);
                            TextView title = (TextView) view.findViewById(R.id.field_title);
                            TextView input = (TextView) view.findViewById(R.id.input_string);
                            input.setHint(mMemberData.phone.hint_title);
                            input.setText(mMemberData.phone.field_value);
                            StringBuffer buffer = new StringBuffer();
                            if (mMemberData.phone.is_required.equals("1")) {
                                title.setText(Html.fromHtml(buffer.append("<font color='red'>")
                                        .append("*")
                                        .append("</font>")
                                        .append("<font color='black'>")
                                        .append(mMemberData.phone.show_title)
                                        .append(":")
                                        .append("</font>")
                                        .toString()));
                            } else {
                                title.setText(Html.fromHtml(buffer.append("<font color='black'>")
                                        .append(mMemberData.phone.show_title)
                                        .append(":")
                                        .append("</font>")
                                        .toString()));
                            }
                            mDataLayout.addView(view, params);
                            mRegisterData.put(mMemberData.phone, view);
                        }
                        // Rows with an empty field_type get no view and are never validated or
                        // sent. Any other field_type must parse as an int; a NumberFormatException
                        // is not among the caught exceptions and stops the rest of the form being
                        // built.
                        for (int i = 0; i < mMemberData.datas.size(); i++) {
                            if (!mMemberData.datas.get(i).field_type.equals("")) {
                                View view = null;
                                switch (Integer.parseInt(mMemberData.datas.get(i).field_type)) {
                                    case 1:
                                        // fields 1 and 2 are not shown in the generic list
                                        if (mMemberData.datas.get(i).field_id.equals("1")
                                                || mMemberData.datas.get(i).field_id.equals("2")) {
                                        }
                                        else {
                                            // Field ids 1 and 2 leave view null, so the common
                                            // code below skips them; the name is still sent under
                                            // key "1", taken from mName in checkRegisterData.
                                            view = mInflater.inflate(R.layout.view_edit_type1_field, null);
                                        }

                                        break;
                                    case 3:
                                        // A plain text row; its title, hint and value are set by
                                        // the common code after the switch.
                                        view = mInflater.inflate(R.layout.view_edit_type3_field, null);
                                        break;
                                    case 4:
                                        // Selection row: tapping it lists the field's items in
                                        // mSelectDialog, and the picked item becomes both the
                                        // label text and the row tag that checkRegisterData sends.
                                        view = mInflater.inflate(R.layout.view_edit_type4_field, null);
                                        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_select);
                                        TextView selcet_item = (TextView) view.findViewById(R.id.selcet_item);
                                        final SelectItemAdapter items = new SelectItemAdapter(MemberInfoEditActivity.this);
                                        items.setData(mMemberData.datas.get(i).itemList, view);
                                        int size = mMemberData.datas.get(i).itemList.size();
                                        int selected = 0;
                                        for (int li = 0; li < size; li++) {
                                            // A non-empty field_value and every item id must be
                                            // integer strings; one that is not throws
                                            // NumberFormatException and stops the rest of the form
                                            // being built. If no id matches, the label keeps its
                                            // layout default.
                                            if (!mMemberData.datas.get(i).field_value.equals("")
                                                    && Integer.parseInt(mMemberData.datas.get(i).field_value) == Integer.parseInt(mMemberData.datas.get(i).itemList.get(li).id)) {
                                                selcet_item.setText(mMemberData.datas.get(i).itemList.get(li).title);
                                                selected = li;
                                                break;
                                            }
                                        }

                                        // itemList must not be empty: get throws otherwise. The
                                        // tag starts as the entry matching field_value, or the
                                        // first item if none matched. SelectItemAdapter replaces it
                                        // when the user picks.
                                        view.setTag(mMemberData.datas.get(i).itemList.get(selected));
                                        // The adapter is built once per row and reused each time
                                        // the dialog opens, so it always writes into this row's
                                        // label and tag.
                                        layout.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                listview.setAdapter(items);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });
                                        break;
                                    case 6:
                                        // Date row with separate year, month and day pickers; all
                                        // three write into this row's labels.
                                        view = mInflater.inflate(R.layout.view_edit_type6_field, null);
                                        RelativeLayout yearLayout = (RelativeLayout) view.findViewById(R.id.layout_year);
                                        RelativeLayout monthLayout = (RelativeLayout) view.findViewById(R.id.layout_month);
                                        RelativeLayout dayLayout = (RelativeLayout) view.findViewById(R.id.layout_day);
                                        mCalendar.setTimeInMillis(System.currentTimeMillis());
                                        TextView year = (TextView) view.findViewById(R.id.select_year);
                                        TextView month = (TextView) view.findViewById(R.id.select_month);
                                        TextView day = (TextView) view.findViewById(R.id.select_day);
                                        mCalendar.setTimeInMillis(System.currentTimeMillis());
                                        TextView title = (TextView) view.findViewById(R.id.field_title);
                                        // The stored value is split on "/", so 1990/5/12 gives
                                        // three parts that are shown as they are; an empty value
                                        // splits to one empty part and the placeholders are shown
                                        // instead.
                                        String[] date = mMemberData.datas.get(i).field_value.split("/");
                                        int start = mCalendar.get(Calendar.YEAR);
                                        // If the current year is Y, the list runs Y, Y-1 and so on
                                        // down to Y-119, 120 entries newest first.
                                        if (yearList.isEmpty()) {
                                            for (int j = 0; j < 120; j++) {
                                                yearList.add(String.valueOf(start - j));
                                            }
                                        }
                                        if (monthList.isEmpty()) {
                                            for (int j = 0; j < 12; j++) {
                                                monthList.add(String.valueOf(j + 1));
                                            }
                                        }
                                        if (dayList.isEmpty()) {
                                            for (int j = 0; j < 31; j++) {
                                                dayList.add(String.valueOf(j + 1));
                                            }
                                        }
                                        // A stored value with at least three "/" parts is shown as
                                        // is. Otherwise the year, month and day placeholders are
                                        // shown, so such a date counts as not chosen until picked.
                                        if (date.length > 2) {
                                            year.setText(date[0]);
                                            month.setText(date[1]);
                                            day.setText(date[2]);
                                        } else {
                                            year.setText(mContext.getResources().getString(R.string.text_register_year));
                                            month.setText(mContext.getResources().getString(R.string.text_register_month));
                                            day.setText(mContext.getResources().getString(R.string.text_register_day));
                                        }
                                        // Three adapters, one per part, selected by type 1, 2 and
                                        // 3; each writes the picked string into the matching label
                                        // of this row.
                                        final ItemAdapter yAdapter = new ItemAdapter(MemberInfoEditActivity.this);
                                        yAdapter.setData(1, yearList, view);
                                        yearLayout.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                listview.setAdapter(yAdapter);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });
                                        final ItemAdapter mAdapter = new ItemAdapter(MemberInfoEditActivity.this);
                                        mAdapter.setData(2, monthList, view);
                                        monthLayout.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                listview.setAdapter(mAdapter);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });
                                        final ItemAdapter dAdapter = new ItemAdapter(MemberInfoEditActivity.this);
                                        dAdapter.setData(3, dayList, view);
                                        dayLayout.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                listview.setAdapter(dAdapter);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });
                                        break;
                                    case 7:
                                        // Address row: it holds the four level selectors and a
                                        // street text field, and mTmpView is pointed at it so map
                                        // replies can fill its labels.
                                        view = mInflater.inflate(R.layout.view_edit_type7_field, null);
                                        mTmpView = view;
                                        TextView country = (TextView) view.findViewById(R.id.selcet_country);
                                        TextView state = (TextView) view.findViewById(R.id.selcet_state);
                                        TextView inputAddress = (TextView) view.findViewById(R.id.input_string);
                                        RelativeLayout mLayoutCountrySelect = (RelativeLayout) view.findViewById(R.id.layout_select_country);
                                        RelativeLayout mLayoutStateSelect = (RelativeLayout) view.findViewById(R.id.layout_select_state);
                                        RelativeLayout mLayoutCitySelect = (RelativeLayout) view.findViewById(R.id.layout_select_city);
                                        RelativeLayout mLayoutZoneSelect = (RelativeLayout) view.findViewById(R.id.layout_select_zone);
                                        List<TextView> tMdata = new ArrayList<TextView>();
                                        TextView tmpCountry = (TextView) view.findViewById(R.id.field_country_title);
                                        TextView tmpstate = (TextView) view.findViewById(R.id.field_state_title);
                                        TextView tmpcity = (TextView) view.findViewById(R.id.field_city_title);
                                        TextView tmpzone = (TextView) view.findViewById(R.id.field_area_title);
                                        TextView address = (TextView) view.findViewById(R.id.field_title);
                                        tMdata.add(tmpCountry);
                                        tMdata.add(tmpstate);
                                        tMdata.add(tmpcity);
                                        tMdata.add(tmpzone);
                                        tMdata.add(address);
                                        // A fresh MapObject takes the server default ids,
                                        // replacing the one from onCreate; handlers and adapters
                                        // read mLocalData when they run, so they all see this
                                        // object from now on.
                                        mLocalData = new MapObject();
                                        mLocalData.smcoid = mMemberData.datas.get(i).default_smcoid;
                                        mLocalData.smsid = mMemberData.datas.get(i).default_smsid;
                                        mLocalData.smcid = mMemberData.datas.get(i).default_smcid;
                                        mLocalData.smaid = mMemberData.datas.get(i).default_smaid;
                                        // Each of the five titles keeps its layout text and gains
                                        // a red asterisk and a colon only when the field is
                                        // required; the street title is set again from show_title
                                        // by the common code below.
                                        for (TextView titleView : tMdata) {
                                            StringBuffer buffer = new StringBuffer();
                                            if (mMemberData.datas.get(i).is_required.equals("1")) {
                                                titleView.setText(Html.fromHtml(buffer.append("<font color='red'>")
                                                        .append("*")
                                                        .append("</font>")
                                                        .append("<font color='black'>")
                                                        .append(titleView.getText())
                                                        .append(":")
                                                        .append("</font>")
                                                        .toString()));
                                            }
                                        }
                                        // The street text is set here and again, with its hint, by
                                        // the common code below, which also casts input_string to
                                        // EditText.
                                        inputAddress.setText(mMemberData.datas.get(i).field_value);

                                        // Country and state can be picked only when
                                        // LCRMUtility.isTaiwan() is false; otherwise those labels
                                        // stay fixed and their taps do nothing.
                                        if (!LCRMUtility.isTaiwan()) {
                                            mLayoutCountrySelect.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                    mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                    final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                    mAddAdapter.setData(0, mLocalData, mCountryObjs, mTmpView);
                                                    listview.setAdapter(mAddAdapter);
                                                    mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                            LayoutParams.MATCH_PARENT));
                                                    mSelectDialog.show();
                                                }
                                            });
                                            mLayoutStateSelect.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                    mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                    final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                    mAddAdapter.setData(1, mLocalData, mStateObjs, mTmpView);
                                                    listview.setAdapter(mAddAdapter);
                                                    mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                            LayoutParams.MATCH_PARENT));
                                                    mSelectDialog.show();
                                                }
                                            });
                                        }
                                        // City and zone can always be picked; the dialog lists
                                        // whatever mCityObjs or mAreaObjs hold at tap time, which
                                        // is empty until the matching reply has arrived.
                                        mLayoutCitySelect.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                mAddAdapter.setData(2, mLocalData, mCityObjs, mTmpView);
                                                listview.setAdapter(mAddAdapter);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });
                                        mLayoutZoneSelect.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                LinearLayout layout = new LinearLayout(MemberInfoEditActivity.this);
                                                mInflater.inflate(R.layout.view_dialog_list, layout, true);
                                                final ListView listview = (ListView) layout.findViewById(R.id.dialog_list);
                                                mAddAdapter.setData(3, mLocalData, mAreaObjs, mTmpView);
                                                listview.setAdapter(mAddAdapter);
                                                mSelectDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT));
                                                mSelectDialog.show();
                                            }
                                        });

                                        if (LCRMUtility.isTaiwan()) {
                                            // country and state are fixed, so the city list is loaded directly
                                            country.setText(mContext.getResources().getString(R.string.text_register_roc));
                                            state.setText(mContext.getResources().getString(R.string.text_register_taiwan));
                                            // Asks for cities (type 2) using the default country
                                            // and state ids, with "0" for city and area; the reply
                                            // picks the first city when the default city id is "0"
                                            // and then requests areas.
                                            GetSystemMapEvent mState = new GetSystemMapEvent(MemberInfoEditActivity.this,
                                                    mMemberData.datas.get(i).default_smcoid,
                                                    mMemberData.datas.get(i).default_smsid,
                                                    "0",
                                                    "0");
                                            mState.setInfoType(2);
                                            mState.setHandler(mHandler);
                                            ConnectionService.getInstance().addAction(mState);
                                        }
                                        else {
                                            // Starts the chain at the country level with every id
                                            // "0"; the replies then walk state, city and area
                                            // using mLocalData's defaults.
                                            GetSystemMapEvent event = new GetSystemMapEvent(MemberInfoEditActivity.this,
                                                    "0",
                                                    "0",
                                                    "0",
                                                    "0");
                                            event.setInfoType(0);
                                            event.setHandler(mHandler);
                                            ConnectionService.getInstance().addAction(event);
                                        }
                                        break;
                                    default:
                                        // Any other numeric type, such as 2 or 5, gets a plain
                                        // text row; checkRegisterData collects no value for type 2
                                        // or for unknown types.
                                        view = mInflater.inflate(R.layout.view_edit_type1_field, null);
                                        break;
                                }
                                // Common finish for every built row: the title with its required
                                // marker, then the hint and value when the layout has an
                                // input_string EditText.
                                if (view != null) {
                                    TextView title = (TextView) view.findViewById(R.id.field_title);
                                    EditText input;
                                    input = (EditText) view.findViewById(R.id.input_string);
                                    StringBuffer buffer = new StringBuffer();
                                    if (mMemberData.datas.get(i).is_required.equals("1")) {
                                        title.setText(Html.fromHtml(buffer.append("<font color='red'>")
                                                .append("*")
                                                .append("</font>")
                                                .append("<font color='black'>")
                                                .append(mMemberData.datas.get(i).show_title)
                                                .append(":")
                                                .append("</font>")
                                                .toString()));
                                    } else {
                                        title.setText(Html.fromHtml(buffer.append("<font color='black'>")
                                                .append(mMemberData.datas.get(i).show_title)
                                                .append(":")
                                                .append("</font>")
                                                .toString()));
                                    }
                                    // instanceof is false for a null reference, so a row whose
                                    // layout has no input_string view skips the hint and value.
                                    if (input instanceof EditText) {
                                        if (input != null) {
                                            input.setHint(mMemberData.datas.get(i).hint_title);
                                            input.setText(mMemberData.datas.get(i).field_value);
                                        }
                                    }

                                    // The field object is the map key, so two fields that are
                                    // equal as keys would keep only the later row.
                                    mRegisterData.put(mMemberData.datas.get(i), view);
                                    mDataLayout.addView(view, params);

                                }
                            }

                        }
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else if (getClassName(msg).equals(UpdateMemberInfoEvent.class.getName())) {
                // Reply to a save request; the rule on message and status code is given below.
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element element = document.getDocumentElement();
                        NodeList statusNode = element.getElementsByTagName("statusCode");
                        // Any reply that has both a statusCode and a message shows the message, and
                        // the screen closes only when the code is S200. Without a message element the
                        // screen stays open with no feedback.
                        if (statusNode.getLength() > 0) {
                            NodeList messageNode = element.getElementsByTagName("message");
                            if (messageNode.getLength() > 0) {
                                if (messageNode.getLength() > 0) {
                                    Element message = (Element) messageNode.item(0);
                                    Toast.makeText(MemberInfoEditActivity.this, message.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
                                    if (((Element) statusNode.item(0)).getFirstChild().getNodeValue().equals("S200")) {
                                        MemberInfoEditActivity.this.finish();
                                    }
                                }
                            }

                        }
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Checks every dynamic field and copies the accepted values into registerData, keyed by
     * field_id. It returns false at the first required field left empty or still showing its
     * placeholder. The map is cleared first, so no value of an earlier attempt stays in it.
     */
    boolean checkRegisterData() {
        registerData.clear();
        // Walks rows in HashMap order, so the first failing field is not necessarily the first on
        // screen. If the map is empty the loop never runs, the password and name are not checked,
        // and true comes back with registerData empty.
        Iterator<MemberEditObject> it = mRegisterData.keySet().iterator();
        while (it.hasNext()) {
            MemberEditObject object = it.next();
            // The password pair is checked only when a new password is typed: an empty password
            // field passes, and any non-empty value must match the confirmation exactly. A new
            // password goes under key "3", the password's id in the registration.
            if (mPW.getText().length() > 0 && !mPW.getText().toString().equals(mPWConfirm.getText().toString())) {
                return false;
            } else if (mPW.getText().length() > 0) {
                registerData.put("3", mPW.getText().toString());
            }
            // A name made only of spaces fails: replacing every space turns it into an empty
            // string. Otherwise the name goes under key "1" as typed, spaces included; the put
            // repeats for each row with the same value.
            if (mName.getText().toString().replace(" ", "").length() == 0) {
                return false;
            } else {
                registerData.put("1",
                        mName.getText()
                                .toString());
            }
            // field_type has to parse as an int here too; the email row is registered whenever its
            // type is non-empty, so its type must be numeric as well.
            switch (Integer.parseInt(object.field_type)) {
                case 0:
                    break;
                // Types 1 and 3: a required empty input fails the check, while whitespace alone
                // counts as filled. An optional empty input is left out of registerData rather
                // than sent empty.
                case 1:
                case 3:
                    EditText text;
                    text = (EditText) mRegisterData.get(object).findViewById(R.id.input_string);
                    if (object.is_required.equals("1")) {
                        if (text.getText().toString().equals("")) {
                            return false;
                        }
                        else {
                            registerData.put(object.field_id,
                                    text.getText().toString());
                        }
                    } else {
                        if (!text.getText().toString().equals("")) {
                            registerData.put(object.field_id,
                                    text.getText().toString());
                        }
                    }
                    break;
                case 2:
                    break;
                case 4:
                    // The tag is the RegitserItemObject picked in the selection dialog. When the
                    // view is built it is set to the entry matching field_value, or the first
                    // entry, so it holds a value before the user picks anything.
                    RegitserItemObject item = (RegitserItemObject) mRegisterData.get(object)
                            .getTag();
                    // Required and optional differ only when the tag is null; a tagged row always
                    // sends the picked item's id under the field's field_id.
                    if (object.is_required.equals("1")) {
                        if (item == null) {
                            return false;
                        } else {
                            registerData.put(object.field_id, item.id);
                        }
                    } else {
                        if (item != null) {
                            registerData.put(object.field_id, item.id);
                        }
                    }
                    break;
                // Date rows: a required date fails if any part still shows its placeholder. An
                // optional date is sent only when all three parts are picked, so a partly picked
                // one is left out. Year 1990, month 5 and day 12 are sent as 1990/5/12, and the
                // parts are not checked against each other, so 2/31 is accepted.
                case 6:
                    View view = (View) mRegisterData.get(object);
                    TextView year = (TextView) view.findViewById(R.id.select_year);
                    TextView month = (TextView) view.findViewById(R.id.select_month);
                    TextView day = (TextView) view.findViewById(R.id.select_day);
                    if (object.is_required.equals("1")) {
                        if (year.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_year))
                                || month.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_month))
                                || day.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_day))) {
                            return false;
                        } else {
                            String dayString = year.getText()
                                    .toString()
                                    + "/"
                                    + month.getText()
                                    .toString()
                                    + "/"
                                    + day.getText()
                                    .toString();
                            registerData.put(object.field_id, dayString);
                        }
                    } else {
                        if (!(year.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_year)))
                                && !(month.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_month)))
                                && !(day.getText()
                                .toString()
                                .equals(mContext.getResources()
                                        .getString(R.string.text_register_day)))) {
                            String dayString = year.getText()
                                    .toString()
                                    + "/"
                                    + month.getText()
                                    .toString()
                                    + "/"
                                    + day.getText()
                                    .toString();
                            registerData.put(object.field_id, dayString);
                        }
                    }
                    break;
                // Only the street text is validated and sent under field_id; the four area ids go
                // separately from mLocalData in UpdateMemberInfoEvent.
                case 7:
                    EditText inputAddress;
                    inputAddress = (EditText) mRegisterData.get(object).findViewById(R.id.input_string);
                    if (object.is_required.equals("1")) {
                        if (inputAddress.getText().toString().equals("")) {
                            return false;
                        }
                        else {
                            registerData.put(object.field_id,
                                    inputAddress.getText()
                                            .toString());
                        }
                    } else {
                        if (!inputAddress.getText()
                                .toString()
                                .equals("")) {
                            registerData.put(object.field_id,
                                    inputAddress.getText()
                                            .toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Back and close end the screen with a slide-out animation; save validates and sends; the
     * picture button opens the album or camera chooser.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_close) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.btn_register_send) {
            // A failed check shows one general toast and does not name the field that failed.
            if (checkRegisterData()) {
                Iterator<String> it = registerData.keySet().iterator();
                // Keys b, a, c with values 2, 1, 3 in iteration order become key "c,a,b" and data
                // "3,1,2", so each key sits at the same position as its value.
                int i = 0;
                String key = "";
                String data = "";
                // keys and values are joined into comma separated lists in reverse order
                while (it.hasNext()) {
                    String next = it.next();
                    if (i == 0) {
                        data = registerData.get(next);
                        key = next;
                    } else {
                        key = next + "," + key;
                        data = registerData.get(next) + "," + data;
                    }
                    i++;
                }
                // The email comes from mEmail and the area ids from mLocalData, even when the form
                // has no address row. The reply is handled in the UpdateMemberInfoEvent branch of
                // mHandler, which closes the screen on S200.
                UpdateMemberInfoEvent event = new UpdateMemberInfoEvent(mContext,
                        key,
                        data,
                        mMoid,
                        mApid,
                        mEmail.getText()
                                .toString(),
                        LCRMUtility.getUserAccount(mContext).m_id,
                        "1",
                        mLocalData.smcoid,
                        mLocalData.smsid,
                        mLocalData.smcid,
                        mLocalData.smaid);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_data), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.pic_bottom) {
            // The item order fixes the indexes in the switch below: the album is 0 and the camera
            // is 1.
            CharSequence[] item = new CharSequence[]{
                    getResources().getString(R.string.pic_select_albunm),
                    getResources().getString(R.string.pic_select_camera)
            };
            AlertDialog.Builder ab = new AlertDialog.Builder(MemberInfoEditActivity.this)
                    .setTitle(getResources().getString(R.string.pic_select_select))
                    .setItems(item, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Any image content picker may answer; its Uri comes back
                                    // under REQUESTCODE_PHOTO.
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, REQUESTCODE_PHOTO);
                                    break;
                                case 1:
                                    // imageUri is set before launching, so onActivityResult knows
                                    // where the full photo is; temp.jpg sits at the root of
                                    // external storage and is overwritten on each shot.
                                    imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));

                                    Intent intents = new Intent("android.media.action.IMAGE_CAPTURE");
                                    intents.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(intents, REQUESTCODE_CAMERA);
                                    break;
                            }
                        }
                    });
            ab.create().show();
        }

    }

    /**
     * Caches the label of a dialog list row; it is stored as the row view's tag so a reused row
     * skips findViewById.
     */
    class ViewHolder {
        TextView content;
    }

    /**
     * Lists one date part for a date row; a tap writes the picked string into the year, month or
     * day label of mView and dismisses mSelectDialog. setData must run before the list asks for
     * getCount, since mDatas starts null.
     */
    class ItemAdapter extends BaseAdapter {
        List<String> mDatas;
        Context mContext;
        LayoutInflater mInflater;
        View mView;
        // 1 year, 2 month, 3 day
        int mSelectType;

        public void setData(int selectType, List<String> data, View view) {
            mDatas = data;
            mView = view;
            mSelectType = selectType;
        }

        public ItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            ViewHolder mHolder;
            // A new row is inflated when there is none to reuse or the offered view is a TextView;
            // otherwise the holder comes from the reused row's tag.
            if (v == null || v instanceof TextView) {
                v = mInflater.inflate(R.layout.view_dialog_list_item, null);
                mHolder = new ViewHolder();
                mHolder.content = (TextView) v.findViewById(R.id.item_name);
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }
            mHolder.content.setText(mDatas.get(pos));
            // A new listener is set on each bind, capturing the current pos, so a reused row acts
            // on its new position and not its old one.
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (mSelectType) {
                        case 1:
                            TextView year = (TextView) mView.findViewById(R.id.select_year);
                            year.setText(mDatas.get(pos));
                            break;
                        case 2:
                            TextView month = (TextView) mView.findViewById(R.id.select_month);
                            month.setText(mDatas.get(pos));
                            break;
                        case 3:
                            TextView day = (TextView) mView.findViewById(R.id.select_day);
                            day.setText(mDatas.get(pos));
                            break;
                    }
                    mSelectDialog.dismiss();
                }
            });
            return v;
        }

    }

    /**
     * Lists one address level for the shared address row. setData is called with mLocalData right
     * before each dialog opens, so mLocal and mLocalData refer to the same object in the click
     * handler.
     */
    class AreaItemAdapter extends BaseAdapter {
        List<MapObject> mDatas;
        Context mContext;
        LayoutInflater mInflater;
        View mView;
        // 0 country, 1 state, 2 city, 3 area
        int mSelectType;
        MapObject mLocal;

        public void setData(int selectType, MapObject local, List<MapObject> data, View view) {
            mDatas = data;
            mView = view;
            mSelectType = selectType;
            mLocal = local;
        }

        public AreaItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            ViewHolder mHolder;
            if (v == null || v instanceof TextView) {
                v = mInflater.inflate(R.layout.view_dialog_list_item, null);
                mHolder = new ViewHolder();
                mHolder.content = (TextView) v.findViewById(R.id.item_name);
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }
            // The label shows the name field that belongs to the current level; a level outside 0
            // to 3 leaves the reused text.
            switch (mSelectType) {
                case 0:
                    mHolder.content.setText(mDatas.get(pos).country);
                    break;
                case 1:
                    mHolder.content.setText(mDatas.get(pos).state);
                    break;
                case 2:
                    mHolder.content.setText(mDatas.get(pos).city);
                    break;
                case 3:
                    mHolder.content.setText(mDatas.get(pos).area);
                    break;
            }
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (mSelectType) {
                        // Picking a country resets state, city and area to "0" and requests
                        // states. The handler then takes the first state, requests cities, takes
                        // the first city and requests areas, so one pick fills all four levels.
                        case 0: {
                            TextView country = (TextView) mView.findViewById(R.id.selcet_country);
                            country.setText(mDatas.get(pos).country);
                            country.setTag(mDatas.get(pos));
                            mLocal.smcoid = mDatas.get(pos).smcoid;
                            mLocalData.smsid = "0";
                            mLocalData.smcid = "0";
                            mLocalData.smaid = "0";
                            GetSystemMapEvent state = new GetSystemMapEvent(mContext,
                                    mLocal.smcoid,
                                    null,
                                    null,
                                    null);
                            state.setInfoType(1);
                            state.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(state);
                            break;
                        }
                        // Picking a state resets city and area to "0" and requests cities; the
                        // chain then fills city and area with their first entries.
                        case 1: {
                            TextView state = (TextView) mView.findViewById(R.id.selcet_state);
                            state.setText(mDatas.get(pos).state);
                            state.setTag(mDatas.get(pos));
                            mLocal.smsid = mDatas.get(pos).smsid;
                            mLocalData.smcid = "0";
                            mLocalData.smaid = "0";
                            GetSystemMapEvent city = new GetSystemMapEvent(mContext,
                                    mLocal.smcoid,
                                    mLocal.smsid,
                                    null,
                                    null);
                            city.setInfoType(2);
                            city.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(city);
                            break;
                        }
                        // smaid is reset to "0" before the request, so the area request always
                        // carries "0" as its last id and the area reply takes the first area.
                        case 2: {
                            TextView city = (TextView) mView.findViewById(R.id.selcet_city);
                            city.setText(mDatas.get(pos).city);
                            city.setTag(mDatas.get(pos));
                            mLocal.smcid = mDatas.get(pos).smcid;
                            mLocalData.smaid = "0";
                            mLocalData.smcid = mDatas.get(pos).smcid;
                            GetSystemMapEvent area = new GetSystemMapEvent(mContext,
                                    mLocal.smcoid,
                                    mLocal.smsid,
                                    mLocal.smcid,
                                    mLocal.smaid);
                            area.setInfoType(3);
                            area.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(area);
                            break;
                        }
                        // Picking an area ends the selection; no request is queued.
                        case 3: {
                            TextView area = (TextView) mView.findViewById(R.id.selcet_zone);
                            area.setText(mDatas.get(pos).area);
                            area.setTag(mDatas.get(pos));
                            mLocal.smaid = mDatas.get(pos).smaid;
                            mLocalData.smaid = mDatas.get(pos).smaid;
                            break;
                        }
                    }
                    mSelectDialog.dismiss();
                }
            });
            return v;
        }

    }

    /**
     * Lists the items of one selection field; a tap writes the title into the row's label and
     * stores the item as the row tag, which checkRegisterData sends as the item id.
     */
    class SelectItemAdapter extends BaseAdapter {
        List<RegitserItemObject> mDatas;
        Context mContext;
        LayoutInflater mInflater;
        View mView;

        public void setData(List<RegitserItemObject> data, View view) {
            mDatas = data;
            mView = view;
        }

        public SelectItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {
            ViewHolder mHolder;
            if (v == null || v instanceof TextView) {
                v = mInflater.inflate(R.layout.view_dialog_list_item, null);
                mHolder = new ViewHolder();
                mHolder.content = (TextView) v.findViewById(R.id.item_name);
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }
            mHolder.content.setText(mDatas.get(pos).title);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView item = (TextView) mView.findViewById(R.id.selcet_item);
                    item.setText(mDatas.get(pos).title);
                    mView.setTag(mDatas.get(pos));
                    mSelectDialog.dismiss();
                }
            });
            return v;
        }

    }

    /**
     * Collects every listed permission not yet granted and asks for them all in one request with
     * MULTIPLE_PERMISSIONS. It returns true only when none are missing, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(mContext, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Storage read access for gallery files and camera access for the shot; checkPermissions
     * checks them in this order.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Only the MULTIPLE_PERMISSIONS request is handled, and its outcome changes no field of the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    String permissionsDenied = "";
                    for (String per : permissions) {
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            permissionsDenied += "\n" + per;

                        }

                    }
                }
                return;
            }
        }
    }
}
