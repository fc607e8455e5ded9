/*
 * Encrypts and decrypts byte arrays of any length with one asymmetric key by cutting them into
 * blocks of at most 450 bytes, each becoming a 512-byte encrypted block; the blocks are joined in
 * order.
 */
package IxvaRel;

import java.security.Key;
import java.util.Arrays;

public class RSAEncription {

	private Key key = null; // the public / private key to use
	private String keyInstance; // the instance of the key (RSA, DSA, ...)
	
	
	/**
	 * Stored as doubles so the divisions below are not integer divisions and Math.ceil counts a
	 * partial last block.
	 */
	private static final double MAX_MESSAGE_LENGTH = 450.0; // Max message length in byte to encrypt per block
	private static final double ENCRYPTED_LENGTH = 512.0; // encrypted block length
	

	public RSAEncription(Key key, String keyInstance) {
		this.key = key;
		this.keyInstance = keyInstance;
	}
	
	public byte[] RSAEncryptMessage(byte[] messageToEncrypt) throws Exception {
		byte[] encrypted = null;

		try {
			if (messageToEncrypt.length > MAX_MESSAGE_LENGTH) {
				// For example, 1000 bytes gives ceil(1000/450.0) = 3 blocks of 450, 450 and 100
				// bytes and a 1536-byte result; input of 450 bytes or fewer takes the single-call
				// branch.
				int numberOfBlocks = (int) Math.ceil(messageToEncrypt.length / MAX_MESSAGE_LENGTH);
				
				encrypted = new byte[(int) (numberOfBlocks * ENCRYPTED_LENGTH)];
				for (int i = 0; i < numberOfBlocks; i++) {
					byte[] messageBlock = Arrays.copyOfRange(messageToEncrypt, (int) (i * MAX_MESSAGE_LENGTH), Math.min((int) ((i + 1) * MAX_MESSAGE_LENGTH), messageToEncrypt.length));
					byte[] encryptedBlock = Util_EncryptDecrypt.encrypt(messageBlock, this.key, this.keyInstance);

					// Copies exactly 512 bytes per block, so each encrypted block must be that
					// long.
					System.arraycopy(encryptedBlock, 0, encrypted, (int) (i * ENCRYPTED_LENGTH), (int) ENCRYPTED_LENGTH);
				}
			} else {
				encrypted = Util_EncryptDecrypt.encrypt(messageToEncrypt, this.key, this.keyInstance);
			}
		} catch (Exception e) {
			throw e;
		}

		return encrypted;
	}

	public byte[] RSADecryptMessage(byte[] encrypted) throws Exception {
		byte[] decrypted = null;

		try {
			if (encrypted.length > ENCRYPTED_LENGTH) {
				int numberOfBlocks = (int) Math.ceil(encrypted.length / ENCRYPTED_LENGTH);
				
				int actualLength = 0;
				// Sized for full blocks, then trimmed by actualLength: 1536 encrypted bytes
				// decrypt into 450 + 450 + 100 = 1000 bytes of the 1350 allocated.
				byte[] decryptedDummy = new byte[(int) (numberOfBlocks * MAX_MESSAGE_LENGTH)];
				for (int i = 0; i < numberOfBlocks; i++) {
					byte[] messageBlock = Arrays.copyOfRange(encrypted, (int) (i * ENCRYPTED_LENGTH), (int) ((i + 1) * ENCRYPTED_LENGTH));
					byte[] decryptedBlock = Util_EncryptDecrypt.decrypt(messageBlock, this.key, this.keyInstance);

					actualLength = actualLength + decryptedBlock.length;
					System.arraycopy(decryptedBlock, 0, decryptedDummy, (int) (i * MAX_MESSAGE_LENGTH), Math.min((int) MAX_MESSAGE_LENGTH, decryptedBlock.length));
				}
				
				decrypted = new byte[actualLength];
				System.arraycopy(decryptedDummy, 0, decrypted, 0, actualLength);
			} else {
				decrypted = Util_EncryptDecrypt.decrypt(encrypted, this.key, this.keyInstance);
			}
		} catch (Exception e) {
			throw e;
		}

		return decrypted;
	}

}
