/*
 * Shows modal Swing file dialogs for picking license, license request and deactivation files, each
 * limited to one extension. Each public method builds its extension filter, turns the suggested
 * name into a bare file name carrying that extension, runs the shared dialog, and appends the
 * extension to the chosen file when its name lacks it. Each returns null when the user cancels.
 */
package File;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

public class URILicenseFileBrowser {

	
	public static File getLicenseRequestChooser(JFrame parentFrame, final String initialFileName, String dialogTitle, String approveButtonText) {
		final FileNameExtensionFilter licenseRequestFileNameExtensionFilter = getLicenseRequestExtensionFilter();
		// For example, "pc01" becomes "pc01.license_request", resolved against the working
		// directory; the next line keeps only the name, so the dialog gets no parent path.
		File initialLicenseRequestFile = addExtension(new File(initialFileName), licenseRequestFileNameExtensionFilter);
		initialLicenseRequestFile = new File(initialLicenseRequestFile.getName());
		
		File licenseRequestFile = getFileChooser(parentFrame, initialLicenseRequestFile, new FileNameExtensionFilter[] { licenseRequestFileNameExtensionFilter }, dialogTitle, approveButtonText, JFileChooser.FILES_ONLY);		
		// Runs again on the user's choice, so typing "pc01" in the dialog still yields a path
		// ending in ".license_request"; a cancelled dialog passes through as null.
		licenseRequestFile = addExtension(licenseRequestFile, licenseRequestFileNameExtensionFilter);
		
		return licenseRequestFile;
	}
	
	public static File getLicenseChooser(JFrame parentFrame, String initialFileName, String dialogTitle, String approveButtonText) {
		final FileNameExtensionFilter licenseFileNameExtensionFilter = getLicenseExtensionFilter();
	
		System.out.println("initialFileName: " + initialFileName);
		
		File initialLicenseFile = null;
		// A null or empty name leaves the initial file null, so the dialog opens with nothing
		// preselected; the other three public methods build a File from the name directly.
		if (initialFileName != null && !initialFileName.isEmpty()) {
			initialLicenseFile = addExtension(new File(initialFileName), licenseFileNameExtensionFilter);
			initialLicenseFile = new File(initialLicenseFile.getName());
			
			System.out.println("initialLicenseFile abspath: " + initialLicenseFile.getAbsolutePath());
		} 
		
		File licenseFile = getFileChooser(parentFrame, initialLicenseFile, new FileNameExtensionFilter[] { licenseFileNameExtensionFilter }, dialogTitle, approveButtonText, JFileChooser.FILES_ONLY);		
		licenseFile = addExtension(licenseFile, licenseFileNameExtensionFilter);
		
		return licenseFile;
	}
	
	public static File getLicenseDeactivateRequestChooser(JFrame parentFrame, final String initialFileName, String dialogTitle, String approveButtonText) {
		final FileNameExtensionFilter licenseDeactivateRequestFileNameExtensionFilter = getLicenseDeactivateRequestExtensionFilter();
		File initialLicenseDeactivateRequestFile = addExtension(new File(initialFileName), licenseDeactivateRequestFileNameExtensionFilter);
		initialLicenseDeactivateRequestFile = new File(initialLicenseDeactivateRequestFile.getName());
		
		File licenseDeactivateRequestFile = getFileChooser(parentFrame, initialLicenseDeactivateRequestFile, new FileNameExtensionFilter[] {licenseDeactivateRequestFileNameExtensionFilter}, dialogTitle, approveButtonText, JFileChooser.FILES_ONLY);
		licenseDeactivateRequestFile = addExtension(licenseDeactivateRequestFile, licenseDeactivateRequestFileNameExtensionFilter);
				
		return licenseDeactivateRequestFile;
	}
	
	public static File getLicenseDeactivateChooser(JFrame parentFrame, final String initialFileName, String dialogTitle, String approveButtonText) {
		final FileNameExtensionFilter licenseDeactivateFileNameExtensionFilter = getLicenseDeactivateExtensionFilter();
		File initialLicenseDeactivateFile = addExtension(new File(initialFileName), licenseDeactivateFileNameExtensionFilter);
		initialLicenseDeactivateFile = new File(initialLicenseDeactivateFile.getName());
		
		File licenseDeactivateFile = getFileChooser(parentFrame, initialLicenseDeactivateFile, new FileNameExtensionFilter[] {licenseDeactivateFileNameExtensionFilter}, dialogTitle, approveButtonText, JFileChooser.FILES_ONLY);
		licenseDeactivateFile = addExtension(licenseDeactivateFile, licenseDeactivateFileNameExtensionFilter);
				
		return licenseDeactivateFile;
	}
	
	private static File getFileChooser(JFrame parentFrame, File initialFile, final FileNameExtensionFilter[] fileFilters, String dialogTitle, String approveButtonText, int fileChooserMode) {
		JFileChooser fileChooser = new JFileChooser();
		// A directory sets where the dialog starts; anything else, null included, is handed to
		// setSelectedFile as the preselection.
		if (initialFile != null && initialFile.isDirectory()) {
			fileChooser.setCurrentDirectory(initialFile);
		} else {
			fileChooser.setSelectedFile(initialFile);
		}
		fileChooser.setDialogTitle(dialogTitle);
		fileChooser.setMultiSelectionEnabled(false);
		if (fileFilters != null) {
			for (FileNameExtensionFilter filter : fileFilters) {
				fileChooser.addChoosableFileFilter(filter);
			}
			fileChooser.setFileFilter(fileFilters[0]); // Set the first file filter as default.
		}
		
		fileChooser.setFileSelectionMode(fileChooserMode);
		
		// showDialog blocks until the dialog closes; only the approve button yields a file, while
		// cancel, close or an error leave null.
		int returnVal = fileChooser.showDialog(parentFrame, approveButtonText);
		File file = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
		}
		
		return file;
	}
	
	private static File addExtension(File file, FileNameExtensionFilter extFilter) {
		// Only the filter's first extension is used. The test is a plain suffix match on the name,
		// with no dot checked, and on a miss "." plus the extension is added to the absolute path,
		// so a relative file comes back absolute.
		String ext = extFilter.getExtensions()[0];
		if (file != null && !file.getName().endsWith(ext)) {
			file = new File(file.getAbsolutePath() + "." + ext);
		}
		
		return file;
	}
		
	/**
	 * The description shown in the dialog's filter list embeds the same extension the filter
	 * accepts; the three methods below follow the same pattern.
	 */
	private static FileNameExtensionFilter getLicenseRequestExtensionFilter() {
		return new FileNameExtensionFilter("license request files (*." + "license_request" + ")", "license_request");
	}
	
	private static FileNameExtensionFilter getLicenseExtensionFilter() {
		return new FileNameExtensionFilter("license files (*." + "license" + ")", "license");
	}
	
	private static FileNameExtensionFilter getLicenseDeactivateRequestExtensionFilter() {
		return new FileNameExtensionFilter("license deactivation request files (*." + "deactivate_request" + ")", "deactivate_request");
	}
	
	private static FileNameExtensionFilter getLicenseDeactivateExtensionFilter() {
		return new FileNameExtensionFilter("license deactivation files (*." + "deactivate" + ")", "deactivate");
	}
	
}
