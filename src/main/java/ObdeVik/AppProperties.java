/*
 * Keeps application settings in a static Properties object that is read from and written to an XML
 * file in the AppData folder under the application folder. loadProperties must run first, because
 * appProp stays null until then. getProperty falls back to each enum constant's default, so a
 * missing file or key still gives a value. storeProperties writes the current values back to disk.
 */
package ObdeVik;

import PririTix.PririTixContribution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class AppProperties {
	
	private static String propertiesFileName = "properties.xml";
	/**
	 * Null until loadProperties runs; setProperty, getProperty and storeProperties all dereference
	 * it.
	 */
	private static Properties appProp;
	
	public static enum PropertiesFields{
		/**
		 * The label is the key in the XML file; the default is returned while that key is absent,
		 * so an empty store gives port "9450".
		 */
		licenseServerPort ("LicenseServerPort", "9450");
		
		private final String label;
		private final String defaultValue;
		
		private PropertiesFields(String label, String defaultValue) {
			this.label = label;
			this.defaultValue = defaultValue;
		}
	}	
	
	
	public static void loadProperties() throws IOException{
		// A new object is made on each call, so values from an earlier load or set are dropped; if
		// the file does not exist it stays empty and every getter returns defaults.
		appProp = new Properties();
		File propertiesFile = new File(getStoredPropertiesPath());
		if (propertiesFile != null && propertiesFile.exists()) {
			try {
				appProp.loadFromXML(new FileInputStream(propertiesFile));
			}
			catch(InvalidPropertiesFormatException e) {
				throw e;
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
		}
	}

	
	public static void storeProperties() throws IOException {
		File propertiesFile = new File(getStoredPropertiesPath());  
		/* DEV ENVIRONMENT: To ensure the AppData folder is created in the target folder the first */
		/* time the app runs in development mode, but not in the user-version, so only if in AppData folder is written: */
		String devAppDataFolderPath = "C:\\Users\\Gebruiker\\OneDrive - Example Org\\Documenten\\Projects\\Eigen Programma's\\Java Eclipse\\ISee_Ui_LicenseServer\\target\\AppData";
		File devAppDataFolder = new File (devAppDataFolderPath);
		// The folder is made only when the properties file would sit directly in that fixed folder
		// and it is absent; mkdir creates just the last level.
		if (propertiesFile.getParentFile().equals(devAppDataFolder) && (!devAppDataFolder.exists())) {
			devAppDataFolder.mkdir();
		}
		if (!propertiesFile.exists()) {
			// createNewFile needs the parent folder to exist, otherwise it throws IOException.
			propertiesFile.createNewFile();
		}
		try (FileOutputStream propertiesOutput = new FileOutputStream(propertiesFile)) {
			// Writes every current entry, replacing the file's contents, with the given text as
			// the XML comment; storeToXML leaves the stream open, so it is closed here.
			appProp.storeToXML(propertiesOutput, "Do not adjust these settings!");
		}
		catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	
	public static void setProperty(PropertiesFields field, String newValue) {
		appProp.setProperty(field.label, newValue);
	}

	
	public static String getProperty(PropertiesFields field) {
		return appProp.getProperty(field.label, field.defaultValue);
	}

	
	private static String getStoredPropertiesPath() {
		// No separator is inserted, so the application folder path must already end with one.
		String storedPropsFilePath = PririTixContribution.getApplicationFolderPath() + 
										"AppData" + File.separator + propertiesFileName;       
		return storedPropsFilePath; 
	}
	
}
