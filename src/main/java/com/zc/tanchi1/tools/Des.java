package com.zc.tanchi1.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES encoding of pay codes shared with the backend (DES/ECB/PKCS5Padding, one key); the
 * cipher text travels as upper-case hex.
 */
public class Des
{
	private static final String KEY = "tanchi12";

	/**
	 * Hex cipher text back to the plain text.
	 */
	public static String decrypt(String hex) throws Exception
	{
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("US-ASCII"))));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
