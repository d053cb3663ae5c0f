// Stand-in for the phone's (DoJa) runtime: phone attributes (the backlight) are accepted and ignored.
package com.nttdocomo.ui;

public class PhoneSystem {
	public static void setAttribute(int attribute, int value) {
	}
}
