/**
 * Runs one battle effect a frame at a time against the fighter Battle.m_BP[m_TF][m_TN]. Codes up
 * to 255 interpret a byte script in Battle.m_BA_Spool that starts at Battle.m_BA_Label[m_Code],
 * with m_Step holding the resume offset; higher codes are fixed timed effects on the target.
 * Set_Code primes the action and Set_Data supplies its parameters. Execute is then called each
 * frame and returns 1 while running, and finishing clears m_Exist. Script opcodes can queue
 * further actions through Battle.Battle_Action_Create.
 */
class Battle_Action
{

public int m_Exist;
public int m_Code;
public int m_Wait;
public int m_Step;
public int m_P;
public int m_TF;
public int m_TN;
public int m_L;
/**
 * Set_Data fills only the first four of these eight slots.
 */
public int [] m_Data=new int [8];

int Execute ()
{
	// With m_Wait 3, two calls return 1 and the third runs the action; a wait of 1 runs it at
	// once.
	if(m_Wait>0){
		m_Wait--;
		if(m_Wait>0){
			return 1;
		}
	}
	if(m_Code<=255){
		return Execute_A ();
	}
	return Execute_B ();
}

int Execute_A ()
{
	int code;
	int label;
	int spool;
	int n;

	label=Battle.m_BA_Label [m_Code];
	spool=label+m_Step;
	// Opcodes run until a WAIT or END, at most 256 per frame; unrecognised codes are skipped as a
	// single byte.
	for (n=0; n<256; n++)
	{
		code=Battle.m_BA_Spool [spool] &255;
		spool++;
		if(code==4){// WAIT
			m_Wait=Battle.m_BA_Spool [spool] &255;
			spool++;
			// Storing the offset relative to the label lets the next frame resume just after the
			// WAIT operand.
			m_Step=spool-label;
			return 1;
		}else
		if(code==18){// 出現
			int x;
			int y;
			int s;
			int z;
			if(m_TF==0){
				x=Battle.m_BP [m_TF] [m_TN].m_Position+40;
				y=176+Battle.m_BP [m_TF] [m_TN].m_Location*32+16;
				s=100;
				z=3;
			}else{
				x=Battle.m_BP [m_TF] [m_TN].Get_E_Screen_Center_X ();
				y=Battle.m_BP [m_TF] [m_TN].Get_E_Screen_Center_Y ();
				z=Battle.m_BP [m_TF] [m_TN].Get_E_Screen_Layer ();
				s=Battle.m_BP [m_TF] [m_TN].Get_E_Scale ();
			}
			Battle.Battle_Sprite_Create (-1,z,0,x,y,s,s);
		}else
		if(code==19){// 表示
			int show;
			show=Battle.m_BA_Spool [spool] &255;
			spool++;
			Battle.m_BP [m_TF] [m_TN].m_Show=show;
		}else
		if(code==20){// ダメージ数字
			int index;
			int damage;
			int x;
			int y;
			int h;
			int z;
			// The operand byte is consumed, but the number shown comes from m_Data[0]; a code-257
			// action is then queued to animate m_HP_Now.
			damage=Battle.m_BA_Spool [spool] &255;
			spool++;
			if(m_TF==0){
				h=1;
				x=Battle.m_BP [m_TF] [m_TN].m_Position+40;
				y=176+Battle.m_BP [m_TF] [m_TN].m_Location*32+4;
				z=3;
			}else{
				h=Battle.m_BP [m_TF] [m_TN].m_Location;
				x=Battle.m_BP [m_TF] [m_TN].Get_E_Screen_Center_X ();
				y=Battle.m_BP [m_TF] [m_TN].Get_E_Screen_Level_Y (50)-8;
				y-=10-h*2;
				z=4-h;
			}
			Battle.Battle_Sprite_Create_Number (-1,z,m_Data [0],x,y,h);
			index=Battle.Battle_Action_Create (-1);
			Battle.m_BA [index].Set_Code (257,0,m_TF,m_TN);
		}else
		if(code==21){// シフト
			// Shift operands are read signed, so negative offsets are possible.
			Battle.m_BP [m_TF] [m_TN].m_Shift_X=Battle.m_BA_Spool [spool];
			spool++;
			Battle.m_BP [m_TF] [m_TN].m_Shift_Y=Battle.m_BA_Spool [spool];
			spool++;
		}else
		if(code==22){// SE
			int index;
			int sound;
			sound=Battle.m_BA_Spool [spool] &255;
			spool++;
			index=Battle.Battle_Action_Create (-1);
			// The byte becomes the new action's code; since it is at most 255, it runs as another
			// script.
			Battle.m_BA [index].Set_Code (sound,0,m_TF,m_TN);
		}else
		if(code==255){// END
			m_Exist=0;
			return 0;
		}
	}

	return 0;
}

int Execute_B ()
{

	if(m_Code==256){// 死亡
		if(m_TF==0){
			m_Step++;
			if(m_Step>=10){
				m_Exist=0;
				return 0;
			}
		}else{
			Battle.m_BP [m_TF] [m_TN].m_Dead=1;
			Battle.m_BP [m_TF] [m_TN].m_Step=m_Step;
			m_Step++;
			if(m_Step>=10){
				Battle.m_BP [m_TF] [m_TN].m_Dead=0;
				Battle.m_BP [m_TF] [m_TN].m_Step=0;
				Battle.m_BP [m_TF] [m_TN].m_Show=0;
				m_Exist=0;
				return 0;
			}
		}
	}else
	if(m_Code==257){// HP
		if(m_TF==0){
			// m_HP_Now moves from m_HP_Old to m_HP over 11 frames; for example, old 100 and new 40
			// give 100 at step 0, 70 at step 5 and 40 at step 10.
			Battle.m_BP [m_TF] [m_TN].m_HP_Now=
				Battle.m_BP [m_TF] [m_TN].m_HP
				+
				(Battle.m_BP [m_TF] [m_TN].m_HP_Old-Battle.m_BP [m_TF] [m_TN].m_HP)
				*(10-m_Step)/10
				;
			m_Step++;
			if(m_Step>=11){
				m_Exist=0;
				return 0;
			}
		}else{
			Battle.m_BP [m_TF] [m_TN].m_Life=2;
			Battle.m_BP [m_TF] [m_TN].m_HP_Now=
				Battle.m_BP [m_TF] [m_TN].m_HP
				+
				(Battle.m_BP [m_TF] [m_TN].m_HP_Old-Battle.m_BP [m_TF] [m_TN].m_HP)
				*(10-m_Step)/10
				;
			m_Step++;
			if(m_Step>=11){
				Battle.m_BP [m_TF] [m_TN].m_Life=0;
				m_Exist=0;
				return 0;
			}
		}
	}else
	if(m_Code==260){// ダメージ
		// Fade values for 8 frames, the same four-step pattern played twice.
		final int [] s={25,50,25,0,25,50,25,0};
		Battle.m_BP [m_TF] [m_TN].m_Action_Fade=s [m_Step];
		m_Step++;
		if(m_Step>=8){
			m_Exist=0;
			return 0;
		}
	}else
	if(m_Code==280){// 攻撃アニメ
		// The form runs 0,0,1,1,2,2,3,3 and is then reset to 0.
		Battle.m_BP [m_TF] [m_TN].m_Form=m_Step/2;
		m_Step++;
		if(m_Step>=8){
			Battle.m_BP [m_TF] [m_TN].m_Form=0;
			m_Exist=0;
			return 0;
		}
	}

	return 1;
}

void Set_Code (int c,int w,int f,int n)
{
	m_Code=c;
	m_Wait=w;
	m_TF=f;
	m_TN=n;
	m_Step=0;
}

void Set_Data (int a,int b,int c,int d)
{
	m_Data [0]=a;
	m_Data [1]=b;
	m_Data [2]=c;
	m_Data [3]=d;
}

}
