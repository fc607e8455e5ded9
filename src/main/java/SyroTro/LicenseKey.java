/*
 * Holds one license key for the license tables. The key carries either its original license data
 * or a commuted license's data, and its state is derived from them. claimLicense, releaseLicense,
 * commuteLicense and releaseCommutedLicense then move that state between Available, Used and
 * Commuted. getLicenseKeyData turns a key into one table row by matching column labels.
 */
package SyroTro;

import DalraVan.CommutedLicense;
import DalraVan.FloatingLicense;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.util.Date;

public class LicenseKey {

	public static enum LicenseKeyState {
		Unavailable,
		Available,
		Used,
		Commuted
	}
	
	private URIBuilderLicenseData originalLicenseData;
	private FloatingLicense floatingLicenseUserData;
	private CommutedLicense commutedLicenseUserData;
	private LicenseKeyState licenseKeyState;
	/**
	 * Counts claims by the client held in floatingLicenseUserData; the key goes back to Available
	 * only when this drops to zero.
	 */
	private int timesClaimed;
	/**
	 * Not assigned in this class; shown in the Info column only when the status is Invalid.
	 */
	public String errorInfo;
	
	public LicenseKey(URIBuilderLicenseData licenseData){
		originalLicenseData = licenseData;
		floatingLicenseUserData = null;
		commutedLicenseUserData = null;
		timesClaimed = 0;
		updateLicenseKeyState();
	}
	
	public LicenseKey(CommutedLicense commutedLicenseData){
		originalLicenseData = null;
		floatingLicenseUserData = null;
		commutedLicenseUserData = commutedLicenseData;
		timesClaimed = 0;
		// Commuted data makes the state Commuted; originalLicenseData stays null, so the getters
		// read through commutedLicenseUserData.
		updateLicenseKeyState();
	}
	
	/**
	 * Fills one slot per requested label in the caller's order, e.g. headers {"State","Id"} give
	 * {licenseKeyState, licenseId}. A label matching no ColumnHeaders entry leaves its slot null
	 * and prints a console note.
	 */
	public static Object[] getLicenseKeyData(LicenseKey licenseKey, String[] columnHeaders) {
		Object[] data = new Object[columnHeaders.length];
		
		for (int i = 0; i < columnHeaders.length; i++) {
			String columnHeader = columnHeaders[i];
			if (LicenseKeysTableModel.ColumnHeaders.LicenseId.label.equals(columnHeader)) {
				data[i] = licenseKey.getLicenseId();
				
			} else if (LicenseKeysTableModel.ColumnHeaders.ProductName.label.equals(columnHeader)) {
				data[i] = determineProductName(licenseKey.getLicenseData());
				
			} else if (LicenseKeysTableModel.ColumnHeaders.LicenseType.label.equals(columnHeader)) {
				data[i] = licenseKey.getLicenseData().licenseType;
				
			} else if (LicenseKeysTableModel.ColumnHeaders.LicenseStatus.label.equals(columnHeader)) {
				data[i] = licenseKey.getLicenseStatus();
				
			} else if (LicenseKeysTableModel.ColumnHeaders.LicenseState.label.equals(columnHeader)) {
				data[i] = licenseKey.licenseKeyState;
				
			} else if (LicenseKeysTableModel.ColumnHeaders.LicenseInfo.label.equals(columnHeader)) {
				if (licenseKey.getLicenseStatus() == URILicenseData.LicenseStatus.Invalid) {
					data[i] = licenseKey.errorInfo;
				
				} else if (licenseKey.isCommuted()) {
					data[i] = "Commuted by " + 
							licenseKey.commutedLicenseUserData.licenseForClient.computerName +
							", commuted until " + licenseKey.commutedLicenseUserData.commutedUntil;
					
				} else if (licenseKey.originalLicenseData.licenseType == URILicenseData.LicenseTypes.Full &&
							licenseKey.originalLicenseData.licenseStatus == URILicenseData.LicenseStatus.Deactivated) {
					data[i] = "Deactivation code: " + licenseKey.originalLicenseData.deactivationCode;
					
				} else if (licenseKey.originalLicenseData.licenseType == URILicenseData.LicenseTypes.Trial) {
					data[i] = "Valid until: " + licenseKey.originalLicenseData.validUntil;
					
				} else {
					// A full license that is not deactivated gets no info text.
					data[i] = null;
				}
			} else {
				System.out.println("expand the method getLicenseKeyData in LicenseKey class for unknown columnHeader: " + columnHeader);
			}
		}

		return data;
	}
	
	/**
	 * Only license version "1" is handled; any other version gives an empty name and a console
	 * message rather than an exception.
	 */
	private static String determineProductName(URIBuilderLicenseData licenseData) {
		String productName = "";
		
		if (licenseData.licenseVersion.equals("1")) {
			productName = licenseData.productName;	
		} else {
			System.out.println("if uitbreiden in LicenseKey determineProductName naam met nieuwe versie " + licenseData.licenseVersion);
		}
		
		return productName;
	}
	
