/*
 * Shows one message with its paged replies and lets a signed-in user post a reply. The
 * constructors store the ids, then init inflates the layout, wires the list and buttons, and
 * queues the first GetMessageReplyEvent with start "0" on ConnectionService. Every page result and
 * every post result comes back through mHandler. A page result appends the parsed replies to
 * messageList, fills the header from the same XML, advances start by the number of rows received
 * and refreshes MsgAdapter. A successful post clears the list, resets start to "0" and fetches
 * again, so the list is rebuilt from the first page.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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
import tw.dorlenor.com.a703.connection.event.AddMessageEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetMessageReplyEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.MessageReplyObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1MessageReplyView extends RelativeLayout implements
		OnClickListener {
	private TextView mTitle;
	private Button mBack;
	private PicImageView mUserIcon;
	private TextView mUserComment;
	private TextView mUserName;
	private TextView mUserTime;
	private RefreshListView mMsgList;
	private RelativeLayout mNoReply, mBtnLogin, mCommentLayout;
	/**
	 * Shared between mHandler, which appends to it and clears it, and MsgAdapter, which reads it
	 * by position; each change here is followed by notifyDataSetChanged.
	 */
	private List<MessageReplyObject> messageList = new ArrayList<MessageReplyObject>();
	private MsgAdapter mAdapter;
	/**
	 * Offset of the next reply page, kept as a decimal string. It grows by each page's row count
	 * and goes back to "0" after a successful post; for example, pages of 10 and then 4 rows move
	 * it from "0" to "10" to "14".
	 */
	private String start = "0";

	// facebook
	private EditText mEdit;
	private Button mComment;

	private Context _context;
	/**
	 * Passed unchanged to every GetMessageReplyEvent and AddMessageEvent this view creates.
	 */
	private String aid, moid, apid, cid, ct_id;

	/**
	 * Created in init and then replaced by the dialog that ProgressDialog.show returns on each
	 * post; mHandler dismisses whichever one is current when the post result arrives.
	 */
	private ProgressDialog progerssDialog;

	public Type1MessageReplyView(Context context, AttributeSet attrs,
			String aid, String moid, String apid, String cid, String ct_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
		// init queues the first fetch with aid through ct_id, so those fields must be assigned
		// before it runs.
		init(_context);
	}

	public Type1MessageReplyView(Context context, String aid, String moid,
			String apid, String cid, String ct_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void init(Context context) {
		_context = context;
		progerssDialog = new ProgressDialog(_context);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_message_reply, this, true);
		// The background image loads asynchronously and is applied only on a successful load;
		// otherwise the inflated layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside,
					new LoadCallback() {
						@SuppressWarnings("deprecation")
						@Override
						public void result(int status, String msg, Object data) {
							if (status == LoadCallback.LOAD_SUCCESS) {
								Drawable mInsideDrawable = new BitmapDrawable(getResources(),
										(Bitmap) data);
								setBackgroundDrawable(mInsideDrawable);
							}
						}
					});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mUserIcon = (PicImageView) findViewById(R.id.facebook_pic);
		mUserComment = (TextView) findViewById(R.id.message_content);
		mUserName = (TextView) findViewById(R.id.message_username);
		mUserTime = (TextView) findViewById(R.id.message_time);
		mMsgList = (RefreshListView) findViewById(R.id.message_list);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);

		mAdapter = new MsgAdapter(_context);

		mMsgList.setAdapter(mAdapter);
		mMsgList.setDivider(null);
		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

		// The first page is requested as soon as the view is built, and its result reaches
		// mHandler.
		GetMessageReplyEvent event = new GetMessageReplyEvent(_context, aid,
				moid, apid, cid, ct_id, start);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		// Each pull reuses the current start, so it asks for the rows after the ones already shown
		// rather than reloading the list from the top.
		mMsgList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetMessageReplyEvent event = new GetMessageReplyEvent(
						_context, aid, moid, apid, cid, ct_id, start);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);

			}
		});

		// The login switch only sets the button state before the account check below; the comment
		// box stays hidden in both branches.
		if (Utility.getLoginSwitch()) {
			mBtnLogin.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);

		} else {
			mBtnLogin.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);
		}

		// A stored account overrides the switch by showing the comment box. Without an account,
		// the login button is shown even when the switch is off.
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the comment box and queues an UpdateFBInfoEvent with the account's card number, name
	 * and photo. getUserAccount must return non-null here because its fields are read directly. No
	 * handler is set on this event, so its result is not handled in this view.
	 */
	public void syncWithLCRM() {
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);

		UpdateFBInfoEvent event = new UpdateFBInfoEvent(_context,
				Utility.getAID(), Utility.getWMID(),
				LCRMUtility.getUserAccount(getContext()).card_num,
				LCRMUtility.getUserAccount(_context).name, null, null,
				LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Both GetMessageReplyEvent and AddMessageEvent results arrive here, told apart by the event
	 * class name. 10001 is the only result code that gets parsed; a failed reply page only ends
	 * the pull.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(
					GetMessageReplyEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = null;
					try {
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element docEle = doc.getDocumentElement();

						// Each <list> element becomes one MessageReplyObject appended after the
						// rows already held.
						NodeList list = docEle.getElementsByTagName("list");
						for (int i = 0; i < list.getLength(); i++) {
							Element element = (Element) list.item(i);

							MessageReplyObject mData = new MessageReplyObject();
							mData.setMessageReplyData(element.getChildNodes());
							messageList.add(mData);
						}

						// Each header element is read through getFirstChild. A missing <answer>,
						// <user_time>, <user_name> or <user_pic>, or an empty <answer>, makes this
						// throw a runtime exception, which the catch clauses below do not cover.
						Element message = (Element) docEle
								.getElementsByTagName("answer").item(0);
						String answer = message.getFirstChild().getNodeValue();

						Element user_time = (Element) docEle
								.getElementsByTagName("user_time").item(0);
						String usertime = user_time.getFirstChild() != null ? user_time
								.getFirstChild().getNodeValue() : "";

						Element user_name = (Element) docEle
								.getElementsByTagName("user_name").item(0);
						String username = user_name.getFirstChild() != null ? user_name
								.getFirstChild().getNodeValue() : "";

						Element user_pic = (Element) docEle
								.getElementsByTagName("user_pic").item(0);
						String userpic = user_pic.getFirstChild() != null ? user_pic
								.getFirstChild().getNodeValue() : "";

						mUserName.setText(username);
						mUserComment.setText(answer);
						mUserTime.setText(usertime);
						String uid = userpic.replace(
								"http://graph.facebook.com/", "");
						String useruid = uid.indexOf("/") < 0 ? uid : uid.substring(0,
								uid.indexOf("/"));

						if (userpic.length() > 0) {
							mUserIcon.setPic(userpic);
						}


						// mNoReply is only ever hidden in this class, never shown again.
						if (messageList.size() != 0) {
							mNoReply.setVisibility(View.GONE);
						}

						mMsgList.onRefreshComplete();

						// page holds the page size read from <page> and stays 0 when that element
						// is missing or not a number. A page shorter than that size means there
						// are no more replies, so pulling is turned off: with page 10, 4 rows
						// disable it and 10 rows keep it on. With page 0, pulling always stays on.
						int getlength = list.getLength();

						int page = 0;
						try {
							Element xmlPage = (Element) docEle
									.getElementsByTagName("page").item(0);
							page = Integer
									.valueOf(xmlPage.getFirstChild()
											.getNodeValue());
						} catch (Exception e) {

						}

						if (getlength < page) {
							mMsgList.setRefreshable(false);
						} else {
							mMsgList.setRefreshable(true);
						}

						// Advances the offset by the rows received; for example, "10" plus 4 rows
						// becomes "14".
						int a = Integer.valueOf(start);
						a += getlength;
						start = Integer.toString(a);

						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				} else {
					// A failed page ends the pull too, so the user can pull for it again.
					mMsgList.onRefreshComplete();
				}
			} else if (getClassName(msg).equals(
					AddMessageEvent.class.getName())) {
				// The dialog is dismissed for every post result, whether it succeeded or failed.
				if (progerssDialog.isShowing()) {
					progerssDialog.dismiss();
				}
				if (msg.what == 10001) {
					// After a successful post the list restarts at offset 0 so the new reply
					// appears in a fresh first page. Clearing first stops that page from being
					// appended after the old rows.
					if (!messageList.isEmpty())
						messageList.clear();
					mAdapter.notifyDataSetChanged();

					start = "0";

					GetMessageReplyEvent event = new GetMessageReplyEvent(
							_context, aid, moid, apid, cid, ct_id, start);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);

					mEdit.setText("");
					// Sets the "refresh" flag in the "refresh" preferences file; nothing in this
					// class reads it.
					SharedPreferences sp = _context.getSharedPreferences(
							"refresh", 0);
					sp.edit().putBoolean("refresh", true).commit();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Every branch casts _context to Activity, so the view must be hosted in one. Back
		// finishes that activity with a slide-right transition.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_login) {
			Intent intent;
			// The value "1" selects IndexActivity and any other value selects ModeLoginActivity.
			// Both are started for result with request code 1001 and the same action, so the
			// result goes to the host activity.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				intent = new Intent(_context, IndexActivity.class);
			} else {
				intent = new Intent(_context, ModeLoginActivity.class);
			}
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent, 1001);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);

		} else if (v.getId() == R.id.facebook_comment) {
			// Empty text sends nothing. Otherwise a cancelable progress dialog appears and an
			// AddMessageEvent is queued; that event takes the WMID and lists apid before moid,
			// unlike GetMessageReplyEvent.
			if (mEdit.getText().length() > 0) {
				String strEdit = mEdit.getText().toString();
				progerssDialog = ProgressDialog.show(
						_context,
						"",
						_context.getResources().getString(
								R.string.shop2_loading), true, true);
				AddMessageEvent event = new AddMessageEvent(_context, aid,
						Utility.getWMID(), apid, moid, cid, strEdit, ct_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
	}

	// Adapter
	class MsgAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MsgAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return messageList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A null or TextView convertView is inflated fresh with a new ViewHolder; any other
			// recycled row already carries its holder as its tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_reply_item,
						null);
				holder = new ViewHolder();
				holder.userPic = (PicImageView) convertView
						.findViewById(R.id.reply_user_icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView
						.findViewById(R.id.reply_user_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MessageReplyObject mdata = messageList.get(position);

			// Name and answer are URL-decoded before display, while time and picture are used as
			// received.
			try {
				holder.userName.setText(URLDecoder.decode(mdata.user_name,
						"UTF-8"));
				holder.content.setText(URLDecoder.decode(mdata.answer, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.time.setText(mdata.user_time);
			String uid = mdata.user_pic == null ? "" : mdata.user_pic.replace(
					"http://graph.facebook.com/", "");
			String useruid = uid.indexOf("/") < 0 ? uid : uid.substring(0,
					uid.indexOf("/"));

			if (mdata.user_pic != null && mdata.user_pic.length() > 0) {
				holder.userPic
						.setPic(mdata.user_pic);
			}

			return convertView;
		}

	}

	/**
	 * Per-row cache of child views stored as the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		PicImageView userPic;
		TextView userName;
		TextView content;
		TextView time;
	}

}
