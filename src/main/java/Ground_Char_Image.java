/*
 * Loads one character sheet from a packed block and draws its frames. Load builds a paletted GIF
 * in memory from the block's image data and one color variant. It then unpacks three tables:
 * source rectangles (m_SA), figures that place a rectangle with an offset and flip (m_FA), and
 * motions of up to eight timed figures (m_MA), plus each color variant as a Palette. Draw_Figure
 * resolves a figure to its rectangle and hands it to Draw_Source, which swaps the image palette on
 * each call. Load must therefore run before drawing, and Free puts the base palette back before
 * disposing the image.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Palette;
import com.nttdocomo.ui.PalettedImage;

class Ground_Char_Image {

	public int m_Index;

	PalettedImage m_Image;
	Palette m_Color_Base;
	Palette[] m_Color;

	public short[][] m_SA;

	public byte[][] m_FA;

	public byte[][][] m_MA;

	void Load(int index, int color) {

		this.m_Index = index;

		// Bits 5 and 4 and the low four bits select the block; for example index 0x35 gives
		// int_Now 1, int_Palette 1 (the 16-color layout) and entry 5.
		int int_Now = (this.m_Index >> 5) & 0x1;
		int int_Palette = (this.m_Index >> 4) & 0x1;

		int int_Wk = 2;

		int int_Data = this.m_Index & 0x0F;

		byte[] byte_WkA = EC_Canvas.Get_Bloack_Data(int_Now + 1, int_Palette + 5, int_Data);

		int int_Size_GIF = cl.Get_Value(byte_WkA, int_Wk, 4);
		int_Wk += 4;

		// GIF header (13 bytes) + global color table (256 * 3 bytes, 16 * 3 for the palette
		// variant) + image data
		int int_Size_Table = (int_Palette == 0) ? 768 : 48;
		// int_Size_GIF counts four bytes of width and height that go into the header instead, so
		// those four are subtracted from the image data copied later.
		byte[] byte_IMG = new byte[13 + int_Size_Table + int_Size_GIF - 4];

		int int_Size_IMG_X = cl.Get_Value(byte_WkA, int_Wk + 0, 2);
		int int_Size_IMG_Y = cl.Get_Value(byte_WkA, int_Wk + 2, 2);

		System.arraycopy(EC_Canvas.m_GIFH, 0, byte_IMG, 0, 13);
		// Width and height are written little-endian into the size fields of the copied header.
		byte_IMG[6] = (byte) ((int_Size_IMG_X >> 0) & 0xFF);
		byte_IMG[7] = (byte) ((int_Size_IMG_X >> 8) & 0xFF);
		byte_IMG[8] = (byte) ((int_Size_IMG_Y >> 0) & 0xFF);
		byte_IMG[9] = (byte) ((int_Size_IMG_Y >> 8) & 0xFF);
		// 0xF7 declares a 256-entry global color table and 0xF3 a 16-entry one.
		if (int_Palette == 0) {
			byte_IMG[10] = (byte) 0xF7;
		} else {
			byte_IMG[10] = (byte) 0xF3;
		}

		// Image data lands after the color table, which is still empty here and is filled from the
		// chosen variant below.
		System.arraycopy(byte_WkA, int_Wk + 4, byte_IMG, 13 + int_Size_Table, int_Size_GIF - 4);
		int_Wk += int_Size_GIF;

		int int_Size_JAR = cl.Get_Value(byte_WkA, int_Wk + 0, 4);
		byte[] byte_SAA = cl.JAR_Get_Data(byte_WkA, int_Wk + 4, int_Size_JAR, "d");
		// Offsets in the unpacked table data restart at 6, past its own leading bytes.
		int_Wk = 2 + 4;

		int int_Size_SA = cl.Get_Value(byte_SAA, int_Wk, 2);
		int_Wk += 2;

		// Each rectangle is four unsigned bytes, passed unchanged to Draw_Image_X.
		m_SA = new short[int_Size_SA][4];
		for (int int_Loop = 0; int_Loop < int_Size_SA; int_Loop++) {
			m_SA[int_Loop][0] = (short) (byte_SAA[int_Wk] & 0xFF);
			int_Wk++;
			m_SA[int_Loop][1] = (short) (byte_SAA[int_Wk] & 0xFF);
			int_Wk++;
			m_SA[int_Loop][2] = (short) (byte_SAA[int_Wk] & 0xFF);
			int_Wk++;
			m_SA[int_Loop][3] = (short) (byte_SAA[int_Wk] & 0xFF);
			int_Wk++;
		}
		// Each table is followed by four bytes that are skipped.
		int_Wk += 4;

		int int_Size_FA = cl.Get_Value(byte_SAA, int_Wk, 2);
		int_Wk += 2;

		// Figure bytes stay signed: source index, flip bits, then x and y offsets that may be
		// negative.
		m_FA = new byte[int_Size_FA][4];
		for (int int_Loop = 0; int_Loop < int_Size_FA; int_Loop++) {
			m_FA[int_Loop][0] = byte_SAA[int_Wk];
			int_Wk++;
			m_FA[int_Loop][1] = byte_SAA[int_Wk];
			int_Wk++;
			m_FA[int_Loop][2] = byte_SAA[int_Wk];
			int_Wk++;
			m_FA[int_Loop][3] = byte_SAA[int_Wk];
			int_Wk++;
		}
		int_Wk += 4;

		int int_Size_MA = cl.Get_Value(byte_SAA, int_Wk, 2);
		int_Wk += 2;

		// A motion is eight (figure, duration) pairs, and a negative figure ends it early.
		m_MA = new byte[int_Size_MA][8][2];
		for (int int_Loop = 0; int_Loop < int_Size_MA; int_Loop++) {
			for (int int_Loop2 = 0; int_Loop2 < 8; int_Loop2++) {
				m_MA[int_Loop][int_Loop2][0] = byte_SAA[int_Wk];
				int_Wk++;
				m_MA[int_Loop][int_Loop2][1] = byte_SAA[int_Wk];
				int_Wk++;
			}
		}
		int_Wk += 4;

		// Palette count and colors per palette are read as signed bytes.
		int int_Size_GCK = byte_SAA[int_Wk];
		int_Wk++;

		// 0 stands for a full 256-entry palette
		int int_Size_GCO = byte_SAA[int_Wk];
		int_Wk++;
		if (int_Size_GCO == 0) {
			int_Size_GCO = 256;
		}

		m_Color = new Palette[int_Size_GCK];
		int[] tmp_Int = new int[int_Size_GCO];

		int int_Wk2 = int_Wk;
		for (int int_Loop = 0; int_Loop < int_Size_GCK; int_Loop++) {
			for (int int_Loop2 = 0; int_Loop2 < int_Size_GCO; int_Loop2++) {
				// Colors are stored three bytes each in blue, green, red order, hence the reversed
				// offsets; the variants sit back to back.
				tmp_Int[int_Loop2] = Graphics.getColorOfRGB(byte_SAA[int_Wk2 + 2] & 0xFF, byte_SAA[int_Wk2 + 1] & 0xFF,
						byte_SAA[int_Wk2 + 0] & 0xFF);
				int_Wk2 += 3;
			}
			m_Color[int_Loop] = new Palette(tmp_Int);
		}

		// The GIF table is seeded from variant color, swapping each triple into red, green, blue
		// order; with 16 colors, variant 2 starts 2 * 3 * 16 = 96 bytes past int_Wk.
		int_Wk2 = int_Wk + color * 3 * int_Size_GCO;
		for (int int_Loop = 0; int_Loop < int_Size_GCO; int_Loop++) {
			byte_IMG[13 + int_Loop * 3 + 0] = byte_SAA[int_Wk2 + (int_Loop * 3) + 2];
			byte_IMG[13 + int_Loop * 3 + 1] = byte_SAA[int_Wk2 + (int_Loop * 3) + 1];
			byte_IMG[13 + int_Loop * 3 + 2] = byte_SAA[int_Wk2 + (int_Loop * 3) + 0];
		}

		m_Image = cl.Create_Palette_Image(byte_IMG);
		// The palette built from the GIF is kept so Free can restore it after Draw_Source has
		// swapped in variants.
		m_Color_Base = m_Image.getPalette();

	}

	void Free() {

		if (m_Color_Base != null) {
			if (m_Image != null) {
				m_Image.setPalette(m_Color_Base);

			}
		}
		m_Color_Base = null;

		if (m_Image != null) {
			m_Image.dispose();
		}
		m_Image = null;

		if (m_Color != null) {
			for (int int_Loop = m_Color.length - 1; int_Loop >= 0; int_Loop--) {
				m_Color[int_Loop] = null;
			}
			m_Color = null;
		}

		m_MA = null;

		m_FA = null;

		m_SA = null;

	}

	void Draw_Source(Graphics g, int source, int x, int y, int flip, int color) {

		// The palette is set on every call because all variants share one image, and the last one
		// set stays active.
		m_Image.setPalette(m_Color[color]);

		cl.Draw_Image_X(g, x, y, m_Image, m_SA[source][0], m_SA[source][1], m_SA[source][2], m_SA[source][3], flip);

	}

	void Draw_Figure(Graphics g, int figure, int x, int y, int flip, int color) {

		// Flip bits combine by XOR and are masked to two bits, so a figure stored with flip 1 and
		// drawn with flip 1 comes out unflipped; the figure's offsets shift the target point.
		Draw_Source(g, m_FA[figure][0], x + m_FA[figure][2], y + m_FA[figure][3], (flip ^ m_FA[figure][1]) & 3, color);
	}

	int Get_Figure_Index(int motion, int frame) {
		int index = 0;
		// Durations are subtracted step by step: with steps (3,2), (5,4) and then a negative
		// figure, frames 0-1 give 3, frames 2-5 give 5, and frame 6 or more gives -1, as does
		// reaching the terminator.
		for (; index < 8; index++) {
			if (m_MA[motion][index][0] < 0) {
				return -1;
			}
			if (frame < m_MA[motion][index][1]) {
				return m_MA[motion][index][0];
			}
			frame -= m_MA[motion][index][1];
		}

		return -1;
	}

	int Get_Figure_Limit(int motion) {
		int limit = 0;
		int index = 0;
		// Sums durations up to the first negative figure or eight steps; the example above gives
		// 6, the number of frames for which Get_Figure_Index returns a figure.
		for (; index < 8; index++) {
			if (m_MA[motion][index][0] < 0) {
				break;
			}
			limit += m_MA[motion][index][1];
		}

		return limit;
	}
}
