// Stand-in for the phone's (DoJa) runtime: an animation table that holds nothing.
package com.nttdocomo.ui.graphics3d;

public class ActionTable extends Object3D {
}
