package com.eltarix.kpns.manager.util;

import android.content.Context;
import android.util.Base64;

import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's configured key (KPNSConfig.keyValue, else the saved "aes_key" preference);
 * the cipher text travels as Base64 text.
 */
public class KPNSAesUtil {

	/**
	 * ECB needs no IV, so the Base64 cipher text alone is enough to decrypt.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * @return the Base64 cipher text, or null when the text cannot be encrypted
	 */
	public static String getAESEncrypt(Context context, String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(context));
			// NO_WRAP keeps the Base64 text on one line.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			KPNSLog.debug('e', "getAESEncrypt() -> " + e);
			return null;
		}
	}

	/**
	 * @return the plain text, or null when the text does not decrypt with the key
	 */
	public static String getAESDecrypt(Context context, String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(context));
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			// Empty input gives null before the cipher is run.
			if (data.length == 0) {
				return null;
			}
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			KPNSLog.debug('e', "getAESDecrypt() -> " + e);
			return null;
		}
	}

	private static SecretKeySpec getKey(Context context) throws Exception {
		String key = KPNSConfig.keyValue;
		if (!KPNSUtil.checkStringValidation(key)) {
			key = KPNSManager.savePreferenceVaildInfo(context, null, KPNSManager.KEY_NAME_AES_KEY);
		}
		// The key is the UTF-8 bytes of the string. Cipher.init rejects an AES key that is not 16,
		// 24 or 32 bytes long, and a null key throws here; either way both callers return null.
		return new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	}
}
