// Stand-in for the phone's (DoJa) runtime: images are decoded with javax.imageio; sounds are silent.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;

/**
 * Decodes images at once with ImageIO into ARGB pixels; getSound ignores its data and returns a
 * sound that holds nothing, unlike DoJa, which builds a playable sound.
 */
public class MediaManager {
	/** location is "resource:///NAME". */
	public static MediaImage getImage(String location) throws IOException {
		return image(Connector.openDataInputStream(location));
	}

	public static MediaImage getImage(byte[] data) throws IOException {
		return image(new ByteArrayInputStream(data));
	}

	static MediaImage image(InputStream in) throws IOException {
		BufferedImage decoded = ImageIO.read(in);
		Image image = new Image(new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB));
		image.image.createGraphics().drawImage(decoded, 0, 0, null);
		return () -> image;
	}

	public static MediaSound getSound(byte[] data) {
		return new MediaSound() {
		};
	}
}
