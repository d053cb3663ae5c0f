//敵データ
class Enemy_Team
{

	/**
	 * Six two-byte pairs are copied in order from data at ofs.
	 */
	byte[][]	m_Data=new byte[6][2];

	//読み込み
	void Load(final byte[] data,int ofs)
	{
		for(int hh=0,d=0;hh<6;hh++){
			m_Data[hh][0]	= data[ofs+d];	d++;
			m_Data[hh][1]	= data[ofs+d];	d++;
		}
	}
}
