/*
 * Collects the buyer, order and card details for a credit-card trade, and encrypts the card number
 * in the constructor. post() then passes every field by position to the inherited multi-argument
 * httpPost. A reply equal to the inherited SUCCESSFUL sends message what 10001 with no obj; any
 * other reply sends 10004 with the reply in obj. Both messages tag the bundle with this class name
 * under "class". Unlike the list-based events, no mSubEvent is ever posted.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.dorlenor.com.a703.tool.TripleDes;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class BranchCreditCardTradeEvent extends ConnectionPostEvent {

	private String mOid;
	private String mWebNo;
	private String mReceiverName;
	private String mReceiverTel;
	private String mReceiverEmail;
	private String mOrderNo;
	private String mOrderInfo;
	private String mECPlatform;
	private String mPassCode;
	private String mCardNo;
	private String mTotalPrice;
	private String mTradePass;
	private String mTicketCount;
	private Context mContext;

	/**
	 * @param receiverName
	 *            收件人姓名
	 * @param receiverTel
	 *            收件人行動電話
	 * @param receiverEmail
	 *            收件人email
	 * @param passCode
	 *            驗証碼
	 * @param cardNo
	 *            信用卡號
	 * @param totalPrice
	 *            訂單總金額
	 * @param tradePass
	 *            信用卡號加密key
	 */
	public BranchCreditCardTradeEvent(String oid1, String oid2,
			String receiverName, String receiverTel, String receiverEmail,
			String orderNo, String orderInfo, String ecPlatform,
			String passCode, String cardNo, String totalPrice,
			String tradePass, String ticketCount, Context context) {
		mContext = context;
		mOid = oid1;
		mWebNo = oid2;
		mReceiverName = receiverName;
		mReceiverTel = receiverTel;
		mReceiverEmail = receiverEmail;
		mOrderNo = orderNo;
		mOrderInfo = orderInfo;
		mECPlatform = ecPlatform;
		mPassCode = passCode;
		mTradePass = tradePass;
		mTicketCount = ticketCount;
		// The card number is Triple-DES encoded with tradePass as the key, then URL-encoded as
		// UTF-8 before it is stored. If either step throws, the stack trace is printed and mCardNo
		// stays null, so post() passes null in its place.
		try {
			String CardNoDES3 = TripleDes.des3EncodeEBC(cardNo, tradePass);
			try {
				mCardNo = URLEncoder.encode(CardNoDES3, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The total is kept as the caller's string; nothing here checks its format.
		mTotalPrice = totalPrice;

	}

	@Override
	public void post() {
		String result;
		BelleRoLog.e("Branch CreditCardTradeEvent start:");
		// Arguments are positional, so their order must match the parameter order of httpPost in
		// ConnectionPostEvent exactly.
		result = httpPost(mContext, mOid, mWebNo, mReceiverName, mReceiverTel,
				mReceiverEmail, mOrderNo, mOrderInfo, mECPlatform, mPassCode,
				mCardNo, mTotalPrice, mTradePass, mTicketCount, 1);
		// Only an exact match with SUCCESSFUL counts as success; every other reply, even an empty
		// one, goes to the failure branch with the text attached.
		if (result.compareTo(SUCCESSFUL) == 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchCreditCardTradeEvent.class
						.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				// Both log lines are written only when a handler is set.
				BelleRoLog.e("信用卡交易 success");
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchCreditCardTradeEvent.class
						.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				BelleRoLog.e("信用卡交易 faild");
			}
		}

	}
}
