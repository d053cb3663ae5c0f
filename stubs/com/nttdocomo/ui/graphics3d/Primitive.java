// Stand-in for the phone's (DoJa) runtime: a primitive list that keeps the arrays the game fills and renders nothing.
package com.nttdocomo.ui.graphics3d;

public class Primitive extends Object3D {
	final int[] vertex;
	final int[] normal;
	final int[] color;
	final int[] textureCoord;
	final int[] pointSprite;

	/**
	 * type 1 points, 2 lines, 3 triangles, 4 quads (that many vertices each), 5 point sprites (one);
	 * format: normals 0x0200 per face, 0x0300 per vertex; colours 0x0400 one, 0x0800 per face;
	 * 0x3000 texture coordinates per vertex, or for point sprites one 8-int record per sprite (0x1000 one record).
	 */
	public Primitive(int type, int format, int count) {
		int vertices = type == 5 ? count : count * type;
		vertex = new int[vertices * 3];
		normal = new int[(format & 0x0300) == 0x0200 ? count * 3 : (format & 0x0300) == 0x0300 ? vertices * 3 : 0];
		color = new int[(format & 0x0C00) == 0x0400 ? 1 : (format & 0x0C00) == 0x0800 ? count : 0];
		textureCoord = new int[type != 5 && (format & 0x3000) == 0x3000 ? vertices * 2 : 0];
		pointSprite = new int[type != 5 ? 0 : (format & 0x3000) == 0x3000 ? count * 8 : 8];
	}

	public int[] getVertexArray() {
		return vertex;
	}

	public int[] getNormalArray() {
		return normal;
	}

	public int[] getColorArray() {
		return color;
	}

	public int[] getTextureCoordArray() {
		return textureCoord;
	}

	public int[] getPointSpriteArray() {
		return pointSprite;
	}

	public void setTexture(Texture texture) {
	}

	public void setTransparency(float transparency) {
	}

	public void setPerspectiveCorrectionEnabled(boolean enabled) {
	}
}
