/*
 * Reports the result of a card payment back to the server under the add_shopcar3_order_return_post
 * order. Unlike the plain events, it keeps two lists: order and aid go in urlValuePairs, and the
 * payment fields go in nameValuePairs. post() hands both lists to the parent's three-argument
 * httpPost. The constructor substitutes "null" for blank fields before building the lists, and
 * post() reports the reply to the inherited handler and, on success, runs any chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class BranchReturnCardOrderInfoEvent extends ConnectionTicketPostEvent {
	
	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	/**
	 * Holds only the order and aid pairs, kept apart from the payment fields for the ticket-post
	 * overload of httpPost.
	 */
	private List<NameValuePair>  urlValuePairs;
	private String               API_TYPE = "add_shopcar3_order_return_post";
	
	
	/**
	 * Copy of the ResponseMSG argument, sent unchanged under ResponseMSG; unlike the other text
	 * fields it is never replaced by "null" when empty.
	 */
	String strRespons = "";
	/**
	 * Starts as the ErrorMessage argument and is the variable that is tested and rewritten, so the
	 * "null" substitution reaches the ErrorMessage pair.
	 */
	String strErr = "";
	
   /**
	* oid 訂單id
	* BuySafeNo 交易序號
	* TotalTickets 票的註冊號碼
	* CheckNo 機器編號
	* OrderNo 電子票證訂單編號
	* TotalPrice 交易金額
	* RespCode Response From Buy Safe
	* ResponseMSG Response Massage
	* ApproveCode 授權碼
	* PassCode PassCode
	* TranStatus API執行狀態結果
	* ErrorMessage 錯誤訊息
	*/
	
	
	public BranchReturnCardOrderInfoEvent(Context context,
			                               String oid,
			                               String aid,
			                               String BuySafeNo,
			                               String TotalPrice,
			                               String RespCode,
			                               String ResponseMSG,
			                               String ApproveCode,
			                               String PassCode,
			                               String TranStatus,
			                               String ErrorMessage,
			                               String string,
			                               String TotalTickets,
			                               String OrderNo,
			                               String last4CardNo) {
		
		mContext        = context;
		strRespons = ResponseMSG;
		strErr = ErrorMessage;
		nameValuePairs  = new ArrayList<NameValuePair>();
		urlValuePairs  = new ArrayList<NameValuePair>();
		
		// Empty RespCode, ErrorMessage, CheckNo, TotalTickets and OrderNo are sent as the literal
		// text "null", so the server gets a value rather than a blank. A null argument would throw
		// here instead, because equals is called on it (a missing TotalTickets counts as empty).
		if(RespCode.equals("")){
			RespCode = "null";
		}
		if(strErr.equals("")){
			strErr = "null";
		}
		if(string.equals("")){
			string = "null";
		}
		
		if(TotalTickets == null || TotalTickets.equals("")){
			TotalTickets = "null";
		}
		if(OrderNo.equals("")){
			OrderNo = "null";
		}
		
		urlValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		urlValuePairs.add(new BasicNameValuePair("aid",Utility.getAID()));
		
		// Thirteen payment pairs follow in this order. oid, BuySafeNo, TotalPrice, ApproveCode,
		// PassCode, TranStatus and last4CardNo are sent exactly as given, even when empty.
		nameValuePairs.add(new BasicNameValuePair("oid",oid));
		nameValuePairs.add(new BasicNameValuePair("BuySafeNo",BuySafeNo));
		nameValuePairs.add(new BasicNameValuePair("TotalTickets",TotalTickets));
		// The parameter named string supplies the CheckNo value.
		nameValuePairs.add(new BasicNameValuePair("CheckNo",string));
		nameValuePairs.add(new BasicNameValuePair("OrderNo",OrderNo));
		nameValuePairs.add(new BasicNameValuePair("TotalPrice",TotalPrice));
		nameValuePairs.add(new BasicNameValuePair("RespCode",RespCode));
		nameValuePairs.add(new BasicNameValuePair("ResponseMSG",strRespons));
		nameValuePairs.add(new BasicNameValuePair("ApproveCode",ApproveCode));
		nameValuePairs.add(new BasicNameValuePair("PassCode",PassCode));
		nameValuePairs.add(new BasicNameValuePair("TranStatus",TranStatus));
		nameValuePairs.add(new BasicNameValuePair("ErrorMessage",strErr));
		nameValuePairs.add(new BasicNameValuePair("last4CardNo",last4CardNo));
	}
	
	@Override
	public void post() {
		
		// The reply string alone decides the branch below: only the exact text "Error" leads to
		// message 10004, and anything else leads to 10001 and the sub-event.
		String sResult = httpPost(urlValuePairs, nameValuePairs, mContext);
		
		if (sResult.compareTo("Error") != 0) {
			
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				
				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", BranchReturnCardOrderInfoEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;

				// 連線失敗
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", BranchReturnCardOrderInfoEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
