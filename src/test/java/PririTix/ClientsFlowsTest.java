/*
 * Tests the client actions by starting the real program through main and calling the
 * contribution's static actions. Before all tests, two clients are written to clients.dat, saving
 * any file already there. main is then started and the Swing thread drained, so the shared
 * ClientsTableModel holds them. After all tests the file is restored or deleted. Actions that open
 * the modal client dialog go through throughClientDialog: the action is posted to the Swing
 * thread, the test thread finds the dialog, edits it and presses Apply on that thread, then waits
 * for the action to finish. All tests share one model, so rows added by one remain for the others.
 */
package PririTix;

import static org.junit.jupiter.api.Assertions.*;

import Clients.Client;
import Clients.ClientsTableModel;
import Clients.ReadWriteClients;
import SyroTro.LicenseKey;
import URILicense.URIBuilderLicenseData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client actions, run through the contribution that main builds. The client settings dialog is
 * modal, so each action that opens it runs in a later EDT event while the test fills the dialog and
 * presses Apply, which hides it and lets the action finish.
 */
class ClientsFlowsTest {

	private static File clientsFile;
	private static byte[] storedClients;
	/**
	 * A fixed Date lets the loaded client's date string be compared exactly.
	 */
	private static Date lastConnected = new Date(1_700_000_000_000L);
	private static ClientsTableModel clientsTableModel;

	@BeforeAll
	static void storeTwoClientsAndStart() throws Exception {
		String applicationFolder = PririTixContribution.getApplicationFolderPath();
		new File(applicationFolder, "AppData").mkdirs();
		new File(applicationFolder, "License").mkdirs();
		clientsFile = new File(applicationFolder, "AppData" + File.separator + "clients.dat");
		// Any existing clients file is kept in memory so restoreClients can put it back.
		storedClients = clientsFile.exists() ? Files.readAllBytes(clientsFile.toPath()) : null;

		// The first client differs from every default (no grant, 3 days, a used key); the second
		// keeps the defaults and has a commuted key.
		Client first = new Client(machine("stored-1", "uuid-1"));
		first.setGrantLicense(false);
		first.setMaxCommutedDays(3);
		first.setLastConnectedDate(lastConnected);
		first.setUsed(key("K-used"));
		Client second = new Client(machine("stored-2", "uuid-2"));
		second.setCommuted(key("K-commuted"));
		// The clients are stored before main runs, so they come in through the program's start-up
		// load.
		ReadWriteClients.storeClients(new ArrayList<Client>(List.of(first, second)));

		PririTix_AppWindow.main(new String[0]);
		// Swing events run in order, so once this empty event has run, the event main posted has
		// built the window and its models.
		SwingUtilities.invokeAndWait(() -> { });
		clientsTableModel = PririTixContribution.getClientsTableModel();
	}

	@AfterAll
	static void restoreClients() throws Exception {
		if (storedClients != null) {
			Files.write(clientsFile.toPath(), storedClients);
		} else {
			clientsFile.delete();
		}
	}

	/**
	 * Builds a machine with one network interface named after the computer.
	 */
	private static URIBuilderLicenseData machine(String computerName, String machineUUID) {
		return new URIBuilderLicenseData(computerName, new ArrayList<String>(List.of(computerName + "-nic")), machineUUID,
				URIBuilderLicenseData.LicenseKeyType.Floating);
	}

	/**
	 * Only the license id is set; the key's machine data is a fixed "server" machine.
	 */
	private static LicenseKey key(String licenseId) {
		URIBuilderLicenseData data = machine("server", "server-uuid");
		data.licenseId = licenseId;
		return new LicenseKey(data);
	}

