/*
 * Shows a searchable list of branch goods that grows a page at a time as the user pulls the list.
 * onCreate sends a GetBranchGoodsEvent built from the launching Intent's extras, and the refresh
 * listener sends the same event again with the current offset. mHttpHandler parses each XML reply,
 * appends its items to mContentList, moves the offset on and tells the adapter to redraw.
 * ResultAdapter reads that same list to build rows, and tapping a row opens
 * BranchGoodsInfoActivity for that item.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.RefreshListView;
import tw.dorlenor.com.a703.view.RefreshListView.OnRefreshListener;

public class BranchSearchResultActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Request parameters read once from the launching Intent and sent unchanged on every page
	 * request.
	 */
	private String aid, moid, apid, cid, cps_id, search;
	/**
	 * Offset of the next page, kept as a string because it is passed straight into the request; it
	 * starts at "0" and each reply with items raises it by that reply's count.
	 */
	private String start_count = "0";
	private RefreshListView mResultList;
	private ResultAdapter mResultAdapter;
	private RelativeLayout mBack;
	private TextView mNoResult;
	/**
	 * Shared by mHttpHandler, which only appends to it, and ResultAdapter, which reads it; nothing
	 * here clears it, so earlier pages stay in the list.
	 */
	private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		search = getIntent().getStringExtra("search");
		mResultAdapter = new ResultAdapter(this);
		mResultList = (RefreshListView) findViewById(R.id.search_list);
		mNoResult = (TextView) findViewById(R.id.no_result);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mResultList.setAdapter(mResultAdapter);
		mBack.setOnClickListener(this);

		// First request of the page sequence, made while start_count is still "0".
		GetBranchGoodsEvent action = new GetBranchGoodsEvent(this, aid, moid, apid, cid, cps_id, "1", null, null, start_count,  null,search);
		action.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(action);
		
		// A pull sends the current start_count, which earlier replies have already advanced, so it
		// fetches the next slice and appends it instead of reloading the list.
		mResultList.setonRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				GetBranchGoodsEvent action = new GetBranchGoodsEvent(BranchSearchResultActivity.this, aid, moid, apid, cid, cps_id, "1", null, null, start_count,  null,search);
				action.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(action);
			}
			
		});
	}
	
    EventHandler mHttpHandler = new EventHandler() {
    	@Override
        public void dispatchMessage(Message msg) {
            // Only replies whose source class is GetBranchGoodsEvent are handled, and only status
            // 10001 is parsed; every other status does nothing.
            int status = msg.what;
            if (this.getClassName(msg).equals(GetBranchGoodsEvent.class.getName())) {
                switch (status) {
                case 10001:
                	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
	
			            // The reply body arrives as a String in msg.obj and is encoded as UTF-8
			            // bytes before the DOM parser reads it.
			            Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
			            
			            Element rootElement = doc.getDocumentElement();
			            NodeList nList = rootElement.getElementsByTagName("list");
			            
			             // An empty "list" result shows the no-result text and hides the list
			             // only when nothing has been loaded yet; earlier pages already in
			             // mContentList stay visible.
			             if (nList.getLength() > 0)
			             {
			            	 mNoResult.setVisibility(View.GONE);
			            	 mResultList.setVisibility(View.VISIBLE);
			            	 for(int i = 0;i<nList.getLength();i++)
			            	 {	            		 
				            	 Element fstElement = (Element) nList.item(i);
				            	 
				            	 BranchGoodsObject mGoodsObject = new BranchGoodsObject();
				            	 // Each "list" element's child nodes go to BranchGoodsObject,
				            	 // which fills the fields the adapter shows later.
				            	 mGoodsObject.setGoodsData(fstElement.getChildNodes());
				            	 mContentList.add(mGoodsObject);
				            	 BelleRoLog.e("count: " + nList.getLength());
				            	 
			            	 }

				            // The first "count" element holds the number of items in this reply;
				            // it sets how far start_count moves.
				            int count=0;
				            if(rootElement.getElementsByTagName("count")!=null){
				            	Element clickElement = (Element) rootElement.getElementsByTagName("count").item(0);
						        count = Integer.valueOf(clickElement.getFirstChild().getNodeValue());
				            }
				               
				            // The first "page" element's text is read as a number and only
				            // compared with count below.
				            int max=0;
				            if(rootElement.getElementsByTagName("page")!=null){
				            	Element clickElement = (Element) rootElement.getElementsByTagName("page").item(0);
				            	max=Integer.valueOf(clickElement.getFirstChild().getNodeValue());
				            }
				            
				            // Pulling stays enabled only when count is at least that number. For
				            // example, with count 10 and page 20 it is switched off, while count
				            // 20 and page 20 leaves it on.
				            if(count<max){
				            	mResultList.setRefreshable(false);
				            }else{
				            	mResultList.setRefreshable(true);
				            }
				            
				            // Moves the offset on by this reply's count, e.g. "0" with count 10
				            // becomes "10", which the next pull then sends.
				            int tempCount = Integer.valueOf(start_count);
				            start_count = Integer.toString(tempCount+count);
			            	 mResultAdapter.notifyDataSetChanged();
			             }
			             else if(mContentList.isEmpty()){
			            	 mNoResult.setVisibility(View.VISIBLE);
			            	 mResultList.setVisibility(View.GONE);
			             }
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}   
                default:
                    break;
                }
            }
    	}
    };
    
    //搜尋結果清單
    class ResultAdapter extends BaseAdapter {
       /**
        * Gives the row click handler a Context for the Intent and the activity transition.
        */
       Context mContext;
       LayoutInflater mInflater;
       /**
        * Stored by setShowType but not read anywhere in this adapter.
        */
       int showType=0;
       
       public ResultAdapter(Context context) {
          mContext = context;
          mInflater = LayoutInflater.from(context);
       }
       
       public void setShowType(int value){
    	   showType = value;
       }

       /**
        * The row count follows mContentList, so notifyDataSetChanged in the handler is enough to
        * show newly appended items.
        */
       public int getCount() {
    	  
          return mContentList.size();
       }

       /**
        * Returns no item and id 0; rows read mContentList by position instead.
        */
       public Object getItem(int position) {
          return null;
       }

       public long getItemId(int position) {
          return 0;
       }

       public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          // A recycled view that is a TextView has no ViewHolder tag, so a new row is inflated for
          // it rather than reused.
          if (convertView == null||(convertView instanceof TextView)) {
             convertView = mInflater.inflate(R.layout.view_shop_item_view3,
                   null);
             holder = new ViewHolder();
             holder.item1 = (RelativeLayout) convertView
                   .findViewById(R.id.item_module1);
             holder.img1 = (PicImageView) convertView.findViewById(R.id.shop_item_img);
             holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);
             holder.price1 = (TextView) convertView.findViewById(R.id.item_price);
             holder.saleprice1 = (TextView) convertView.findViewById(R.id.item_new_module_price1);

             // The old price is drawn with a strike-through; it is set once per inflated row, and
             // recycled rows keep it.
             holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

             convertView.setTag(holder);
    	  	 } else {
    	  		 holder = (ViewHolder) convertView.getTag();
    	  	 }
    	  	 
    	  	 // A null or empty icon hides the image, so a recycled row doesn't keep showing the
    	  	 // previous item's picture.
    	  	 if(mContentList.get(position).icon==null||mContentList.get(position).icon.equals(""))
    	  		 holder.img1.setVisibility(View.GONE);
    	  	 else{
    	  		 holder.img1.setVisibility(View.VISIBLE);
    	  		 holder.img1.setPic(mContentList.get(position).icon);
    	  		 
    	  	 }
    	  	
    	  	holder.content1.setText(mContentList.get(position).title);
    	  	
    	  	holder.price1.setText(mContentList.get(position).old_price);
    	  	
    	  	holder.saleprice1.setText(mContentList.get(position).price);
    	  	
    	  	// A new listener is set on every bind and captures this position, so a recycled row
    	  	// opens the item it now shows.
    	  	holder.item1.setOnClickListener(new OnClickListener()
          {
             public void onClick(View view) {
                Intent intent = new Intent(mContext, BranchGoodsInfoActivity.class);
     	  		
               	// The aid comes from Utility.getAID() rather than from this activity's own aid;
               	// the other ids come from the tapped item.
               	intent.putExtra("aid", Utility.getAID());
     	  		intent.putExtra("moid", mContentList.get(position).moid);
     	  		intent.putExtra("apid", mContentList.get(position).apid);
     	  		intent.putExtra("cid", mContentList.get(position).cid);
     	  		intent.putExtra("cps_id", mContentList.get(position).cps_id);
     	  		intent.putExtra("sg_id", mContentList.get(position).sg_id);
     	  		intent.putExtra("icon", mContentList.get(position).icon);
     	  		mContext.startActivity(intent);
             	((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
             	
             }
          });

          return convertView;
       }
    }

    class ViewHolder {
       PicImageView img1;
       TextView content1;
       TextView price1;
       TextView saleprice1;
 	   RelativeLayout item1;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// Closing uses the right-slide animation, the reverse of the left-slide used when
			// opening an item.
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

}
