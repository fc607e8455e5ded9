/*
 * Feeds a Swing table with one row per Licenses group. Its columns come from ColumnHeaders in
 * declaration order and its cells from Licenses.getLicensesData. Groups can be looked up by row or
 * by a license key's type, and their counters can be reset in place.
 */
package Licenses;

import SyroTro.LicenseKey;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class LicensesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -4840796612388578289L;
	
	public enum ColumnHeaders {
		Product("Product"),
		TotalLicenses("Total licenses"),
		NetworkAvailable("Netword available"),
		NetworkUsed("Network used"),
		Commuted("Commuted");
		
	    public final String label;
	    
	    private ColumnHeaders(String label) {
	        this.label = label;
	    }
	    
	    public static ColumnHeaders valueOfLabel(String label) {
	        for (ColumnHeaders header : values()) {
	            if (header.label.equals(label)) {
	                return header;
	            }
	        }
	        return null;
	    }
	}
	
	private ArrayList<Licenses> data;
	
	public LicensesTableModel(ArrayList<Licenses> licensesData){
		data = licensesData;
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
        // Builds the group's whole row for each cell, then picks the requested column.
        return Licenses.getLicensesData(data.get(rowIndex), getColumnNames()) [columnIndex];
    }
    
	public void addLicensesToData(Licenses licensesToAdd) {
		int storedLicenses = data.size();
		data.add(licensesToAdd);
		// The appended group's row index is the old size; a full data-changed event follows.
		fireTableRowsInserted(storedLicenses, storedLicenses);
		this.fireTableDataChanged();
	}

	public Licenses getLicensesAtRow(int rowIndex) {
		return data.get(rowIndex);
	}

	/**
	 * Returns the first group whose isSameLicenseKeyType accepts the key, or null when none does.
	 */
	public Licenses getLicensesForSameKeyType(LicenseKey licenseKey) {
		Licenses licenses = null;
		for (Licenses licenses_i : data) {
			boolean bSameLicenseKeyType = licenses_i.isSameLicenseKeyType(licenseKey);
			if (bSameLicenseKeyType) {
				licenses = licenses_i;
				break;
			}
		}
		return licenses;
	}

	/**
	 * Zeroes each group's total, used and commuted counters in place; this method fires no table
	 * event.
	 */
	public void clearLicenses() {
		for (Licenses licenses_i : data) {
			licenses_i.totalLicenses = 0;
			licenses_i.totalUsed = 0;
			licenses_i.totalCommuted = 0;
		}
	}
}
