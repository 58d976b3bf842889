/*
 * Builds a list screen of modules for one app id and turns a tap on each row into either a new
 * screen or a network request. On construction the view queues two requests with
 * ConnectionService, one for a background image and one for the module list, and both report to
 * the shared mHandler. mHandler parses the XML reply of each event type. The module-list reply
 * fills moduleList and refreshes ModuleAdapter. Link, phone, map, share and switch replies open a
 * web page, a call dialog, a map, a share chooser or a cart screen. Before queuing some requests,
 * the adapter's click listener stores values in fields such as webIndex and the cart fields, and
 * mHandler reads them back when the reply is handled.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.couponmodule.CouponActivity;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.MemberActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

import tw.dorlenor.com.a703.AlbumActivity;
import tw.dorlenor.com.a703.Article3TypeListActivity;
import tw.dorlenor.com.a703.ArticleActivity;
import tw.dorlenor.com.a703.ArticleListActivity;
import tw.dorlenor.com.a703.BookingMainActivity;
import tw.dorlenor.com.a703.CarLoginActivity;
import tw.dorlenor.com.a703.FormActivity;
import tw.dorlenor.com.a703.GirlActivity;
import tw.dorlenor.com.a703.GirlDiaryActivity;
import tw.dorlenor.com.a703.HospitalActivity;
import tw.dorlenor.com.a703.HouseActivity;
import tw.dorlenor.com.a703.MapListActivity;
import tw.dorlenor.com.a703.MapViewActivity;
import tw.dorlenor.com.a703.MessageListActivity;
import tw.dorlenor.com.a703.NewShoppingCartActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.RecoLinkActivity;
import tw.dorlenor.com.a703.ShoppingBranchCertActivity;
import tw.dorlenor.com.a703.ShoppingCardCartActivity;
import tw.dorlenor.com.a703.ShoppingCartActivity;
import tw.dorlenor.com.a703.WebViewActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.ClientModuleEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBackgroundEvent;
import tw.dorlenor.com.a703.connection.event.GetFaceBookEvent;
import tw.dorlenor.com.a703.connection.event.GetMapEvent;
import tw.dorlenor.com.a703.connection.event.GetShareEvent;
import tw.dorlenor.com.a703.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a703.connection.event.GetTelEvent;
import tw.dorlenor.com.a703.connection.event.GetUrlEvent;
import tw.dorlenor.com.a703.connection.event.GetYoutubeEvent;
import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.object.ModuleObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * RelativeLayout that inflates view_type1_main into itself and holds all the state shared between
 * the request handler and the row click listeners.
 */
public class Type1MainView  extends RelativeLayout{
	
	/**
	 * Context given to the constructor. The handler and click code cast it to Activity to start
	 * screens and set transitions, so the view must be built with an Activity context.
	 */
	Context _context;
	
	/**
	 * App id used for the background, module-list and cart-switch requests; the other requests
	 * read the id from Utility.getAID() instead.
	 */
	String aid;
	/**
	 * Second id, sent only with the background request.
	 */
	String pid;
	
	/**
	 * Rows shown by the adapter and looked up by position on click. Rows are only ever appended by
	 * the module-list reply, never removed.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	
	/**
	 * List widget found in the inflated layout; it gets mAdapter at the end of init.
	 */
	Type1ListView mModuleList;
	ModuleAdapter mAdapter;
	
	/**
	 * Position of the last tapped link-type row (module ids 5, 9 and 10). The URL, Facebook and
	 * YouTube replies use it to pick the page title, so a later tap of another link row before a
	 * reply arrives changes the title that reply uses.
	 */
	int webIndex = 0;
	
	/**
	 * Cart values of the last tapped module-id 14 row, read when the switch reply carries arg1 1.
	 */
	String cart_apid = "";
	String cart_moid = "";
	String cart_title = "";
	
	/**
	 * Cart values of the last tapped module-id 20 row, read when the switch reply carries arg1 2.
	 */
	String card_cart_apid = "";
	String card_cart_moid = "";
	String card_cart_title = "";
	
