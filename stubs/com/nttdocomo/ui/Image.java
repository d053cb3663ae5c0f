// Stand-in for the phone's (DoJa) runtime: an image held as a java.awt BufferedImage.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class Image {
	static {
		ImageIO.setUseCache(false);
	}

	final BufferedImage image;
	int alpha = 255;

	Image(BufferedImage image) {
		this.image = image;
	}

	public static Image createImage(int w, int h) {
		return new Image(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
	}

	/** The pixels drawn from this image. */
	BufferedImage pixels() {
		return image;
	}

	public Graphics getGraphics() {
		return new Graphics(image, null);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** Opacity 0-255 used when this image is drawn. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void dispose() {
	}
}
