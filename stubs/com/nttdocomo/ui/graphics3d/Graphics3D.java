// Stand-in for the phone's (DoJa) runtime: 3D rendering is not rebuilt; every call is accepted and draws nothing.
package com.nttdocomo.ui.graphics3d;

import com.nttdocomo.ui.util3d.Transform;

public interface Graphics3D {
	default void setPerspectiveView(float near, float far, float angle) {
	}

	default void setClipRectFor3D(int x, int y, int w, int h) {
	}

	default void resetLights() {
	}

	default void setFog(Fog fog) {
	}

	default void setTransform(Transform transform) {
	}

	default void renderObject3D(Object3D object, Transform transform) {
	}

	default void flushBuffer() {
	}
}
