/*
 * The start of the license server: builds the main window on the Swing thread and shows it.
 */
package PririTix;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PririTix_AppWindow {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame(ISee_Ui_LicenserServerView.APPLICATION_NAME);
				ISee_Ui_LicenserServerView view = new ISee_Ui_LicenserServerView();
				// The contribution loads the properties before anything reads the server's port.
				PririTixContribution contribution = new PririTixContribution(view, frame);
				view.build(contribution, frame);
				view.setFrameVisible(true);
			}
		});
	}
}
