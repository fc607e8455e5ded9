/*
 * Starts the program through its main, binds a free loopback port through the settings, presses
 * Start, and then talks to the running service over LicenseSocket the way a client would. connect
 * performs the handshake and waits until the clients table lists the machine, and requestLicense
 * sends one request and returns the reply header. waitFor polls table state because that state is
 * not yet updated when a socket write returns. The second test adds a key to the keys table model
 * and removes it again afterwards.
 */
package PririTix;

import static PririTix.TestLicenseData.*;
import static org.junit.jupiter.api.Assertions.*;

import BravoVo.ToolbarContribution;
import Clients.Client;
import DallaVan.LicenseServer;
import DalraVan.LicenseSocket;
import DalraVan.LicenseSocket.SocketHeaderMessages;
import SyroTro.LicenseKey;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TCP service as main and the Start button join it, on a free loopback port set through the
 * settings, with the program's own LicenseSocket as the client. No license here verifies; the key
 * in the grant test is built in memory only.
 */
class LicenseServiceTest {

	/**
	 * Chosen once in startServer and read by connect for every test.
	 */
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		String applicationFolder = PririTixContribution.getApplicationFolderPath();
		new File(applicationFolder, "AppData").mkdirs();
		new File(applicationFolder, "License").mkdirs();
		PririTix_AppWindow.main(new String[0]);
		// Binding port 0 lets the system pick a free port; the probe is closed at once so the
		// server can bind the same number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// Both calls run on the Swing event thread, and the port is set before Start so that the
		// button uses it.
		SwingUtilities.invokeAndWait(() -> PririTixContribution.setNewServerPortNumber(port));
		SwingUtilities.invokeAndWait(() -> new ToolbarContribution(new ISee_Ui_LicenserServerView()).startServerButtonPressed());
	}

	@AfterAll
	static void stopServer() throws Exception {
		LicenseServer.stopLicenseServer();
	}

	/**
	 * The service speaks first with RequestClientInfo; the reply is the SendClientInfo header
	 * followed by the machine data as bytes, and the method returns only once a client of that
	 * name is listed.
	 */
	private static LicenseSocket connect(String computerName) throws Exception {
		LicenseSocket socket = new LicenseSocket(new Socket("127.0.0.1", port));
		assertEquals(SocketHeaderMessages.RequestClientInfo, socket.socketRead(5000));
		socket.socketWrite(SocketHeaderMessages.SendClientInfo);
		socket.socketWrite(ISee_Ui_FloatingLicense.convertLicenseClassToByteArray(machine(computerName)));
		waitFor(() -> !PririTixContribution.getClientsTableModel().getClientsForName(computerName).isEmpty());
		return socket;
	}

	private static Object requestLicense(LicenseSocket socket) throws Exception {
		socket.socketWrite(SocketHeaderMessages.RequestLicense);
		return socket.socketRead(5000);
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s in all, then asserts once more so that a condition
	 * which never holds fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void clientIsAskedForItsInfoListedRefusedWithoutKeyAndDatedOnDisconnect() throws Exception {
		LicenseSocket socket = connect("tcp-pc");
		// The id is the name plus "-uuid" as built by machine, so "tcp-pc-uuid" shows that the
		// sent data reached the listed client.
		Client client = PririTixContribution.getClientsTableModel().getClientsForName("tcp-pc").get(0);
		assertEquals("tcp-pc-uuid", client.computerId);

		assertEquals(SocketHeaderMessages.NoLicenseAvailable, requestLicense(socket));

		// Clearing the date first means that a non-empty date after close can only come from
		// handling the disconnect.
		client.setLastConnectedDate(null);
		socket.close();
		waitFor(() -> !client.getLastConnectedDateAsString().isEmpty());
	}

	@Test
	void aFreeKeyIsOfferedOnlyToAGrantedClient() throws Exception {
		LicenseKey key = new LicenseKey(license("K-tcp", "Designer"));
		PririTixContribution.getLicenseKeysTableModel().addLicenseKeyToData(key);
		LicenseSocket socket = connect("tcp-granted");
		try {
			// With the key in the table, the newly listed client is offered it; clearing its grant
			// flag then turns the same request into a refusal.
			assertEquals(SocketHeaderMessages.RequestLicenseRequest, requestLicense(socket));
			PririTixContribution.getClientsTableModel().getClientsForName("tcp-granted").get(0).setGrantLicense(false);
			assertEquals(SocketHeaderMessages.NoLicenseAvailable, requestLicense(socket));
		} finally {
			socket.close();
			// Removes the key so that it does not stay in the table model for later tests.
			PririTixContribution.getLicenseKeysTableModel().removeLicenseKey(key);
		}
	}
}
