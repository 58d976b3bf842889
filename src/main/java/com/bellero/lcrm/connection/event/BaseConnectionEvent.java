/*
 * Sends an event's form pairs through the base request methods and turns the outcome into a
 * Message for mHandler. Both paths tag the message with the concrete class name under the "class"
 * key, so one handler can serve many event types. They put the raw response or the error marker in
 * obj. On success a chained sub-event is then posted on the same thread.
 */
package com.bellero.lcrm.connection.event;

import android.os.Bundle;
import android.os.Message;

public class BaseConnectionEvent extends ConnectionEvent {

	public BaseConnectionEvent()
	{
		super();
	}
	
	@Override
	public void post() {
		String input = httpPost(mContext, nameValuePairs);

		// A response body that is exactly CONNECTION_ERROR cannot be told apart from a failed
		// request and takes the error path.
		if (input.compareTo(CONNECTION_ERROR) != 0) {

			if (mHandler != null) {
				Message msg_info = Message.obtain(mHandler);
				msg_info.what = ConnectionEvent.SUCCESS;
				msg_info.obj = input;
				Bundle bundle = new Bundle();
				bundle.putString("class", this.getClass().getName());
				msg_info.setData(bundle);
				mHandler.sendMessage(msg_info);
			}

			// The sub-event runs only after success and finishes before this method returns.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {
			if (mHandler != null) {
				Message msg_info = Message.obtain(mHandler);
				msg_info.what = ConnectionEvent.ERROR;
				msg_info.obj = input;
				Bundle bundle = new Bundle();
				bundle.putString("class", this.getClass().getName());
				msg_info.setData(bundle);
				mHandler.sendMessage(msg_info);
			}
		}
	}

	@Override
	public void exchangePost() {
		String input = exchangeHttpPost(mContext, nameValuePairs);
		if (input.compareTo(CONNECTION_ERROR) != 0) {

			if (mHandler != null) {
				Message msg_info = Message.obtain(mHandler);
				msg_info.what = ConnectionEvent.SUCCESS;
				msg_info.obj = input;
				Bundle bundle = new Bundle();
				bundle.putString("class", this.getClass().getName());
				msg_info.setData(bundle);
				mHandler.sendMessage(msg_info);
			}

			// This calls the sub-event's post, not its exchangePost.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {
			if (mHandler != null) {
				Message msg_info = Message.obtain(mHandler);
				msg_info.what = ConnectionEvent.ERROR;
				msg_info.obj = input;
				Bundle bundle = new Bundle();
				bundle.putString("class", this.getClass().getName());
				msg_info.setData(bundle);
				mHandler.sendMessage(msg_info);
			}
		}
	}

}
