/*
 * Shared sizes and spacers for the dialogs of the license server.
 */
package Style;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;

public class GUI {

	/**
	 * Size of a text field that holds a short number, such as a port or a number of days.
	 */
	public static Dimension getSizeIntTextField() {
		return new Dimension(60, 22);
	}

	public static Component createSmallHorizontalSpacing() {
		return Box.createRigidArea(new Dimension(5, 0));
	}

	public static Component createHorizontalGlue() {
		return Box.createHorizontalGlue();
	}

	public static Component createVerticalSpacing() {
		return Box.createRigidArea(new Dimension(0, 5));
	}
}
