import com.nttdocomo.ui.Graphics;

//スプライト
class Battle_Sprite
{
	public int	m_Exist;		//存在フラグ

	public int	m_Layer;		//プライオリティ

	public int	m_Format;		//種別
	public int	m_Effect;		//エフェクト番号
	public int	m_Frame;		//実行時間
	public int	m_Delay;		//開始時間
	public int	m_Step;			//経過時間

	public int	m_BX;			//Ｂ座標Ｘ
	public int	m_BY;			//Ｂ座標Ｙ
	public int	m_MX;			//横拡縮
	public int	m_MY;			//縦拡縮

	public int	m_Alpha;		//アルファ
	public int	m_Color;		//カラー

	//セット（形状エフェクト）
	void Set(int effect,int bx,int by)
	{
		m_Format	= 0;				//種別
		m_Effect	= effect;			//エフェクト番号
		m_Frame		= 0;				//実行時間
		m_Delay		= 0;				//開始時間
		m_Step		= 0;				//経過時間

		m_BX		= bx;				//Ｂ座標Ｘ
		m_BY		= by;				//Ｂ座標Ｙ
		m_MX		= 100;				//横拡縮
		m_MY		= 100;				//縦拡縮

		m_Color		= 0;				//色
		m_Alpha		= 255;				//アルファ
	}

	//セット（形状エフェクト：任意スケール）
	void Set(int effect,int bx,int by,int mx,int my)
	{
		m_Format	= 0;				//種別
		m_Effect	= effect;			//エフェクト番号
		m_Frame		= 0;				//実行時間
		m_Delay		= 0;				//開始時間
		m_Step		= 0;				//経過時間

		m_BX		= bx;				//Ｂ座標Ｘ
		m_BY		= by;				//Ｂ座標Ｙ
		m_MX		= mx;				//横拡縮
		m_MY		= my;				//縦拡縮

		m_Color		= 0;				//色
		m_Alpha		= 255;				//アルファ
	}

	//セット（数字エフェクト）
	void Set_Number(int effect,int bx,int by,int value)
	{
		m_Format	= 1;				//種別
		m_Effect	= effect;			//エフェクト番号
		// Number sprites carry their value in m_Frame.
		m_Frame		= value;			//数値
		m_Delay		= 0;				//開始時間
		m_Step		= 0;				//経過時間

		m_BX		= bx;				//Ｂ座標Ｘ
		m_BY		= by;				//Ｂ座標Ｙ
		m_MX		= 100;				//横拡縮
		m_MY		= 100;				//縦拡縮

		m_Color		= 0;				//色
		m_Alpha		= 255;				//アルファ
	}

	//更新（描画）
	int Draw(Graphics g)
	{
		int	value;
		int	figure;

		//開始待ち
		if(m_Delay>0){
			// Each call during the delay only counts down and draws nothing.
			m_Delay--;
			return 1;
		}

		//種別に応じた処理を実行
		if(m_Format==0){	//形状エフェクト

			//モーションの場合はエフェクトを表示してステップを更新、最後まで実行したら消去
			value	= (m_Effect>>8)&0x000f;
			// Bits 8-11 of m_Effect pick the effect set and the low byte picks the figure: 0x0305
			// gives set 3, figure 5.
			figure	= m_Effect&0x00ff;
			// A positive m_Frame draws one figure that many times. 0 plays the motion until
			// Draw_Motion_M returns 0.
			if(m_Frame>0){
				if(m_Step>=m_Frame){	return 0;	}
				Battle.m_BE[value].Draw_Figure_M(g,figure,m_BX,m_BY,m_MX,m_MY);
				m_Step++;
			}
			else{
				if(Battle.m_BE[value].Draw_Motion_M(g,figure,m_BX,m_BY,m_MX,m_MY,m_Step)==0)	return 0;
				m_Step++;
			}

		}
		else{			//数字エフェクト

			//数字エフェクトを表示
			if(Battle.Draw_Number(g,m_Effect,m_Color,m_Frame,m_BX,m_BY,m_Step)==0)	return 0;
			m_Step++;
		}

		// 1 keeps the sprite alive; 0 means it has finished.
		return 1;
	}
}
