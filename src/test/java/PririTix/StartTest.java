/*
 * Starts the program through its main, then checks the window's toolbar and tabs, a port round
 * trip through properties.xml and the Start button, and the settings dialog's height across two
 * openings. properties.xml is read before main runs and is written back after all tests, or
 * deleted if it was absent, so the port test leaves no stored setting behind. allComponents walks
 * the Swing tree for the tests that search the window. LicenseServer is stopped at the end in case
 * a test left it running.
 */
package PririTix;

import static org.junit.jupiter.api.Assertions.*;

import BravoVo.ToolbarContribution;
import DallaVan.LicenseServer;
import ObdeVik.AppProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the program as its main does, in the folders an install ships beside target/classes. */
class StartTest {

	private static File propertiesFile;
	private static byte[] storedProperties;

	@BeforeAll
	static void startProgram() throws Exception {
		String applicationFolder = PririTixContribution.getApplicationFolderPath();
		new File(applicationFolder, "AppData").mkdirs();
		new File(applicationFolder, "License").mkdirs();
		propertiesFile = new File(applicationFolder, "AppData" + File.separator + "properties.xml");
		// null records that no file existed, and restoreProperties turns that into a delete.
		storedProperties = propertiesFile.exists() ? Files.readAllBytes(propertiesFile.toPath()) : null;
		PririTix_AppWindow.main(new String[0]);
		// An empty task run with invokeAndWait returns only after the events queued before it have
		// been handled, including any that main posted.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterAll
	static void restoreProperties() throws Exception {
		LicenseServer.stopLicenseServer();
		if (storedProperties != null) {
			Files.write(propertiesFile.toPath(), storedProperties);
		} else {
			propertiesFile.delete();
		}
	}

	/**
	 * Walks depth first, adding each parent before its children, and appends into found and
	 * returns it so that a fresh list can be passed inline.
	 */
	private static List<Component> allComponents(Container container, List<Component> found) {
		for (Component child : container.getComponents()) {
			found.add(child);
			if (child instanceof Container) {
				allComponents((Container) child, found);
			}
		}
		return found;
	}

	@Test
	void mainShowsToolbarAndTabs() {
		JFrame frame = null;
		// The last visible JFrame in getFrames order is the one taken.
		for (Frame frame_i : Frame.getFrames()) {
			if (frame_i instanceof JFrame && frame_i.isVisible()) {
				frame = (JFrame) frame_i;
			}
		}
		assertNotNull(frame, "main opens the window");
		List<Component> components = allComponents(frame.getContentPane(), new ArrayList<Component>());
		List<String> buttonTexts = new ArrayList<String>();
		JTabbedPane tabs = null;
		for (Component component : components) {
			if (component instanceof AbstractButton) {
				buttonTexts.add(((AbstractButton) component).getText());
			}
			if (component instanceof JTabbedPane) {
				tabs = (JTabbedPane) component;
			}
		}
		// containsAll allows further buttons; the message lists the texts that were found.
		assertTrue(buttonTexts.containsAll(List.of("Start", "Settings", "Request new", "Add", "Deactivate")), buttonTexts.toString());
		assertNotNull(tabs);
		// Only the first three titles are compared, in order, so further tabs would not fail this.
		assertEquals(List.of("License keys", "Licenses", "Clients"),
				List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));
	}

	@Test
	void portIsStoredReadBackAndServed() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		SwingUtilities.invokeAndWait(() -> PririTixContribution.setNewServerPortNumber(port));
		AppProperties.storeProperties();
		assertTrue(new String(Files.readAllBytes(propertiesFile.toPath())).contains(Integer.toString(port)));
		// Overwriting the value in memory with "1" before loadProperties proves that the value
		// checked next is read back from the file.
		AppProperties.setProperty(AppProperties.PropertiesFields.licenseServerPort, "1");
		AppProperties.loadProperties();
		assertEquals(Integer.toString(port), AppProperties.getProperty(AppProperties.PropertiesFields.licenseServerPort));

		// Start has to pick up the stored port, because the listening check is a plain connect to
		// that port.
		SwingUtilities.invokeAndWait(() -> new ToolbarContribution(new ISee_Ui_LicenserServerView()).startServerButtonPressed());
		assertTrue(LicenseServer.isRunning());
		try (Socket client = new Socket("127.0.0.1", port)) {
			assertTrue(client.isConnected());
		}
		// Stopping here also lets the next check confirm that isRunning turns false.
		LicenseServer.stopLicenseServer();
		assertFalse(LicenseServer.isRunning());
	}

	@Test
	void settingsDialogKeepsItsSizeWhenOpenedAgain() throws Exception {
		AbstractButton settings = null;
		for (Frame frame : Frame.getFrames()) {
			for (Component component : allComponents(frame, new ArrayList<Component>())) {
				// The last button labelled Settings across all frames wins; if none is found,
				// settings stays null.
				if (component instanceof AbstractButton && "Settings".equals(((AbstractButton) component).getText())) {
					settings = (AbstractButton) component;
				}
			}
		}
		List<Integer> heights = new ArrayList<Integer>();
		for (int opening = 0; opening < 2; opening++) {
			// A left-button press at (1,1) is built by hand and sent straight to the button.
			MouseEvent press = new MouseEvent(settings, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1);
			// A separate effectively final copy is needed, because settings is reassigned above
			// and a lambda cannot capture it.
			AbstractButton button = settings;
			// invokeLater returns at once, so the test thread is free to look for the dialog while
			// the event thread handles the press.
			SwingUtilities.invokeLater(() -> button.dispatchEvent(press));
			JDialog dialog = ClientsFlowsTest.visibleDialog();
			heights.add(dialog.getHeight());
			// The dialog is hidden on the event thread before the next opening, so the second
			// height comes from a new showing.
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		}
		// Equal heights on both openings show that opening the dialog again does not change its
		// size.
		assertEquals(heights.get(0), heights.get(1));
	}
}
