// Stand-in for the phone's (DoJa) runtime: a 3D vector, accepted and unused.
package com.nttdocomo.ui.util3d;

public class Vector3D {
	public void set(float x, float y, float z) {
	}
}
