/*
 * A screen that shows the message list for one aid, moid and apid. It loads the list a page at a
 * time through ConnectionService, lets a logged-in user post a comment, and opens a reply screen
 * when a message is tapped. Construction inflates the layout, wires the listeners and queues the
 * first GetMessageListEvent at offset "0". Replies arrive in mHandler, which parses the XML into
 * messageList, moves the start offset forward and turns pull-to-refresh on or off. A successful
 * post, or regaining focus while the "refresh" preference flag is set, clears the list and fetches
 * again from offset zero. messageList is shared by the handler and the adapter.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import tw.dorlenor.com.a703.MessageReplyActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddMessageEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetMessageListEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.MessageObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1MessageListView extends RelativeLayout implements View.OnClickListener{
	/**
	 * aid, moid and apid are fixed at construction and sent with every list request, including the
	 * reload after a post.
	 */
	private String aid;
	private String moid;
	private String apid;
	private Context _context;
	/**
	 * Taken from the "cid" element of each parsed list response and sent with AddMessageEvent; it
	 * stays null until a list response has been parsed.
	 */
	private String cid;
	private TextView mTitle;
	private RelativeLayout mBack;
	private ImageView mRefresh;
	private RefreshListView mMsgList;
	private RelativeLayout mBtnLogin;
	private RelativeLayout mCommentLayout;
	private RelativeLayout mNoReply;
	private EditText mEdit;
	private Button mComment;
	/**
	 * Backing data for MsgAdapter: each page is appended to it, and it is cleared whenever loading
	 * restarts from offset zero.
	 */
	private List<MessageObject> messageList = new ArrayList<MessageObject>();
	private MsgAdapter mAdapter;
	/**
	 * Paging offset kept as a decimal string; every list request sends it, and each parsed page
	 * adds its item count to it.
	 */
	private String start = "0";
	/**
	 * Each post replaces this with a new dialog from ProgressDialog.show, and the AddMessageEvent
	 * result dismisses whichever dialog is current.
	 */
	private ProgressDialog progerssDialog;
	
	public Type1MessageListView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1MessageListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	public void setTitle(String result){
		mTitle.setText(result);
	}
	/**
	 * Checks the stored account again: with one, the comment box is shown and the profile is
	 * synced; without one, the login button is shown and the comment box is hidden.
	 */
	public void updateLoginStatus(){
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} 
	}
	/**
	 * Shows the comment box and queues an UpdateFBInfoEvent carrying the account's card number,
	 * name and photo. The account is looked up three times and each lookup is dereferenced, so
	 * callers check it is non-null first.
	 */
	public void syncWithLCRM(){
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
		mRefresh.setVisibility(View.GONE);
		UpdateFBInfoEvent updateFB=new UpdateFBInfoEvent(
				_context,
				Utility.getAID(),
				Utility.getWMID(),
				LCRMUtility.getUserAccount(getContext()).card_num,
				LCRMUtility.getUserAccount(_context).name,
				null,
				null,
				LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(updateFB);
	}
	/**
	 * The layout must be inflated before any findViewById call. mAdapter is created before the
	 * first request is queued, so a result handled in mHandler always has an adapter to notify.
	 */
	private void init(Context context){
		_context = context;
		progerssDialog = new ProgressDialog(_context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.view_type1_message_list, this, true);
		// The background image loads asynchronously and replaces the view background only on
		// LOAD_SUCCESS; when inside is null the layout's own background stays.
		if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int status, String url, Object obj) {
					if(status == LOAD_SUCCESS){
						BitmapDrawable drawable = new BitmapDrawable(getResources(), (Bitmap)obj);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mMsgList=(RefreshListView) findViewById(R.id.message_list);
		mBtnLogin=(RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout=(RelativeLayout) findViewById(R.id.reply_layout);				
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);
		mAdapter = new MsgAdapter(_context);
		GetMessageListEvent getMsg = new GetMessageListEvent(_context, aid, moid, apid, start);
		getMsg.setHandler(mHandler);
		ConnectionService.getInstance().addAction(getMsg);
		mMsgList.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		// Both branches hide the comment box and the refresh button and differ only in whether the
		// login button shows; the account check below runs afterwards, so its result decides the
		// final state.
		if (Utility.getLoginSwitch()) {
			mBtnLogin.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.INVISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mBtnLogin.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.INVISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}	
		// A pull asks for the next page from the current start offset instead of restarting, so
		// the results are appended to the existing rows.
		mMsgList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetMessageListEvent getMsg = new GetMessageListEvent(_context, aid, moid, apid, start);
				getMsg.setHandler(mHandler);
				ConnectionService.getInstance().addAction(getMsg);
			}
		});
	}
	/**
	 * Handles results for both list and post events, choosing the branch by comparing the event's
	 * class name.
	 */
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetMessageListEvent.class.getName())) {
				// Only result code 10001 is handled. Any other code leaves the list and paging
				// offset unchanged and only ends the pull.
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// turn off external entities where the parser supports these features
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
					}
					try {
						DocumentBuilder bulider = factory.newDocumentBuilder();
						Document doc = bulider.parse( new InputSource( new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) ) ) );
						Element root = doc.getDocumentElement();
						NodeList list = root.getElementsByTagName("list");
						// Each "list" element becomes one MessageObject. type alternates by index
						// within this response (i=0 gives 0, a left row; i=1 gives 1, a right
						// row), so the alternation starts over with each page.
						for (int i = 0; i < list.getLength(); i++) {
							Element el = (Element) list.item(i);
							MessageObject data = new MessageObject();
							data.setMessageData(el.getChildNodes());
							if (i % 2 == 0) 
								data.type = 0;
							else
								data.type = 1;
							messageList.add(data);
						}
						
						mAdapter.notifyDataSetChanged();

						Element cidElement = (Element) root.getElementsByTagName("cid").item(0);
						cid = cidElement.getFirstChild().getNodeValue();
						mMsgList.onRefreshComplete();
						// count is the number of items in this response, and pageCount comes from
						// the "page" element; pageCount stays 0 if that element is missing or not
						// a number.
						int count = 0;
						int pageCount = 0;
						count = list.getLength();
						try {
							Element page = (Element) root.getElementsByTagName("page").item(0);
							pageCount = Integer.valueOf(page.getFirstChild().getNodeValue());
						} catch (Exception e) {
						
						}
						// Example: with page 10, a response of 7 items gives 7 < 10, so pulling is
						// turned off as the last page. A full 10 keeps it on, and a pageCount of 0
						// always keeps it on.
						if(count < pageCount)
							mMsgList.setRefreshable(false);
						else 
							mMsgList.setRefreshable(true);
						// Example: start "20" plus 10 parsed items gives "30" for the next pull.
						start = Integer.toString(Integer.valueOf(start) + count);
					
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
			} else if (getClassName(msg).equals(AddMessageEvent.class.getName())) {
				// The dialog is dismissed whatever the result code is.
				if(progerssDialog.isShowing())
					progerssDialog.dismiss();			
				if(msg.what == 10001)
				{
					// After a successful post the list restarts at offset zero, so the new comment
					// is loaded along with the others, and the input box is emptied.
					start="0";
					if(!messageList.isEmpty())
						messageList.clear();
					mAdapter.notifyDataSetChanged();
					GetMessageListEvent getMsg = new GetMessageListEvent(_context, aid, moid, apid, start);
					getMsg.setHandler(mHandler);
					ConnectionService.getInstance().addAction(getMsg);
					mEdit.setText("");
				}		
			}
		}
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    // When the window regains focus and the boolean "refresh" is set in the "refresh"
	    // preferences, the list is fully reloaded. clear() then removes every key in that file, so
	    // each setting of the flag causes only one reload.
	    if(hasFocus && _context.getSharedPreferences("refresh", Context.MODE_PRIVATE).getBoolean("refresh", false))
	    {
			start="0";
			if(!messageList.isEmpty())
				messageList.clear();
			mAdapter.notifyDataSetChanged();
			GetMessageListEvent getMsg = new GetMessageListEvent(_context, aid, moid, apid, start);
			getMsg.setHandler(mHandler);
			ConnectionService.getInstance().addAction(getMsg);
			_context.getSharedPreferences("refresh", Context.MODE_PRIVATE).edit().clear().commit();
	    }
	}
	/**
	 * Holds the child views of one row; it is stored as the row's tag.
	 */
	class ViewHolder {
		PicImageView img;
		TextView name;
		TextView content;
		TextView time;
		TextView reply;
		RelativeLayout layout;
	}
	class MsgAdapter extends BaseAdapter {
		/**
		 * These match the type values the handler assigns to MessageObject.
		 */
		private static final int TYPE_LEFT = 0;
		private static final int TYPE_RIGHT = 1;
		
        private LayoutInflater mInflater;
        private Context mContext;
        public MsgAdapter(Context mContext) {
            this.mContext = mContext;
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
            View v = convertView;
            
            // The row layout is chosen by type: 0 inflates the left item and 1 the right item.
            switch (messageList.get(pos).type) {
                case TYPE_LEFT:
                    v = mInflater.inflate(R.layout.view_type1_message_list_left_item, null);
                    break;
                case TYPE_RIGHT:
                    v = mInflater.inflate(R.layout.view_type1_message_list_right_item, null);
                   break;
            }	
            ViewHolder holder = new ViewHolder();
            holder.img = (PicImageView) v.findViewById(R.id.facebook_pic);
            holder.name = (TextView) v.findViewById(R.id.message_username);
            holder.content = (TextView) v.findViewById(R.id.message_content);
            holder.time = (TextView) v.findViewById(R.id.message_time);
            holder.reply = (TextView) v.findViewById(R.id.reply_count);
            holder.layout = (RelativeLayout) v.findViewById(R.id.message_content_layout);
            v.setTag(holder);
			try {
				holder.content.setText(messageList.get(pos).answer);
                // user_name is URL-decoded as UTF-8, so "a%20b" shows as "a b"; answer is shown as
                // received.
                holder.name.setText(URLDecoder.decode(messageList.get(pos).user_name, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            holder.time.setText(messageList.get(pos).user_time);
            // A ct_count of "0" shows "+", and any other value such as "3" is shown as the reply
            // count.
            if(Integer.valueOf(messageList.get(pos).ct_count) == 0)
            	holder.reply.setText("+");
            else
            	holder.reply.setText(messageList.get(pos).ct_count);
            String imgTmp = messageList.get(pos).user_pic.replace("http://graph.facebook.com/", "");
            imgTmp = imgTmp.substring(0, Math.max(0, imgTmp.indexOf("/")));
            holder.img.setPic(messageList.get(pos).user_pic);
            
            // pos is final so this listener opens the row it was built for; the reply screen gets
            // that message's ids plus the current title text.
            holder.layout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(_context, MessageReplyActivity.class);
                    // Uses Utility.getAID() rather than the aid field given to this view.
                    i.putExtra("aid", Utility.getAID());
                    i.putExtra("moid", messageList.get(pos).moid);
                    i.putExtra("apid", messageList.get(pos).apid);
                    
                    i.putExtra("cid", messageList.get(pos).cid);
                    i.putExtra("ct_id", messageList.get(pos).ct_id);
                    i.putExtra("title", mTitle.getText());
                    
                    _context.startActivity(i);
                    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
			return v;
		}
	}

	/**
	 * Handles clicks by view id, and every branch that acts casts _context to Activity, so this
	 * view must be hosted by an Activity.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_login) {
			Intent intent = null;
			// A value of "1" for app_sign_interface opens IndexActivity and anything else opens
			// ModeLoginActivity. Request code 1001 and the set action let the host Activity handle
			// the return from login.
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1"))
				intent = new Intent(_context, IndexActivity.class);
			else
				intent = new Intent(_context, ModeLoginActivity.class);
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity)_context).startActivityForResult(intent, 1001);
			((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else if(v.getId() == R.id.btn_refresh){
			if (LCRMUtility.getUserAccount(_context) == null) {
				Intent intent = null;
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1"))
					intent = new Intent(_context, IndexActivity.class);
				else
					intent = new Intent(_context, ModeLoginActivity.class);
				intent.putExtra("isIndex", false);
				intent.putExtra("isMember", true);
				_context.startActivity(intent);
				((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		} else if(v.getId() == R.id.facebook_comment){
			// Empty input is ignored. The progress dialog can be cancelled, and the post sends the
			// cid from the last parsed list response.
			if(mEdit.getText().length() > 0){
				String content = mEdit.getText().toString();
				
				progerssDialog = ProgressDialog.show(_context, "", _context.getResources().getString(R.string.shop2_loading), true, true);
				AddMessageEvent addMsg = new AddMessageEvent(_context, aid, Utility.getWMID(), apid, moid, cid,content, null);
				addMsg.setHandler(mHandler);
				ConnectionService.getInstance().addAction(addMsg);
			}
		}
	}

}