	/**
	 * Cart values of the last tapped module-id 22 row, read when the switch reply carries arg1 3.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid = "";
	String paypal_cart_title = "";
	
	/**
	 * Copied from the module-id 22 row. In the arg1 3 switch reply, "1" opens
	 * NewShoppingCartActivity, "0" opens ShoppingBranchCertActivity, and any other value starts no
	 * screen.
	 */
	String cart_show_branch = "0";
	/**
	 * Store id and cid of the module-id 22 row, passed on as cps_id and cid.
	 */
	String cart_branch_id = "";
	String cart_show_cid = "";
	
	String isTicket = "";
	
	TextView text;
	
	/**
	 * Layout-inflation constructor. The ids must be stored before init because init puts aid and
	 * pid into its requests.
	 */
	public Type1MainView(Context context, AttributeSet attrs, String a, String p) {
		super(context, attrs);
		
		_context = context;
		
		aid = a;
		
		pid = p;
		
		init(_context);
		
	}

	/**
	 * Code constructor; same order as above, so aid and pid are set before init queues the
	 * requests.
	 */
	public Type1MainView(Context context, String a, String p) {
		super(context);
		
		_context = context;
		
		aid = a;
		
		pid = p;
		
		init(_context);
		
	}
	
	/**
	 * Inflates the layout, queues the background and module-list requests, and attaches the
	 * adapter. Inflation has to come first so findViewById can find module_list. The replies are
	 * handled in mHandler, not here.
	 */
	private void init(Context context){
		
		_context = context;
		
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_type1_main, this, true);
		
		// Background request with both ids. A reply containing a file tag replaces this view's
		// background.
		GetBackgroundEvent getBack = new GetBackgroundEvent(_context, aid, pid);
        getBack.setHandler(mHandler);
        ConnectionService.getInstance().addAction(getBack);
        
        // Works only because the inflate call above attached the layout to this view.
        mModuleList = (Type1ListView) findViewById(R.id.module_list);
		
		mAdapter = new ModuleAdapter(_context);
		
		// Module-list request. Its reply is the only source of rows.
		ClientModuleEvent module = new ClientModuleEvent(_context, aid);
		module.setHandler(mHandler);
		ConnectionService.getInstance().addAction(module);
		
