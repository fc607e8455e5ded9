/*
 * Reads class-path resources and files as streams and bytes.
 */
package IC_File;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class FileTools {

	public static InputStream getResourceInputStream(ClassLoader classLoader, String resourcePath) throws IOException {
		InputStream resourceStream = classLoader.getResourceAsStream(resourcePath);
		if (resourceStream == null) {
			throw new IOException("Resource not found: " + resourcePath);
		}
		return resourceStream;
	}

	public static byte[] getResourceAsByteArray(ClassLoader classLoader, String resourcePath) throws IOException {
		try (InputStream resourceStream = getResourceInputStream(classLoader, resourcePath)) {
			return resourceStream.readAllBytes();
		}
	}

	/**
	 * Returns the file's content, or null when the file does not exist.
	 */
	public static byte[] getFileAsByteArray(File file) throws IOException {
		if (file == null || !file.isFile()) {
			return null;
		}
		return Files.readAllBytes(file.toPath());
	}
}
