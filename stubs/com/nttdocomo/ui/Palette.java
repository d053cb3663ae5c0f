// Stand-in for the phone's (DoJa) runtime: a colour table; PalettedImage draws with its current entries.
package com.nttdocomo.ui;

public class Palette {
	final int[] colors;
	int version;

	public Palette(int[] colors) {
		this.colors = colors.clone();
	}

	public int getEntry(int i) {
		return colors[i];
	}

	public void setEntry(int i, int color) {
		colors[i] = color;
		version++;
	}

	public int getEntryCount() {
		return colors.length;
	}
}
