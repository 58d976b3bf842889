/*
 * Lets a user ask for a password by entering an ID number. onClick checks the ID's format, shows a
 * progress dialog and queues a CarGetPwdEvent whose reply comes back to mHandler. mHandler
 * dismisses that dialog, parses the XML reply and shows either a dialog whose OK closes the screen
 * or the message the server sent.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.CarGetPwdEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;

public class CarGetPwdActivity extends BaseActivity implements OnClickListener {

	private Button mBack;
	private Button mSend;
	private EditText mID;
	private ProgressDialog proDialog;
	
	@Override
	protected void onResume() {
		// Runs on each return to the front, so ConnectionService is handed this activity again
		// after another screen has been in front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_getpwd);

		mBack = (Button) findViewById(R.id.btn_back);
		mSend = (Button) findViewById(R.id.send);
		mID   = (EditText)findViewById(R.id.field_id);
				
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		
		// Gives mHandler's isShowing check an object before any request is sent; onClick replaces
		// it with a shown dialog.
		proDialog = new ProgressDialog(this);
	}
	
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
        	// Only replies to CarGetPwdEvent are handled; for any other message the progress
        	// dialog stays up.
        	if(getClassName(msg).equals(CarGetPwdEvent.class.getName())){
        		if(proDialog.isShowing())
        			proDialog.dismiss();
        		// 10001: the request succeeded. A reply that arrives after back has closed the
        		// screen shows no dialog: its window is gone.
        		if (msg.what == 10001 && !isFinishing()) {	            	
	            	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            	DocumentBuilder db;
	    			try {
	    				db = dbf.newDocumentBuilder();
	    				InputStream is = new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"));
	    				InputSource isrc = new InputSource(is);
	    				Document doc = db.parse(isrc);
	    				Element rootE = doc.getDocumentElement();
	    				    				
	    				// The first status element decides the outcome; after trimming, "y" or "Y"
	    				// counts as success.
	    				String lang = ((Element)rootE.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue().trim();
	    				if(lang.equals("y") || lang.equals("Y")){								
	    					new AlertDialog.Builder(CarGetPwdActivity.this)
							.setTitle("發送成功")
							.setMessage("已將您的密碼發送至您的手機門號！")
							.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Success: OK closes this screen with the slide-out animation.
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}
							})
							.show();	
	    				}else{
	    					// On any other status the first message element's trimmed text is
	    					// shown as the dialog message.
	    					String errMsg = ((Element)rootE.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue().trim();
							new AlertDialog.Builder(CarGetPwdActivity.this)
							.setTitle("注意")
							.setMessage(errMsg)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
							.show();		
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
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.send:
			String regex_eng = "[a-zA-Z]+";
			String regex_num = "[0-9]+";
			String id = mID.getText().toString();
			boolean result = false;
			// A valid ID is 10 characters: one ASCII letter, then nine digits. "A123456789"
			// passes; "AB23456789" fails on the digit check and "A12345678" on length.
			if(id.length()!=10){
				result = false;
			}else{
				Matcher matcher = Pattern.compile(regex_eng).matcher(id.substring(0, 1));
				result = matcher.matches();
				matcher = Pattern.compile(regex_num).matcher(id.substring(1, 10));
				result = result && matcher.matches();
			}			
			
			if(result == false){
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("請輸入正確格式之身分證字號")
				.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
				.show();	
			}else{
				// Cancelable progress dialog kept in proDialog so mHandler can dismiss it when the
				// reply arrives.
				proDialog = ProgressDialog.show(this, "", "處理中，請稍後。", true, true);
				CarGetPwdEvent event = new CarGetPwdEvent(this, id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		default:
			break;
		}
	}

}
