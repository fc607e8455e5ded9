/*
 * Reads and scales the icons of the window and the toolbars.
 */
package IC_Image;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageIconTools {

	/**
	 * Reads an image from the stream and closes it; an unreadable image is an IOException.
	 */
	public static ImageIcon getIcon(InputStream imageStream) throws IOException {
		try (InputStream stream = imageStream) {
			BufferedImage image = ImageIO.read(stream);
			if (image == null) {
				throw new IOException("The stream holds no readable image");
			}
			return new ImageIcon(image);
		}
	}

	/**
	 * Scales the icon to size; with keepAspectRatio the icon fits inside size without distortion.
	 */
	public static ImageIcon getScaledImageIcon(ImageIcon icon, boolean keepAspectRatio, Dimension size) {
		int width = size.width;
		int height = size.height;
		if (keepAspectRatio) {
			double scale = Math.min((double) size.width / icon.getIconWidth(), (double) size.height / icon.getIconHeight());
			width = Math.max(1, (int) Math.round(icon.getIconWidth() * scale));
			height = Math.max(1, (int) Math.round(icon.getIconHeight() * scale));
		}
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
