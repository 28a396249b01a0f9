/*
 * Encrypt uses the UTF-8 bytes of key directly as the AES key, so they must be 16, 24 or 32 bytes
 * long or init throws; the output is unwrapped Base64.
 */
package com.rallato.app.custom.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密（ECB/PKCS5Padding，16位密钥，结果Base64）
 */
public class AES {

	public static String Encrypt(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
