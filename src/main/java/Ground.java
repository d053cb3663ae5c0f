/*
 * Runs the field scene: Load_Area keeps the packed map data, Open unpacks one map into the four
 * layers of m_Grid_M and places the party, Remake resets the scene on each entry, and Update
 * handles one frame of keys. Create must run before Open. Each frame, Update hands keys first to a
 * running script, then to the menu, and otherwise moves the leader in two half-steps, talks to the
 * person ahead or leaves. Occupancy layer 3 holds -128 for an empty cell, -1 for a party cell and
 * a shape index from 0 up for a person. Leave stores the leader's cell so the next Open or Remake
 * puts the party back there.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

//##################################################################################################
//■フィールド
//##################################################################################################
class Ground
{
	static int	m_Return;				//次のシーン(0:フィールド 1:空中 2:戦闘)
	static int	m_Mode;					//2:マップ直接実行(起動スクリプト)
	static int	m_Event;				//スクリプト実行中
	static int	m_Menu;					//メニュー実行中

	static int	m_PX,m_PY,m_PD;			//パーティーの位置と方向
	static int	m_Keep_PF,m_Keep_PX,m_Keep_PY,m_Keep_PD;	//到着位置(0x18)

	static int	m_MX,m_MY;				//地図の幅と高さ
	static int[]	m_DAP_X	= {0,-1,0,1};	//方向(0:上 1:左 2:下 3:右)
	static int[]	m_DAP_Y	= {-1,0,1,0};

	static byte[][][]	m_Grid_M;		//[0]チップ [1]背面 [2]壁 [3]誰がいるか
	static byte[]		m_Area;			//地形データ
	static Image		m_Chip;			//地形チップ

	static Ground_Char_Image[]	m_GCI;	//画像スロット
	static Ground_Char_Player[]	m_GCP;	//パーティー
	static Ground_Char_Shape[]	m_GCS;	//人物
	static byte[]				m_GCS_Use;

	//#########################################################
	//■生成(起動時に一度)
	//#########################################################
	static void Create()
	{
		m_Chip	= cl.Create_Image("chip.gif");

		// Slot counts are fixed here: 8 image slots, 6 party figures and 16 persons; m_GCS_Use
		// flags which persons are in use.
		m_GCI	= new Ground_Char_Image[8];
		for(int Q = 0;Q < m_GCI.length;Q++)m_GCI[Q] = new Ground_Char_Image();
		m_GCP	= new Ground_Char_Player[6];
		for(int Q = 0;Q < m_GCP.length;Q++)m_GCP[Q] = new Ground_Char_Player();
		m_GCS	= new Ground_Char_Shape[16];
		for(int Q = 0;Q < m_GCS.length;Q++)m_GCS[Q] = new Ground_Char_Shape();
		m_GCS_Use	= new byte[m_GCS.length];
	}

	//#########################################################
	//■地形データ
	//#########################################################
	// Layout: [u8 maps], then per map [u8 W][u8 H] and W*H cells row by row, 4 bytes each as
	// Ground_Area_Form reads them (wall bits, u16 chip, back byte).
	static void Load_Area(byte[] data,int start,int size)
	{
		m_Area	= new byte[size];
		System.arraycopy(data,start,m_Area,0,size);
	}

	static void Open(int M)
	{
		int p	= 1;
		// Skips the earlier maps: byte 0 is the map count, and each map takes 2 header bytes plus
		// 4 per cell, so after a 16x16 map 0, map 1 starts at 1 + 2 + 1024 = 1027.
		for(int Q = 0;Q < M;Q++)p += 2 + (m_Area[p] & 0xFF) * (m_Area[p + 1] & 0xFF) * 4;
		m_MX	= m_Area[p] & 0xFF;
		m_MY	= m_Area[p + 1] & 0xFF;
		p		+= 2;

		m_Grid_M	= new byte[4][m_MY][m_MX];
		Ground_Area_Form form	= new Ground_Area_Form();
		for(int y = 0;y < m_MY;y++)for(int x = 0;x < m_MX;x++,p += 4)
		{
			form.Set(m_Area,p);
			// Only the low byte of the chip number is kept; Draw reads it back unsigned, so chips
			// 0 to 255 survive.
			m_Grid_M[0][y][x]	= (byte)form.m_Chip;
			m_Grid_M[1][y][x]	= form.m_Back;
			m_Grid_M[2][y][x]	= form.m_Grid;
			m_Grid_M[3][y][x]	= -128;
		}
		for(int Q = 0;Q < m_GCS_Use.length;Q++)m_GCS_Use[Q] = 0;
		Party.m_Map_N	= (short)M;

		// A kept arrival position is used once and cleared; otherwise the party stays at m_PX,
		// m_PY, m_PD.
		if(m_Keep_PF == 1)
		{
			m_Keep_PF	= 0;
			m_PX	= m_Keep_PX;
			m_PY	= m_Keep_PY;
			m_PD	= m_Keep_PD;
		}
		Party_Put(m_PX,m_PY,m_PD);
	}

	//パーティーを一か所に置く(後続は歩くと一列に並ぶ)
	static void Party_Put(int x,int y,int d)
	{
		// Old party marks are cleared first, so no stale -1 cells remain; persons' indexes are
		// left alone.
		for(int Y = 0;Y < m_MY;Y++)for(int X = 0;X < m_MX;X++)
			if(m_Grid_M[3][Y][X] == -1)m_Grid_M[3][Y][X] = -128;
		for(int Q = 0;Q < Party.m_Member_Max;Q++)m_GCP[Q].Make(0x20,Party.m_Member_Set[Q],x,y,d,0);
	}

	static void GCS_Make(int FX,int FY,int FL,int FH,int CH,int PD,int PX)
	{
		m_GCS[CH].Make(CH,FL,FH,FX,FY,PD,PX);
		m_GCS_Use[CH]	= 1;
	}

	static int GCI_Load(int slot,int image)
	{
		for(int Q = 0;Q < m_GCI.length;Q++)
		{
			if(m_GCI[Q].m_Image != null && m_GCI[Q].m_Index == image)return Q;
		}
		if(slot == -1)
		{
			// With slot -1 the first empty slot is taken; when none is empty the loop stops at the
			// last slot, which is freed and reloaded.
			for(slot = 0;slot < m_GCI.length - 1;slot++)if(m_GCI[slot].m_Image == null)break;
		}
		m_GCI[slot].Free();
		m_GCI[slot].Load(image,0);
		return slot;
	}

	//#########################################################
	//■シーン開始(起動・空中・戦闘の後)
	//#########################################################
	static void Remake()
	{
		for(int Q = 0;Q < m_GCS.length;Q++)
		{
			if(m_GCS_Use[Q] != 0 && (m_GCS[Q].m_Image & 0xFF00) == 0)m_GCS[Q].m_Image_Slot = (byte)GCI_Load(-1,m_GCS[Q].m_Image);
		}
		m_Event	= 0;
		m_Menu	= 0;
		// Mode 2 runs script 0 instead of placing the party, and runs it only once because the
		// mode is reset first.
		if(m_Mode == 2)
		{
			m_Mode	= 0;
			Event_Start(0);
		}
		else Party_Put(m_PX,m_PY,m_PD);

		EC_Canvas.Key_Set();
		cl.Soft_Key_Set("メニュー","↑空中");
		Draw(EC_Canvas.m_BG_Graphics);
	}

	static void Event_Start(int pick)
	{
		Ground_Event.m_Pick	= pick;
		m_Event	= Ground_Event.Run(EC_Canvas.m_BG_Graphics,0);
	}

	//#########################################################
	//■更新(0を返すとm_Returnのシーンへ)
	//#########################################################
	static int Update(Graphics g)
	{
		int key	= EC_Canvas.Key_Get(4);

		//スクリプト
		if(m_Event != 0)
		{
			m_Event	= Ground_Event.Run(g,key);
			return 1;
		}

		//メニュー
		if(m_Menu != 0)
		{
			if(Ground_Menu.Update(g,key) == 0)
			{
				Ground_Menu.Delete();
				for(int Q = 0;Q < Party.m_Member_Max;Q++)m_GCP[Q].m_Color = Party.m_Member_Set[Q];	//隊列の変更を反映
				m_Menu	= 0;
				Draw(EC_Canvas.m_BG_Graphics);
				EC_Canvas.Flip(g);
			}
			return 1;
		}

		Ground_Char_Player	lead	= m_GCP[0];
		// An odd m_A marks the leader between cells: the first half set the direction and frame,
		// and this half moves it.
		if((lead.m_A & 0x01) != 0)
		{
			//一歩の後半
			m_Grid_M[3][lead.m_Y][lead.m_X]	= -128;
			lead.Set(lead.m_X + m_DAP_X[lead.m_D],lead.m_Y + m_DAP_Y[lead.m_D],lead.m_D,(lead.m_A + 1) & 3);
			m_Grid_M[3][lead.m_Y][lead.m_X]	= -1;
			Follow();

			if(Ground_Event.m_Walk != -1)Event_Start(Ground_Event.m_Walk);
			// The encounter check runs once per finished step and only when no walk script
			// started; Get_Random(16) returning 0 sends the scene to battle with the leader's new
			// cell stored.
			if(m_Event == 0 && cl.Get_Random(16) == 0)
			{
				m_Return	= 2;
				return Leave();
			}
		}
		else
		if((key & 0x20) != 0)
		{
			Ground_Menu.Create();
			m_Menu	= 1;
			return 1;
		}
		else
		if((key & 0x40) != 0)
		{
			m_Return	= 1;
			return Leave();
		}
		else
		if((key & 0x10) != 0)
		{
			//話しかける
			int x	= lead.m_X + m_DAP_X[lead.m_D];
			int y	= lead.m_Y + m_DAP_Y[lead.m_D];
			if(x >= 0 && y >= 0 && x < m_MX && y < m_MY && m_Grid_M[3][y][x] >= 0)
			{
				Ground_Event.m_NPC	= m_Grid_M[3][y][x];
				Event_Start(m_GCS[Ground_Event.m_NPC].m_Event);
				if(m_Event != 0)return 1;
			}
		}
		else
		{
			int dir	= EC_Canvas.Key_Get();
			// Only the lowest set direction bit counts, in the order up, left, down, right,
			// because of the break.
			for(int d = 0;d < 4;d++)
			{
				if((dir & (1 << d)) == 0)continue;
				int x	= lead.m_X + m_DAP_X[d];
				int y	= lead.m_Y + m_DAP_Y[d];
				// A step needs the wall bit for direction d clear in the leader's own cell, a
				// target inside the map, and a target that is empty or holds a party member, so
				// the leader can walk into its followers.
				if((m_Grid_M[2][lead.m_Y][lead.m_X] & (1 << (d * 2 + lead.m_Z))) == 0 &&
				   x >= 0 && y >= 0 && x < m_MX && y < m_MY &&
				   (m_Grid_M[3][y][x] == -128 || m_Grid_M[3][y][x] == -1))
				{
					//一歩の前半
					lead.Set(lead.m_X,lead.m_Y,d,(lead.m_A + 1) & 3);
					m_Grid_M[3][y][x]	= -1;
					Follow();
				}
				else lead.Set(lead.m_X,lead.m_Y,d,lead.m_A);
				break;
			}
		}

		for(int Q = 0;Q < m_GCS.length;Q++)if(m_GCS_Use[Q] != 0)m_GCS[Q].Move();

		Draw(EC_Canvas.m_BG_Graphics);
		EC_Canvas.Flip(g);
		return 1;
	}

	static void Follow()
	{
		for(int Q = 1;Q < Party.m_Member_Max;Q++)m_GCP[Q].Move(Q - 1);
	}

	static int Leave()
	{
		m_PX	= m_GCP[0].m_X;
		m_PY	= m_GCP[0].m_Y;
		m_PD	= m_GCP[0].m_D;
		return 0;
	}

	//#########################################################
	//■終了(画像のみ開放)
	//#########################################################
	static void Remove()
	{
		for(int Q = 0;Q < m_GCI.length;Q++)m_GCI[Q].Free();
	}

	//#########################################################
	//■描画(リーダーが画面中央)
	//#########################################################
	static void Draw(Graphics g)
	{
		// m_BX and m_BY are in 8-pixel units, so the leader's figure lands at 112 + 8 = 120, the
		// screen centre; with the leader at m_BX 14, ox is 0.
		int ox	= 112 - m_GCP[0].m_BX * 8;
		int oy	= 112 - m_GCP[0].m_BY * 8;

		g.setColor(Graphics.getColorOfRGB(0x00,0x00,0x00));
		g.fillRect(0,0,240,240);
		for(int y = 0;y < m_MY;y++)for(int x = 0;x < m_MX;x++)
		{
			g.drawImage(m_Chip,ox + x * 16,oy + y * 16,(m_Grid_M[0][y][x] & 0xFF) * 16,0,16,16);
		}

		//奥から順に
		for(int r = -1;r <= m_MY * 2;r++)
		{
			for(int Q = 0;Q < m_GCS.length;Q++)
			{
				Ground_Char_Shape c	= m_GCS[Q];
				if(m_GCS_Use[Q] == 0 || c.m_BY != r)continue;
				c.m_DX	= (short)(ox + c.m_BX * 8 + 8);
				c.m_DY	= (short)(oy + c.m_BY * 8 + 16);
				c.Draw(g);
			}
			for(int Q = Party.m_Member_Max - 1;Q >= 0;Q--)
			{
				Ground_Char_Player c	= m_GCP[Q];
				if(c.m_BY != r)continue;
				c.m_DX	= (short)(ox + c.m_BX * 8 + 8);
				c.m_DY	= (short)(oy + c.m_BY * 8 + 16);
				c.Draw(g);
			}
		}
	}

	//#########################################################
	//■吹き出し((tx,ty)が尻尾の先)
	//#########################################################
	static void Draw_Window_M(Graphics g,int x,int y,int w,int h,int tx,int ty,int flip)
	{
		EC_Canvas.Window_Draw(g,x,y,w,h);

		int v	= (ty > y) ? 1 : -1;			//1:下向き -1:上向き
		int base	= (v > 0) ? y + h - 2 : y + 1;
		int n	= (ty - base) * v;
		for(int Q = 0;Q <= n;Q++)
		{
			// The tail narrows from 9 pixels at the window edge to 1 at the tip: with n at 8, rows
			// 0, 4 and 8 are 9, 5 and 1 wide.
			int wide	= 8 * (n - Q) / n + 1;
			int left	= (flip == 0) ? tx : tx - wide + 1;
			g.setColor(Graphics.getColorOfRGB(0xFF,0xFF,0xFF));
			g.fillRect(left,base + Q * v,wide,1);
			g.setColor(Graphics.getColorOfRGB(0x20,0x40,0x80));
			if(wide > 2)g.fillRect(left + 1,base + Q * v,wide - 2,1);
		}
	}
}
