/*
 * Moves a party member that trails another entry of Ground.m_GCP one grid cell at a time, and
 * draws it with a figure from its loaded sheet. Position is a grid cell plus direction m_D and a
 * two-bit step phase m_A, whose odd values mean halfway to the next cell. Set, Make and Move
 * derive the half-cell position m_BX/m_BY and the figure m_FN from these. Move keeps layer 3 of
 * Ground.m_Grid_M current, marking cells the member holds or enters with -1 and freeing cells it
 * leaves with -128.
 */
import com.nttdocomo.ui.Graphics;

class Ground_Char_Player {

	byte m_Index;
	byte m_Image_Slot;
	byte m_Color;

	public short m_X;
	public short m_Y;
	public byte m_D;
	public byte m_A;
	public byte m_Z;
	public byte m_FN;
	public short m_BX;
	public short m_BY;
	public short m_DX;
	public short m_DY;

	void Get_Draw_Area(int[] int_DA) {

		// Fills the current figure's x and y offsets, then entries 2 and 3 of that figure's source
		// rectangle.
		byte byte_FI = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][0];

		int_DA[0] = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][2];
		int_DA[1] = Ground.m_GCI[m_Image_Slot].m_FA[m_FN][3];
		int_DA[2] = Ground.m_GCI[m_Image_Slot].m_SA[byte_FI][2];
		int_DA[3] = Ground.m_GCI[m_Image_Slot].m_SA[byte_FI][3];

	}

	void Make(int image, int color, int x, int y, int d, int a) {

		// A nonzero high byte skips loading and leaves m_Image_Slot as it was.
		if ((image & 0xff00) == 0) {
			m_Image_Slot = (byte) Ground.GCI_Load(-1, image);
		}

		m_Color = (byte) (color);
		m_X = (short) x;
		m_Y = (short) y;
		m_D = (byte) (d);
		m_A = (byte) (a);

		m_Z = 0;

		// Doubled coordinates let an odd phase add one direction offset, placing the member
		// between two cells.
		m_BX = (short) (m_X * 2);
		m_BY = (short) (m_Y * 2);
		// Each direction has three figures: phases 0 and 2 give figure 0, phase 1 gives 1 and
		// phase 3 gives 2, so walking alternates figures 1 and 2; for example, d 2 with phase 3
		// gives figure 8.
		m_FN = (byte) (m_D * 3 + ((((m_A >> 1) & 0x01) + 1) * (m_A & 0x01)));

		Ground.m_Grid_M[3][m_Y][m_X] = -1;

	}

	void Free() {

	}

	void Set(int x, int y, int d, int a) {
		m_X = (short) x;
		m_Y = (short) y;
		m_D = (byte) d;
		m_A = (byte) a;

		m_BX = (short) (m_X * 2);
		m_BY = (short) (m_Y * 2);

		if ((m_A & 0x01) != 0) {
			m_BX += Ground.m_DAP_X[m_D];
			m_BY += Ground.m_DAP_Y[m_D];
		}

		m_FN = (byte) (m_D * 3 + ((((m_A >> 1) & 0x01) + 1) * (m_A & 0x01)));

	}

	void Move(int leader) {

		short short_X = Ground.m_GCP[leader].m_X;
		short short_Y = Ground.m_GCP[leader].m_Y;
		byte byte_D = Ground.m_GCP[leader].m_D;
		byte byte_A = Ground.m_GCP[leader].m_A;

		// A follower on the leader's cell, or on the cell the leader is stepping into, stays put
		// and only keeps its cell marked.
		if (short_X == this.m_X && short_Y == this.m_Y) {
			Ground.m_Grid_M[3][this.m_Y][this.m_X] = -1;
			return;
		}

		if ((byte_A & 0x01) != 0) {

			int int_XX = short_X + Ground.m_DAP_X[byte_D];
			int int_YY = short_Y + Ground.m_DAP_Y[byte_D];
			if (int_XX == this.m_X && int_YY == this.m_Y) {
				Ground.m_Grid_M[3][this.m_Y][this.m_X] = -1;
				return;
			}

			// Directions follow these checks: 0 when the leader is one row up, 1 one column left,
			// 2 one row down and 3 one column right; a turn restarts at phase 1, otherwise the
			// phase advances.
			if (short_X == this.m_X && short_Y == this.m_Y - 1) {
				if (this.m_D != 0) {
					this.m_D = 0;
					this.m_A = 1;
				} else {
					this.m_A = (byte) ((this.m_A + 1) & 3);
				}
			}
			if (short_X == this.m_X - 1 && short_Y == this.m_Y) {
				if (this.m_D != 1) {
					this.m_D = 1;
					this.m_A = 1;
				} else {
					this.m_A = (byte) ((this.m_A + 1) & 3);
				}
			}
			if (short_X == this.m_X && short_Y == this.m_Y + 1) {
				if (this.m_D != 2) {
					this.m_D = 2;
					this.m_A = 1;
				} else {
					this.m_A = (byte) ((this.m_A + 1) & 3);
				}
			}
			if (short_X == this.m_X + 1 && short_Y == this.m_Y) {
				if (this.m_D != 3) {
					this.m_D = 3;
					this.m_A = 1;
				} else {
					this.m_A = (byte) ((this.m_A + 1) & 3);
				}
			}

			// The cell ahead in the current direction is claimed even when none of the four checks
			// matched.
			Ground.m_Grid_M[3][this.m_Y + Ground.m_DAP_Y[this.m_D]][this.m_X + Ground.m_DAP_X[this.m_D]] = -1;

		} else {

			if ((this.m_A & 0x01) != 0) {

				boolean bool_Check = false;
				// The old cell is freed only if no member from 0 to leader stands on it, so a cell
				// another member has reached is not cleared.
				for (int int_Loop = 0; int_Loop <= leader; int_Loop++) {
					short short_XX2 = Ground.m_GCP[int_Loop].m_X;
					short short_YY2 = Ground.m_GCP[int_Loop].m_Y;

					if (this.m_X == short_XX2 && this.m_Y == short_YY2) {
						bool_Check = true;
					}
				}
				if (bool_Check == false) {
					Ground.m_Grid_M[3][this.m_Y][this.m_X] = -128;
				}

				// Finishing the step moves the grid position along the direction in which the step
				// started.
				this.m_A = (byte) ((this.m_A + 1) & 3);
				this.m_X += Ground.m_DAP_X[this.m_D];
				this.m_Y += Ground.m_DAP_Y[this.m_D];

				Ground.m_Grid_M[3][this.m_Y][this.m_X] = -1;

			} else {

				Ground.m_Grid_M[3][this.m_Y][this.m_X] = -1;
			}
		}

		m_BX = (short) (this.m_X * 2);
		m_BY = (short) (this.m_Y * 2);

		if ((this.m_A & 0x01) != 0) {
			m_BX += Ground.m_DAP_X[this.m_D];
			m_BY += Ground.m_DAP_Y[this.m_D];
		}

		m_FN = (byte) (this.m_D * 3 + ((((this.m_A >> 1) & 0x01) + 1) * (this.m_A & 0x01)));

	}

	void Draw(Graphics g) {
		Ground.m_GCI[m_Image_Slot].Draw_Figure(g, m_FN, m_DX, m_DY, 0, m_Color);
	}
}
