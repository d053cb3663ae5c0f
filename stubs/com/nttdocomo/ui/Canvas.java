// Stand-in for the phone's (DoJa) runtime: the 240x240 screen, its soft-key labels and key events.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Canvas {
	static {
		Schemes.register();
	}

	final BufferedImage screen = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
	final BufferedImage frame = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
	final String[] softLabels = {"", ""};
	Runnable frameListener;

	public Graphics getGraphics() {
		return new Graphics(screen, this);
	}

	/** The last frame pushed by Graphics.unlock(true); the window paints it (synchronize on it while reading). */
	public BufferedImage getFrame() {
		return frame;
	}

	/** Runs after every pushed frame. */
	public void setFrameListener(Runnable listener) {
		frameListener = listener;
	}

	public void setSoftLabel(int key, String label) {
		softLabels[key] = label;
	}

	public String getSoftLabel(int key) {
		return softLabels[key];
	}

	/** Accepts the request; no text input is offered. */
	public void imeOn(String text, int displayMode, int inputMode) {
	}

	public void processEvent(int type, int param) {
	}

	public void processIMEEvent(int type, String text) {
	}

	void push() {
		synchronized (frame) {
			screen.copyData(frame.getRaster());
		}
		if (frameListener != null) frameListener.run();
	}
}
