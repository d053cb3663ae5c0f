/*
 * Holds one combatant's battle state. An ally is filled by Load_P from a party Status. An enemy is
 * filled by Load_E from a byte record. Both then run Load() to reset per-battle fields and finally
 * set m_Exist to 1. Auto_Attack_Target fills m_Action. Action reads m_Action, applies damage
 * through Battle and queues display actions in Battle.m_BA. Draw_P paints an ally's panel, and
 * Draw_E paints an enemy through its Battle.m_BF figure.
 */
import com.nttdocomo.ui.Graphics;

//きゃらくた
class Battle_Person
{
	public int	m_Exist;		//存在
	public String	m_Name;			//きゃらくた名
	public int	m_Level;		//レベル
	public int	m_HP;			//ＨＰ
	public int	m_HP_Now;		//ＨＰ（現在）
	public int	m_HP_Old;		//ＨＰ（過去）
	public int	m_HP_Max;		//ＨＰ（最大）
	public int	m_SP;			//ＳＰ
	public int	m_SP_Max;		//ＳＰ（最大）
	public int	m_MP;			//ＭＰ
	public int	m_MP_Max;		//ＭＰ（最大）
	public int	m_AP_Min;		//攻撃力（最小）
	public int	m_AP_Max;		//攻撃力（最大）
	public int	m_DP_Min;		//防御力（最小）
	public int	m_DP_Max;		//防御力（最大）
	public int	m_Speed;		//素早さ
	public int	m_Image;		//画像
	public int	m_Color;		//色
	public int	m_Image_W;		//画像Ｗ
	public int	m_Image_H;		//画像Ｈ

	/**
	 * Four slots: [0] action type, [1] parameter, [2] target team and [3] target slot, as read by
	 * Action and written by Auto_Attack_Target.
	 */
	public int[]	m_Action=new int[4];	//行動

	/**
	 * Set in Load to 300/m_Speed, so speed 50 gives 6.
	 */
	public int	m_WT_Max;		//待ち時間（最大）
	public int	m_WT_Now;		//待ち時間（現在）

	public int	m_CT_Max;		//詠唱（最大）
	public int	m_CT_Now;		//詠唱（現在）

	public int	m_Position;		//位置
	public int	m_Location;		//居場所
	public int	m_Range;		//行動範囲
	public int	m_Width;		//占有幅
	public int	m_Break;		//破壊
	public int	m_Dead;			//死亡フラグ
	public int	m_Step;			//段階
	public int	m_Form;			//形状（0:正位置 1:背中向き 2:蹲り）
	public int	m_Force;		//属性フラグ（0:味方 1:敵）
	public int	m_Number;		//属性別の番号

	public int	m_Skill_Slot;		//スキル／ストック
	public int[][]	m_Skill=new int[12][2];	//スキル

	public int	m_Gamma;		//ガンマ
	public int	m_Action_Fade;		//行動の時のフェードインフェードアウト状態
	public int	m_Cursor_F;		//カーソルフラグ（0:表示しない 1:表示）
	public int	m_Cursor_C;		//カーソルカラー
	public int	m_Cursor_A;		//カーソルアルファ

	public int	m_Life;			//生存度
	public int	m_Show;			//表示フラグ（0:しない 1:する）

	public int	m_Shift_X;		//ずらし
	public int	m_Shift_Y;

	public int	m_Turn;

	//初期化（味方）
	void Load_P(Status status,int number)
	{
		int	h;

		//ステータス情報の転送
		m_Name		= status.m_Name;
		m_Level		= status.m_Level;
		m_HP		= status.m_HP;
		m_HP_Max	= status.m_HP_Max;
		m_SP		= status.m_SP;
		m_SP_Max	= status.m_SP_Max;
		m_MP		= status.m_MP;
		m_MP_Max	= status.m_MP_Max;
		m_AP_Min	= status.m_AP_Min;
		m_AP_Max	= status.m_AP_Max;
		m_DP_Min	= status.m_DP_Min;
		m_DP_Max	= status.m_DP_Max;
		m_Speed		= status.m_Speed;
		m_Image		= status.m_Image;
		m_Color		= status.m_Color;

		//位置情報の転送
		m_Position	= status.m_Position;
		m_Location	= status.m_Location;

		//属性別の番号
		m_Number	= number;

		//スキル情報
		m_Skill_Slot	= status.m_Skill_Slot;
		for(h=0;h<12;h++){
			m_Skill[h][0]	= status.m_Skill[h][0];
			m_Skill[h][1]	= status.m_Skill[h][1];
		}

		//付加情報
		m_Force		= 0;

		//共通項を初期化
		Load();

		//存在
		m_Exist	= 1;
	}

