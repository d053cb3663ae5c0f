/*
 * Holds one party member's stats, equipment slots, skills and face image, reads and writes them as
 * a fixed byte record, derives battle values from equipment and skills, and draws them on several
 * screens. Load and Save walk a save buffer from a given offset and return the offset just past
 * the member. Make resets every derived field, adds graded equipment bonuses, calls Update_Skill
 * to rebuild the skill lists, and then applies skill rates and element resistances. Equip_Free and
 * Equip_Keep keep m_Equip and the owner field of the shared Party.m_Equip table in step, as Load
 * also does. The draw methods recolor the face palette in place from a saved base copy.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Palette;
import com.nttdocomo.ui.PalettedImage;

class Member
{
	byte	m_Number;					// 番号
	String	m_Name;						// 名前
	byte	m_Face;						// 画像
	byte	m_Element;					// 属性

	short	m_HP_Base;					// HP基本値
	short	m_SP_Base;					// SP基本値
	short	m_MP_Base;					// MP基本値
	short	m_AP_Base;					// 攻撃基本値
	short	m_DP_Base;					// 防御基本値
	short	m_SV_Base;					// 速度基本値
	short	m_LV_Base;					// 幸運基本値

	/**
	 * Each entry is an index into Party.m_Equip; a negative byte means the slot is empty, and
	 * every reader tests for >= 0.
	 */
	byte[]	m_Equip = new byte[4];		// 装備品(-1なら無し)

	short	m_HP;						// 現在HP
	short	m_SP;						// 現在SP
	short	m_MP;						// 現在MP
	int		m_Condition;				// 異常

	/**
	 * Counts of filled entries in each of the three rows of m_Skill; each row holds at most 16
	 * skills.
	 */
	short[]		m_Skill_Max = new short[3];		// スキル数(種別毎)
	short[][]	m_Skill = new short[3][16];		// スキル番号(種別毎)

	short	m_HP_Max;					// 最大HP
	short	m_SP_Max;					// 最大SP
	short	m_MP_Max;					// 最大MP

	short	m_AP_Equip;					// 攻撃(装備品)
	short	m_DP_Equip;					// 防御(装備品)
	short	m_SV_Equip;					// 速度(装備品)
	short	m_LV_Equip;					// 幸運(装備品)

	short	m_AP_Max;					// 最大攻撃
	short	m_AP;						// 攻撃
	short	m_DP_Max;					// 最大防御
	short	m_DP;						// 防御
	short	m_SV;						// 速度
	short	m_LV;						// 幸運

	short	m_AP_Rate;					// 攻撃(補正)
	short	m_DP_Rate;					// 防御(補正)

	/**
	 * Make clamps each entry to -1..2, and Draw_GS reads it as m_ED[i]+1 into its tolerance names.
	 */
	byte[]	m_ED = new byte[8];			// 属性耐性(-1:弱 0:普通 1:強 2:無)
	/**
	 * Bit set built by type-4 skills: the low 16 bits come from the skill's Data[0] and the high
	 * 16 from its Data[1].
	 */
	int		m_Condition_Guard;			// 異常防御

	PalettedImage	m_Face_Image;		// 顔画像
	Palette			m_Face_Color;		// 顔画像のパレットデータ
	/**
	 * Untouched copy of the palette taken at Load, so every recolor starts from the original
	 * colors instead of from the last effect.
	 */
	int[]			m_Face_Color_Base;	// 顔画像の基本パレットデータ
	int				m_Location;			// 所在地

	int Load(int no,byte[] data,int addr)
	{
		cl.GC(10);
		int p = addr;
		m_Number = (byte)no;
		// The first byte holds the name length and the name bytes follow it, but the field always
		// takes 14 bytes whatever the length.
		m_Name = new String(data,p+1,data[p]);	p += 14;
		m_Face = data[p];	p++;
		m_Element = data[p];	p++;

		m_HP = (short)cl.Get_Value(data,p,2);	p+=2;
		m_HP_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_SP = (short)cl.Get_Value(data,p,2);	p+=2;
		m_SP_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_MP = (short)cl.Get_Value(data,p,2);	p+=2;
		m_MP_Base = (short)cl.Get_Value(data,p,2);	p+=2;

		m_AP_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_DP_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_SV_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_LV_Base = (short)cl.Get_Value(data,p,2);	p+=2;
		m_Condition = cl.Get_Value(data,p,4);	p+=4;

		for(int j=0;j < 4;j++)
		{
			m_Equip[j] = data[p];	p++;
			// Registers this member as owner of each equipped item, so Party.m_Equip must already
			// be loaded before members are.
			if(m_Equip[j] >= 0)
				Party.m_Equip[m_Equip[j]].m_Owner = (byte)no;
		}

		// Masked with 255 so values 128..255 stored as negative bytes come back unsigned.
		m_Location = data[p] & 255;	p++;

		// The file name is built from the face number, so face 3 loads "face03.gif".
		m_Face_Image = cl.Create_Palette_Image("face0" + m_Face +".gif");
		m_Face_Color = m_Face_Image.getPalette();
		m_Face_Color_Base = new int[m_Face_Color.getEntryCount()];
		for(int j=0;j < m_Face_Color_Base.length;j++)
			m_Face_Color_Base[j] = m_Face_Color.getEntry(j);

		// The record is 45 bytes (14 name, 2 face and element, 20 stats, 4 condition, 4 equipment,
		// 1 location), so callers can chain members.
		return p;
	}

	int Save(byte[] data,int addr)
	{
		cl.GC(10);
		int p = addr;
		// Each write returns the next offset, which is fed into the following write in the same
		// order that Load reads.
		p = cl.Set_String(m_Name,data,p,14);
		data[p] = m_Face;	p++;
		data[p] = m_Element;	p++;

		p = cl.Set_Value(m_HP,data,p,2);
		p = cl.Set_Value(m_HP_Base,data,p,2);
		p = cl.Set_Value(m_SP,data,p,2);
		p = cl.Set_Value(m_SP_Base,data,p,2);
		p = cl.Set_Value(m_MP,data,p,2);
		p = cl.Set_Value(m_MP_Base,data,p,2);

		p = cl.Set_Value(m_AP_Base,data,p,2);
		p = cl.Set_Value(m_DP_Base,data,p,2);
		p = cl.Set_Value(m_SV_Base,data,p,2);
		p = cl.Set_Value(m_LV_Base,data,p,2);
		p = cl.Set_Value(m_Condition,data,p,4);

		for(int i=0;i < 4;i++)
		{
			data[p] = m_Equip[i];	p++;
		}
		// Stored as one byte; Load masks it back, so locations 0..255 survive the round trip.
		data[p] = (byte)m_Location;	p++;

		return p;
	}


	void Make()
	{
		// 基本情報の計算
		m_Skill_Max[0] = 0;
		m_Skill_Max[1] = 0;
		m_Skill_Max[2] = 0;
		m_AP_Equip = 0;
		m_DP_Equip = 0;
		m_SV_Equip = 0;
		m_LV_Equip = 0;
		m_AP_Max = 0;
		m_AP = 0;
		m_DP_Max = 0;
		m_DP = 0;
		m_SV = 0;
		m_LV = 0;
		m_AP_Rate = 0;
		m_DP_Rate = 0;

		// Grade multipliers in percent, indexed by the item's grade 0..9; for example Data[0]=12
		// at grade 3 gives 12*160/100 = 19 after integer division.
		int[] equip_gm = {100,110,130,160,200,250,310,380,460,550};
		int gm;
		short number;
		byte identify,glade;

		for(int i=0;i < 4;i++)
		{
			if(m_Equip[i] >= 0)
			{
				number = Party.m_Equip[m_Equip[i]].m_Number;
				identify = Party.m_Equip[m_Equip[i]].m_Identify;
				glade = Party.m_Equip[m_Equip[i]].m_Glade;
				// Only type-0 equipment adds stats here; all equipment can still supply skills
				// through its slots in Update_Skill.
				if(EC_Canvas.m_Equip[number].m_Type == 0)
				{
					gm = equip_gm[glade];
					int a = EC_Canvas.m_Equip[number].m_Data[0] * gm / 100;
					int a2 = EC_Canvas.m_Equip[number].m_Data[1] * gm / 100;
					int d = EC_Canvas.m_Equip[number].m_Data[2] * gm / 100;
					int d2 = EC_Canvas.m_Equip[number].m_Data[3] * gm / 100;
					int s = EC_Canvas.m_Equip[number].m_Data[4] * gm / 100;
					int l = EC_Canvas.m_Equip[number].m_Data[5] * gm / 100;
					int ap = EC_Canvas.m_Equip[number].m_Data[6] * gm / 100;
					int dp = EC_Canvas.m_Equip[number].m_Data[7] * gm / 100;

					// The first value of each pair raises both the equipment bonus and the
					// maximum, the second raises the current value, so m_AP and m_AP_Max can
					// differ.
					m_AP_Equip += a;
					m_AP_Max += a;
					m_AP += a2;
					m_DP_Equip += d;
					m_DP_Max += d;
					m_DP += d2;
					m_SV_Equip += s;
					m_SV += s;
					m_LV_Equip += l;
					m_LV += l;
					m_AP_Rate += ap;
					m_DP_Rate += dp;
				}
			}
		}

		// Base values are added after all items, and every result is floored at 1 even when
		// equipment penalties are larger.
		m_AP_Max += m_AP_Base;
		if(m_AP_Max < 1)
			m_AP_Max = 1;

		m_AP += m_AP_Base;
		if(m_AP < 1)
			m_AP = 1;

		m_DP_Max += m_DP_Base;
		if(m_DP_Max < 1)
			m_DP_Max = 1;

		m_DP += m_DP_Base;
		if(m_DP < 1)
			m_DP = 1;

		m_SV += m_SV_Base;
		if(m_SV < 1)
			m_SV = 1;

		m_LV += m_LV_Base;
		if(m_LV < 1)
			m_LV = 1;

		// Must run before the loop below, which reads m_Skill and m_Skill_Max rebuilt here.
		Update_Skill();

		// スキルによる追加効果
		int hp_rate = 100;
		int mp_rate = 100;
		int sp_rate = 100;
		for(int i=0;i < 8;i++)
			m_ED[i] = 0;
		m_Condition_Guard = 0;

		int skill,skill_type,skill_value1,skill_value2;

		for(int i=0;i < m_Skill_Max[0];i++)
		{
			skill = m_Skill[0][i];
			skill_type = EC_Canvas.m_Skill[skill].m_Type;
			if(skill_type == 0)
				hp_rate += EC_Canvas.m_Skill[skill].m_Data[0];
			if(skill_type == 1)
				sp_rate += EC_Canvas.m_Skill[skill].m_Data[0];
			if(skill_type == 2)
				mp_rate += EC_Canvas.m_Skill[skill].m_Data[0];
			if(skill_type == 3)
				m_ED[EC_Canvas.m_Skill[skill].m_Data[0]] += EC_Canvas.m_Skill[skill].m_Data[1];
			if(skill_type == 4)
			{
				skill_value1 = EC_Canvas.m_Skill[skill].m_Data[0] & 0xffff;
				skill_value2 = EC_Canvas.m_Skill[skill].m_Data[1] & 0xffff;
				m_Condition_Guard = m_Condition_Guard | skill_value1 | (skill_value2<<16);
			}
		}

		// For example HP_Base 120 with hp_rate 125 gives 150; the current value is only lowered to
		// the new maximum, never raised.
		m_HP_Max = (short)(m_HP_Base * hp_rate / 100);
		if(m_HP_Max < 1)
			m_HP_Max = 1;
		if(m_HP > m_HP_Max)
			m_HP = m_HP_Max;

		m_SP_Max = (short)(m_SP_Base * sp_rate / 100);
		if(m_SP_Max < 1)
			m_SP_Max = 1;
		if(m_SP > m_SP_Max)
			m_SP = m_SP_Max;

		m_MP_Max = (short)(m_MP_Base * mp_rate / 100);
		if(m_MP_Max < 1)
			m_MP_Max = 1;
		if(m_MP > m_MP_Max)
			m_MP = m_MP_Max;

		// The member's own element gains one resistance step, and its opposite (pairs 0-3, 1-4,
		// 2-5, 6-7) is then set to weak; element 0 raises m_ED[0] and sets m_ED[3] to -1,
		// overriding skill bonuses on the opposite element.
		m_ED[m_Element]++;
		int[] opposite = {3,4,5,0,1,2,7,6};
		m_ED[opposite[m_Element]] = -1;
		for(int i=0;i < 8;i++)
		{
			if(m_ED[i] < -1)
				m_ED[i] = -1;
			else if(m_ED[i] > 2)
				m_ED[i] = 2;
		}

		// Attack rate gains the full SP maximum and defense rate a quarter of speed, so SV 18 adds
		// 4; both are floored at 0.
		m_AP_Rate += m_SP_Max/1;
		if(m_AP_Rate < 0)
			m_AP_Rate = 0;
		m_DP_Rate += m_SV/4;
		if(m_DP_Rate < 0)
			m_DP_Rate = 0;

	}

	void Update_Skill()
	{
		// スキルの更新
		for(int i=0;i < 3;i++)
			m_Skill_Max[i] = 0;
		// Each occupied equipment slot offers four skill slots.
		for(int i=0;i < 4;i++)
		{
			if(m_Equip[i] < 0)
				continue;
			for(int j=0;j < 4;j++)
			{
				short number = Party.m_Equip[m_Equip[i]].m_Number;
				int skill;
				// The top nibble of m_Slot picks the source: 0 takes the stone set in the owned
				// item, 1 takes a fixed skill from the low 12 bits (0x1023 gives skill 35),
				// anything else gives none.
				if((EC_Canvas.m_Equip[number].m_Slot[j] & 0xf000) == 0)
					skill = Party.m_Equip[m_Equip[i]].m_Stone[j];
				else if((EC_Canvas.m_Equip[number].m_Slot[j] & 0xf000) == 0x1000)
					skill = EC_Canvas.m_Equip[number].m_Slot[j] & 0xfff;
				else
					skill = -1;

				if(skill >= 0)
				{
					// Bits 4..7 of m_Kind select the skill row; kind 0 is appended even when
					// repeated, so stacked passives count again in Make, while other kinds are
					// stored once.
					int kind = (EC_Canvas.m_Skill[skill].m_Kind >> 4) & 0xf;
					if(kind == 0)
					{
						m_Skill[kind][m_Skill_Max[kind]] = (short)skill;
						m_Skill_Max[kind]++;
					}
					else
					{
						int k;
						for(k=0;k < m_Skill_Max[kind];k++)
						{
							if(m_Skill[kind][k] == (short)skill)
								break;
						}
						if(k >= m_Skill_Max[kind])
						{
							m_Skill[kind][m_Skill_Max[kind]] = (short)skill;
							m_Skill_Max[kind]++;
						}
					}
				}
			}
		}
	}

	void Draw_Face(Graphics g,int x,int y,int shadow)
	{
		// 顔の描画(-2:暗転 -1:通常 それ以外:明るさ)
		if(shadow == -2)
		{
			// Dark mode halves each color channel of the base palette.
			for(int i=0;i < m_Face_Color_Base.length;i++)
			{
				int r = (m_Face_Color_Base[i] >> 16) & 255;
				int gg= (m_Face_Color_Base[i] >> 8) & 255;
				int b = (m_Face_Color_Base[i] >> 0) & 255;
				r /= 2;
				gg /= 2;
				b /= 2;
				int entry = (r<<16) | (gg<<8) | b;
				m_Face_Color.setEntry(i,entry);
			}
		}
		else if(shadow == -1)
		{
			for(int i=0;i < m_Face_Color_Base.length;i++)
				m_Face_Color.setEntry(i,m_Face_Color_Base[i]);
		}
		else
		{
			// Values 0..15 form a triangle: 8..15 mirror to 7..0, so brightness rises to 7 and
			// falls back as the caller counts up.
			int b = shadow;
			if(b >= 8)
				b = 15-b;
			for(int i=0;i < m_Face_Color_Base.length;i++)
			{
				int r = (m_Face_Color_Base[i] >> 16) & 255;
				int gg= (m_Face_Color_Base[i] >> 8) & 255;
				int bl= (m_Face_Color_Base[i] >> 0) & 255;
				// Each channel moves toward white by b/16 of its gap; red 100 with b=4 becomes
				// 100+155*4/16 = 138.
				r += (255-r) * b / 16;
				gg += (255-gg) * b / 16;
				bl += (255-bl) * b / 16;
				int entry = (r<<16) | (gg<<8) | bl;
				m_Face_Color.setEntry(i,entry);
			}
		}
		// The palette is shared with the image, so this draw uses whatever colors were set just
		// above.
		g.drawImage(m_Face_Image,x,y,0,0,48,48);
	}

	void Draw_Face_Small(Graphics g,int x,int y,int sx,int sy)
	{
		// 顔の描画(小)
		for(int i=0;i < m_Face_Color_Base.length;i++)
			m_Face_Color.setEntry(i,m_Face_Color_Base[i]);
		cl.Draw_Image_M(g,x,y,sx,sy,m_Face_Image,0,0,48,48,0);
	}

	void Draw_GM(Graphics g,int x,int y)
	{
		// ゲームメイン
		EC_Canvas.Draw_String(g,x,y+2,m_Name,0xffff00,0);
		EC_Canvas.Draw_String(g,x+60+30,y+2,"正常",0xffffff,0);

		EC_Canvas.Draw_String(g,x,y+16+1,"HP",0xe0e0e0,0);
		EC_Canvas.Draw_String(g,x+12,y+16+1,cl.Dec(m_HP,3)+"/"+cl.Dec(m_HP_Max,3),0xffffff,0);
		EC_Canvas.Fill_Gradation(g,x,y+16+13,54,2,0,0xff808000,0xffffff00);
		EC_Canvas.Draw_String(g,x+60,y+16+1,"MP",0xe0e0e0,0);
		EC_Canvas.Draw_String(g,x+72,y+16+1,cl.Dec(m_MP,3)+"/"+cl.Dec(m_MP_Max,3),0xffffff,0);
		EC_Canvas.Fill_Gradation(g,x+60,y+16+13,54,2,0,0xff008080,0xff00ffff);

		int i;
		EC_Canvas.Draw_String(g,x,y+32+2,"SP",0xe0e0e0,0);
		EC_Canvas.Draw_String(g,x+6,y+32+2,cl.Dec(m_SP,3),0xffffff,0);
		// One bright pip per current SP, then dim pips up to the maximum, 3 pixels apart; SP 2 of
		// 5 draws 2 bright and 3 dim.
		for(i=0;i < m_SP;i++)
			EC_Canvas.Fill_Gradation(g,x+24+i*3,y+32+4,2,8,1,0xff00ff00,0xff008000);
		for(;i < m_SP_Max;i++)
			EC_Canvas.Fill_Gradation(g,x+24+i*3,y+32+4,2,8,1,0xff008000,0xff004000);

		String[] element_name = {"炎","雷","風","光","氷","水","土","闇"};
		// Maps an element index to its column in the 12-pixel icon strip; element 2 uses column 3,
		// source x 36.
		int[] element_data = {0,1,3,6,2,4,5,7};
		g.drawImage(EC_Canvas.m_E_Icon,x+90,y+32+3,element_data[m_Element]*12,0,12,12);
		EC_Canvas.Draw_String(g,x+102,y+32+3,element_name[m_Element],0xffffff,0);
	}


	void Draw_GMM(Graphics g,int x,int y)
	{
		// ゲームメインミニ
		EC_Canvas.Draw_String(g,x,y+1,m_Name,0xffff00,0);
		EC_Canvas.Draw_String(g,x+60+30,y+16+1,"正常",0xffffff,0);
		EC_Canvas.Draw_String(g,x,y+16+1,"MP",0xe0e0e0,0);
		EC_Canvas.Draw_String(g,x+14,y+16+1,cl.Dec(m_MP,3)+"/"+cl.Dec(m_MP_Max,3),0xffffff,0);
		// Shows only name and MP, for a layout with less room.
		EC_Canvas.Fill_Gradation(g,x,y+16+13,56,2,0,0xff008080,0xff00ffff);
	}

	void Draw_GS(Graphics g,int x,int y)
	{
		// ゲームステータス
		int[] base_param = new int[4];
		int[] add_param = new int[4];
		base_param[0] = m_AP_Base;
		base_param[1] = m_DP_Base;
		base_param[2] = m_SV_Base;
		base_param[3] = m_LV_Base;
		add_param[0] = m_AP_Equip;
		add_param[1] = m_DP_Equip;
		add_param[2] = m_SV_Equip;
		add_param[3] = m_LV_Equip;

		// 基本能力値
		String[] param_name = {"攻撃","防御","速度","運気"};
		int hx,hy;
		for(int i=0;i < 4;i++)
		{
			// Places the four values in a 2x2 grid, columns 90 pixels and rows 16 pixels apart.
			hx = i%2 * 90;
			hy = i/2 * 16;
			EC_Canvas.Draw_String(g,x+54+hx,y+2+hy,param_name[i],0xd0d0d0,0);
			EC_Canvas.Draw_Number(g,x+54+hx+30,y+2+hy,base_param[i],3,0xffffff,0);
			// The equipment bonus is shown with an explicit sign and its magnitude, and nothing is
			// drawn when it is zero.
			if(add_param[i] > 0)
			{
				EC_Canvas.Draw_String(g,x+54+hx+54,y+2+hy,"+",0xffffff,0);
				EC_Canvas.Draw_Number(g,x+54+hx+66,y+2+hy,add_param[i],3,0xffffff,0);
			}
			if(add_param[i] < 0)
			{
				EC_Canvas.Draw_String(g,x+54+hx+54,y+2+hy,"-",0xffffff,0);
				EC_Canvas.Draw_Number(g,x+54+hx+66,y+2+hy,add_param[i]*(-1),3,0xffffff,0);
			}
		}

		// 能力値グラフ
		int left = 2;
		int top = 2;
		int len1,len2,plus;
		for(int i=0;i < 4;i++)
		{
			hx = x + left;
			hy = y + top + i*8;
			// The base value is capped at 100 and scaled to 24 pixels, with a minimum of 1; a base
			// of 50 gives 12 pixels.
			len1 = base_param[i];
			if(len1 > 100)
				len1 = 100;
			len1 = 24*len1/100;
			if(len1 == 0)
				len1 = 1;

			// Bars shorter than 3 pixels get only the white outline.
			if(len1 >= 3)
			{
				g.setColor(Graphics.getColorOfRGB(255,160,32));
				g.fillRect(hx,hy,len1,4);
			}
			g.setColor(Graphics.getColorOfRGB(255,255,255));
			g.drawRect(hx,hy,len1-1,3);

			// A positive bonus extends the bar in yellow past the base part, scaled the same way.
			len2 = add_param[i];
			if(len2 > 0)
			{
				if(len2 > 100)
					len2 = 100;
				len2 = 24*len2/100;
				if(len2 > 0)
				{
					g.setColor(Graphics.getColorOfRGB(255,255,0));
					g.fillRect(hx+len1,hy,len2,4);
				}
			}

			if(add_param[i] < 0)
			{
				// A negative bonus is drawn as a red strip inside the base bar from its right end,
				// capped at the base value; -40 gives 24*40/100 = 9 and a strip 7 pixels wide.
				plus = -add_param[i];
				if(plus > base_param[i])
					plus = base_param[i];
				plus = 24*plus/100;
				if(plus > 2)
				{
					g.setColor(Graphics.getColorOfRGB(255,0,0));
					g.fillRect(hx+len1-1-(plus-2),hy+1,plus-2,2);
				}
			}
		}

		// 属性耐性
		String[] element_name = {"炎","雷","風","光","氷","水","土","闇"};
		String[] tolerance = {"弱","　","強","無","吸","反"};
		int[] element_data = {0,1,3,6,2,4,5,7};
		for(int i=0;i < 8;i++)
		{
			hx = x + 12 + (i%4)*54;
			hy = y + 36 + (i/4)*16;
			g.drawImage(EC_Canvas.m_E_Icon,hx,hy,element_data[i]*12,0,12,12);
			EC_Canvas.Draw_String(g,hx+12,hy,element_name[i],0xffffff,0);
			// Source x 108 in the icon strip is drawn behind the tolerance text.
			g.drawImage(EC_Canvas.m_E_Icon,hx+30,hy,108,0,12,12);
			EC_Canvas.Draw_String(g,hx+30,hy,tolerance[m_ED[i]+1],0xffffff,0);
		}

		// 装備
		int actual_equip;
		for(int i=0;i < 4;i++)
		{
			hx = x + 6;
			hy = y + 68 + i*16;
			// Slot icons use columns 7..10 of the icon strip, one per equipment slot.
			g.drawImage(EC_Canvas.m_Icon,hx,hy+2,(7+i)*12,0,12,12);
			actual_equip = m_Equip[i];
			if(actual_equip >= 0)
			{
				short number;
				number = Party.m_Equip[actual_equip].m_Number;
				g.drawImage(EC_Canvas.m_Icon,hx+24,hy+2,EC_Canvas.m_Equip[number].m_Icon*12,0,12,12);
				EC_Canvas.Draw_String(g,hx+36,hy+2,EC_Canvas.m_Equip[number].m_Name,0xffffff,0);
			}
			else
			{
				EC_Canvas.Draw_String(g,hx+24,hy+2,"無し",0xffffff,0);
			}
		}
	}

	void Draw_EM(Graphics g,int x,int y,int eff_slot,int eff_equip)
	{
		// 装備変更時のメッセージウィンドウ(eff_equip<0なら現在の装備のまま)
		// 基本能力値
		int data[][] = new int[2][4];
		int actual_equip[] = new int[4];
		int identify,glade;
		int[] equip_gm = {100,110,130,160,200,250,310,380,460,550};
		int gm;
		short number;
		int hx,hy;
		int color;
		int mark;

		EC_Canvas.Draw_String(g,x,y+2,"攻撃           防御",0xe0e0e0,0);
		EC_Canvas.Draw_String(g,x,y+14+2,"速度           運気",0xe0e0e0,0);

		// Row 0 is the current total and row 1 the preview; both start from base values and gain
		// only the equipment bonuses, not current values or rates.
		data[0][0] = m_AP_Base;
		data[0][1] = m_DP_Base;
		data[0][2] = m_SV_Base;
		data[0][3] = m_LV_Base;

		data[1][0] = m_AP_Base;
		data[1][1] = m_DP_Base;
		data[1][2] = m_SV_Base;
		data[1][3] = m_LV_Base;

		for(int i=0;i < 2;i++)
		{
			for(int j=0;j < 4;j++)
			{
				// Only slot eff_slot takes eff_equip. Choosing the item already in that slot
				// previews it as removed.
				if(i == 1 && j == eff_slot)
				{
					if(eff_equip >= 0)
					{
						if(eff_equip == m_Equip[j])
							actual_equip[j] = -1;
						else
							actual_equip[j] = eff_equip;
					}
					else
						actual_equip[j] = m_Equip[j];
				}
				else
					actual_equip[j] = m_Equip[j];

				if(actual_equip[j] >= 0)
				{
					number = Party.m_Equip[actual_equip[j]].m_Number;
					identify = Party.m_Equip[actual_equip[j]].m_Identify;
					glade = Party.m_Equip[actual_equip[j]].m_Glade;
					if(EC_Canvas.m_Equip[number].m_Type == 0)
					{
						gm = equip_gm[glade];
						int a = EC_Canvas.m_Equip[number].m_Data[0] * gm / 100;
						int a2 = EC_Canvas.m_Equip[number].m_Data[1] * gm / 100;
						int d = EC_Canvas.m_Equip[number].m_Data[2] * gm / 100;
						int d2 = EC_Canvas.m_Equip[number].m_Data[3] * gm / 100;
						int s = EC_Canvas.m_Equip[number].m_Data[4] * gm / 100;
						int l = EC_Canvas.m_Equip[number].m_Data[5] * gm / 100;
						int ap= EC_Canvas.m_Equip[number].m_Data[6] * gm / 100;
						int dp= EC_Canvas.m_Equip[number].m_Data[7] * gm / 100;

						data[i][0] += a;
						data[i][1] += d;
						data[i][2] += s;
						data[i][3] += l;
					}
				}
			}
		}

		// 能力値の比較表示
		for(int i=0;i < 4;i++)
		{
			hx = i%2 * 90;
			hy = i/2 * 14;
			EC_Canvas.Draw_Number(g,x+hx+30,y+hy+2,data[0][i],3,0xffffff,0);

			// Mark 1 (cyan) shows a rise, mark 2 (red) a fall, 0 (white) no change; base AP 20
			// with a +5 weapon removed in preview shows 25 then red 20.
			if(data[1][i] > data[0][i])
			{
				mark = 1;
				color = 0x00ffff;
			}
			else if(data[1][i] < data[0][i])
			{
				mark = 2;
				color = 0xff0000;
			}
			else
			{
				mark = 0;
				color = 0xffffff;
			}
			// The arrow icon comes from the menu image at source x 96+mark*12, row 12.
			g.drawImage(EC_Canvas.m_Image_Menu,x+hx+48+3,y+hy+2,96+mark*12,12,12,12);

			EC_Canvas.Draw_Number(g,x+hx+66,y+hy+2,data[1][i],3,color,0);
		}
	}

	int Equip_Free(int p)
	{
		// p番目の装備を外す
		byte co = m_Equip[p];
		if(co >= 0)
		{
			m_Equip[p] = -1;
			Party.m_Equip[co].m_Owner = -1;
		}
		return co;
	}

	void Equip_Keep(int p,int co)
	{
		// co番目の装備をp番目に付ける
		m_Equip[p] = (byte)co;
		Party.m_Equip[co].m_Owner = m_Number;
	}
}
