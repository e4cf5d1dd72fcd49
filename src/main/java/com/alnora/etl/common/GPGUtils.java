/*
 * Encrypts a file for one recipient and decrypts such files with OpenPGP. encryptFile picks the
 * recipient key through readPublicKey, then writes nested layers: optional ASCII armor, an AES-256
 * encrypted packet, ZIP compression, and a binary literal packet holding the file. decryptFile
 * peels the same layers in reverse order. It matches a session key to the secret key ring, unwraps
 * compression when present, copies the literal data to the output file, and checks integrity only
 * after the whole stream has been read.
 */
package com.alnora.etl.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

/**
 * OpenPGP file encryption of the export and transmission jobs: a file is encrypted to the first
 * encryption key of a public key file (binary or armored), and decrypted with the matching secret
 * key file and its pass phrase.
 */
public class GPGUtils {

	public GPGUtils() {
	}

	public void encryptFile(String strOutputFile, String strInputFile, String strPublicKeyFile, boolean blnArmor, boolean blnIntegrityCheck) throws Exception {
		// The key is read before the output file is opened, so a key file without an encryption
		// key fails without creating an output file.
		PGPPublicKey publicKey = readPublicKey(strPublicKeyFile);
		try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(strOutputFile))) {
			// The try-with-resources statement closes only fos, so an armored stream is closed
			// separately below to write its armor trailer first.
			OutputStream out = blnArmor ? new ArmoredOutputStream(fos) : fos;
			// The session key is AES-256 from a fresh SecureRandom; the integrity (MDC) packet is
			// added only when blnIntegrityCheck is true.
			PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
					new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256).setWithIntegrityPacket(blnIntegrityCheck).setSecureRandom(new SecureRandom()));
			encryptedDataGenerator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(publicKey));
			// Passing a 65536-byte buffer makes the generator write partial-length packets, so the
			// output size does not have to be known in advance.
			OutputStream encryptedOut = encryptedDataGenerator.open(out, new byte[1 << 16]);
			PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
			PGPUtil.writeFileToLiteralData(compressedDataGenerator.open(encryptedOut), PGPLiteralData.BINARY, new File(strInputFile), new byte[1 << 16]);
			// Layers are closed from the innermost outwards, because each close finishes its
			// packet into the stream below; closing an outer layer first would leave the inner
			// packets unfinished.
			compressedDataGenerator.close();
			encryptedOut.close();
			if (blnArmor) {
				out.close();
			}
		}
	}

	public void decryptFile(String strInputFile, String strPrivateKeyFile, char[] pass, String strOutputFile) throws Exception {
		// getDecoderStream detects armor itself, so both armored and binary message and key files
		// are accepted.
		try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(strInputFile));
				InputStream keyIn = PGPUtil.getDecoderStream(new FileInputStream(strPrivateKeyFile))) {
			BcPGPObjectFactory objectFactory = new BcPGPObjectFactory(in);
			Object object = objectFactory.nextObject();
			// The first object may be a marker packet
			PGPEncryptedDataList encryptedDataList = object instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) object : (PGPEncryptedDataList) objectFactory.nextObject();

			PGPSecretKeyRingCollection secretKeyRings = new PGPSecretKeyRingCollection(keyIn, new BcKeyFingerprintCalculator());
			PGPPrivateKey privateKey = null;
			PGPPublicKeyEncryptedData publicKeyEncryptedData = null;
			Iterator<?> it = encryptedDataList.getEncryptedDataObjects();
			// The loop stops at the first session-key entry whose key ID is in the secret ring,
			// and it skips entries that are not public-key encrypted.
			while (privateKey == null && it.hasNext()) {
				Object encryptedData = it.next();
				if (!(encryptedData instanceof PGPPublicKeyEncryptedData)) {
					continue;
				}
				publicKeyEncryptedData = (PGPPublicKeyEncryptedData) encryptedData;
				PGPSecretKey secretKey = secretKeyRings.getSecretKey(publicKeyEncryptedData.getKeyID());
				if (secretKey != null) {
					// The pass phrase unlocks the secret key; a wrong phrase makes
					// extractPrivateKey throw instead of returning null.
					privateKey = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(pass));
				}
			}
			if (privateKey == null) {
				throw new PGPException("Secret key for message not found.");
			}

			InputStream clear = publicKeyEncryptedData.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey));
			BcPGPObjectFactory plainFactory = new BcPGPObjectFactory(clear);
			Object message = plainFactory.nextObject();
			// Compression is optional in a message, so only one compressed layer is unwrapped when
			// it is present.
			if (message instanceof PGPCompressedData) {
				plainFactory = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream());
				message = plainFactory.nextObject();
			}
			// Anything other than bare literal data, such as a leading one-pass signature, is
			// rejected.
			if (!(message instanceof PGPLiteralData)) {
				throw new PGPException("Encrypted message is not a simple encrypted file.");
			}
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(strOutputFile))) {
				IOUtils.copy(((PGPLiteralData) message).getInputStream(), out);
			}
			// verify can only check the modification code once the data has been read to the end,
			// so it runs after the copy; on failure the output file has already been written.
			if (publicKeyEncryptedData.isIntegrityProtected() && !publicKeyEncryptedData.verify()) {
				throw new PGPException("Message failed integrity check.");
			}
		}
	}

	/**
	 * Returns the first key flagged for encryption in key-ring order. For example, a ring with a
	 * signing-only primary key and an encryption subkey yields the subkey.
	 */
	private PGPPublicKey readPublicKey(String strPublicKeyFile) throws Exception {
		try (InputStream keyIn = PGPUtil.getDecoderStream(new FileInputStream(strPublicKeyFile))) {
			PGPPublicKeyRingCollection publicKeyRings = new PGPPublicKeyRingCollection(keyIn, new BcKeyFingerprintCalculator());
			Iterator<PGPPublicKeyRing> itRings = publicKeyRings.getKeyRings();
			while (itRings.hasNext()) {
				Iterator<PGPPublicKey> itKeys = itRings.next().getPublicKeys();
				while (itKeys.hasNext()) {
					PGPPublicKey publicKey = itKeys.next();
					if (publicKey.isEncryptionKey()) {
						return publicKey;
					}
				}
			}
		}
		// Reached only when no ring holds an encryption key, after the key stream has been closed.
		throw new IllegalArgumentException("Can't find encryption key in key file " + strPublicKeyFile + ".");
	}
}
