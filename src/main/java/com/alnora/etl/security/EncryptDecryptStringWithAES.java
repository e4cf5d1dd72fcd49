/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key read from a
 * PKCS12 keystore under the given home directory. The constructor calls loadDecipher, which builds
 * one encrypting cipher and one decrypting cipher with the same key and IV. encrypt and decrypt
 * then reuse those ciphers, with Base64 text as the encrypted form.
 */
package com.alnora.etl.security;

import com.alnora.etl.common.Logger;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptStringWithAES implements Cloneable
{
	private Cipher ecipher;	
	private Cipher dcipher;	
	private SecretKeySpec key;
	private Logger logger= new Logger();
	private String strHomeDir="";

	public EncryptDecryptStringWithAES(String homeDir)
	{		
		this.strHomeDir=homeDir;
		loadDecipher();
	}

	public void loadDecipher()  {
		try {			
			JKeyStoreUtils ks= new JKeyStoreUtils(JConstants.jetlJKS,this.strHomeDir+"/"+JConstants.keyStoreSecurity);
			// Use AES as Advance Encryption
			key = new SecretKeySpec(new BigInteger(ks.getKeyString("jetl_private_key_001"),16).toByteArray(),"AES");			
			byte[] iv = new byte[16];
			// Both ciphers get the same IV, which decryption must match to reverse encryption.
			IvParameterSpec ivspec = new IvParameterSpec(iv);	
			
			ecipher =Cipher.getInstance("AES/CBC/PKCS5Padding");
			dcipher =Cipher.getInstance("AES/CBC/PKCS5Padding");

			ecipher.init(Cipher.ENCRYPT_MODE,key,ivspec);
			dcipher.init(Cipher.DECRYPT_MODE,key,ivspec);
			
		}  catch (NoSuchAlgorithmException e) {
			logger.error("[encryptDecrypttStringWithDESede][No Such Algorithm] Error - "+e.toString());
		}  catch (NoSuchPaddingException e) {
			logger.error("[encryptDecrypttStringWithDESede][No Such Padding] Error - "+e.toString());
		}  catch (InvalidKeyException e) {
			logger.error("[encryptDecrypttStringWithDESede][Invalid Key] Error - "+e.toString());
		}  catch (InvalidAlgorithmParameterException e) {
			logger.error("[encryptDecrypttStringWithDESede][InvalidAlgorithmParameterException] Error - "+e.toString());
		}
	}
	//=======Encrypt String==================================================

	/**
	* Encrypt String
	* 
	* @param str plain string.
	* @return String encrypted string.
	*/

	public String encrypt(String str) throws Exception {

		if (str != null) {
			byte[] utf8 = str.getBytes("UTF8");
			// Retries loading if construction left the cipher unset.
			if (this.ecipher==null) {
				loadDecipher();
			}
			// doFinal resets the cipher after each call, so the same instance serves the next
			// string.
			byte[] enc = this.ecipher.doFinal(utf8);
			synchronized(this){
				enc = BASE64EncoderStream.encode(enc);
			}
			return new String(enc);
			
		}
		else {
			return "";
		}
	}

	//==========Decrypt String=================================================

	/**
	* Decrypt String
	* 
	* @param str encrypted string.
	* @return String decrypted string.
	*/


	public String decrypt(String str) throws Exception {
		if (str != null && !str.equals("")) {
			byte[] dec;
			synchronized(this){
					dec = BASE64DecoderStream.decode(str.getBytes());
			}
			byte[] utf8 = dcipher.doFinal(dec);
			return new String(utf8, "UTF8");
			
		} else {
			return "";
		}
	}

	@Override
	public EncryptDecryptStringWithAES clone() throws CloneNotSupportedException
	{
		return (EncryptDecryptStringWithAES)super.clone();
	}
}
