//==============================================================
class Party {

	static short	m_Map_N;	// 地図番号
	static short	m_Map_X;	// Ｘ座標
	static short	m_Map_Y;	// Ｙ座標
	static short	m_Map_D;	// 方向

	static byte	m_Rank;		// ランク

	static int	m_Point;	// 経験値

	static byte	m_Goods_Max;	// 道具最大数
	/**
	 * Every element is allocated once by Create, and Load then fills those same objects in place.
	 */
	static Party_Goods m_Goods[] = new Party_Goods[60];
	static byte	m_Goods_Now;
	/**
	 * This is the display order of goods as indices into m_Goods. Valid entries are packed at the
	 * front, m_Goods_Now counts them, and -1 fills the rest.
	 */
	static byte	m_Goods_Turn[] = new byte[60];

	static byte	m_Equip_Max;	// 装備最大数
	static Party_Equip m_Equip[] =new Party_Equip[60];
	static byte	m_Equip_Now;
	static byte	m_Equip_Turn[] = new byte[60];

	static byte	m_Price_Now;	// 手配数
	/**
	 * This list is packed the same way as the goods order, with m_Price_Now entries followed by
	 * -1.
	 */
	static byte	m_Price[] = new byte[30];

	static byte	m_Stone[] = new byte[16];

	static byte	m_Member_Max;
	/**
	 * This holds packed member numbers with -1 filling the unused tail; m_Member_Max counts the
	 * used entries.
	 */
	static byte	m_Member_Set[] = new byte[6];
	static Member	m_Member[] = new Member[6];

	static byte	m_Event_Flag[] = new byte[256];
	static byte	m_Treasure_Flag[] = new byte[128];



	/**
	 * The objects must exist before Load writes into them, and Make runs on each member after its
	 * data is loaded.
	 */
	static void Create() {

		cl.GC(10);
		for( int i=0; i<m_Goods.length; i++ ){
			m_Goods[i] = new Party_Goods();
		}
		for( int i=0; i<m_Equip.length; i++ ){
			m_Equip[i] = new Party_Equip();
		}
		for( int i=0; i<m_Member.length; i++ ){
			m_Member[i] = new Member();
		}

		Load();

		Make();

	}

	/**
	 * Storage area 5 holds a 4-byte size at offset 0 and the record at offset 8; the size read
	 * sets the buffer length.
	 */
	static void Load() {

		byte data[] =new byte[4];
		cl.Storage_Get_Data( 5, 0, data, 0, 4 );
		int size =cl.Get_Value( data, 0, 4 );

		data =new byte[size];
		cl.Storage_Get_Data( 5, 8, data, 0, data.length );
		System.out.println( "ユーザーデータサイズ："+data.length );

		Load( data, 0 );

	}

	/**
	 * Fields are read strictly in order, and this order must match Save(byte[],int) byte for byte,
	 * or later fields shift.
	 */
	static void Load( byte data[], int pos ) {

		// 上位ランク
		m_Rank =data[pos];
		pos++;

		// 上位経験値
		m_Point =cl.Get_Value( data, pos, 4 );
		pos +=4;

		// 最大数：道具・装備
		m_Goods_Max =data[pos];
		pos++;
		// The stored counts are only placeholders, because the packing loops below recompute them.
		Party.m_Goods_Now =data[pos];
		pos++;
		m_Equip_Max =data[pos];
		pos++;
		Party.m_Equip_Now =data[pos];
		pos++;

		// 上位番号
		Party.m_Member_Max =0;
		for( int i=0; i<6; i++ ){
			// Only -1 marks an empty member slot; stored 3,-1,1 gives 3,1,-1 and a count of 2.
			if( data[pos] != -1 ){
				m_Member_Set[Party.m_Member_Max] =data[pos];
				Party.m_Member_Max++;
			}
			pos++;
		}
		for( int i=Party.m_Member_Max; i<6; i++ ){
			m_Member_Set[i] =-1;
		}

		// 地図・座標・方向
		m_Map_N =(short)cl.Get_Value( data, pos, 2 );
		pos +=2;
		m_Map_X =(short)cl.Get_Value( data, pos, 2 );
		pos +=2;
		m_Map_Y =(short)cl.Get_Value( data, pos, 2 );
		pos +=2;
		m_Map_D =(short)cl.Get_Value( data, pos, 1 );
		pos++;

		// 上位道具
		for( int i=0; i<60; i++ ){
			m_Goods[i].m_Number =(short)cl.Get_Value( data, pos, 2 );
			pos +=2;
			// Masking avoids sign extension. The top bit is the identified flag and the low 7 bits
			// hold the value, so 0x85 gives 1 and 5.
			int bits =data[pos]&0xff;
			pos++;
			m_Goods[i].m_Identify =(byte)((bits>>7)&1);
			m_Goods[i].m_Value =(byte)(bits&0x7f);
		}

		// 上位道具欄
		Party.m_Goods_Now =0;
		for( int i=0; i<60; i++ ){
			// Any negative byte counts as empty here, not only -1.
			if( data[pos] >= 0 ){
				m_Goods_Turn[Party.m_Goods_Now] =data[pos];
				Party.m_Goods_Now++;
			}
			pos++;
		}
		for( int i=Party.m_Goods_Now; i<60; i++ ){
			m_Goods_Turn[i] =-1;
		}

		// 上位装備
		for( int i=0; i<60; i++ ){
			m_Equip[i].m_Number =(short)cl.Get_Value( data, pos, 2 );
			pos +=2;
			int bits =data[pos]&0xff;
			pos++;
			m_Equip[i].m_Identify =(byte)((bits>>7)&1);
			m_Equip[i].m_Glade =(byte)(bits&0x7f);
			for( int j=0; j<4; j++ ){
				m_Equip[i].m_Stone[j] =(short)cl.Get_Value( data, pos, 2 );
				pos +=2;
			}
			// The owner is not part of the stored record and is reset to -1 on every load.
			m_Equip[i].m_Owner =-1;
		}

		// 上位装備欄
		Party.m_Equip_Now =0;
		for( int i=0; i<60; i++ ){
			if( data[pos] >= 0 ){
				m_Equip_Turn[Party.m_Equip_Now] =data[pos];
				Party.m_Equip_Now++;
			}
			pos++;
		}
		for( int i=Party.m_Equip_Now; i<60; i++ ){
			m_Equip_Turn[i] =-1;
		}

		// 上位手配
		Party.m_Price_Now =0;
		for( int i=0; i<30; i++ ){
			if( data[pos] >= 0 ){
				m_Price[Party.m_Price_Now] =data[pos];
				Party.m_Price_Now++;
			}
			pos++;
		}
		for( int i=Party.m_Price_Now; i<30; i++ ){
			m_Price[i] =-1;
		}

		// 上位宝石
		for( int i=0; i<16; i++ ){
			m_Stone[i] =data[pos];
			pos++;
		}

		// メンバー
		for( int i=0; i<6; i++ ){
			// Each member reads its own variable-length block and returns the next position.
			pos =m_Member[i].Load( i, data, pos );
		}

		// 上位イベントフラグ
		for( int i=0; i<256; i++ ){
			m_Event_Flag[i] =data[pos];
			pos++;
		}

		// 上位発見フラグ
		for( int i=0; i<128; i++ ){
			m_Treasure_Flag[i] =data[pos];
			pos++;
		}

		System.out.println( "累計データサイズ:"+pos );

	}

