/*
 * Runs one credit card payment through ConnectionPostEvent.httpPost and reports the result to the
 * handler. The constructor stores the order fields and turns the card number into Triple DES text
 * keyed by tradePass, then URL-encodes that text. post sends the trade with type 0 and no ticket
 * count, so a verified reply queues ReturnCardOrderInfoEvent.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.dorlenor.com.a703.tool.TripleDes;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class CreditCardTradeEvent extends ConnectionPostEvent {
	private Context mContext;
	private String mReceiverName;
	private String mReceiverTel;
	private String mReceiverEmail;
	private String mOrderNo;
	private String mOrderInfo;
	private String mECPlatform;
	private String mPassCode;
	private String mCardNo;
	private String mTotalPrice;
	private String mWebNo;
	private String mTradePass;
	private String mOid;
	
	public CreditCardTradeEvent(String oid ,String webNo,String receiverName,String receiverTel,String receiverEmail,String orderNo ,String orderInfo,String ECPlatform ,String passCode
			,String cardNo,String totalPrice,String tradePass,Context context) {
		mContext = context;
		mOid = oid;
		mWebNo = webNo;
		mReceiverName = receiverName;
		mReceiverTel = receiverTel;
		mReceiverEmail = receiverEmail;
		mOrderNo = orderNo;
		mOrderInfo = orderInfo;
		mECPlatform = ECPlatform;
		mPassCode = passCode;
		mTradePass = tradePass;
		String cardNoString;
		// If encryption or encoding throws, mCardNo stays null.
		try {
			cardNoString = TripleDes.des3EncodeEBC(cardNo, tradePass);
			try {
				mCardNo = URLEncoder.encode(cardNoString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTotalPrice = totalPrice;
	}
	
	@Override
	public void post() {
        BelleRoLog.e("CreditCardTradeEvent start:");
        String result = httpPost( mContext, mOid, mWebNo, mReceiverName,mReceiverTel,mReceiverEmail,mOrderNo ,mOrderInfo,mECPlatform,mPassCode
				,mCardNo,mTotalPrice,mTradePass,null,0);
    	// Only the exact SUCCESSFUL string counts as success; E402 and Error both take the error
    	// branch.
    	if( result.compareTo(ConnectionPostEvent.SUCCESSFUL) == 0){
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				// SUCCESS carries no obj. The class name in the Bundle lets the handler tell which
				// event replied.
				msg.what = ConnectionPostEvent.SUCCESS;
				Bundle b = new Bundle();
				b.putString("class", CreditCardTradeEvent.class.getName());
				msg.setData(b); 
				mHandler.sendMessage(msg);
				BelleRoLog.e("信用卡交易 success");
			}
		}else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ConnectionPostEvent.ERROR;
				// obj holds the status string, E402 or Error, for the handler to inspect.
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", CreditCardTradeEvent.class.getName());
				msg.setData(b); mHandler.sendMessage(msg);
				BelleRoLog.e("信用卡交易 faild");
			}
		}	
	}    
}
