// Stand-in for the phone's (DoJa) runtime: an image of palette indices drawn through a live Palette.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Keeps the GIF's palette indices and rebuilds the ARGB pixels only when the palette object or its
 * version changes, so setEntry and setPalette show on the next draw.
 */
public class PalettedImage extends Image {
	final int[] index;
	final int transparent;
	Palette palette;
	Palette drawnPalette;
	int drawnVersion;

	PalettedImage(BufferedImage gif) {
		super(new BufferedImage(gif.getWidth(), gif.getHeight(), BufferedImage.TYPE_INT_ARGB));
		index = gif.getRaster().getPixels(0, 0, gif.getWidth(), gif.getHeight(), (int[]) null);
		IndexColorModel model = (IndexColorModel) gif.getColorModel();
		int[] colors = new int[model.getMapSize()];
		model.getRGBs(colors);
		palette = new Palette(colors);
		transparent = model.getTransparentPixel();
	}

	/** Decodes a GIF; its transparent index (graphic control extension) stays transparent. */
	public static PalettedImage createPalettedImage(byte[] data) throws IOException {
		return createPalettedImage(new ByteArrayInputStream(data));
	}

	public static PalettedImage createPalettedImage(InputStream in) throws IOException {
		return new PalettedImage(ImageIO.read(in));
	}

	public Palette getPalette() {
		return palette;
	}

	public void setPalette(Palette palette) {
		this.palette = palette;
	}

	BufferedImage pixels() {
		if (drawnPalette != palette || drawnVersion != palette.version) {
			int[] out = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < index.length; i++) {
				int k = index[i];
				out[i] = (k == transparent || k >= palette.colors.length) ? 0 : 0xFF000000 | palette.colors[k];
			}
			drawnPalette = palette;
			drawnVersion = palette.version;
		}
		return image;
	}
}
