/*
 * Computes the MD5 of the text's UTF-8 bytes once, in the constructor, and serves it as lowercase
 * hex.
 */
package com.rallato.app.custom.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串MD5摘要
 */
public class MD5 {

	private final String hex;

	public MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// %032x pads with leading zeros, so a digest whose hex starts with 0 still has 32
			// characters and mac16's substring stays in range.
			hex = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 32位小写 */
	public String mac32() {
		return hex;
	}

	/** 16位小写（32位的第9到24位） */
	public String mac16() {
		return hex.substring(8, 24);
	}
}
