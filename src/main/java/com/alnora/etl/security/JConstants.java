package com.alnora.etl.security;

public class JConstants {

	// Password of the keystore
	protected static String jetlJKS="<KEYSTORE_PASSWORD>";


	// This is the file location of the keystore file
	// If you changed the location of this file/folder then update this variable too
	protected static String keyStoreSecurity="cert/jetl_security.jks";

}
