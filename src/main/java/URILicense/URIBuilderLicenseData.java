/*
 * The data of one license: the machine it belongs to and what it grants. Gson writes it in
 * license requests, license files and the messages to clients.
 */
package URILicense;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class URIBuilderLicenseData {

	public static enum LicenseKeyType {
		Floating
	}

	public String computerName;
	public ArrayList<String> networkInterfaces;
	public String machineUUID;
	public LicenseKeyType licenseKeyType;
	public String licenseId;
	public String licenseVersion;
	public String productName;
	public URILicenseData.LicenseTypes licenseType;
	public URILicenseData.LicenseStatus licenseStatus;
	public String deactivationCode;
	public Date validUntil;
	public byte[] creationDate;

	public URIBuilderLicenseData(String computerName, ArrayList<String> networkInterfaces, String machineUUID, LicenseKeyType licenseKeyType) {
		this.computerName = computerName;
		this.networkInterfaces = networkInterfaces;
		this.machineUUID = machineUUID;
		this.licenseKeyType = licenseKeyType;
	}

	public URIBuilderLicenseData(URIBuilderLicenseData other) {
		this(other.computerName, other.networkInterfaces == null ? null : new ArrayList<String>(other.networkInterfaces),
				other.machineUUID, other.licenseKeyType);
		licenseId = other.licenseId;
		licenseVersion = other.licenseVersion;
		productName = other.productName;
		licenseType = other.licenseType;
		licenseStatus = other.licenseStatus;
		deactivationCode = other.deactivationCode;
		validUntil = other.validUntil;
		creationDate = other.creationDate == null ? null : other.creationDate.clone();
	}

	/**
	 * How surely other is the same machine: 1 when all identifiers match. The machine UUID weighs
	 * 0.5, the computer name 0.35 and the network interfaces 0.15, in the share of this machine's
	 * interfaces that other has too; so a matching UUID and name alone score above 0.8.
	 */
	public double compare(URIBuilderLicenseData other) {
		double score = 0;
		if (machineUUID != null && machineUUID.equals(other.machineUUID)) {
			score += 50;
		}
		if (computerName != null && computerName.equals(other.computerName)) {
			score += 35;
		}
		if (Objects.equals(networkInterfaces, other.networkInterfaces)) {
			score += 15;
		} else if (networkInterfaces != null && other.networkInterfaces != null && !networkInterfaces.isEmpty()) {
			long shared = networkInterfaces.stream().filter(other.networkInterfaces::contains).count();
			score += 15.0 * shared / Math.max(networkInterfaces.size(), other.networkInterfaces.size());
		}
		return score / 100;
	}
}
