// Stand-in for the phone's (DoJa) runtime: a texture that holds nothing.
package com.nttdocomo.ui.graphics3d;

public class Texture extends Object3D {
}
