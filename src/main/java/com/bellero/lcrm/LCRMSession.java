/*
 * Holds the process-wide settings that every request reads (the main API URL, the AID and the
 * exchange host) and runs a server-time check at start-up. initWithHost stores the settings and
 * queues a GetServerTimeEvent on ConnectionService. The static handler parses the XML reply,
 * passes the time to Utility.setTimeDiff and reports through the stored InitCallback. All state is
 * static, so a later initWithHost replaces the host, AID and callback for the whole app, and it
 * must run before events are posted to the main API.
 */
package com.bellero.lcrm;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetServerTimeEvent;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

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

/**
 * 這是LCRM連結的 Session。 <br/>
 * 請優先使用 <b>initWithHost</b> 做初始連線。 <br/>
 */
public class LCRMSession {

	// API host path
	private static String			API_HOST		= "";
	private static final String		API				= "xmlapi/getXML.php";
	private static String			AID				= "";

	// Exchange API host
	private static String			EXCHANGE_API_HOST	= "";

	/**
	 * Only the most recent callback is kept; it is called from dispatchMessage with true after a
	 * time is parsed and false on a non-success message or a parse or number failure.
	 */
	private static InitCallback		mCallback;

	public interface InitCallback {
		public void initStatus(boolean status);
	}

	/**
	 * Shared by all time checks and ignores messages from other event classes. The reply is read
	 * as a root element containing get_time, whose first child must be a time element holding a
	 * decimal long.
	 */
	static EventHandler	handler	= new EventHandler() {
									public void dispatchMessage(Message msg) {
										if (getClassName(msg).equals(GetServerTimeEvent.class.getName())) {
											if (msg.what == ConnectionEvent.SUCCESS) {
												DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
												// 不展開實體參照
												factory.setExpandEntityReferences(false);
												try {
													DocumentBuilder builder = factory.newDocumentBuilder();
													byte[] xmlByte = ((String) msg.obj).getBytes("utf-8");
													ByteArrayInputStream xmlIn = new ByteArrayInputStream(xmlByte);
													Document document = builder.parse(new InputSource(xmlIn));
													Element root = document.getDocumentElement();
													NodeList users = root.getElementsByTagName("get_time");
													NodeList items = (users.item(0)).getChildNodes();
													if (items.item(0).getNodeName().equals("time")) {
														String value = "";
														// On API level 10 and below every child of time is
														// joined, e.g. "12" and "34" become "1234"; on later
														// levels only the first child is read, and an empty
														// time element leaves value empty.
														if (android.os.Build.VERSION.SDK_INT <= 10) {
															value = new String();
															for (int i = 0; i < items.item(0).getChildNodes()
																	.getLength(); i++) {
																value += items.item(0).getChildNodes().item(i).getNodeValue();
															}
														} else {
															if (items.item(0).getFirstChild() != null) {
																value = items.item(0).getFirstChild().getNodeValue();
															}
														}

														BelleRoLog.e("Service time"+value);
														// An empty or non-numeric value throws
														// NumberFormatException, which is reported below as
														// a failed init.
														Utility.setTimeDiff(Long.valueOf(value));
														if (mCallback != null) {
															mCallback.initStatus(true);
														}
													}
												} catch (SAXException e) {
													e.printStackTrace();
													if (mCallback != null) {
														mCallback.initStatus(false);
													}
												} catch (NumberFormatException e) {
													e.printStackTrace();
													if (mCallback != null) {
														mCallback.initStatus(false);
													}
												} catch (IOException e) {
													e.printStackTrace();
												} catch (ParserConfigurationException e) {
													e.printStackTrace();
												}
											} else {
												// Any message other than SUCCESS reports failure.
												if (mCallback != null) {
													mCallback.initStatus(false);
												}
											}
										}
									}
								};

	/**
	 * 測試連線到伺服器是否成功
	 */
	public static void initWithHost(Context context, String host, String aid, InitCallback callback) {
		mCallback = callback;
		// The host is prefixed with no separator added, so it must end with one; e.g. "h/" gives
		// "h/xmlapi/getXML.php".
		API_HOST = host + API;
		AID = aid;
		GetServerTimeEvent gstEvent = new GetServerTimeEvent(context);
		gstEvent.setHandler(handler);
		ConnectionService.getInstance().addAction(gstEvent);
	}

	/**
	 * 設定 Exchange server 的 host
	 */
	public static void initExchangeWithHost(Context context, String host){
		// Exchange events read this at construction and use it as a prefix, so set it first; e.g.
		// "h/" plus "ProductApi/ExchangeCancel".
		EXCHANGE_API_HOST = host;
	}
	
	/**
	 * 取得 Exchange server 的 host
	 */
	public static String getExchangeApiHost(){
		return EXCHANGE_API_HOST;
	}
	
	/**
	 * 取得由函數 <b>initWithHost</b> 設定的 AID
	 */
	public static String getAID() {
		return AID;
	}

	/**
	 * 取得由函數 <b>initWithHost</b> 設定的 API 路徑
	 */
	public static String getAPTHost() {
		// Returns the full endpoint, host plus API path, that httpPost(Context, List) posts to.
		return API_HOST;
	}
	
	/**
	 * Only forwards the value to Utility.
	 */
	public static void setMD5Data(String md5){
		Utility.setMD5Data(md5);
	}
}
