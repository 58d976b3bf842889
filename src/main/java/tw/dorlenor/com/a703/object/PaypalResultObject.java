/*
 * Fills its public transaction fields from a key=value string joined by '&', without URL decoding.
 * For each field it scans the pairs in order, takes the first pair whose key equals the field
 * name, and stops. A repeated key keeps its first value, and fields with no matching pair stay as
 * they were.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

public class PaypalResultObject {

	public String TOKEN = "";
	public String TIMESTAMP = "";
	public String CORRELATIONID = "";
	public String ACK = "";
	public String VERSION = "";
	public String BUILD = "";

	public String TRANSACTIONID = "";
	public String TRANSACTIONTYPE = "";
	public String PAYMENTTYPE = "";

	public String ORDERTIME = "";
	public String AMT = "";
	public String FEEAMT = "";
	public String TAXAMT = "";
	public String CURRENCYCODE = "";
	public String PAYMENTSTATUS = "";
	public String PENDINGREASON = "";
	public String REASONCODE = "";

	public void setPaypalResult(String data) {
		String[] spilResult = data.split("&");
		Field[] myFields = PaypalResultObject.class.getFields();

		for (Field field : myFields) {
			for (String value : spilResult) {
				// The limit of 2 keeps everything after the first '=' as the value.
				String[] index = value.split("=", 2);
				if (index[0].equals(field.getName())) {
					try {
						field.set(this, index[1]);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

}
