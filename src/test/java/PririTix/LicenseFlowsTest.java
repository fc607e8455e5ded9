/*
 * Tests the license actions on the program that main starts once, sharing its key and license
 * table models between tests. Keys are built in memory and added straight to the key model. The
 * tests cover the claim, release and commute rules of a key, machine matching, the Licenses tab
 * counts, RSA and hybrid round trips, the request file, refusal of an unsigned license,
 * deactivation, and toolbar buttons that follow the selected key. Files are written to a per-test
 * temporary folder; the shared license data file is put back in finally blocks.
 */
package PririTix;

import static PririTix.TestLicenseData.*;
import static org.junit.jupiter.api.Assertions.*;

import Clients.Client;
import DalraVan.CommutedLicense;
import DalraVan.FloatingLicense;
import IxvaRel.HybridEncription;
import IxvaRel.RSAEncription;
import Licenses.Licenses;
import Licenses.LicensesTableModel;
import SyroTro.LicenseKey;
import SyroTro.LicenseKeysTableModel;
import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The license actions, run through the contribution that main builds. License data is built in
 * memory only; throwaway RSA keys serve the encryption classes alone, and no license file here
 * verifies.
 */
class LicenseFlowsTest {

	private static File licenseFolder;
	private static File licenseDataFile;

	/**
	 * JUnit gives each test a fresh folder here and deletes it afterwards.
	 */
	@TempDir
	Path chosenFolder;

