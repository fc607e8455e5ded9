/*
 * Manages license files kept in the application's License folder. It writes encrypted requests
 * describing this machine, stores and lists received license files, checks them against this
 * machine and a separate license data file, and hands out floating or commuted copies to clients.
 * The constructor loads the public keys into static fields, so an instance must exist before any
 * static method that encrypts or decrypts. The folder's last-modified time acts as a fingerprint:
 * its SHA-256 digest goes into each request's creationDate, and verifyLicense demands the same
 * digest. For that reason every method that changes the folder restores that time afterwards.
 */
package PririTix;

import IC_File.FileTools;

import IxvaRel.RSAEncription;
import IxvaRel.Util_EncryptDecrypt;

import DalraVan.CommutedLicense;
import DalraVan.FloatingLicense;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ISee_Ui_FloatingLicense {
	/**
	 * Package name turned into a resource folder; both .der keys are read from under it.
	 */
	private static final String resourcePath = ISee_Ui_FloatingLicense.class.getPackage().getName().replace('.', '/');
	private static String keyInstance = "RSA";
	private static final String uriCipherType = "RSA/ECB/PKCS1Padding"; 
	/**
	 * Set only by the constructor; static methods that use these fields fail until one instance
	 * has been built.
	 */
	private static PublicKey key;
	private static PublicKey commutedKey;
	private static RSAEncription rsaEncription;
	private static RSAEncription rsaCommutedEncription;
	/**
	 * Joined straight onto the folder path, which already ends with a separator.
	 */
	private static String licenseDataFileName = "DO_NOT_EDIT_OR_MOVE";
	/**
	 * Shared reader for every JSON-to-object conversion; the writers use a fresh default Gson
	 * instead, so dates are written without this pattern.
	 */
	private static Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();

	/**
	 * Loads both public keys. The first decrypts license files and encrypts requests. The second
	 * encrypts the per-commute public key kept in a commuted license file. Any failure is passed
	 * on unchanged.
	 */
	public ISee_Ui_FloatingLicense() throws Exception{
		try {
			key = Util_EncryptDecrypt.getPublicKey(ISee_Ui_FloatingLicense.class.getClassLoader(), resourcePath + "/uriBuilderPublicKey.der", keyInstance);
			rsaEncription = new RSAEncription(key, uriCipherType);
			
			 commutedKey = Util_EncryptDecrypt.getPublicKey(ISee_Ui_FloatingLicense.class.getClassLoader(), resourcePath + "/uriCommutedLicensePublicKey.der", keyInstance);
			rsaCommutedEncription = new RSAEncription(commutedKey, uriCipherType);
		}catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Writes this machine's request, encrypted with the license public key, to the given file.
	 * Returns true once it is written; a write or close failure is thrown instead.
	 */
	public static boolean generateFloatingLicenseRequest(File licenseRequestFile) throws Exception{
		boolean bSucceeded = false;
		
		URIBuilderLicenseData req = makeLicenseRequest();
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		File licenseFolder = new File(getStoredLicenseFolderPath());
		// The folder time is captured before anything below touches the folder.
		long initTime = licenseFolder.lastModified();

		  ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
		// creationDate is SHA-256 over the 8 big-endian bytes of that time, e.g. time 1 hashes 00
		// 00 00 00 00 00 00 01. verifyLicense recomputes it from the folder, so the folder time
		// must not change after the request.
		req.creationDate = messageDigest.digest(buffer.putLong(initTime).array());
		
		String devLicenseFolderPath = "C:\\Users\\Gebruiker\\OneDrive - Acme Automation\\Documenten\\Dev\\Eigen Programma's\\Java Eclipse\\ISee_Ui_LicenseServer\\target\\License";
		File devLicenseFolder = new File(devLicenseFolderPath );
		// Creates the folder only when it resolves to this fixed path and is missing.
		if(licenseFolder.equals(devLicenseFolder) && !devLicenseFolder.exists()) {
			devLicenseFolder.mkdir();
		}
		
		File licenseDataFile = new File (getStoredLicenseDataPath());

		// Creating the data file changes the folder's time, so the captured time is put back to
		// keep creationDate matching.
		if(!licenseDataFile.exists() ) {
			licenseDataFile.createNewFile();
			licenseFolder.setLastModified(initTime);
		}
		byte[] encrypted = rsaEncription.RSAEncryptMessage(convertLicenseClassToByteArray(req));
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(licenseRequestFile);
			out.write(encrypted);
			
			bSucceeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
			if (out != null) {
				out.close();
			}
			} catch (IOException e1) {
				throw e1;
			}
		}
		
		return bSucceeded;
		
	}
	
	private static URIBuilderLicenseData makeLicenseRequest() {
		// Describes this machine by host name, network interfaces and machine UUID, typed as a
		// floating key; verifyLicense scores licenses against it.
		URIBuilderLicenseData licenseReqFile = new URIBuilderLicenseData (PririTixContribution.hardware.getHostName(), PririTixContribution.hardware.getNetworkInterfaces() ,PririTixContribution.hardware.getMachineUUID(), URIBuilderLicenseData.LicenseKeyType.Floating);
		return licenseReqFile;
	}
	
	/**
	 * Decrypts the chosen file to learn its license id, then moves it into the folder as the id
	 * plus the file's own extension. For example, order.lic with id K7 becomes K7.lic. Returns the
	 * stored file, or null when the user declines to overwrite an existing one.
	 */
	public static File storeLicense(File licenseFileLoaded) throws Exception{
		File licenseFolder = new File(getStoredLicenseFolderPath());
		URIBuilderLicenseData licenseData = loadLicense(licenseFileLoaded);
		if(licenseData == null) {
			throw new Exception("License data of license file to load is null!" );
		}
		String licenseFileName = licenseFileLoaded.getName();
		String ext = licenseFileLoaded.getName();
		// The extension starts at the last dot; a name with no dot makes substring(-1) throw.
		ext = ext.substring(ext.lastIndexOf("."));
		if(!licenseFileLoaded.getName().equals(licenseData.licenseId + ext)) {
			licenseFileName = licenseData.licenseId + ext;
		}
		File licenseFile = new File (getStoredLicenseFolderPath()+File.separator+ licenseFileName);
		
		if(licenseFile.exists()) {
			int choice = ISee_Ui_LicenserServerView.getLicenseFileAlreadyExistsOptionPane(licenseFile.getName());
			// Only choice 0 goes on to overwrite; any other answer leaves both files as they are.
			if(choice != 0) {
				return null;
			}
		}
		long initTime = licenseFolder.lastModified();
		try {
			// This is a move, not a copy, so the source file is gone afterwards. The folder time
			// is restored even if the move fails.
			Files.move(licenseFileLoaded.toPath(), licenseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw e;
		}finally {
			licenseFolder.setLastModified(initTime);
		}
		
		return licenseFile;
	}

	/**
	 * Reads every file in the folder except the data file. Commuted files come back as
	 * CommutedLicense and the rest as decrypted URIBuilderLicenseData, hence the Object list.
	 */
	public static ArrayList<Object> loadLicenses() throws Exception {
		String licenseFolderPath = getStoredLicenseFolderPath();
		File licenseFolder = new File(licenseFolderPath);
		String devLicenseFolderPath = "C:\\Users\\Gebruiker\\OneDrive - Acme Automation\\Documenten\\Dev\\Eigen Programma's\\Java Eclipse\\ISee_Ui_LicenseServer\\target\\License";
		File devLicenseFolder = new File(devLicenseFolderPath );
		long initTime = licenseFolder.lastModified();
		if(licenseFolder.equals(devLicenseFolder) && !devLicenseFolder.exists()) {
			devLicenseFolder.mkdir();
			licenseFolder.setLastModified(initTime);
		}
		
		// Throws when the folder is still missing after the step above.
		if(!licenseFolder.exists()) {
			throw new Exception("license Folder does not exist");
		}
		
		File[] licenseFiles = licenseFolder.listFiles();
		ArrayList<Object> licensesData = new ArrayList<Object>();
		for (File licenseFile_i : licenseFiles) {
			if(!licenseFile_i.getAbsolutePath().equals(getStoredLicenseDataPath())) {
				// A file that fails to read or decrypt is left out of the result, and the loop
				// goes on with the next file.
				try {
					Object licenseData_i;
					// Commuted files are clear JSON and the others are encrypted, so this check
					// picks the reader.
					if(isLicenseCommuted(licenseFile_i)) {
						licenseData_i = loadCommutedLicense(licenseFile_i);
					}else {
						licenseData_i = loadLicense(licenseFile_i);
					}
					if(licenseData_i != null){
						licensesData.add(licenseData_i);
					}
				} catch (IOException e) {
					String s = "aan error file toevoegen??";
				} catch (Exception e) {
					String s = "aan error file toevoegen??";
				}
			}
		}
	
		return licensesData;
	}
	
	/**
	 * Returns null for a missing file or a directory; otherwise the file is decrypted and parsed.
	 */
	public static URIBuilderLicenseData loadLicense(File licenseFile) throws Exception {

		
		
		if(licenseFile.exists() && !licenseFile.isDirectory()) {
			return ISee_Ui_FloatingLicense.readLicenseFile(licenseFile);
		}
		
		
		return null;
	}


	private static byte[] readLicenseFileContent(File licenseFile) throws IOException {
		
		byte[] licenseSecret = null;
		try {
			licenseSecret = FileTools.getFileAsByteArray(licenseFile);
		} catch (IOException e) {
			throw e;
		}
		
		return licenseSecret;
		
	}
	
	private static URIBuilderLicenseData readLicenseFile(File licenseFile) throws Exception {
			byte[] licenseSecret = readLicenseFileContent (licenseFile);
			return ISee_Ui_FloatingLicense.readLicenseSecret(licenseSecret);
	}

	/**
	 * Decrypts with the license public key and parses the JSON; null input gives null.
	 */
	private static URIBuilderLicenseData readLicenseSecret(byte[] licenseSecret) throws Exception {
		URIBuilderLicenseData result = null;
		if(licenseSecret != null) {
			try {
				byte[] decrypted = ISee_Ui_FloatingLicense.rsaEncription.RSADecryptMessage(licenseSecret);
				 result = ISee_Ui_FloatingLicense.convertLicenseByteArrayToClass(decrypted);
			} catch (Exception e) {
				throw e;
			}
		}
		return result;
	}
	
	/**
	 * Returns the stored file's raw encrypted bytes for the id, or null when no file matches.
	 */
	public static byte[] getLicenseFileSecretForId(String licenseId)throws IOException {
		byte[] licenseSecret = null;
		
			File licenseFile = getLicenseFileForLicenseId(licenseId);
			if(licenseFile != null && licenseFile.exists()) {
				try {
					 licenseSecret = readLicenseFileContent(licenseFile);
				} catch (IOException e) {
					throw e;
				}				
			}

		return licenseSecret;
	}

	/**
	 * Parses the file directly as JSON with no decryption, since commuteLicense writes it in
	 * clear.
	 */
	public static CommutedLicense loadCommutedLicense(File licenseFile) throws IOException {
		CommutedLicense commutedLicense = null;
		
		try {
		commutedLicense = convertCommutedLicenseByteArrayToClass(FileTools.getFileAsByteArray(licenseFile));
		}catch (IOException e ) {
			throw e;
		}
		
		return commutedLicense;
		
	}
	/**
	 * True when the file's text contains the field name commutedUntil, which commuteLicense's JSON
	 * carries when that date is set. The whole file is read for this test.
	 */
	public static boolean isLicenseCommuted(File licenseFile)throws IOException {
		boolean bCommuted = false;
		
		try {
			byte[] licenseFileContent = FileTools.getFileAsByteArray(licenseFile);
			String sLicenseContent = new String(licenseFileContent);
			bCommuted = sLicenseContent.contains("commutedUntil");
		}catch(IOException e){
			throw e;
		}
		
		
		return bCommuted;
	}
	
	/**
	 * Bytes are read as text in the platform default charset, matching getBytes in the writers
	 * below.
	 */
	public static URIBuilderLicenseData convertLicenseByteArrayToClass(byte[] decryptedLicenseData) {
		String licenseJson = new String(decryptedLicenseData);
		URIBuilderLicenseData licenseData = gson.fromJson(licenseJson, URIBuilderLicenseData.class);
		return licenseData;
	}
		public static byte[] convertLicenseClassToByteArray(URIBuilderLicenseData licenseData) {
			String json = new Gson().toJson(licenseData);
			return json.getBytes();
		}
		
		public static FloatingLicense convertFloatingLicenseByteArrayToClass(byte[] decryptedFloatingLicenseData) {
			String licenseJson = new String(decryptedFloatingLicenseData);
			FloatingLicense licenseData = gson.fromJson(licenseJson, FloatingLicense.class);
			return licenseData;
		}
			public static byte[] convertFloatingLicenseClassToByteArray(FloatingLicense floatingLicenseData) {
				String json = new Gson().toJson(floatingLicenseData);
				return json.getBytes();
			}
		
		public static CommutedLicense convertCommutedLicenseByteArrayToClass(byte[] decryptedCommutedLicenseData) {
			String licenseJson = new String(decryptedCommutedLicenseData);
			CommutedLicense commutedLicenseData = gson.fromJson(licenseJson, CommutedLicense.class);
			return commutedLicenseData;
		}
			
			public static byte[] convertCommutedLicenseClassToByteArray(CommutedLicense commutedLicenseData) {
				String json = new Gson().toJson(commutedLicenseData);
				return json.getBytes();
			}
			
			/**
			 * Sets license.licenseStatus and returns true only when the comparison with this
			 * machine scores above 0.8. An Invalid license returns false at once, and a license
			 * listed in the data file is marked Deactivated. Otherwise the folder fingerprint must
			 * match before the score is computed.
			 */
			public static boolean verifyLicense(URIBuilderLicenseData license)throws Exception {
				
				if(license != null && license.licenseStatus == URILicenseData.LicenseStatus.Invalid) {
					return false;
				}
				
				File licenseDataFile = new File(getStoredLicenseDataPath());
				byte[] encryptedLicenseData = FileTools.getFileAsByteArray(licenseDataFile);
				boolean bValid = false;

				URIBuilderLicenseData req = makeLicenseRequest();
				Date now = new Date();

				try{
					if(license != null && encryptedLicenseData != null) {
					
						byte[] licenseData = new byte[0];
						// An empty data file is not decrypted and is treated as empty text.
						if(encryptedLicenseData.length > 0) {
							licenseData = ISee_Ui_FloatingLicense.rsaEncription.RSADecryptMessage(encryptedLicenseData);
						}
						String sLicenseData = new String(licenseData);

				
					// Data entries hold an id, a tab and a passphrase up to the newline. For
					// example, text K7, tab, abcd, newline yields passphrase abcd for id K7. With
					// no newline, the rest of the text is taken.
					if(sLicenseData.contains(license.licenseId)) {
						String passphrase = null;
						int licenseIDIndex = sLicenseData.indexOf(license.licenseId);
						int startIndex = sLicenseData.indexOf("\t", licenseIDIndex ) + 1;
						int endIndex = sLicenseData.indexOf("\n", startIndex);
						if(endIndex > 0) {
							 passphrase = sLicenseData.substring(startIndex, endIndex);
						}else {
							 passphrase = sLicenseData.substring(startIndex);
						}
						if(passphrase != null) {
							MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
							// The code comes from the digest of the whole decrypted data file, so
							// it changes if any listed entry changes.
							byte[] digested = messageDigest.digest(licenseData);
							String verificationCode = generateVerificationCode(passphrase, digested);
							license.licenseStatus = URILicenseData.LicenseStatus.Deactivated;
							license.deactivationCode = verificationCode;
							// A listed license is reported as Deactivated with its code and counts
							// as not valid.
							return false;
						}
						else{
							license.licenseStatus = URILicenseData.LicenseStatus.Invalid;
							throw new Exception("License error 024! Contact Acme Automation");
						}
					
					}
					

					File licenseFolder = new File(getStoredLicenseFolderPath());

					  ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
					  MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
					  // Recomputes the fingerprint from the folder's current time. Any change to
					  // that time since the request makes the license Invalid and throws.
					  byte[] digested = messageDigest.digest(buffer.putLong(licenseFolder.lastModified()).array());
					  if(!Arrays.equals(license.creationDate, digested)) {
						  license.licenseStatus = URILicenseData.LicenseStatus.Invalid;
						  throw new Exception("License error 002! Contact Acme Automation");

					  }
					double res = license.compare(req);
					
					
					// The check is strictly greater than, so a score of exactly 0.8 fails.
					bValid = res > 0.8;
					
					if(bValid) {
						// Types other than Full and Trial pass the score check but keep their
						// previous status.
						if(license.licenseType == URILicenseData.LicenseTypes.Full) {
							license.licenseStatus = URILicenseData.LicenseStatus.Valid;
						}else if(license.licenseType == URILicenseData.LicenseTypes.Trial ) {
							// A Trial with no end date counts as Expired.
							if(license.validUntil != null && license.validUntil.after(now)) {
								license.licenseStatus = URILicenseData.LicenseStatus.Valid;
							}
							else {
								license.licenseStatus = URILicenseData.LicenseStatus.Expired;
							}
						}
					}
					else {
						String toDo = "license compare info feedback schrijven naar error file";
						license.licenseStatus = URILicenseData.LicenseStatus.Invalid;
					}
					}else {
						if(license == null) {
							throw new Exception("License error 001! Contact Acme Automation");
						}else if(encryptedLicenseData == null) {
							license.licenseStatus = URILicenseData.LicenseStatus.None;
							ISee_Ui_LicenserServerView.showMessage("There is no license data file found! Contact Acme Automation");
						}
					}
				}catch (Exception e) {
					throw e;
				}
				return bValid;
			}
			
			/**
			 * Verifies a client's license as if it were on this server. A copy gets this machine's
			 * name and UUID and is verified. Only its resulting status is written back to the
			 * caller's object.
			 */
			public static boolean verifyCommutedLicense(URIBuilderLicenseData licenseDataForClient) throws Exception {
				
				boolean bValid = false;
				
				URIBuilderLicenseData req = makeLicenseRequest();
				boolean bDifferent = true;					// always true: the license is checked against this server's machine data
				if(bDifferent) {
					URIBuilderLicenseData temp = new URIBuilderLicenseData(licenseDataForClient);
						temp.computerName = req.computerName;
						temp.machineUUID = req.machineUUID;	
						
						try {							bValid = verifyLicense(temp);
						} catch (Exception e) {
							throw e;
						}finally {
						
							// This is in finally, so the caller sees the status that was set even
							// when verification throws.
							licenseDataForClient.licenseStatus = temp.licenseStatus;
						
						}
			}

						
				
				return bValid;
			}

/**
 * Zips the license file for the id and the data file, each under its own file name. The whole
 * archive is encrypted with the license public key and written to the given file. Returns false
 * without writing when no file has that id.
 */
public static boolean generateDeactivateRequest(File file, String licenseKeyId) throws Exception{

	boolean bSuccess = false;
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	ZipOutputStream zout = new ZipOutputStream(baos);
	FileOutputStream fos = null;
	
	File licenseFile = getLicenseFileForLicenseId(licenseKeyId);
	if(licenseFile == null) {
		return false;
	}
	
	File licenseDataFile = new File (getStoredLicenseDataPath());
	
	try {
		ZipEntry licenseEntry = new ZipEntry(licenseFile.getName());
		ZipEntry licenseDataEntry = new ZipEntry(licenseDataFile.getName());

		zout.putNextEntry(licenseEntry);
		zout.write(FileTools.getFileAsByteArray((licenseFile)));
        zout.closeEntry();
        
       zout.putNextEntry(licenseDataEntry);
       byte [] licenseDataFile_byte = FileTools.getFileAsByteArray((licenseDataFile));
       zout.write(licenseDataFile_byte);
       zout.closeEntry();
       // The zip must be closed before toByteArray so its trailing directory is part of the bytes.
       zout.close();
        
       
        fos = new FileOutputStream(file);
         fos.write (rsaEncription.RSAEncryptMessage(baos.toByteArray()));
         fos.close();
	     baos.close();
	     
	     bSuccess = true;
	     
	}catch(Exception e) {
		bSuccess = false;
		zout.close();
		if(fos != null) 
		fos.close();
		baos.close();
		throw e;
	}
	
	
	return bSuccess;
}

/**
 * Moves the given file over the license data file, so ids listed in it are reported as deactivated
 * by verifyLicense. The folder time is restored whether or not the move succeeds.
 */
public static boolean deactivateLicense(File file) throws Exception{

	boolean bSuccess = false;
	
	File licenseFolder = new File(getStoredLicenseFolderPath());
	long initTime = licenseFolder.lastModified();

	try {
	Files.move(Paths.get(file.getAbsolutePath()), Paths.get(getStoredLicenseDataPath()), StandardCopyOption.REPLACE_EXISTING);
	bSuccess = true;
	}catch (Exception e){
		bSuccess = false;
		throw e;
	}finally {
		licenseFolder.setLastModified(initTime);
	}
	
	return bSuccess;
}

/**
 * Deletes the file for the id and returns File.delete's result; also returns false when no file
 * matches.
 */
public static boolean removeLicense(String licenseKeyId) {

	boolean bSuccess = false;
	File licenseFolder = new File(getStoredLicenseFolderPath());
	long initTime = licenseFolder.lastModified();
	
	try {
		File licenseFile = getLicenseFileForLicenseId(licenseKeyId);
		if(licenseFile == null) {
			return false;
		}
		bSuccess = licenseFile.delete();
	}finally {
		licenseFolder.setLastModified(initTime);

	}
	return bSuccess;
}
	
	/**
	 * Maps each digest byte to a passphrase character via floorMod, which turns signed bytes into
	 * 0..length-1. With passphrase abcd, byte -3 gives index 1 (b) and byte 10 gives index 2 (c).
	 * A dash follows every fourth character except the last, so a 32-byte SHA-256 digest gives
	 * eight groups of four. An empty passphrase makes floorMod divide by zero and throw.
	 */
	private static String generateVerificationCode(String passphrase, byte[] messageDigest) {
		String code = "";
		
		int sepLength = 4;
		
		for(int i = 0; i < messageDigest.length; i++) {
			int index = Math.floorMod(messageDigest[i], passphrase.length());
			code += passphrase.charAt(index);
			if(((i+1)% sepLength) == 0 && i < (messageDigest.length-1)) {
				code += "-";
			}
		}
		
		return code;
	}

	/**
	 * Builds a floating license for a client. The stored license's id, version and type, plus the
	 * end date for a Trial, are copied into the caller's data. That data is bundled with the
	 * stored encrypted bytes and this server's machine request. An id with no file yields a null
	 * secret and null data, so reading its fields throws.
	 */
	public static FloatingLicense claimFloatingLicense(String licenseId, URIBuilderLicenseData licenseUserData) throws Exception{
		FloatingLicense floatingLicenseData = new FloatingLicense();
		
		
		try {
		byte[] licenseSecret = getLicenseFileSecretForId(licenseId);
		URIBuilderLicenseData licenseData = readLicenseSecret(licenseSecret);
		licenseUserData.licenseId = licenseData.licenseId;
		licenseUserData.licenseVersion = licenseData.licenseVersion;
		licenseUserData.licenseType = licenseData.licenseType;
		if(licenseData.licenseType == URILicenseData.LicenseTypes.Trial) {
			licenseUserData.validUntil = licenseData.validUntil;
		}
		floatingLicenseData.licenseForClient = licenseUserData;
		
		floatingLicenseData.originalLicense = licenseSecret;
		
		floatingLicenseData.serverReqData = makeLicenseRequest();
		
		}catch(Exception e) {
			floatingLicenseData = null;
			throw e;
		}
		return floatingLicenseData;
	}
	
	/**
	 * Hands a license out for offline use until commuteUntil, using a fresh RSA key pair. The
	 * client bundle holds the license details encrypted with the new private key, plus the new
	 * public key. The stored file is overwritten with clear JSON: the original secret encrypted
	 * with the same private key, and the public key encrypted with the commuted key. Returns the
	 * client bundle and the stored content; after any failure the stack trace is printed and
	 * either may be null.
	 */
	public static CommutedLicense[] commuteLicense(URIBuilderLicenseData commuterInfo, Date commuteUntil) {
		CommutedLicense commutedLicenseBundleForCLient = null;
		CommutedLicense newLicenseFileContent = null;
		File licenseFolder = new File(getStoredLicenseFolderPath());
		long initTime = licenseFolder.lastModified();
		try {
			File licenseFile = getLicenseFileForLicenseId(commuterInfo.licenseId);
			byte[] originalLicenseSecret = readLicenseFileContent(licenseFile);
			URIBuilderLicenseData originalLicenseData = loadLicense(licenseFile);
			
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyInstance);
			kpg.initialize(4096);
			KeyPair kp = kpg.generateKeyPair();
			PublicKey pub = kp.getPublic();
			PrivateKey pvt = kp.getPrivate();
			RSAEncription rsaPrvCommutedEncription = new RSAEncription(pvt, uriCipherType);
			
			commuterInfo.licenseId = originalLicenseData.licenseId;
			commuterInfo.productName = originalLicenseData.productName;
			commuterInfo.licenseVersion = originalLicenseData.licenseVersion;
			commuterInfo.licenseType = originalLicenseData.licenseType;
			commuterInfo.creationDate = originalLicenseData.creationDate;
			
			if(originalLicenseData.licenseType == URILicenseData.LicenseTypes.Trial) {
				// A Trial cannot be commuted past its own end date; a trial ending in 10 days
				// asked for 30 days is cut to 10.
				if(originalLicenseData.validUntil.before(commuteUntil) ) {
					commuteUntil = originalLicenseData.validUntil;
				}
				commuterInfo.validUntil = commuteUntil;
			}
			
			CommutedLicense licenseForClient = new CommutedLicense();
			licenseForClient.licenseForClient = commuterInfo;

			licenseForClient.originalLicense = originalLicenseSecret;
			
			licenseForClient.serverReqData = makeLicenseRequest();
			licenseForClient.commutedUntil = commuteUntil;
			licenseForClient.publicKey = null;

			commutedLicenseBundleForCLient = new CommutedLicense();
			// Serialized before commuterInfo is changed below, so the client copy keeps the capped
			// end date.
			commutedLicenseBundleForCLient.originalLicense = rsaPrvCommutedEncription.RSAEncryptMessage(convertCommutedLicenseClassToByteArray(licenseForClient)) ;
			commutedLicenseBundleForCLient.publicKey = pub.getEncoded();


			// The same commuterInfo object then goes into the stored file with the original end
			// date and no status.
			commuterInfo.validUntil = originalLicenseData.validUntil;
			commuterInfo.licenseStatus = null;
			newLicenseFileContent = new CommutedLicense();
			newLicenseFileContent.commutedUntil = commuteUntil;
			newLicenseFileContent.licenseForClient = commuterInfo;
			// Only the matching new public key, sent in the client bundle, decrypts this, which
			// releaseCommutedLicense relies on.
			newLicenseFileContent.originalLicense = rsaPrvCommutedEncription.RSAEncryptMessage(originalLicenseSecret);
			newLicenseFileContent.publicKey = rsaCommutedEncription.RSAEncryptMessage(pub.getEncoded());
			// Overwriting in place makes isLicenseCommuted true for this file from now on.
			FileOutputStream fos = new FileOutputStream(licenseFile);
			fos.write(convertCommutedLicenseClassToByteArray(newLicenseFileContent));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			String toDo = "what if error occured. Set server in error, and client can get status of error as notification?";
			e.printStackTrace();
		}finally {
			licenseFolder.setLastModified(initTime);
		}
		
		return new CommutedLicense[] {commutedLicenseBundleForCLient, newLicenseFileContent };
	}

	/**
	 * Takes back a commuted license from a client bundle and restores the stored file to the
	 * original encrypted license. Returns the verified original data, a placeholder whose id is
	 * prefixed error_ when the stored file is not commuted, or null on any failure.
	 */
	public static URIBuilderLicenseData releaseCommutedLicense(CommutedLicense commutedLicenseBundle) {
		URIBuilderLicenseData originalLicenseData = null;
		File licenseFolder = new File(getStoredLicenseFolderPath());
		File licenseFileForLicenseId = null;
		byte[] originalLicenseContent = null;
		long initTime = licenseFolder.lastModified();

		try {
			PublicKey commutedPubKey = Util_EncryptDecrypt.getPublicKeyFromBytes(commutedLicenseBundle.publicKey, keyInstance);
			RSAEncription rsaPubCommutedEncription = new RSAEncription(commutedPubKey, uriCipherType);
			 // The bundle's public key is used for both the client payload and the stored
			 // original, tying a release to the key pair made by the same commute.
			 CommutedLicense commutedLicenseFromClient = convertCommutedLicenseByteArrayToClass(rsaPubCommutedEncription.RSADecryptMessage(commutedLicenseBundle.originalLicense));
			URIBuilderLicenseData licenseInfo = commutedLicenseFromClient.licenseForClient;	
			String licenseId = licenseInfo.licenseId;
			
		 licenseFileForLicenseId = getLicenseFileForLicenseId(licenseId);
			if(!isLicenseCommuted(licenseFileForLicenseId)) {
				originalLicenseData  = new URIBuilderLicenseData(null, null, null, null);
				originalLicenseData.licenseId = "error_" + licenseId;
			} else {
				byte [] content = FileTools.getFileAsByteArray((licenseFileForLicenseId));
				 CommutedLicense storedCommutedLicense = convertCommutedLicenseByteArrayToClass(content);
				 originalLicenseContent = rsaPubCommutedEncription.RSADecryptMessage(storedCommutedLicense.originalLicense);
				originalLicenseData =readLicenseSecret(originalLicenseContent) ;
				// Its result is not used, but a throw here skips the rewrite below and returns
				// null.
				verifyLicense(originalLicenseData);
				
				FileOutputStream fos = new FileOutputStream(licenseFileForLicenseId);
				// Writes the original encrypted bytes back, so the file reads as an ordinary
				// license again.
				fos.write(originalLicenseContent);
				fos.flush();
				fos.close();
			

			}
			
		} catch (Exception e) {
			
			return null;
		}finally {
			licenseFolder.setLastModified(initTime);
		}
		
		return originalLicenseData;
	}
	
	private static String getStoredLicenseDataPath() {
		String storedLicenseDataFilePath = getStoredLicenseFolderPath() + licenseDataFileName;
		return storedLicenseDataFilePath;
	}
	
	private static String getStoredLicenseFolderPath() {
		// The returned path ends with a separator, which the data file path and the file lookups
		// rely on.
		String 	licenseFolderPath = PririTixContribution.getApplicationFolderPath() + "License" + File.separator;
		return licenseFolderPath;
	}

	/**
	 * Finds the first file named as the id plus a dot and any extension, so id K7 matches K7.lic
	 * but not K70.lic; listFiles order decides among several matches. The folder must exist, since
	 * listFiles returns null otherwise.
	 */
	private static File getLicenseFileForLicenseId(String licenseId) {
		File licenseFolder = new File(getStoredLicenseFolderPath());
		File[] licenseFiles = licenseFolder.listFiles();
		File licenseFile = null;
		for (File licenseFile_i : licenseFiles) {
			if(licenseFile_i.getName().startsWith(licenseId + ".")) {
				licenseFile = licenseFile_i;
				break;
			}
		}
		return licenseFile;
	}
}
