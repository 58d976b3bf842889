/*
 * Sends the scanned text to httpPost as the whole request, adding no order or id pairs. A reply
 * other than "Error" goes to the handler as message 10001, followed by any chained sub-event.
 * "Error" becomes message 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.os.Bundle;
import android.os.Message;

/**
 * Fetches the content a scanned QR code points to; the scanned text is the request URL itself.
 */
public class QRCodeEvent extends ConnectionEvent {
	private String mUrl;

	public QRCodeEvent(String url) {
		mUrl = url;
	}

	@Override
	public void post() {
		String result = httpPost(mUrl);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", QRCodeEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", QRCodeEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
