/*
 * Shows the comments of one discussion topic as a paged pull-to-refresh list and lets a signed-in
 * user post a new one. init inflates the layout, queues the first GetArticle3CommentListEvent and
 * wires the buttons. mHttpHandler receives each response, parses the XML into mList, advances the
 * start offset and refreshes ReplyAdapter, which renders mList. A post goes through
 * AddArticle3TopicCommentEvent; when it succeeds, start is reset to "0" and addReply is set, so
 * the next list response replaces the rows instead of appending to them. The comment box and the
 * buttons beside it follow the account state whenever init or updateLoginStatus runs.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import tw.dorlenor.com.a703.connection.event.AddArticle3TopicCommentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetArticle3CommentListEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.Article3ListTopicCommentObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * 討論評論的列表
 */
public class Type1Article3CommentListView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Both constructors store the five ids before calling init, because init sends the first list
	 * request with them.
	 */
	public Type1Article3CommentListView(Context context, AttributeSet attrs, String aid, String moid, String apid, String cid, String cl_id) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.cl_id = cl_id;
		init(_context);
	}

	public Type1Article3CommentListView(Context context, String aid, String moid, String apid, String cid, String cl_id) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.cl_id = cl_id;
		init(_context);
	}

	private Context _context;

	private ReplyAdapter mReplyAdapter;

	/**
	 * The next successful list response clears mList before adding its rows and then resets this
	 * flag, so the reload after a post starts from the first page without duplicating rows.
	 */
	private boolean addReply = false;

	private RefreshListView mListView;

	//一開始隱藏，如果有login才顯示
	private RelativeLayout mCommentLayout;

	private EditText mEdit;

	private Button mComment;

	private ImageView mRefresh;

	private RelativeLayout mBtnLogin;

	private RelativeLayout mBack;

	private TextView mTitle;

	private RelativeLayout mNoReply;

	private List<Article3ListTopicCommentObject> mList = new ArrayList<Article3ListTopicCommentObject>();

	private String pageCount;

	/**
	 * Offset of the next page as a decimal string; each parsed response adds its row count, so "0"
	 * plus 10 rows becomes "10".
	 */
	private String start = "0";

	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cl_id;

	/**
	 * Routes each response by the class name of the event that produced it. Code 10001 takes the
	 * parsing branch, and any other code only ends a pending pull, leaving start unchanged.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetArticle3CommentListEvent.class.getName())) {
				if (msg.what == 10001) {
					// Clearing here, not at posting time, keeps the old rows on screen until the
					// fresh first page has arrived.
					if (addReply) {
						if (!mList.isEmpty()) {
							mList.clear();
						}
						addReply = false;
					}

					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					Document doc = null;

					Element content = null;
					DocumentBuilder dBuilder;
					try {
						dBuilder = dbFactory.newDocumentBuilder();
						// msg.obj holds the response as a String, which is encoded to UTF-8 bytes
						// for the DOM parser.
						InputSource source = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
						doc = dBuilder.parse(source);
						content = doc.getDocumentElement();
						//list
						NodeList nodelist = content.getElementsByTagName("list");

						for (int i = 0; i < nodelist.getLength(); i++) {
							Element item = (Element) nodelist.item(i);
							Article3ListTopicCommentObject object = new Article3ListTopicCommentObject();
							object.setArticle3ListTopicCommentData(item.getChildNodes());
							mList.add(object);
						}
						mListView.onRefreshComplete();
						//page
						int length = nodelist.getLength();
						int page = 0;
						try {
							// A missing or non-numeric page element leaves page at 0, and because
							// no row count is below 0 the list then stays refreshable.
							page = Integer.valueOf((((Element) content.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue()));
						}
						catch (Exception e) {
						}
						// A short page ends paging: with page 10, a response of 7 rows turns
						// pulling off, while 10 rows keep it on.
						if (length < page) {
							mListView.setRefreshable(false);
						}
						else {
							mListView.setRefreshable(true);
						}
						int read = Integer.valueOf(start) + length;
						start = Integer.toString(read);
					}
					catch (SAXException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					// Runs whether or not parsing threw, so rows added before an exception are
					// still shown. If parsing throws, the pull is not ended and start is not
					// advanced. The no-comments panel is hidden once any row exists and is not
					// shown again here.
					mReplyAdapter.notifyDataSetChanged();
					if (mList.size() != 0) {
						mNoReply.setVisibility(View.GONE);
					}
				}
				else {
					// A failed page ends the pull too, so the user can pull for it again.
					mListView.onRefreshComplete();
				}

				super.dispatchMessage(msg);
			}
			else if (getClassName(msg).equals(AddArticle3TopicCommentEvent.class.getName())) {
				// Only the success code acts; on any other code nothing changes and the typed text
				// stays in the box.
				if (msg.what == 10001) {
					//清空留言輸入欄
					mEdit.setText("");
					//通知留言板重刷
					SharedPreferences prefs = _context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putBoolean("refresh", true);
					// commit writes the flag synchronously, before the reload request is queued.
					editor.commit();
					//開始更新留言內容
					addReply = true;
					start = "0";
					GetArticle3CommentListEvent event = new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
					event.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(event);
				}

			}

		}
	};

	/**
	 * update ui when account connect
	 */
	public void syncWithLCRM() {
		// Shows the comment box and btn_refresh and hides the login button. It then queues an
		// UpdateFBInfoEvent with the app ids and the account's card number, name and photo. It
		// reads the account three times, so it expects one to exist; init and updateLoginStatus
		// call it only after checking that getUserAccount is non-null.
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
		mRefresh.setVisibility(View.VISIBLE);

		UpdateFBInfoEvent mEvent = new UpdateFBInfoEvent(_context, Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(getContext()).card_num, LCRMUtility.getUserAccount(_context).name, null, null, LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(mEvent);
	}

	/**
	 * 如果有LCRM的登入就同步帳號資料並顯示評論欄
	 * 如果這時登入狀態為沒有登入(null)則隱藏評論欄並顯示登入按鈕
	 */
	public void updateLoginStatus() {
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		}
		else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_reply_list, this, true);

		// The background loads asynchronously; on any result other than LOAD_SUCCESS the layout
		// keeps its default background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int result, String msg, Object bmp) {
					if (result == LOAD_SUCCESS) {
						Drawable mDrawable = new BitmapDrawable(getResources(), (Bitmap) bmp);

						setBackgroundDrawable(mDrawable);
					}
				}
			});
		}

		// The request is queued before mListView and mReplyAdapter are looked up below; the
		// handler relies on both being set by the time the response is dispatched.
		GetArticle3CommentListEvent event = new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mListView = (RefreshListView) findViewById(R.id.reply_list);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);

		mReplyAdapter = new ReplyAdapter(context);
		mListView.setAdapter(mReplyAdapter);

		mListView.setDivider(null);

		// Each pull asks for the next page at the current start, with the same ids as the first
		// request.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GetArticle3CommentListEvent event = new GetArticle3CommentListEvent(_context, aid, moid, apid, cid, cl_id, start);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

		// Both branches hide the comment box and btn_refresh and differ only for the login button.
		// The account check below then sets all three again, so its outcome is what shows.
		if (Utility.getLoginSwitch()) {
			mBtnLogin.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
		}
		else {
			mBtnLogin.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
		}

		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		}
		else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The context must be an Activity, since these branches cast it to finish it or start
		// screens.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if (v.getId() == R.id.facebook_comment) {
			// Empty text sends nothing; any non-empty text, spaces included, is posted with the
			// topic ids and the app's WMID.
			if (mEdit.getText().length() > 0) {
				String replyText = mEdit.getText().toString();
				AddArticle3TopicCommentEvent event = new AddArticle3TopicCommentEvent(_context, aid, Utility.getWMID(), apid, moid, cid, cl_id, replyText);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
		else if (v.getId() == R.id.btn_refresh) {
			// app_sign_interface "1" picks IndexActivity, and any other value picks
			// ModeLoginActivity; this screen is started without waiting for a result.
			Intent it;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				it = new Intent(_context, IndexActivity.class);
			}
			else {
				it = new Intent(_context, ModeLoginActivity.class);
			}
			it.putExtra("isIndex", false);
			it.putExtra("isMember", true);
			_context.startActivity(it);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		}
		else if (v.getId() == R.id.btn_login) {
			// Chooses the same screen as btn_refresh, but starts it with startActivityForResult
			// and request code 1001, so the result goes to the hosting Activity.
			Intent it;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				it = new Intent(_context, IndexActivity.class);
			}
			else {
				it = new Intent(_context, ModeLoginActivity.class);
			}
			it.setAction("com.bellero.lcrm.backafterlogin");	//when login, intent to check if login should callback

			((Activity) _context).startActivityForResult(it, 1001);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		}

	}

	/**
	 * Reads mList directly, so each change to that list must be followed by notifyDataSetChanged,
	 * as the handler does.
	 */
	class ReplyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled view that is a plain TextView is not reused; a new row is inflated and
			// its holder is kept as the tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_reply_item, null);
				holder = new ViewHolder();
				holder.userPic = (PicImageView) convertView.findViewById(R.id.reply_user_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView.findViewById(R.id.reply_user_time);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			Article3ListTopicCommentObject mObject = mList.get(position);

			try {
				// Name and text arrive URL-encoded and are decoded as UTF-8, so "a+b%21" shows as
				// "a b!"; the time is shown as received.
				holder.userName.setText(URLDecoder.decode(mObject.user_name, "UTF-8"));
				holder.content.setText(URLDecoder.decode(mObject.user_memo, "UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			holder.time.setText(mObject.user_time);
			// This result is never used. It still throws if user_icon is null.
			String node = mObject.user_icon.replace("http://graph.facebook.com/", "");
			// After the prefix is stripped, "123/picture" becomes "123"; with no slash, indexOf
			// gives -1, which is clamped to 0 and yields an empty string.
			node = node.substring(0, Math.max(0, node.indexOf("/")));

			holder.userPic.setPic(mObject.user_icon);
			return convertView;
		}

	}

	public class ViewHolder {
		PicImageView userPic;
		TextView userName;
		TextView content;
		TextView time;
	}
}
