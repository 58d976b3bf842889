/*
 * Encrypts one text value with DES and returns it as single-line Base64.
 */
package tw.dorlenor.com.a703.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (DES/ECB/PKCS5Padding) for the card fields of PaymentDataObject. The code names no key: it
 * is read from the setting "shopping_des_key" (a JVM system property, empty unless given), its UTF-8
 * bytes cut or padded with zero bytes to 8. The server decrypts with the same setting. The result
 * is Base64 text.
 */
public class Des {

	public static String encrypt(String data) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] raw = System.getProperty("shopping_des_key", "").getBytes("utf-8");
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));

		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
		// PKCS5 padding always adds 1 to 8 bytes, so 16 UTF-8 bytes of input become 24 encrypted
		// bytes and 32 Base64 characters.
		byte[] out = cipher.doFinal(data.getBytes("utf-8"));
		// NO_WRAP keeps the Base64 text free of line breaks.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
