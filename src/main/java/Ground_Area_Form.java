//フィールド地形 領域　【要素】
class Ground_Area_Form
{
	byte	m_Grid;		//歩行（任意）
	short	m_Chip;		//表面
	byte	m_Back;		//背面

	//元に戻す
	void Set(final byte[] data,int ofs)
	{
		// A 4-byte cell: grid byte, two-byte chip at +1, back byte at +3.
		m_Grid	= data[ofs+0];
		m_Chip	= (short)cl.Get_Value(data,ofs+1,2);
		m_Back	= data[ofs+3];
	}
}