	public URIBuilderLicenseData getLicenseData() {
		if (originalLicenseData != null) {
			return originalLicenseData;	
		} else {
			return commutedLicenseUserData.licenseForClient;
		}
	}
	
	public FloatingLicense getFloatingLicenseUserData() {
		return floatingLicenseUserData;
	}
	
	public String getLicenseId() {
		if (originalLicenseData != null) {
			return originalLicenseData.licenseId;	
		} else {
			return commutedLicenseUserData.licenseForClient.licenseId;
		}
	}
	
	public URILicenseData.LicenseStatus getLicenseStatus() {
		if (originalLicenseData != null) {
			return originalLicenseData.licenseStatus;	
		} else {
			return commutedLicenseUserData.licenseForClient.licenseStatus;
		}
	}
	
	public Date getCommutedUntil() {
		if (commutedLicenseUserData != null) {
			return commutedLicenseUserData.commutedUntil;
		} else {
			return null;
		}
	}
	
	public boolean isAvailable() {
		return (licenseKeyState == LicenseKeyState.Available);
	}
	
	public boolean isUsed() {
		return (licenseKeyState == LicenseKeyState.Used);
	}
	
	public boolean isCommuted() {
		return (licenseKeyState == LicenseKeyState.Commuted);
	}
	
	/**
	 * Re-derives the state after the data may have changed. A Valid key keeps a state it already
	 * has, so a Used key stays Used and only an unset state becomes Available. Any other status
	 * forces Unavailable and drops the client and claim count.
	 */
	public void updateLicenseKeyState() {
		if (commutedLicenseUserData != null) {
			licenseKeyState = LicenseKeyState.Commuted;
		} else if (originalLicenseData == null) {
			originalLicenseData = new URIBuilderLicenseData(null, null, null, null); //avoid null pointer
		}  else if (originalLicenseData.licenseStatus == URILicenseData.LicenseStatus.Valid) {
			if (licenseKeyState == null) {
				licenseKeyState = LicenseKeyState.Available;
			}
		} else {
			licenseKeyState = LicenseKeyState.Unavailable;
			floatingLicenseUserData = null;
			timesClaimed = 0;
		}
	}

	/**
	 * Only Available or Used keys can be claimed. A repeat claim on a Used key needs a compare
	 * result of exactly 1 against the stored client; two claims by one client leave timesClaimed
	 * at 2. Any other state throws.
	 */
	public void claimLicense(FloatingLicense floatingLicenseClaimed) throws Exception{
		if (licenseKeyState == LicenseKeyState.Used) {
			//the same client may claim an already used license more than once
			if (floatingLicenseUserData.licenseForClient.compare(floatingLicenseClaimed.licenseForClient) == 1) {
				timesClaimed++;
			} else {
				throw new Exception("Error 061 occured! Contact Acme Automation.");
			}
			
		} else if (licenseKeyState == LicenseKeyState.Available) {
			licenseKeyState = LicenseKeyState.Used;
			floatingLicenseUserData = floatingLicenseClaimed;
			timesClaimed++;
			
		} else {
			throw new Exception("Error 051 occured! Contact Acme Automation.");
		}
	}
	
	/**
	 * Each call undoes one claim. With timesClaimed at 2, the first call keeps the key Used and
	 * the second makes it Available and clears the client. A key that is not Used throws.
	 */
	public void releaseLicense() throws Exception{
		if (licenseKeyState == LicenseKeyState.Used) {
			timesClaimed--;
			if (timesClaimed == 0) {
				licenseKeyState = LicenseKeyState.Available;
				floatingLicenseUserData = null;
			}
		} else {
			throw new Exception("Error 053 occured! Contact Acme Automation.");
		}
	}
	
	/**
	 * Only a Used key can be commuted. Dropping the original data makes id, status and data come
	 * from the commuted license until releaseCommutedLicense supplies data again.
	 */
	public void commuteLicense(CommutedLicense commuteLicenseData) throws Exception{
		if (licenseKeyState == LicenseKeyState.Used) {
			licenseKeyState = LicenseKeyState.Commuted;
			originalLicenseData = null;
			floatingLicenseUserData = null;
			commutedLicenseUserData = commuteLicenseData;
			timesClaimed = 0;
		} else {
			throw new Exception("Error 052 occured! Contact Acme Automation.");
		}
	}
	
	/**
	 * Puts original data back and makes a Commuted key Available; commuteLicense already zeroed
	 * the claim count. Any other state throws.
	 */
	public void releaseCommutedLicense(URIBuilderLicenseData licenseData) throws Exception{
		originalLicenseData = licenseData;
		
		if (licenseKeyState == LicenseKeyState.Commuted) {
			licenseKeyState = LicenseKeyState.Available;
			floatingLicenseUserData = null;
			commutedLicenseUserData = null;
		} else {
			throw new Exception("Error 054 occured! Contact Acme Automation.");
		}
	}
}