		// Until the module-list reply is handled, getCount is 0 and the list stays empty.
		mModuleList.setAdapter(mAdapter);
	}
	
	/**
	 * Values from the last switch reply. Each is overwritten only when that reply contains the
	 * matching tag, so an older value stays if a later reply omits it.
	 */
	String mName = "";
	String mSwitch = "";
	
	/**
	 * One handler shared by every request this view queues. It picks a branch by comparing
	 * getClassName(msg) with each event class name, and it handles a message only when msg.what is
	 * 10001. In every branch msg.obj is read as an XML string. Parser exceptions are printed and
	 * the reply is dropped.
	 */
	EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
        	
        	if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
    		    			
                // Any other what value for this event is ignored, and moduleList stays unchanged.
                if (msg.what == 10001) {
                	
                	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	
                	String newXML = (String)msg.obj;
			    	
			    	DocumentBuilder db;
			    	
			    	Document document;
			    	
					try {
						
						db = dbf.newDocumentBuilder();
						// The string is encoded as UTF-8 bytes and parsed from an InputSource over
						// those bytes.
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
				    	document = db.parse(is);
				    	Element element = document.getDocumentElement();
				    	// getElementsByTagName matches list elements at any depth under the root,
				    	// not only direct children. Each match becomes one row, so a reply with
				    	// three list elements adds three rows.
				    	NodeList itemsList = element.getElementsByTagName("list");
				    	
				    	for (int i = 0; i < itemsList.getLength(); i++) {
							Element list = (Element)itemsList.item(i);
							ModuleObject mItem = new ModuleObject();
							
							// ModuleObject reads its fields, such as moid, apid, title and icon,
							// from the child nodes of the list element.
							mItem.setModuleData(list.getChildNodes());
							
							// Appended, not replaced, so a second module-list reply would show its
							// rows after the first set.
							moduleList.add(mItem);
						}
				    	
				    	// Called once after the loop, so the list redraws a single time for the
				    	// whole reply.
				    	mAdapter.notifyDataSetChanged();
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
			    	

                }

        	}else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
        		
        		if (msg.what == 10001) {
			    	
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db;
			    	Document document; 
			    	
                	String newXML = (String)msg.obj;

                	String link = "";
                	
			    	try {
						
						db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
				    	document = db.parse(is);
				    	Element element = document.getDocumentElement();
				    	
			    		// Only the first link tag is read. A link with no text child becomes null,
			    		// and a null or empty link opens nothing.
			    		Element getItem = (Element) element.getElementsByTagName("link").item(0);
			    	    link = getItem.getFirstChild() != null ? getItem.getFirstChild().getNodeValue() : null;
			    	    
			    	    if(link != null && !link.equals("")){
			    	    	
			    	    	Intent intent = new Intent();
							
							intent.setClass(_context, WebViewActivity.class);
							intent.putExtra("url", link);
							// Title is taken from the row stored in webIndex when the tap queued
							// this request.
							intent.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(intent);
							((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							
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
        		
        	}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
        		
        		if (msg.what == 10001) {
			    	
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db;
			    	Document document;

                	String newXML = (String)msg.obj;

                	String link = "";
                	
			    	try {
						
						db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
				    	document = db.parse(is);
				    	Element element = document.getDocumentElement();
				    	
						// Same flow as the URL reply, but the address comes from the first fb_link
						// tag.
						Element getItem = (Element) element.getElementsByTagName("fb_link").item(0);
			    	    link = getItem.getFirstChild().getNodeValue();
			    	    
			    	    // Nothing opens when the text is empty.
			    	    if(link != null && !link.equals("")){
			    	    	
			    	    	Intent intent = new Intent();
							
							intent.setClass(_context, WebViewActivity.class);
							intent.putExtra("url", link);
							intent.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(intent);
							((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							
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
        		
        	}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
        		
        		
        		if (msg.what == 10001) {
			    	
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db;
			    	Document document; 

                	String newXML = (String)msg.obj;

                	String link = "";
                	
			    	try {
						
						db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
				    	document = db.parse(is);
				    	Element element = document.getDocumentElement();
				    	
						// Same flow again, reading the first youtube_link tag.
						Element getItem = (Element) element.getElementsByTagName("youtube_link").item(0);
			    	    link = getItem.getFirstChild().getNodeValue();
			    	    
			    	    if(link != null && !link.equals("")){
			    	    	
			    	    	Intent intent = new Intent();
							
							intent.setClass(_context, WebViewActivity.class);
							intent.putExtra("url", link);
							intent.putExtra("title", moduleList.get(webIndex).title);
							((Activity)_context).startActivity(intent);
							((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							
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
        		
        	}else if(getClassName(msg).equals(GetTelEvent.class.getName())){
        		
        		if (msg.what == 10001) {
        			
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            		DocumentBuilder db;
            		Document document;
            		
            		String newXML = (String)msg.obj;
            		
            		try {

    					db = dbf.newDocumentBuilder();
    					InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
    			    	document = db.parse(is);
    			    	Element element = document.getDocumentElement();
    			    	
    			    	// The first tel tag gives the number. It is final so the dialog's click
    			    	// listener can capture it.
    			    	Element getItem = (Element) element.getElementsByTagName("tel").item(0);
			    	    final String tel = getItem.getFirstChild().getNodeValue();
			    	    
			    	    // The number is put into the dialog_tel_call string resource through
			    	    // String.format.
			    	    String callTel = String.format(getResources().getString(R.string.dialog_tel_call), tel);
        			
	        			// Cancel has no listener and just closes the dialog. OK starts an
	        			// ACTION_CALL intent with a tel: URI built from the number.
	        			new AlertDialog.Builder(_context)
	            		.setMessage(callTel)
	            		.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
	            		.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	            			
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	    	           	    	
	    	           		Intent callIntent = new Intent();
	    	           		callIntent.setAction(Intent.ACTION_CALL);
	    	           		callIntent.setData(Uri.parse("tel:"+tel));
	    	               	_context.startActivity(callIntent);	 
	    	               		               
	    	               	((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    	               	    	           	    	           	   	
	    	           		}
	             
	            		}).show();
    			    	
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
        		
        	}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
        		
        		
        		if (msg.what == 10001) {
			    	
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db;
			    	Document document; 

                	String newXML = (String)msg.obj;

                	String file = "";
                	
			    	try {
						
						db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
				    	document = db.parse(is);
				    	Element element = document.getDocumentElement();
				    	

						// The background changes only when the reply has a file tag. Otherwise the
						// current background stays.
						if(element.getElementsByTagName("file").item(0) != null){
								
				    		Element getItem = (Element) element.getElementsByTagName("file").item(0);
							file = getItem.getFirstChild().getNodeValue();
							
							// The image address is handed to ImageLoader. Only a result code of
							// LOAD_SUCCESS sets the bitmap as this view's background, and any
							// other code leaves it as is.
							ImageLoader.getPicBitmap(_context, file, new LoadCallback() {
								@Override
								public void result(int code, String message, Object obj) {
									if(code == LOAD_SUCCESS){
										
										Bitmap bmp = (Bitmap) obj;

										Drawable drawableBG = new BitmapDrawable(getResources(), bmp);
										
										setBackgroundDrawable(drawableBG);
										
									}
								}
							});
							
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
        		
        	}else if(getClassName(msg).equals(GetMapEvent.class.getName())){
        		
        		if (msg.what == 10001) {
        			

        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                	DocumentBuilder db;
                	Document document;

					try {

                    	String newXML = (String)msg.obj;

                    	db = dbf.newDocumentBuilder();
                    	InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));

                    	document = db.parse(is);
                    	Element element = document.getDocumentElement();

                    	// Only the first list element is used. MapObject fills lat, lng, title,
                    	// icon, tel and memo from its child nodes, and these become the extras of
                    	// the map screen.
                    	Element event_list = (Element) element.getElementsByTagName("list").item(0);

                    	MapObject mItem = new MapObject();

                    	mItem.setMapContentData(event_list.getChildNodes());
                    	
                    	// The map screen is only opened in Taiwan
                    	if(Utility.isTaiwan()){
                    		
                    		Intent intent = new Intent();
                    		intent.setClass(_context, MapViewActivity.class);
                    		intent.putExtra("lat", mItem.lat);
                    		intent.putExtra("lng", mItem.lng);
                    		intent.putExtra("title", mItem.title);
                    		intent.putExtra("img", mItem.icon);
                    		intent.putExtra("tel", mItem.tel);
                    		intent.putExtra("content", mItem.memo);
                            _context.startActivity(intent);
                            ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    		
                    	}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
        			
        		}
        		
        	}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
        		
        		if (msg.what == 10001) {
      	         
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document document;
                    
                    String cid = "";
                    String share = "";

              		try {
              			
                              db = dbf.newDocumentBuilder();
                              
                              String newXML = (String)msg.obj;

                              InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));

                              document = db.parse(is);
                              Element element = document.getDocumentElement();

                              // Both cid and share are read as the text of their first tags, and
                              // share becomes the text that is sent.
                              Element getItem = (Element) element.getElementsByTagName("cid").item(0);
                              cid = getItem.getFirstChild().getNodeValue();

                              Element getItem1 = (Element) element.getElementsByTagName("share").item(0);
                              share = getItem1.getFirstChild().getNodeValue();

                              // Plain-text ACTION_SEND intent with a fixed subject. It is shown
                              // through a chooser titled with the current activity's title.
                              Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                              shareIntent.setType("text/plain");


                              shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);

                              shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                              ((Activity)_context).startActivity(Intent.createChooser(shareIntent, ((Activity)_context).getTitle()));

      					} catch (SAXException e) {
      						e.printStackTrace();
      					} catch (IOException e) {
      						e.printStackTrace();
      					} catch (ParserConfigurationException e) {
      						e.printStackTrace();
      					}

        		}
        		
        	}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
        		
        		if (msg.what == 10001){
			    	
			    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db;
			    	Document document;
			    	
			    	try {
						
						db = dbf.newDocumentBuilder();
						
						String newXML = (String)msg.obj;
						
						InputSource is = new InputSource(new ByteArrayInputStream(newXML.getBytes("utf-8")));
						
				    	document = db.parse(is);
				    	
				    	Element element = document.getDocumentElement();
				    	
				    	// Both the name and switch tags are optional.
				    	if(element.getElementsByTagName("name").item(0) != null){
			    	    	
				    		Element getItem = (Element) element.getElementsByTagName("name").item(0);
				    		mName = getItem.getFirstChild().getNodeValue();
			    	    }
				    	
				    	if(element.getElementsByTagName("switch").item(0) != null){
			    	    	
				    		Element getItem = (Element) element.getElementsByTagName("switch").item(0);
				    		mSwitch = getItem.getFirstChild().getNodeValue();
			    	    }
				
						// Only the exact text "1" turns the login switch on. Any other value turns
						// it off, including the initial empty string when no reply has ever set
						// it.
						if(mSwitch.equals("1")){
							
							Utility.setLoginSwitch(true);
							
						}else{
							
							Utility.setLoginSwitch(false);
							
						}
				    	
				    	Intent intent = null;
				    	
				    	// arg1 tells which cart module asked for the switch
			        	switch (msg.arg1) {
						// Module-id 14 cart: opens ShoppingCartActivity with the values stored at
						// tap time, with cash flow set off.
						case 1:
		
				        	intent = new Intent();
		
				            intent.setClass(_context, ShoppingCartActivity.class);
		
				            intent.putExtra("aid", Utility.getAID());
				            intent.putExtra("moid", cart_moid);
				            intent.putExtra("apid", cart_apid);
				            intent.putExtra("title", cart_title);
				            
				            Utility.setIsCashFlow(false);
				            		
				            _context.startActivity(intent);
				  	               		               
				            ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
							break;
						// Module-id 20 cart: opens ShoppingCardCartActivity and is the only case
						// that sets cash flow on.
						case 2:
				        					        					
				        	intent = new Intent();
		
				            intent.setClass(_context, ShoppingCardCartActivity.class);
		
				            intent.putExtra("aid", Utility.getAID());
				            intent.putExtra("moid", card_cart_moid);
					        intent.putExtra("apid", card_cart_apid);
		  	               	intent.putExtra("title", card_cart_title);
		  	               	
		  	               	Utility.setIsCashFlow(true);
				                  		
				            _context.startActivity(intent);
				        	           		               
				            ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
							break;
							
						// Module-id 22 cart: the screen depends on cart_show_branch. For example,
						// "0" sends the stored store id as cps_id to ShoppingBranchCertActivity.
						case 3:
							
							
							if(cart_show_branch.equals("1")){
				                	
				                	intent = new Intent();
	
			  	        		    intent.setClass(_context, NewShoppingCartActivity.class);
	
			  	        		    intent.putExtra("aid", Utility.getAID());
			  	        		    intent.putExtra("moid", paypal_cart_moid);
			  	        		    intent.putExtra("apid", paypal_cart_apid);
			  	        		    intent.putExtra("cid", cart_show_cid);
			  	        		    intent.putExtra("title", paypal_cart_title);
				                                
				            }else if(cart_show_branch.equals("0")){
				                	        					
				                		intent = new Intent();
			  	        		
				                		intent.setClass(_context, ShoppingBranchCertActivity.class);
		
				                		intent.putExtra("aid", Utility.getAID());
				                		intent.putExtra("moid", paypal_cart_moid);
				                		intent.putExtra("apid", paypal_cart_apid);
				                		intent.putExtra("title", paypal_cart_title);
				                		intent.putExtra("cps_id", cart_branch_id);
				                		intent.putExtra("cid", cart_show_cid);
				                      
				                }				        	
	  	               		    	
				                // Cash flow is set off whichever screen was chosen.
				                Utility.setIsCashFlow(false);
				                
				                // intent stays null when cart_show_branch is neither "1" nor "0",
				                // so no screen starts, but the transition call below still runs.
				                if(intent != null){
				                	_context.startActivity(intent);
				                }
	  	         	           		               
				                ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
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

        	}
        	
        }

	};
	
	/**
	 * Caches a row's icon, name and background layout so a recycled row skips findViewById.
	 */
	class ViewHolder{
    	
    	PicImageView img;
    	TextView content;
    	LinearLayout layout;
    	
    }
	
	/**
	 * Adapter over the outer view's moduleList. Rows are read by position straight from that list,
	 * not through getItem.
	 */
	class ModuleAdapter extends BaseAdapter{

		Context mContext;
		LayoutInflater mInflater;
		
		public ModuleAdapter(Context context){
			
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item objects and a fixed id of 0; nothing in this view relies on either.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			  ViewHolder holder;
			  
			  // A new row is inflated when there is no recycled view, or when the recycled view is
			  // a TextView, since only inflated rows carry a ViewHolder tag.
			  if (v == null || v instanceof TextView){
                  // Inflate the layout according to the view type
				  v = mInflater.inflate(R.layout.view_type1_index_list_item, null);
				  holder = new ViewHolder();
				  
				  holder.img = (PicImageView) v.findViewById(R.id.item_module_icon);
				  holder.content = (TextView) v.findViewById(R.id.item_module_name);
				  
				  holder.layout = (LinearLayout) v.findViewById(R.id.list_item_layout);

                         
                  v.setTag(holder);
                          
			  }else{
                         
				  holder = (ViewHolder) v.getTag();
                         
			  }
                 
			  // Every bind resets the title. The icon is set only for a non-empty icon value.
			  holder.content.setText(moduleList.get(pos).title);
			  
			  if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")){
				  
				  holder.img.setPic(moduleList.get(pos).icon);
				  
			  }
			  
			  // Background depends on position. With three rows they get top, middle and bottom. A
			  // single row gets the top background, because position 0 is checked before the last
			  // position.
			  if(pos == 0){
				  
				  holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_top_bg));
				  
			  }else if(pos == moduleList.size()-1){
				  
				  holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_btm_bg));
				  
			  }else{
				  
				  holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
				  
			  }

			  // A new listener is attached on each bind and captures this row's position.
			  v.setOnClickListener((new View.OnClickListener() {
		 			
		    		@Override
		    		public void onClick(View v) {
		    			
		    			Intent intent;

		    			// The module id decides which screen or request is started
		    			switch(Integer.parseInt(moduleList.get(pos).moid)){
		    			
		    			// Module id 1 opens a single article with the usual aid, moid, apid and
		    			// title extras. Most direct cases below pass the same four extras.
		    			case 1:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, ArticleActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		            		
	               		    _context.startActivity(intent);
	               		               
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 2 opens an article list with the same four extras.
		    			case 2:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, ArticleListActivity.class);
	               		            
	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		            		
	               		    _context.startActivity(intent);
	               		               
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 11 opens RecoLinkActivity with the same four extras.
		    			case 11:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, RecoLinkActivity.class);

	                        intent.putExtra("aid", Utility.getAID());
	                        intent.putExtra("moid", moduleList.get(pos).moid);
	                        intent.putExtra("apid", moduleList.get(pos).apid);
	                        intent.putExtra("title", moduleList.get(pos).title);
	                        _context.startActivity(intent);

	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 4 opens the album screen.
		    			case 4:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, AlbumActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		   		             		
	               		    _context.startActivity(intent);
	               		                
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 7 opens a map list, unlike module id 17, which requests a
		    			// single map entry first.
		    			case 7:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, MapListActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		    		
	               		    _context.startActivity(intent);
	               		               
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 21 opens the camera screen with the title as its only extra.
		    			case 21:
	               		
	               		intent = new Intent();
	               		intent.setClass(_context, CameraTestActivity.class);
	               		intent.putExtra("title", moduleList.get(pos).title);
	               		
	               		_context.startActivity(intent);
	               		((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    			
		    			// Module id 12 opens the form screen.
		    			case 12:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, FormActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		        		
	               		    _context.startActivity(intent);
	               		               
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 8 opens the message list.
		    			case 8:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, MessageListActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		        		
	               		    _context.startActivity(intent);
	               		                
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 13 opens no screen directly. The tel reply in mHandler shows
		    			// the call dialog.
		    			case 13:
		    				
		    				GetTelEvent getTel = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
	    				    getTel.setHandler(mHandler);
	    				    ConnectionService.getInstance().addAction(getTel);
		    				    
		    				break;
		    				
		    			// Module id 5 asks for a URL. webIndex is set right after queuing so the
		    			// reply can find this row's title.
		    			case 5:
		    				
		    				GetUrlEvent getUrl = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
	    				    getUrl.setHandler(mHandler);
	    				    ConnectionService.getInstance().addAction(getUrl);
	    				    
	    				    webIndex = pos;
		    				
		    				break;
		    				
		    			// Module id 9 asks for a Facebook link, handled like module id 5.
		    			case 9:
		    				
		    				GetFaceBookEvent getFB = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
	    				    getFB.setHandler(mHandler);
	    				    ConnectionService.getInstance().addAction(getFB);
	    				    
	    				    webIndex = pos;
	     	           	    		    				
		    				break;
		    				
		    			// Module id 10 asks for a YouTube link, handled like module id 5.
		    			case 10:
		    				
		    				GetYoutubeEvent getYoutube = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
	    				    getYoutube.setHandler(mHandler);
	    				    ConnectionService.getInstance().addAction(getYoutube);
	    				    
	    				    webIndex = pos;
	     	           	    		    				
		    				break;
		    				
		    			// Module id 29 opens the member screen when a stored user account exists.
		    			// Otherwise it shows a short toast and opens a login screen flagged with
		    			// isIndex and isMember.
		    			case 29:
		    				
		    	            if(LCRMUtility.getUserAccount(_context) != null){
		                 	     
		                 	    intent = new Intent();
		 		           		intent.setClass(_context, MemberActivity.class);
		 		           		
		 		           		intent.putExtra("account", LCRMUtility.getUserAccount(_context));
		 		                _context.startActivity(intent);
		 		                
		 		                ((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		                 	     
		                 	}else{
		                 		
		                 		Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();

				            	intent = new Intent();
			            		
		            			// An app_sign_interface value of "1" picks IndexActivity, and any
		            			// other value picks ModeLoginActivity.
		            			if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
		            				
									intent.setClass(_context, IndexActivity.class);
									
								}else{
									
									intent.setClass(_context, ModeLoginActivity.class);
										
								}
		            			
		            			intent.putExtra("isIndex", true);
		            			intent.putExtra("isMember", true);
								
								_context.startActivity(intent);
								((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
		                 		
			            	}
		    				
		    				break;
		    				
		    			// Module id 19 opens the hospital screen.
		    			case 19:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, HospitalActivity.class);

	                        intent.putExtra("aid", Utility.getAID());
	                        intent.putExtra("moid", moduleList.get(pos).moid);
	                        intent.putExtra("apid", moduleList.get(pos).apid);
	                        intent.putExtra("title", moduleList.get(pos).title);
	                        _context.startActivity(intent);

	                        ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	        			
		    				
		    				break;
		    				
		    			// Module id 18 asks for share text. The share reply opens the chooser.
		    			case 18:
		    				GetShareEvent getShare = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
	    				    getShare.setHandler(mHandler);
	    				    ConnectionService.getInstance().addAction(getShare);
		    				
		    				break;
		    				
		    			// Module id 14 stores its cart values before queuing the switch request
		    			// with arg 1, because the reply reads them back from these fields.
		    			case 14:
		    				
		    				cart_apid = moduleList.get(pos).apid;
		    				cart_moid = moduleList.get(pos).moid;
		    				cart_title = moduleList.get(pos).title;
     	               		
		    				GetSwitchEvent getSwitch = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3", 1);
				    	    getSwitch.setHandler(mHandler);
				    	    ConnectionService.getInstance().addAction(getSwitch);
		    				
		    				break;
		    				
		    			// Module id 16 opens the booking screen.
		    			case 16:
		    				
		    				intent = new Intent();
		        		    intent.setClass(_context, BookingMainActivity.class);

		        		    intent.putExtra("aid", Utility.getAID());
		        		    intent.putExtra("moid", moduleList.get(pos).moid);
		        		    intent.putExtra("apid", moduleList.get(pos).apid);
		        		    intent.putExtra("title", moduleList.get(pos).title);
		        		  		
		        		    _context.startActivity(intent);
		        		               
		        		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        		    
		    				break;
		    				
		    			// Module id 28 opens the coupon screen with cid and the sign-interface
		    			// type as extra values. The coupon module's Utility gets the API host and
		    			// app id before the screen starts.
		    			case 28:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, CouponActivity.class);
		    				
		    				intent.putExtra("title", moduleList.get(pos).title);
		    				intent.putExtra("aid", Utility.getAID());
		    				intent.putExtra("moid", moduleList.get(pos).moid);
		    				intent.putExtra("apid", moduleList.get(pos).apid);
		    				intent.putExtra("cid", moduleList.get(pos).cid);
		    				
		    				intent.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
		    				
		    				com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
		    				com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
		    				
		    				_context.startActivity(intent);
		    				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    						
		    				break;
		    				
		    			// Module id 15 opens Article3TypeListActivity.
		    			case 15:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, Article3TypeListActivity.class);

	               		    intent.putExtra("aid", Utility.getAID());
	               		    intent.putExtra("moid", moduleList.get(pos).moid);
	               		    intent.putExtra("apid", moduleList.get(pos).apid);
	               		    intent.putExtra("title", moduleList.get(pos).title);
	               		    		
	               		    _context.startActivity(intent);
	               		               
	               		    ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	               		    
	               		    break;
	               		    
		    			// Module id 17 requests one map entry. The map reply opens MapViewActivity
		    			// only when Utility.isTaiwan() is true.
		    			case 17:
		    				
		    				GetMapEvent getMap = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid, "0");
		    				getMap.setHandler(mHandler);
		    				ConnectionService.getInstance().addAction(getMap);
		    				
		    				break;
		    				
		    			// Module id 20 stores the card cart values, then queues the switch request
		    			// with arg 2.
		    			case 20:
		    				
		    				card_cart_apid = moduleList.get(pos).apid;
		    				card_cart_moid = moduleList.get(pos).moid;
		    				card_cart_title = moduleList.get(pos).title;
		    				
		    				GetSwitchEvent getCardSwitch = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
		    				getCardSwitch.setHandler(mHandler);
		    				ConnectionService.getInstance().addAction(getCardSwitch);
		    				
		    				break;
		    				
		    			// Module id 22 stores the cart values and the branch settings, and puts
		    			// the row's order memo, memo list and ticket switch into Utility. It then
		    			// queues the switch request with arg 3.
		    			case 22:
		    				
		    				paypal_cart_apid = moduleList.get(pos).apid;
		    				paypal_cart_moid = moduleList.get(pos).moid;
		    				paypal_cart_title = moduleList.get(pos).title;
		    				cart_show_branch = moduleList.get(pos).shopcar3_show_store;
		    				cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
		    				cart_show_cid = moduleList.get(pos).cid;
		    				
		    				Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
		    				Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
		    				Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
		    				Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);
		    				
		    				GetSwitchEvent getPaypalSwitch = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
		    				getPaypalSwitch.setHandler(mHandler);
		    				ConnectionService.getInstance().addAction(getPaypalSwitch);
		    				
		    				break;
		    				
		    			// Module id 23 opens the house screen with cid added to the usual extras.
		    			case 23:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, HouseActivity.class);
		    				
		    				intent.putExtra("title", moduleList.get(pos).title);
		    				intent.putExtra("aid", Utility.getAID());
		    				intent.putExtra("moid", moduleList.get(pos).moid);
		    				intent.putExtra("apid", moduleList.get(pos).apid);
		    				intent.putExtra("cid", moduleList.get(pos).cid);
		    				
		    				_context.startActivity(intent);
		    				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 24 opens the car login screen with the same five extras as
		    			// module id 23.
		    			case 24:
		    				
		    				intent = new Intent();
		    				intent.setClass(_context, CarLoginActivity.class);
		    				
		    				intent.putExtra("title", moduleList.get(pos).title);
		    				intent.putExtra("aid", Utility.getAID());
		    				intent.putExtra("moid", moduleList.get(pos).moid);
		    				intent.putExtra("apid", moduleList.get(pos).apid);
		    				intent.putExtra("cid", moduleList.get(pos).cid);
		    				
		    				_context.startActivity(intent);
		    				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    				
		    				break;
		    				
		    			// Module id 27 opens GirlActivity until GirlUtility.isSetting reports
		    			// true, and GirlDiaryActivity after that. Neither screen gets extras.
		    			case 27:
		    				
		    				if(!GirlUtility.isSetting(_context)){
		    					
		    					intent = new Intent();
		    					intent.setClass(_context, GirlActivity.class);
		    					
		    					_context.startActivity(intent);
		    					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    					
		    				}else{
		    					
		    					intent = new Intent();
		    					intent.setClass(_context, GirlDiaryActivity.class);
		    					
		    					_context.startActivity(intent);
		    					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    					
		    				}
		    				
		    				break;
		    				
		    			// Module ids with no case here do nothing when tapped. A moid that is not
		    			// a number makes parseInt above throw NumberFormatException.
		    			default:
		    				break;
		    			}
     	           	
		    		}

		    	}));

			  
		// Returns the new or recycled row, now bound to this position's data and listener.
		return v;
		}
		
	}
}
