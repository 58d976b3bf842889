/*
 * Shows one house's detail page. onCreate reads the identifying intent extras, wires the views and
 * queues a GetHouseDetailEvent on ConnectionService, whose reply comes back through mHandler. The
 * handler parses the XML reply into the shared mHouseDetail and fills the header views and web
 * content. It enables the web and phone buttons when those fields are present, then refreshes
 * DetailAdapter, which reads its rows straight from mHouseDetail.detailList. onClick handles the
 * back, navigate, phone and web buttons and reads the same mHouseDetail fields.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;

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
import tw.dorlenor.com.a703.connection.event.GetHouseDetailEvent;
import tw.dorlenor.com.a703.object.HouseDetailObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.MyListView;

public class HouseDetailActivity extends BaseActivity implements View.OnClickListener{
	private MyListView mList;
	private PicImageView mImg;
	private TextView mName,mAddress,mTitle;
	private ImageView mWeb,mTel,mSearch;
	private WebView mContent;
	private Button mBack,mNavigate;
	
	private AdView mAdView;
	private DetailAdapter mAdapter;
	
	private String title;
	private String aid,moid,apid,cid,ho_id;

    private InterstitialAd interstitial;
	
	private HouseDetailObject mHouseDetail;
	
	/**
	 * -1 marks a coordinate that was not supplied; onClick compares the origin pair against it to
	 * decide whether to include a start point.
	 */
	private double mLatOri = -1;
	private double mLngOri = -1;
	private double mLatDes = -1;
	private double mLngDes = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		cid = getIntent().getStringExtra("cid");
		ho_id = getIntent().getStringExtra("ho_id");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_house_detail);

		mList = (MyListView)findViewById(R.id.data_list);
		mImg = (PicImageView)findViewById(R.id.img);
		mName = (TextView)findViewById(R.id.house_name);
		mAddress = (TextView)findViewById(R.id.house_address);
		mWeb = (ImageView)findViewById(R.id.btn_web);
		mTel = (ImageView)findViewById(R.id.btn_tel);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mContent = (WebView)findViewById(R.id.content_view);
		mBack = (Button)findViewById(R.id.btn_back);
		mSearch = (ImageView)findViewById(R.id.btn_search);
		mNavigate = (Button)findViewById(R.id.btn_share);
		
		((ImageView)mImg.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);

		if(getIntent().getStringExtra("title")!=null)
			mTitle.setText(getIntent().getStringExtra("title"));
		// Both buttons stay disabled until the reply shows a non-empty phone number or link, so
		// taps before the data arrives do nothing.
		mTel.setEnabled(false);
		mWeb.setEnabled(false);
		
		mWeb.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mNavigate.setOnClickListener(this);
		
		// Created before the adapter, which reads mHouseDetail on every getCount and getView call.
		mHouseDetail = new HouseDetailObject();
		mAdapter = new DetailAdapter(this);
		mList.setAdapter(mAdapter);
		
		
		
		GetHouseDetailEvent event = new GetHouseDetailEvent(this, aid, apid, moid, cid, ho_id);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		// The origin arrives as double extras defaulting to -1, while the destination arrives as
		// strings and stays -1 when absent.
		mLatOri = getIntent().getDoubleExtra("lat", -1);
		mLngOri = getIntent().getDoubleExtra("lng", -1);
		if(getIntent().getStringExtra("latDes")!=null)
			mLatDes = Double.parseDouble(getIntent().getStringExtra("latDes"));
		if(getIntent().getStringExtra("lngDes")!=null)
			mLngDes = Double.parseDouble(getIntent().getStringExtra("lngDes"));
	}
	
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Only replies from GetHouseDetailEvent with what 10001 are handled; any other message
			// or code is dropped without touching the views.
			if(getClassName(msg).equals(GetHouseDetailEvent.class.getName())){
				// 10001: request completed successfully
				if(msg.what==10001){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						// The reply string is turned into UTF-8 bytes for the DOM parser, and only
						// the first get_module_content element is used; if there is none, the
						// method returns before any view is changed.
						ByteArrayInputStream in = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
						Document doc = db.parse(new InputSource(in));
						Element rootElement = doc.getDocumentElement();
						Element detail = (Element) rootElement.getElementsByTagName("get_module_content").item(0);
						if(detail == null)
							return;
						mHouseDetail.setHouseData(detail.getChildNodes());
						if(!mHouseDetail.http_link.equals(""))
							mWeb.setEnabled(true);
						if(!mHouseDetail.tel.equals(""))
							mTel.setEnabled(true);
						mImg.setPic(mHouseDetail.icon);
						mName.setText(mHouseDetail.ho_name);
						mAddress.setText(mHouseDetail.address);
						// The content fragment is wrapped in a minimal HTML page and loaded with
						// the API URL as base, so relative links and images in it resolve against
						// that server.
						mContent.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+mHouseDetail.content+"</body></html>", "text/html", "utf-8", null);
						
						// Rows come from every list element anywhere in the document, not only
						// inside get_module_content; notifyDataSetChanged then makes the adapter
						// re-read detailList.
						NodeList list = rootElement.getElementsByTagName("list");
						mHouseDetail.setDetailData(list);
						mAdapter.notifyDataSetChanged();
					} catch (ParserConfigurationException e) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_share:
			// Navigation only happens when Utility.isTaiwan() is true; otherwise the tap does
			// nothing.
			if(Utility.isTaiwan()){
				// Both origin values at -1 means no start point, so only daddr is sent. For
				// example, origin 25.0, 121.5 and destination 24.1, 120.6 take the else branch and
				// give saddr=25.0%20121.5&daddr=24.1%20120.6.
				if(mLatOri==-1 && mLngOri==-1){
					Uri mapUri = Uri.parse("http://maps.google.com/maps?f=d&daddr="+mLatDes+"%20"+mLngDes+"&hl=en");
				    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
				    startActivity(mapIntent);
				} else {
					Uri mapUri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+mLatOri+"%20"+mLngOri+"&daddr="+mLatDes+"%20"+mLngDes+"&hl=en");
				    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
				    startActivity(mapIntent);
				}
			}
			break;
		case R.id.btn_tel:
			// The phone number is formatted into the prompt text. The call starts only from the
			// positive button, and the cancel button has no listener, so it just closes the
			// dialog.
			String telMsg = String.format(getResources().getString(R.string.dialog_tel_call),mHouseDetail.tel);
			new AlertDialog.Builder(this)
			.setMessage(telMsg)
			.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
			.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + mHouseDetail.tel));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
			}).show();
			break;
		case R.id.btn_web:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mHouseDetail.http_link));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	class ViewHolder {
		TextView name;
		TextView value;
	}
	
	class DetailAdapter extends BaseAdapter{

		LayoutInflater mInflater;
		Context mContext;
		
		public DetailAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			// The row count always follows mHouseDetail.detailList, so it reflects the latest
			// setDetailData call.
			return mHouseDetail.detailList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads the list directly by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated when there is nothing to recycle or the recycled view is a
			// plain TextView; otherwise the ViewHolder stored in the tag saves the findViewById
			// lookups.
			if(convertView==null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_house_detail_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.detail_name);
				holder.value = (TextView)convertView.findViewById(R.id.detail_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(mHouseDetail.detailList.get(position).name);
			holder.value.setText(mHouseDetail.detailList.get(position).value);
			
			return convertView;
		}
		
	}
	
}
