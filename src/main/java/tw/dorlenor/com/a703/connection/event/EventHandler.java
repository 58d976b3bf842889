/*
 * A Handler base that reads the "class" string each event puts in a message's Bundle, so one
 * handler can tell which event sent a reply. It keeps the last bundle and class name it read in
 * public fields.
 */
package tw.dorlenor.com.a703.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler extends Handler {
	public String msgClassName = new String();
	public Bundle mBundle;

	public String getClassName(Message message) {
		mBundle = message.getData();
		if (mBundle != null) {
			msgClassName = mBundle.getString("class");
			return msgClassName;
		} else {
			return " ";
		}
	}
}
