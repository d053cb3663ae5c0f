/*
 * Holds one combatant's stats, read from a fixed byte record, and draws that combatant's battle
 * status panel. Load must run first: it fills the fields, builds m_Name_Plate and replaces m_Image
 * with the index that the Draw methods use into EC_Canvas.m_Visual. The record is 70 bytes: an
 * 18-byte name slot, twelve two-byte values, four single bytes, then 12 two-byte skill pairs. Draw
 * puts the background, name plate, number and gauge rows, visual and optional targeting icon at y
 * 208 plus an offset.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

class Status{
	public int		m_Exist;				// 有効・無効
	
	public String	m_Name;					// 名前
	public int		m_Level;				// レベル
	
	public int		m_HP;					// ＨＰ
	public int		m_HP_Max;				// ＨＰ・最大値
	
	public int		m_SP;					// ＳＰ
	public int		m_SP_Max;				// ＳＰ・最大値
	
	public int		m_MP;					// ＭＰ
	public int		m_MP_Max;				// ＭＰ・最大値
	
	public int		m_AP_Min;				// 攻撃力・最小値
	public int		m_AP_Max;				// 攻撃力・最大値
	
	public int		m_DP_Min;				// 防御力・最小値
	public int		m_DP_Max;				// 防御力・最大値
	
	public int		m_Speed;				// すばやさ
	
	public int		m_Image;				// ビジュアル画像の番号
	public int		m_Color;				// ビジュアル画像の色の番号
	
	public int		m_Image_W;				// 表示する幅
	public int		m_Image_H;				// 表示する高さ
	
	public int[]	m_Action = new int[ 4 ];// アクション
	public int		m_Wait_0;				// ウェイト ( 上限 )
	public int		m_Wait_1;				// ウェイト ( 現在値 )
	
	public int		m_Position;				// 表示するＸ座標
	public int		m_Location;				// 現在位置
	public int		m_Range;				// 射程距離
	public int		m_Width;				// 幅
	
	public int      m_Skill_Slot;           // 持っている特技の数
	public int[][]  m_Skill = new int[ 12 ][2];// 持っている特技
	
	public int		m_Cursor_F;
	public int		m_Cursor_C;
	public int		m_Cursor_A;
	
	
	public Image		m_Name_Plate;		// 名前の板
	
	
	
	// --------------------------------
	// データから読み込む
	// --------------------------------
	void Load( byte[] a_Data, int a_Index ){
		
		cl.GC( 10 );
		
		// ---------- 名前 ----------
		m_Name   = new String( a_Data, ( a_Index + 1 ), a_Data[ ( a_Index + 0 ) ] );
		// The name slot is a fixed 18 bytes (a length byte, then the text) whatever the name's
		// length, so level always starts at a_Index + 18.
		a_Index += 18;
		
		
		// The 48x16 plate has a grey top half and a blue bottom half. Each half gets the name
		// twice: black one pixel right, then gold over it, as a shadow. Draw picks the top half
		// for modes 0 and 1 and the bottom half otherwise.
		m_Name_Plate = Image.createImage( 48, 16 );
		
		Graphics v_G = m_Name_Plate.getGraphics();
		
		EC_Canvas.Fill_Gradation( v_G, 0,  0, 48,  8, 0, 0xff606060, 0xff303030 );
		EC_Canvas.Fill_Gradation( v_G, 0,  8, 48,  8, 0, 0xff4060c0, 0xff203060 );
		
		EC_Canvas.ELISA_Draw( v_G, 1,  0,  m_Name,         0 );
		EC_Canvas.ELISA_Draw( v_G, 0,  0,  m_Name,   0xffc000 );
		EC_Canvas.ELISA_Draw( v_G, 1,  8,  m_Name,         0 );
		EC_Canvas.ELISA_Draw( v_G, 0,  8,  m_Name,   0xffc000 );
		
		if( v_G != null ){
			v_G.dispose();
		}
		v_G = null;
		
		
		
		// ---------- レベル ----------
		m_Level   = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		
		// ---------- ＨＰ ----------
		m_HP      = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		m_HP_Max  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		// Current values are clamped to their maxima, so a record with HP 150 and max 120 loads as
		// 120.
		if( m_HP > m_HP_Max ){ m_HP = m_HP_Max; }
		
		
		// ---------- ＳＰ ----------
		m_SP      = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		m_SP_Max  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		if( m_SP > m_SP_Max ){ m_SP = m_SP_Max; }
		
		
		// ---------- ＭＰ ----------
		m_MP      = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		m_MP_Max  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		if( m_MP > m_MP_Max ){ m_MP = m_MP_Max; }
		
		
		// ---------- 攻撃力 ----------
		m_AP_Min  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		m_AP_Max  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		
		
		// ---------- 防御力 ----------
		m_DP_Min  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		m_DP_Max  = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		
		
		// ---------- すばやさ ----------
		m_Speed   = cl.Get_Value( a_Data, a_Index, 2 );
		a_Index += 2;
		
		
		// ---------- ビジュアル・位置・特技 ----------
		m_Image   = a_Data[ a_Index ] & 0xff; a_Index++;
		m_Color   = a_Data[ a_Index ] & 0xff; a_Index++;
		
		m_Location= a_Data[ a_Index ] & 0xff; a_Index++;
		
		m_Skill_Slot = a_Data[ a_Index ] & 0xff; a_Index++;
		
		// All 12 pairs are always read whatever m_Skill_Slot holds, so every record's skill area
		// is 24 bytes.
		for( int i = 0; i < 12; i++ ){
			m_Skill[ i ][0 ] = a_Data[ a_Index ] & 0xff; a_Index++;
			m_Skill[ i ][1 ] = a_Data[ a_Index ] & 0xff; a_Index++;
		}
		
		
		
		// The raw visual number read above is overwritten by what Visual_Load returns, and Draw
		// and Draw_Turn use it to index EC_Canvas.m_Visual.
		m_Image      = EC_Canvas.Visual_Load( -1, m_Image );
		
		
		m_Cursor_F   = 0;
		m_Cursor_C   = 0xffffff;
		m_Cursor_A   = 0;
		
		
		// Set last, after every field and the plate are ready.
		m_Exist   = 1;
		
		
		
	}
	
	
	
	
	/**
	 * Lays out three rows 16 pixels apart from (a_X, a_Y): the name, then HP with a state label at
	 * +92, then SP on the left and MP at +60. Each gauge is a 2-pixel gradient bar 13 pixels below
	 * its row's text. Apart from m_Name, the text and bar widths are constants.
	 */
	void Draw_GM( Graphics a_Graphics, int a_X, int a_Y ){
		
		EC_Canvas.Draw_String(              a_Graphics, a_X        , ( a_Y +  1 ), m_Name      ,       0xffff00, 0 );
		
		EC_Canvas.Draw_String(              a_Graphics, a_X + 60+32, ( a_Y + 16 + 1 ), "正常"  ,       0xffffff, 0 );
		
		EC_Canvas.Draw_String(              a_Graphics, a_X        , ( a_Y + 16 + 1 ), "HP"    ,       0xe0e0e0, 0 );
		EC_Canvas.Draw_String(              a_Graphics, a_X +  14  , ( a_Y + 16 + 1 ), "999/999",       0xffffff, 0 );
		EC_Canvas.Fill_Gradation(           a_Graphics, a_X        , ( a_Y + 16 + 13), 56,    2, 0, 0xff808000, 0xffff00 );
		
		
		EC_Canvas.Draw_String(              a_Graphics, a_X        , ( a_Y + 32 + 1 ), "SP"    ,       0xe0e0e0, 0 );
		EC_Canvas.Draw_String(              a_Graphics, a_X +  14  , ( a_Y + 32 + 1 ), "999/999",       0xffffff, 0 );
		EC_Canvas.Fill_Gradation(           a_Graphics, a_X        , ( a_Y + 32 + 13), 54,    2, 0, 0xff008000, 0x00ff00 );
		
		EC_Canvas.Draw_String(              a_Graphics, a_X + 60   , ( a_Y + 32 + 1 ), "MP"    ,       0xe0e0e0, 0 );
		EC_Canvas.Draw_String(              a_Graphics, a_X + 60+14, ( a_Y + 32 + 1 ), "999/999",       0xffffff, 0 );
		EC_Canvas.Fill_Gradation(           a_Graphics, a_X + 60   , ( a_Y + 32 + 13), 56,    2, 0, 0xff008080, 0x00ffff );
		
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Mode 100 selects the else branches, which give a translucent blue background and the lower
	 * plate half. There is no brightening, no cursor, no offset and no icon.
	 */
	void Draw( Graphics a_Graphics ){
		Draw( a_Graphics,            m_Position, m_Location,
			  m_HP, m_HP_Max,        m_SP, m_SP_Max,        m_MP, m_MP_Max,
			  0,
			  100,                   0, 0, 0, 0                           );
	}
	
	
	void Draw( Graphics a_Graphics, 
			   int a_Position, int a_Location, 
			   int a_HP_Now, int a_HP_Max, 
			   int a_SP_Now, int a_SP_Max, 
			   int a_MP_Now, int a_MP_Max, 
			   int a_Brightness, 
			   int a_Mode, int a_Cursor, int a_X, int a_Y,
			   int a_Icon ){
		// The panel's top-left is a_Position across and 208 down, both shifted by the offset.
		int v_X = a_Position + a_X;
		int v_Y = 208        + a_Y;
		
		
		// ----------
		// 背景
		// ----------
		int v_Bright = 100;
		
		// A cursor forces mode 1, which gives an opaque background and a visual darkened to half.
		if( a_Cursor != 0 ){ a_Mode = 1; }
		
		// Mode 0 is black at alpha 128, mode 1 is opaque black with v_Bright 50, and any other
		// value is blue at alpha 128.
		if( a_Mode == 0 ){
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 0, 128 ) );
			
		}else if( a_Mode == 1 ){
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 0 ) );
			v_Bright = 50;
			
		}else{
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 128, 128 ) );
		}
		
		// A 50x28 block followed by two one-pixel columns of height 26 and 24, each inset one more
		// pixel, tapers the right edge.
		a_Graphics.fillRect( v_X+26, v_Y+ 2, 50, 28 );
		a_Graphics.fillRect( v_X+76, v_Y+ 3, 1,  26 );
		a_Graphics.fillRect( v_X+77, v_Y+ 4, 1,  24 );
		
		// ----------
		// 名前
		// ----------
		if( a_Mode == 0 || a_Mode == 1 ){
			a_Graphics.drawImage( m_Name_Plate, v_X+28, v_Y+4,  0, 0, 48, 8 );
		}else{
			a_Graphics.drawImage( m_Name_Plate, v_X+28, v_Y+4,  0, 8, 48, 8 );
		}
		
		// From here on, coordinates are relative to the plate's left edge, 13 rows below the panel
		// top.
		v_X += 28;
		v_Y += 13;
		
		EC_Canvas.Draw_HP_Now(    a_Graphics, v_X +  0 , ( v_Y + 0 ), a_HP_Now );
		a_Graphics.drawImage( EC_Canvas.m_Image_Menu, ( v_X + 25 ), ( v_Y + 3 ),  68, 42,  4, 6 );
		EC_Canvas.Draw_HP_Max(    a_Graphics, v_X + 30 , ( v_Y + 2 ), a_HP_Max );
		
		// The HP bar sits on a 47-pixel red track closed by one black pixel; the yellow fill
		// covers it from the left.
		a_Graphics.setColor( Graphics.getColorOfRGB( 255, 0, 0 ) );
		a_Graphics.fillRect( v_X + 0 , ( v_Y + 10 ), 47, 1 );
		a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 0 ) );
		a_Graphics.fillRect( v_X + 47, ( v_Y + 10 ), 1, 1 );
		
		if( a_HP_Now > 0 ){
			// Integer scaling to 47 pixels: HP 30 of 120 gives 1410 / 120 = 11. Any positive value
			// shows at least 1 pixel. a_HP_Max must be nonzero whenever a_HP_Now is positive, or
			// the division throws.
			int v_Width = ( 47 * a_HP_Now / a_HP_Max  );
			if( v_Width <= 0 ){ v_Width = 1; }
			
			a_Graphics.setColor( Graphics.getColorOfRGB( 255, 255, 0 ) );  // Yellow
			a_Graphics.fillRect( v_X + 0 , ( v_Y + 10 ), v_Width, 1 );
		}
		
		
		// SP and MP have no track. A single black pixel just past the fill marks its end instead,
		// on rows +12 and +14.
		if( a_SP_Now > 0 ){
			int v_Width = ( 47 * a_SP_Now / a_SP_Max );
			if( v_Width <= 0 ){ v_Width = 1; }
			
			a_Graphics.setColor( Graphics.getColorOfRGB( 51, 255, 0 ) );  // Green
			a_Graphics.fillRect( v_X + 0 , ( v_Y + 12 ), v_Width, 1 );
			
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 0 ) );
			a_Graphics.fillRect( v_X + v_Width, ( v_Y + 12 ), 1, 1 );
		}
		
		
		if( a_MP_Now > 0 ){
			int v_Width = ( 47 * a_MP_Now / a_MP_Max );
			if( v_Width <= 0 ){ v_Width = 1; }
			
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 255, 255 ) );  // SkyBlue
			a_Graphics.fillRect( v_X + 0 , ( v_Y + 14 ), v_Width, 1 );
			
			a_Graphics.setColor( Graphics.getColorOfRGB( 0, 0, 0 ) );
			a_Graphics.fillRect( v_X + v_Width, ( v_Y + 14 ), 1, 1 );
		}
		
		
		
		
		// ----------
		// ビジュアル
		// ----------
		if( a_Cursor != 0 ){ v_Bright = 50; }
		
		// a_Brightness goes in as the lightening percentage and v_Bright as the darkening one. 50
		// halves each channel.
		EC_Canvas.m_Visual[ m_Image ].Draw( a_Graphics, ( a_Position + a_X + 2 ), ( 208 + a_Y + 2 ), 0, a_Brightness, v_Bright, a_Cursor );
		
		
		
		// ターゲッティングアイコン
		if( a_Cursor == 0 ){
			// Icons appear only in mode 1 with no cursor. a_Icon packs the frame in bits 0-4, the
			// job in bits 8-9 and a further field in bits 16-17. For example, 0x0103 gives frame 3
			// and job 1, so the sprite is taken from (24, 80) in the menu sheet.
			if( a_Mode == 1 && a_Icon > 0 ){
				int v_Frame = ( ( a_Icon      ) & 0x1f );
				int v_Job   = ( ( a_Icon >> 8 ) & 0x03 );
				int v_Menu  = ( ( a_Icon >> 16) & 0x03 );
				
				a_Graphics.drawImage(
					EC_Canvas.m_Image_Menu,
					( a_Position + a_X + 2 + 8  ), ( 208 + a_Y + 2 + 20 ),
					( v_Frame * 8 ),((9 + v_Job ) * 8), 8, 8 );
				// Menu tiles 20 and 21 from the same job row are drawn to the left and right of
				// the frame sprite.
				a_Graphics.drawImage(
					EC_Canvas.m_Image_Menu,
					( a_Position + a_X + 2 + 0  ), ( 208 + a_Y + 2 + 20 ),
					( 20  * 8     ),((9 + v_Job ) * 8), 8, 8 );
				a_Graphics.drawImage(
					EC_Canvas.m_Image_Menu,
					( a_Position + a_X + 2 + 16 ), ( 208 + a_Y + 2 + 20 ),
					( 21  * 8     ),((9 + v_Job ) * 8), 8, 8 );
			}
		}
		
		
	}
	
	
	/**
	 * Uses palette row 0 with no darkening or brightening.
	 */
	void Draw_Turn( Graphics a_Graphics, int a_X, int a_Y ){
		EC_Canvas.m_Visual[ m_Image ].Draw_Turn( a_Graphics, a_X, a_Y, 0 );
	}

}
