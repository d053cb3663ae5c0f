/*
 * Runs a byte-coded event script for the field screen. Load copies the script and resets the
 * interpreter, and then Run is called once per frame. While m_Auto is 0, Run_Step decodes opcodes
 * from m_Pick, handling jumps, tests on map number and player position, map loading and character
 * setup at once, until an opcode starts a timed action or 0xFF ends the script. A message or fade
 * opcode records itself in m_Code and sets m_Auto to 1, so later frames go through Run_Auto to
 * Draw_Message, Draw_Fade_O or Draw_Fade_I. When that routine returns 0, m_Auto drops back to 0
 * and the next frame resumes decoding after the action's operands.
 */
import com.nttdocomo.ui.Graphics;

class Ground_Event {

	/**
	 * Script bytes; every jump target is an absolute offset into this array.
	 */
	static byte[] m_Data;

	/**
	 * Offset of the next byte to decode; jumps overwrite it.
	 */
	static int m_Pick;

	/**
	 * Opcode of the timed action in progress (0x12, 0x16 or 0x17), which picks the drawing routine
	 * in Run_Auto.
	 */
	static int m_Code;

	/**
	 * 0 while decoding opcodes, 1 while a timed action is drawn frame by frame.
	 */
	static int m_Auto;

	/**
	 * Phase of Draw_Message: 0 resets page state, 1 prints, 2 waits for the key.
	 */
	static int m_Move;

	/**
	 * Phase of a fade: 0 prepares the background buffer, 1 draws frames.
	 */
	static int m_Step;

	static int m_Loop;

	/**
	 * Frame count within the current fade, from which alpha and band position are derived.
	 */
	static int m_Time;

	/**
	 * Index into Ground.m_GCS of the character Make_Message places the window beside and turns
	 * toward.
	 */
	static int m_NPC;

	/**
	 * Condition flag, 1 for true, written by opcodes 0x0F, 0x14 and 0x15 and read by the
	 * conditional jumps.
	 */
	static int m_IF;

	/**
	 * Set by sub-opcode 0x00 0x03 to invert the next 0x00 0x00 jump, which clears it again.
	 */
	static int m_NF;

	static int m_AO;

	static int m_Walk;

	/**
	 * Fade style: 1 and 2 are whole-screen fades of 16 and 8 frames; 4 to 7 sweep 40-pixel bands
	 * across the screen over 11 frames.
	 */
	static int m_Fade;

	/**
	 * RGB of the fade overlay; alpha is ORed into the top byte when drawing.
	 */
	static int m_Fade_Color;

	static String[] m_Message;

	/**
	 * Characters of the page being measured or printed, up to 256.
	 */
	static char[] m_Message_C = new char[256];

	/**
	 * Index in m_Message_C of the next character to print; 0 means the page has not been started.
	 */
	static int m_Message_L;

	static int m_Message_M;

	/**
	 * Page being printed or, once a page ends, the next one.
	 */
	static int m_Message_P;

	/**
	 * Window top-left (S) and size (W) in pixels, set by Make_Message.
	 */
	static int m_Message_SX,m_Message_SY;
	static int m_Message_WX,m_Message_WY;
	/**
	 * Second point and flag handed to Ground.Draw_Window_M; OD becomes 1 when the point is moved
	 * to the other side of the speaker.
	 */
	static int m_Message_OX,m_Message_OY;
	static int m_Message_OD;
	static int m_Message_PX,m_Message_PY;

	/**
	 * Restarts the script at offset 0 in decoding mode and returns 1. Resetting m_Fade to 1 means
	 * a fade opcode with style byte 0 uses the 16-frame whole-screen fade until another style is
	 * given.
	 */
	static int Load(byte[] a_Data,int a_Point,int a_Size){


		System.out.println("シナリオデータサイズ:" + a_Size);

		m_Data = new byte[a_Size];
		if(m_Data == null){
			return 0;
		}
		System.arraycopy(a_Data,a_Point,m_Data,0,a_Size);

		m_Pick = 0;

		m_Auto = 0;
		m_IF = 0;
		m_Fade = 1;
		m_Fade_Color = 0;

		return 1;
	}

	/**
	 * Load must run again before the next Run, since Run_Step indexes m_Data.
	 */
	static void Free(){

		m_Data = null;

		return;
	}

