/*
 * Computes the hex SHA-1 of UTF-8 text and compares it, null-safely, against a given hex digest.
 */
package tw.dorlenor.com.a703.tool;

import java.security.MessageDigest;

/**
 * SHA-1 check of the card gateway's reply: the digest of the joined reply fields must equal the
 * PassCode the gateway sent (hex text, either case).
 */
public class SHA1 {

	public static String SHA1Hex(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest(text.getBytes("utf-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking gives the unsigned byte value and %02x keeps a leading zero, so the result
			// is always 40 lowercase characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean SHA1Comparison(String text, String hex) {
		if (hex == null) {
			return false;
		}
		try {
			return SHA1Hex(text).equalsIgnoreCase(hex.trim());
		} catch (Exception e) {
			// Any failure while hashing counts as a mismatch.
			e.printStackTrace();
			return false;
		}
	}
}
