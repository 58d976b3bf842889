/*
 * A form screen inflates a fixed questionnaire layout, requests the form definition for the given
 * ids from ConnectionService, and fills in the form when the reply reaches mHandler. The XML reply
 * decides which rows stay visible, which labels get a red asterisk, which EditText each keyword
 * maps to, each field's length limit, the birthday spinner ranges and the header picture. Pressing
 * send walks mDataList in reply order, copies valid values into an AddQuestionnaireEvent, and
 * queues it only if every counted required field was supplied. The Context must be an Activity,
 * because several paths cast it to finish the screen or read the window size.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddQuestionnaireEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetQuestionnaireEvent;
import tw.dorlenor.com.a703.object.QuestionnaireObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1FormView extends RelativeLayout implements View.OnClickListener {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	/**
	 * Overwritten by each list item in the reply, so the cid of the last item is the one sent with
	 * the form.
	 */
	private String cid = "";
	/**
	 * Text of the reply's guest element; the explanation dialog shows it and stays empty until the
	 * reply has been parsed.
	 */
	private String mMessage = "";
	private Context _context;

	private RelativeLayout mTitleLayout;
	private RelativeLayout mNameLayout;
	private RelativeLayout mBirthLayout;
	private RelativeLayout mAddLayout;
	private RelativeLayout mSexLayout;
	private RelativeLayout mMobileLayout;
	private RelativeLayout mTelLayout;
	private RelativeLayout mFaxLayout;
	private RelativeLayout mMailLayout;
	private RelativeLayout mMsgLayout;
	private RelativeLayout mUserLayout;
	private PicImageView mPic;
	private Button mBack;
	private Button mShare;
	private Button mSend;

	private TextView mTitle;
	private TextView name;
	private TextView birth;
	private TextView add;
	private TextView sex;
	private TextView mobile;
	private TextView phone;
	private TextView fax;
	private TextView mail;
	private TextView message;
	private TextView mUserFiled;

	private EditText re_Name;
	private EditText re_Add;
	private EditText re_Mobile;
	private EditText re_Phone;
	private EditText re_Fax;
	private EditText re_Mail;
	private EditText re_Msg;
	private EditText re_User;

	private Spinner mYear;
	private Spinner mMonth;
	private Spinner mDay;
	private Spinner mSex;
	/**
	 * Empty string means that part of the birthday was never chosen; onClick sends a birthday only
	 * when all three are non-empty.
	 */
	private String mSelectYear = "";
	private String mSelectMonth = "";
	private String mSelectDay = "";
	/**
	 * Holds the chosen spinner position as a string ("0" or "1"); it stays "-1" until a selection
	 * is reported.
	 */
	private String mSelectSex = "-1";

	/**
	 * Static, so all instances share it; init fills it on every construction, and its index order
	 * defines the sex code that is sent.
	 */
	private static final String[] type = new String[2];

	/**
	 * Number of items that are both shown and required, summed during parsing. onClick lowers it
	 * while checking the form and then always restores it.
	 */
	private int mRequest;

	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	private ArrayAdapter<String> dayAdapter;
	private ArrayAdapter<String> sexAdpter;

	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	/**
	 * Maps keywords to the EditText that supplies their value. Birthday and sex items are never
	 * put here, so onClick gets null for them and takes the branch that reads the spinner
	 * selections instead.
	 */
	private Map<String, EditText> mMap = new HashMap<String, EditText>();

	/**
	 * One parsed item per list element, in reply order; onClick validates and sends items in this
	 * order.
	 */
	private List<QuestionnaireObject> mDataList = new ArrayList<QuestionnaireObject>();

	/**
	 * Receives replies from both events and tells them apart by event class name; replies whose
	 * what is not 10001 are ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetQuestionnaireEvent.class.getName())) {
				// 10001 is the only reply code treated as success.
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						// The reply string is encoded as UTF-8 bytes so the DOM parser reads the
						// same characters it was given.
						InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();

						// Uses the first guest element and expects it to have a text child.
						Element guest = (Element) root.getElementsByTagName("guest").item(0);
						mMessage = guest.getFirstChild().getNodeValue();

						String icon;
						int width;
						int height;
						WindowManager wm;
						int factor;
						long sDate;
						long eDate;

						NodeList questionNode = root.getElementsByTagName("list");
						// Each list element describes one form row; its lid selects which fixed
						// row of the inflated layout it configures.
						for (int i = 0; i < questionNode.getLength(); i++) {
							Element item = (Element) questionNode.item(i);
							QuestionnaireObject data = new QuestionnaireObject();
							data.setQuestionnaireData(item.getChildNodes());

							Element cidItem = (Element) item.getElementsByTagName("cid").item(0);
							cid = cidItem.getFirstChild().getNodeValue();

							StringBuffer sb = new StringBuffer();

							// Counted only when the row is shown (choice 1) and required, which is
							// the total onClick must count back down to zero.
							if (data.choice.equals("1") && data.required.equals("1")) {
								mRequest += 1;
							}

							// lid values 1 to 10 each bind one row; any other value matches no
							// case, so the item is still added to mDataList without a label,
							// mapping or maxlength.
							switch (Integer.valueOf(data.lid)) {
							case 1:
								// choice "0" hides the whole row, but the label is still rebuilt
								// and the keyword still mapped below.
								if (data.choice.equals("0")) {
									mNameLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								// Wraps the existing label in HTML, e.g. a required "Name" becomes
								// a red "*" followed by a white "Name" once Html.fromHtml renders
								// it.
								sb.append("<font color='white'>").append(name.getText().toString()).append("</font>");
								name.setText(Html.fromHtml(sb.toString()));
								mMap.put(data.keyword, re_Name);
								// Text fields get a maxlength from their own item; onClick treats
								// longer input as missing.
								Element maxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(maxLength.getFirstChild().getNodeValue());
								break;

							case 2:
								if (data.choice.equals("0")) {
									mBirthLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(birth.getText().toString()).append("</font>");
								birth.setText(Html.fromHtml(sb.toString()));

								Element sDateElement = (Element) item.getElementsByTagName("startdate").item(0);
								// startdate and enddate hold seconds, so they are multiplied by
								// 1000 before being given to Date as milliseconds.
								sDate = Long.valueOf(sDateElement.getFirstChild().getNodeValue());

								Element eDateElement = (Element) item.getElementsByTagName("enddate").item(0);
								eDate = Long.valueOf(eDateElement.getFirstChild().getNodeValue());

								// The year is formatted in the device's default time zone, so a
								// timestamp near New Year can fall on either side of it.
								SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
								String sYear = sdfYear.format(new Date(sDate * 1000L));
								String eYear = sdfYear.format(new Date(eDate * 1000L));

								// Years run downward from the start year to the end year: start
								// 2015 and end 2013 give 2015, 2014, 2013. A start year earlier
								// than the end year gives an empty list.
								for (int year = Integer.valueOf(sYear); year >= Integer.valueOf(eYear); year--) {
									yearList.add(String.valueOf(year));
								}
								yearAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, yearList);
								yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								mYear.setAdapter(yearAdapter);
								mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										// Stores the year text at the reported position, not the
										// position itself.
										mSelectYear = yearList.get(arg2);
									}

									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});

								// Months are zero-padded, "01" to "12", so the sent birthday has a
								// fixed width.
								for (int month = 1; month <= 12; month++) {
									monthList.add(String.format("%02d", month));
								}
								monthAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, monthList);
								monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								mMonth.setAdapter(monthAdapter);
								mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										mSelectMonth = monthList.get(arg2);
									}

									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});

								// Always 31 days whatever the month, so a pair such as month "02"
								// and day "31" can be chosen and sent.
								for (int day = 1; day <= 31; day++) {
									dayList.add(String.format("%02d", day));
								}
								dayAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, dayList);
								dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								mDay.setAdapter(dayAdapter);
								mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										mSelectDay = dayList.get(arg2);
									}

									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});
								break;

							case 3:
								if (data.choice.equals("0")) {
									mAddLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(add.getText().toString()).append("</font>");
								mMap.put(data.keyword, re_Add);
								add.setText(Html.fromHtml(sb.toString()));
								Element addMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(addMaxLength.getFirstChild().getNodeValue());
								break;

							case 4:
								if (data.choice.equals("0")) {
									mSexLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(sex.getText().toString()).append("</font>");
								sex.setText(Html.fromHtml(sb.toString()));

								// Uses the shared static type array, so position 0 is male and
								// position 1 is female, as init filled it.
								sexAdpter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, type);
								sexAdpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								mSex.setAdapter(sexAdpter);
								mSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										// The position, not the label text, is what is sent for
										// sex.
										mSelectSex = Integer.toString(arg2);
									}

									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});
								break;
							case 5:
								if (data.choice.equals("0")) {
									mMailLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(mail.getText().toString()).append("</font>");
								mMap.put(data.keyword, re_Mail);
								mail.setText(Html.fromHtml(sb.toString()));
								Element mailMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(mailMaxLength.getFirstChild().getNodeValue());
								break;
							case 6:
								if (data.choice.equals("0")) {
									mMobileLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(mobile.getText().toString()).append("</font>");
								mMap.put(data.keyword, re_Mobile);
								mobile.setText(Html.fromHtml(sb.toString()));
								Element mobileMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(mobileMaxLength.getFirstChild().getNodeValue());
								break;
							case 7:
								if (data.choice.equals("0")) {
									mTelLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(phone.getText().toString()).append("</font>");
								mMap.put(data.keyword, re_Phone);
								phone.setText(Html.fromHtml(sb.toString()));
								Element phoneMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(phoneMaxLength.getFirstChild().getNodeValue());
								break;
							case 8:
								if (data.choice.equals("0")) {
									mFaxLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(fax.getText().toString()).append("</font>");
								mMap.put(data.keyword, re_Fax);
								fax.setText(Html.fromHtml(sb.toString()));
								Element faxMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(faxMaxLength.getFirstChild().getNodeValue());
								break;
							case 9:
								if (data.choice.equals("0")) {
									mMsgLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								sb.append("<font color='white'>").append(message.getText().toString()).append("</font>");
								message.setText(Html.fromHtml(sb.toString()));
								mMap.put(data.keyword, re_Msg);
								Element msgMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(msgMaxLength.getFirstChild().getNodeValue());
								break;
							case 10:
								if (data.choice.equals("0")) {
									mUserLayout.setVisibility(View.GONE);
								} else {
									if (data.required.equals("1")) {
										sb.append("<font color='red'>");
										sb.append("*");
										sb.append("</font>");
									}
								}
								// Unlike the other rows, this label comes from the item's own name
								// rather than from the layout text.
								sb.append("<font color='white'>").append(data.name).append("</font>");
								mMap.put(data.keyword, re_User);
								mUserFiled.setText(Html.fromHtml(sb.toString()));
								Element userMaxLength = (Element) item.getElementsByTagName("maxlength").item(0);
								data.maxlength = Integer.valueOf(userMaxLength.getFirstChild().getNodeValue());
								break;
							}
							mDataList.add(data);
						}

						// The root's first icon element gives the picture source passed to mPic.
						Element picData = (Element) root.getElementsByTagName("icon").item(0);
						icon = picData.getFirstChild().getNodeValue();

						// 取得螢幕寬度，設定FormPic大小
						DisplayMetrics outMetrics = new DisplayMetrics();
						wm = ((Activity) _context).getWindowManager();
						wm.getDefaultDisplay().getMetrics(outMetrics);
						width = outMetrics.widthPixels;

						// Keeps the picture at a 32:15 ratio of the screen width, e.g. width 1080
						// gives factor 33 (integer division) and height 495.
						factor = width / 32;
						height = factor * 15;

						RelativeLayout.LayoutParams iWidth = new RelativeLayout.LayoutParams(width, height);
						// Anchors the picture under the title bar, because new LayoutParams
						// replace any rules set in the layout.
						iWidth.addRule(RelativeLayout.BELOW, mTitleLayout.getId());

						mPic.setPic(icon);
						mPic.setLayoutParams(iWidth);
						((ImageView) mPic.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.FIT_XY);

					} catch (SAXException e) {
						// Parse failures are only printed, which leaves the form with whatever
						// rows and labels were configured before the failure.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(AddQuestionnaireEvent.class.getName())) {
				// A successful submission shows a confirmation whose only button closes the
				// Activity with the same slide-out animation as the back button.
				if (msg.what == 10001) {

					AlertDialog.Builder adb = new AlertDialog.Builder(_context);
					adb.setTitle("");
					adb.setMessage("內容已成功送出");
					adb.setPositiveButton("回首頁", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((Activity) _context).finish();
							((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});
					adb.show();
				}
			}
		}
	};

	/**
	 * The ids are stored before init runs, because init sends the form request with them.
	 */
	public Type1FormView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1FormView(Context context, String aid, String moid, String apid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	/**
	 * Replaces the title text; init must already have run, because it binds mTitle.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Inflates the layout into this view, starts the background load, binds all views, then queues
	 * the form request. The views are bound before the request is queued, because mHandler writes
	 * to them when the reply arrives.
	 */
	private void init(Context _context) {
		this._context = _context;
		// Rewrites the static labels each time a form is built, so every instance shows the
		// strings of the latest context.
		type[0] = this._context.getResources().getString(R.string.male);
		type[1] = this._context.getResources().getString(R.string.female);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_questionnaire, this, true);

		// 背景圖片
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int picType, String path, Object bitmap) {
					if (picType == LoadCallback.LOAD_SUCCESS) {
						BitmapDrawable background = new BitmapDrawable(getResources(), (Bitmap) bitmap);
						setBackgroundDrawable(background);
					}
				}
			});
		}

		mTitle = ((TextView) findViewById(R.id.module_2_title_name));
		mBack = ((Button) findViewById(R.id.btn_back));
		mShare = ((Button) findViewById(R.id.btn_share));
		mSend = ((Button) findViewById(R.id.form_send));
		mTitleLayout = ((RelativeLayout) findViewById(R.id.title_layout));
		mPic = ((PicImageView) findViewById(R.id.form_img));

		mNameLayout = ((RelativeLayout) findViewById(R.id.name_layout));
		mBirthLayout = ((RelativeLayout) findViewById(R.id.birth_layout));
		mAddLayout = ((RelativeLayout) findViewById(R.id.add_layout));
		mSexLayout = ((RelativeLayout) findViewById(R.id.sex_layout));
		mMailLayout = ((RelativeLayout) findViewById(R.id.mail_layout));
		mMobileLayout = ((RelativeLayout) findViewById(R.id.mobile_layout));
		mTelLayout = ((RelativeLayout) findViewById(R.id.phone_layout));
		mFaxLayout = ((RelativeLayout) findViewById(R.id.fax_layout));
		mMsgLayout = ((RelativeLayout) findViewById(R.id.message_layout));
		mUserLayout = ((RelativeLayout) findViewById(R.id.user_layout));

		mYear = ((Spinner) findViewById(R.id.select_year));
		mMonth = ((Spinner) findViewById(R.id.select_month));
		mDay = ((Spinner) findViewById(R.id.select_day));
		mSex = ((Spinner) findViewById(R.id.select_sex));

		re_Name = ((EditText) findViewById(R.id.name_edit));
		re_Add = ((EditText) findViewById(R.id.add_edit));
		re_Mobile = ((EditText) findViewById(R.id.mobile_edit));
		re_Phone = ((EditText) findViewById(R.id.phone_edit));
		re_Fax = ((EditText) findViewById(R.id.fax_edit));
		re_Mail = ((EditText) findViewById(R.id.mail_edit));
		re_Msg = ((EditText) findViewById(R.id.message_edit));
		re_User = ((EditText) findViewById(R.id.user_edit));

		name = ((TextView) findViewById(R.id.name_text));
		birth = ((TextView) findViewById(R.id.birth_text));
		add = ((TextView) findViewById(R.id.add_text));
		sex = ((TextView) findViewById(R.id.sex_text));
		mobile = ((TextView) findViewById(R.id.mobile_text));
		phone = ((TextView) findViewById(R.id.phone_text));
		fax = ((TextView) findViewById(R.id.fax_text));
		mail = ((TextView) findViewById(R.id.mail_text));
		message = ((TextView) findViewById(R.id.message_text));
		mUserFiled = ((TextView) findViewById(R.id.user_text));

		// 取得問卷資料
		GetQuestionnaireEvent event = new GetQuestionnaireEvent(_context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	/**
	 * Chooses the action from the clicked view's id; only the back, share and send buttons are
	 * registered.
	 */
	@Override
	public void onClick(View v) {
		// The back button finishes the Activity with the slide-out animation.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_share) {
			// 顯示說明對話框
			mShowHandler.sendEmptyMessage(0);
		} else if (v.getId() == R.id.form_send) {
			// 送出表單
			int check = mRequest;
			AddQuestionnaireEvent event = new AddQuestionnaireEvent(_context, aid, cid, Utility.getWMID());
			for (int i = 0; i < mDataList.size(); i++) {
				// An item goes to the first branch when it has no EditText (birthday, sex), when
				// its text is longer than maxlength, or when its text is empty. In that branch a
				// text field adds nothing, so a required name of 60 characters with maxlength 50
				// keeps the count above zero and blocks sending.
				if (mMap.get(mDataList.get(i).keyword) == null || mMap.get(mDataList.get(i).keyword).getText().length() > mDataList.get(i).maxlength || mMap.get(mDataList.get(i).keyword).getText().toString().equals("")) {
					if (mDataList.get(i).keyword.equals("birthday")) {
						// A birthday is sent only when all three parts are chosen, as
						// "yyyy/MM/dd", e.g. "2014/03/09".
						if (!mSelectYear.equals("") && !mSelectMonth.equals("") && !mSelectDay.equals("")) {
							StringBuffer birthday = new StringBuffer().append(mSelectYear).append("/").append(mSelectMonth).append("/").append(mSelectDay);
							event.addNameValuePair(mDataList.get(i).keyword, birthday.toString());
							// Lowers the count whenever the item is required, without checking
							// choice.
							if (mDataList.get(i).required.equals("1")) {
								mRequest--;
							}
						}
					} else if (mDataList.get(i).keyword.equals("sex")) {
						// Sex is always added, even as "-1" when nothing was selected, and it
						// releases its required count when the row is shown.
						event.addNameValuePair(mDataList.get(i).keyword, mSelectSex);
						if (mDataList.get(i).choice.equals("1") && mDataList.get(i).required.equals("1")) {
							mRequest--;
						}
					}
				} else {
					// Valid text is sent unchanged under the item's keyword.
					String data = mMap.get(mDataList.get(i).keyword).getText().toString();
					event.addNameValuePair(mDataList.get(i).keyword, data);
					if (mDataList.get(i).required.equals("1")) {
						mRequest--;
					}
				}
			}
			event.setHandler(mHandler);
			// Zero means every counted required field was supplied; otherwise the request is
			// dropped and an empty-data toast is shown.
			if (mRequest == 0) {
				mRequest = check;
				ConnectionService.getInstance().addAction(event);
			} else {
				mRequest = check;
				Toast.makeText(_context, _context.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds and shows the explanation dialog each time a message arrives; the message's what is
	 * ignored.
	 */
	Handler mShowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RelativeLayout view = new RelativeLayout(_context);
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the explanation layout into a new container, so each dialog gets its own
			// views.
			inflater.inflate(R.layout.view_booking_explain, view, true);
			TextView text = (TextView) view.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) view.findViewById(R.id.close);
			final Dialog dialog = new Dialog(_context, R.style.CustomDialogTheme);
			// The content fills the dialog's window; how the window itself is sized depends on
			// CustomDialogTheme.
			LayoutParams dWidth = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			dialog.setContentView(view, dWidth);
			dialog.show();

			// Set after show; if the form reply has not been parsed yet, the dialog shows an empty
			// text.
			text.setText(mMessage);

			// 關閉dialog
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close icon only dismisses this dialog instance, which is captured as
					// final for the listener.
					dialog.dismiss();
				}
			});
		}

	};
}
