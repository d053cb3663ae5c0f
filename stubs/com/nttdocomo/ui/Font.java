// Stand-in for the phone's (DoJa) runtime: every font type is one 12 px java.awt font.
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
	static final Font DEFAULT = new Font();

	final java.awt.Font awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
	final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);

	/** Takes the type codes 0x70000400, 0x70000100 and 0x70000200 (and any other). */
	public static Font getFont(int type) {
		return DEFAULT;
	}

	public int stringWidth(String text) {
		return metrics.stringWidth(text);
	}

	public int getHeight() {
		return metrics.getHeight();
	}

	public int getAscent() {
		return metrics.getAscent();
	}

	public int getDescent() {
		return metrics.getDescent();
	}
}
