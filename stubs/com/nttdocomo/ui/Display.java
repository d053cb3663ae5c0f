// Stand-in for the phone's (DoJa) runtime: the display holding the current canvas.
package com.nttdocomo.ui;

public class Display {
	static Canvas current;

	public static void setCurrent(Canvas canvas) {
		current = canvas;
	}

	public static Canvas getCurrent() {
		return current;
	}
}