	//初期化（敵）
	int Load_E(int formation,int position,final byte[] data)
	{
		// The position argument picks a suffix from these twelve letters, so position must be 0 to
		// 11 or the lookup throws.
		String[]	str_A	= { "Ａ","Ｂ","Ｃ","Ｄ","Ｅ","Ｆ","Ｇ","Ｈ","Ｉ","Ｊ","Ｋ","Ｌ"	};
		int		ofs_P;

		//メモリー管理
		cl.GC(10);

		//開始位置を取り出す
		ofs_P	= 2+formation*(data.length/cl.Get_Value(data,0,2));

		//ステータス情報を取り出す  ※一応名前を補正
		m_Name		= new String(data,ofs_P+1,data[ofs_P])+str_A[position];
		// Two-byte stat fields run from ofs_P+18 to ofs_P+41, after the name length byte and the
		// name bytes.
		m_Level		= cl.Get_Value(data,ofs_P+18,2);
		m_HP		= cl.Get_Value(data,ofs_P+20,2);
		m_HP_Max	= cl.Get_Value(data,ofs_P+22,2);
		m_SP		= cl.Get_Value(data,ofs_P+24,2);
		m_SP_Max	= cl.Get_Value(data,ofs_P+26,2);
		m_MP		= cl.Get_Value(data,ofs_P+28,2);
		m_MP_Max	= cl.Get_Value(data,ofs_P+30,2);
		m_AP_Min	= cl.Get_Value(data,ofs_P+32,2);
		m_AP_Max	= cl.Get_Value(data,ofs_P+34,2);
		m_DP_Min	= cl.Get_Value(data,ofs_P+36,2);
		m_DP_Max	= cl.Get_Value(data,ofs_P+38,2);
		m_Speed		= cl.Get_Value(data,ofs_P+40,2);
		// Masking with 0x00ff reads these bytes as 0 to 255 rather than as negative values.
		m_Image		= data[ofs_P+42]&0x00ff;
		m_Color		= data[ofs_P+43]&0x00ff;

		//スキル情報を取り出す
		m_Skill_Slot	= 6;
		// Each of the twelve entries takes two consecutive bytes, so skills span ofs_P+44 to
		// ofs_P+67.
		for(int h=0,ofs_K=ofs_P+44;h<12;h++){
			m_Skill[h][0]	= data[ofs_K]&0x00ff;
			ofs_K++;
			m_Skill[h][1]	= data[ofs_K]&0x00ff;
			ofs_K++;
		}

		//位置情報を初期化（敵の場合は外部からセット）
		m_Position	= 0;
		// Enemies start at zero here, and the caller sets their placement afterwards.
		m_Location	= 0;

		//画像を読み込む
		m_Image	= Battle.Battle_Figure_Load(-1,m_Image);
		// m_Image now holds the index returned by Battle_Figure_Load, and the size comes from that
		// figure's first image.
		m_Image_W	= Battle.m_BF[m_Image].m_Image[0].getWidth();
		m_Image_H	= Battle.m_BF[m_Image].m_Image[0].getHeight();

		//付加情報
		m_Force		= 1;

		//共通項を初期化
		Load();

		//存在
		m_Exist	= 1;

		// The width is returned so the caller can lay out enemies side by side.
		return m_Image_W;
	}

