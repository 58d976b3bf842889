/*
 * Encrypts one text value with Triple DES under a key given by the caller and returns it as
 * Base64.
 */
package tw.dorlenor.com.a703.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) for the card number sent to the card gateway. The key is the
 * Tranword of the order (its UTF-8 bytes, cut or padded with zero bytes to 24); the result is
 * Base64 text, which the caller URL-encodes.
 */
public class TripleDes {

	public static String des3EncodeEBC(String data, String key) throws Exception {
		// DESedeKeySpec needs at least 24 key bytes, so the key is always laid into a 24-byte
		// array; any bytes past 24 are dropped.
		byte[] keyBytes = new byte[24];
		byte[] raw = key.getBytes("utf-8");
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));

		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESedeKeySpec(keyBytes)));
		// As in Des, 16 UTF-8 bytes of input become 24 encrypted bytes and 32 Base64 characters.
		byte[] out = cipher.doFinal(data.getBytes("utf-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
