/*
 * Moves a wandering map character at random over layer 3 of Ground.m_Grid_M and draws it from its
 * loaded sheet; on that layer, cells the character targets or holds carry its m_Index and cells it
 * vacates are set to -128, the value it requires before moving in. Move acts only on every
 * m_Step_Max-th call. An idle character waits m_Wait_Max acting calls, then tries one random
 * direction and claims the target cell; on its next acting call it vacates its cell and steps in.
 * Update then rederives the half-cell position and figure the same way Ground_Char_Player does.
 */
import com.nttdocomo.ui.Graphics;

class Ground_Char_Shape {

	byte m_Index;
	short m_Image;
	byte m_Image_Slot;
	byte m_Color;

	short m_X;
	short m_Y;
	byte m_D;
	byte m_A;
	byte m_Z;

	int m_Event;

	byte m_FN;
	short m_BX;
	short m_BY;
	short m_DX;
	short m_DY;

	byte m_Next;
	byte m_Wait_Now;
	byte m_Wait_Max;
	byte m_Step_Now;
	byte m_Step_Max;

	void Get_Draw_Area(int[] int_DA) {
		byte byte_FI = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][0];

		int_DA[0] = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][2];
		int_DA[1] = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][3];
		int_DA[2] = Ground.m_GCI[m_Image_Slot].m_SA[byte_FI][2];
		int_DA[3] = Ground.m_GCI[m_Image_Slot].m_SA[byte_FI][3];
	}

	void Make(int index, int image, int color, int x, int y, int d, int event) {

		m_Index = (byte) ((index & 0xFF));
		m_Image = (short) (image & 0xFFFF);

		if ((image & 0xff00) == 0) {
			m_Image_Slot = (byte) Ground.GCI_Load(-1, image);
		}

		m_Color = (byte) (color);
		m_X = (short) x;
		m_Y = (short) y;
		m_D = (byte) (d);
		m_A = 0;

		m_Z = 0;

		m_BX = (short) (m_X * 2);
		m_BY = (short) (m_Y * 2);
		m_FN = (byte) (m_D * 3 + ((((m_A >> 1) & 0x01) + 1) * (m_A & 0x01)));

		this.m_Event = event;

		m_Wait_Now = 0;
		m_Wait_Max = 8;
		m_Step_Now = 0;
		m_Step_Max = 4;

		// The starting cell is marked with the index so other movers treat it as taken.
		Ground.m_Grid_M[3][m_Y][m_X] = (byte) index;

	}

	void Free() {

	}

	void Move() {

		// With the values set in Make, an idle character tries a direction once every 4 * 8 = 32
		// calls.
		m_Step_Now++;
		if (m_Step_Now < m_Step_Max) {
			return;
		}
		m_Step_Now = 0;

		if ((m_A & 0x01) == 0) {
			m_Wait_Now++;
			if (m_Wait_Now < m_Wait_Max) {
				return;
			}
			m_Wait_Now = 0;

			// The random value picks up, left, down or right; a failed check leaves the character
			// idle for another full wait.
			int rand = cl.Get_Random(4);

			if (rand == 0) {
				if (m_Y > 0) {
					// Layer 2 holds blocking bits for the four directions at 0, 2, 4 and 6,
					// shifted by m_Z; a move needs that bit clear, the neighbor inside m_MX/m_MY
					// and the target cell at -128.
					int int_Check = 1 << (0 + m_Z);
					if ((Ground.m_Grid_M[2][m_Y][m_X] & int_Check) == 0) {
						if (Ground.m_Grid_M[3][m_Y - 1][m_X] == -128) {
							if (m_D != 0) {
								m_D = 0;
								m_A = 1;
							} else {
								m_A = (byte) ((m_A + 1) & 3);
							}
						}
					}
				}
			}
			if (rand == 1) {
				if (m_X > 0) {
					int int_Check = 1 << (2 + m_Z);
					if ((Ground.m_Grid_M[2][m_Y][m_X] & int_Check) == 0) {
						if (Ground.m_Grid_M[3][m_Y][m_X - 1] == -128) {
							if (m_D != 1) {
								m_D = 1;
								m_A = 1;
							} else {
								m_A = (byte) ((m_A + 1) & 3);
							}
						}
					}
				}
			}
			if (rand == 2) {
				if (m_Y < Ground.m_MY - 1) {
					int int_Check = 1 << (4 + m_Z);
					if ((Ground.m_Grid_M[2][m_Y][m_X] & int_Check) == 0) {
						if (Ground.m_Grid_M[3][m_Y + 1][m_X] == -128) {
							if (m_D != 2) {
								m_D = 2;
								m_A = 1;
							} else {
								m_A = (byte) ((m_A + 1) & 3);
							}
						}
					}
				}
			}
			if (rand == 3) {
				if (m_X < Ground.m_MX - 1) {
					int int_Check = 1 << (6 + m_Z);
					if ((Ground.m_Grid_M[2][m_Y][m_X] & int_Check) == 0) {
						if (Ground.m_Grid_M[3][m_Y][m_X + 1] == -128) {
							if (m_D != 3) {
								m_D = 3;
								m_A = 1;
							} else {
								m_A = (byte) ((m_A + 1) & 3);
							}
						}
					}
				}
			}

			if ((m_A & 0x01) != 0) {
				// The target is claimed before stepping, so other movers see it as taken during
				// the step.
				Ground.m_Grid_M[3][m_Y + Ground.m_DAP_Y[m_D]][m_X + Ground.m_DAP_X[m_D]] = m_Index;
			}

		} else {

			// The step completes in one acting call: the old cell is set to -128 and the new one
			// is marked.
			Ground.m_Grid_M[3][m_Y][m_X] = -128;

			m_A = (byte) ((m_A + 1) & 3);
			m_X += Ground.m_DAP_X[m_D];
			m_Y += Ground.m_DAP_Y[m_D];

			Ground.m_Grid_M[3][m_Y][m_X] = m_Index;
		}

		Update();

	}

	void Update() {

		m_BX = (short) (m_X * 2);
		m_BY = (short) (m_Y * 2);

		if ((m_A & 0x01) != 0) {
			m_BX += Ground.m_DAP_X[m_D];
			m_BY += Ground.m_DAP_Y[m_D];
		}

		m_FN = (byte) (m_D * 3 + ((((m_A >> 1) & 0x01) + 1) * (m_A & 0x01)));

	}

	void Draw(Graphics g) {

		Ground.m_GCI[m_Image_Slot].Draw_Figure(g, m_FN, m_DX, m_DY, 0, m_Color);

	}
}
