/*
 * Shows one goods item from a branch shop and lets the user favourite it or add it to the cart.
 * onCreate reads the ids from the launching Intent, registers the login receiver, and queues a
 * cart-message request and a goods-info request on ConnectionService. Every reply comes back to
 * mHttpHandler, which picks a branch by event class name, parses the XML reply and updates the
 * views. Spec groups from the goods reply fill mSpecList and one row each in mSpecListLayout; a
 * row's button opens a dialog through mSpecHandler, and GoodsSpecAdapter stores the user's picks
 * in mSelectSpecList. Buying checks the count and the picks, then queues a BranchAddCartEvent.
 * When login is required and no account is stored, the purchase waits on isBuyClick until the
 * login receiver or syncWithLCRM finishes it.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a703.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a703.object.MyFavorGoodsObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.BranchCertSlidingDrawer;

public class BranchGoodsInfoActivity extends BaseActivity implements View.OnClickListener{
	private PicImageView mGoodPic;
	private TextView mGoodsName, mGoodsSalePrice, mGoodsPrice, mGoodsCount;
	private EditText mGoodsOrderCount;
	private WebView mGoodsIntro;
	private ImageView mAddFavor, mBtnMember;
	private Button mBuyBtn, mLogout;

	/**
	 * These ids are read from Intent extras in onCreate and passed unchanged into every request
	 * event built here. Each one is null if its extra was not supplied.
	 */
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cps_id;
	private String sg_id;
	/**
	 * One adapter serves every spec dialog. mSpecHandler swaps in the chosen group's options and
	 * index before each show, so it only ever holds one group at a time.
	 */
	private GoodsSpecAdapter mGoodsSpecAdapter;
	
	/**
	 * On each add-to-cart this is replaced by ProgressDialog.show, and the BranchAddCartEvent
	 * reply branch dismisses it. onCreate first assigns an unshown instance, so the isShowing
	 * check in that branch never reads null, even on paths that never call show.
	 */
	private ProgressDialog proDialog;
	private Context mContext;

	private RelativeLayout mBack, mQuestion, mPriceLayout, mSpecLayout;
	private LinearLayout mSpecListLayout;

	RelativeLayout mDialogBack;
	TextView mDialogTitle;

	/**
	 * A single Dialog is reused for every spec group; each call of mSpecHandler replaces its
	 * content view before showing it.
	 */
	private Dialog mSpecDialog;

	public int mSelectLevel = 0;

	/**
	 * This cart drawer gets the module ids through setCID in onCreate. Its count and message are
	 * then updated from the cart and shop-cart replies.
	 */
	private BranchCertSlidingDrawer mShoppingCert;
	private RelativeLayout mSinaLayout, mLogin;
	private PicImageView mUserIcon;
	private TextView mUserName;

	/**
	 * Removes the receiver registered in onCreate. The register and unregister calls must stay
	 * paired across the activity's lifetime.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	/**
	 * Set only when buy is pressed while login is required and no account is stored. Whichever of
	 * the login receiver or syncWithLCRM runs first clears it before it resumes the purchase, so
	 * the add-to-cart is queued at most once per press.
	 */
	private boolean isBuyClick = false;

	/**
	 * This runs when returning from the login screen or from other activities. With no stored
	 * account it falls back to the logged-out buttons. If the receiver has just handled a login,
	 * mIsLogin is true: the refresh is skipped, because the receiver already did it, and the flag
	 * is reset. Otherwise syncWithLCRM reloads the user views and favourite state.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(LCRMUtility.getUserAccount(this) == null)
		{
			mBtnMember.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		}
		else
		{
			if(!mIsLogin)
				syncWithLCRM();
			else
				mIsLogin = false;
		}
	}

	/**
	 * Set by the login receiver and read once by the next onRestart. It stops the same login from
	 * refreshing the views and favourite state twice.
	 */
	private boolean mIsLogin = false;
	/**
	 * Registered in onCreate for LCRM.ACTION_LOGIN_COMPLETED only. From API 33 on it is registered
	 * as not exported.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED))
			{
				mIsLogin = true;
				// If the account extra is null, only mIsLogin changes. The next onRestart then
				// still skips syncWithLCRM.
				AccountObject account = (AccountObject)intent.getSerializableExtra("account");
				if(account != null)
				{
					LCRMUtility.setUserAccount(context, account);
					// No handler is set on this event here, so mHttpHandler has no branch for its
					// reply.
					UpdateFBInfoEvent UFE = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID() , account.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(UFE);
					
					mLogin.setVisibility(View.GONE);
					mBtnMember.setVisibility(View.VISIBLE);
					mUserName.setText(account.name);
					mUserIcon.setPic(account.photo);
					mShoppingCert.syncCertCountLCRM(context, true);
					
					// Asks whether this item is among the user's favourites; the
					// GetMyFavorGoodsEvent branch of mHttpHandler sets mAddFavor's selected state
					// from the reply.
					GetMyFavorGoodsEvent getMyFavorGoodsEvent = new GetMyFavorGoodsEvent(
							BranchGoodsInfoActivity.this,
							aid, cid, cps_id, sg_id, null, account.card_num);
					getMyFavorGoodsEvent.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(getMyFavorGoodsEvent);
					
					// Finishes a purchase that was interrupted to log in. isBuyClick is cleared
					// first, so syncWithLCRM on a later restart does not run the same add-to-cart
					// again.
					if(isBuyClick)
					{
						isBuyClick = false;
						// A count of "0", or empty or blank text, is rejected. The remaining
						// checks then compare against stock and spec picks in the same order as
						// the buy button.
						if(mGoodsOrderCount.getText().toString().equals("0") || mGoodsOrderCount.getText().toString().trim().equals(""))
						{
							Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
							return ;
						}
						// mGoodsCount holds the stock text set by the goods-info reply. For
						// example, an order of 5 against stock 3 shows the over-count toast and
						// stops.
						if(Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()))
						{
							Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
							return ;
						}
						// Every spec group needs a pick, and mSelectSpecList keeps one entry per
						// picked group. With two groups and only one picked, the sizes are 1 and
						// 2, so the toast shows.
						if(mSpecList.size() > 0)
						{
							if(mSelectSpecList.size() != mSpecList.size())
							{
								Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
								return ;
							}
						}
						String order_count = mGoodsOrderCount.getText().toString();
						String cpgs = null;

						// cpgs stays null when nothing is picked. Otherwise it becomes a JSON
						// array with one object per pick in pick order, e.g.
						// [{"cpgs_id":"7","cpgs_name":"Size","ccst_id":"3","ccst_name":"L"}].
						if(mSelectSpecList.size() > 0)
						{
							JSONArray specArray = new JSONArray();
							try {
								for(int i=0; i<mSelectSpecList.size(); i++)
								{
									JSONObject spec = new JSONObject();
									spec.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
									spec.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
									spec.put("ccst_id", mSelectSpecList.get(i).ccst_id);
									spec.put("ccst_name", mSelectSpecList.get(i).ccst_name);
									specArray.put(spec);
								}
								cpgs = specArray.toString();
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The dialog is indeterminate and cancelable. The BranchAddCartEvent
						// branch of mHttpHandler dismisses it when the reply arrives.
						proDialog = ProgressDialog.show(mContext, "",
	                            mContext.getResources().getString(R.string.shop2_loading), true,true);
						
						BranchAddCartEvent BAC = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, order_count, account.card_num, cpgs ,null);
						BAC.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(BAC);
					}
				}
			}
		}
	};

	/**
	 * This overrides dispatchMessage, so every message reaches this method directly. Each branch
	 * matches getClassName(msg) to one event class and handles only msg.what 10001; any other code
	 * is dropped. Every branch except the favourite lookup reads msg.obj as a String, turns it
	 * into UTF-8 bytes and parses it with a fresh DOM builder. Parse and configuration errors are
	 * printed, and the views stay as they were.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetBranchGoodsInfoEvent.class.getName()))
			{
				if (msg.what == 10001){
					String retuString = (String)msg.obj;
					DocumentBuilderFactory factory1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder1;
					try {
						builder1 = factory1.newDocumentBuilder();
	
						InputSource is1 = new InputSource(new ByteArrayInputStream(
								retuString.getBytes("utf-8")));
	
						Document doc1 = builder1.parse(is1);
						Element root = doc1.getDocumentElement();
						
						// getElementsByTagName searches the whole tree below root, in document
						// order. Only the first match is used.
						NodeList get_module_content = root.getElementsByTagName("get_module_content");
						
						// item(0) is null when the reply has no get_module_content element, and
						// such a reply is ignored.
						Element item = (Element)get_module_content.item(0);
						// item(0) is null when the reply has no get_module_content element, and
						// such a reply is ignored.
						if(item == null)
							return;
						
						BranchGoodsObject mBranchGoodsObject = new BranchGoodsObject();
						mBranchGoodsObject.setGoodsData(item.getChildNodes());
						
						// Each cpgs element anywhere in the reply becomes one spec group, appended
						// to mSpecList. A row is then added to mSpecListLayout per group in the
						// same order. Row i therefore matches mSpecList index i, which
						// GoodsSpecAdapter relies on when it writes the picked name back with
						// getChildAt(index).
						NodeList cpgsList = root.getElementsByTagName("cpgs");
						
						if(cpgsList.getLength()>0)
						{
							for(int i=0; i<cpgsList.getLength(); i++)
							{
								Element cpgs = (Element)cpgsList.item(i);

								BranchGoodsSpecObject mSpecObject = new BranchGoodsSpecObject();
								mSpecObject.setGoodsSpec(cpgs);
								mSpecList.add(mSpecObject);
							}
							mSpecLayout.setVisibility(View.VISIBLE);
							LayoutInflater specListInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
							for(int i=0; i<mSpecList.size(); i++)
							{
								View specItem = specListInflater.inflate(R.layout.view_good_spec_item, null);
								TextView specName = (TextView)specItem.findViewById(R.id.spec_title);
								TextView specSelectName = (TextView)specItem.findViewById(R.id.spec_name);
								Button specSetBtn = (Button)specItem.findViewById(R.id.goods_spec);

								specSelectName.setText(getString(R.string.select_goods_spec));
								
								specName.setText(mSpecList.get(i).cpgs_name + "：");
								
								// The weight and top margin are set on each row before it is
								// added. Each row therefore takes its share of the vertical
								// LinearLayout with a 20-pixel gap above it.
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								param.weight = 1;
								param.topMargin = 20;
								specItem.setLayoutParams(param);
								mSpecListLayout.addView(specItem);
								// Each row's button captures its own index. mSpecHandler uses it
								// as msg.what to choose the group whose options the dialog lists.
								final int pos = i;
								specSetBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mSpecHandler.sendEmptyMessage(pos);
									}
								});
							}
							
						}
						else
							mSpecLayout.setVisibility(View.GONE);
						
						mGoodsName.setText(mBranchGoodsObject.title);
						mGoodsPrice.setText(mBranchGoodsObject.old_price);
						mGoodsSalePrice.setText(mBranchGoodsObject.price);
						mGoodPic.setPic(mBranchGoodsObject.icon);
						
						// An original price of "0" hides the price layout, so only the sale price
						// stays visible. Any other text keeps it shown.
						if(mBranchGoodsObject.old_price.equals("0"))
							mPriceLayout.setVisibility(View.GONE);
						mGoodsCount.setText(mBranchGoodsObject.count);
						// The intro HTML fragment is wrapped in a minimal page and loaded with the
						// API URL as base, so relative links and images in it resolve against that
						// URL.
						mGoodsIntro.loadDataWithBaseURL(
								Utility.getAPIURL(),
								"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
										+ mBranchGoodsObject.intro + "</body></html>",
								"text/html", "utf-8", null);

						// Only status "1" shows the buy button; any other status hides it, so the
						// item cannot be added to the cart from this screen.
						if(mBranchGoodsObject.status.equals("1"))
							mBuyBtn.setVisibility(View.VISIBLE);
						else
							mBuyBtn.setVisibility(View.GONE);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			else if(getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName()))
			{
				if (msg.what == 10001){
					String retuString = (String)msg.obj;
					DocumentBuilderFactory factory1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder1;
					try {
						builder1 = factory1.newDocumentBuilder();
	
						InputSource is1 = new InputSource(new ByteArrayInputStream(
								retuString.getBytes("utf-8")));
	
						Document doc1 = builder1.parse(is1);
						Element root = doc1.getDocumentElement();
						
						// The text of the first message element, read from its first child node,
						// becomes the cart drawer's message. A reply with no message element
						// leaves the drawer unchanged.
						NodeList message = root.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if(message.getLength() > 0)
						{

							Element messages = (Element)message.item(0);
							BelleRoLog.e("message: " + messages.getFirstChild().getNodeValue());
							String mSetMessages = messages.getFirstChild().getNodeValue();
							mShoppingCert.setCertMessage(mSetMessages);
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
			else if(getClassName(msg).equals(BranchGoodsAddFavorEvent.class.getName()))
			{
				if (msg.what == 10001){
					String retuString = (String)msg.obj;
					DocumentBuilderFactory factory1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder1;
					try {
						builder1 = factory1.newDocumentBuilder();
	
						InputSource is1 = new InputSource(new ByteArrayInputStream(
								retuString.getBytes("utf-8")));
	
						Document doc1 = builder1.parse(is1);
						Element root = doc1.getDocumentElement();
						
						NodeList message = root.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if(message.getLength() > 0)
						{

							Element messages = (Element)message.item(0);
							// The server's message is shown as a toast, and mAddFavor is marked
							// selected. onClick reads that selected state to choose between the
							// add and delete requests on the next tap.
							String mSetMessages = messages.getFirstChild().getNodeValue();
							Toast.makeText(BranchGoodsInfoActivity.this, mSetMessages, Toast.LENGTH_SHORT).show();
							mAddFavor.setSelected(true);
							MyFavorGoodsObject mFavorGoods = new MyFavorGoodsObject();
							mFavorGoods.cid = cid;
							mFavorGoods.cps_id = cps_id;
							mFavorGoods.sg_id = sg_id;
							mFavorGoods.sg_name = mGoodsName.getText().toString();
							mFavorGoods.sg_price = mGoodsPrice.getText().toString();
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
			else if(getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName()))
			{
				if (msg.what == 10001){
					String retuString = (String)msg.obj;
					DocumentBuilderFactory factory1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder1;
					try {
						builder1 = factory1.newDocumentBuilder();
	
						InputSource is1 = new InputSource(new ByteArrayInputStream(
								retuString.getBytes("utf-8")));
	
						Document doc1 = builder1.parse(is1);
						Element root = doc1.getDocumentElement();
						
						NodeList message = root.getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if(message.getLength() > 0)
						{

							Element messages = (Element)message.item(0);
							String mSetMessages = messages.getFirstChild().getNodeValue();
							Toast.makeText(BranchGoodsInfoActivity.this, mSetMessages, Toast.LENGTH_SHORT).show();
							// Clearing the selection makes the next tap on mAddFavor send an add
							// request again.
							mAddFavor.setSelected(false);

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
			else if(getClassName(msg).equals(BranchAddCartEvent.class.getName()))
			{
				// The dialog is dismissed before msg.what is checked, so it closes for any result
				// code, not only 10001.
				if (proDialog.isShowing()) {
	                   proDialog.dismiss();
			    }
				if(msg.what == 10001)
				{
					// The order count is cleared once the reply arrives, so a second tap on buy
					// needs a new count.
					mGoodsOrderCount.setText("");
					String retuString = (String)msg.obj;
					DocumentBuilderFactory factory1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder1;
					try {
						builder1 = factory1.newDocumentBuilder();
	
						InputSource is1 = new InputSource(new ByteArrayInputStream(
								retuString.getBytes("utf-8")));
	
						Document doc1 = builder1.parse(is1);
						Element root = doc1.getDocumentElement();
						
						NodeList messages = root.getElementsByTagName("message");
						if(messages.getLength() > 0)
						{
							Element message = (Element)messages.item(0);
							Toast.makeText(BranchGoodsInfoActivity.this, message.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
							BelleRoLog.e("messages: " + message.getFirstChild().getNodeValue());
						}
						
						// The cart's new item count is read from the count element inside the
						// first add_content_shopcar3_order element and handed to the drawer. If
						// either element is missing, the drawer keeps its old count.
						NodeList add_content_shopcar3_orders = root.getElementsByTagName("add_content_shopcar3_order");
						if(add_content_shopcar3_orders.getLength() > 0)
						{
							Element add_content_shopcar3_order = (Element)add_content_shopcar3_orders.item(0);
							
							NodeList counts = add_content_shopcar3_order.getElementsByTagName("count");
							if(counts.getLength() > 0)
							{
								Element countEle = (Element)counts.item(0);
								String mCount = countEle.getFirstChild().getNodeValue();
								mShoppingCert.updateCertCount(mCount);
							}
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
            else if(getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName()))
            {
                        if (msg.what == 10001){
                               String retuString = (String)msg.obj;
                               DocumentBuilderFactory factory1 = DocumentBuilderFactory
                                               .newInstance();
                               DocumentBuilder builder1;
                               try {
                                       builder1 = factory1.newDocumentBuilder();

                                       InputSource is1 = new InputSource(new ByteArrayInputStream(
                                                       retuString.getBytes("utf-8")));

                                       Document doc1 = builder1.parse(is1);
                                       Element root = doc1.getDocumentElement();

                                       // A count element holding exactly 1 marks the item as a
                                       // favourite. Any other number, such as "0" or "2", or no
                                       // count element at all, clears the mark. Integer.valueOf's
                                       // result is unboxed for the == comparison.
                                       Element item = null;
                                       if(root.getElementsByTagName("count").item(0) != null)
                                       {
                                              item = (Element)root.getElementsByTagName("count").item(0);
                                              if(Integer.valueOf(item.getFirstChild().getNodeValue()) == 1)
                                              {
                                                     mAddFavor.setSelected(true);
                                              }
                                              else
                                                     mAddFavor.setSelected(false);
                                       }
                                       else
                                              mAddFavor.setSelected(false);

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
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_branch_goods_info);
		
		// The window background comes from the app layout's inside path when it is set. The name
		// passed on is the text after the last "/", starting at "files": ".../a/files/bg.png"
		// gives "files/bg.png". With no "/files" in the path, lastIndexOf gives -1, so the whole
		// string is used.
		if (Utility.getAPPLayoutData().inside != null)
		{
			String ins = Utility.getAPPLayoutData().inside;
			ImageLoader.getPicBitmap(
					this,
					ins.substring(
							ins.lastIndexOf("/files") + 1, ins.length()),
					new LoadCallback() {
						@Override
						public void result(final int status, String url,
								Object obj) {
							// Only a successful load replaces the window background; on any other
							// status the theme background stays.
							if (status == LOAD_SUCCESS) {
								BitmapDrawable bd = new BitmapDrawable(getResources(), (Bitmap)obj);
								getWindow().setBackgroundDrawable(bd);
							}
						}
					});
		}

		// The receiver is registered before any request is queued. A login finished from this
		// screen is therefore always seen while the activity is alive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mLoginReceiver, filter);
		mSpecDialog = new Dialog(this, R.style.CustomDialogTheme);

		mGoodsSpecAdapter = new GoodsSpecAdapter(this);
		
		// These extras must be read before the events below are built, because every event takes
		// these ids.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");

		mGoodsIntro = (WebView) findViewById(R.id.commodity_module_webview);
		mGoodsName = (TextView) findViewById(R.id.goods_name);
		mGoodsSalePrice = (TextView) findViewById(R.id.goods_sale_price);
		mGoodsPrice = (TextView) findViewById(R.id.goods_price);
		mGoodsCount = (TextView) findViewById(R.id.goods_count);
		mGoodsOrderCount = (EditText) findViewById(R.id.goods_order_count);
		mGoodPic = (PicImageView)findViewById(R.id.commodity_module_pic);

		mAddFavor = (ImageView)findViewById(R.id.add_favor);
		mBtnMember = (ImageView) findViewById(R.id.btn_member);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBuyBtn = (Button) findViewById(R.id.goods_buy);
		mQuestion = (RelativeLayout)findViewById(R.id.question_layout);
		mPriceLayout = (RelativeLayout)findViewById(R.id.goods_price_layout);
		mSpecLayout = (RelativeLayout)findViewById(R.id.goods_spec_layout);
		mSpecListLayout = (LinearLayout)findViewById(R.id.add_spec_layout);
		mShoppingCert = (BranchCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		mLogin = (RelativeLayout)findViewById(R.id.btn_login);
		mSinaLayout = (RelativeLayout)findViewById(R.id.sina_layout);
		mLogout = (Button)findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView)findViewById(R.id.sina_pic);
		mUserName = (TextView)findViewById(R.id.sina_name);

		mLogin.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mBtnMember.setOnClickListener(this);

		// A placeholder so proDialog is never null when the add-to-cart reply checks isShowing.
		proDialog = new ProgressDialog(mContext);

		// Both requests go to mHttpHandler, and their replies may arrive in either order, since
		// each branch touches different views.
		GetNewShopcartMsgEvent mGetNewShopcartMsgEvent = new GetNewShopcartMsgEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid);
		mGetNewShopcartMsgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetNewShopcartMsgEvent);
		
		GetBranchGoodsInfoEvent getBranchGoodsInfoEvent = new GetBranchGoodsInfoEvent(BranchGoodsInfoActivity.this, aid, moid, apid, cid, cps_id, sg_id);
		getBranchGoodsInfoEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(getBranchGoodsInfoEvent);
		
		mBuyBtn.setOnClickListener(this);
		mAddFavor.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mQuestion.setOnClickListener(this);
		
		mShoppingCert.setCID(moid, apid, cid);
		// The login switch first decides whether the login button shows at all. The account check
		// below runs afterwards and overrides it: with no stored account, the login button becomes
		// visible even when the switch is off.
		if(Utility.getLoginSwitch())
		{
			mLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
		}
		else
		{
			mLogin.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);	
		}
		
		if(LCRMUtility.getUserAccount(this) == null)
		{
			mBtnMember.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
			mShoppingCert.syncCertCountLCRM(this, false);
		}
		else
		{
			// With a stored account, the user views, favourite state and cart drawer are refreshed
			// straight away.
			syncWithLCRM();
		}
	}
	
	/**
	 * Callers only reach this with a stored account, because every getUserAccount call below
	 * dereferences its result. The method shows the member views, queues the favourite lookup and
	 * syncs the cart. It then finishes a purchase left pending by isBuyClick, using the same
	 * checks and spec JSON as the buy button. No progress dialog is shown on this path; the cart
	 * reply branch's isShowing check copes with that.
	 */
	void syncWithLCRM()
	{
		mLogin.setVisibility(View.GONE);
		mBtnMember.setVisibility(View.VISIBLE);
		
		mUserIcon.setPic(LCRMUtility.getUserAccount(this).photo);
		mUserName.setText(LCRMUtility.getUserAccount(this).name);
		
		GetMyFavorGoodsEvent getMyFavorGoodsEvent = new GetMyFavorGoodsEvent(
				BranchGoodsInfoActivity.this,
				aid, cid, cps_id, sg_id, null, LCRMUtility.getUserAccount(this).card_num);
		getMyFavorGoodsEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(getMyFavorGoodsEvent);
		
		mShoppingCert.syncCertCountLCRM(this,true);
		
		if(isBuyClick)
		{
			isBuyClick = false;
			if(mGoodsOrderCount.getText().toString().equals("0") || mGoodsOrderCount.getText().toString().trim().equals(""))
			{
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()))
			{
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(mSpecList.size() > 0)
			{
				if(mSelectSpecList.size() != mSpecList.size())
				{
					Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			String order_count = mGoodsOrderCount.getText().toString();
			String cpgs = null;

			if(mSelectSpecList.size() > 0)
			{
				JSONArray specArray = new JSONArray();
				try {
					for(int i=0; i<mSelectSpecList.size(); i++)
					{
						JSONObject spec = new JSONObject();
						spec.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
						spec.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
						spec.put("ccst_id", mSelectSpecList.get(i).ccst_id);
						spec.put("ccst_name", mSelectSpecList.get(i).ccst_name);
						specArray.put(spec);
					}
					cpgs = specArray.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			BranchAddCartEvent BAC = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, order_count, LCRMUtility.getUserAccount(mContext).card_num, cpgs ,null);
			BAC.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(BAC);
		}
	}

	/**
	 * The back button finishes with a right slide. The login button and the buy path both open the
	 * login screen with request code 1001. The login result is picked up through the broadcast
	 * receiver and onRestart, not here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_login:
		{
			Intent intent;
			// A sign interface of "1" picks IndexActivity, and any other value picks
			// ModeLoginActivity. The same choice is repeated in the buy path.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
				intent = new Intent(this, IndexActivity.class);
			else
				intent = new Intent(this, ModeLoginActivity.class);

			intent.setAction("com.bellero.lcrm.backafterlogin");
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);		
			break;
		}
		case R.id.btn_member:
			// Forwards the module ids and this activity's own "info" extra to BranchMoreActivity.
			// aid and sg_id are not passed along.
			Intent mIntent = new Intent(mContext, BranchMoreActivity.class);
			mIntent.putExtra("moid", moid);
			mIntent.putExtra("apid", apid);
			mIntent.putExtra("cid", cid);
			mIntent.putExtra("cps_id", cps_id);
			mIntent.putExtra("info", getIntent().getStringExtra("info"));
			mContext.startActivity(mIntent);

			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.add_favor:
			// Favourites work only while the login switch is on; with it off, the tap does
			// nothing. The current selected state decides whether an add or a delete request is
			// queued.
			if(Utility.getLoginSwitch())
			{
				if(LCRMUtility.getUserAccount(mContext) != null)
				{
					if(!mAddFavor.isSelected())
					{
						BranchGoodsAddFavorEvent mBranchGoodsAddFavorEvent = new BranchGoodsAddFavorEvent(BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(mContext).card_num);
						mBranchGoodsAddFavorEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mBranchGoodsAddFavorEvent);
					}
					else
					{
						BranchGoodsDelFavorEvent mBranchGoodsDelFavorEvent = new BranchGoodsDelFavorEvent(BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(mContext).card_num);
						mBranchGoodsDelFavorEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mBranchGoodsDelFavorEvent);
					}
				}
				else
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();	
			}
			break;
		case R.id.goods_buy:
			// The count checks run in order: "0" or blank, then above stock, then an unpicked spec
			// group. The first failure shows its toast and returns before any login or network
			// work.
			if(mGoodsOrderCount.getText().toString().equals("0") || mGoodsOrderCount.getText().toString().trim().equals(""))
			{
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
				return ;
			}
			else if(Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()))
			{
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
				return ;
			}
			else if(mSpecList.size() > 0)
			{
				if(mSelectSpecList.size() != mSpecList.size())
				{
					Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			
			// With login required and no account, the press is remembered in isBuyClick and the
			// login screen opens. The purchase then resumes from the receiver or from
			// syncWithLCRM.
			if(Utility.getLoginSwitch())
			{
				if(LCRMUtility.getUserAccount(this) == null){
					isBuyClick = true;
					Intent intent;
					if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
						intent = new Intent(this, IndexActivity.class);
					else
						intent = new Intent(this, ModeLoginActivity.class);
					
					intent.setAction("com.bellero.lcrm.backafterlogin");
					startActivityForResult(intent, 1001);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);	
					return ;
				}
				else
				{
					String order_count = mGoodsOrderCount.getText().toString();
					String cpgs = null;
		
					if(mSelectSpecList.size() > 0)
					{
						JSONArray specArray = new JSONArray();
						try {
							for(int i=0; i<mSelectSpecList.size(); i++)
							{
								JSONObject spec = new JSONObject();
								spec.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
								spec.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
								spec.put("ccst_id", mSelectSpecList.get(i).ccst_id);
								spec.put("ccst_name", mSelectSpecList.get(i).ccst_name);
								specArray.put(spec);
							}
							cpgs = specArray.toString();
		
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		
					proDialog = ProgressDialog.show(mContext, "",
		                            mContext.getResources().getString(R.string.shop2_loading), true,true);
					
					BranchAddCartEvent BAC = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, order_count, LCRMUtility.getUserAccount(mContext).card_num, cpgs ,null);
					BAC.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(BAC);
				}
			}
			else
			{
				// With the login switch off, the request carries null in place of a card number.
				if(mGoodsOrderCount.getText().toString().equals("0"))
				{
					Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
					return ;
				}
				if(Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()))
				{
					Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
					return ;
				}
				if(mSpecList.size() > 0)
				{
					if(mSelectSpecList.size() != mSpecList.size())
					{
						Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
						return ;
					}
				}
			
				String order_count = mGoodsOrderCount.getText().toString();
				String cpgs = null;
	
				if(mSelectSpecList.size() > 0)
				{
					JSONArray specArray = new JSONArray();
					try {
						for(int i=0; i<mSelectSpecList.size(); i++)
						{
							JSONObject spec = new JSONObject();
							spec.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
							spec.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
							spec.put("ccst_id", mSelectSpecList.get(i).ccst_id);
							spec.put("ccst_name", mSelectSpecList.get(i).ccst_name);
							specArray.put(spec);
						}
						cpgs = specArray.toString();
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				proDialog = ProgressDialog.show(mContext, "",
	                            mContext.getResources().getString(R.string.shop2_loading), true,true);
				
				BranchAddCartEvent BAC = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, order_count, null, cpgs ,null);
				BAC.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(BAC);
			}
			break;
		case R.id.goods_spec:
			
			// Clears every pick and resets mSelectLevel to 0, then opens the dialog for the first
			// spec group, index 0.
			mSelectSpecList.clear();
			mSelectLevel = 0;
			mSpecHandler.sendEmptyMessage(0);
			break;
		case R.id.question_layout:
			Intent qIntent = new Intent(this, BranchQuestionActivity.class);
			qIntent.putExtra("aid", Utility.getAID());
			qIntent.putExtra("moid", moid);
			qIntent.putExtra("apid", apid);
			qIntent.putExtra("cid", cid);
			qIntent.putExtra("cps_id", cps_id);
			qIntent.putExtra("sg_id", sg_id);
			// fb_id is added only when an account is stored; BranchQuestionActivity gets mode 1
			// either way.
			if(LCRMUtility.getUserAccount(this.mContext) != null)
			{
				qIntent.putExtra("fb_id", LCRMUtility.getUserAccount(this.mContext).card_num);
			}
			qIntent.putExtra("mode", 1);
			startActivity(qIntent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.sina_logout:
			
			// Logout drops the stored account and returns the cart drawer to its logged-out sync.
			// It falls through into default, which only breaks.
			LCRMUtility.setUserAccount(mContext, null);
			mLogin.setVisibility(View.VISIBLE);
			mSinaLayout.setVisibility(View.GONE);
			mShoppingCert.syncCertCountLCRM(this.mContext, false);

		default:
			break;
		}
	}

	/**
	 * msg.what is the index of a spec group in mSpecList. Each call inflates a fresh layout and
	 * points the shared adapter at that group's options and index. It then sets the layout as the
	 * reused dialog's content and shows it.
	 */
	Handler mSpecHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			LayoutInflater specListInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			LinearLayout specListView = new LinearLayout(BranchGoodsInfoActivity.this);
			specListInflater.inflate(R.layout.view_goods_subspec_dialog, specListView, true);
			
			// This local ListView hides the field of the same name. That is why the group list is
			// reached through BranchGoodsInfoActivity.this.mSpecList.
			ListView mSpecList = (ListView)specListView.findViewById(R.id.dialog_type_list);
			mGoodsSpecAdapter.setSubData(
					BranchGoodsInfoActivity.this.mSpecList.get(msg.what).subList);
			mGoodsSpecAdapter.setIndex(msg.what);
			mSpecList.setAdapter(mGoodsSpecAdapter);
			
			mSpecDialog.setContentView(specListView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			mSpecDialog.show();
		}
	};
	
	/**
	 * Holds the option name TextView of an inflated row, so a reused row skips findViewById.
	 */
	class ViewHolderGoodsType{
		TextView content;
	}
	
	/**
	 * Lists the options of one spec group. setSubData must be called before the adapter is
	 * attached, because getCount reads subList directly. index is both the group's position in
	 * mSpecList and its row's position in mSpecListLayout.
	 */
	class GoodsSpecAdapter extends BaseAdapter
	{
		List<BranchGoodsSpecObject.SubSpec> subList;
		LayoutInflater mInflater;
		Context mContext;
		int index;
		
		public void setSubData(List<BranchGoodsSpecObject.SubSpec> subList)
		{
			this.subList = subList;
		}
		public void setIndex(int index)
		{
			this.index = index;
		}
		public GoodsSpecAdapter(Context ctx)
		{
			mContext = ctx;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return subList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			ViewHolderGoodsType builder;
	
			// A recycled view is reused only when it is not a bare TextView. getTag is therefore
			// read only from views inflated here, which carry a ViewHolderGoodsType.
			if (convertView == null || (convertView instanceof TextView)) {
				
				convertView = mInflater.inflate(R.layout.view_goods_type_item,
						null);
	
				builder = new ViewHolderGoodsType();
				builder.content = (TextView) convertView.findViewById(R.id.item_type_name);

				convertView.setTag(builder);
			} else {
				builder = (ViewHolderGoodsType) convertView.getTag();
			}
			
			builder.content.setText(subList.get(pos).ccst_name);
			
			// The listener is set again on every bind, so a recycled row always captures its
			// current pos.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Update or append: the picks are scanned for the entry whose cpgs_id was
					// copied from this group. On a match its option is replaced; if the last entry
					// is reached without a match, a new entry is appended. With picks [colour],
					// picking a size appends it to give [colour, size]; picking colour again
					// replaces entry 0.
					if(mSelectSpecList.size() > 0)
					{
						for(int i=0; i<mSelectSpecList.size(); i++)
						{
							if(mSelectSpecList.get(i).cpgs_id == BranchGoodsInfoActivity.this.mSpecList.get(index).cpgs_id)
							{
								mSelectSpecList.get(i).ccst_id = subList.get(pos).ccst_id;
								mSelectSpecList.get(i).ccst_name = subList.get(pos).ccst_name;
								break;
							}
							else if(i == mSelectSpecList.size()-1)
							{
								SelectObj select = new SelectObj();
								select.cpgs_id = BranchGoodsInfoActivity.this.mSpecList.get(index).cpgs_id;
								select.cpgs_name = BranchGoodsInfoActivity.this.mSpecList.get(index).cpgs_name;
								select.ccst_id = subList.get(pos).ccst_id;
								select.ccst_name = subList.get(pos).ccst_name;
								mSelectSpecList.add(select);
							}
						}
					}
					else
					{
						SelectObj select = new SelectObj();
						select.cpgs_id = BranchGoodsInfoActivity.this.mSpecList.get(index).cpgs_id;
						select.cpgs_name = BranchGoodsInfoActivity.this.mSpecList.get(index).cpgs_name;
						select.ccst_id = subList.get(pos).ccst_id;
						select.ccst_name = subList.get(pos).ccst_name;
						mSelectSpecList.add(select);
					}
					
					// Writes the chosen option's name into the row at the same index. This relies
					// on mSpecListLayout's rows following mSpecList's order.
					TextView mSpecItemName = (TextView)mSpecListLayout.getChildAt(index).findViewById(R.id.spec_name);
	
					mSpecItemName.setText(subList.get(pos).ccst_name);
					mSpecDialog.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds at most one pick per spec group, in the order the user picked them rather than group
	 * order. The cart JSON keeps that order.
	 */
	private List<SelectObj> mSelectSpecList = new ArrayList<SelectObj>();

	/**
	 * One user pick: the group's id and name copied from mSpecList, plus the chosen option's id
	 * and name.
	 */
	class SelectObj{
		public String cpgs_id;
		public String cpgs_name;
		public String ccst_id;
		public String ccst_name;
	}

	/**
	 * Spec groups parsed from the goods-info reply. An index here matches a row in mSpecListLayout
	 * and a msg.what value in mSpecHandler.
	 */
	private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();
}
