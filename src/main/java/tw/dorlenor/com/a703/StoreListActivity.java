/*
 * Shows a paged, two-column product list for one store category, together with a shopping-cart
 * drawer. onCreate reads ids from the launching intent and queues two requests on
 * ConnectionService: a cart-info request (the cash or non-cash variant, chosen by
 * Utility.isCashFlow()) and the first store-list request. Both replies come back through
 * mHttpHandler, which parses their XML, appends items to mContentList and records the cart
 * message. Pulling the RefreshListView queues the next page from start_count, which each reply
 * advances. StoreListAdapter reads mContentList directly, tapping a cell opens CommodityActivity,
 * and the share button shows the stored cart message in a dialog.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetStoreListEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.StoreListObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.RefreshListView;
import tw.dorlenor.com.a703.view.RefreshListView.OnRefreshListener;
import tw.dorlenor.com.a703.view.ShoppingCertSlidingDrawer;

public class StoreListActivity extends BaseActivity implements OnClickListener
																{
		
		/**
		 * Ids from the launching intent's extras, null when an extra is absent. moid, apid and cid
		 * go to the cart drawer, the cart requests and the store-list requests. aid and cst_id are
		 * used only by the store-list requests, since the cart requests take Utility.getAID()
		 * instead.
		 */
		private String aid;
		private String moid;
		private String apid;
		private String cid;
		private String cst_id;
		private String title;
		
		private TextView mTitle;
		private RelativeLayout mBack;
		private Button mMessage;
		ShoppingCertSlidingDrawer mShoppingCert;
		/**
		 * Text of the last message element parsed from a cart-info reply. It stays empty until
		 * such a reply arrives, so the share dialog can open with blank text.
		 */
		private String mCart_Message = "";
		
		/**
		 * Reacts to LCRM's login-completed broadcast while the activity exists, from its
		 * registration in onCreate until onDestroy.
		 */
		BroadcastReceiver mLoginReceiver = new BroadcastReceiver()
				{
						@Override
						public void onReceive(Context context, Intent intent) {
								if (intent.getAction().equals(
										LCRM.ACTION_LOGIN_COMPLETED)) 
										{
												AccountObject user = (AccountObject) intent
														.getSerializableExtra("account");
												// A broadcast without an account extra is ignored.
												if (user != null) 
														{
																LCRMUtility.setUserAccount(context, user);
																// The account is stored first. Then an
																// UpdateFBInfoEvent carrying the card number is
																// queued, and the cart drawer is resynced against
																// the new login.
																UpdateFBInfoEvent updateFBinfoEvent = new UpdateFBInfoEvent(
																		context, Utility.getAID(), Utility.getWMID(),
																		user.card_num, "Test", null, null, null);
																ConnectionService.getInstance().addAction(updateFBinfoEvent);
																mShoppingCert.syncLCRM(context, true);
														}

										}
						}
				};
		/**
		 * Pull-to-load list; each of its refreshes requests the page that starts at start_count.
		 */
		RefreshListView mylistview;
		StoreListAdapter mStoreListAdapter;
		
		@Override
		protected void onDestroy() {
				super.onDestroy();
				// Pairs with the registration in onCreate; without it the receiver would outlive
				// the activity.
				unregisterReceiver(mLoginReceiver);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_shopping_cert);
				
				aid = getIntent().getStringExtra("aid");
				moid = getIntent().getStringExtra("moid");
				apid = getIntent().getStringExtra("apid");
				cid = getIntent().getStringExtra("cid");
				cst_id = getIntent().getStringExtra("cst_id");
				title = getIntent().getStringExtra("title");
				
				mTitle = (TextView) findViewById(R.id.album_title_name);
				mTitle.setText(title);
				
				IntentFilter filter = new IntentFilter();
				filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
				// From Android 13 the flag registers the receiver as not exported, so only
				// broadcasts from within the app reach it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(mLoginReceiver, filter);
				}
				
				// The window background is loaded only when layout data names an inside image.
				if(Utility.getAPPLayoutData().inside != null)
				ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside,
						new LoadCallback() {

								@SuppressWarnings("deprecation")
								@Override
								public void result(int resultCode, String url, Object error) {
										// On success the loader passes the Bitmap in its third
										// parameter (named error here), which is why that argument
										// is cast to Bitmap.
										if (resultCode == LOAD_SUCCESS) {
												BitmapDrawable mb = new BitmapDrawable(getResources(),
														(Bitmap) error);
												getWindow().setBackgroundDrawable(mb);
										}
								}
						});
				mylistview = (RefreshListView) findViewById(R.id.test_list);
				// A null divider removes the line between rows, so the two-column cells sit
				// directly against each other.
				mylistview.setDivider(null);
				mBack = (RelativeLayout) findViewById(R.id.btn_back);
				mMessage = (Button) findViewById(R.id.btn_share);
				mMessage.setOnClickListener(this);
				mBack.setOnClickListener(this);
				
				mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
				// Gives the drawer the same moid, apid and cid that the cart request below uses.
				mShoppingCert.setCID(moid, apid, cid);
				
				// Exactly one cart-info request is queued. Its reply class decides which branch of
				// mHttpHandler handles it, and only the cash branch also pushes the message into
				// the drawer.
				if (Utility.isCashFlow()) 
						{
								// cash flow
								GetCashShoppingCartInfoEvent shoppingCartInfoEvent = new GetCashShoppingCartInfoEvent(
										this, Utility.getAID(), cid, moid,
										apid);
								shoppingCartInfoEvent.setHandler(mHttpHandler);
								ConnectionService.getInstance()
										.addAction(shoppingCartInfoEvent);
						} else
						{
								GetShoppingCartInfoEvent shoppingCartInfoEvent = new GetShoppingCartInfoEvent(
										this, Utility.getAID(), cid, moid,
										apid);
								shoppingCartInfoEvent.setHandler(mHttpHandler);
								ConnectionService.getInstance()
										.addAction(shoppingCartInfoEvent);
						}
				
				// First page: start_count is still "0" here because the field initializer ran at
				// construction.
				GetStoreListEvent getStoreListEvent = new GetStoreListEvent(this,  aid, moid, apid, cid, cst_id, start_count );
				getStoreListEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(getStoreListEvent);
				
				// The adapter holds no copy of the data; it reads mContentList, which mHttpHandler
				// fills.
				mStoreListAdapter = new StoreListAdapter(this);
				mylistview.setAdapter(mStoreListAdapter);
				mylistview.setonRefreshListener(new OnRefreshListener()
				{
						@Override
						public void onRefresh() {
								// Reuses the current start_count, so each pull asks for the page
								// after the items already received. Replies are appended, not
								// replaced.
								GetStoreListEvent getStoreListEvent = new GetStoreListEvent(StoreListActivity.this,  aid, moid, apid, cid, cst_id, start_count );
								getStoreListEvent.setHandler(mHttpHandler);
								ConnectionService.getInstance().addAction(getStoreListEvent);
						}
				});
		}
		
		/**
		 * Offset of the next page to request, kept as a string because it is passed straight to
		 * GetStoreListEvent. Each store-list reply advances it by that reply's count.
		 */
		String start_count = "0";
		@Override
		public void onBackPressed() {
				super.onBackPressed();
				// Applies the same slide-out animation as the back button.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
		}

		@Override
		public void onClick(View v) {
				switch (v.getId()) 
				{
						case R.id.btn_back:
								StoreListActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
								break;
						case R.id.btn_share:
								// Opens the cart-message dialog via mShowHandler; the handler does
								// not look at the message's what value.
								mShowHandler.sendEmptyMessage(0);
								break;
				}
		}

		/**
		 * Items from every page received so far, in arrival order. Nothing clears it, so pages
		 * accumulate, and the adapter shows two entries per row.
		 */
		ArrayList<StoreListObject> mContentList = new ArrayList<StoreListObject>();
		
		/**
		 * Routes each reply by the name of the event class that produced it. msg.obj is treated as
		 * the reply's XML text and encoded as UTF-8 before parsing.
		 */
		EventHandler mHttpHandler = new EventHandler()
				{
						@Override
						public void dispatchMessage(Message msg) {
								if (getClassName(msg).equals(
										GetStoreListEvent.class.getName())) 
										{
												DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
												try {
														DocumentBuilder db;
														
														db = dbf.newDocumentBuilder();
														Document dom = db.parse(new InputSource(
																new ByteArrayInputStream(
																		((String) msg.obj).getBytes("utf-8"))));
														Element docEle = dom.getDocumentElement();
														NodeList Listlist = docEle
																.getElementsByTagName("list");
														// Each list element becomes one StoreListObject
														// built from its child nodes and appended after the
														// items of earlier pages.
														for (int i = 0; i < Listlist.getLength(); i++) {
																Element module = (Element) Listlist.item(i);
																StoreListObject mStoreListObject = new StoreListObject();
																mStoreListObject.setModuleContentData(module.getChildNodes());
																mContentList.add(mStoreListObject);
																BelleRoLog.e("count: " + Listlist.getLength());
														}
														// Notifying before the count and page values are
														// read lets new rows appear even if those elements
														// then fail to parse.
														mStoreListAdapter.notifyDataSetChanged();
														{
																// Ends the pull animation started by the refresh
																// that queued this request.
																mylistview.onRefreshComplete();
																// count and page are read from the first element of
																// each name. For example, start_count "0" with count
																// 10 and page 10 keeps refreshing on and moves
																// start_count to "10"; a next reply with count 4
																// turns refreshing off and moves it to "14".
																Element countElement = (Element) docEle.getElementsByTagName("count").item(0);
																int count = Integer.valueOf(countElement.getFirstChild().getNodeValue());
																
																Element pageElement = (Element) docEle.getElementsByTagName("page").item(0);
																int page = Integer.valueOf(pageElement.getFirstChild().getNodeValue());
																// fewer items than a full page means there is nothing more to load
																if(count < page) 
																		{
																				mylistview.setRefreshable(false);
																		}
																else
																		{
																				mylistview.setRefreshable(true);
																		}
																// advance the offset by the number of items received
																int temp = Integer.valueOf(start_count);
																start_count = Integer.toString(temp + count);
														}
														
												} catch (SAXException e) {
														e.printStackTrace();
												} catch (IOException e) {
														e.printStackTrace();
												} catch (ParserConfigurationException e) {
														e.printStackTrace();
												}
												
										} else if (getClassName(msg).equals(
										GetShoppingCartInfoEvent.class.getName())) 
										{
												// cart have some message
												DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
												// Non-cash cart reply: only the first message
												// element's text is kept for the dialog, and the
												// drawer is not given it here.
												try {
														DocumentBuilder db;
														
														db = dbf.newDocumentBuilder();
														Document dom = db.parse(new InputSource(
																new ByteArrayInputStream(
																		((String) msg.obj).getBytes("utf-8"))));
														Element docEle = dom.getDocumentElement();
														NodeList mMessage = docEle
																.getElementsByTagName("message");
														BelleRoLog.e("in: ");
														// A reply with no message element leaves the
														// previous mCart_Message unchanged.
														if(mMessage.getLength() > 0) 
																{
																		Element element = (Element) mMessage
																				.item(0);
																		BelleRoLog.e("message: "
																				+ element.getFirstChild()
																						.getNodeValue());
																		mCart_Message = element.getFirstChild()
																				.getNodeValue();
																		
																}
														
												} catch (SAXException e) {
														e.printStackTrace();
												} catch (IOException e) {
														e.printStackTrace();
												} catch (ParserConfigurationException e) {
														e.printStackTrace();
												}
										} else if (getClassName(msg).equals(
										GetCashShoppingCartInfoEvent.class.getName())) 
										{
												// cart have some message
												DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
												try {
														DocumentBuilder db;
														
														db = dbf.newDocumentBuilder();
														Document dom = db.parse(new InputSource(
																new ByteArrayInputStream(
																		((String) msg.obj).getBytes("utf-8"))));
														Element docEle = dom.getDocumentElement();
														NodeList mMessage = docEle
																.getElementsByTagName("message");
														BelleRoLog.e("in: ");
														if(mMessage.getLength() > 0) 
																{
																		Element element = (Element) mMessage
																				.item(0);
																		BelleRoLog.e("message: "
																				+ element.getFirstChild()
																						.getNodeValue());
																		mCart_Message = element.getFirstChild()
																				.getNodeValue();
																		// The cash reply also hands the message to the
																		// drawer, in addition to keeping it for the dialog.
																		mShoppingCert.setCertMessage(mCart_Message);
																		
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
				};
				
		/**
		 * Builds a new dialog on each message, so every tap on the share button opens a fresh one.
		 */
		Handler mShowHandler = new Handler()
				{
						@Override
						public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								RelativeLayout explainLayout = new RelativeLayout(
										StoreListActivity.this);
								LayoutInflater inflater = (LayoutInflater) StoreListActivity.this
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								
								// Inflating with attach set to true puts the layout inside
								// explainLayout, which then becomes the dialog's content, filling
								// it.
								inflater.inflate(R.layout.view_booking_explain, explainLayout, true);
								TextView mContent = (TextView) explainLayout
										.findViewById(R.id.booking_explain);
								ImageView mClose = (ImageView) explainLayout
										.findViewById(R.id.close);
								final Dialog mDialog = new Dialog(StoreListActivity.this,
										R.style.CustomDialogTheme);
								mDialog.setContentView(explainLayout,
										new LayoutParams(LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));
								mDialog.show();
								// The text is set after show(); the TextView belongs to the
								// dialog's content, so the change still shows.
								mContent.setText(mCart_Message);
								
								// The close icon is the dialog's own dismiss control; each dialog
								// gets its own listener bound to its own instance.
								mClose.setOnClickListener(new OnClickListener()
										{
												@Override
												public void onClick(View v) {
														mDialog.dismiss();
												}
										});
								
						}
				};

	/**
	 * Maps mContentList into rows of two cells: row n shows items 2n and 2n+1.
	 */
	class StoreListAdapter extends BaseAdapter
			{
					LayoutInflater mInflater;
					Context mContext;
					
					public StoreListAdapter(Context context)
							{
									mContext = context;
									mInflater = LayoutInflater.from(context);
							}
					
					// each row shows two items side by side
					@Override
					public int getCount() {
							// This is the ceiling of size/2. For example, 5 items give 2 + 1 = 3
							// rows, and 0 items give 0 rows.
							return (mContentList.size() / 2 + (mContentList.size() % 2));
					}
					
					@Override
					public Object getItem(int arg0) {
							// Rows are not backed by a single item, so no item or id is exposed.
							// The click listeners in getView read mContentList themselves.
							return null;
					}
					
					@Override
					public long getItemId(int arg0) {
							return 0;
					}
					
					@Override
					public View getView(final int position, View convertView, ViewGroup parent)
							{
							// A recycled view that is missing, or is a plain TextView, gets a
							// freshly inflated row, so the ViewHolder tag read below is always
							// present.
							if(convertView == null || convertView instanceof TextView) 
									{
											convertView = mInflater.inflate(
													R.layout.view_storelist_list_item,
													null);
											
											final ViewHolder holder = new ViewHolder();
											
											holder.item1 = (RelativeLayout) convertView.findViewById(R.id.item_module1);
											holder.img1 = (PicImageView) convertView.findViewById(R.id.item_module_icon1);
											holder.title1 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_1);
											holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);										
											holder.price1 = (TextView) convertView.findViewById(R.id.item_module_price1);
											
											holder.item2 = (RelativeLayout) convertView.findViewById(R.id.item_module2);
											holder.img2 = (PicImageView) convertView.findViewById(R.id.item_module_icon2);
											holder.title2 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_2);
											holder.content2 = (TextView) convertView.findViewById(R.id.item_module_name2);
											holder.price2 = (TextView) convertView.findViewById(R.id.item_module_price2);
											
											holder.saleprice1 = (TextView) convertView.findViewById(R.id.commodity_module_sale_price1);
											holder.saleprice2 = (TextView) convertView.findViewById(R.id.commodity_module_sale_price2);
											
											convertView.setTag(holder);
										
									}
							
							// The holder is the final value captured by the click listeners, which
							// are re-created on every bind so they point at this row's items.
							final ViewHolder holder = (ViewHolder) convertView.getTag();
							
							
							
							// The left cell always exists, because getCount never makes a row
							// whose index 2n is past the end of the list.
							holder.content1.setText(mContentList.get(position * 2).title);
							// The picture is requested only for a non-null, non-empty icon.
							if(!(mContentList.get(position * 2).icon == null || mContentList
									.get(position * 2).icon.equals(""))) 
									{
											holder.img1.setPic(mContentList.get(position * 2).icon);
									}
							holder.price1.setText(mContentList.get(position * 2).old_price);
							holder.saleprice1.setText(mContentList.get(position * 2).price);
							
							
							// Resets the title colour on every bind, because a tap switches it to
							// the clicked colour and a recycled row would otherwise keep that.
							holder.title1.setBackgroundResource(R.color.order_item_bg);
							
							// Opens CommodityActivity with the tapped item's ids, title and old
							// price. aid comes from Utility.getAID(), not from the item.
							holder.item1.setOnClickListener(new OnClickListener()
									{
											@Override
											public void onClick(View v) {
													holder.title1.setBackgroundResource(R.color.order_item_click_bg);
													
													Intent intent = new Intent(mContext,
															CommodityActivity.class);
													intent.putExtra("aid", Utility.getAID());
													intent.putExtra("moid", mContentList.get(position * 2).moid);
													intent.putExtra("apid", mContentList.get(position * 2).apid);
													intent.putExtra("cid", mContentList.get(position * 2).cid);
													intent.putExtra("cst_id", mContentList.get(position * 2).cst_id);
													intent.putExtra("sg_id", mContentList.get(position * 2).sg_id);
													intent.putExtra("title", mContentList.get(position * 2).title);
													intent.putExtra("old_price", mContentList.get(position * 2).old_price);
													mContext.startActivity(intent);
													((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
															R.anim.push_left_out);
											}
									});
							// right column
							if(position * 2 + 1 < mContentList.size()) 
									{
											// Set visible explicitly, because a recycled row may
											// have had this cell hidden.
											holder.item2.setVisibility(View.VISIBLE);
											holder.content2.setText(mContentList.get(position * 2 + 1).title);
											if(!(mContentList.get(position * 2 + 1).icon == null || mContentList
													.get(position * 2 + 1).icon.equals(""))) 
													{
															holder.img2.setPic(mContentList.get(position * 2 + 1).icon);
													}
											holder.price2.setText(mContentList.get(position * 2 + 1).old_price);
											holder.saleprice2.setText(mContentList.get(position * 2 + 1).price);
											
											
											holder.title2.setBackgroundResource(R.color.order_item_bg);
											holder.item2.setOnClickListener(new OnClickListener()
													{
															@Override
															public void onClick(View v) {
																	holder.title2.setBackgroundResource(R.color.order_item_click_bg);
																	
																	Intent intent = new Intent(mContext,
																			CommodityActivity.class);
																	intent.putExtra("aid", Utility.getAID());
																	intent.putExtra("moid", mContentList.get(position * 2 + 1).moid);
																	intent.putExtra("apid", mContentList.get(position * 2 + 1).apid);
																	intent.putExtra("cid", mContentList.get(position * 2 + 1).cid);
																	intent.putExtra("cst_id", mContentList.get(position * 2 + 1).cst_id);
																	intent.putExtra("sg_id", mContentList.get(position * 2 + 1).sg_id);
																	intent.putExtra("title", mContentList.get(position * 2 + 1).title);
																	intent.putExtra("old_price", mContentList.get(position * 2 + 1).old_price);
																	mContext.startActivity(intent);
																	((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
																			R.anim.push_left_out);
															}
													});
											
									} else
									{
											// Reached only on the last row when the item count is
											// odd. For example, with 5 items row 2 has index 5,
											// which is not below 5. INVISIBLE keeps the empty
											// cell's space in the layout.
											holder.item2.setVisibility(View.INVISIBLE);
									}
							return convertView;
					}
					
			}
		
		/**
		 * Caches the views of both cells so that recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder
				{
						RelativeLayout item1;
						RelativeLayout item2;
						PicImageView img1;
						PicImageView img2;
						RelativeLayout title1;
						RelativeLayout title2;
						TextView content1;
						TextView content2;
						TextView price1;
						TextView price2;
						
						TextView saleprice1;
						TextView saleprice2;
				}
		@Override
		protected void onResume() {
				// Redraws rows and the cart drawer on return from CommodityActivity, then points
				// ConnectionService's error messages at this activity. The adapter already exists
				// here because onCreate has run.
				mStoreListAdapter.notifyDataSetChanged();
				mShoppingCert.updateView(this);
				ConnectionService.getInstance().setErrorMsg(this);
				super.onResume();
		}
}