	@BeforeAll
	static void startProgram() throws Exception {
		String applicationFolder = PririTixContribution.getApplicationFolderPath();
		new File(applicationFolder, "AppData").mkdirs();
		licenseFolder = new File(applicationFolder, "License");
		licenseFolder.mkdirs();
		licenseDataFile = new File(licenseFolder, "DO_NOT_EDIT_OR_MOVE");
		PririTix_AppWindow.main(new String[0]);
		// Waits until the event main posted has built the window and models.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * A claim as a client sends it: the client's machine data carrying the wanted license id.
	 * originalLicense and serverReqData stay null.
	 */
	private static FloatingLicense claimBy(String licenseId, String computerName) {
		FloatingLicense floatingLicense = new FloatingLicense();
		floatingLicense.licenseForClient = machine(computerName);
		floatingLicense.licenseForClient.licenseId = licenseId;
		return floatingLicense;
	}

	/**
	 * Puts the key straight into the shared model, so no license file or verification is involved.
	 */
	private static LicenseKey addKey(LicenseKey licenseKey) {
		PririTixContribution.getLicenseKeysTableModel().addLicenseKeyToData(licenseKey);
		return licenseKey;
	}

	private static String[] listLicenseFolder() {
		// File.list gives no fixed order, so names are sorted to compare the folder before and
		// after.
		String[] names = licenseFolder.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	void claimRepeatReleaseAndCommuteFollowTheKeyRules() throws Exception {
		LicenseKey key = addKey(new LicenseKey(license("K-rules", "Designer")));
		Client client = new Client(machine("pc1"));
		// A one-column header array makes getClientData return just the Usage cell.
		String[] usage = { "Usage" };

		assertSame(key, PririTixContribution.claimLicense(claimBy("K-rules", "pc1"), client));
		assertTrue(key.isUsed());
		assertEquals("K-rules", Client.getClientData(client, usage)[0]);
		// a repeat request of the same machine gets its own claim back, and may claim it again
		assertSame(key.getFloatingLicenseUserData(), PririTixContribution.requestLicense(machine("pc1")));
		assertSame(key, PririTixContribution.claimLicense(claimBy("K-rules", "pc1"), client));
		// The key's own claim is called directly, so pc2 is refused while pc1 holds it.
		assertThrows(Exception.class, () -> key.claimLicense(claimBy("K-rules", "pc2")), "another machine");

		// pc1 claimed twice, so the first release leaves the key used. A third release, after the
		// key is free, throws.
		PririTixContribution.releaseLicense(key, client);
		assertTrue(key.isUsed(), "one of two claims is left");
		PririTixContribution.releaseLicense(key, client);
		assertTrue(key.isAvailable());
		assertEquals("", Client.getClientData(client, usage)[0]);
		assertThrows(Exception.class, key::releaseLicense);

		// Commuting needs a current claim, so an unclaimed key refuses it.
		assertThrows(Exception.class, () -> key.commuteLicense(new CommutedLicense()), "only a used key commutes");
		key.claimLicense(claimBy("K-rules", "pc1"));
		CommutedLicense commuted = new CommutedLicense();
		commuted.licenseForClient = license("K-rules", null);
		key.commuteLicense(commuted);
		assertTrue(key.isCommuted());
		assertEquals("K-rules", key.getLicenseId());
		// A commuted key cannot be claimed until releaseCommutedLicense frees it.
		assertThrows(Exception.class, () -> key.claimLicense(claimBy("K-rules", "pc1")));
		key.releaseCommutedLicense(license("K-rules", "Designer"));
		assertTrue(key.isAvailable());
	}

	@Test
	void compareScoresTheSameMachineAboveOthers() {
		// All three identifiers match: 50 + 35 + 15 = 100, giving 1.0.
		assertEquals(1.0, machine("pc1").compare(machine("pc1")), 1e-9);
		URIBuilderLicenseData otherInterfaces = machine("pc1");
		otherInterfaces.networkInterfaces = new ArrayList<String>(List.of("replaced-nic"));
		// Only the interfaces differ and none are shared: 50 + 35 + 0 = 85, so 0.85.
		assertTrue(machine("pc1").compare(otherInterfaces) > 0.8);
		assertTrue(machine("pc1").compare(machine("pc2")) <= 0.8);
		URIBuilderLicenseData sameUuidOtherName = machine("pc2");
		sameUuidOtherName.machineUUID = "pc1-uuid";
		// Without a name match the score is at most 50 + 15 = 65, so a shared UUID alone stays at
		// or below 0.8.
		assertTrue(machine("pc1").compare(sameUuidOtherName) <= 0.8);
		// All-null data scores nothing either way: null UUID and name are skipped, and the
		// interface share needs both lists non-null.
		assertEquals(0.0, new URIBuilderLicenseData(null, null, null, null).compare(machine("pc1")), 1e-9);
		assertEquals(0.0, machine("pc1").compare(new URIBuilderLicenseData(null, null, null, null)), 1e-9);
	}

	@Test
	void licensesTabCountsEachProductsKeys() throws Exception {
		// Besides two valid Viewer keys and one Builder key, the set holds a commuted Builder key,
		// an invalid Viewer key and a commuted key with no product name. The expected rows show
		// the last two are not counted in either row.
		LicenseKey viewer = addKey(new LicenseKey(license("K-viewer-1", "Viewer")));
		addKey(new LicenseKey(license("K-viewer-2", "Viewer")));
		LicenseKey builder = addKey(new LicenseKey(license("K-builder-1", "Builder")));
		CommutedLicense commuted = new CommutedLicense();
		commuted.licenseForClient = license("K-builder-2", "Builder");
		addKey(new LicenseKey(commuted));
		URIBuilderLicenseData invalid = license("K-viewer-3", "Viewer");
		invalid.licenseStatus = URILicenseData.LicenseStatus.Invalid;
		addKey(new LicenseKey(invalid));
		CommutedLicense commutedWithoutName = new CommutedLicense();
		commutedWithoutName.licenseForClient = license("K-other-1", null);
		addKey(new LicenseKey(commutedWithoutName));
		LicensesTableModel licensesTable = PririTixContribution.getLicenseTableModel();
		// Both rows start at a total of 0; the asserted totals of 2 come from the keys in the
		// model.
		licensesTable.addLicensesToData(new Licenses(viewer, 0));
		licensesTable.addLicensesToData(new Licenses(builder, 0));

		// Claiming one Viewer key makes its row 2 total, 1 used, so available is 2 - 1 - 0 = 1.
		PririTixContribution.claimLicense(claimBy("K-viewer-1", "pc3"), new Client(machine("pc3")));

		// Every cell is read through getValueAt and whole rows are matched, since row order is not
		// asserted.
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int row = 0; row < licensesTable.getRowCount(); row++) {
			List<Object> cells = new ArrayList<Object>();
			for (int column = 0; column < licensesTable.getColumnCount(); column++) {
				cells.add(licensesTable.getValueAt(row, column));
			}
			rows.add(cells);
		}
		// product, total, available, used, commuted
		assertTrue(rows.contains(List.of("Viewer", 2, 1, 1, 0)), rows.toString());
		assertTrue(rows.contains(List.of("Builder", 2, 1, 0, 1)), rows.toString());
	}

	@Test
	void rsaAndHybridEncryptionRoundTrip() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 4096-bit key encrypts in 512-byte blocks; the assertion expects 1000 bytes to give
		// three of them.
		generator.initialize(4096);
		KeyPair throwaway = generator.generateKeyPair();
		byte[] message = new byte[1000];
		new Random(7).nextBytes(message);

		// Encrypts with the private key and decrypts with the public one.
		byte[] encrypted = new RSAEncription(throwaway.getPrivate(), "RSA/ECB/PKCS1Padding").RSAEncryptMessage(message);
		assertEquals(3 * 512, encrypted.length);
		assertArrayEquals(message, new RSAEncription(throwaway.getPublic(), "RSA/ECB/PKCS1Padding").RSADecryptMessage(encrypted));

		// The sender holds the public key and the receiver the private one. A message goes sender
		// to receiver, and a response goes back the other way.
		HybridEncription sender = new HybridEncription(throwaway.getPublic(), "RSA/ECB/PKCS1Padding");
		HybridEncription receiver = new HybridEncription(throwaway.getPrivate(), "RSA/ECB/PKCS1Padding");
		assertArrayEquals(message, receiver.hybridDecryptMessage(sender.hybridEncryptMessage(message)));
		byte[] answer = "answer".getBytes();
		assertArrayEquals(answer, sender.hybridDecryptResponse(receiver.hybridEncryptResponse(answer)));
	}

