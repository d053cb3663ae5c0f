//敵データ
class Enemy_Unit
{
	String	m_Name;			//きゃらくた名
	int	m_Level;		//レベル
	int	m_HP;			//ＨＰ
	int	m_HP_Now;		//ＨＰ（現在）
	int	m_HP_Old;		//ＨＰ（過去）
	int	m_HP_Max;		//ＨＰ（最大）
	int	m_SP;			//ＳＰ
	int	m_SP_Max;		//ＳＰ（最大）
	int	m_MP;			//ＭＰ
	int	m_MP_Max;		//ＭＰ（最大）
	int	m_AP_Min;		//攻撃力（最小）
	int	m_AP_Max;		//攻撃力（最大）
	int	m_DP_Min;		//防御力（最小）
	int	m_DP_Max;		//防御力（最大）
	int	m_Speed;		//素早さ
	int	m_Image;		//画像
	int	m_Color;		//色

	int	m_Skill_Slot;		//スキル／ストック
	int[][]	m_Skill=new int[12][2];	//スキル

	//読み込み
	void Load(final byte[] data,int ofs)
	{
		// The name length byte sits at ofs with the name bytes after it, and two-byte stats run
		// from ofs+18 to ofs+41.
		m_Name		= new String(data,ofs+1,data[ofs]);
		m_Level		= cl.Get_Value(data,ofs+18,2);
		m_HP		= cl.Get_Value(data,ofs+20,2);
		m_HP_Max	= cl.Get_Value(data,ofs+22,2);
		m_SP		= cl.Get_Value(data,ofs+24,2);
		m_SP_Max	= cl.Get_Value(data,ofs+26,2);
		m_MP		= cl.Get_Value(data,ofs+28,2);
		m_MP_Max	= cl.Get_Value(data,ofs+30,2);
		m_AP_Min	= cl.Get_Value(data,ofs+32,2);
		m_AP_Max	= cl.Get_Value(data,ofs+34,2);
		m_DP_Min	= cl.Get_Value(data,ofs+36,2);
		m_DP_Max	= cl.Get_Value(data,ofs+38,2);
		m_Speed		= cl.Get_Value(data,ofs+40,2);
		// Masking reads the image and colour bytes as 0 to 255.
		m_Image		= data[ofs+42]&0xff;
		m_Color		= data[ofs+43]&0xff;

		//スキルを取り出す
		m_Skill_Slot	= 6;
		// Twelve skill pairs are read from ofs+44, with k advancing by two, so the record ends at
		// ofs+67. The slot count is always set to 6.
		for(int h=0,k=ofs+44;h<12;h++){
			m_Skill[h][0]	= data[k]&0xff;	k++;
			m_Skill[h][1]	= data[k]&0xff;	k++;
		}
	}
}
