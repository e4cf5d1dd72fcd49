/*
 * Manages a password-protected PKCS12 keystore file that stores secret strings, each kept as a PBE
 * secret key under an alias. The instance holds a keystore object and its password: load re-reads
 * the file into that object and save writes it back, while addEntry and the two-argument load work
 * on a store loaded directly from a given file. addEntry writes the secrets and getKeyString
 * recovers them as text. changeKeyStorePassword copies every alias into a new file under a new
 * password before replacing the original.
 */
package com.alnora.etl.security;

import com.alnora.etl.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class JKeyStoreUtils {	
	KeyStore ks = null;
	char[] pwdArray=null;
	private Logger logger= new Logger();
	private String strKeyStoreFile="";
	private String strKeyStoreType="pkcs12";
	
	
	/**
	 * The first argument is used as the keystore password, not as a type; the type is always the
	 * value of strKeyStoreType.
	 */
	protected JKeyStoreUtils(String iKeyStoreType,String  iKeyStoreFile){
		this.strKeyStoreFile=iKeyStoreFile;
		init(iKeyStoreType);
	}
		
	protected void init(String iKeyStoreType){
		try {
			ks = KeyStore.getInstance(this.strKeyStoreType);
			pwdArray = iKeyStoreType.toCharArray();
			
		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		} 
	}
	
	/**
	 * Replaces ks with a fresh instance on each call, so every read reflects the file on disk. A
	 * missing file gives an empty store rather than an error.
	 */
	protected void load(){	
		try {
			ks = KeyStore.getInstance(this.strKeyStoreType);			
			if(new File(strKeyStoreFile).exists()){
				try (FileInputStream fis = new FileInputStream(strKeyStoreFile)) {
					  ks.load(fis, pwdArray);
				} catch (Exception e) {
					logger.error("Error - "+e.toString());
				}
			}
			else{
				 ks.load(null, pwdArray);
			}
	  	} catch (Exception e) {
	  		logger.error("Error - "+e.toString());
	  	}   
	}
    
	protected KeyStore load(String strKeyStoreFile,String strKeyStorePass){	
		KeyStore ks=null;
		try {
			ks = KeyStore.getInstance(this.strKeyStoreType);
			
			if(new File(strKeyStoreFile).exists()){
				try (FileInputStream fis = new FileInputStream(strKeyStoreFile)) {
					  ks.load(fis, strKeyStorePass.toCharArray());
				} catch (Exception e) {
					logger.error("Error - "+e.toString());
				}
			}
			else{
				ks.load(null, strKeyStorePass.toCharArray());
			}
	  	} catch (Exception e) {
	  		logger.error("Error - "+e.toString());
	  	}   
		
		return ks;
	}

	
	protected void save(){
		save(pwdArray,strKeyStoreFile,ks);
	}
	
	protected void save(char[] inKeyStorePass, String inKeyStoreFile,KeyStore inKeyStore){
		try (FileOutputStream fos = new FileOutputStream(inKeyStoreFile)) {
			inKeyStore.store(fos, inKeyStorePass);
		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
    }
    
    
    protected void addEntry(String iAlias, String iPassword){
    	// The arguments are reordered for the four-argument form, and the instance's keystore
    	// password also protects the entry.
    	addEntry(iPassword,iAlias, String.valueOf(pwdArray), strKeyStoreFile);
    }
       
    
    protected void addEntry(String iEntryPass, String iAlias, String inKeyStorePass, String inKeyStoreFile){
    	KeyStore inKeyStore;
		
		try {
			
			// Loads its own copy from the file, so entries added here are not seen in ks until
			// load runs again.
			inKeyStore = load(inKeyStoreFile,inKeyStorePass);
			
			KeyStore.PasswordProtection ksProtection = new KeyStore.PasswordProtection(inKeyStorePass.toCharArray());			
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
		    // The secret text becomes the password of a PBE key, which getKeyString later recovers
		    // through PBEKeySpec.
		    SecretKey generatedSecret = factory.generateSecret(new PBEKeySpec( iEntryPass.toCharArray()));
		    
		    
		    if (inKeyStore.containsAlias(iAlias)) {
		    	inKeyStore.deleteEntry(iAlias);
		    }
		    inKeyStore.setEntry(iAlias,new KeyStore.SecretKeyEntry(generatedSecret),ksProtection);
            
            // Writes the whole store back to the file after each single entry.
            save(inKeyStorePass.toCharArray(),inKeyStoreFile, inKeyStore);
			
		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}   

    }
    
    
    protected String getKeyString(String iAlias) {
    	String keyString="";
    	try {
    		load();
    		
		    // Returns an empty string when the alias is absent or reading fails.
		    if (ks.containsAlias(iAlias)) {
		    	KeyStore.PasswordProtection ksProtection = new KeyStore.PasswordProtection(pwdArray);
		    	KeyStore.SecretKeyEntry ksEntry = (KeyStore.SecretKeyEntry)ks.getEntry(iAlias, ksProtection);	    	
		    	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");			    
			    // Asking the factory for the PBEKeySpec of the stored key returns the original
			    // characters that were passed to addEntry.
			    PBEKeySpec pbks = (PBEKeySpec) factory.getKeySpec(ksEntry.getSecretKey(), PBEKeySpec.class);
			    keyString=String.valueOf(pbks.getPassword());
		    }
		    
		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
		return keyString;
    }

    
    protected void changeKeyStorePassword(String iNewKeyStorePassword) {   	
    	try {
    		load();
    	    Enumeration<String> keys = ks.aliases();
    	    
    	    String alias = "";
    	    String keyString="";
    	    // Drops the last four characters and appends "_new.jks", so "cert/jetl_security.jks"
    	    // becomes "cert/jetl_security_new.jks".
    	    String newKeyStoreFileName=this.strKeyStoreFile.substring(0,this.strKeyStoreFile.length()-4)+"_new.jks";

    	    Files.deleteIfExists(Paths.get(newKeyStoreFileName));
    	    // Creates the new file as an empty store under the new password, so that each addEntry
    	    // below has a file to load.
    	    save(iNewKeyStorePassword.toCharArray(), newKeyStoreFileName, load(newKeyStoreFileName, iNewKeyStorePassword));
            
			while (keys.hasMoreElements()) {
				alias = keys.nextElement();
				// Reads each secret under the old password held in pwdArray.
				keyString=getKeyString(alias);
				addEntry(keyString,alias,iNewKeyStorePassword,newKeyStoreFileName);
			}
	
			Files.deleteIfExists(Paths.get(this.strKeyStoreFile));
			// The original file is replaced only after every alias has been copied into the new
			// one.
			Files.move(Paths.get(newKeyStoreFileName), Paths.get(this.strKeyStoreFile), StandardCopyOption.REPLACE_EXISTING);

		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}  
	 	   
    }

    
    protected void listAliasKeyStore() {
    	try {
    		load();
    	    String alias = "";
    	    Enumeration<String> keys = ks.aliases();

			while (keys.hasMoreElements()) {
				alias = keys.nextElement();
				// Prints each alias to standard output rather than to the logger.
				System.out.println(alias);
			}

		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
    }
  
    
}
