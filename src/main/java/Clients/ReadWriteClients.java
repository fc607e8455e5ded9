/*
 * Stores the clients in the AppData folder beside properties.xml and reads them back at start.
 */
package Clients;

import PririTix.PririTixContribution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ReadWriteClients {

	private static String clientsFileName = "clients.dat";

	public static void storeClients(ArrayList<Client> clients) throws IOException {
		try (ObjectOutputStream clientsOutput = new ObjectOutputStream(new FileOutputStream(getStoredClientsPath()))) {
			clientsOutput.writeObject(new ArrayList<Client>(clients));
		}
	}

	/**
	 * The stored clients, or null when no clients were stored yet.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Client> loadClients() throws IOException, ClassNotFoundException {
		File clientsFile = new File(getStoredClientsPath());
		if (!clientsFile.exists()) {
			return null;
		}
		try (ObjectInputStream clientsInput = new ObjectInputStream(new FileInputStream(clientsFile))) {
			return (ArrayList<Client>) clientsInput.readObject();
		}
	}

	private static String getStoredClientsPath() {
		return PririTixContribution.getApplicationFolderPath() + "AppData" + File.separator + clientsFileName;
	}
}
