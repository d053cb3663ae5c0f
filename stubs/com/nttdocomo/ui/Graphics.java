// Stand-in for the phone's (DoJa) runtime: 2D drawing on a java.awt image. It is also the
// Graphics3D of the canvas, which renders nothing.
package com.nttdocomo.ui;

import com.nttdocomo.ui.graphics3d.Graphics3D;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

public class Graphics implements Graphics3D {
	final Graphics2D g;
	final Canvas canvas;
	int flipMode;

	Graphics(BufferedImage target, Canvas canvas) {
		g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.setFont(Font.DEFAULT.awt);
		this.canvas = canvas;
	}

	public static int getColorOfRGB(int r, int g, int b) {
		return getColorOfRGB(r, g, b, 255);
	}

	public static int getColorOfRGB(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	public void setColor(int color) {
		g.setColor(new Color(color, true));
	}

	public void setFont(Font font) {
		g.setFont(font.awt);
	}

	/** Bit 0 mirrors x, bit 1 mirrors y. */
	public void setFlipMode(int mode) {
		flipMode = mode;
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void setPixel(int x, int y) {
		g.fillRect(x, y, 1, 1);
	}

	public void drawString(String text, int x, int y) {
		g.drawString(text, x, y);
	}

	public void drawChars(char[] text, int x, int y, int off, int len) {
		g.drawChars(text, off, len, x, y);
	}

	/** Draws the source rectangle sx,sy,w,h at x,y, mirrored as the flip mode says. */
	public void drawImage(Image image, int x, int y, int sx, int sy, int w, int h) {
		int x1 = (flipMode & 1) == 0 ? x : x + w;
		int y1 = (flipMode & 2) == 0 ? y : y + h;
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, image.alpha / 255f));
		g.drawImage(image.pixels(), x1, y1, 2 * x + w - x1, 2 * y + h - y1, sx, sy, sx + w, sy + h, null);
		g.setComposite(AlphaComposite.SrcOver);
	}

	/**
	 * Fills x,y,w,h; destination pixel (u,v) shows source pixel ((m0*u+m1*v+m2)>>12, (m3*u+m4*v+m5)>>12).
	 */
	public void drawImage(Image image, int[] m, int x, int y, int w, int h) {
		// Maps the centre u+0.5 to m*u+m2 (plus half a 4096th), whose floor is the pixel Java's nearest sampling takes.
		AffineTransform toSource = new AffineTransform(m[0] / 4096.0, m[3] / 4096.0, m[1] / 4096.0, m[4] / 4096.0,
				(m[2] - (m[0] + m[1]) / 2.0 + 0.5) / 4096.0, (m[5] - (m[3] + m[4]) / 2.0 + 0.5) / 4096.0);
		try {
			toSource.invert();
		} catch (NoninvertibleTransformException e) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.clipRect(x, y, w, h);
		g2.translate(x, y);
		g2.transform(toSource);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, image.alpha / 255f));
		g2.drawImage(image.pixels(), 0, 0, null);
		g2.dispose();
	}

	public void lock() {
	}

	/** On the canvas, pushes the frame to the window. */
	public void unlock(boolean forced) {
		if (canvas != null) canvas.push();
	}

	public void dispose() {
	}
}