	@Test
	void requestFileIsEncryptedMachineData() throws Exception {
		// Generating a request may create the license data file. It is deleted afterwards only if
		// it was absent before.
		boolean hadDataFile = licenseDataFile.exists();
		File requestFile = chosenFolder.resolve("request.license_request").toFile();
		try {
			assertTrue(ISee_Ui_FloatingLicense.generateFloatingLicenseRequest(requestFile));
			byte[] written = Files.readAllBytes(requestFile.toPath());
			// The request must be a non-empty whole number of 512-byte blocks, and neither the
			// machine UUID nor a field name may appear as plain text.
			assertTrue(written.length > 0 && written.length % 512 == 0, "length " + written.length);
			assertFalse(new String(written).contains(PririTixContribution.hardware.getMachineUUID()));
			assertFalse(new String(written).contains("computerName"));
		} finally {
			if (!hadDataFile) {
				licenseDataFile.delete();
			}
		}
	}

	@Test
	void unsignedLicenseFileIsRefusedAndLicenseFolderKept() throws Exception {
		String[] before = listLicenseFolder();
		File unsigned = chosenFolder.resolve("unsigned.license").toFile();
		// The license data is written without any signature, so storing it must fail.
		Files.write(unsigned.toPath(), ISee_Ui_FloatingLicense.convertLicenseClassToByteArray(license("K-unsigned", "Viewer")));

		assertThrows(Exception.class, () -> ISee_Ui_FloatingLicense.storeLicense(unsigned));
		// The refused license leaves the License folder as it was and the chosen file in place.
		assertArrayEquals(before, listLicenseFolder());
		assertTrue(unsigned.exists());
	}

