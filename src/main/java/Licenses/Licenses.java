/*
 * One row of the Licenses tab: the license keys of one product, version and type, counted as
 * total, used and commuted.
 */
package Licenses;

import SyroTro.LicenseKey;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.util.Objects;

/**
 * Aggregates the keys of one product, version and type into the counters shown as one table row.
 */
public class Licenses {

	private String productName;
	private String licenseVersion;
	private URILicenseData.LicenseTypes licenseType;
	public int totalLicenses;
	public int totalUsed;
	public int totalCommuted;

	/**
	 * totalLicenses starts at the given count, and used and commuted start at zero. The
	 * constructor does not count firstKey itself; only addLicenseKey adds to the counters.
	 */
	public Licenses(LicenseKey firstKey, int totalLicenses) {
		URIBuilderLicenseData licenseData = firstKey.getLicenseData();
		productName = licenseData.productName;
		licenseVersion = licenseData.licenseVersion;
		licenseType = licenseData.licenseType;
		this.totalLicenses = totalLicenses;
	}

	/** Same product, version and type. */
	public boolean isSameLicenseKeyType(LicenseKey licenseKey) {
		URIBuilderLicenseData licenseData = licenseKey.getLicenseData();
		// Objects.equals makes a null product or version match only another null.
		return Objects.equals(productName, licenseData.productName) && Objects.equals(licenseVersion, licenseData.licenseVersion)
				&& licenseType == licenseData.licenseType;
	}

	/**
	 * A key that reports both used and commuted is added to both counters.
	 */
	public void addLicenseKey(LicenseKey licenseKey) {
		totalLicenses++;
		if (licenseKey.isUsed()) {
			totalUsed++;
		}
		if (licenseKey.isCommuted()) {
			totalCommuted++;
		}
	}

	/**
	 * Works like Client.getClientData: cells follow the header order, and an unknown header leaves
	 * null and prints a line.
	 */
	public static Object[] getLicensesData(Licenses licenses, String[] columnHeaders) {
		Object[] data = new Object[columnHeaders.length];

		for (int i = 0; i < columnHeaders.length; i++) {
			String columnHeader = columnHeaders[i];
			if (LicensesTableModel.ColumnHeaders.Product.label.equals(columnHeader)) {
				data[i] = licenses.productName;

			} else if (LicensesTableModel.ColumnHeaders.TotalLicenses.label.equals(columnHeader)) {
				data[i] = licenses.totalLicenses;

			} else if (LicensesTableModel.ColumnHeaders.NetworkAvailable.label.equals(columnHeader)) {
				// Available is derived, not stored. For example, 2 keys with 1 used and 0 commuted
				// show 1.
				data[i] = licenses.totalLicenses - licenses.totalUsed - licenses.totalCommuted;

			} else if (LicensesTableModel.ColumnHeaders.NetworkUsed.label.equals(columnHeader)) {
				data[i] = licenses.totalUsed;

			} else if (LicensesTableModel.ColumnHeaders.Commuted.label.equals(columnHeader)) {
				data[i] = licenses.totalCommuted;

			} else {
				System.out.println("expand the method getLicensesData in Licenses class for unknown columnHeader: " + columnHeader);
			}
		}

		return data;
	}
}
