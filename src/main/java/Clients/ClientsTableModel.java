/*
 * Backs a Swing table with a list of Client objects, one row per client and one column per
 * ColumnHeaders constant in declaration order. Cell values come from Client.getClientData, keyed
 * by the header labels, and the add and remove methods notify listening tables so they redraw.
 */
package Clients;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ClientsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -6077698594960283892L;
	
	/**
	 * Declaration order fixes the column order: ordinal 0 is the first column, so reordering the
	 * constants reorders the table.
	 */
	public static enum ColumnHeaders {
		// label / header of the column, *not* data
		ComputerName("Computer"), ComputerId("Computer ID"),  Usage("Usage"), Commuted("Commuted"), CommutedUntil("Commuted until");
		
		public final String label;
		
		ColumnHeaders(String label) {
			this.label = label;
		}
		
		/**
		 * Linear search over the constants that returns null when no label matches exactly, case
		 * included.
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
	
	private ArrayList<Client> data;
	
	public ClientsTableModel(ArrayList<Client> clientsData) {
		super();
		// Stores the caller's list itself, so changes made by the caller or through getClientsData
		// show in the table but fire no events.
		this.data = clientsData;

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
	public String getColumnName(int columnIndex) {
		return this.getColumnNames()[columnIndex];
	}
	
	public String[] getColumnNames() {
		String[] columnNames = new String[this.getColumnCount()];

		for (int i = 0; i < ColumnHeaders.values().length; i++) {
			columnNames[i] = ColumnHeaders.values()[i].label;
		}
		
		return columnNames;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Asks getClientData for this client's values under all the labels, then returns the one
		// at columnIndex; a bad row index throws from the list.
		return Client.getClientData(data.get(rowIndex), getColumnNames())[columnIndex];
	}
	
	public ArrayList<Client> getClientsData() {
		return this.data;
	}
	
	public void addClientToData(Client clientToAdd) {
		int storedClients = this.data.size();
		this.data.add(clientToAdd);
		// The new row's index is the old size; with three clients stored it is 3.
		this.fireTableRowsInserted(storedClients, storedClients);

		this.fireTableDataChanged();
	}
	
	public void removeClient(Client clientToRemove) {
		this.data.remove(clientToRemove);
		this.fireTableDataChanged();
	}
	
	public Client getClientAtRow(int rowIndex) {
		return this.data.get(rowIndex);
	}
	
	public ArrayList<Client> getClientsForName(String computerName) {
		ArrayList<Client> clients = new ArrayList<Client>();
		
		for (Client client : this.data) {
			if (client.computerName.equals(computerName)) {
				clients.add(client);
			}
		}
		
		return clients;
	}
	
	public Client getClientForId(String computerId) {
		// Returns the first client whose ID matches, or null if none does; getClientsForName, by
		// contrast, returns every match, or an empty list.
		Client foundClient = null;
		
		for (Client client : this.data) {
			if (client.computerId.equals(computerId)) {
				foundClient = client;
				break;
			}
		}
		
		return foundClient;
	}

}