	//初期化（共通項）
	void Load()
	{
		//戦闘用ＨＰ
		m_HP_Now	= m_HP;		//ＨＰ（現在）
		// Current and previous HP both start from the loaded m_HP.
		m_HP_Old	= m_HP;		//ＨＰ（過去）

		//待ち時間
		m_WT_Max	= 300/m_Speed;
		// Speed 0 throws ArithmeticException.
		m_WT_Now	= m_WT_Max;

		//詠唱
		m_CT_Max	= 0;
		m_CT_Now	= 0;

		//行動範囲／占有幅
		m_Range		= 2;
		// Auto_Attack_Target compares target locations against m_Range.
		m_Width		= 1;

		//状態フラグ
		if(m_HP>0){		m_Break		= 0;	}	//破壊
		else{			m_Break		= 1;	}
		// A combatant loaded with HP 0 or less starts broken, so Auto_Attack_Target skips it.
		m_Dead		= 0;			//死亡
		m_Step		= 0;			//段階
		m_Form		= 0;			//形状

		//ガンマ
		m_Gamma		= 0;
		m_Action_Fade	= 0;

		//カーソル
		m_Cursor_F	= 0;
		// The cursor starts hidden, white and at alpha 0.
		m_Cursor_C	= 0x00ffffff;
		m_Cursor_A	= 0;

		//ずらし
		m_Shift_X	= 0;
		m_Shift_Y	= 0;

		//表示
		m_Show		= 1;
	}

	//解放
	void Free()
	{
		// Only the name and the existence flag are cleared, and all other fields keep their
		// values.
		m_Name	= null;
		m_Exist	= 0;
	}

	//描画（味方）
	void Draw_P(Graphics g,int slot)
	{
		int	x,y;

		if(m_Show!=0){
			// The panel sits at x = 80*slot and y = 144 + 8*location, so slot 2 at location 1
			// gives (160,152).
			x	=  80*slot;
			y	= 144+m_Location*8;
			g.setColor(Graphics.getColorOfRGB(0,0,255,128));		g.fillRect(x+1,y+1,78,82);
			g.setColor(Graphics.getColorOfRGB(255,255,255));		g.drawRect(x+1,y+1,77,81);
			Party.m_Member[slot].Draw_Face(g,x+4,y+4,0);
			g.drawImage(EC_Canvas.m_Image_Menu,x+48,y+4+2,0,152,16,8);	Battle.Draw_Value_8(g,x+52,y+4+10,m_HP_Now,3);
						// Bar width is 24*HP/HP_Max, so HP 10 of 40 gives 6 pixels and full HP
						// gives 24. The HP number and bar read this object's m_HP_Now, which the
						// HP action moves down after a hit; HP_Max 0 throws.
						if(24*m_HP_Now/m_HP_Max>0)	EC_Canvas.Fill_Gradation(g,x+52,y+4+22,24*m_HP_Now/m_HP_Max,1,0,0xff808000,0xffffff00);	//ＨＰ
			// MP, name and SP come from Party.m_Member[slot], not from this object, and an MP_Max
			// of 0 throws.
			g.drawImage(EC_Canvas.m_Image_Menu,x+48,y+4+26,16,152,16,8);	Battle.Draw_Value_8(g,x+52,y+4+34,Party.m_Member[slot].m_MP,3);
						if(24*Party.m_Member[slot].m_MP/Party.m_Member[slot].m_MP_Max>0)	EC_Canvas.Fill_Gradation(g,x+52,y+4+46,24*Party.m_Member[slot].m_MP/Party.m_Member[slot].m_MP_Max,1,0,0xff008080,0xff00ffff);	//ＭＰ
			EC_Canvas.Draw_String(g,x+ 4,y+52+2,Party.m_Member[slot].m_Name,0xffffff,0);
			EC_Canvas.Draw_String(g,x+ 4,y+68,   "SP",0xffffff,0);
			EC_Canvas.Draw_Number(g,x+20,y+68,Party.m_Member[slot].m_SP,2,0xffffff,0);
			g.setColor(Graphics.getColorOfRGB(0,255,128));
			// Each SP point adds a 2-pixel-wide bar starting at x+32.
			for(int h=0;h<Party.m_Member[slot].m_SP;h++){
				g.fillRect(x+32+h*2,y+68,2,12);
			}
			g.drawImage(EC_Canvas.m_E_Icon,x+64,y+68,0,0,12,12);
		}
	}

	//描画（ＡＨＥＡＤ：味方）
	void Draw_P_Ahead(Graphics g,int slot,int ahead)
	{
		if(m_Show!=0){
			m_Shift_X	= 0;
			// Integer math gives 30*ahead/5, so ahead 1 gives 6 and ahead 5 gives 30. Location 0
			// moves down, and any other location moves up.
			if(m_Location==0){	m_Shift_Y	=  30*ahead/5;	}
			else{			m_Shift_Y	= -30*ahead/5;	}
		}
	}

