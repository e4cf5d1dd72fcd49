package com.alnora.etl.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * Column encryption of the ETL and export jobs: the value is replaced by the hex digest named by
 * the encrypt type (JETL_R_ENCRYPT_TYPE.SHDESC, e.g. SHA-256, SHA-1, MD5).
 */
public class EncryptUtils {

	public EncryptUtils() {
	}

	public String encrypt(String strValue, String strEncryptType) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance(strEncryptType);
		return Hex.encodeHexString(messageDigest.digest(strValue.getBytes(StandardCharsets.UTF_8)));
	}
}
