/*
 * Sends a credit card trade as a SOAP 1.1 call, checks the reply, and on a good reply queues a
 * follow-up event that reports the trade result. httpPost builds the request and retries refused
 * connections, then hands the reply to isMatch. isMatch copies the reply into the shared
 * TradeObject singleton and verifies its SHA-1 pass code. The follow-up event is built from that
 * singleton, so isMatch must finish first. Subclasses implement post, call httpPost and report the
 * outcome to mHandler.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Handler;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.dorlenor.com.a703.connection.ConnectionPostService;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.object.TradeObject;
import tw.dorlenor.com.a703.tool.SHA1;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public abstract class ConnectionPostEvent {
	
	public static int ConnectionTimeOut = 5000;
	public static int SocketTimeOut = 5000;
    /**
     * Status strings returned by httpPost: SUCCESSFUL for a verified reply, E402 for any call that
     * fails, and CONNECTION_ERROR when the reply does not pass isMatch.
     */
    public static String SUCCESSFUL =  "Connection.successful";
    public static String E402 =  "Connection.SocketTimeOut";
    public static String E403 =  "Connection.Unknow.Error";
    public static String E404 =  "Connection.Error";
    public static String E410 =  "ERROR 500";
    /**
     * Codes that subclasses put in Message.what when they report to mHandler.
     */
    public static final int SUCCESS = 10001;
    public static final int PLEASE_LOGIN_FIRST = 10003;
    public static final int ERROR = 10004;
    public static final String CONNECTION_ERROR = "Error";
    public static final String CODE_ERROR = "Error";
    
    /**
     * Upper bound for retry; with the check in httpPost, a refused connection is tried at most
     * three times in total.
     */
    public static final int RETRY_MAX = 3;
    
    /**
     * Counts failed calls on this instance; nothing in this class resets it, so the count carries
     * over to later httpPost calls on the same object.
     */
    private int retry = 0;
    
	protected Handler mHandler;
	
	protected ConnectionPostEvent mSubEvent;
	
    private Context mContext;
    
	private String oid = "";
    
    /**
     * A value of 0 routes a verified reply to ReturnCardOrderInfoEvent on ConnectionService; any
     * other value routes it to BranchReturnCardOrderInfoEvent on ConnectionPostService.
     */
    private int mType;
    
    /**
     * Blocks until the SOAP call returns or fails, and returns SUCCESSFUL, E402 or
     * CONNECTION_ERROR.
     */
    public String httpPost (Context context, String oidString,String webNo,String receiverName,String receiverTel,String receiverEmail,String orderNo,String orderInfo,String ECPlatform ,String passCode
			,String cardNo,String totalPrice,String tradePass,String totalTickets,int type) {
		// Kept in fields so the retry call and the follow-up event use the same context and order
		// id.
		mContext = context;
		oid = oidString;
		
		SoapObject request = new SoapObject(Utility.getTradeNameSpace(), Utility.getMethod());
        BelleRoLog.e("request:"+request.getNamespace() + request.getName());

        request.addProperty("ReceiverName", receiverName);
        request.addProperty("ReceiverTel", receiverTel);
        request.addProperty("ReceiverEmail", receiverEmail);
        request.addProperty("OrderNo", orderNo);
        request.addProperty("OrderInfo", orderInfo);
        request.addProperty("ECPlatform",ECPlatform );
        request.addProperty("CardNo", cardNo);
        request.addProperty("TotalPrice", totalPrice);
        request.addProperty("WebNo", webNo);
        // TotalTickets is sent only when the ticket switch is 1 and a value is given;
        // CreditCardTradeEvent passes null, so its calls never include it.
        if(Utility.getTicketSwitch() == 1 && totalTickets != null){
        	request.addProperty("TotalTickets", totalTickets);
        }
        
        request.addProperty("userIP", Utility.getLocalIpAddress());

		
		mType = type;
        
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;//为可以识别.Net WebService，主要是变量申明在SoapObject里的格式问题
		soapEnvelope.implicitTypes = true; //需要使用隐式的变量类型
		soapEnvelope.encodingStyle="utf-8";   
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(Utility.getTradeHost());
		ht.debug = true;

        BelleRoLog.e("SOAPAction():"+Utility.getSOAPAction());

        SoapObject soapRequest;
        try {
        	// Blocking call. The reply is cast to SoapObject, so a primitive reply throws
        	// ClassCastException and lands in the catch.
        	ht.call(Utility.getSOAPAction(), soapEnvelope);
        	String str = ht.requestDump;
            soapRequest = (SoapObject) soapEnvelope.getResponse();
            BelleRoLog.e(soapRequest.toString());
        }catch (Exception e) {
        	e.printStackTrace();
        	retry++;
			// Only ConnectException is retried: retry 1 and 2 recurse and retry 3 returns E402,
			// which makes three attempts. Timeouts, parse errors and the cast failure return E402
			// at once.
			if(retry == RETRY_MAX || !(e instanceof ConnectException)){
				BelleRoLog.e(E402);
				return E402;
			}else{
				// Recurses with the same arguments and passes the retried call's result back
				// unchanged.
				return httpPost (mContext, oid,webNo, receiverName,receiverTel,receiverEmail,orderNo ,orderInfo,ECPlatform,passCode
						,cardNo,totalPrice,tradePass,totalTickets,mType);
			}
        }       
        // isMatch fills TradeObject from this reply, so the events below read its values;
        // totalTickets and orderNo for the branch event come from the caller instead.
        if(isMatch(soapRequest , passCode , tradePass)){
        	if(mType == 0){
        			ReturnCardOrderInfoEvent returnCardOrderInfoEvent = new ReturnCardOrderInfoEvent(mContext, oid, TradeObject.getInstance().WebNo, TradeObject.getInstance().BuySafeNo, TradeObject.getInstance().TotalPrice, TradeObject.getInstance().RespCode, TradeObject.getInstance().ResponseMSG, TradeObject.getInstance().ApproveCode, TradeObject.getInstance().PassCode, TradeObject.getInstance().TranStatus, TradeObject.getInstance().ErrorMessage,TradeObject.getInstance().last4CardNo);
            		ConnectionService.getInstance().addAction(returnCardOrderInfoEvent);
        	}else {
				BranchReturnCardOrderInfoEvent branchReturnCardOrderInfoEvent = new BranchReturnCardOrderInfoEvent(mContext, oid, TradeObject.getInstance().WebNo, TradeObject.getInstance().BuySafeNo, TradeObject.getInstance().TotalPrice, TradeObject.getInstance().RespCode, TradeObject.getInstance().ResponseMSG, TradeObject.getInstance().ApproveCode, TradeObject.getInstance().PassCode, TradeObject.getInstance().TranStatus, TradeObject.getInstance().ErrorMessage,TradeObject.getInstance().CheckNo,totalTickets,orderNo,TradeObject.getInstance().last4CardNo);
				ConnectionPostService.getInstance().addAction(branchReturnCardOrderInfoEvent);
        	}
        	return SUCCESSFUL;
        }else{
        	return CONNECTION_ERROR;
        }
	}
	
	/**
	 * Copies the reply into TradeObject. It returns true only when ErrorMessage is empty,
	 * TranStatus is S and the SHA-1 check of the reply passes.
	 */
	private boolean isMatch(SoapObject request , String passCode ,String tradePass){
		StringBuffer checkCodeString = new StringBuffer();
		TradeObject.clear(); // no field of an earlier trade is left for this reply
		
		// Each property is read in its own try, so a missing one leaves its TradeObject field as
		// clear() set it, and the other properties are still read.
		for (int i = 0; i < 13; i++) {
			switch (i) {
			case 0:
				try {
					TradeObject.getInstance().ApproveCode = request.getProperty("ApproveCode").toString();
					// ksoap2 prints an empty element as anyType{}. ApproveCode then becomes the
					// text null, while RespCode and ResponseMSG below become empty strings.
					if(TradeObject.getInstance().ApproveCode.equals("anyType{}")){
						TradeObject.getInstance().ApproveCode = "null";
					}
				}
				catch (Exception ex) {

				}
				break;
			case 1:
				try {
					TradeObject.getInstance().BuySafeNo = request.getProperty("BuySafeNo").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 2:
				try {
					TradeObject.getInstance().ECPlatform = request.getProperty("ECPlatform").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 3:
				try {
					TradeObject.getInstance().ErrorMessage = request.getProperty("ErrorMessage").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 4:
				try {
					TradeObject.getInstance().OrderNo = request.getProperty("OrderNo").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 5:
				try {
					TradeObject.getInstance().PassCode = request.getProperty("PassCode").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 6:
				try {
					TradeObject.getInstance().RespCode = request.getProperty("RespCode").toString();
					if(TradeObject.getInstance().RespCode.equals("anyType{}")){
						TradeObject.getInstance().RespCode = "";
					}
				}
				catch (Exception ex) {

				}
				break;
			case 7:
				try {
					TradeObject.getInstance().ResponseMSG = request.getProperty("ResponseMSG").toString();
					if(TradeObject.getInstance().ResponseMSG.equals("anyType{}")){
						TradeObject.getInstance().ResponseMSG = "";
					}
				}
				catch (Exception ex) {

				}
				break;
			case 8:
				try {
					TradeObject.getInstance().TotalPrice = request.getProperty("TotalPrice").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 9:
				try {
					TradeObject.getInstance().TranStatus = request.getProperty("TranStatus").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 10:
				try {
					TradeObject.getInstance().WebNo = request.getProperty("WebNo").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 11:
				try {
					TradeObject.getInstance().CheckNo = request.getProperty("CheckNo").toString();
				}
				catch (Exception ex) {

				}
				break;
			case 12:
				try {
					TradeObject.getInstance().last4CardNo = request.getProperty("last4CardNo").toString();
				}
				catch (Exception ex) {

				}
				break;	
			default:
				break;
			}
		}
		
		// Both tests must hold before the hash is checked; any other status, or a non-empty
		// message, returns false at once.
		if (TradeObject.getInstance().ErrorMessage.equals("") && TradeObject.getInstance().TranStatus.equals("S") ) {	
			// The hash input is WebNo, tradePass, BuySafeNo, TotalPrice and RespCode in that
			// order, with no separators. For example, W1, k, B9, 100 and 00 give W1kB910000, which
			// SHA1.SHA1Comparison checks against the reply's PassCode.
			checkCodeString.append(TradeObject.getInstance().WebNo)
						   .append(tradePass)
						   .append(TradeObject.getInstance().BuySafeNo)
						   .append(TradeObject.getInstance().TotalPrice)
						   .append(TradeObject.getInstance().RespCode);
			BelleRoLog.e("SAH-1 passcode:"+TradeObject.getInstance().PassCode);
			BelleRoLog.e("SAH-1 加密內容:"+TradeObject.getInstance().WebNo+TradeObject.getInstance().BuySafeNo+TradeObject.getInstance().TotalPrice+TradeObject.getInstance().RespCode);
			if(SHA1.SHA1Comparison(checkCodeString.toString(), TradeObject.getInstance().PassCode)){
				BelleRoLog.e("信用卡加密比對成功");
			}else{
				BelleRoLog.e("信用卡加密比對失敗");
				return false;
			}
		}else{
			BelleRoLog.e("信用卡交易錯誤訊息 ："+TradeObject.getInstance().ErrorMessage);
			return false;
		}
		return true;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * Subclasses run their request here and report the outcome through mHandler.
	 */
	public abstract void post();
	
	/**
	 * Only one sub event is kept, so a second call replaces the first; the current handler is not
	 * passed on to it here.
	 */
	public void addSubEvent(ConnectionPostEvent connectionEvent) {
		mSubEvent = connectionEvent;
	}
}