	/**
	 * Returns 0 once Run_Step reaches 0xFF or its opcode limit, else 1. A call that starts an
	 * action draws nothing; its first frame comes on the next call.
	 */
	static int Run(Graphics g,int a_Key){

		int TF = 0;

		if(m_Auto == 0){
			TF = Run_Step();

			if(TF != 1){ return TF; }
		}
		else if(m_Auto == 1){
			TF = Run_Auto(g,a_Key);
		}

		return TF;
	}

	/**
	 * Returns 1 when an opcode needs frames (0x12, 0x16, 0x17) and 0 at 0xFF or after 65536
	 * opcodes in one call. Each handler must advance m_Pick past exactly its own operands so the
	 * next byte is read as an opcode.
	 */
	static int Run_Step(){

		int L,M;
		int FX,FY,FL,FH;
		int PX,PY,PD;
		int CH,AN,DN;
		int A;

		for(A=0;A<65536;A++){

			L = m_Data[m_Pick] & 0xFF;
			m_Pick++;

			// Sub-opcode 0x00 0x00 is the conditional jump: with m_NF clear it jumps when m_IF is
			// 0, so a failed test skips the following block; with m_NF set it jumps when m_IF is
			// 1. Sub-opcodes 0x01 and 0x02 store into m_AO, 0x03 arms m_NF.
			if(L == 0x00){

				M = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				if(M == 0x00){
					L = cl.Get_Value(m_Data,m_Pick,4);
					m_Pick += 4;

					if((m_NF == 0) && (m_IF == 0)){ m_Pick = L; }
					if((m_NF == 1) && (m_IF == 1)){ m_Pick = L; }

					m_NF = 0;
				}
				if(M == 0x01){ m_AO = 1; }
				if(M == 0x02){ m_AO = 2; }
				if(M == 0x03){ m_NF = 1; }

				continue;
			}

			if(L == 0x01){
				m_Pick = cl.Get_Value(m_Data,m_Pick,4);

				continue;
			}
			// Jumps when m_IF is nonzero, otherwise steps over the four target bytes.
			if(L == 0x02){
				if(m_IF == 0){ m_Pick += 4; }
				else { m_Pick = cl.Get_Value(m_Data,m_Pick,4); }

				continue;
			}
			// Jumps when m_IF is not 1, the reverse of 0x02.
			if(L == 0x03){
				if(m_IF == 1){ m_Pick += 4; }
				else { m_Pick = cl.Get_Value(m_Data,m_Pick,4); }

				continue;
			}

			// Sets m_IF from a signed two-byte value compared with Party.m_Map_N.
			if(L == 0x0F){
				M = (short)cl.Get_Value(m_Data,m_Pick,2);
				m_Pick += 2;

				if(Party.m_Map_N == M){ m_IF = 1; }
				else { m_IF = 0; }

				continue;
			}

			if(L == 0x10){
				M = (short)cl.Get_Value(m_Data,m_Pick,2);
				m_Pick += 2;

				Ground.Open(M);

				m_Walk = -1;

				continue;
			}

			// Ten operand bytes: six single bytes and a four-byte value, all passed to
			// Ground.GCS_Make.
			if(L == 0x11){
				FX = m_Data[m_Pick + 0] & 0xFF;
				FY = m_Data[m_Pick + 1] & 0xFF;
				FL = m_Data[m_Pick + 2] & 0xFF;
				FH = m_Data[m_Pick + 3] & 0xFF;
				CH = m_Data[m_Pick + 4] & 0xFF;
				PD = m_Data[m_Pick + 5] & 0xFF;
				PX = cl.Get_Value(m_Data,m_Pick + 6,4);
				m_Pick += 10;

				Ground.GCS_Make(FX,FY,FL,FH,CH,PD,PX);

				continue;
			}

			// Make_Message consumes the operands itself; printing begins on the next frame.
			if(L == 0x12){
				Make_Message();

				m_Auto = 1;
				m_Code = 0x12;
				m_Move = 0;

				return 1;
			}

			if(L == 0x13){
				m_Walk = cl.Get_Value(m_Data,m_Pick,4);
				m_Pick += 4;

				continue;
			}

			// player standing on the given cell
			if(L == 0x14){
				FX = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				FY = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				PX = Ground.m_GCP[0].m_X;
				PY = Ground.m_GCP[0].m_Y;

				if((PX == FX) && (PY == FY)){ m_IF = 1; }
				else { m_IF = 0; }

				continue;
			}
			// player inside the given rectangle
			if(L == 0x15){
				FX = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				FY = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				FL = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				FH = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				// Turns width and height into inclusive edges: x 3 with width 2 covers columns 3
				// and 4.
				FL = FX + FL - 1;
				FH = FY + FH - 1;

				PX = Ground.m_GCP[0].m_X;
				PY = Ground.m_GCP[0].m_Y;

				if((PX >= FX) && (PY >= FY) &&
				   (PX <= FL) && (PY <= FH)){ m_IF = 1; }
				else { m_IF = 0; }

				continue;
			}

			// fade out
			if(L == 0x16){

				// Style byte 0 keeps the previous m_Fade.
				L = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				if(L != 0){ m_Fade = L; }
				m_Fade_Color = 0x000000;

				m_Auto = 1;
				m_Code = 0x16;
				m_Step = 0;

				return 1;
			}

			// fade in
			if(L == 0x17){

				// As with 0x16, style 0 keeps m_Fade; Draw_Fade_I removes the overlay instead of
				// building it.
				L = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				if(L != 0){ m_Fade = L; }
				m_Fade_Color = 0x000000;

				m_Auto = 1;
				m_Code = 0x17;
				m_Step = 0;

				return 1;
			}

			// player position to restore
			if(L == 0x18){

				Ground.m_Keep_PF = 1;
				Ground.m_Keep_PX = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				Ground.m_Keep_PY = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				Ground.m_Keep_PD = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				continue;
			}

			// three operands read and skipped
			if(L == 0x19){

				CH = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				AN = m_Data[m_Pick] & 0xFF;
				m_Pick++;
				DN = m_Data[m_Pick] & 0xFF;
				m_Pick++;

				continue;
			}

			// Ends the script; Run_Step returns 0.
			if(L == 0xFF){ break; }

			// Any other byte is passed over alone, so the byte after it is decoded as the next
			// opcode.
			System.out.println("ヌルポ");
		}

		return 0;
	}

