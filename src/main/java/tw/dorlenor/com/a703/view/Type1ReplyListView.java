/*
 * Shows the paged reply list for one content item and lets a signed-in user post a reply.
 * Construction inflates the layout, loads an optional background bitmap, queues the first
 * ReplyContentEvent at offset start, and wires the list, buttons and login state. mHttpHandler
 * receives the results: each reply page is parsed from XML and appended to mList, which
 * ReplyAdapter renders, and start advances by the number of rows received. A successful
 * AddReplyEvent sets addReply and resets start to "0", so the next page result clears mList and
 * the list reloads from the first page. Whether a stored account exists decides if the comment box
 * or the login button is shown.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddReplyEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.ReplyContentEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.ReplyContentObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * The context passed in must be an Activity, since onClick casts it to finish the screen, start
 * activities and apply transitions.
 */
public class Type1ReplyListView extends RelativeLayout implements View.OnClickListener
{
	private RefreshListView mListView;
	private TextView mTitle;
	private Button mComment;
	private RelativeLayout mBack;
	private RelativeLayout mBtnLogin;
	private RelativeLayout mCommentLayout;
	private RelativeLayout mNoReply;
	private ImageView mRefresh;
	/**
	 * Set after a reply is posted; the next ReplyContentEvent result clears mList before appending
	 * and resets this flag, so the list restarts instead of repeating rows.
	 */
	private boolean addReply=false;
	private EditText mEdit;
	private ReplyAdapter mReplyAdapter;
    /**
     * Rows from every page loaded so far, in arrival order; ReplyAdapter reads it directly, so
     * each change must be followed by notifyDataSetChanged.
     */
    private List<ReplyContentObject> mList = new ArrayList<ReplyContentObject>();
    /**
     * Paging offset sent with each ReplyContentEvent, kept as a decimal string; after each page it
     * grows by the number of rows parsed, e.g. "0" plus 10 rows gives "10".
     */
    private String start = "0";
    private Context _context;
    private String aid;
    private String moid;
    private String pageCount;
    private String apid;
    private String cid;
    /**
     * The identifiers are stored before init because init queues the first request with them;
     * mHttpHandler is a field initializer, which Java runs right after super, so it is already set
     * when init attaches it.
     */
    public Type1ReplyListView(Context context, AttributeSet attrs, String aid, String moid, String apid,
    		String cid)
    {
        super(context, attrs);
        this._context = context;
        this.aid = aid;
    	this.moid = moid;
    	this.apid = apid;
    	this.cid = cid;
        init(_context);
    }
	public Type1ReplyListView(Context context, String aid, String moid,
			String apid, String cid)
    {
        super(context);
        this._context = context;
        this.aid = aid;
    	this.moid = moid;
    	this.apid = apid;
    	this.cid = cid;
        init(_context);
    }
	
