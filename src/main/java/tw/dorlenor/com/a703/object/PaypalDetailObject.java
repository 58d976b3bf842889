/*
 * Holds payer and shipping fields parsed from a URL-encoded key=value response, shared through one
 * lazily created instance. setDetailData decodes the whole string and splits it on '&'. Each pair
 * whose key exactly matches a public field name is copied into that field. Unmatched keys are
 * ignored, and fields missing from the input keep their old values, so stale data survives unless
 * clearDetail runs first.
 */
package tw.dorlenor.com.a703.object;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

public class PaypalDetailObject {

	private static PaypalDetailObject mDetail = null;

	public String EMAIL = "";
	public String PAYERID = "";
	public String PAYERSTATUS = "";
	public String FIRSTNAME = "";
	public String LASTNAME = "";
	public String COUNTRYCODE = "";

	public String SHIPTONAME = "";
	public String SHIPTOSTREET = "";
	public String SHIPTOCITY = "";
	public String SHIPTOSTATE = "";
	public String SHIPTOZIP = "";
	public String SHIPTOCOUNTRYCODE = "";
	public String SHIPTOCOUNTRYNAME = "";
	public String ADDRESSSTATUS = "";

	public void clearDetail() {
		EMAIL = "";
		PAYERID = "";
		PAYERSTATUS = "";
		FIRSTNAME = "";
		LASTNAME = "";
		COUNTRYCODE = "";

		SHIPTONAME = "";
		SHIPTOSTREET = "";
		SHIPTOCITY = "";
		SHIPTOSTATE = "";
		SHIPTOZIP = "";
		SHIPTOCOUNTRYCODE = "";
		SHIPTOCOUNTRYNAME = "";
		ADDRESSSTATUS = "";
	}

	public static PaypalDetailObject getInstance() {
		if (mDetail == null) {
			mDetail = new PaypalDetailObject();
		}
		return mDetail;
	}

	public void setDetailData(String data) {
		String res = "";
		try {
			// If UTF-8 decoding throws, res stays "", its single empty piece matches no field, and
			// nothing changes.
			res = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] spilResult = res.split("&");
		Field[] myFields = PaypalDetailObject.class.getFields();
		for (String value : spilResult) {
			for (Field field : myFields) {
				// The limit of 2 keeps any '=' inside the value, e.g. "EMAIL=a=b" sets EMAIL to
				// "a=b"; the break stops the field scan once the key has matched.
				if (value.split("=", 2)[0].equals(field.getName())) {
					try {
						field.set(this, value.split("=", 2)[1]);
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
