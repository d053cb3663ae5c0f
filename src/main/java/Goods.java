//所持品データ
class Goods
{
	String	m_Name;			//名称
	byte	m_Icon;			//アイコン
	byte	m_Look;			//外見
	byte	m_Size_L;		//サイズ（Ｌ）
	byte	m_Size_S;		//サイズ（Ｓ）
	byte	m_Type;			//種別
	short[]	m_Data=new short[8];	//効果
	String	m_Help;			//説明

	//読み込み
	void Load(final byte[] data,int ofs)
	{
		int	d;

		//名称
		cl.GC(10);
		// After the name: icon, look, two sizes and type at +18 to +22, eight 2-byte effects, then
		// a 38-byte help field with a length byte.
		m_Name	= new String(data,ofs+1,data[ofs]);	d	= ofs+18;

		//アイコン
		m_Icon		= data[d];	d++;
		m_Look		= data[d];	d++;

		//保存上のサイズ
		m_Size_L		= data[d];	d++;
		m_Size_S		= data[d];	d++;
		m_Type		= data[d];	d++;

		//効果
		for(int h=0;h<8;h++){
			m_Data[h]	= (short)cl.Get_Value(data,d,2);	d+=2;
		}

		//説明
		m_Help	= new String(data,d+1,data[d]);	d+=38;
	}
}
