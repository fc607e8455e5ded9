/*
 * Feeds a Swing table with one row per license key and one column per ColumnHeaders constant, in
 * declaration order. Cells come from LicenseKey.getLicenseKeyData. First-match lookups search the
 * same list by id, availability or claiming client.
 */
package SyroTro;

import URILicense.URIBuilderLicenseData;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class LicenseKeysTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1722324587445518015L;

	public static enum ColumnHeaders {
		LicenseId("Id"),
		ProductName("Product name"),
		LicenseType("Type"),
		LicenseStatus("Status"),
		LicenseState("State"),
		LicenseInfo("Info");
		
	    public final String label;
	    
	    private ColumnHeaders(String label) {
	        this.label = label;
	    }
	    
	    /**
	     * Returns null when no constant has the given label.
	     */
	    public static ColumnHeaders valueOfLabel(String label) {
	        for (ColumnHeaders header : values()) {
	            if (header.label.equals(label)) {
	                return header;
	            }
	        }
	        return null;
	    }
	}
	
	private ArrayList<LicenseKey> data;
	
	public LicenseKeysTableModel(ArrayList<LicenseKey> licenseKeysData){
		// Stores the caller's list itself, so rows added or removed here also appear in the
		// caller's list.
		data = licenseKeysData;
	}
	
	@Override
	public int getColumnCount() {
		return ColumnHeaders.values().length;
	}
	
	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
    public String getColumnName (int columnIndex) {
		return getColumnNames()[columnIndex];
    }
	
	public String[] getColumnNames() {
		String[] columnNames = new String[getColumnCount()];
		for (int i = 0; i < ColumnHeaders.values().length; i++) {
			columnNames[i] = ColumnHeaders.values()[i].label;
		}
		return columnNames;
	}
	
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Builds the whole row for each cell and returns one entry. The labels come from this
        // enum, so each one matches a branch in getLicenseKeyData.
        return LicenseKey.getLicenseKeyData(data.get(rowIndex), getColumnNames()) [columnIndex];
    }
    
	public void addLicenseKeyToData(LicenseKey licenseKeyToAdd) {
		int storedLicenseKeys = data.size();
		data.add(licenseKeyToAdd);
		// The new row's index is the old size, e.g. 3 stored keys give row 3; a full data-changed
		// event follows.
		fireTableRowsInserted(storedLicenseKeys, storedLicenseKeys);
		this.fireTableDataChanged();
	}

	public void removeLicenseKey(LicenseKey licenseKeyToRemove) {
		data.remove(licenseKeyToRemove);
		this.fireTableDataChanged();
	}

	public LicenseKey getLicenseKeyAtRow(int rowIndex) {
		return data.get(rowIndex);
	}

	public LicenseKey getLicenseKeyForId(String licenseId) {
		LicenseKey licenseKey = null;
		for (LicenseKey licenseKey_i : data) {
			// licenseId must not be null; the first key with an equal id is returned, or null.
			if (licenseId.equals(licenseKey_i.getLicenseId())) {
				licenseKey = licenseKey_i;
				break;
			}
		}
		return licenseKey;
	}
	
	public LicenseKey getAvailableLicenseKey() {
		LicenseKey licenseKey = null;
		for (LicenseKey licenseKey_i : data) {
			if (licenseKey_i.isAvailable()) {
				licenseKey = licenseKey_i;
				break;
			}
		}
		return licenseKey;
	}
	
	public LicenseKey getLicenseKeyClaimedByUser(URIBuilderLicenseData licenseUserData) {
		LicenseKey licenseKey = null;
		
		for (LicenseKey licenseKey_i : data) {
			if(licenseKey_i.getFloatingLicenseUserData() != null) {
				if (licenseKey_i.getFloatingLicenseUserData().licenseForClient != null) {
					// A score above 0.8 counts as a match, a looser test than the exact 1 that
					// claimLicense requires; keys with no client are skipped.
					double result = licenseKey_i.getFloatingLicenseUserData().licenseForClient.compare(licenseUserData);
					if (result > 0.8) {
						licenseKey = licenseKey_i;
						break;
					}
				}
			}
		}
		
		return licenseKey;
	}
}
