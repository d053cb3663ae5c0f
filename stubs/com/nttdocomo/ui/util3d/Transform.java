// Stand-in for the phone's (DoJa) runtime: a 3D transform whose calls are accepted and unused.
package com.nttdocomo.ui.util3d;

public class Transform {
	public void setIdentity() {
	}

	public void translate(float x, float y, float z) {
	}

	public void rotate(float x, float y, float z, float angle) {
	}

	public void scale(float x, float y, float z) {
	}

	public void lookAt(Vector3D position, Vector3D target, Vector3D up) {
	}
}
