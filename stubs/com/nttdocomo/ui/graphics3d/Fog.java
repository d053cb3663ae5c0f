// Stand-in for the phone's (DoJa) runtime: fog settings, accepted and unused.
package com.nttdocomo.ui.graphics3d;

public class Fog {
	public void setMode(int mode) {
	}

	public void setLinear(float near, float far) {
	}

	public void setColor(int color) {
	}
}
