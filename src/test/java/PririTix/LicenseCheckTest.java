package PririTix;

import static PririTix.TestLicenseData.*;
import static org.junit.jupiter.api.Assertions.*;

import SyroTro.LicenseKey;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The periodic check as main starts it: License/ holds a commuted license file, which starts the
 * timer, and a license data file that cannot be decrypted, so every key's verification fails on
 * every pass. Neither file verifies. Each error dialog is closed by the test and counted.
 */
class LicenseCheckTest {

	private static File commutedFile;
	private static File licenseDataFile;
	private static byte[] storedData;
	private static int errorDialogs;

	@BeforeAll
	static void startWithAFailingStoredKey() throws Exception {
		String applicationFolder = PririTixContribution.getApplicationFolderPath();
		new File(applicationFolder, "AppData").mkdirs();
		File licenseFolder = new File(applicationFolder, "License");
		licenseFolder.mkdirs();
		commutedFile = new File(licenseFolder, "K-stored.license");
		Files.write(commutedFile.toPath(), ("{\"licenseForClient\":{\"licenseId\":\"K-stored\",\"productName\":\"Viewer\","
				+ "\"licenseVersion\":\"1\",\"licenseType\":\"Full\"},\"commutedUntil\":null}").getBytes());
		licenseDataFile = new File(licenseFolder, "DO_NOT_EDIT_OR_MOVE");
		storedData = licenseDataFile.exists() ? Files.readAllBytes(licenseDataFile.toPath()) : null;
		Files.write(licenseDataFile.toPath(), "not decryptable".getBytes());

		PririTix_AppWindow.main(new String[0]);
		// the stored key's error at start
		closeErrorDialogsFor(3000);
	}

	@AfterAll
	static void removeFiles() throws Exception {
		commutedFile.delete();
		if (storedData != null) {
			Files.write(licenseDataFile.toPath(), storedData);
		} else {
			licenseDataFile.delete();
		}
	}

	private static void closeErrorDialogsFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					errorDialogs++;
					SwingUtilities.invokeAndWait(window::dispose);
				}
			}
			Thread.sleep(50);
		}
	}

	@Test
	void everyKeyIsCheckedOnEachPassAndEachErrorShownOnce() throws Exception {
		LicenseKey added = new LicenseKey(license("K-added", "Viewer"));
		SwingUtilities.invokeAndWait(() -> PririTixContribution.getLicenseKeysTableModel().addLicenseKeyToData(added));
		errorDialogs = 0;
		// two passes of the ten-second timer at least
		closeErrorDialogsFor(21000);
		assertNotNull(added.errorInfo, "the key after the failing one is checked");
		assertEquals(1, errorDialogs, "the added key's error is shown once, the stored key's not again");
	}
}
