/*
 * Static helpers for this package: loading public and private keys from classpath resources or raw
 * bytes, generating symmetric keys, and one-shot encryption and decryption with
 * javax.crypto.Cipher. Each call builds its own KeyFactory, KeyGenerator or Cipher, so no state is
 * shared between calls.
 */
package IxvaRel;

import IC_File.FileTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class Util_EncryptDecrypt {
	
	/**
	 * Reads the resource bytes through FileTools and parses them as a PKCS#8-encoded private key
	 * for the named algorithm; failures are rethrown unchanged.
	 */
	public static PrivateKey getPrivateKey(ClassLoader parentClassLoader, String privateKeyPath, String keyInstance) throws Exception {
		PrivateKey privatePubKEY = null;
		
		byte[] keyBytes = null;
		try {
			keyBytes = FileTools.getResourceAsByteArray(parentClassLoader, privateKeyPath);
			privatePubKEY = getPrivateKeyFromBytes(keyBytes, keyInstance);
			
		} catch (GeneralSecurityException | IOException e) {
			
			throw e;
		}

		return privatePubKEY;
	}
	
	public static PrivateKey getPrivateKeyFromBytes(byte[] keyBytes, String keyInstance) throws GeneralSecurityException {
		PrivateKey privatePubKEY = null;
		
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
	
		try {
			KeyFactory kf = KeyFactory.getInstance(keyInstance);
			privatePubKEY = kf.generatePrivate(pkcs8EncodedKeySpec);
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			
			throw e;
		} 
		
		return privatePubKEY;
	}
	
	/**
	 * Same as getPrivateKey, but expects X.509 SubjectPublicKeyInfo encoding.
	 */
	public static PublicKey getPublicKey(ClassLoader parentClassLoader, String publicKeyPath, String keyInstance) throws Exception {
		PublicKey clientPubKey = null;
		
		byte[] keyBytes = null;
		try {
			keyBytes = FileTools.getResourceAsByteArray(parentClassLoader, publicKeyPath);
			clientPubKey = getPublicKeyFromBytes(keyBytes, keyInstance);
			
		} catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException e) {
			
			
			throw e;
		}

		return clientPubKey;
	}

	public static PublicKey getPublicKeyFromBytes(byte[] keyBytes, String keyInstance) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PublicKey clientPubKey = null;
		
		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		
		try {
			KeyFactory kf = KeyFactory.getInstance(keyInstance);
			clientPubKey = kf.generatePublic(spec);
			
		} catch (NoSuchAlgorithmException e) {
			
			throw e;
		} catch (InvalidKeySpecException e) {
			
			throw e;
		}

		return clientPubKey;
	}
	
	public static Key generateRandomKey(String keyInstance, int keyLength) throws NoSuchAlgorithmException {
		Key key = null;

		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(keyInstance);
			// keyLength is in bits, for example the 256 that HybridEncription asks for; a size the
			// algorithm does not support makes init throw.
			keyGenerator.init(keyLength);
			key = keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException e) {
			throw e;
		}

		return key;
	}
	
	public static byte[] encrypt(byte[] dataToEncrypt, Key key, String keyInstance) throws Exception {	
		byte[] encryptedData = null;
		
		// keyInstance serves as the Cipher transformation; a bare algorithm name such as "AES"
		// leaves the mode and padding to the provider's defaults.
		Cipher cipher = Cipher.getInstance(keyInstance);
		
		cipher.init(Cipher.ENCRYPT_MODE, key);
		
		// doFinal handles the whole array in one call, so the input must fit the cipher's size
		// limits; for RSA this caps each call at one block, and RSAEncription splits larger
		// messages.
		encryptedData = cipher.doFinal(dataToEncrypt);
	
		return encryptedData;
	}
		
	public static byte[] decrypt(byte[] encryptedData, Key key, String keyInstance) throws Exception {
		byte[] decrypted = null;
		
		Cipher cipher = Cipher.getInstance(keyInstance);
		// The same transformation string used for encryption must be given here, since the mode
		// and padding are not carried in the data.
		cipher.init(Cipher.DECRYPT_MODE, key);	
		decrypted = cipher.doFinal(encryptedData);
		
		return decrypted;
	}
	

}
