/*
 * Holds the static data for one skill. Load decodes a fixed 79-byte record whose strings are
 * stored length-first. The two draw methods show the icon and name, plus m_Data[7] when the range
 * nibble is nonzero; Draw_T0 also draws a range graphic beside it.
 */
import com.nttdocomo.ui.Graphics;

//==============================================================
class Skill {

	String	m_Name;		// 名前
	byte	m_Icon;
	byte	m_Kind;		// 種類
	byte	m_Type;
	short	m_Data[] = new short[8];
	short	m_Anime;	// アニメーション番号
	String	m_Help;		// ヘルプ

	/**
	 * The layout is 20 bytes of name, icon, kind, type, eight 2-byte data values, a 2-byte
	 * animation number and 38 bytes of help. Advancing pos here does not reach the caller.
	 */
	void Load( byte data[], int pos ) {

		cl.GC( 10 );

		// 名前は固定長の領域に格納されている
		m_Name =new String( data, pos+1, data[pos] );
		pos +=20;

		m_Icon =data[pos];
		pos++;

		m_Kind =data[pos];
		pos++;

		m_Type =data[pos];
		pos++;

		for( int i=0; i<8; i++ ){
			m_Data[i] =(short)cl.Get_Value( data, pos, 2 );
			pos+=2;
		}

		m_Anime =(short)cl.Get_Value( data, pos, 2 );
		pos +=2;

		m_Help =new String( data, pos+1, data[pos] );
		pos +=38;

	}

	void Draw_T0( Graphics g, int x, int y ) {

		// アイコン
		EC_Canvas.Draw_Icon( g, x, y, m_Icon );

		// 名前
		EC_Canvas.Draw_String( g, x+12, y, m_Name,
			0xffffff, 0x000000 );

		// 距離
		int range =(m_Kind>>4)&0x0f;
		if( range != 0 ){
			g.drawImage( EC_Canvas.m_Image_Menu, x+126, y+4, 96+((range-1)*18), 0, 18, 6 );
			EC_Canvas.Draw_Number( g, x+144, y, m_Data[7], 3, 0xffffff, 0x000000 );
		}

	}

	void Draw_T1( Graphics g, int x, int y ) {

		// アイコン
		EC_Canvas.Draw_Icon( g, x, y, m_Icon );

		// 名前
		EC_Canvas.Draw_String( g, x+12, y, m_Name,
			0xffffff, 0x000000 );

		// 距離
		int range =(m_Kind>>4)&0x0f;
		if( range != 0 ){
			// This layout has no range graphic, so the number moves left to x+126.
			EC_Canvas.Draw_Number( g, x+126, y, m_Data[7], 3, 0xffffff, 0x000000 );
		}

	}

}
