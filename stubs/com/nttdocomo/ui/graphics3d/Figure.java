// Stand-in for the phone's (DoJa) runtime: a 3D model that holds nothing.
package com.nttdocomo.ui.graphics3d;

public class Figure extends Object3D {
	public void setAction(ActionTable action, int index) {
	}

	public void setTime(int time) {
	}
}
