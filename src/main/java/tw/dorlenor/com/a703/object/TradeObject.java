/*
 * Keeps one shared set of payment-result fields as public strings, created on the first
 * getInstance call. clear drops that instance, so the next getInstance returns a fresh object with
 * every field empty. Any reference kept earlier still points at the old object.
 */
package tw.dorlenor.com.a703.object;

public class TradeObject {
	private static TradeObject mInstance = null;

	public String WebNo = "";
	public String TotalPrice = "";
	public String OrderNo = "";
	public String ECPlatform = "";
	public String BuySafeNo = "";
	public String TranStatus = "";
	public String PassCode = "";
	public String RespCode = "";
	public String ResponseMSG = "";
	public String ApproveCode = "";
	public String ErrorMessage = "";
	public String CheckNo = "";
	public String last4CardNo = "";

	public static TradeObject getInstance() {
		if (mInstance == null) {
			mInstance = new TradeObject();
		}
		return mInstance;
	}

	public static void clear() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

}
