/*
 * Combines a caller-supplied asymmetric key with a fresh AES key per exchange: the data is
 * AES-encrypted, the AES key is encrypted with the given key, and the two are joined as the
 * wrapped key followed by the ciphertext. The instance remembers the AES key and its wrapped form
 * from the latest message so that the reply can use the same key. One side calls
 * hybridEncryptMessage and then hybridDecryptResponse; the other calls hybridDecryptMessage and
 * then hybridEncryptResponse.
 */
package IxvaRel;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HybridEncription {
	
	
	private SecretKey secretKey = null;
	private final String secretKeyInstance = "AES";
	private final int secretKeyLength = 256;
	private byte[] encryptedKey = null;
	/**
	 * Decryption splits the input after this many bytes, so the wrapped key produced with the
	 * given key must be exactly 512 bytes long.
	 */
	private final static int SECRET_KEY_BYTE_LENGTH = 512;
	
	private Key key = null; // the public / private key to use
	private String keyInstance; // the instance of the key (RSA, DSA, ...)
	

	public HybridEncription(Key key, String keyInstance) {
		this.key = key;
		this.keyInstance = keyInstance;
		this.secretKey = null;
		this.encryptedKey = null;
		
	}

	private SecretKey generateSecretKey() throws NoSuchAlgorithmException {
		return (SecretKey) Util_EncryptDecrypt.generateRandomKey(secretKeyInstance, secretKeyLength);
	}

	public byte[] hybridEncryptMessage(byte[] messageToEncrypt) throws Exception {
		this.secretKey = null;
		this.encryptedKey = null;
		
		byte[] encrypted = null;
		
		try {
			// generate secretKey
			this.secretKey = this.generateSecretKey();
			
			// secretKey encrypted data
			byte[] encryptedData = Util_EncryptDecrypt.encrypt(messageToEncrypt, this.secretKey, secretKeyInstance);
			
			// KEY encrypted secretKey
			this.encryptedKey = Util_EncryptDecrypt.encrypt(this.secretKey.getEncoded(), this.key, this.keyInstance);
			
			// assemble
			encrypted = new byte[this.encryptedKey.length + encryptedData.length];
			System.arraycopy(this.encryptedKey, 0, encrypted, 0, this.encryptedKey.length);
			System.arraycopy(encryptedData, 0, encrypted, this.encryptedKey.length, encryptedData.length);
	
		} catch (Exception e) {
		
			throw e;
		}
		
		return encrypted;
	}
	
	/**
	 * Reuses the remembered AES key and wrapped key, so the reply carries the same 512-byte prefix
	 * as the request; prints a message and returns null if no message has been encrypted or
	 * decrypted yet.
	 */
	public byte[] hybridEncryptResponse(byte[] messageToEncrypt) throws Exception {
		byte[] encrypted = null;
		
		if (this.secretKey == null) {
			System.out.println("error, secretKey is null. Thus not able to encrypt!");
			return encrypted;
		}
		
		try {
			// secretKey encrypted data
			byte[] encryptedData = Util_EncryptDecrypt.encrypt(messageToEncrypt, this.secretKey, secretKeyInstance);
			
			// assemble
			encrypted = new byte[this.encryptedKey.length + encryptedData.length];
			System.arraycopy(this.encryptedKey, 0, encrypted, 0, this.encryptedKey.length);
			System.arraycopy(encryptedData, 0, encrypted, this.encryptedKey.length, encryptedData.length);
	
		} catch (Exception e) {
		
			throw e;
		}
		
		return encrypted;
	}

	public byte[] hybridDecryptMessage(byte[] encrypted) throws Exception {
		byte[] decrypted = null;
		this.secretKey = null;
		
		// Remembered so that hybridEncryptResponse can prefix the reply with it.
		this.encryptedKey = Arrays.copyOfRange(encrypted, 0, SECRET_KEY_BYTE_LENGTH);
		byte[] encryptedData = Arrays.copyOfRange(encrypted, SECRET_KEY_BYTE_LENGTH, encrypted.length);

		try {
			// decrypted KEY encrypted secretKey
			this.secretKey = new SecretKeySpec(Util_EncryptDecrypt.decrypt(this.encryptedKey, this.key, this.keyInstance), this.secretKeyInstance);
			
			// secretKey encrypted data
			decrypted = Util_EncryptDecrypt.decrypt(encryptedData, this.secretKey, secretKeyInstance);
					
		} catch (Exception e) {
		
			throw e;
		}
		
		return decrypted;
	}
	
	public byte[] hybridDecryptResponse(byte[] encrypted) throws Exception {
		byte[] decrypted = null;
		
		byte[] encryptedKey = Arrays.copyOfRange(encrypted, 0, SECRET_KEY_BYTE_LENGTH);
		// A reply whose prefix differs from the latest message's wrapped key is rejected with
		// null, since it was made with another AES key.
		if (!Arrays.equals(encryptedKey, this.encryptedKey)) {
			System.out.println("SecretKey is not the same. Read the response that corresponds to the latest sended message");
			return decrypted;
		}
				
		byte[] encryptedData = Arrays.copyOfRange(encrypted, SECRET_KEY_BYTE_LENGTH, encrypted.length);

		try {
			decrypted = Util_EncryptDecrypt.decrypt(encryptedData, this.secretKey, secretKeyInstance);
					
		} catch (Exception e) {
		
			throw e;
		}
		
		return decrypted;
	}

}
