/*
 * Shows an error to the user in a modal dialog.
 */
package IC_ErrorHandling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ThrowErrorMessage {

	/**
	 * Opens a modal dialog with the exception's message and, below it, the scrollable details;
	 * the dialog's content is no larger than maxSize. logFolder is where a log would be kept; it is
	 * not written.
	 */
	public static void showMessage(JFrame parentFrame, Exception e, String title, Path logFolder, Dimension maxSize) {
		JTextArea details = new JTextArea(ExceptionMessage.toString(e));
		details.setEditable(false);
		JScrollPane detailsScrollPane = new JScrollPane(details);
		JPanel messagePanel = new JPanel(new BorderLayout(0, 5));
		messagePanel.add(new JLabel(String.valueOf(e.getMessage())), BorderLayout.NORTH);
		messagePanel.add(detailsScrollPane, BorderLayout.CENTER);
		Dimension preferredSize = messagePanel.getPreferredSize();
		messagePanel.setPreferredSize(new Dimension(Math.min(preferredSize.width, maxSize.width),
				Math.min(preferredSize.height, maxSize.height)));
		JOptionPane.showMessageDialog(parentFrame, messagePanel, title, JOptionPane.ERROR_MESSAGE);
	}
}
