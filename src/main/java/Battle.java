/*
 * Runs a turn-based battle screen with a 2×12 grid of Battle_Person units, where side 0 is the
 * player and side 1 the enemy. Create loads the background, effect and figure slots and fills the
 * grid. Update is then called once per frame: its first call also sets up the script and sprite
 * pools and an offscreen image, and every call feeds the key into Battle_Main and redraws.
 * Battle_Main picks the next actor from wait and charge timers, runs the command menus or an
 * enemy's automatic target, queues and polls Battle_Action scripts, and reacts to deaths and
 * emptied rows. All state is static and shared between these methods; Delete releases the
 * per-battle buffers afterwards.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.PalettedImage;

class Battle
{
	/**
	 * Phase of Update: 0 builds the per-battle pools on the next call, 1 plays the battle each
	 * frame, and 2 means the battle is over, so Update returns 0.
	 */
	static int m_Step;

	// 戦闘画面一時バッファ関係
	static Image m_DG_Image;
	/**
	 * Graphics obtained from m_DG_Image; both are created in Update's first step and released in
	 * Delete, graphics first.
	 */
	static Graphics m_DG_Graphics;

	// 戦闘画面 背景関係
	static Image m_Back;										//戦闘画面 背景

	// 戦闘画面 バトル ステータス
	static int m_BD_TF;											//現在のバトル ターン中 陣営
	static int m_BD_TN;											//現在のバトル ターン中 指揮官
	/**
	 * Set by Battle_Turn_Next from the phase the unit was picked in; Battle_Main opens the command
	 * menu for 0 and goes straight to queuing the action for 1.
	 */
	static int m_BD_TA;											//現在のバトル ターン中 0:waitあり 1:waitなし
	static int m_Battle_State;									//現在のバトル ステータス
	static int m_BD_CL;											//現在のバトル 指揮官のコマンドレベル
	static int m_BD_AC;											//現在のバトル 指揮官のコマンドカーソル
	/**
	 * Cycles 0-7 in the top menu and 0-15 in the submenus; bits 1-2 give the 0-3 pixel pulse of
	 * the cursor corners, and the value is handed to Battle_Put_Target as the cursor animation.
	 */
	static int m_BD_AT;											//現在のバトル 汎用タイマー
	/**
	 * Index of the targeted unit within side 1; the target-select draw reads
	 * m_BP[1][m_Target_Cursor] directly.
	 */
	static int m_Target_Cursor;									//現在のバトル ターゲットカーソル
	/**
	 * Draw_Screen paints the full scene in mode 0 and copies EC_Canvas.m_BG_Image in mode 3;
	 * states 12 and 13 set 1 and 2 while the rows swap.
	 */
	static int m_Screen_Mode;									//現在のバトル スクリーン モード
	/**
	 * Frame counter for the row swap in states 12 and 13; the swap is applied when it reaches 5.
	 */
	static int m_Screen_Step;									//現在のバトル スクリーン ステップ

	// 戦闘画面 アクション関係
	static int m_Turn_Draw;										// 画面に表示するターン数

	// 戦闘画面 関係
	static Battle_Person m_BP[][];								// 戦闘画面 アクティブ敵味方 人員
	static Battle_Figure m_BF[];								// 戦闘画面 フィギュア
	static Battle_Effect m_BE[];								// 戦闘画面 エフェクト
	static Battle_Action m_BA[];								// 戦闘画面 ストーリー
	/**
	 * Layout is a count read with width 2 at offset 0, then per script a length read with width 4
	 * followed by that many bytes.
	 */
	static byte m_BA_Spool[];									// 戦闘画面 ストーリー spool
	/**
	 * Entry i is the offset in m_BA_Spool where script i's bytes begin, just past its length
	 * field.
	 */
	static int m_BA_Label[];									// 戦闘画面 ストーリー label
	static Battle_Sprite m_BS[];								// 戦闘画面 スプライト
	static PalettedImage m_BS_Image[];							// 戦闘画面 使用中 PalettedImage

	// 戦闘画面 スクリーン オプション関係
	static int m_Time;											// 現在のバトル 戦闘開始から経過した時間
	static int m_Menu_Level;									// コマンドレベル
	/**
	 * Row k, column 0 records which submenu level k+1 is (0 target select, 2 skill list);
	 * Menu_Next writes it and Menu reads it one level up.
	 */
	static int m_Menu_State[][] = new int[8][4];				// コマンドステータス
	/**
	 * 0 makes the current menu level run its one-time setup, 1 handles input; Menu_Set, Menu_Next
	 * and Menu_Back reset it so each level re-initialises on entry.
	 */
	static int m_Menu_Step;										// コマンドステップ

	// スキルメニュー
	static int m_CF;											//スキル カーソル
	/**
	 * m_CB and m_CA keep the cursor and top from before the latest move.
	 */
	static int m_CB;											//スキル カーソル一時保存
	static int m_CT;											//スキル カーソル トップ
	static int m_CA;											//スキル カーソル トップ一時保存

	// その他
	static Image m_Dummy;

	/**
	 * Battle_Person_Load must run before the two fills, because Load_P and Load_E write into the
	 * cells it allocates.
	 */
	static void Create()
	{
		m_Step = 0;
		m_Time = 0;
		m_Battle_State = 0;
		m_Dummy = cl.Create_Image("chara01.gif");

		{
			m_Back = cl.Create_Image("back.gif");

			Battle_Effect_Load();		//戦闘エフェクト
			Battle_Figure_Load();		//戦闘フィギュア
			Battle_Person_Load();
			Battle_Person_Load_P();
			// Stage index 0 is fixed here, so the first team record of enemy_team.jar is used.
			Battle_Person_Load_E(0);
		}
	}

	static String m_BM[] = { "", "", };

	/**
	 * Step 0 falls through into step 1 in the same call, so the first frame both sets up and
	 * plays. Returns 1 while the battle continues; the frame in which Battle_Main reaches state 11
	 * sets m_Step to 2 and that same call already returns 0.
	 */
	static int Update(Graphics g)
	{
		if (m_Step == 0)
		{
			m_Screen_Mode = 0;
			m_Screen_Step = 0;

			Battle_Action_Load();
			Battle_Sprite_Load();

			// 240×240 matches the area Draw_Screen fills.
			m_DG_Image = Image.createImage(240, 240);
			m_DG_Graphics = m_DG_Image.getGraphics();

			EC_Canvas.Key_Set();
			m_Step++;
		}

		if (m_Step == 1)
		{
			Battle_Main(g, EC_Canvas.Key_Get(4));
			// In state 1 the menu functions paint the scene and their windows themselves;
			// Draw_Screen in mode 0 fills the whole 240×240 area black first and would wipe the
			// menu.
			if (m_Battle_State != 1)
			{
				Draw_Screen(g);
			}
		}

		if (m_Step == 2)
		{
			return 0;
		}

		return 1;
	};

	/**
	 * Disposes the graphics before the image it was taken from, then drops the sprite and script
	 * pools and the background.
	 */
	static void Delete()
	{
		if (m_DG_Graphics != null)
		{
			m_DG_Graphics.dispose();
		}
		m_DG_Graphics = null;

		if (m_DG_Image != null)
		{
			m_DG_Image.dispose();
		}
		m_DG_Image = null;

		{
			Battle_Sprite_Free();
			Battle_Action_Free();

			if (m_Back != null)
			{
				m_Back.dispose();
			}
			m_Back = null;
		}
	}






	/**
	 * Turn state machine. States: 0 picks an actor, 1 takes command input (player) or auto-targets
	 * (enemy), 8 queues the action, 9 runs scripts and checks deaths, 10 waits for animations and
	 * checks the rows, 11 ends the battle, 12/13 swap rows, 99 ends the turn. The blocks are
	 * separate ifs, so one call can pass through several states, e.g. 0 to 8 to 9.
	 */
	static void Battle_Main(Graphics g, int key)
	{

		if (m_Battle_State == 0)
		{
			if (Battle_Turn_Next() == 1)
			{
				// A unit picked as its wait ran out opens the command menu; a unit picked from its
				// charge time skips input and queues its action.
				if (m_BD_TA == 0)
				{
					Menu_Set();
					m_BD_CL = 0;
					m_Battle_State = 1;
				}
				else
				{
					m_Battle_State = 8;
				}
			}
		}

		if (m_Battle_State == 1)
		{
			// Side 0 waits for keys; side 1 chooses a target automatically and falls into state 8
			// in this same call.
			if (m_BD_TF == 0)
			{
				Menu(g, key);
			}
			else
			{
				// 敵側
				m_BP[m_BD_TF][m_BD_TN].Auto_Attack_Target(0);
				m_Battle_State = 8;
			}
		}

		if (m_Battle_State == 8)
		{
			m_BP[m_BD_TF][m_BD_TN].Action(m_BD_TF, m_BD_TN);
			m_Battle_State = 9;
		}

		// Polled every frame until Battle_Action_Execute returns 0, meaning no active script
		// returned nonzero from Execute.
		if (m_Battle_State == 9)
		{
			if (Battle_Action_Execute() == 0)
			{
				// 死亡チェック
				if (Battle_Dead_Check() == 0)
				{
					m_Battle_State = 99;
				}
				else
				{
					System.out.println("死にました");
					m_Battle_State = 10;
				}
			}
		}

		if (m_Battle_State == 10)
		{
			if (Battle_Action_Execute() == 0)
			{
				// Also waits until no sprite slot is active; Battle_Sprite_Draw frees a slot once
				// its Draw returns 0.
				if (Battle_Sprite_Check() == 0)
				{
					m_BD_AT = 0;

					int result = Battle_Live_Check();
					if (result == 0)
					{
						m_Battle_State = 99;
					}
					else if (result == 1)
					{
						// 相手前衛壊滅チェック
						System.out.println("相手前列壊滅");
						// Restarts the five-frame row-swap count used by states 12 and 13.
						m_Screen_Step = 0;
						m_Battle_State = 12;
					}
					else if (result == 2)
					{
						// 味方前衛壊滅チェック
						System.out.println("味方前列壊滅");
						m_Screen_Step = 0;
						m_Battle_State = 13;
					}
					else if (result == 3)
					{
						System.out.println("勝利");
						// Both victory (3) and defeat (4) move from 10 to 11, which ends the battle.
						m_Battle_State++;
					}
					else if (result == 4)
					{
						System.out.println("敗北");
						m_Battle_State++;

					}
				}
			}
		}

		if (m_Battle_State == 11)
		{
			m_Step = 2;
		}

		// m_Screen_Step counts 1 to 5; on the fifth frame the rows swap and the turn ends.
		if (m_Battle_State == 12)
		{
			// 相手前衛壊滅の場合
			m_Screen_Mode = 1;
			m_Screen_Step++;
			if (m_Screen_Step >= 5)
			{
				for (int pi = 0; pi < 12; pi++)
				{
					if (m_BP[1][pi].m_Exist != 0)
					{
						// Location 0 is the front row and 1 the back, so 1 - Location swaps every
						// existing enemy, broken ones included: the emptied front moves back and
						// the back row comes forward.
						m_BP[1][pi].m_Location = 1 - m_BP[1][pi].m_Location;
					}
				}
				m_Screen_Mode = 0;
				m_Screen_Step = 0;
				m_Battle_State = 99;
			}
		}

		if (m_Battle_State == 13)
		{
			// 味方前衛壊滅の場合
			m_Screen_Mode = 2;
			m_Screen_Step++;
			if (m_Screen_Step >= 5)
			{
				for (int pi = 0; pi < 12; pi++)
				{
					if (m_BP[0][pi].m_Exist != 0)
					{
						m_BP[0][pi].m_Location = 1 - m_BP[0][pi].m_Location;
						// Player units also lose their shift offsets when they change row.
						m_BP[0][pi].m_Shift_X = 0;
						m_BP[0][pi].m_Shift_Y = 0;
					}
				}
				m_Screen_Mode = 0;
				m_Screen_Step = 0;
				m_Battle_State = 99;
			}
		}

		if (m_Battle_State == 99)
		{
			System.out.println("次のターンへ");
			// Restarts the actor's wait from m_WT_Max and clears its charge, which sets when
			// Battle_Turn_Next picks it again.
			Battle_Turn_Wait(m_BD_TF, m_BD_TN);
			m_Battle_State = 0;
		}
	}

	/**
	 * Checks every existing unit; one with HP 0 or below that is not yet broken gets m_Break set,
	 * so it is counted only once and drops out of turn order, targeting and live counts. Returns
	 * how many it marked this call.
	 */
	static int Battle_Dead_Check()
	{
		int result = 0;
		for (int f = 0; f < 2; f++)
		{
			for (int n = 0; n < 12; n++)
			{
				if (m_BP[f][n].m_Exist != 0)
				{
					if (m_BP[f][n].m_HP <= 0 && m_BP[f][n].m_Break == 0)
					{
						// 死亡フラグを立てる
						m_BP[f][n].m_Break = 1;

						// 死亡アニメーション
						{
							// -1 asks Battle_Action_Search for the first free slot; code 0x0100 is
							// set with the side and index of the fallen unit.
							int ai = Battle_Action_Create(-1);
							m_BA[ai].Set_Code(0x0100, 0, f, n);
						}

						result++;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Counts existing, non-broken units by side (first index) and row (second index, m_Location 0
	 * front, 1 back). Returns 3 when no enemy is left, 1 when the enemy front is empty, 4 when no
	 * ally is left, 2 when the ally front is empty, else 0.
	 */
	static int Battle_Live_Check()
	{
		int live[][] = { { 0, 0 }, { 0, 0 }, };
		for (int f = 0; f < 2; f++)
		{
			for (int n = 0; n < 12; n++)
			{
				if (m_BP[f][n].m_Exist != 0)
				{
					if (m_BP[f][n].m_Break == 0)
					{
						live[f][m_BP[f][n].m_Location]++;
					}
				}
			}
		}

		// Enemy cases are tested first, so when both sides qualify the enemy result is returned.
		if (live[1][0] == 0 && live[1][1] == 0)
		{
			// 敵全滅
			return 3;
		}

		if (live[1][0] == 0)
		{
			// 敵前衛壊滅
			return 1;
		}

		if (live[0][0] == 0 && live[0][1] == 0)
		{
			// 味方全滅
			return 4;
		}

		if (live[0][0] == 0)
		{
			// 味方前衛壊滅
			return 2;
		}

		return 0;
	}

	/**
	 * Both m_HP_Now and m_HP_Old keep the HP from before the hit, and the life bar reads m_HP_Now.
	 * For example HP 30 and damage 45 leave Now = Old = 30 and HP clamped to 0; negative damage
	 * raises HP with no upper bound.
	 */
	static void HP_Damage(int f, int n, int damage)
	{
		m_BP[f][n].m_HP_Now = m_BP[f][n].m_HP;
		m_BP[f][n].m_HP_Old = m_BP[f][n].m_HP;
		m_BP[f][n].m_HP = m_BP[f][n].m_HP - damage;
		if (m_BP[f][n].m_HP <= 0)
		{
			m_BP[f][n].m_HP = 0;
		}
	}

	/**
	 * Each live unit is in a wait phase (m_WT_Now > 0) or a charge phase. A charge-phase unit with
	 * m_CT_Now <= 0 is chosen at once without moving time. Otherwise the smallest remaining time
	 * wins and every live unit's active timer drops by it. E.g. A waiting 30 and B charging 50: A
	 * wins, A's wait becomes 0, B's charge 20, m_Time +30, m_BD_TA 0. Returns 0 when no live unit
	 * has a time below 1000000.
	 */
	static int Battle_Turn_Next()
	{
		int f = -1;
		int n = -1;

		// Start value above any expected timer; a unit replaces the best only with a strictly
		// smaller time, so on ties the first in scan order (side 0, then lower index) wins.
		int time = 1000000;		// 無限時間

		for (int pf = 0; pf < 2; pf++)
		{
			for (int pn = 0; pn < 12; pn++)
			{
				if (m_BP[pf][pn].m_Exist != 0)
				{
					if (m_BP[pf][pn].m_Break == 0)
					{
						if (m_BP[pf][pn].m_WT_Now > 0)
						{
							// waitタイム中で最も小なるを選ぶ（同じなら優先順位があるけど…）
							if (m_BP[pf][pn].m_WT_Now < time)
							{
								f = pf;
								n = pn;
								time = m_BP[pf][pn].m_WT_Now;
							}
						}
						else
						{
							// ctタイム中で最も小なるを選ぶ（同じなら優先順位があるけど…）
							if (m_BP[pf][pn].m_CT_Now <= 0)
							{
								// ゼロになったのでそいつに決定
								m_BD_TF = pf;
								m_BD_TN = pn;
								return 1;
							}

							if (m_BP[pf][pn].m_CT_Now < time)
							{
								f = pf;
								n = pn;
								time = m_BP[pf][pn].m_CT_Now;
							}
						}
					}
				}
			}
		}

		if (f != -1 && n != -1)
		{
			m_BD_TF = f;
			m_BD_TN = n;

			// The winner's timer is not reduced yet here, so this still tells which phase it was
			// picked from.
			if (m_BP[m_BD_TF][m_BD_TN].m_WT_Now > 0)
			{
				m_BD_TA = 0;		// waitあり
			}
			else
			{
				m_BD_TA = 1;		// waitなし
			}

			// 全ユニットの各タイムから経過時間分を減らす処理
			for (int pf = 0; pf < 2; pf++)
			{
				for (int pn = 0; pn < 12; pn++)
				{
					if (m_BP[pf][pn].m_Exist != 0)
					{
						if (m_BP[pf][pn].m_Break == 0)
						{
							if (m_BP[pf][pn].m_WT_Now > 0)
							{
								m_BP[pf][pn].m_WT_Now = m_BP[pf][pn].m_WT_Now - time;
							}
							else
							{
								m_BP[pf][pn].m_CT_Now = m_BP[pf][pn].m_CT_Now - time;
							}
						}
					}
				}
			}

			m_Time = m_Time + time;		// 汎用カウンター(戦闘開始から経過した時間）
			return 1;
		}

		return 0;
	}

	static void Battle_Turn_Wait(int f, int n)
	{
		m_BP[f][n].m_WT_Now = m_BP[f][n].m_WT_Max;
		m_BP[f][n].m_CT_Max = 0;
		m_BP[f][n].m_CT_Now = 0;
	}

	/**
	 * One row per live unit, at most 24: packed id side*16+index, total remaining time, 1-based
	 * rank, and 0. m_TSN holds how many rows are filled.
	 */
	static int m_TSL[][] = new int[32][4];
	static int m_TSN;

	/**
	 * Lists every live unit with its wait plus charge, sorts ascending by selection swaps, then
	 * stores in each unit's m_Turn its rank and a class measured against the actor (_f, _n):
	 * whether it acts before the actor's next turn, judged by the actor's full m_WT_Max.
	 */
	static void Turn_Sort(final int _f, final int _n)
	{
		int count = 0;

		for (int f = 0; f < 2; f++)
		{
			for (int n = 0; n < 12; n++)
			{
				if (m_BP[f][n].m_Exist != 0)
				{
					if (m_BP[f][n].m_Break == 0)
					{
						m_TSL[count][0] = f * 16 + n;
						m_TSL[count][1] = m_BP[f][n].m_WT_Now + m_BP[f][n].m_CT_Now;
						count++;
					}
				}
			}
		}

		for (int i = 0; i < count - 1; i++)
		{
			for (int j = i + 1; j < count; j++)
			{
				if (m_TSL[j][1] < m_TSL[i][1])
				{
					// スワップ
					int temp = m_TSL[j][0];
					m_TSL[j][0] = m_TSL[i][0];
					m_TSL[i][0] = temp;
					temp = m_TSL[j][1];
					m_TSL[j][1] = m_TSL[i][1];
					m_TSL[i][1] = temp;
				}
			}
		}

		for (int i = 0; i < count; i++)
		{
			// Undoes the side*16+index packing; it holds because indexes stay below 12.
			int f = m_TSL[i][0] / 16;
			int n = m_TSL[i][0] % 16;
			int turn = i + 1;

			int wc = 0;		// 行動回数の区分
			int x = 0;		// 0:wait中 1:CT中

			if (i == 0)
			{
				// 次から行動しちゃう人
				x = 0;
				wc = 0;
			}
			else
			{
				// 初期タイマー
				x = 0;		// waitで判断
				wc = 3;

				int time = 0;
				if (m_BP[f][n].m_WT_Now > 0)
				{
					time = m_BP[f][n].m_WT_Now;
					x = 0;
				}
				else if (m_BP[f][n].m_CT_Now > 0)
				{
					time = m_BP[f][n].m_CT_Now;
					x = 1;
				}

				// Ties at exactly the actor's next turn count as before it for a lower side, then
				// a lower index, matching Battle_Turn_Next's scan order.
				int max = m_BP[_f][_n].m_WT_Max;
				if (time < max
					||
					(time == max && f < _f)
					||
					(time == max && f == _f && n < _n))
				{
					// 次のターンまでに行動している
					wc = 2;

					// ２回目の行動
					int time2 = time + m_BP[f][n].m_WT_Max;
					if (time2 < max
						||
						(time2 == max && f < _f)
						||
						(time2 == max && f == _f && n < _n))
					{
						wc = 1;

						// ３回目の行動
						int time3 = time2 + m_BP[f][n].m_WT_Max;
						if (time3 < max
							||
							(time3 == max && f < _f)
							||
							(time3 == max && f == _f && n < _n))
						{
							wc = 2;
						}
					}
					else
					{
						// １回だけ行動する
						wc = 0;
					}
				}
				else
				{
					// 次のターンまでに行動しない人
					wc = 3;
				}
			}

			// + binds tighter than |, but the fields do not overlap, so the value is rank in bits
			// 0-7, phase x in bits 8-15 and class wc from bit 16.
			m_BP[f][n].m_Turn = ((wc & 0xff) << 16) | ((x & 0xff) << 8) + (turn & 0xff);

			m_TSL[i][2] = turn;
			m_TSL[i][3] = 0;
		}

		m_TSN = count;
	}

	static int Battle_Get_Default_Cursor_Position(final int _movetype, final int _attacktype, final int _targettype, final int _target, final int _live)
	{
		return 1;
	}

	/**
	 * m_BTLK keeps the last target per row (0 front, 1 back), -1 for none. m_BGCT is scratch space
	 * listing unit indexes of the row being searched, rebuilt by each target function.
	 */
	static int m_BTLK[] = new int[2];
	static int m_BGCT[] = new int[12];

	/**
	 * Lists live front-row units of side f in index order and returns the middle one, taking the
	 * left of the two middles for even counts: 3 or 4 units both give entry 1. Clears both row
	 * memories and records the result for the front row.
	 */
	static int Battle_Target_Get_C(final int f)
	{
		int count = 0;
		int center = 0;

		//前衛だけを探す
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[f][n].m_Exist != 0 && m_BP[f][n].m_Break == 0)
			{
				if (m_BP[f][n].m_Location == 0)
				{
					m_BGCT[count] = n;
					count++;
				}
			}
		}

		if ((count & 0x01) == 0)
		{
			// 偶数
			center = count / 2 - 1;
		}
		else
		{
			// 奇数
			center = count / 2;
		}

		//敵ユニットが居なくても以下を通過する
		m_BTLK[0] = -1;
		m_BTLK[1] = -1;

		m_BTLK[0] = m_BGCT[center];

		return m_BTLK[0];
	}

	/**
	 * Steps one live unit left within _n's row, in index order; returns _n unchanged when it is
	 * the first or only one there, else records the new target for that row.
	 */
	static int Battle_Target_Get_L(final int _f, final int _n)
	{
		int l = m_BP[_f][_n].m_Location;
		int _gp = 0;
		int max = 0;
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[_f][n].m_Exist != 0 && m_BP[_f][n].m_Break == 0)
			{
				if (m_BP[_f][n].m_Location == l)
				{
					m_BGCT[max] = n;
					if (n == _n)
					{
						_gp = max;
					}
					max++;
				}
			}
		}

		if (max == 1 || _gp == 0)
		{
			// 左端なので移動しない
			return _n;
		}
		else
		{
			m_BTLK[l] = m_BGCT[_gp - 1];
		}

		return m_BTLK[l];
	}

	static int Battle_Target_Get_R(final int _f, final int _n)
	{
		int l = m_BP[_f][_n].m_Location;
		int _gp = 0;
		int max = 0;
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[_f][n].m_Exist != 0 && m_BP[_f][n].m_Break == 0)
			{
				if (m_BP[_f][n].m_Location == l)
				{
					m_BGCT[max] = n;
					if (n == _n)
					{
						_gp = max;
					}
					max++;
				}
			}
		}

		// Mirror of Battle_Target_Get_L: stays put at the last live unit of the row, else takes
		// the next one.
		if (max == 1 || _gp == max - 1)
		{
			// 右端なので移動しない
			return _n;
		}
		else
		{
			m_BTLK[l] = m_BGCT[_gp + 1];
		}

		return m_BTLK[l];
	}

	/**
	 * m_BTLP and m_BTLD hold Battle_Target_Get_A's candidates and their distances. m_Window_X and
	 * m_Window_Y are the origin of the last window drawn, which every W_Draw_* call adds.
	 */
	static int m_BTLP[] = new int[6];
	static int m_BTLD[] = new int[6];
	static int m_Window_X;
	static int m_Window_Y;

	/**
	 * Jumps to the other row of side _f. With no live unit there it returns _n, with one it takes
	 * it. Otherwise a remembered target still in that row is kept, and failing that the candidate
	 * whose horizontal center is nearest _n's is taken, first on ties.
	 */
	static int Battle_Target_Get_A(final int _f, final int _n)
	{
		int l = 1 - m_BP[_f][_n].m_Location;

		int max = 0;
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[_f][n].m_Exist != 0 && m_BP[_f][n].m_Break == 0)
			{
				if (m_BP[_f][n].m_Location == l)
				{
					m_BGCT[max] = n;
					max++;
				}
			}
		}

		if (max == 0)
		{
			return _n;
		}

		if (max == 1)
		{
			m_BTLK[l] = m_BGCT[0];
			return m_BTLK[l];
		}

		// オリジナル座標と距離を計算する
		int i1 = m_BP[_f][_n].m_Position;
		int i2 = i1 + m_BP[_f][_n].m_Image_W - 1;

		int m = _n;
		int d = 1000000;


		int p = 0;
		for (int r = 0; r < max; r++)
		{
			int n = m_BGCT[r];

			int j1 = m_BP[_f][n].m_Position;
			int j2 = j1 + m_BP[_f][n].m_Image_W - 1;

			m_BTLP[p] = n;
			// (j1+j2+1)-(i1+i2+1) is twice the gap between centers. E.g. _n spanning 100-139 and a
			// candidate 60-91 give (152-240)/2 = -44, stored as 44.
			m_BTLD[p] = j1 + j2 + 1 - (i1 + i2 + 1);
			m_BTLD[p] = m_BTLD[p] / 2;
			if (m_BTLD[p] < 0)
			{
				m_BTLD[p] = -m_BTLD[p];
			}

			p++;
		}

		if (m_BTLK[l] == -1)
		{
			// 初回
			d = 100000;
			for (int r = 0; r < p; r++)
			{
				if (m_BTLD[r] < d)
				{
					d = m_BTLD[r];
					m = m_BTLP[r];
				}
			}

			m_BTLK[l] = m;
		}
		else
		{
			// ２回目以降
			d = 100000;
			for (int r = 0; r < p; r++)
			{
				if (m_BTLK[l] == m_BTLP[r])
				{
					// 今のままでよいのでこのまま戻る
					return m_BTLK[l];
				}

				// 変更のある可能性
				if (m_BTLD[r] < d)
				{
					m = m_BTLP[r];
					d = m_BTLD[r];
				}
			}

			m_BTLK[l] = m;
		}

		return m_BTLK[l];
	}

	/**
	 * Maps a key to a new target: 2 left, 8 right, 1 up, 4 down; other keys keep _target. _f is
	 * relative (0 own side, 1 the other), so the side searched is _ownf ^ _f. Width 1 moves along
	 * the row; wider selections keep the target on left and right.
	 */
	static int Battle_Set_Target(final int _in_key, final int _ownf, final int _own, final int _f, int _target, final int _w, int _r)
	{
		//_f	: 0が自分側 1が相手側

		int l = m_BP[_ownf][_own].m_Location;

		if (_f == 1)
		{
			// Range is reduced by one plus the actor's row. Range 2 from the back row (1) gives 0,
			// which blocks switching rows; from the front it gives 1.
			_r = _r - 1 - l;
		}

		// 対象側の陣営
		int target_f = _ownf ^ _f;

		if (_in_key == 2)
		{
			// 左対象
			if (_w == 1)
			{
				// シングル
				return Battle_Target_Get_L(target_f, _target);
			}
			else if (_w >= 2)
			{
				// マルチ
				return _target;
			}
		}

		if (_in_key == 8)
		{
			// 右対象
			if (_w == 1)
			{
				// シングル
				return Battle_Target_Get_R(target_f, _target);
			}
			else if (_w >= 2)
			{
				return _target;
			}
		}

		if (_in_key == 1)
		{
			// 上対象
			if (_w < 3 && _r != 0)
			{
				_target = Battle_Target_Get_A(target_f, _target);
			}

			return _target;
		}

		if (_in_key == 4)
		{
			// 下対象
			if (_w < 3 && _r != 0)
			{
				_target = Battle_Target_Get_A(target_f, _target);
			}

			return _target;
		}

		return _target;
	}

	/**
	 * Clears cursor and life-bar flags on all 24 units, then marks side f: width 1 marks only n, 2
	 * every existing unit with HP above 0 in n's row, 3 every such unit on the side. _c and _a are
	 * copied into each marked unit.
	 */
	static void Battle_Put_Target(final int f, final int n, final int _w, final int _c, final int _a)
	{
		for (int wf = 0; wf < 2; wf++)
		{
			for (int wn = 0; wn < 12; wn++)
			{
				m_BP[wf][wn].m_Cursor_F = 0;
				m_BP[wf][wn].m_Life = 0;
			}
		}

		if (_w == 1)
		{
			// シングル
			m_BP[f][n].m_Cursor_F = 1;
			m_BP[f][n].m_Cursor_C = _c;
			m_BP[f][n].m_Cursor_A = _a;

			m_BP[f][n].m_Life = 1;
		}

		if (_w == 2)
		{
			int l = m_BP[f][n].m_Location;
			for (int nn = 0; nn < 12; nn++)
			{
				if (m_BP[f][nn].m_Exist != 0 && m_BP[f][nn].m_HP > 0)
				{
					if (m_BP[f][nn].m_Location == l)
					{
						m_BP[f][nn].m_Cursor_F = 1;
						m_BP[f][nn].m_Cursor_C = _c;
						m_BP[f][nn].m_Cursor_A = _a;

						m_BP[f][nn].m_Life = 1;
					}
				}
			}
		}

		if (_w == 3)
		{
			for (int nn = 0; nn < 12; nn++)
			{
				if (m_BP[f][nn].m_Exist != 0 && m_BP[f][nn].m_HP > 0)
				{
					m_BP[f][nn].m_Cursor_F = 1;
					m_BP[f][nn].m_Cursor_C = _c;
					m_BP[f][nn].m_Cursor_A = _a;

					m_BP[f][nn].m_Life = 1;
				}
			}
		}
	}

	/**
	 * Clears the cursor and life-bar flags of side f only.
	 */
	static void Battle_Put_Target(final int f)
	{
		for (int n = 0; n < 12; n++)
		{
			m_BP[f][n].m_Cursor_F = 0;
			m_BP[f][
			n].m_Life = 0;
		}
	}

	/**
	 * Level 0 is the command list; deeper levels look up the kind recorded by the level below, 0
	 * for target select and 2 for the skill path. A handler returning 0 runs dispatch again in the
	 * same frame, up to 256 times; every handler here returns 1, so one step is taken per frame.
	 */
	static void Menu(Graphics g, int key)
	{
		int result = 1;
		for (int n = 0; n < 256; n++)
		{
			if (m_Menu_Level == 0)
			{
				result = Menu_L0(g, key);
			}
			else if (m_Menu_Level >= 1)
			{
				int state_1_0 = m_Menu_State[m_Menu_Level - 1][0];

				if (state_1_0 == 0)
				{
					result = Menu_L1_0(g, key);
				}
				else if (state_1_0 == 2)
				{
					result = Menu_L1_2(g, key, 1);
				}
			}

			//result ==	0 もう一度処理する
			//result ==	1 Menu()を抜ける
			{
				if (result == 1)
				{
					break;
				}
			}
		}
	}

	static void Menu_Set()
	{
		// コマンドレベル
		m_Menu_Level = 0;
		m_Menu_Step = 0;
	}

	/**
	 * Records which kind of submenu the next level is, then enters it with its setup pending.
	 */
	static void Menu_Next(final int _state_0)
	{
		m_Menu_State[m_Menu_Level][0] = _state_0;		//0:通常 2:スキル
		m_Menu_Level++;
		m_Menu_Step = 0;
	}

	/**
	 * Going back to level 0 reruns Menu_L0's setup, which ranks turns again and puts the cursor on
	 * the first command.
	 */
	static void Menu_Back()
	{
		m_Menu_Level--;
		m_Menu_Step = 0;
	}

	/**
	 * Step 0 runs once per entry: blanks soft keys, ranks turns for the life-bar icons, resets
	 * cursor and timer, sets m_Gamma 1 on every player unit and 2 on the actor, hides enemy bars
	 * and syncs their shown HP. Step 1 moves with keys 1 and 4 and confirms with 16: attack goes
	 * to target select at the enemy front center, skill opens the skill list.
	 */
	static int Menu_L0(Graphics g, int key)
	{
		String[][] menu_data =
			{
			{ "攻撃", "装備中の武器を使って攻撃します", },
			{ "防御", "守りを固めダメージを軽減します", },
			{ "技術", "スロットの特殊技術を使用します", },
			};

		// コマンド初期化
		if (m_Menu_Step == 0)
		{
			cl.Soft_Key_Set("", "");

			Turn_Sort(m_BD_TF, m_BD_TN);
			m_BD_AC = 0;
			m_BD_AT = 0;
			for (int n = 0; n < 12; n++)
			{
				m_BP[0][n].m_Gamma = 1;
				m_BP[1][n].m_Life = 0;
				m_BP[1][n].m_HP_Now = m_BP[1][n].m_HP;
			}
			m_BP[0][m_BD_TN].m_Gamma = 2;
			m_Menu_Step++;
		}

		// コマンド選択
		if (m_Menu_Step == 1)
		{
			Battle_Put_Target(1);

			if (key == 1)
			{
				// 上
				m_BD_AC = (m_BD_AC - 1 + menu_data.length) % menu_data.length;
			}
			if (key == 4)
			{
				// 下
				m_BD_AC = (m_BD_AC + 1 + menu_data.length) % menu_data.length;
			}
			if (key == 16)
			{
				// 決定
				if (m_BD_AC == 0)
				{
					// 攻撃選択
					m_BP[m_BD_TF][m_BD_TN].m_Action[0] = m_BD_AC;		// 攻撃

					// カーソルを攻撃対象へ
					m_Target_Cursor = Battle_Target_Get_C(m_BD_TF ^ 1);
					Menu_Next(0);
				}
				else if (m_BD_AC == 2)
				{
					// スキル選択
					m_BP[m_BD_TF][m_BD_TN].m_Action[0] = m_BD_AC;		// スキル

					Menu_Next(2);
				}

				cl.Soft_Key_Set("BACK", "");
				return 1;
			}

			// Three-bit counter; (m_BD_AT >> 1) & 3 then steps 0,0,1,1,2,2,3,3 for the bracket
			// pulse.
			m_BD_AT = ((m_BD_AT + 1) & 0x0007);

			Menu_L0_Draw(g);
		}

		return 1;
	}

	/**
	 * Repaints the scene, then the command window with the selected entry yellow, its help line,
	 * and four corner brackets around the actor at y 208 that spread by ht pixels.
	 */
	static void Menu_L0_Draw(Graphics g)
	{
		String[][] menu_data =
			{
			{ "攻撃", "装備中の武器を使って攻撃します", },
			{ "防御", "守りを固めダメージを軽減します", },
			{ "技術", "スロットの特殊技術を使用します", },
			};

		Draw_Screen(g);

		Window_Draw(g, 0, 0, 48, 52);
		W_Draw_Cursor(g, 4, 2 + m_BD_AC * 16, 40, 16, 16777215, 0x004040);
		for (int i = 0; i < menu_data.length; i++)
		{
			int c = 0xFFFFFF;
			if (i == m_BD_AC)
			{
				c = 16776960;
			}
			W_Draw_String(g, 18, 4 + i * 16, menu_data[i][0], c, 0);
			g.drawImage(EC_Canvas.m_Image_Menu, 6, 4 + i * 16, 24 + i * 12, 0, 12, 12);
		}
		// Later W_Draw_String calls are relative to this window's origin at x 48.
		Window_Draw(g, 48, 0, 192, 20);

		W_Draw_String(g, 6, 4, menu_data[m_BD_AC][1], 16777215, 0);

		//コストカーソル
		int ht = ((m_BD_AT >> 1) & 0x0003);
		int x = m_BP[0][m_BD_TN].m_Position;
		int y = 208;

		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 2 - ht, 0, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 2 - ht, 6, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 24 + ht, 0, 66, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 24 + ht, 6, 66, 6, 6);
	}

	/**
	 * Key 32 returns a level. Key 16 stores m_Action[2] = 1 and m_Action[3] = target, clears
	 * highlights and enemy markers, and sets state 8, which Battle_Main's next block runs in this
	 * same call. Other keys move the cursor with the actor's m_Width and m_Range and mark the
	 * targets.
	 */
	static int Menu_L1_0(Graphics g, int key)
	{
		if (m_Menu_Step == 0)
		{
			m_Menu_Step++;
		}

		if (m_Menu_Step == 1)
		{
			if (key == 32)
			{
				cl.Soft_Key_Set("", "");
				// 戻る
				Menu_Back();
				return 1;
			}

			if (key == 16)
			{
				m_BP[m_BD_TF][m_BD_TN].m_Action[2] = 1;
				m_BP[m_BD_TF][m_BD_TN].m_Action[3] = m_Target_Cursor;
				for (int n = 0; n < 12; n++)
				{
					m_BP[0][n].m_Gamma = 0;
					m_BP[1][n].m_Life = 0;
				}
				Battle_Put_Target(1);

				cl.Soft_Key_Set("", "");
				m_Battle_State = 8;

				return 1;
			}

			m_Target_Cursor = Battle_Set_Target(key, m_BD_TF, m_BD_TN, 1, m_Target_Cursor, m_BP[m_BD_TF][m_BD_TN].m_Width, m_BP[m_BD_TF][m_BD_TN].m_Range);
			// Marks the opposite side; the actor's width picks single, row or whole-side marking.
			Battle_Put_Target(m_BD_TF ^ 1, m_Target_Cursor, m_BP[m_BD_TF][m_BD_TN].m_Width, 0xffffff, m_BD_AT);

			m_BD_AT = ((m_BD_AT + 1) & 0x000f);

			Menu_L1_0_Draw(g);
		}

		return 1;
	}

	static void Menu_L1_0_Draw(Graphics g)
	{
		String[][] menu_data =
			{
			{ "攻撃", "装備中の武器を使って攻撃します", },
			{ "防御", "守りを固めダメージを軽減します", },
			{ "技術", "スロットの特殊技術を使用します", },
			};

		Draw_Screen(g);

		Window_Draw(g, 0, 0, 48, 14);
		W_Draw_String(g, 18, 1, menu_data[m_BD_AC][0], 16777215, 0);
		W_Draw_Icon(g, 6, 1, 24, 0);

		Window_Draw(g, 48, 0, 192, 14);
		W_Draw_String(g, 18, 1, "ドラゴンスレイヤー+1", 16777215, 0);
		W_Draw_Icon(g, 6, 1, 24, 0);

		Window_Draw(g, 144, 15, 96, 14);
		W_Draw_String(g, 6, 1, "近接　単体", 16776960, 0);

		Window_Draw_2(g, 6, 15, 138 , 14);
		W_Draw_String(g, 6, 1, ">" + m_BP[1][m_Target_Cursor].m_Name, 16777215, 0);


		// コストカーソル
		int ht = ((m_BD_AT >> 1) & 0x0003);
		int x = m_BP[0][m_BD_TN].m_Position;
		int y = 208;

		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 2 - ht, 0, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 2 - ht, 6, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 24 + ht, 0, 66, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 24 + ht, 6, 66, 6, 6);

		// Low five bits of m_Turn are the rank from Turn_Sort; player units 0-5 other than the
		// actor with a lower rank, that is acting before this enemy, get a small icon.
		int hit = m_BP[1][m_Target_Cursor].m_Turn & 0x1f;
		for (int n = 0; n < 6; n++)
		{
			if (m_BD_TN != n && m_BP[0][n].m_Exist != 0 && m_BP[0][n].m_Break == 0)
			{
				//対象より先に行動する
				if ((m_BP[0][n].m_Turn & 0x1f) < hit)
				{
					int x2 = m_BP[0][n].m_Position;
					int y2 = 208;
					//ユニットIcon
					g.drawImage(EC_Canvas.m_Image_Menu, x2 + 2 + 8, y2 + 2 + 12 - ht, 16, 64, 8, 8);
				}
			}
		}
	}

	/**
	 * Called with _level 1, so level 1 shows the skill list and level 2 reuses target select; the
	 * 256-pass loop follows the same 0/1 rule as Menu.
	 */
	static int Menu_L1_2(Graphics g, int key, final int _level)
	{
		int result = 1;
		for (int n = 0; n < 256; n++)
		{
			if (m_Menu_Level - _level == 0)
			{
				// スキルセレクト
				result = Menu_L1_2_B(g, key);
			}
			else if (m_Menu_Level - _level >= 1)
			{
				// 攻撃対象選択
				result = Menu_L1_0(g, key);
			}

			//result ==	0 もう一度処理する
			//result ==	1 Menu_L1_2()を抜ける
			{
				if (result == 1)
				{
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Step 0 paints the scene once into EC_Canvas.m_BG_Graphics, so later frames redraw from that
	 * copy instead of the whole scene, and resets cursor and top. Key 16 records the skill
	 * (m_Action[0] 2, m_Action[1] slot) and opens target select at the enemy front center.
	 */
	static int Menu_L1_2_B(Graphics g, int key)
	{
		if (m_Menu_Step == 0)
		{
			// 現在の画面を記憶項目にコピー
			Draw_Screen(EC_Canvas.m_BG_Graphics);

			// カーソル一時記憶変数
			m_CF = 0;
			m_CT = 0;

			m_Menu_Step++;
		}

		if (m_Menu_Step == 1)
		{
			if (key == 32)
			{
				cl.Soft_Key_Set("", "");
				// 戻る
				Menu_Back();
				return 1;
			}

			if (key == 16)
			{
				// スキル選択
				m_BP[m_BD_TF][m_BD_TN].m_Action[0] = 2;			// スキル
				m_BP[m_BD_TF][m_BD_TN].m_Action[1] = m_CF;

				// カーソルを攻撃対象へ
				m_Target_Cursor = Battle_Target_Get_C(m_BD_TF ^ 1);
				Menu_Next(0);

				return 1;
			}

			int max = m_BP[0][m_BD_TN].m_Skill_Slot;
			m_CB = m_CF;
			m_CA = m_CT;

			// Six visible rows out of m_Skill_Slot entries; the packed result is split into top
			// and cursor on the next two lines.
			m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, m_CT, 6, max);
			m_CT = ((m_CF >> 8) & 0x00ff);
			m_CF = (m_CF & 0x00ff);

			m_BD_AT = ((m_BD_AT + 1) & 0x000f);

			Menu_L1_2_Draw(g);
		}

		return 1;
	}

	/**
	 * Draws the saved background, then six rows from m_CT with the m_CF row in green, a scrollbar
	 * and the info windows; needs m_CT + 5 to be a valid skill index.
	 */
	static void Menu_L1_2_Draw(Graphics g)
	{
		String[][] menu_data =
			{
			{ "攻撃", "装備中の武器を使って攻撃します", },
			{ "防御", "守りを固めダメージを軽減します", },
			{ "技術", "スロットの特殊技術を使用します", },
			};

		{
			// 保存項目をコピー
			g.drawImage(EC_Canvas.m_BG_Image, 0, 0, 0, 0, 240, 240);
		}

		Window_Draw(g, 0, 1, 48, 14);
		W_Draw_String(g, 18, 1, menu_data[m_BD_AC][0], 16777215, 0);
		W_Draw_Icon(g, 6, 1, 24, 0);

		// ヘルプ
		Window_Draw(g, 48, 1, 192, 14);
		W_Draw_String(g, 6, 1, "敵一体に炎のダメージを与えます", 16777215, 0x000000);

		Window_Draw(g, 0, 17, 240, 6);

		// 属性
		g.drawImage(EC_Canvas.m_Image_Menu, 186, 17, 96, 0, 12, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, 204, 17, 112, 0, 12, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, 222, 17, 128, 0, 12, 6);

		int max = m_BP[0][m_BD_TN].m_Skill_Slot;
		for (int i = 0; i < 6; i++)
		{
			int y = 24 + 1 + i * 16;

			int f = m_CT + i;
			if (f == m_CF)
			{
				Window_Draw(g, 12, y, 228, 14, 0x20a000);
			}
			else
			{
				Window_Draw(g, 12, y, 228, 14);
			}

			int p = m_BP[0][m_BD_TN].m_Skill[f][0];
			// Window_Draw just set the origin to this row, so the icon offset is relative to it.
			W_Draw_Icon(g, 18, 1, 24, 0);
			g.drawImage(EC_Canvas.m_Image_Menu, 16, y + 3, 8 * (f + 1), 80 + 8 * EC_Canvas.m_Skill[p].m_Type, 8, 8);
			W_Draw_String(g, 30, 1, EC_Canvas.m_Skill[p].m_Name, 16777215, 0);
		}

		// スクロールバー
		g.setColor(Graphics.getColorOfRGB(255, 255, 255));
		g.drawRect(0, 24, 11, 92 + 3);
		// Thumb offset 92*top/max and length 92*6/max: 12 slots with top 3 give offset 23 and
		// length 46. max must be nonzero.
		int o = 92 * m_CT / max;
		int l = 92 * 6 / max;
		g.setColor(Graphics.getColorOfRGB(0, 255, 255));
		g.fillRect(2, 24 + 2 + o, 8, l);

		Window_Draw(g, 144, 121, 96, 14);
		W_Draw_String(g, 6, 1, "近接　単体", 16776960, 0);

		Window_Draw_2(g, 0, 121, 138, 14);
		W_Draw_String(g, 6, 1, "SP 999   MP 999 ", 16777215, 0);

		//コストカーソル
		int ht = ((m_BD_AT >> 1) & 0x0003);
		int x = m_BP[0][m_BD_TN].m_Position;
		int y = 208;

		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 2 - ht, 0, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 2 - ht, 6, 60, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 2 - ht, y + 24 + ht, 0, 66, 6, 6);
		g.drawImage(EC_Canvas.m_Image_Menu, x + 20 + ht, y + 24 + ht, 6, 66, 6, 6);
	}


	/**
	 * Paints a one-pixel left edge inset by one at top and bottom and a gradient over the rest,
	 * then stores the origin for the W_Draw_* calls that follow.
	 */
	static void Window_Draw(Graphics g, int _x, int _y, int _w, int _h)
	{
		g.setColor(Graphics.getColorOfRGB(64, 96, 192));
		g.fillRect(_x + 0, _y + 1, 1, _h - 2);
		EC_Canvas.Fill_Gradation(g, _x + 1, _y + 0, _w - 2, _h - 0, 0, 0xff4060c0, 0x203060);
		m_Window_X = _x;
		m_Window_Y = _y;
	}

	/**
	 * Same shape as the gradient window but one solid 0xRRGGBB color.
	 */
	static void Window_Draw(Graphics g, int _x, int _y, int _w, int _h, final int _color)
	{
		g.setColor(Graphics.getColorOfRGB((_color >> 16) & 0xff, (_color >> 8) & 0xff, _color & 0xff));
		g.fillRect(_x + 0, _y + 1, 1, _h - 2);
		g.fillRect(_x + 1, _y + 0, _w - 2, _h - 0);
		m_Window_X = _x;
		m_Window_Y = _y;
	}

	static void Window_Draw_2(Graphics g, int _x, int _y, int _w, int _h)
	{
		g.setColor(Graphics.getColorOfRGB(192, 64, 96));
		g.fillRect(_x + 0, _y + 1, 1, _h - 2);
		EC_Canvas.Fill_Gradation(g, _x + 1, _y + 0, _w - 2, _h - 0, 0, 0xffc04060, 0x602030);
		m_Window_X = _x;
		m_Window_Y = _y;
	}

	static void W_Draw_String(Graphics g, final int _x, final int _y, final String _text, final int _color, final int _shadow)
	{
		EC_Canvas.Draw_String(g, m_Window_X + _x, m_Window_Y + _y, _text, _color, _shadow);
	}

	static void W_Draw_Number(Graphics g, final int _x, final int _y, final int _number, final int _digit, final int _size, final int _color)
	{
		EC_Canvas.Draw_Number(g, m_Window_X + _x, m_Window_Y + _y, _number, _digit, _size, _color);
	}

	static void W_Draw_Icon(Graphics g, final int _x, final int _y, final int _image_x, final int _image_y)
	{
		g.drawImage(EC_Canvas.m_Image_Menu, m_Window_X + _x, m_Window_Y + _y, _image_x, _image_y, 12, 12);
	}

	/**
	 * Outline in _color1 and inner fill in _color2, one pixel in; a 40×16 cursor gives a 39×15
	 * outline and a 38×14 fill.
	 */
	static void W_Draw_Cursor(Graphics g, final int _x, final int _y, final int _w, final int _h, final int _color1, final int _color2)
	{
		int x1 = (_x+ m_Window_X);
		int y1 = (_y + m_Window_Y);

		g.setColor(Graphics.getColorOfRGB((_color1 >> 16) & 0xff, (_color1 >> 8) & 0xff, _color1 & 0xff));
		{
			g.drawRect(x1, y1, _w - 1, _h - 1);
			g.setColor(Graphics.getColorOfRGB((_color2 >> 16) & 0xff, (_color2 >> 8) & 0xff, _color2 & 0xff));
			g.fillRect(x1 + 1, y1 + 1, _w-2, _h-2);
		}
	}

	/**
	 * Mode 0 draws back to front: black clear, green band from y 32, two 120-wide copies of the
	 * background (last argument 0 left, 1 right), then sprite layers 0, 2, 3 and 4 interleaved
	 * with enemies, players, back-row bars and front-row bars. Sprites expire only while drawn, so
	 * only here.
	 */
	static void Draw_Screen(Graphics g)
	{
		if (m_Screen_Mode == 0)
		{
			g.setColor(Graphics.getColorOfRGB(0, 0, 0));
			g.fillRect(0, 0, 240, 240);

			g.setColor(Graphics.getColorOfRGB(163, 247, 13));
			g.fillRect(0, 32, 240, 120);

			cl.Draw_Image_X(g, 0, 32, m_Back, 0, 0, 120, 100, 0);
			cl.Draw_Image_X(g, 120, 32, m_Back, 0, 0, 120, 100, 1);

			Battle_Sprite_Draw(g, 0);
			Battle_Person_Draw_E(g);

			Battle_Sprite_Draw(g, 2);
			Battle_Person_Draw_P(g);

			Battle_Sprite_Draw(g, 3);
			Draw_Life_Bar(g, 1);

			Battle_Sprite_Draw(g, 4);
			Draw_Life_Bar(g, 0);
		}

		if (m_Screen_Mode == 3)
		{
			// 保存項目をコピー
			g.drawImage(EC_Canvas.m_BG_Image, 0, 0, 0, 0, 240, 240);
		}
	}







	/**
	 * Per-frame vertical offsets for a bouncing digit, 16 frames; row 0 serves mode 0 and row 1
	 * mode 1 with half the height.
	 */
	static int[][] m_DNA =
		{
		{ 0, -16, -24, -28, -24, -16, 0, 0, 0, 0, 0, 0, -2, -6, -14, -30, },
		{ 0, -8, -12, -14, -12, -8, 0, 0, 0, 0, 0, 0, -1, -3, -7, -15, },
		};
	/**
	 * _frame is an animation frame. Digit i takes the bounce offset m_DNA[mode][_frame - i], so
	 * digits start one frame apart. Digits whose index is out of range are not drawn but still take
	 * their space. Returns 0 once _frame reaches 20, when the last digit has finished.
	 */
	static int Draw_Number(Graphics g, int _num, int _color, int mode, int _x, int _y, int _frame)
	{
		// _x, _y は中心を意味します

		if (_frame >= m_DNA[0].length + 4)
		{
			return 0;
		}

		// Mode 0 gives 20-pixel digits and mode 1 16-pixel ones; mode also picks the m_DNA row and
		// the source y (mode*20).
		int size = 20 - (4 * mode);

		int base = 10;
		int num = 0;
		// base grows 10, 100, 1000 until it exceeds _num. For 347 the loop breaks at num 2 with
		// base 1000; num++ gives 3 digits and base/10 = 100 is the leading place. 0 gives one
		// digit.
		for (num = 0; num < 4; num++)
		{
			if (_num < base)
			{
				break;
			}

			base = 10 * base;
		}
		num++;						// 必ず一桁は表示させる

		base = base / 10;
		// Left edge is half the total width left of _x: three 20-pixel digits around x 120 start
		// at 90.
		int x0 = _x - (size * num) / 2;
		int y0 = _y - size / 2;
		int d = (mode) * 20;

		for (int i = 0; i < num; i++)
		{
			int a = _frame - i;

			if (a < 0)
			{
				// 下限以下
			}
			else if (a >= m_DNA[0].length)
			{
				// 上限以上
			}
			else
			{
				int p = (_num / base);
				g.drawImage(EC_Canvas.m_Image_Number, x0, y0 + m_DNA[mode][a], p * size, d, size, size);
			}

			x0 = x0 + size;
			_num = _num % base;
			base = base / 10;
		}

		return 1;
	}

	/**
	 * Draws bars only for side 1 units in row _mode that are shown and marked by
	 * Battle_Put_Target; front bars are 40 wide and back bars 32. With m_Life 1 the base y is 100
	 * before Get_E_Screen_Level_Y, and the frame and turn icons are added.
	 */
	static void Draw_Life_Bar(Graphics g, int _mode)
	{
		//Location		0 前衛 1 後衛

		int WW = 40 - (_mode * 8);
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[1][n].m_Exist != 0
				&& m_BP[1][n].m_Show != 0
				&& m_BP[1][n].m_Location == _mode
				&& m_BP[1][n].m_Life != 0)
			{
				int x = m_BP[1][n].Get_E_Screen_Center_X() - WW / 2;
				int y = 100 - ((m_BP[1][n].m_Life - 1) * 50);

				y = m_BP[1][n].Get_E_Screen_Level_Y(y) - 8;

				if (m_BP[1][n].m_Life == 1)
				{
					// 枠
					g.setColor(Graphics.getColorOfRGB(0, 0, 0));
					g.fillRect(x + 0, y + 0, WW - 0, 8);
					g.setColor(Graphics.getColorOfRGB(255, 255, 255));
					g.fillRect(x + 1, y + 1, WW - 2, 6);
				}

				// 赤バー
				{
					g.setColor(Graphics.getColorOfRGB(0, 0, 0));
					g.fillRect(x + 2, y + 2, WW - 4, 4);
					{
						g.setColor(Graphics.getColorOfRGB(255, 0, 0));
						g.fillRect(x + 3, y + 3, WW - 6, 2);
						if (m_BP[1][n].m_HP_Now > 0)
						{
							// Yellow width scales the 2-pixel inner bar by HP: front bar, 30 of
							// 120 HP gives 34*30/120 = 8 pixels. m_HP_Max must be nonzero.
							int w = (WW - 6) * m_BP[1][n].m_HP_Now / m_BP[1][n].m_HP_Max;
							g.setColor(Graphics.getColorOfRGB(255, 255, 0));
							g.fillRect(x + 3, y + 3, w, 2);
						}
					}
				}

				if (m_BP[1][n].m_Life == 1)
				{
					x = x + WW / 2 - 12;
					y = y - 7;

					{
						// 数
						int t = (m_BP[1][n].m_Turn) & 0x001f;
						// 位置
						int space = (m_BP[1][n].m_Turn >> 8) & 0x0003;
						// 回数
						int type = (m_BP[1][n].m_Turn >> 16) & 0x0003;

						g.drawImage(EC_Canvas.m_Image_Menu, x + 8, y, (t) * 8, 72 + space * 8, 8, 8);
						g.drawImage(EC_Canvas.m_Image_Menu, x + 0, y, 160, 72 + type * 8, 8, 8);
						g.drawImage(EC_Canvas.m_Image_Menu, x + 16, y, 168, 72 + type * 8, 8, 8);
					}
				}
			}
		}
	}

	/**
	 * Prints m_Time as exactly four places, thousands first, with leading zeros: 305 shows 0305.
	 */
	static void Draw_Timer(Graphics g, int _x, int _y)
	{
		g.drawImage(EC_Canvas.m_Image_Menu, _x + 0, _y, 0, 120, 8, 12);

		int a = 1000;
		int p = 0;
		int n = Battle.m_Time;
		for (int j = 0; j < 4; j++)
		{
			p = (n / a);
			g.drawImage(EC_Canvas.m_Image_Menu, _x + 8 + j * 6, _y + 2, 8 + p * 6, 123, 6, 8);
			n = n % a;
			a = a / 10;
		}
	}

	/**
	 * Fills a field _digit*8 wide from the ones place leftward and stops after the highest place,
	 * so no leading zeros: 42 with _digit 4 draws 2 at x+24 and 4 at x+16; 0 draws a single 0.
	 */
	static void Draw_Value_8(Graphics g, int _x, int _y, int _num, int _digit)
	{
		int a = 1;
		for (int j = 0; j < _digit; j++)
		{
			int p = (_num / a) % 10;
			g.drawImage(EC_Canvas.m_Image_Menu, _x + _digit * 8 - 8 - j * 8, _y, p * 8, 160, 8, 12);
			a = a * 10;

			if (_num < a)
			{
				break;
			}
		}
	}



	/**
	 * Every cell starts non-existing; Load_P and Load_E fill the ones in use.
	 */
	static void Battle_Person_Load()
	{
		{
			m_BP = new Battle_Person[2][12];
			for (int i = 0; i < m_BP.length; i++)
			{
				for (int j = 0; j < m_BP[i].length; j++)
				{
					m_BP[i][j] = new Battle_Person();
					m_BP[i][j].m_Exist = 0;
				}
			}
		}
	}

	/**
	 * Player j comes from EC_Canvas.m_Status[j], so that array must hold at most 12 entries.
	 */
	static void Battle_Person_Load_P()
	{
		for (int j = 0; j < EC_Canvas.m_Status.length; j++)
		{
			m_BP[0][j].Load_P(EC_Canvas.m_Status[j], j);
		}
	}

	static void Battle_Person_Load_E(final int _stage)
	{
		cl.GC(10);
		byte spool_1[] = cl.JAR_Get_Data(cl.Resource_Get_Data("enemy_team.jar"), "d");
		byte spool_2[] = cl.JAR_Get_Data(cl.Resource_Get_Data("enemy_unit.jar"), "d");

		// Team records are fixed-size: s is the file length divided by the count read from offset
		// 0, and stage k's record starts at 2 + k*s.
		int s = spool_1.length / cl.Get_Value(spool_1, 0, 2);

		int n = 2 + _stage * s;
		int total_w = 0;
		int kinds = 0;
		int na[][] = new int[6][2];

		// エネミーデータ作成
		int count_0 = 0;
		for (int i = 0; i < 6; i++)
		{
			// Each record holds up to six pairs of unit id and amount; an id of 0xff ends the list
			// early.
			int d = (spool_1[n] & 0xff);
			n++;
			if (d >= 0 && d < 0xff)
			{
				byte amount = spool_1[n];
				n++;

				// na maps each distinct id to how many copies were made so far, giving each copy
				// its serial: ids A, B, A with amounts 2, 1, 1 give A serials 0, 1, 2 and B serial
				// 0.
				int kind = 0;
				for (kind = 0; kind < kinds; kind++)
				{
					if (na[kind][0] == d)
					{
						break;
					}
				}
				if (kind >= kinds)
				{
					na[kinds][0] = d;
					na[kinds][1] = 0;
					kinds ++;
				}

				for (int j = 0; j < amount; j++)
				{
					total_w += m_BP[1][count_0].Load_E(d, na[kind][1], spool_2);
					count_0++;
					// 同種ユニットの通し番号
					na[kind][1]++;
				}
			}
			else
			{
				break;
			}
		}

		// キャラ配置決定アルゴリズム
		{
			// Centers the line of enemies: widths 60, 40 and 60 start at (240-160)/2 = 40 and
			// place units at 40, 100 and 140.
			int xd = (240 - total_w) / 2;

			for (int i = 0; i < count_0; i++)
			{
				m_BP[1][i].m_Position = xd;
				xd = xd + m_BP[1][i].m_Image_W;
			}
		}

		spool_1 = null;
		spool_2 = null;
	}

	static void Battle_Person_Draw_P(Graphics g)
	{
		for (int n = 0; n < EC_Canvas.m_Status.length; n++)
		{
			m_BP[0][n].Draw_P(g, n);
		}
	}

	static void Battle_Person_Draw_P_Ahead(Graphics g, final int _location)
	{
		for (int n = 0; n < EC_Canvas.m_Status.length; n++)
		{
			m_BP[0][n].Draw_P_Ahead(g, n, _location);
		}
	}

	static void Battle_Person_Draw_E(Graphics g)
	{
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[1][n].m_Exist != 0)
			{
				m_BP[1][n].Draw_E(g);
			}
		}
	}

	static void Battle_Person_Draw_E_Ahead(Graphics g, final int _location, final int _shift)
	{
		for (int n = 0; n < 12; n++)
		{
			if (m_BP[1][n].m_Exist != 0 && m_BP[1][n].m_Location == _location)
			{
				m_BP[1][n].Draw_E_Ahead(g, _shift);
			}
		}
	}






	/**
	 * Eight slots, with effects 0-3 preloaded into slots 0-3.
	 */
	static void Battle_Effect_Load()
	{
		m_BE = new Battle_Effect[8];
		for (int i = 0; i < m_BE.length; i++)
		{
			m_BE[i] = new Battle_Effect();
			m_BE[i].m_Exist = 0;
		}
		Battle_Effect_Load(0, 0);
		Battle_Effect_Load(1, 1);
		Battle_Effect_Load(2, 2);
		Battle_Effect_Load(3, 3);

		System.out.println("戦闘エフェクト展開");
	}

	/**
	 * Returns the slot already holding effect _number; otherwise frees and reloads slot _pos, or
	 * the first empty slot when _pos is -1, and returns -1 when none is empty.
	 */
	static int Battle_Effect_Load(final int _pos, final int _number)
	{
		for (int i = 0; i < m_BE.length; i++)
		{
			if (m_BE[i].m_Exist != 0)
			{
				if (m_BE[i].m_Number == _number)
				{
					return i;
				}
			}
		}

		int n = Battle_Effect_Search(_pos);
		if (n == -1)
		{
			return -1;
		}

		Battle_Effect_Free(n);
		m_BE[n].Load(_number);
		return n;
	}

	static void Battle_Effect_Free()
	{
		for (int i = m_BE.length - 1; i >= 0; i--)
		{
			Battle_Effect_Free(i);
		}

		m_BE = null;
		cl.GC(10);
	}

	static void Battle_Effect_Free(final int _pos)
	{
		m_BE[_pos].Free();
	}

	static int Battle_Effect_Search(final int _pos)
	{
		// Any _pos other than -1 is returned as given, without a range check.
		if (_pos != -1)
		{
			return _pos;
		}

		for (int i = 0; i < m_BE.length; i++)
		{
			if (m_BE[i].m_Exist == 0)
			{
				return i;
			}
		}

		return -1;
	}










	static void Battle_Figure_Load()
	{
		m_BF = new Battle_Figure[8];
		for (int i = 0; i < m_BE.length; i++)
		{
			m_BF[i] = new Battle_Figure();
			m_BF[i].m_Exist = 0;
		}
	}

	/**
	 * Same lookup-then-load rule as Battle_Effect_Load, applied to m_BF.
	 */
	static int Battle_Figure_Load(final int _pos, final int _number)
	{
		for (int i = 0; i < m_BF.length; i++)
		{
			if (m_BF[i].m_Exist != 0)
			{
				if (m_BF[i].m_Number == _number)
				{
					return i;
				}
			}
		}

		int n = Battle_Figure_Search(_pos);
		if (n == -1)
		{
			return -1;
		}

		Battle_Figure_Free(n);
		m_BF[n].Load(_number);
		return n;
	}

	static void Battle_Figure_Free()
	{
		for (int i = m_BF.length - 1; i >= 0; i--)
		{
			Battle_Figure_Free(i);
		}

		m_BF = null;
		cl.GC(10);
	}

	static void Battle_Figure_Free(final int _pos)
	{
		m_BF[_pos].Free();
	}

	static int Battle_Figure_Search(final int _pos)
	{
		if (_pos != -1)
		{
			return _pos;
		}

		for (int i = 0; i < m_BF.length; i++)
		{
			if (m_BF[i].m_Exist == 0)
			{
				return i;
			}
		}

		return -1;
	}






	static void Battle_Action_Load()
	{
		System.out.println("戦闘スクリプト展開");

		cl.GC(10);
		m_BA_Spool = cl.JAR_Get_Data(cl.Resource_Get_Data("ba.jar"), "ba.bin");

		int n = 0;
		int num = cl.Get_Value(m_BA_Spool, n, 2);
		n = n + 2;

		m_BA_Label = new int[num];
		for (int i = 0; i < num; i++)
		{
			int d = cl.Get_Value(m_BA_Spool, n, 4);
			n = n + 4;
			// The label points past the 4-byte length at the script's bytes; the next length field
			// follows d bytes later.
			m_BA_Label[i] = n;
			n = n + d;
		}

		m_BA = new Battle_Action[256];
		for (int i = 0; i < m_BA.length; i++)
		{
			m_BA[i] = new Battle_Action();
			m_BA[i].m_Exist = 0;
		}
	}

	static void Battle_Action_Free()
	{
		for (int i = m_BA.length - 1; i >= 0; i--)
		{
			m_BA[i] = null;
		}
		m_BA = null;
		m_BA_Label = null;
		m_BA_Spool = null;
		cl.GC(10);

		System.out.println("戦闘スクリプト破棄");
	}

	/**
	 * Steps every active script once per call and counts those whose Execute returned nonzero;
	 * Battle_Main treats 0 as all scripts done.
	 */
	static int Battle_Action_Execute()
	{
		int count = 0;
		for (int n = 0; n < m_BA.length; n++)
		{
			if (m_BA[n].m_Exist != 0)
			{
				if (m_BA[n].Execute() != 0)
				{
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * A non-negative _pos is returned unchecked; otherwise the first slot with m_Exist 0, or -1
	 * when all 256 are in use.
	 */
	static int Battle_Action_Search(int _pos)
	{
		if (_pos >= 0)
		{
			return _pos;
		}

		for (int n = 0; n < m_BA.length; n++)
		{
			if (m_BA[n].m_Exist == 0)
			{
				return n;
			}
		}

		return -1;
	}

	static int Battle_Action_Create(int _pos)
	{
		int index = Battle_Action_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		// Only the slot is claimed here; the caller sets its code, as Battle_Dead_Check does with
		// Set_Code.
		m_BA[index].m_Exist = 1;
		return index;
	}

	static void Battle_Sprite_Load()
	{
		cl.GC(10);
		m_BS = new Battle_Sprite[256];

		for (int n = 0; n < m_BS.length; n++)
		{
			m_BS[n] = new Battle_Sprite();
			m_BS[n].m_Exist = 0;
		}

		System.out.println("戦闘スプライト生成");
	}

	static void Battle_Sprite_Free()
	{
		for (int n = m_BS.length - 1; n >= 0; n--)
		{
			m_BS[n] = null;
		}
		m_BS = null;
		cl.GC(10);

		System.out.println("戦闘スプライト破棄");
	}

	static int Battle_Sprite_Search(int _pos)
	{
		if (_pos >= 0)
		{
			return _pos;
		}

		for (int n = 0; n < m_BS.length; n++)
		{
			if (m_BS[n].m_Exist == 0)
			{
				return n;
			}
		}

		return -1;
	}

	static int Battle_Sprite_Create(int _pos, int _layer, int _png, int _png_x, int _png_y, int _x, int _y, int _align)
	{
		int index = Battle_Sprite_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		return index;
	}

	static int Battle_Sprite_Create_Anime(int _pos, int _x, int _y, int _mode, int _number, int _align)
	{
		int index = Battle_Sprite_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		return index;
	}

	static int Battle_Sprite_Create(int _pos, int _layer, int _x, int _y, int _sprite)
	{
		int index = Battle_Sprite_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		// _layer is matched by Battle_Sprite_Draw; Draw_Screen draws layers 0, 2, 3 and 4 at fixed
		// points in its order.
		m_BS[index].m_Exist = 1;
		m_BS[index].m_Layer = _layer;
		m_BS[index].Set(_x, _y, _sprite);
		return index;
	}

	static int Battle_Sprite_Create(int _pos, int _layer, int _x, int _y, int _sprite, int _mode, int _number)
	{
		int index = Battle_Sprite_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		m_BS[index].m_Exist = 1;
		m_BS[index].m_Layer = _layer;
		m_BS[index].Set(_x, _y, _sprite, _mode, _number);
		return index;
	}

	static int Battle_Sprite_Create_Number(int _pos, int _layer, int _num, int _x, int _y, int _digit)
	{
		int index = Battle_Sprite_Search(_pos);
		if (index <= -1)
		{
			return -1;
		}

		m_BS[index].m_Exist = 1;
		m_BS[index].m_Layer = _layer;
		m_BS[index].Set_Number(_num, _x, _y, _digit);
		return index;
	}

	/**
	 * Draws this layer's active sprites in slot order and frees each slot whose Draw returns 0, so
	 * sprites expire only on frames when Draw_Screen reaches their layer in mode 0.
	 */
	static void Battle_Sprite_Draw(Graphics g, final int _layer)
	{
		for (int n = 0; n < m_BS.length; n++)
		{
			if (m_BS[n].m_Exist != 0)
			{
				if (m_BS[n].m_Layer == _layer)
				{
					if (m_BS[n].Draw(g) == 0)
					{
						m_BS[n].m_Exist = 0;
					}
				}
			}
		}
	}

	/**
	 * Counts active sprite slots; state 10 of Battle_Main waits until this reaches 0.
	 */
	static int Battle_Sprite_Check()
	{
		int count = 0;
		for (int n = 0; n < m_BS.length; n++)
		{
			if (m_BS[n].m_Exist != 0)
			{
				count ++;
			}
		}

		return count;
	}
}