	/**
	 * Advances the action named by m_Code by one frame; when its drawer returns 0, m_Auto returns
	 * to 0 so the next Run resumes decoding. Always returns 1.
	 */
	static int Run_Auto(Graphics g,int a_Key){

		if(m_Code == 0x12){
			if(Draw_Message(g,a_Key) == 0){ m_Auto = 0; }
		}

		if(m_Code == 0x16){
			if(Draw_Fade_O(g) == 0){ m_Auto = 0; }
		}

		if(m_Code == 0x17){
			if(Draw_Fade_I(g) == 0){ m_Auto = 0; }
		}

		return 1;
	}


	/**
	 * Operands are a page count Z, then per page a length byte L, read signed, followed by L bytes
	 * of which the first L - 1 become the text through the platform default charset.
	 */
	static void Make_Message(){

		int A,B,C,D;
		int L,Z;

		int W,H;

		Z = m_Data[m_Pick] & 0xFF;
		m_Pick++;

		m_Message = new String[Z];

		for(A=0;A<Z;A++){
			L  = m_Data[m_Pick];
			m_Pick++;

			m_Message[A] = new String(m_Data,m_Pick,L - 1);
			m_Pick += L;
		}

		W = 0;
		H = 0;

		// Measures in half-width units: ASCII and U+FF61 to U+FF9F count 1, other characters 2;
		// '|' ends a row and '@' hides itself and the next character. W is the widest row and H
		// the most rows on any page, e.g. "AB|CDE" gives W 3, H 2.
		for(A=0;A<Z;A++){
			B = m_Message[A].length();

			m_Message[A].getChars(0,B,m_Message_C,0);

			C = 0;
			D = 0;

			for(L=0;L<B;L++){
				if(((m_Message_C[L] >= 0x0000) && (m_Message_C[L] <= 0x007F)) ||
				   ((m_Message_C[L] >= 0xFF61) && (m_Message_C[L] <= 0xFF9F))){

					if(m_Message_C[L] == '|'){
						if(C > W){ W = C; }
						C = 0;
						D++;

						continue;
					}

					if(m_Message_C[L] == '@'){
						L++;

						continue;
					}

					C++;
				}
				else {
					C++;
					C++;
				}
			}

			// A last row without a closing '|' still counts.
			if(C > 0){ D++; }

			if(C > W){ W = C; }
			if(D > H){ H = D; }
		}

		// Six pixels per unit plus 12 on each side, 16 per row plus 8: the example above gives 42
		// by 40.
		W = W * 6 + 24;
		H = H * 16 + 8;

		// On the 240-pixel screen the window fits above when the speaker's DY is at least A + 32
		// (bit 0x01) and below when DY is at most 240 - A (bit 0x02).
		A = H + 8;

		B = Ground.m_GCS[m_NPC].m_DX;
		C = Ground.m_GCS[m_NPC].m_DY;

		D = 0;
		if(C >= (A + 32)){ D |= 0x01; }
		if(C <= (240 - A)){ D |= 0x02; }
		
		B = Ground.m_GCP[0].m_DX;
		C = Ground.m_GCP[0].m_DY;

		// If both fit, the window goes away from the player: below when the player's DY is smaller
		// than the speaker's, else above.
		if(D == 3){
			if(C < Ground.m_GCS[m_NPC].m_DY)
				D = 2;
			else
				D = 1;
		}
		
		// D 1 puts the top A + 32 above the speaker's DY; D 2 or 0 puts it 8 below.
		if(D == 1){
			B = Ground.m_GCS[m_NPC].m_DY;
			C = B - (A + 32);
		}
		else {
			B = Ground.m_GCS[m_NPC].m_DY;
			C = B + 8;
		}
		
		// Centered on the speaker's DX, then clamped to the screen width.
		A = Ground.m_GCS[m_NPC].m_DX - (W / 2);
		if(A < 0){ A = 0; }
		if((A + W) > 240){ A = 240 - W; }

		m_Message_SX = A;
		m_Message_SY = C;
		m_Message_WX = W;
		m_Message_WY = H;
		
		// The point sits under an upper window at DX - 12 or over a lower one at DX + 11; if that
		// lands left of x 8 or at x 232 or beyond, it moves to the other side and OD becomes 1.
		m_Message_OD = 0;
		if(D == 1){
			m_Message_OY = m_Message_SY + m_Message_WY + 4;
			m_Message_OX = Ground.m_GCS[m_NPC].m_DX - 12;
			
			if(m_Message_OX < 8){
				m_Message_OX = Ground.m_GCS[m_NPC].m_DX + 11;
				m_Message_OD = 1;
			}
		}
		else {
			m_Message_OY = m_Message_SY - 5;
			m_Message_OX = Ground.m_GCS[m_NPC].m_DX + 11;
			
			if(m_Message_OX >= 232){
				m_Message_OX = Ground.m_GCS[m_NPC].m_DX - 12;
				m_Message_OD = 1;
			}
		}
		
		// The first and third tests compare only rows, the others only columns; the first match
		// wins, and with no match direction and m_A are kept, though Update still runs.
		A = Ground.m_GCP[0].m_Y;
		B = Ground.m_GCS[m_NPC].m_Y;
		
		// turn the speaker toward the player
		if(A == B - 1){
			Ground.m_GCS[m_NPC].m_D = 0;
			Ground.m_GCS[m_NPC].m_A = 0;
		}
		else if(Ground.m_GCP[0].m_X == Ground.m_GCS[m_NPC].m_X - 1){
			Ground.m_GCS[m_NPC].m_D = 1;
			Ground.m_GCS[m_NPC].m_A = 0;
		}
		else if(A == Ground.m_GCS[m_NPC].m_Y + 1){
			Ground.m_GCS[m_NPC].m_D = 2;
			Ground.m_GCS[m_NPC].m_A = 0;
		}
		else if(Ground.m_GCP[0].m_X == Ground.m_GCS[m_NPC].m_X + 1){
			Ground.m_GCS[m_NPC].m_D = 3;
			Ground.m_GCS[m_NPC].m_A = 0;
		}
		
		Ground.m_GCS[m_NPC].Update();
	}
	
