// Stand-in for the phone's (DoJa) runtime: a 3D object; nothing is rendered.
package com.nttdocomo.ui.graphics3d;

import java.io.InputStream;

public class Object3D {
	/** The game loads only a texture (world.bmp) this way. */
	public static Object3D createInstance(byte[] data) {
		return new Texture();
	}

	public static Object3D createInstance(InputStream in) {
		return new Texture();
	}

	public void setBlendMode(int mode) {
	}

	public void dispose() {
	}
}