    /**
     * Sets all three views every time it runs: with a stored account it defers to syncWithLCRM;
     * without one only the login button is shown.
     */
    public void updateLoginStatus()
    {
    	if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(RelativeLayout.GONE);
			mBtnLogin.setVisibility(RelativeLayout.VISIBLE);
			mRefresh.setVisibility(ImageView.GONE);
		}
    }

    private void init(Context context)
    {
        _context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_type1_reply_list, this, true);
        // The background is replaced only on LOAD_SUCCESS; any other status leaves the layout's
        // own background.
        if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside,
					new LoadCallback() {
						@Override
						public void result(int status, String msg, Object objPic) {
							switch (status) {
							case LOAD_SUCCESS:
								Bitmap newBitmap = (Bitmap) objPic;
								BitmapDrawable bg = new BitmapDrawable(
										getResources(), newBitmap);

								setBackgroundDrawable(bg);

								break;
							}
						}
					});
		}
		// Queues the first page at the current start, "0" on construction; its result comes back
		// through mHttpHandler.
		ReplyContentEvent event = new ReplyContentEvent(_context, this.aid, this.apid, 
				this.moid, this.cid, this.start);
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);
		
		// Title Layout
		mTitle = (TextView) findViewById(R.id.module_2_title_name);

		// Back Button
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
		
		// A pull requests the page at the current start, which the handler has already advanced
		// past the rows loaded so far.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
	        public void onRefresh() {
	        	ReplyContentEvent event = new ReplyContentEvent(_context, aid, apid, moid, cid, start);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);
	        }
	    });
		

		// Back Button
		mBack.setOnClickListener(this);
		
		// Refresh Button
		mRefresh.setOnClickListener(this);
		
		//Comment button
		mComment.setOnClickListener(this);
		
		// LoginButton
        mBtnLogin.setOnClickListener(this);
		//Setup LCRM or FB login button
		if ( Utility.getLoginSwitch() ) {
			mBtnLogin.setVisibility(RelativeLayout.VISIBLE);
			mCommentLayout.setVisibility(RelativeLayout.GONE);
			mRefresh.setVisibility(ImageView.GONE);
		}
		else {
			mBtnLogin.setVisibility(RelativeLayout.GONE);
			mCommentLayout.setVisibility(RelativeLayout.GONE);
			mRefresh.setVisibility(ImageView.GONE);
		}
		// The final visibility follows whether LCRMUtility has a stored account.
		updateLoginStatus();
    }
    /**
     * Shows the comment box and btn_refresh icon, hides the login button, and queues an
     * UpdateFBInfoEvent with the account's card number, name and photo plus Utility's AID and
     * WMID. Precondition: getUserAccount must return an account, since its fields are read without
     * a null check; updateLoginStatus checks this before calling.
     */
    public void syncWithLCRM() {
		// Send fb info
		mCommentLayout.setVisibility(RelativeLayout.VISIBLE);
		mBtnLogin.setVisibility(RelativeLayout.GONE);
		mRefresh.setVisibility(ImageView.VISIBLE);

		UpdateFBInfoEvent event = new UpdateFBInfoEvent(_context,
				Utility.getAID(), Utility.getWMID(), LCRMUtility
						.getUserAccount(getContext()).card_num, LCRMUtility
						.getUserAccount(_context).name, null, null,
				LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(event);
	}
    
    /**
     * getItem and getItemId return placeholders, so rows are built only from getCount and
     * position-based lookups in getView.
     */
    class ReplyAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public ReplyAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return mList.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled view that is a TextView is not reused; a new row is inflated and tagged
            // with its holder instead.
            if (convertView == null || convertView instanceof TextView)
            {
                convertView = mInflater.inflate(R.layout.view_type1_reply_item, null);
                holder = new ViewHolder();

                holder.userPic = (PicImageView) convertView.findViewById(R.id.reply_user_icon);
                holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);
                holder.content = (TextView) convertView.findViewById(R.id.reply_user_contet);
                holder.time = (TextView) convertView.findViewById(R.id.reply_user_time);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            ReplyContentObject mObject = mList.get(position);

            try
            {
                // Name and memo arrive URL-encoded and are decoded as UTF-8, so "%20" and "+" both
                // become spaces; UTF-8 is always supported by Java, so the catch is not expected
                // to run.
                holder.userName.setText(URLDecoder.decode(mObject.user_name, "UTF-8"));
				holder.content.setText(URLDecoder.decode(mObject.user_memo, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
           
            // Time and icon are used as received, without decoding.
            holder.time.setText(mObject.user_time);
            holder.userPic.setPic(mObject.user_icon);

            return convertView;
        }
    }

    public class ViewHolder
    {
    	PicImageView userPic;
    	TextView userName;
    	TextView content;
        TextView time;
    }
    
    @Override
	public void onClick(View v)
    {
        // Finishes the hosting Activity with a slide-right transition.
        if (v.getId() == R.id.btn_back)
        {
        	((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
        }
        else if (v.getId() == R.id.btn_refresh)
        {
        	// Opens the sign-in screen chosen by app_sign_interface, IndexActivity when it is "1"
        	// and ModeLoginActivity otherwise, flagged as a member screen and started without
        	// expecting a result.
        	Intent i = null;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				i = new Intent(_context, IndexActivity.class);
			} else {
				i = new Intent(_context, ModeLoginActivity.class);
			}
			i.putExtra("isIndex", false);
			i.putExtra("isMember", true);
			_context.startActivity(i);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
        }
        else if(v.getId() == R.id.btn_login)
		{
			//Login LCRM or FB
			Intent i = null;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				i = new Intent(_context, IndexActivity.class);
			} else {
				i = new Intent(_context, ModeLoginActivity.class);
			}
			// Same screen choice as btn_refresh, but started with request code 1001, so the
			// hosting Activity gets the outcome in onActivityResult.
			i.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(i, 1001);

			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
		}
        else if (v.getId() == R.id.facebook_comment) 
        {
        	// Only non-empty input is posted, and whitespace-only text still counts; the box is
        	// cleared only once the handler sees the AddReplyEvent result.
        	if (mEdit.getText().length() > 0) {
        		String key = mEdit.getText().toString();
        		AddReplyEvent mAddReply = new AddReplyEvent(_context, aid, Utility.getWMID(), 
        				apid, moid, cid, key);
        		mAddReply.setHandler(mHttpHandler);
        		ConnectionService.getInstance().addAction(mAddReply);
			}
		}
    }
    
    /**
     * Routes each message by the event class name that getClassName reports; messages from any
     * other class fall through untouched.
     */
    EventHandler mHttpHandler = new EventHandler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            if (getClassName(msg).equals(ReplyContentEvent.class.getName()))
            {
                // Only what 10001 is parsed; any other code just ends the pull.
                if (msg.what == 10001)
                {
                	// After a posted reply the old rows are dropped, so the reloaded first page is
                	// not appended after them.
                	if (addReply) {
                		
						if (!mList.isEmpty()) {

							mList.clear();
						}
						addReply=false;
					}
                
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                    try
                    {
                        // The body is a String in msg.obj, re-encoded as UTF-8 bytes for the DOM
                        // parser; every <list> element below the root, at any depth, becomes one
                        // row.
                        Document doc = factory.newDocumentBuilder().parse(
                                new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();

                        NodeList nodeList = root.getElementsByTagName("list");

                        for (int i = 0; i < nodeList.getLength(); ++i)
                        {
                            Element element = (Element) nodeList.item(i);

                            ReplyContentObject object = new ReplyContentObject();
                            object.setReplyContentData(element.getChildNodes());

                            mList.add(object);

                        }
                        mListView.onRefreshComplete();
                        int count = nodeList.getLength();
                        int total = 0;
                        try {
                        	// Reads the text of the first <page> element; if it is missing or not
                        	// a number the exception is swallowed and total stays 0.
                        	total= Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
               			} catch (Exception e) {}
                        
                        // E.g. 10 rows with page 25 turns pulling off, and 10 rows with page 0 or
                        // missing leaves it on; an empty page always turns it off just below.
                        if (count < total) {
                           mListView.setRefreshable(false);
                        } else {
                           mListView.setRefreshable(true);
                        }
                        if (nodeList.getLength() == 0) {
                       	 mListView.setRefreshable(false);
                        }
                        
                        // E.g. start "10" plus 10 rows becomes "20"; an empty page leaves it
                        // unchanged.
                        start = Integer.toString(Integer.valueOf(start) + count);
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }

                    // Runs even when parsing threw, so rows appended before the error still show;
                    // the empty-state layout is hidden once any row exists and nothing here shows
                    // it again.
                    mReplyAdapter.notifyDataSetChanged();
					if (mList.size() != 0) {
						mNoReply.setVisibility(RelativeLayout.GONE);
					}

                } else {
                    // A failed page ends the pull too, so the user can pull for it again.
                    mListView.onRefreshComplete();
                }

                super.dispatchMessage(msg);
            }else if (getClassName(msg).equals(AddReplyEvent.class.getName()))
            {
            	// A posted reply clears the box, stores refresh=true in the "refresh" preferences
            	// file, and reloads from offset "0" with addReply set, so the next page result
            	// replaces mList.
            	if (msg.what == 10001)
                {
            		mEdit.setText("");
            		SharedPreferences prefs;
                	prefs = _context.getSharedPreferences("refresh",Context.MODE_PRIVATE);
                	prefs.edit().putBoolean("refresh", true).commit();
            		addReply = true;
            		start = "0";
                	ReplyContentEvent event = new ReplyContentEvent(_context, aid, apid, moid, cid,
                			start);
                	event.setHandler(mHttpHandler);
                	ConnectionService.getInstance().addAction(event); 
                }
            }
           
        }
    };
}