	/**
	 * Collects all descendants depth first, each parent before its children; textField's indexes
	 * depend on this order.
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

	/** Also used by StartTest for the server settings dialog. */
	static JDialog visibleDialog() throws InterruptedException {
		// Polls 200 times at 25 ms, about five seconds, and returns the first visible JDialog.
		// fail throws, so the return is never reached after it.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(25);
		}
		return fail("no dialog opened");
	}

	/** Runs action, which opens the client dialog, edits the fields (name, id, days) and presses Apply. */
	private static void throughClientDialog(Runnable action, Consumer<List<Component>> edit) throws Exception {
		CountDownLatch actionDone = new CountDownLatch(1);
		// The action is posted instead of run here because a modal dialog blocks its caller until
		// it closes. The latch therefore counts down only after Apply has closed it.
		SwingUtilities.invokeLater(() -> {
			action.run();
			actionDone.countDown();
		});
		// Called on the test thread once the dialog is visible, so all its components already
		// exist.
		List<Component> components = allComponents(visibleDialog().getContentPane(), new ArrayList<Component>());
		// While the modal dialog is open, Swing still dispatches later events, so this edit runs
		// even though the action's event has not returned.
		SwingUtilities.invokeAndWait(() -> {
			edit.accept(components);
			for (Component component : components) {
				if (component instanceof JButton && "Apply".equals(((JButton) component).getText())) {
					// A left-button press at (1,1) is dispatched to each button labelled Apply.
					component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		// If Apply did not close the dialog, the action never finishes and this fails after five
		// seconds.
		assertTrue(actionDone.await(5, TimeUnit.SECONDS), "Apply closes the dialog");
	}

	private static JTextField textField(List<Component> components, int index) {
		// Counts only text fields, in collection order: index 0 is the name and index 2 the days,
		// as throughClientDialog notes.
		return (JTextField) components.stream().filter(component -> component instanceof JTextField).toList().get(index);
	}

	private static int rowOf(Client client) {
		// Client does not override equals, so this finds the row holding this very object, or -1
		// once it is removed. The index is the model's row, not the sorted view's.
		return clientsTableModel.getClientsData().indexOf(client);
	}

	@Test
	void storedClientsAreLoadedAtStartWithAllTheirValues() throws Exception {
		Client first = clientsTableModel.getClientsForName("stored-1").get(0);
		assertEquals("uuid-1", first.computerId);
		assertFalse(first.getGrantLicense());
		assertEquals(3, first.getMaxCommuteDays());
		assertEquals(lastConnected.toString(), first.getLastConnectedDateAsString());
		// Reads the Usage cell by the enum's ordinal, which assumes the columns follow the enum
		// order.
		assertEquals("K-used", clientsTableModel.getValueAt(rowOf(first), ClientsTableModel.ColumnHeaders.Usage.ordinal()));
		Client second = clientsTableModel.getClientsForName("stored-2").get(0);
		assertTrue(second.getGrantLicense());
		assertEquals(7, second.getMaxCommuteDays());
		assertEquals("K-commuted", second.getCommutedLicenseId());

		// The file is renamed away to reach loadClients' no-file case. The finally block renames
		// it back, so the other tests and restoreClients still find it.
		File movedAway = new File(clientsFile.getPath() + ".moved");
		assertTrue(clientsFile.renameTo(movedAway));
		try {
			assertNull(ReadWriteClients.loadClients(), "no file, no clients");
		} finally {
			assertTrue(movedAway.renameTo(clientsFile));
		}
	}

	@Test
	void clientIsAddedByNameEditedAndRemoved() throws Exception {
		int rowsBefore = clientsTableModel.getRowCount();
		// Typing and then clearing the name checks that a field emptied by the user counts as
		// empty.
		throughClientDialog(PririTixContribution::addClient, components -> {
			textField(components, 0).setText("typed");
			textField(components, 0).setText("");
		});
		assertEquals(rowsBefore, clientsTableModel.getRowCount(), "an empty name is not added");

		throughClientDialog(PririTixContribution::addClient, components -> textField(components, 0).setText("PC-added"));
		assertEquals(rowsBefore + 1, clientsTableModel.getRowCount());
		Client added = clientsTableModel.getClientsForName("PC-added").get(0);
		// A client added by name only has an empty id.
		assertEquals("", added.computerId);

		throughClientDialog(() -> PririTixContribution.setClientTableRowDoubleSelected(rowOf(added)), components -> {
			assertFalse(textField(components, 0).isEditable(), "a stored client's name is locked");
			// Clicking every checkbox toggles grant from its default true to false.
			components.stream().filter(component -> component instanceof JCheckBox).forEach(box -> ((JCheckBox) box).doClick());
			textField(components, 2).setText("12");
		});
		assertFalse(added.getGrantLicense());
		assertEquals(12, added.getMaxCommuteDays());

		// "abc" cannot be parsed as a day count, so the earlier 12 must stay.
		throughClientDialog(() -> PririTixContribution.setClientTableRowDoubleSelected(rowOf(added)),
				components -> textField(components, 2).setText("abc"));
		assertEquals(12, added.getMaxCommuteDays(), "a day count that is not a number is refused");

		// Selection and removal run in one event, so the removal sees this selection.
		SwingUtilities.invokeAndWait(() -> {
			PririTixContribution.setClientsTableRowSelected(rowOf(added));
			PririTixContribution.removeClient();
		});
		assertEquals(rowsBefore, clientsTableModel.getRowCount());
		assertTrue(clientsTableModel.getClientsForName("PC-added").isEmpty());
	}

	@Test
	void sortedTableRemovesTheClientShownInTheSelectedRow() throws Exception {
		Client shownFirst = new Client();
		shownFirst.computerName = "a-sorted";
		// Added to the model directly, without a dialog, so the sorted view has a row whose view
		// index differs from its model index.
		clientsTableModel.addClientToData(shownFirst);
		List<Component> components = new ArrayList<Component>();
		for (Frame frame : Frame.getFrames()) {
			allComponents(frame, components);
		}
		JTable table = (JTable) components.stream()
				.filter(component -> component instanceof JTable && ((JTable) component).getModel() == clientsTableModel)
				.findFirst().orElseThrow();
		SwingUtilities.invokeAndWait(() -> {
			// The first toggle sorts ascending; the assertion inside checks "a-sorted" is then
			// view row 0.
			table.getRowSorter().toggleSortOrder(ClientsTableModel.ColumnHeaders.ComputerName.ordinal());
			assertEquals("a-sorted", table.getValueAt(0, 0));
			table.setRowSelectionInterval(0, 0);
			PririTixContribution.removeClient();
		});
		// Removal must map the selected view row to the model: the shown client is gone and
		// stored-1 is untouched.
		assertEquals(-1, rowOf(shownFirst), "the client of the shown row is removed");
		assertFalse(clientsTableModel.getClientsForName("stored-1").isEmpty());
	}

	@Test
	void clientWithCommutedLicenseIsKept() throws Exception {
		Client commuted = clientsTableModel.getClientsForName("stored-2").get(0);
		CountDownLatch actionDone = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			// Selecting and removing a client that has a commuted license opens a message dialog
			// instead of removing it.
			PririTixContribution.setClientsTableRowSelected(rowOf(commuted));
			PririTixContribution.removeClient();
			actionDone.countDown();
		});
		JDialog message = visibleDialog();
		// The message is modal, so the latch is only reached after the test disposes it.
		SwingUtilities.invokeAndWait(message::dispose);
		assertTrue(actionDone.await(5, TimeUnit.SECONDS));
		assertTrue(rowOf(commuted) >= 0, "the client is still listed");
	}

	@Test
	void connectingMachinesMatchTheirClients() throws Exception {
		int rowsBefore = clientsTableModel.getRowCount();
		// An unknown machine becomes a new row with its UUID and a last-connected date. A second
		// connection of the same machine returns the same object without adding a row.
		Client firstTime = PririTixContribution.getClientForNewConnection(machine("PC-new", "uuid-new"));
		assertEquals(rowsBefore + 1, clientsTableModel.getRowCount());
		assertEquals("uuid-new", firstTime.computerId);
		assertFalse(firstTime.getLastConnectedDateAsString().isEmpty());
		assertSame(firstTime, PririTixContribution.getClientForNewConnection(machine("PC-new", "uuid-new")));
		assertEquals(rowsBefore + 1, clientsTableModel.getRowCount());

		Client byName = new Client();
		byName.computerName = "PC-named";
		// A client known only by name takes the id of the first machine of that name. A second
		// machine with that name but another UUID gets its own client, and the first keeps uuid-a.
		clientsTableModel.addClientToData(byName);
		assertSame(byName, PririTixContribution.getClientForNewConnection(machine("PC-named", "uuid-a")));
		assertEquals("uuid-a", byName.computerId);
		Client other = PririTixContribution.getClientForNewConnection(machine("PC-named", "uuid-b"));
		assertNotSame(byName, other, "a second machine of that name becomes its own client");
		assertEquals("uuid-a", byName.computerId);
	}
}