	/**
	 * Returns 0 only after the last page is fully shown and a_Key is 16, else 1.
	 */
	static int Draw_Message(Graphics g,int a_Key){

		int A,C,D;

		if(m_Move == 0){
			m_Message_P = 0;
			m_Message_L = 0;
			m_Loop = 0;
			m_Move++;
		}

		if(m_Move == 1){

			// A new page redraws the map and an empty window into the background buffer, shows all
			// of it, and starts the pen 12 right and 4 below the window corner.
			if(m_Message_L == 0){

				Ground.Draw(EC_Canvas.m_BG_Graphics);

				Ground.Draw_Window_M(EC_Canvas.m_BG_Graphics,
					m_Message_SX,m_Message_SY,
					m_Message_WX,m_Message_WY,
					m_Message_OX,m_Message_OY,m_Message_OD);

				EC_Canvas.Flip(g);

				m_Message_M = m_Message[m_Message_P].length();
				m_Message[m_Message_P].getChars(
					0,m_Message_M,m_Message_C,0);

				m_Message_PX = m_Message_SX + 12;
				m_Message_PY = m_Message_SY + 4;
			}

			// The loop exits after the first drawn character, so one glyph appears per call; '|'
			// and '@' are consumed in the same call, and the 16 bounds how many may be skipped.
			C = 0;
			for(A=0;A<16;A++){

				if(((m_Message_C[m_Message_L] >= 0x0000) && (m_Message_C[m_Message_L] <= 0x007F)) ||
				   ((m_Message_C[m_Message_L] >= 0xFF61) && (m_Message_C[m_Message_L] <= 0xFF9F))){

					if(m_Message_C[m_Message_L] == '|'){
						m_Message_PX = m_Message_SX + 12;
						m_Message_PY += 16;
						m_Message_L++;

						continue;
					}

					if(m_Message_C[m_Message_L] == '@'){
						m_Message_L += 2;

						continue;
					}

					// D is both pen advance and redraw width, matching the units used by
					// Make_Message.
					D = 6;
				}
				else {
					D = 12;
				}


				EC_Canvas.Draw_String(EC_Canvas.m_BG_Graphics,
					m_Message_PX,m_Message_PY + 2,
					m_Message_C,m_Message_L,1,0x00FFFFFF,0);

				EC_Canvas.Flip(g,
					m_Message_PX,m_Message_PY + 2,
					D,12);

				m_Message_PX += D;
				m_Message_L++;
				C++;

				if(C > 0){ break; }
			}

			// P moves on at once, so phase 2 compares it with the page count to choose the next
			// page or the end.
			if(m_Message_L >= m_Message_M){
				m_Message_P++;
				m_Message_L = 0;
				m_Move = 2;
			}
		}

		if(m_Move == 2){

			// The check runs in the call that finishes a page, so a held key moves on without a
			// pause.
			if(a_Key == 16){

				if(m_Message_P < m_Message.length){
					m_Move = 1;
				}
				else {
					return 0;
				}
			}
		}

		return 1;
	}