	//描画（敵）
	void Draw_E(Graphics g)
	{
		//表示
		if(m_Show!=0){
			//像
			if(m_Dead==0){
				// A living enemy draws with fade and shift, while a dead one draws its death frame
				// for m_Step.
				Battle.m_BF[m_Image].Draw(g,m_Position,m_Color,m_Action_Fade,m_Shift_X,m_Shift_Y);
			}
			else{
				Battle.m_BF[m_Image].Draw_Dead(g,m_Position,m_Color,m_Step);
			}

			//カーソル
			if(m_Cursor_F!=0){
				Battle.m_BF[m_Image].Draw_Cursor(g,m_Position,m_Cursor_C,m_Cursor_A);
			}
		}
	}

	//描画（ＡＨＥＡＤ：敵）
	void Draw_E_Ahead(Graphics g,int ahead)
	{
		//表示
		if(m_Show!=0){
			Battle.m_BF[m_Image].Draw_Ahead(g,m_Position,m_Color,ahead);
		}
	}

	//描画（番号：味方）
	void Draw_Turn(Graphics g,int x,int y)
	{
		// Only allies (m_Force 0) draw a turn marker, indexed by m_Number.
		if(m_Force==0)	EC_Canvas.m_Status[m_Number].Draw_Turn(g,x,y);
	}

	//Ｗ座標Ｘ
	int Get_E_Screen_Center_X()
	{
		// Position 100 with width 40 gives 120.
		return m_Position+m_Image_W/2;
	}

	//Ｗ座標Ｙ
	int Get_E_Screen_Center_Y()
	{
		// The figure stands on y = 128, so height 60 gives a centre at 98.
		return 128-m_Image_H/2;
	}

	//Ｗ座標Ｙ（任意レベル）
	int Get_E_Screen_Level_Y(int level)
	{
		// Level is a percent of height above y = 128, so level 50 with height 60 gives 98.
		return 128-m_Image_H*level/100;
	}

	//Ｚ座標レイヤー
	int Get_E_Screen_Layer()
	{
		return 2;
	}

	//スケール
	int Get_E_Scale()
	{
		return 100;
	}

	//行動
	void Action(int team,int slot)
	{
		int	type;
		int	param;
		int	target_team;
		int	target_slot;
		int	value;
		int	h;

		//行動内容を取り出す
		type		= m_Action[0];
		param		= m_Action[1];
		target_team	= m_Action[2];
		target_slot	= m_Action[3];

		//種別に基づいて処理を実行
		if(type==0){		//通常攻撃

			//値を決定
			value	= cl.Get_Random( 12 )+8;

			//効果を実行
			Battle.HP_Damage(target_team,target_slot,value);

			//誰が
			h	= Battle.Battle_Action_Create(-1);
			// Three actions are queued in order: the actor, the target with the damage value, and
			// a third one for team 0 only.
			Battle.m_BA[h].Set_Code(4*64+4,0,team,slot);

			//誰に／何を
			h	= Battle.Battle_Action_Create(-1);
			Battle.m_BA[h].Set_Code(0,8,target_team,target_slot);
			Battle.m_BA[h].Set_Data(value,0,0,0);

			//どんな
			if(team==0){
				h	= Battle.Battle_Action_Create(-1);
				Battle.m_BA[h].Set_Code(4*64+24,4,team,slot);
			}
		}
	}

	//ターゲット決定（自動攻撃用）
	void Auto_Attack_Target(int team)
	{
		// If nothing qualifies, target stays -1 and is stored as the target slot.
		int	target		= -1;
		int	target_HP	= 99999999;

		//一番ＨＰの低いターゲットを探す
		for(int h=0;h<12;h++){
			// With range 2, an attacker at location 0 reaches locations 0 and 1, and one at
			// location 1 reaches only 0.
			if(Battle.m_BP[team][h].m_Exist!=0 && Battle.m_BP[team][h].m_Break==0 && Battle.m_BP[team][h].m_Location<m_Range-m_Location){
				// The strict less-than keeps the lowest slot among equal HP.
				if(Battle.m_BP[team][h].m_HP<target_HP){
					target		= h;
					target_HP	= Battle.m_BP[team][h].m_HP;
				}
			}
		}

		//行動設定
		m_Action[0]	= 0;
		// Type 0 is the normal attack that Action handles.
		m_Action[1]	= 0;
		m_Action[2]	= team;
		m_Action[3]	= target;
	}

}