	/**
	 * Save reloads the stored bytes first, so fields it skips keep their saved values.
	 */
	static void Save() {

		byte data[] = new byte[4];
		cl.Storage_Get_Data( 5, 0, data, 0, 4 );
		int size =cl.Get_Value( data, 0, 4 );

		data =new byte[size];
		cl.Storage_Get_Data( 5, 8, data, 0, data.length );
		System.out.println( "セーブユーザーデータサイズ："+data.length );

		int written =Save( data, 0 );
		// When the produced length differs from the stored size, nothing is written back.
		if( data.length != written ) return;
		System.out.println( "セーブ実行" );
		cl.Storage_Set_Data( 5, 8, data, 0, data.length );

	}

	static int Save( byte data[], int pos ) {

		// 上位ランク
		data[pos] =m_Rank;
		pos++;

		// 上位経験値
		pos =cl.Set_Value( m_Point, data ,pos, 4 );

		// 最大数：道具・装備
		data[pos] =m_Goods_Max;
		pos++;
		data[pos] =Party.m_Goods_Now;
		pos++;
		data[pos] =m_Equip_Max;
		pos++;
		data[pos] =Party.m_Equip_Now;
		pos++;

		// 上位メンバー
		for( int i=0; i<6; i++ ){
			data[pos] =m_Member_Set[i];
			pos++;
		}

		// 地図・座標・方向
		pos +=2+2+2+1;

		// 上位道具
		for( int i=0; i<60; i++ ){
			pos =cl.Set_Value( m_Goods[i].m_Number, data, pos, 2 );
			// This packs the bytes the same way Load unpacks them; the identify flag goes in bit 7
			// and the value is cut to 7 bits, so 130 is stored as 2.
			data[pos] =(byte)(((m_Goods[i].m_Identify&1)<<7)
				|((m_Goods[i].m_Value)&0x7f));
			pos++;
		}

		// 上位道具欄
		for( int i=0; i<60; i++ ){
			data[pos] =m_Goods_Turn[i];
			pos++;
		}

		// 上位装備
		for( int i=0; i<60; i++ ){
			pos =cl.Set_Value( m_Equip[i].m_Number, data, pos, 2 );
			data[pos] =(byte)(((m_Equip[i].m_Identify&1)<<7)
				|((m_Equip[i].m_Glade)&0x7f));
			pos++;
			for( int j=0; j<4; j++ ){
				pos =cl.Set_Value( m_Equip[i].m_Stone[j], data, pos, 2 );
			}
		}

		// 上位装備欄
		for( int i=0; i<60; i++ ){
			data[pos] =m_Equip_Turn[i];
			pos++;
		}

		// 上位手配
		for( int i=0; i<30; i++ ){
			data[pos] =m_Price[i];
			pos++;
		}

		// 上位宝石
		for( int i=0; i<16; i++ ){
			data[pos] =m_Stone[i];
			pos++;
		}

		// メンバー
		for( int i=0; i<6; i++ ){
			pos =m_Member[i].Save( data, pos );
		}

		// 上位イベントフラグ
		for( int i=0; i<256; i++ ){
			data[pos] =m_Event_Flag[i];
			pos++;
		}

		// 上位発見フラグ
		for( int i=0; i<128; i++ ){
			data[pos] =m_Treasure_Flag[i];
			pos++;
		}

		System.out.println( "ＳＡＶＥ累計データサイズ:"+pos );
		// The returned end position is what Save compares against the stored size.
		return pos;

	}

	static void Make() {

		for( int i=0; i<6; i++ ){
			m_Member[i].Make();
		}

	}

}