	@Test
	void deactivationFileIsMovedIntoLicenseFolderAndUnknownIdIsNotRemoved() throws Exception {
		// The existing data file is saved so the deactivation test can put it back.
		byte[] storedData = licenseDataFile.exists() ? Files.readAllBytes(licenseDataFile.toPath()) : null;
		File deactivation = chosenFolder.resolve("server.deactivate").toFile();
		byte[] deactivationContent = "deactivation".getBytes();
		Files.write(deactivation.toPath(), deactivationContent);
		try {
			// The deactivation file is moved, not copied: the source is gone and its bytes are now
			// the license data file.
			assertTrue(ISee_Ui_FloatingLicense.deactivateLicense(deactivation));
			assertFalse(deactivation.exists());
			assertArrayEquals(deactivationContent, Files.readAllBytes(licenseDataFile.toPath()));
		} finally {
			if (storedData != null) {
				Files.write(licenseDataFile.toPath(), storedData);
			} else {
				licenseDataFile.delete();
			}
		}

		// This file's name starts with the id but is not that id's file name, so
		// removeLicense("K-unknown") must return false and keep it.
		File otherKeyFile = new File(licenseFolder, "K-unknown-2.license");
		Files.write(otherKeyFile.toPath(), deactivationContent);
		try {
			String[] before = listLicenseFolder();
			assertFalse(ISee_Ui_FloatingLicense.removeLicense("K-unknown"));
			assertArrayEquals(before, listLicenseFolder(), "a file whose name only contains the id is kept");
		} finally {
			otherKeyFile.delete();
		}
	}

	@Test
	void onlyAValidKeyOffersDeactivationAndAnUnverifiedKeyOnlyRemoval() throws Exception {
		// An invalid key offers only removal, and a valid key only a deactivation request; each
		// selection is made on the Swing thread before the buttons are checked.
		URIBuilderLicenseData unverified = license("K-unverified", "Inspector");
		unverified.licenseStatus = URILicenseData.LicenseStatus.Invalid;
		LicenseKey invalidKey = addKey(new LicenseKey(unverified));
		LicenseKey validKey = addKey(new LicenseKey(license("K-verified", "Inspector")));
		LicenseKeysTableModel keys = PririTixContribution.getLicenseKeysTableModel();
		JButton requestDeactivate = toolbarButton("Request deactivate license key");
		JButton remove = toolbarButton("Remove license key");

		SwingUtilities.invokeAndWait(() -> PririTixContribution.setLicenseKeyTableRowSelected(rowOf(keys, invalidKey)));
		assertFalse(requestDeactivate.isVisible());
		assertTrue(remove.isVisible());
		SwingUtilities.invokeAndWait(() -> PririTixContribution.setLicenseKeyTableRowSelected(rowOf(keys, validKey)));
		assertTrue(requestDeactivate.isVisible());
		assertFalse(remove.isVisible());
	}

	/**
	 * Finds the row holding this very key object, or -1.
	 */
	private static int rowOf(LicenseKeysTableModel keys, LicenseKey licenseKey) {
		for (int row = 0; row < keys.getRowCount(); row++) {
			if (keys.getLicenseKeyAtRow(row) == licenseKey) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * Searches every frame depth first for a button with this tooltip; throws AssertionError when
	 * none has it.
	 */
	private static JButton toolbarButton(String toolTip) {
		for (Frame frame : Frame.getFrames()) {
			JButton button = findButton(frame, toolTip);
			if (button != null) {
				return button;
			}
		}
		throw new AssertionError("no button " + toolTip);
	}

	private static JButton findButton(Container container, String toolTip) {
		for (Component child : container.getComponents()) {
			if (child instanceof JButton && toolTip.equals(((JButton) child).getToolTipText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton found = findButton((Container) child, toolTip);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