	/**
	 * Phase 0 draws the map into the background buffer; each later call draws one frame of style
	 * m_Fade and returns 0 on the last.
	 */
	static int Draw_Fade_O(Graphics g){

		int A,B,C,D;
		int L;

		if(m_Step == 0){

			Ground.Draw(EC_Canvas.m_BG_Graphics);

			m_Time = 0;
			m_Step++;
		}

		if(m_Step == 1){

			// Each frame restores the map, then covers it at alpha (m_Time + 1) * 16: 16, 32, ...,
			// 240, then 256 clamped to 255 on frame 16. Style 2 steps by 32 over 8 frames.
			if(m_Fade == 1){

				EC_Canvas.Flip(g);

				L = (m_Time + 1) * 16;
				A = L > 255 ? 255:L;

				B = A << 24|m_Fade_Color;

				C = (B >> 16) & 0xFF;
				D = (B >>  8) & 0xFF;

				g.setColor(Graphics.getColorOfRGB(C,D,B & 0xFF,(B >> 24) & 0xFF));
				g.fillRect(0,0,240,240);

				m_Time++;
				if(m_Time >= 16){ return 0; }
			}

			if(m_Fade == 2){

				EC_Canvas.Flip(g);

				L = (m_Time + 1) * 32;
				A = L > 255 ? 255:L;

				B = A << 24|m_Fade_Color;

				C = (B >> 16) & 0xFF;
				D = (B >>  8) & 0xFF;

				g.setColor(Graphics.getColorOfRGB(C,D,B & 0xFF,(B >> 24) & 0xFF));
				g.fillRect(0,0,240,240);

				m_Time++;
				if(m_Time >= 8){ return 0; }
			}

			// Six 40-pixel bands, band 0 on top; each call touches bands L + A for A 0 to 4. A 0
			// to 3 get eight 5-pixel strips at alpha 8 * strip + 64 * A (A 1, strip 3: 88); A 4 is
			// filled solid. The front starts at band 5 and climbs; band 0 turns solid at m_Time 9,
			// and the 11th call draws nothing.
			if(m_Fade == 4){

				L = 5 - m_Time;

				for(A=0;A<5;A++){
					B = L + A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						0,C,
						240,D);

					B = A * 64;

					// Solid bands are not touched again, so they stay covered as the front moves
					// on.
					if(B > 255){

						B = 0xFF000000|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((B >> 16) & 0xFF,(B >> 8) & 0xFF,B & 0xFF,(B >> 24) & 0xFF));
						g.fillRect(0,C,240,40);

						continue;
					}

					for(B=0;B<8;B++){
						D = ((B * 8) + A * 64) << 24|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((D >> 16) & 0xFF,(D >> 8) & 0xFF,D & 0xFF,(D >> 24) & 0xFF));
						g.fillRect(0,C + B * 5,240,5);
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			// Style 4 turned sideways: columns starting at the right edge and moving left.
			if(m_Fade == 5){

				L = 5 - m_Time;

				for(A=0;A<5;A++){
					B = L + A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						C,0,
						D,240);

					B = A * 64;

					if(B > 255){

						B = 0xFF000000|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((B >> 16) & 0xFF,(B >> 8) & 0xFF,B & 0xFF,(B >> 24) & 0xFF));
						g.fillRect(C,0,40,240);

						continue;
					}

					for(B=0;B<8;B++){
						D = ((B * 8) + A * 64) << 24|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((D >> 16) & 0xFF,(D >> 8) & 0xFF,D & 0xFF,(D >> 24) & 0xFF));
						g.fillRect(C + B * 5,0,5,240);
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			// With L = m_Time the front starts at the top band and moves down; strips are laid
			// from the bottom so each band still darkens toward the covered side.
			if(m_Fade == 6){

				L = m_Time;

				for(A=0;A<5;A++){
					B = L - A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						0,C,
						240,D);

					B = A * 64;

					if(B > 255){

						B = 0xFF000000|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((B >> 16) & 0xFF,(B >> 8) & 0xFF,B & 0xFF,(B >> 24) & 0xFF));
						g.fillRect(0,C,240,40);

						continue;
					}

					for(B=0;B<8;B++){
						D = ((B * 8) + A * 64) << 24|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((D >> 16) & 0xFF,(D >> 8) & 0xFF,D & 0xFF,(D >> 24) & 0xFF));
						g.fillRect(0,C + (7 - B) * 5,240,5);
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			// Columns from the left edge moving right, the sideways form of style 6.
			if(m_Fade == 7){

				L = m_Time;

				for(A=0;A<5;A++){
					B = L - A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						C,0,
						D,240);

					B = A * 64;

					if(B > 255){

						B = 0xFF000000|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((B >> 16) & 0xFF,(B >> 8) & 0xFF,B & 0xFF,(B >> 24) & 0xFF));
						g.fillRect(C,0,40,240);

						continue;
					}

					for(B=0;B<8;B++){
						D = ((B * 8) + A * 64) << 24|m_Fade_Color;

						g.setColor(Graphics.getColorOfRGB((D >> 16) & 0xFF,(D >> 8) & 0xFF,D & 0xFF,(D >> 24) & 0xFF));
						g.fillRect(C + (7 - B) * 5,0,5,240);
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

		}

		return 1;
	}

	/**
	 * Same phases and frame counts as Draw_Fade_O, but the overlay thins to reveal the map.
	 */
	static int Draw_Fade_I(Graphics g){

		int A,B,C,D,E;
		int L;

		if(m_Step == 0){

			Ground.Draw(EC_Canvas.m_BG_Graphics);

			m_Time = 0;
			m_Step++;
		}

		if(m_Step == 1){

			// Alpha falls as (15 - m_Time) * 16, from 240 to 0; style 2 uses (7 - m_Time) * 32,
			// from 224 to 0.
			if(m_Fade == 1){

				EC_Canvas.Flip(g);

				L = 15 - m_Time;
				A = L * 16;

				B = A << 24|m_Fade_Color;

				C = (B >> 16) & 0xFF;
				D = (B >>  8) & 0xFF;

				g.setColor(Graphics.getColorOfRGB(C,D,B & 0xFF,(B >> 24) & 0xFF));
				g.fillRect(0,0,240,240);

				m_Time++;
				if(m_Time >= 16){ return 0; }
			}

			if(m_Fade == 2){

				EC_Canvas.Flip(g);

				L = 7 - m_Time;
				A = L * 32;

				B = A << 24|m_Fade_Color;

				C = (B >> 16) & 0xFF;
				D = (B >>  8) & 0xFF;

				g.setColor(Graphics.getColorOfRGB(C,D,B & 0xFF,(B >> 24) & 0xFF));
				g.fillRect(0,0,240,240);

				m_Time++;
				if(m_Time >= 8){ return 0; }
			}

			if(m_Fade == 4){

				L = 5 - m_Time;

				for(A=0;A<5;A++){
					B = L + A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						0,C,
						240,D);

					// Weight (4 - A) * 64 peaks at the leading band and is 0 at A 4, which shows
					// the bare map. Strips drop by 8: A 1 gives 192, 184, ..., 136; A 0 starts at
					// 256, clamped to 255. Bands ahead of the front keep what the screen showed.
					B = (4 - A) * 64;
					if(B > 0){

						for(D=0;D<8;D++){

							E = B - D * 8;
							if(E > 255){ E = 255; }

							E = E << 24|m_Fade_Color;

							g.setColor(Graphics.getColorOfRGB((E >> 16) & 0xFF,(E >> 8) & 0xFF,E & 0xFF,(E >> 24) & 0xFF));
							g.fillRect(0,C + D * 5,240,5);
						}
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			// The same in columns moving left.
			if(m_Fade == 5){

				L = 5 - m_Time;

				for(A=0;A<5;A++){
					B = L + A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						C,0,
						D,240);

					B = (4 - A) * 64;
					if(B > 0){

						for(D=0;D<8;D++){

							E = B - D * 8;
							if(E > 255){ E = 255; }

							E = E << 24|m_Fade_Color;

							g.setColor(Graphics.getColorOfRGB((E >> 16) & 0xFF,(E >> 8) & 0xFF,E & 0xFF,(E >> 24) & 0xFF));
							g.fillRect(C + D * 5,0,5,240);
						}
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			// Styles 6 and 7 start at the top and left edges, with strips reversed as in the
			// fade-out.
			if(m_Fade == 6){

				L = m_Time;

				for(A=0;A<5;A++){
					B = L - A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						0,C,
						240,D);

					B = (4 - A) * 64;
					if(B > 0){

						for(D=0;D<8;D++){

							E = B - D * 8;
							if(E > 255){ E = 255; }

							E = E << 24|m_Fade_Color;

							g.setColor(Graphics.getColorOfRGB((E >> 16) & 0xFF,(E >> 8) & 0xFF,E & 0xFF,(E >> 24) & 0xFF));
							g.fillRect(0,C + (7 - D) * 5,240,5);
						}
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

			if(m_Fade == 7){

				L = m_Time;

				for(A=0;A<5;A++){
					B = L - A;

					if((B < 0) || (B > 5)){ continue; }

					C = 40 * B;
					D = 40;

					EC_Canvas.Flip(g,
						C,0,
						D,240);

					B = (4 - A) * 64;
					if(B > 0){

						for(D=0;D<8;D++){

							E = B - D * 8;
							if(E > 255){ E = 255; }

							E = E << 24|m_Fade_Color;

							g.setColor(Graphics.getColorOfRGB((E >> 16) & 0xFF,(E >> 8) & 0xFF,E & 0xFF,(E >> 24) & 0xFF));
							g.fillRect(C + (7 - D) * 5,0,5,240);
						}
					}
				}

				m_Time++;
				if(m_Time >= 11){ return 0; }
			}

		}

		return 1;
	}
}
