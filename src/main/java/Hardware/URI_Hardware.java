/*
 * This machine's identifiers for license requests: host name, network interface addresses and a
 * machine UUID that stays the same from start to start.
 */
package Hardware;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Every value is fixed in the constructor and never changes afterwards, so one instance describes
 * this machine for the whole run.
 */
public class URI_Hardware {

	private final String hostName;
	private final ArrayList<String> networkInterfaces;
	private final String machineUUID;

	/**
	 * Throws when the local host name cannot be resolved or the interfaces cannot be listed.
	 */
	public URI_Hardware() throws UnknownHostException, SocketException {
		hostName = InetAddress.getLocalHost().getHostName();
		networkInterfaces = new ArrayList<String>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] address = networkInterface.getHardwareAddress();
			// Interfaces without a hardware address are skipped, so the list holds only real
			// addresses.
			if (address != null && address.length > 0) {
				StringBuilder hexAddress = new StringBuilder();
				for (byte b : address) {
					// Each byte becomes two uppercase hex digits with no separators. For example,
					// bytes 0x0A and 0xFF give "0AFF".
					hexAddress.append(String.format("%02X", b));
				}
				networkInterfaces.add(hexAddress.toString());
			}
		}
		// Sorting makes the list independent of the order the system reports interfaces in. This
		// keeps the fallback UUID below and list equality in URIBuilderLicenseData.compare stable
		// across starts.
		Collections.sort(networkInterfaces);
		String storedMachineId = readMachineId();
		if (storedMachineId == null || storedMachineId.isEmpty()) {
			// A name-based UUID is deterministic: the same host name and sorted list, written as
			// "[A, B]", give the same id at every start.
			storedMachineId = UUID.nameUUIDFromBytes((hostName + networkInterfaces).getBytes(StandardCharsets.UTF_8)).toString();
		}
		machineUUID = storedMachineId;
	}

	/**
	 * The id the operating system keeps for this machine, or null when it cannot be read.
	 */
	private static String readMachineId() {
		try {
			// On Windows only the registry is asked. Its output's last whitespace-separated word
			// counts as the id if it contains a dash, else null; the Linux files are never tried
			// there.
			if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				Process process = new ProcessBuilder("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid").start();
				try (InputStream output = process.getInputStream()) {
					String[] words = new String(output.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+");
					return words.length > 0 && words[words.length - 1].contains("-") ? words[words.length - 1] : null;
				}
			}
			for (String machineIdFile : new String[] {"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
				Path machineIdPath = Path.of(machineIdFile);
				if (Files.isReadable(machineIdPath)) {
					// An empty file yields "", which the constructor treats like null.
					return Files.readString(machineIdPath).trim();
				}
			}
		} catch (IOException e) {
			// Only IOException is caught; the caller then falls back to the derived UUID.
			System.out.println("machine id not readable: " + e.getMessage());
		}
		return null;
	}

	public String getHostName() {
		return hostName;
	}

	public ArrayList<String> getNetworkInterfaces() {
		return networkInterfaces;
	}

	public String getMachineUUID() {
		return machineUUID;
	}
}
