/*
 * Holds one item the party owns and draws it as an icon, a name and an optional count. The icon
 * and name come from EC_Canvas.m_Goods by m_Number, and a positive m_Value is shown as two digits
 * in brackets.
 */
import com.nttdocomo.ui.Graphics;

//==============================================================
class Party_Goods {

	short	m_Number;		// アイテム番号
	byte	m_Identify;		// 鑑定状態
	byte	m_Value;		// 値

	void Draw( Graphics g, int x, int y, int mode ) {

		// アイコン
		g.drawImage( EC_Canvas.m_Icon, x, y, EC_Canvas.m_Goods[m_Number].m_Icon*12, 0, 12, 12 );

		// 名前
		EC_Canvas.Draw_String( g, x+12, y, EC_Canvas.m_Goods[m_Number].m_Name,
			0xffffff, 0x000000 );

		if( m_Value > 0 )
		EC_Canvas.Draw_String( g, x+132, y, ("["+cl.Dec(m_Value,2)+"]"),
			0xffffff, 0x000000 );

	}

}
