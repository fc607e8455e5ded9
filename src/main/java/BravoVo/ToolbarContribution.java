/*
 * Turns toolbar button presses into calls on the license server socket and on the license
 * contribution class, and keeps toolbar button visibility in line with server and license state.
 * Instance methods handle presses and use the view given at construction. Static methods change
 * visibility through the toolbar view, so other code can call them without an instance. Both start
 * and stop re-read the server state afterwards, so the visible start/stop button follows the
 * actual result rather than the press.
 */
package BravoVo;

import PririTix.PririTixContribution;
import PririTix.ISee_Ui_LicenserServerView;

import DallaVan.LicenseServer;

import SyroTro.LicenseKey;

import URILicense.URILicenseData;

import java.io.IOException;

public class ToolbarContribution {
	
	private ISee_Ui_LicenserServerView view;
	
	
	public ToolbarContribution(ISee_Ui_LicenserServerView view) {
		this.view = view;
	}	
	
	
	public void startServerButtonPressed() {
		LicenseServer.startLicenseServer();
		// Visibility is taken from isRunning rather than assumed, so if starting did not succeed
		// the start button stays shown.
		updateServerRunningState();
	}
	
	
	public void stopServerButtonPressed() {
		try {
			LicenseServer.stopLicenseServer();
		} catch (IOException e) {
			// The IOException is passed to throwError, and the buttons are still refreshed after
			// it.
			PririTixContribution.throwError(e, false);
		}
		updateServerRunningState();
	}
	
	
	/**
	 * Exactly one of the start and stop buttons is visible in each branch.
	 */
	public static void updateServerRunningState() {
		if (LicenseServer.isRunning()) {
			ToolbarView.setButtonStartServerVisible(false);
			ToolbarView.setButtonStopServerVisible(true);
		}
		else {
			ToolbarView.setButtonStartServerVisible(true);
			ToolbarView.setButtonStopServerVisible(false);
		}
	}
	
	
	public void serverSettingsButtonPressed() {
		view.openServerSettingsWindow();
	}
	
	
	public void requestLicenseKeyButtonPressed() {
		PririTixContribution.requestNewLicense();
	}
	
	
	public void addLicenseKeyButtonPressed() {
		PririTixContribution.addNewLicense();
	}

	
	public void requestDeactivateLicenseKeyButtonPressed() {
		PririTixContribution.requestDeactivateSelectedLicenseKey();
	}
	
	
	public void deactivateLicenseKeyButtonPressed() {
		PririTixContribution.deactivateLicenseKey();
	}

	
	public void removeLicenseKeyButtonPressed() {
		PririTixContribution.removeSelectedLicenseKey();
	}

	
	public void addClientButtonPressed() {
		// The selection is cleared before addClient is called, so that call runs with no row
		// selected in the view.
		view.clearTableSelection(); 
		PririTixContribution.addClient();
	}

	
	public void removeClientButtonPressed() {
		PririTixContribution.removeClient();
	}
	
	
	
	/**
	 * Chooses which of two license buttons to show. Expired, Deactivated or Invalid and not
	 * commuted shows only Remove. Valid shows only Request Deactivate, whatever the commuted flag.
	 * Any other case hides both, for example Expired but commuted, another status, or a null key.
	 */
	public static void setLicenseButtonToolbarForStatus(LicenseKey licenseKey) {
		if (licenseKey != null) {
			if (((licenseKey.getLicenseStatus() == URILicenseData.LicenseStatus.Expired) 
				|| (licenseKey.getLicenseStatus() == URILicenseData.LicenseStatus.Deactivated) 
				|| (licenseKey.getLicenseStatus() == URILicenseData.LicenseStatus.Invalid)) 
				&& (! licenseKey.isCommuted())) {
					ToolbarView.setButtonRequestDeactivateLicenseVisible(false);
					ToolbarView.setButtonRemoveLicenseVisible(true);
			}
			else {
				if (licenseKey.getLicenseStatus() == URILicenseData.LicenseStatus.Valid) {
					ToolbarView.setButtonRequestDeactivateLicenseVisible(true);
					ToolbarView.setButtonRemoveLicenseVisible(false);						
				} 
				else {
					ToolbarView.setButtonRequestDeactivateLicenseVisible(false);
					ToolbarView.setButtonRemoveLicenseVisible(false);																
				}
			}
		}
		else {
			ToolbarView.setButtonRequestDeactivateLicenseVisible(false);
			ToolbarView.setButtonRemoveLicenseVisible(false);
		}				
	}
	
	
	/**
	 * Pass-through to the toolbar view, static so it can be called without a contribution
	 * instance.
	 */
	public static void setClientRemoveButtonVisible(boolean bVisible) {
		ToolbarView.setButtonRemoveClientVisible(bVisible);	
	}
	
	
	public static void setClientRemoveButtonEnabled(boolean bEnabled) {
		ToolbarView.setButtonRemoveClientenabled(bEnabled);
	}
	
	
	
}
