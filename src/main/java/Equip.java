//装備データ
class Equip
{
	String	m_Name;			//名称
	byte	m_Icon;			//アイコン
	byte	m_Look;			//外見
	byte	m_Part;			//部位
	byte	m_Type;			//種別
	short[]	m_Data=new short[8];	//効果
	short[]	m_Slot=new short[4];	//スロット
	int	m_User;			//使用者
	String	m_Help;			//説明

	//読み込み
	void Load(final byte[] data,int ofs)
	{
		int	d;

		//名称
		cl.GC(10);
		// After the name: icon, look, part and type at +22 to +25, eight 2-byte effects, four
		// 2-byte slots, a 4-byte user field, and a 38-byte help field with its own length byte.
		m_Name	= new String(data,ofs+1,data[ofs]);	d	= ofs+22;

		//アイコン
		m_Icon	= data[d];	d++;
		m_Look	= data[d];	d++;

		//部位
		m_Part	= data[d];	d++;
		m_Type	= data[d];	d++;

		//効果
		for(int h=0;h<8;h++){
			m_Data[h]	= (short)cl.Get_Value(data,d,2);	d+=2;
		}

		//スロット
		for(int h=0;h<4;h++){
			m_Slot[h]	= (short)cl.Get_Value(data,d,2);	d+=2;
		}

		//使用者
		m_User	= cl.Get_Value(data,d,4);	d+=4;

		//説明
		m_Help	= new String(data,d+1,data[d]);	d+=38;
	}
}
