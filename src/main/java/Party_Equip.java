/*
 * Holds one piece of equipment the party owns and draws it in three layouts. Each layout looks up
 * its static data in EC_Canvas.m_Equip by m_Number. Each of the four slot words in that table is
 * read by its top nibble: 0x0 is an open socket whose socket type is in the low nibble, 0x1000 is
 * a fixed skill whose index is in the low 12 bits, and any other value is skipped. m_Stone[i] at
 * zero or above means a stone sits in socket i, and that value is also used as a skill index.
 */
import com.nttdocomo.ui.Graphics;

//==============================================================
class Party_Equip {

	short	m_Number;	// 装備番号
	byte	m_Identify;	// 鑑定状態
	byte	m_Glade;	// 等級
	short	m_Stone[] = new short[4];
	byte	m_Owner;	// 所持者

	void Draw_T0( Graphics g, int x, int y ) {

		// アイコン
		EC_Canvas.Draw_Icon( g, x, y, EC_Canvas.m_Equip[m_Number].m_Icon );

		// 名前
		EC_Canvas.Draw_String( g, x+12, y, EC_Canvas.m_Equip[m_Number].m_Name,
			0xffffff, 0x000000 );

		// The "+grade" text goes right after the name, assuming 12 pixels per character; a
		// 4-character name puts it at x+12+48.
		if( m_Glade > 0 )
		EC_Canvas.Draw_String( g, x+12+(EC_Canvas.m_Equip[m_Number].m_Name.length()*12), y, ("+"+m_Glade),
			0x00ff00, 0x000000 );

		// 強化スロット
		int count =0;
		for( int i=0; i<4; i++ ){
			// Only open sockets are drawn, and they are packed left by count, so a fixed-skill
			// slot leaves no gap.
			if( (EC_Canvas.m_Equip[m_Number].m_Slot[i]&0xf000) != 0x0000 ) continue;
			int slot =EC_Canvas.m_Equip[m_Number].m_Slot[i]&0x000f;
			int set =0;
			if( m_Stone[i] >= 0 ) set =1;
			// The icon index encodes socket type and filled state; socket type 3 gives 43 when
			// empty and 63 when a stone is set.
			EC_Canvas.Draw_Icon( g, x+144+(count*12), y, 40+(set*20)+slot );
			count++;
		}

	}

	void Draw_T1( Graphics g, int x, int y, int mode ) {

		// アイコン
		g.drawImage( EC_Canvas.m_Icon, x, y, EC_Canvas.m_Equip[m_Number].m_Icon*12, 0, 12, 12 );

		// 名前
		EC_Canvas.Draw_String( g, x+12, y, EC_Canvas.m_Equip[m_Number].m_Name,
			0xffffff, 0x000000 );

		if( m_Glade > 0 )
		EC_Canvas.Draw_String( g, x+12+(EC_Canvas.m_Equip[m_Number].m_Name.length()*12), y, ("+"+m_Glade),
			0x00ff00, 0x000000 );

		// 強化スロット
		int slots =0;
		for( int i=0; i<4; i++ ){
			if( (EC_Canvas.m_Equip[m_Number].m_Slot[i]&0xf000) != 0x0000 ) continue;
			slots++;
		}
		if( slots > 0 ){
			g.drawImage( EC_Canvas.m_Image_Menu, x+144, y, 0, 138, 12, 12 );
			// The socket count picks a 6-pixel-wide digit cell from the menu image, so 3 sockets
			// reads source x 18.
			g.drawImage( EC_Canvas.m_Image_Menu, x+144+6, y+6, slots*6, 132, 6, 6 );

			int stones =0;
			for( int i=0; i<4; i++ ){
				if( m_Stone[i] >= 0 ) stones++;
			}
			// Filled stones are counted over all four entries, whatever the slot word holds.
			g.drawImage( EC_Canvas.m_Image_Menu, x+144, y, stones*6, 132, 6, 6 );
		}

	}

	void Draw_S0( Graphics g, int x, int y ) {

		for( int i=0; i<4; i++ ){

			int dx =x;
			// Each of the four slot rows is 16 pixels apart, with a 2-pixel top margin.
			int dy =y+(i*16)+2;

			int slot, set, skill;
			if( (EC_Canvas.m_Equip[m_Number].m_Slot[i]&0xf000) == 0x0000 ){
				slot =EC_Canvas.m_Equip[m_Number].m_Slot[i]&0x000f;
				// A negative stone value means an empty socket, so no skill line is drawn for it.
				if( m_Stone[i] >= 0 ){
					set =1;
					skill =m_Stone[i];
				} else {
					set =0;
					skill =-1;
				}
			} else if( (EC_Canvas.m_Equip[m_Number].m_Slot[i]&0xf000) == 0x1000 ){
				slot =-1;
				set =-1;
				skill =EC_Canvas.m_Equip[m_Number].m_Slot[i]&0x0fff;
			} else {
				slot =-1;
				set =-1;
				skill =-1;
			}

			// スロット
			if( slot >= 0 ) EC_Canvas.Draw_Icon( g, dx, dy, 40+(set*20)+slot );

			// スキル
			if( skill >= 0 ) EC_Canvas.m_Skill[skill].Draw_T0( g, dx+24, dy );

		}

	}

}
