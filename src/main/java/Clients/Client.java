/*
 * A client machine of the license server: its name and id, what it may do, and the ids of the
 * license keys it uses or has commuted. Only plain values are kept, so the list can be stored.
 */
package Clients;

import SyroTro.LicenseKey;

import URILicense.URIBuilderLicenseData;

import java.io.Serializable;
import java.util.Date;

/**
 * Each Client is written as part of the ArrayList that ReadWriteClients stores with Java
 * serialization. Every field here is a String, boolean, int or Date, all of which serialize, so a
 * new field must be serializable too.
 */
public class Client implements Serializable {

	/**
	 * Java serialization checks this value when clients.dat is read back, so changing it makes
	 * clients stored earlier fail to load.
	 */
	private static final long serialVersionUID = 4307151029391844571L;

	public String computerName = "";
	public String computerId = "";
	/**
	 * A new client may get licenses and may commute for up to 7 days until its settings dialog
	 * changes these values.
	 */
	private boolean grantLicense = true;
	private int maxCommuteDays = 7;
	private Date lastConnectedDate;
	/**
	 * An empty string means no key: clearUsed and clearCommuted reset to it, and the table shows
	 * it as an empty cell.
	 */
	private String usedLicenseId = "";
	private String commutedLicenseId = "";
	private Date commutedUntil;

	/**
	 * Leaves computerName and computerId empty, so a client added by name has no id until a
	 * machine of that name connects.
	 */
	public Client() {
	}

	/**
	 * Copies only the machine's name and UUID; grant, commute days and license ids keep their
	 * defaults.
	 */
	public Client(URIBuilderLicenseData clientInfoLicenseData) {
		computerName = clientInfoLicenseData.computerName;
		computerId = clientInfoLicenseData.machineUUID;
	}

	/**
	 * Builds one table row in the order of columnHeaders. For example, {"Usage"} gives
	 * {usedLicenseId}. A header that matches no label leaves null in its cell and only prints a
	 * line.
	 */
	public static Object[] getClientData(Client client, String[] columnHeaders) {
		Object[] data = new Object[columnHeaders.length];

		for (int i = 0; i < columnHeaders.length; i++) {
			String columnHeader = columnHeaders[i];
			if (ClientsTableModel.ColumnHeaders.ComputerName.label.equals(columnHeader)) {
				data[i] = client.computerName;

			} else if (ClientsTableModel.ColumnHeaders.ComputerId.label.equals(columnHeader)) {
				data[i] = client.computerId;

			} else if (ClientsTableModel.ColumnHeaders.Usage.label.equals(columnHeader)) {
				data[i] = client.usedLicenseId;

			} else if (ClientsTableModel.ColumnHeaders.Commuted.label.equals(columnHeader)) {
				data[i] = client.commutedLicenseId;

			} else if (ClientsTableModel.ColumnHeaders.CommutedUntil.label.equals(columnHeader)) {
				// This may be null, after clearCommuted or before any commute.
				data[i] = client.commutedUntil;

			} else {
				System.out.println("expand the method getClientData in Client class for unknown columnHeader: " + columnHeader);
			}
		}

		return data;
	}

	public boolean getGrantLicense() {
		return grantLicense;
	}

	public void setGrantLicense(boolean grantLicense) {
		this.grantLicense = grantLicense;
	}

	public int getMaxCommuteDays() {
		return maxCommuteDays;
	}

	public void setMaxCommutedDays(int maxCommuteDays) {
		this.maxCommuteDays = maxCommuteDays;
	}

	public void setLastConnectedDate(Date lastConnectedDate) {
		this.lastConnectedDate = lastConnectedDate;
	}

	/**
	 * Gives "" for a client that never connected, otherwise Date.toString in the default time
	 * zone.
	 */
	public String getLastConnectedDateAsString() {
		return lastConnectedDate == null ? "" : lastConnectedDate.toString();
	}

	public String getCommutedLicenseId() {
		return commutedLicenseId;
	}

	public void setUsed(LicenseKey licenseKey) {
		usedLicenseId = licenseKey.getLicenseId();
	}

	public void clearUsed() {
		usedLicenseId = "";
	}

	/**
	 * Takes both the id and the end date from the key; clearCommuted resets both together.
	 */
	public void setCommuted(LicenseKey licenseKey) {
		commutedLicenseId = licenseKey.getLicenseId();
		commutedUntil = licenseKey.getCommutedUntil();
	}

	public void clearCommuted() {
		commutedLicenseId = "";
		commutedUntil = null;
	}
}
