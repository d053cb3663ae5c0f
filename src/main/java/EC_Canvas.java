/*
 * Runs the game for a 240×240 display on the DoJa (com.nttdocomo.ui) platform. The constructor
 * makes the canvas current and hands it to cl.Set_Canvas; run() is the game thread. It loads
 * fonts, images and data tables, then calls Update_Screen every frame until m_Scene goes negative.
 * Each frame, Paint picks the Ground, Aerial or Battle method from m_Scene, and that method steps
 * m_Scene_Code through create, update and teardown. Key and IME events arrive through processEvent
 * and processIMEEvent, while the game polls keys through Key_Get. The static helpers read packed
 * resource blocks and draw gradients, outlined text, numbers, icons and bitmap-font text.
 */
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.PalettedImage;
import com.nttdocomo.ui.PhoneSystem;

import java.util.Random;

//##################################################################################################
//■メインキャンバスクラス
////##################################################################################################
class EC_Canvas extends Canvas implements Runnable, MediaListener
{
	//基本変数
	static IApplication	m_Application	= null;
	/**
	 * Holds 0 or 1. System_Pause calls Pause only while it is 0 and then sets it to 1, and
	 * Update_Screen sets it back to 0 after each frame. Several suspend events arriving between
	 * two frames therefore clear the keys only once.
	 */
	static int			m_System_Resume	= 0;
	/**
	 * One shared generator for the class, seeded from the clock when the class loads, so each
	 * launch gives a different sequence.
	 */
	static Random		m_Random		= new Random(System.currentTimeMillis());

	/**
	 * Order matters here: the canvas is made current first, then Initialize registers it through
	 * cl.Set_Canvas, and only then is the canvas Graphics fetched into the static m_Graphics that
	 * Update_Screen draws through.
	 */
	public EC_Canvas(IApplication application,String[] args)
	{
		//基本変数の初期化
		m_Application	= application;

		Display.setCurrent(this);
		// Initialize reads args.length, so args must not be null.
		Initialize(args);

		m_Graphics	= getGraphics();

		//タイム変数の初期化
		m_Paint_Time	= System.currentTimeMillis();
	}

	//#########################################################
	//□画面更新指示
	//#########################################################
	void Update_Screen(long sleep)
	{
		// Frame pacing aims at 90% of the requested period, measured from the start of the frame.
		// With sleep 50 the target is 45 ms: a frame that painted in 20 ms then sleeps in 2 ms
		// steps until 45 ms have passed.
		long	pause			= sleep * 9L / 10L;
		long	pause_counter	= System.currentTimeMillis();

		// Paint runs between lock and unlock(true), so the whole frame's drawing goes to the
		// screen together rather than piece by piece.
		m_Graphics.lock();
		Paint(m_Graphics);
		m_Graphics.unlock(true);
		// A frame has run since the last pause, so the next suspend clears the keys again.
		System_Resume();

		//パウス処理
		if(System.currentTimeMillis() < pause_counter + pause)
		{
			// The 1000-step cap bounds the wait to about 2 seconds of 2 ms sleeps, even if the
			// clock misbehaves.
			for(int P = 0;P < 1000;P++)
			{
				try {Thread.sleep(2L);}catch (InterruptedException e){}
				if(System.currentTimeMillis() >= pause_counter + pause)return;
			}
		}
		else
		{
			// A frame that already took longer than the target still sleeps 25 ms, so the game
			// thread always gives up some time each frame.
			try {Thread.sleep(25L);}catch (InterruptedException e){}
		}
	}

	//#########################################################
	//□表示要求
	//#########################################################
	public void paint(Graphics g)
	{
	}

	//#########################################################
	//□ブラウザランチャー
	//#########################################################
	int Browser_Open(String address)
	{
		int return_value;

		// Returns 0 without launching anything when no application was given to the constructor.
		if(m_Application == null)return 0;

		String[]	args;
		args	= new String[1];
		args[0] = "http://" + address;

		try
		{
			// Calls launch with kind 1 and the built URL as its only argument; any exception it
			// throws is mapped to a return value of 0.
			m_Application.launch(1,args);
			return_value	= 1;
		}
		catch(Exception ex)
		{
			return_value	= 0;
		}
		// Runs after both success and failure, so keys held at launch time are not still set when
		// control comes back.
		Key_Clear();
		return return_value;
	}

	//#########################################################
	//□アプリケーション終了
	//#########################################################
	void terminate()
	{
		// Only has an effect after the constructor stored an application.
		if(m_Application != null)m_Application.terminate();
	}

	//#########################################################
	//□バージョンアップ
	//#########################################################
	void Version_Up()
	{
		// Calls launch with kind 2 and no arguments; it reads m_Application directly, so it needs
		// the constructor to have run first.
		m_Application.launch(2,null);
	}

	//#########################################################
	//□システムエラーチェック
	//#########################################################
	void System_Pause()
	{
		// Pause (which clears keys) runs at most once per frame; see m_System_Resume.
		if(m_System_Resume == 0)
		{
			Pause();
			m_System_Resume = 1;
		}
	}

	/**
	 * Called from Update_Screen after every painted frame to re-arm System_Pause.
	 */
	void System_Resume()
	{
		m_System_Resume = 0;
	}

	/**
	 * An interrupt is swallowed, so the sleep can end early without any signal to the caller.
	 */
	void System_Sleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}catch (InterruptedException e){}
	}

	//#########################################################
	//□キーイベントに対する処理
	//#########################################################
	static int m_Key_State	= 0;

	/**
	 * Zeroes the press mask and pushes the empty mask on to cl.Key_Update, so nothing stays held
	 * after a pause, an IME session or a browser launch.
	 */
	void Key_Clear()
	{
		m_Key_State	= 0;
		cl.Key_Update(m_Key_State);
	}

	//■イベント処理
	public void processEvent(int type,int param)
	{
		// Type 0 sets bit param and type 1 clears it, each time passing the whole mask on to
		// cl.Key_Update; for example param 5 sets or clears 0x20. Type 4 calls System_Pause, and
		// all other types are ignored.
		if(type == 0x0000)
		{
			 m_Key_State	|= 1 << param;
			cl.Key_Update(m_Key_State);
		}
		else
		if(type == 0x0001)
		{
			 m_Key_State	&= ~(1 << param);
			cl.Key_Update(m_Key_State);
		}
		else
		if(type == 0x0004)
		{
			System_Pause();
			return;
		}
	}

	//#########################################################
	//□TextBox変数
	//#########################################################
	static int[]	m_TBM0				= {2,1,0};
	/**
	 * m_TBM1 is indexed by where and gives the second imeOn argument; m_TBM0, just above, is
	 * indexed by type and gives the third. where must be 0–1 and type 0–2, or the array access
	 * throws.
	 */
	static int[]	m_TBM1				= {0,1};
	/**
	 * Holds the text: first the initial text, then the text the IME returns, and after
	 * Text_Box_Get the truncated copy.
	 */
	static String	m_TBSD				;
	/**
	 * Is 1 from Text_Box_Set until processIMEEvent receives type 0 or 1, and 0 otherwise.
	 */
	static int		m_TBEF				;

	/**
	 * Marks the box busy before opening the IME, so a poll of Text_Box_Busy made right after this
	 * call already sees 1.
	 */
	void Text_Box_Set(String init,int type,int where)
	{
		m_TBSD	= init;
		m_TBEF	= 1;

		imeOn(m_TBSD,m_TBM1[where],m_TBM0[type]);
	}

	/**
	 * Callers poll this each frame and read the result with Text_Box_Get once it returns 0.
	 */
	int Text_Box_Busy()
	{
		return m_TBEF;
	}

	/**
	 * Returns null while input is pending. Otherwise it cuts the text to at most count width units
	 * and stores the cut text back. m_TBSD must have been set, through Text_Box_Set or the IME, or
	 * length() throws.
	 */
	String Text_Box_Get(int count)
	{
		if(m_TBEF != 0)return null;

		int	size		= m_TBSD.length();
		int	this_size	= 0;

		char[] buffer	= new char[size];
		m_TBSD.getChars(0,size,buffer,0);

		for(int Q = 0;Q < size;Q++)
		{
			// Chars 0x00–0x7F and 0xFF61–0xFF9F count 1 unit and all other chars count 2. For
			// example, with count 5 and "AB" followed by two 2-unit chars, the running widths are
			// 1, 2, 4, 6. The fourth char pushes past 5, so size becomes 3 and "AB" plus one wide
			// char is kept.
			int moji	= buffer[Q];
			if((moji >= 0x0000 && moji <= 0x007F ) ||
			   (moji >= 0xFF61 && moji <= 0xFF9F ))	this_size	+= 1;
			else									this_size	+= 2;
			if(this_size > count)
			{
				size	= Q;
				break;
			}
		}
		m_TBSD	= new String(buffer,0,size);
		return m_TBSD;
	}

	/**
	 * Type 0 takes the entered text and type 1 keeps the text given to Text_Box_Set. Both clear
	 * the busy flag and zero the local key mask, but neither calls cl.Key_Update the way Key_Clear
	 * does.
	 */
	public void processIMEEvent(int type,String data)
	{
		if(type == 0)
		{
		    //入力確定：文字列を受け取る
			m_TBSD	= data;
			m_TBEF	= 0;
			m_Key_State	= 0;
		}
		if(type == 1)
		{
		    //入力取消：文字列はそのまま
			m_TBEF	= 0;
			m_Key_State	= 0;
		}
	}

	//#########################################################
	// メディアPresenterリスナー
	//#########################################################
	public void mediaAction (MediaPresenter mp, int action, int param )
	{
		// Media events go straight on to cl.Audio_Action with the presenter, action and parameter
		// unchanged.
		cl.Audio_Action(mp,action,param);
	}

	//#########################################################
	//■グローバル変数
	//#########################################################
	static int		m_Scene				= 0		;	//シーン番号(-1で終了)
	/**
	 * Free for the active scene's own use; Scene_Set resets it to 0.
	 */
	static int		m_Scene_Step		= 0		;	//シーン用ステップ番号
	/**
	 * The scene's sub-state: 0 sets the scene up, 1 updates it each frame, and 2 tears it down and
	 * picks the next scene. Scene_Set resets it to 0.
	 */
	static int		m_Scene_Code		= 0		;	//シーン用コードステップ
	static int[]	m_Scene_Data		= new int[16];	//シーン情報オブジェクト参照配列

	//##############################
	//■リソース格納配列
	//##############################
	static Image			m_Image_Menu;
	static PalettedImage	m_Image_Number;			//数字
	static Image			m_Icon;					//アイコン
	static Image			m_E_Icon;				//属性アイコン

	/**
	 * The object arrays below are filled during run(): m_Status by Status_Load, goods, equipment,
	 * prices and skills by Global_Data_Load, and the enemy arrays by Field_Data_Load.
	 */
	static Status			m_Status[];				//ステータス配列
	static Visual			m_Visual[];				//ビジュアル配列
	static Skill			m_Skill[];				//スキル配列
	static Goods			m_Goods[];				//アイテム配列
	static Equip			m_Equip[];				//装備品配列
	static Price			m_Price[];				//金額配列
	static Enemy_Team		m_Enemy_Team[];				//エネミーチーム配列
	static Enemy_Unit		m_Enemy_Unit[];				//エネミーユニット配列

	//#########################################################
	//■初期化
	//#########################################################
	void Initialize(String[] args)
	{
		int count	= args.length;
		cl.Set_Canvas(this);
	}

	//#########################################################
	//■常時更新リソース値
	//#########################################################
	static Graphics	m_Graphics;
	static long		m_Paint_Time;

	//#########################################################
	//■スレッド処理
	//#########################################################
	public void run()
	{
		// Everything below runs on the game thread in this order: back buffer, font, bitmap font
		// data, images, data tables, start position, key snapshot, then the frame loop.
		cl.GC(50);

		//基準バッファ生成
		m_BG_Image		= Image.createImage(240,240);
		// The back buffer is the same 240×240 size as the area Flip copies, and the font is
		// applied to its Graphics before any text is drawn into it.
		m_BG_Graphics	= m_BG_Image.getGraphics();

		//基準フォント構築
		m_Font	= cl.Font_Get(12);
		cl.Font_Set(m_BG_Graphics,m_Font);

		//基本リソースの読み込み
		ELISA_Load();

		//ゲーム起動
		m_BG_Graphics.setColor(Graphics.getColorOfRGB(0x00,0x00,0x00));
		// Clears the back buffer to opaque black before the first scene draws.
		m_BG_Graphics.fillRect(0,0,240,240);

		m_Image_Menu	= cl.Create_Image("menu.gif");
		m_Image_Number	= cl.Create_Palette_Image("number.gif");
		m_Icon			= cl.Create_Image("icon.gif");
		m_E_Icon		= cl.Create_Image("element_icon.gif");

		//元データを全てロード
		Visual_Load();
		// Ground.Create runs before Field_Data_Load, which calls Ground.Load_Area and
		// Ground_Event.Load; Global_Data_Load runs before Party_Load.
		Status_Load();
		Ground.Create();
		Global_Data_Load();
		Party_Load();
		Field_Data_Load();

		//マップ直接実行
		Ground.m_Mode	= 2;

		// Start position 7,7 with direction 2, set directly before the first Ground scene.
		Ground.m_PX		= 7;
		Ground.m_PY		= 7;
		Ground.m_PD		= 2;

		// Scene 0 is the Ground scene. The Key_Set call that follows stores the current key state
		// in m_KP, so keys already held at start are not reported by Key_Get(int) as new presses.
		Scene_Set(0);

		//キー設定
		Key_Set();

		//スレッド稼動開始
		do {Update_Screen(50L);}while(m_Scene >= 0);

		//リソース開放
		m_Font				= null;
		// These run after the frame loop, once m_Scene is negative. Each field is set to null
		// whether or not it was non-null, so Flip returns 0 from then on.
		if(m_BG_Graphics	!= null)m_BG_Graphics.dispose();m_BG_Graphics	= null;
		if(m_BG_Image		!= null)m_BG_Image.dispose();	m_BG_Image		= null;
	}

	//#############################################
	//■再描画命令イベント
	//#############################################
	void Paint(Graphics g)
	{
		//バックライト点灯
		PhoneSystem.setAttribute(0,1);

		//################################################################
		//各箇所の動作自体は別々のメソッドで統括
		//以下でシーンを決定すれば動作するようになる
		//################################################################
		if(m_Scene == 0)Ground	(g);else
		if(m_Scene == 1)Aerial	(g);else
		if(m_Scene == 2)Battle	(g);
	}

	//#############################################
	//■シーンの決定
	//#############################################
	static void Scene_Set(int scene)
	{
		// Resetting the code and step makes the new scene start at its set-up step on the next
		// frame, even when the same scene number is set again.
		m_Scene			= scene;
		m_Scene_Code	= 0;
		m_Scene_Step	= 0;
	}

	//#############################################
	//■一時停止
	//#############################################
	public void Pause()
	{
		// A suspend clears every key, so a key held at the moment of suspension is not still seen
		// as held when the game carries on.
		Key_Clear();
	}

	//#########################################################
	//■GIFヘッダ
	//#########################################################
	static byte[]	m_GIFH	= new byte[]{71,73,70,56,57,97,0,0,0,0,0,0,0};

	//#################################################
	//■リソース列から指定されたＩＤのバイナリデータを抽出
	//#################################################
	static byte[] Get_Bloack_Data(int resource,int container,int index)
	{
		// Reads a block without loading the whole resource. The container table starts at offset
		// 10 with 4-byte entries, and each entry holds a value that is added to the position just
		// past that entry. For container 1 the entry sits at 14; if it holds 100, the block starts
		// at 118. A negative index returns that block's size-prefixed data.
		byte[] buffer	= new byte[4];
		int offset		= 8;
		int position	,size;

		//コンテナを選択
		position		= offset + 2 + (container * 4);

		cl.Storage_Get_Data(resource,position,buffer,0,4);
		// The jump is relative: 4 steps past the entry, plus the stored value.
		position	+= 4 + cl.Get_Value(buffer,0,4);

		//インデックス指定が無ければ以上で終り
		if(index < 0)
		{
			cl.Storage_Get_Data(resource,position,buffer,0,4);
			size	= cl.Get_Value(buffer,0,4);
			position+= 4;
			byte[] data	= new byte[size];
			cl.Storage_Get_Data(resource,position,data,0,size);
			return data;
		}

		//インデックスを選択
		position	+= 4 + 2 + (index * 4);

		// With an index, the entry sits at block + 6 + index*4. For the block at 118 and index 2
		// that is 132; the data it points to is again size-prefixed.
		cl.Storage_Get_Data(resource,position,buffer,0,4);
		position	+= 4 + cl.Get_Value(buffer,0,4);

		//ファイル格納
		cl.Storage_Get_Data(resource,position,buffer,0,4);
		size	= cl.Get_Value(buffer,0,4);
		position+= 4;
		byte[] data	= new byte[size];
		cl.Storage_Get_Data(resource,position,data,0,size);
		return data;
	}

	//#####################################################
	//■バックバッファリソース
	//#####################################################
	static Image		m_BG_Image;
	/**
	 * Every scene draws into this buffer, and Flip copies it to the screen Graphics.
	 */
	static Graphics		m_BG_Graphics;
	static Font			m_Font;

	//#####################################################
	//■スクリーン展開
	//#####################################################
	static int Flip(Graphics g)
	{
		// Copies the whole 240×240 back buffer.
		return Flip(g,0,0,240,240);
	}
	static int Flip(Graphics g,int point_x,int point_y, int size_x,int size_y)
	{
		// Returns 0 before run() has created the buffer and after it has been released.
		if(m_BG_Image == null)	return	0;
		// The source rectangle uses the same coordinates as the target, so a region keeps its
		// place on screen; copying only part of the buffer updates just that part.
		g.drawImage(m_BG_Image,
					point_x,point_y,
					point_x,point_y,size_x,size_y);
		return 1;
	}

	//#####################################################
	//■グラデーション塗り(矩形)
	//#####################################################
	static void Fill_Gradation(Graphics g,int vx,int vy,int size_x,int size_y,int vect,int color_0,int color_1)
	{
		//カラー単色
		if(color_0 == color_1)
		{
			// In this single-colour branch a top byte of 0 means opaque RGB, and any other top
			// byte is passed on as alpha. This branch fills the rectangle whatever vect is.
			if((color_0 & 0xFF000000) == 0)
			{
				g.setColor(Graphics.getColorOfRGB((color_0 >> 16) & 0xFF,(color_0 >> 8) & 0xFF,(color_0 >> 0) & 0xFF));
			}
			else
			{
				g.setColor(Graphics.getColorOfRGB((color_0 >> 16) & 0xFF,(color_0 >> 8) & 0xFF,(color_0 >> 0) & 0xFF,(color_0 >> 24) & 0xFF));
			}
			g.fillRect(vx,vy,size_x,size_y);
			return;
		}

		//グラデーション
		int i,R0,G0,B0,A0,R1,G1,B1,A1,R2,G2,B2,A2;
		// From here on, colours are split into channels and each channel moves linearly by its
		// delta over the steps. A top byte of 0 is treated as alpha 0.
		R0	= (color_0 >> 16) & 0xFF;
		G0	= (color_0 >>  8) & 0xFF;
		B0	= (color_0 >>  0) & 0xFF;
		A0	= (color_0 >> 24) & 0xFF;
		R1	= (color_1 >> 16) & 0xFF;
		G1	= (color_1 >>  8) & 0xFF;
		B1	= (color_1 >>  0) & 0xFF;
		A1	= (color_1 >> 24) & 0xFF;
		R2	= R1 - R0;
		G2	= G1 - G0;
		B2	= B1 - B0;
		A2	= A1 - A0;
		// vect 0 runs left to right in 1-px columns, 1 top to bottom, 2 right to left and 3 bottom
		// to top. Any other vect draws nothing when the colours differ.
		if(vect == 0)
		{
			for(i = 0;i < size_x;i++)
			{
				// i stops at size-1, so the last line falls one step short of color_1. For
				// example, blue 0x80 to 0x20 over 100 lines gives 128 + (-96*99)/100 = 128 - 95 =
				// 33, not 32. A size of 0 never enters the loop, so the division never sees 0.
				int R	= (R2 * i) / size_x + R0;
				int G	= (G2 * i) / size_x + G0;
				int B	= (B2 * i) / size_x + B0;
				int A	= (A2 * i) / size_x + A0;
				// The 3-argument colour is used only when both end alphas are 0xFF; otherwise the
				// interpolated alpha is passed, even where it is 0xFF.
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				g.fillRect(vx,vy,1,size_y);
				vx	++;
			}
		}
		else
		if(vect == 1)
		{
			for(i = 0;i < size_y;i++)
			{
				int R	= (R2 * i) / size_y + R0;
				int G	= (G2 * i) / size_y + G0;
				int B	= (B2 * i) / size_y + B0;
				int A	= (A2 * i) / size_y + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				g.fillRect(vx,vy,size_x,1);
				vy	++;
			}
		}
		else
		if(vect == 2)
		{
			// Starts at the rightmost column and walks left, so color_0 is on the right edge.
			int end	= vx + size_x - 1;

			for(i = 0;i < size_x;i++)
			{
				int R	= (R2 * i) / size_x + R0;
				int G	= (G2 * i) / size_x + G0;
				int B	= (B2 * i) / size_x + B0;
				int A	= (A2 * i) / size_x + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				g.fillRect(end,vy,1,size_y);
				end	--;
			}
		}
		else
		if(vect == 3)
		{
			// Starts at the bottom row and walks up, so color_0 is on the bottom edge.
			int end	= vy + size_y - 1;

			for(i = 0;i < size_y;i++)
			{
				int R	= (R2 * i) / size_y + R0;
				int G	= (G2 * i) / size_y + G0;
				int B	= (B2 * i) / size_y + B0;
				int A	= (A2 * i) / size_y + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				g.fillRect(vx,end,size_x,1);
				end	--;
			}
		}
		return;
	}

	//#####################################################
	//■グラデーション塗り(斜め方向・正方形)
	//#####################################################
	static void Fill_Gradation(Graphics g,int vx,int vy,int size,int vect,int color_0,int color_1)
	{
		// A square filled from one corner, with no single-colour shortcut. Each pixel takes step
		// max(dx, dy), measured from the chosen corner, so the colour bands are L-shaped rings.
		// vect 0 starts from top-left, 1 from bottom-left, 2 from top-right and 3 from
		// bottom-right.
		int i,R0,G0,B0,A0,R1,G1,B1,A1,R2,G2,B2,A2;
		R0	= (color_0 >> 16) & 0xFF;
		G0	= (color_0 >>  8) & 0xFF;
		B0	= (color_0 >>  0) & 0xFF;
		A0	= (color_0 >> 24) & 0xFF;
		R1	= (color_1 >> 16) & 0xFF;
		G1	= (color_1 >>  8) & 0xFF;
		B1	= (color_1 >>  0) & 0xFF;
		A1	= (color_1 >> 24) & 0xFF;
		R2	= R1 - R0;
		G2	= G1 - G0;
		B2	= B1 - B0;
		A2	= A1 - A0;
		if(vect == 0)
		{
			for(i = 0;i < size;i++)
			{
				int R	= (R2 * i) / size + R0;
				int G	= (G2 * i) / size + G0;
				int B	= (B2 * i) / size + B0;
				int A	= (A2 * i) / size + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				// At step i, the column and the row of length i plus the corner pixel fill ring i.
				// With size 3, step 1 covers (1,0), (0,1) and (1,1) from the corner.
				if(i > 0)
				{
					g.fillRect(vx + i,vy,  1,i);
					g.fillRect(vx,vy + i,  i,1);
				}
				g.fillRect(vx + i,vy + i,  1,1);
			}
		}
		else
		if(vect == 1)
		{
			// end is the bottom row. Ring i is column x+i over rows end-i+1..end, plus row end-i
			// over x..x+i-1, plus pixel (x+i, end-i).
			int end	= vy + size - 1;

			for(i = 0;i < size;i++)
			{
				int R	= (R2 * i) / size + R0;
				int G	= (G2 * i) / size + G0;
				int B	= (B2 * i) / size + B0;
				int A	= (A2 * i) / size + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				if(i > 0)
				{
					g.fillRect(vx + i,end + 1 - i,  1,i);
					g.fillRect(vx,end - i,  i,1);
				}
				g.fillRect(vx + i,end - i,  1,1);
			}
		}
		else
		if(vect == 2)
		{
			// end is the right column, and the same ring shape is mirrored horizontally.
			int end	= vx + size - 1;

			for(i = 0;i < size;i++)
			{
				int R	= (R2 * i) / size + R0;
				int G	= (G2 * i) / size + G0;
				int B	= (B2 * i) / size + B0;
				int A	= (A2 * i) / size + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				if(i > 0)
				{
					g.fillRect(end - i,vy,  1,i);
					g.fillRect(end + 1 - i,vy + i,  i,1);
				}
				g.fillRect(end - i,vy + i,  1,1);
			}
		}
		else
		if(vect == 3)
		{
			// Rings grow up and to the left from the bottom-right pixel (end_x, end_y).
			int end_x	= vx + size - 1;
			int end_y	= vy + size - 1;

			for(i = 0;i < size;i++)
			{
				int R	= (R2 * i) / size + R0;
				int G	= (G2 * i) / size + G0;
				int B	= (B2 * i) / size + B0;
				int A	= (A2 * i) / size + A0;
				if(A0 == 0xFF && A1 == 0xFF)
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B));
				}
				else
				{
					g.setColor(Graphics.getColorOfRGB(R,G,B,A));
				}
				if(i > 0)
				{
					g.fillRect(end_x - i,end_y + 1 - i,  1,i);
					g.fillRect(end_x + 1 - i,end_y - i,  i,1);
				}
				g.fillRect(end_x - i,end_y - i,  1,1);
			}
		}
	}

	//#########################################################
	//■文字列の描画
	//#########################################################
	static void Draw_String(Graphics g,int x,int y,String str,int key,int ef)
	{
		// ef packs a style in its top byte and an effect colour in its low 24 bits. The style is 0
		// for a 1-px shadow to the right, 1 for a down-right shadow, 2 for a 4-neighbour outline,
		// 3 for an 8-neighbour border, and 255 for plain text. Any other style draws nothing. For
		// example, 0x02000000 gives a black 4-way outline. The top byte of key is ignored.
		int kind	= (ef >> 24) & 0xFF;
		int p		= ef & 0xFFFFFF;

		//<1>影型
		if(kind == 0)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_String(g,x + 1,y,str);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_String(g,x,y,str);
		}

		//<2>影型
		if(kind == 1)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_String(g,x + 1,y + 1,str);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_String(g,x,y,str);
		}

		//<3>枠線型
		if(kind == 2)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_String(g,x,		y - 1,	str);
			cl.Draw_String(g,x - 1,	y,		str);
			cl.Draw_String(g,x + 1,	y,		str);
			cl.Draw_String(g,x,		y + 1,	str);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_String(g,x,y,str);
		}

		//<4>縁取型
		if(kind == 3)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			// Draws the text 8 times in the effect colour around the centre, then once on top in
			// the text colour, so the border is one pixel thick on every side.
			for(int sy = -1;sy <= 1;sy++)for(int sx = -1;sx <= 1;sx++)
				if(sx != 0 || sy != 0)	cl.Draw_String(g,x + sx,y + sy,str);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_String(g,x,y,str);
		}

		//<5>標準
		if(kind == 255)
		{
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_String(g,x,y,str);
		}
	}

	//#########################################################
	//■文字列の描画
	//#########################################################
	static void Draw_String(Graphics g,int x,int y,char[] s,int start,int size,int key,int ef)
	{
		// Same style encoding as the String form, but it draws size chars from s, starting at
		// start.
		int kind	= (ef >> 24) & 0xFF;
		int p		= ef & 0xFFFFFF;

		//<1>影型
		if(kind == 0)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_Character(g,x + 1,y,s,start,size);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_Character(g,x,y,s,start,size);
		}

		//<2>影型
		if(kind == 1)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_Character(g,x + 1,y + 1,s,start,size);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_Character(g,x,y,s,start,size);
		}

		//<3>枠線型
		if(kind == 2)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			cl.Draw_Character(g,x,		y - 1,	s,start,size);
			cl.Draw_Character(g,x - 1,	y,		s,start,size);
			cl.Draw_Character(g,x + 1,	y,		s,start,size);
			cl.Draw_Character(g,x,		y + 1,	s,start,size);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_Character(g,x,y,s,start,size);
		}

		//<4>縁取型
		if(kind == 3)
		{
			g.setColor(Graphics.getColorOfRGB(((p >> 16) & 0xFF),((p >> 8) & 0xFF),((p >> 0) & 0xFF)));
			for(int sy = -1;sy <= 1;sy++)for(int sx = -1;sx <= 1;sx++)
				if(sx != 0 || sy != 0)	cl.Draw_Character(g,x + sx,y + sy,s,start,size);
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_Character(g,x,y,s,start,size);
		}

		//<5>標準
		if(kind == 255)
		{
			g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
			cl.Draw_Character(g,x,y,s,start,size);
		}
	}

	/**
	 * A shared scratch buffer: digits are written so that the last one lands at index 11, using at
	 * most the first 12 slots.
	 */
	static char[] m_DNC	= new char[128];
	/**
	 * Right-aligns up to count digits so that the text ends at x + count*6, at 6 px per digit. For
	 * 305 with count 5, the digits '5', '0', '3' go to indexes 11, 10 and 9, and put_x becomes
	 * x+12. Zero and negative numbers print "0". For 12345 with count 3, only "345" is shown.
	 */
	static void Draw_Number(Graphics g,int x,int y,int number,int count,int key,int ef)
	{
		//右寄せ描画位置
		int put_x	= x + (count * 6);

		int POW	= 1;
		int NO	= 0;

		while(NO < count)
		{
		    if(number >= POW)
		    {
		    	m_DNC[11 - NO]	= (char)('0' + (char)((number / POW) % 10));
		    	NO	++;
		    	put_x	-= 6;
		    	POW		*= 10;
		    }
		    else
		    {
		        if(NO == 0)
		        {
		        	m_DNC[11 - NO]	= '0';
		        	NO	++;
		        	put_x	-= 6;
		        }
		        break;
		    }
		}
		// This is reached only when count ≤ 0. It then draws whatever single char an earlier call
		// left at index 11.
		if(NO == 0)NO++;
		Draw_String(g,put_x,y,m_DNC,12 - NO,NO,key,ef);
	}

	//#########################################################
	//■ＡＲＧＢ矩形の描画
	//#########################################################
	static void Draw_Box(Graphics g,int x,int y,int size_x,int size_y,int key)
	{
		// Uses the low 24 bits as RGB and ignores the top byte.
		g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
		g.fillRect(x,y,size_x,size_y);
	}

	//#########################################################
	//■ＡＲＧＢ枠線の描画
	//#########################################################
	static void Draw_Frame(Graphics g,int x,int y,int size_x,int size_y,int key)
	{
		g.setColor(Graphics.getColorOfRGB(((key >> 16) & 0xFF),((key >> 8) & 0xFF),((key >> 0) & 0xFF)));
		// Subtracts 1 from each size because drawRect covers width+1 by height+1 pixels, so the
		// outline fills exactly size_x by size_y.
		g.drawRect(x,y,size_x - 1,size_y - 1);
	}

	//#########################################################
	//■ウィンドウ表示
	//#########################################################
	static void Window_Draw(Graphics g,int x,int y,int size_x,int size_y)
	{
		// Draws a black outer border and a white inner border, then fills the remaining area, 4 px
		// smaller each way, with a top-to-bottom gradient. Because the end colour's top byte is 0,
		// its alpha falls too: at row 50 of 100 the alpha is 255 + (-255*50)/100 = 128.
		g.setColor(Graphics.getColorOfRGB(0x00,0x00,0x00));
		g.drawRect(x,y,size_x - 1,size_y - 1);
		g.setColor(Graphics.getColorOfRGB(0xFF,0xFF,0xFF));
		g.drawRect(x + 1,y + 1,size_x - 2 - 1,size_y - 2 - 1);
		Fill_Gradation(g,x + 2,y + 2,size_x - 4,size_y - 4,1,0xFF204080,0x202020);
	}

	//#########################################################
	//■アイコンの表示
	//#########################################################
	static void Draw_Icon(Graphics g,int x,int y,int no)
	{
		// The icon sheet holds 20 icons of 12×12 per row. Icon 45 is read from (60, 24).
		int vx	= ((no % 20) * 12);
		int vy	= ((no / 20) * 12);
		g.drawImage(m_Icon,x,y,vx,vy,12,12);
	}

	//#########################################################
	//■エリザ以降６４Ｋの読み込み
	//#########################################################
	static byte[]	m_ELISA_D;
	/**
	 * Maps each code 0–0x2FFF to a glyph number, or to -1 when the font has no glyph for it.
	 */
	static short[]	m_ELISA_P;

	/**
	 * Bit Q&7 of byte 4+Q/8 tells whether code Q has a glyph; glyphs are numbered in order of the
	 * set bits. Code 10, for example, is bit 2 of byte 5. The 0x3000 bits fill bytes 4–0x603, so
	 * the glyph data that ELISA_Draw reads begins at 0x604. Always returns 1.
	 */
	static int ELISA_Load()
	{
		//エリザ識字部の読み込み
		byte[] raw_data	= cl.Resource_Get_Data("font.jar");
				raw_data	= cl.JAR_Get_Data(raw_data,"font.dat");
		int length	= raw_data.length;

		//エリザ用変数の展開サイズ確保
		m_ELISA_P	= new short[0x3000];
		m_ELISA_D	= raw_data;
		int count	= 0;

		//エリザデータの読み込み
		for(int Q = 0;Q < 0x3000;Q++)
		{
			int start	= 4 + (Q / 8);
			int bit		= Q & 7;
			if((raw_data[start] & (1 << bit)) != 0)
			{
				m_ELISA_P[Q]	= (short)count;
				count	++;
			}
			else
			{
				m_ELISA_P[Q]	=-1;
			}
		}

		return 1;
	}

	/**
	 * After this, ELISA_Draw throws until ELISA_Load runs again.
	 */
	static void ELISA_Free()
	{
		m_ELISA_P	= null;
		m_ELISA_D	= null;
		cl.GC(10);
	}

	//#########################################################
	//□エリザ以降６４Ｋの描画
	//#########################################################
	static void ELISA_Draw(Graphics g,int x,int y,String str,int color)
	{
		// Draws the string's bytes as they come from getBytes(). Single bytes in 0x00–0x7F,
		// 0xA0–0xDF and 0xF0–0xFF use 8-byte glyphs at 0x604 + byte*8 and advance 4 px. Bytes
		// 0x80–0x9F and 0xE0–0xEF start two-byte characters, which advance 8 px whether or not a
		// glyph exists.
		int		put_x	= x;
		byte[]	str1	= str.getBytes();

		g.setColor(Graphics.getColorOfRGB(((color >> 16) & 0xFF),((color >> 8) & 0xFF),((color >> 0) & 0xFF)));

		//Qは周回数、Eは読み取り位置
		for(int Q = 0,E = 0;Q < str1.length;Q++)
		{
			// Q only caps the number of passes; E is the actual read position, and the method
			// returns as soon as E reaches the end. A lead byte in the last position makes
			// str1[E+1] throw.
			int	codn	= str1[E] & 0xFF;
			//英数
			if((codn >= 0x00 && codn <= 0x7F) ||
			   (codn >= 0xA0 && codn <= 0xDF) ||
			   (codn >= 0xF0 && codn <= 0xFF) )
			{
				codn	*= 8;
				for(int vy1 = 0;vy1 < 8;vy1++,codn ++)for(int vx1 = 0;vx1 < 8;vx1++)
				{
					// Each glyph row is one byte, with the top bit as the leftmost pixel, and only
					// set pixels are plotted.
					if((m_ELISA_D[0x604 + codn] & (0x80>>vx1)) != 0)g.setPixel(put_x + vx1,y + vy1);
				}
				E	++;put_x	+= 4;
			}
			else
			//全角英数カナ大文字
			if(codn >= 0x80 && codn <= 0x9F)
			{
				codn	= (codn << 8) | (str1[E + 1] & 0xFF);
				// Pairs led by 0x80–0x9F map to codes 0–0x1FFF; for example, 0x82,0xA0 becomes
				// 0x02A0.
				codn	-= 0x8000;	if(m_ELISA_P[codn] != -1)
				{
					codn	=(m_ELISA_P[codn] & 0xFFFF) * 8;
					for(int vy1 = 0;vy1 < 8;vy1++,codn ++)for(int vx1 = 0;vx1 < 8;vx1++)
					{
						if((m_ELISA_D[0x604 + 0x0800 + codn] & (0x80>>vx1)) != 0)g.setPixel(put_x + vx1,y + vy1);
					}
				}
				E	+= 2;put_x	+= 8;
			}
			else
			//全角漢字
			if(codn >= 0xE0 && codn <= 0xEF)
			{
				codn	= (codn << 8) | (str1[E + 1] & 0xFF);
				// Pairs led by 0xE0–0xEF map to 0x2000–0x2FFF, so both two-byte ranges share the
				// one index table. Their glyphs are stored after the 0x800 bytes of single-byte
				// glyphs.
				codn	-= 0xC000;	if(m_ELISA_P[codn] != -1)
				{
					codn	=(m_ELISA_P[codn] & 0xFFFF) * 8;
					for(int vy1 = 0;vy1 < 8;vy1++,codn ++)for(int vx1 = 0;vx1 < 8;vx1++)
					{
						if((m_ELISA_D[0x604 + 0x0800 + codn] & (0x80>>vx1)) != 0)g.setPixel(put_x + vx1,y + vy1);
					}
				}
				E	+= 2;put_x	+= 8;
			}
			if(E >= str1.length)return;
		}
	}

	//#########################################################
	//■キー情報
	//#########################################################
	static int	m_Key_Mode			= 0;
	/**
	 * m_KP is the mask of keys seen down on the previous Key_Get(int) call. m_KH is one hold
	 * counter shared by all keys.
	 */
	static int	m_KP,m_KH;

	/**
	 * Maps the keys cl.Key_Check reports into the game's mask. Directions are 1 for up, 2 for
	 * left, 4 for down and 8 for right; select is 0x10 and the soft keys are 0x20 and 0x40. Digits
	 * use the high bits, with 0 on the sign bit, so callers must test bits and not signs.
	 */
	static int Key_Get()
	{
		int SK	= 0x00000000;

		if(cl.Key_Check(0x00020000)	!= 0)SK	|= 0x00000001;	//上
		if(cl.Key_Check(0x00080000)	!= 0)SK	|= 0x00000004;	//下
		if(cl.Key_Check(0x00010000)	!= 0)SK	|= 0x00000002;	//左
		if(cl.Key_Check(0x00040000)	!= 0)SK	|= 0x00000008;	//右

		if(cl.Key_Check(0x00200000)	!= 0)SK	|= 0x00000020;	//ソフト1
		if(cl.Key_Check(0x00400000)	!= 0)SK	|= 0x00000040;	//ソフト2
		if(cl.Key_Check(0x00100000)	!= 0)SK	|= 0x00000010;	//決定
		if(cl.Key_Check(0x00000002)	!= 0)SK	|= 0x40000000;	//1
		if(cl.Key_Check(0x00000004)	!= 0)SK	|= 0x20000000;	//2
		if(cl.Key_Check(0x00000008)	!= 0)SK	|= 0x10000000;	//3
		if(cl.Key_Check(0x00000010)	!= 0)SK	|= 0x08000000;	//4
		if(cl.Key_Check(0x00000020)	!= 0)SK	|= 0x04000000;	//5
		if(cl.Key_Check(0x00000040)	!= 0)SK	|= 0x02000000;	//6
		if(cl.Key_Check(0x00000080)	!= 0)SK	|= 0x01000000;	//7
		if(cl.Key_Check(0x00000100)	!= 0)SK	|= 0x00800000;	//8
		if(cl.Key_Check(0x00000200)	!= 0)SK	|= 0x00400000;	//9
		if(cl.Key_Check(0x00000001)	!= 0)SK	|= 0x80000000;	//0
		if(cl.Key_Check(0x00000800)	!= 0)SK	|= 0x00200000;	//#
		if(cl.Key_Check(0x00000400)	!= 0)SK	|= 0x00100000;	//*

		return SK;
	}

	static void Key_Set()
	{
		// Makes every key already held count as "previously down", so only later presses are
		// edges.
		m_KP	= Key_Get();
		m_KH	= 0;
	}

	static int		Key_Hold(int delay)
	{
		// Returns 1 once the repeat counter has passed delay, i.e. the same point where Key_Get(int)
		// starts repeating.
		return (m_KH > delay) ? 1 : 0;
	}

	static int		Key_Get(int delay)
	{
		int SK	= 0x00000000;
		int SN	= 0x00000001;

		int SJ	= Key_Get();

		// A bit is returned when it goes from up to down; a held bit is returned again on every
		// call once m_KH exceeds delay. Any new press resets m_KH to 0.
		for(int Q = 0;Q < 32;Q++,SN <<= 1)
		{
			// Worked example with delay 10: the press call returns the bit and sets m_KH to 0. The
			// next 11 held calls raise m_KH to 11, and every call after that returns the bit
			// again. Releasing a key does not reset m_KH. With two keys held, m_KH rises twice per
			// call.
			if((SJ & SN) != 0)
			{
				if((m_KP & SN) == 0)
				{
					SK	|= SN;m_KP |= SN;
					m_KH	= 0;
				}
				else if(m_KH > delay)	{SK |= SN;}
				else					{m_KH++;}
			}
			else
			{
				m_KP	&= ~SN;
			}
		}
		return SK;
	}

	//##############################
	//■メニュー用キー制御
	//##############################
	static int		Menu_Move_UD(int key,int cur,int size)
	{
		// Wraps around, so up from 0 in a list of 5 gives 4. size must be positive, or % throws.
		// The tests use ==, so a mask that combines directions moves nothing.
		if(key == 1	)cur	= (cur - 1 + size) % size;	//上
		if(key == 4	)cur	= (cur + 1 + size) % size;	//下
		return cur;
	}

	static int		Menu_Move_LR(int key,int cur,int size)
	{
		// Left and right use the bits 2 and 8 from Key_Get.
		if(key == 2	)cur	= (cur - 1 + size) % size;	//左
		if(key == 8	)cur	= (cur + 1 + size) % size;	//右
		return cur;
	}

	/**
	 * A list of size rows shown max rows at a time. The result packs the first visible row above
	 * bit 8 and the cursor in the low 8 bits, so cur must stay below 256. With size 10 and max 4,
	 * up from cur 3 when page is 3 gives cur 2 and page 2 (0x202). Up from 0 gives cur 9 and page
	 * 6 (0x609).
	 */
	static int		Menu_Move_UD(int key,int cur,int page,int max,int size)
	{
		// When everything fits on one page, the plain cursor is returned; this reads the same as
		// page 0 when unpacked.
		if(max >= size)return Menu_Move_UD(key,cur,size);

		//上
		if(key == 1)
		{
			if(cur == 0)
			{
				cur		= size - 1;
				page	= size - max;
			}
			else if(cur == page)
			{
				cur--;
				page--;
			}
			else	cur--;
		}
		//下
		if(key == 4)
		{
			if(cur == size - 1)
			{
				cur		= 0;
				page	= 0;
			}
			else if(cur == page + max - 1)
			{
				cur++;
				page++;
			}
			else	cur++;
		}
		return (page << 8) | cur;
	}

	//#########################################################
	//■ビジュアルリソース
	//#########################################################
	static void Visual_Load()
	{
		// Makes 8 empty slots; Visual_Load(map, number) then reuses or fills these slots.
		m_Visual	= new Visual[8];
		for(int Q = 0;Q < m_Visual.length;Q++)
		{
			m_Visual[Q]			= new Visual();
			m_Visual[Q].m_Exist	= 0;
		}
	}

	/**
	 * If a loaded slot already holds number, that slot is returned whatever map says. Otherwise
	 * map picks the slot, or -1 means the first empty one. The slot is freed before loading, so an
	 * explicit map replaces whatever was loaded there. Returns -1 when no slot is free.
	 */
	static int Visual_Load(int map,int number)
	{
		for(int Q = 0;Q < m_Visual.length;Q++)
		{
			if(m_Visual[Q].m_Exist != 0 && m_Visual[Q].m_Number == number)return Q;
		}
		int mapping	= Visual_Search(map);
		if(mapping == -1)return -1;
		Visual_Free(mapping);
		m_Visual[mapping].Load(number);
		return mapping;
	}

	static void Visual_Free(int map)
	{
		m_Visual[map].Free();
	}

	static int Visual_Search(int map)
	{
		if(map != -1)return map;
		for(int n = 0;n < m_Visual.length;n++)
		{
			if(m_Visual[n].m_Exist == 0)return n;
		}
		return -1;
	}

	//#########################################################
	//■ステータスリソース
	//#########################################################
	static void Status_Load()
	{
		// The first 2 bytes of the data are the record count, and the stride is length/count, with
		// the header counted in length. For length 242 and count 4 the stride is 60 and records
		// start at 2, 62, 122 and 182. A count of 0 makes the division throw.
		cl.GC(10);
		byte[] data	= cl.Resource_Get_Data("status.jar");
			   data	= cl.JAR_Get_Data(data,"d");
		int length	= data.length;
		int count	= cl.Get_Value(data,0,2);
		int index	= length / count;

		//データ読み込み
		m_Status	= new Status[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Status[Q]	= new Status();m_Status[Q].Load(data,2 + (Q * index));
		}

		//配置ごとの合計幅を求める
		int[] table	= {0,0};
		// Each status panel is 80 px wide. m_Location must be 0 or 1, since it indexes a 2-entry
		// table.
		for(int Q = 0;Q < count;Q++)table[m_Status[Q].m_Location]+=80;

		//位置補正
		for(int Q = 0;Q < 2;Q++)table[Q] = (240 - table[Q]) / 2;

		//位置を設定
		for(int Q = 0;Q < count;Q++)
		{
			// Centres each row in 240 px. Three panels in row 0 get x = 0, 80 and 160; two panels
			// in row 1 get 40 and 120.
			int base				= m_Status[Q].m_Location;
			m_Status[Q].m_Position	= table[base];
			table[base]				+= 80;
		}
	}

	static void Status_Draw(Graphics g)
	{
		// Draws the panels in array order, so a later panel overlaps an earlier one if their areas
		// meet.
		for(int Q = 0;Q < m_Status.length;Q++)m_Status[Q].Draw(g);
	}

	//#########################################################
	//■パーティークラス
	//#########################################################
	static void Party_Load()
	{
		// Runs after Global_Data_Load in run().
		Party.Create();
	}

	//#########################################################
	//■読み込みスタック
	//#########################################################
	static void Global_Data_Load()
	{
		// Block (1,0) is unpacked, and after its 2-byte head it holds 4-byte-size-prefixed
		// sections in a fixed order: scenario (skipped), goods, equipment, prices, skills. These
		// loaders take (data, length, start), whereas the enemy loaders take (data, start,
		// length).
		cl.GC(10);
		byte[] data;
		int number;
		int size;

		//データタイプ0番を読み込み解凍
		data	= Get_Bloack_Data(1,0,-1);
		System.out.println("データサイズ圧縮:" + data.length);
		data	= cl.JAR_Get_Data(data,"d");
		System.out.println("データサイズ伸張:" + data.length);

		number	= 2;

		//シナリオ部は読み飛ばす
		size	= cl.Get_Value(data,number,4);
		number	+= 4 + size;
		System.out.println("シナリオ部のデータサイズ:" + size);

		//単体の配列として読み込み(スタック)
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Goods_Load(data,size,number);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Equip_Load(data,size,number);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Price_Load(data,size,number);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Skill_Load(data,size,number);
		number	+= size;
	}

	static void Global_Data_Free()
	{
	}

	//#############################################
	//■フィールド共通情報読み込み
	//#############################################
	static void Field_Data_Load()
	{
		// Block (2,0) follows the same pattern: ground events, area data, enemy teams and enemy
		// units, each with a 4-byte size prefix and read in this order.
		System.out.println("◆フィールド共通データ展開");
		//リソースの読み込み
		byte[] data	= Get_Bloack_Data(2,0,-1);		//フィールド共通リソース
		data	= cl.JAR_Get_Data(data,"d");
		int number	= 2;
		int size;

		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Ground_Event.Load(data,number,size);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Ground.Load_Area(data,number,size);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Enemy_Team_Load(data,number,size);
		number	+= size;
		size	= cl.Get_Value(data,number,4);
		number	+= 4;
		Enemy_Unit_Load(data,number,size);
		number	+= size;
	}
	//フィールド領域データの開放
	static void Field_Data_Free()
	{
	}

	//#################################################
	//■ゲームデータ類読み込み
	//#################################################
	static void Goods_Load(byte[] data,int length,int start)
	{
		// The record count sits in the section's first 2 bytes. The stride is length/count, with
		// the 2-byte count counted in length and the result rounded down. For length 202 and count
		// 10 the stride is 20, and records start at start+2, start+22 and so on.
		cl.GC(10);
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Goods		= new Goods[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Goods[Q]	= new Goods();m_Goods[Q].Load(data,start + 2 + (Q * index));
		}
	}

	static void Equip_Load(byte[] data,int length,int start)
	{
		cl.GC(10);
		// Same layout as Goods_Load.
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Equip		= new Equip[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Equip[Q]	= new Equip();m_Equip[Q].Load(data,start + 2 + (Q * index));
		}
	}

	static void Price_Load(byte[] data,int length,int start)
	{
		cl.GC(10);
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Price		= new Price[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Price[Q]	= new Price();m_Price[Q].Load(data,start + 2 + (Q * index));
		}
	}

	static void Skill_Load(byte[] data,int length,int start)
	{
		cl.GC(10);
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Skill		= new Skill[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Skill[Q]	= new Skill();m_Skill[Q].Load(data,start + 2 + (Q * index));
		}
	}

	static void Enemy_Team_Load(byte[] data,int start,int length)
	{
		cl.GC(10);
		// Same layout as Goods_Load, but the arguments arrive as (start, length).
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Enemy_Team		= new Enemy_Team[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Enemy_Team[Q]	= new Enemy_Team();m_Enemy_Team[Q].Load(data,start + 2 + (Q * index));
		}
	}

	static void Enemy_Unit_Load(byte[] data,int start,int length)
	{
		cl.GC(10);
		int count	= cl.Get_Value(data,start,2);
		int index	= length / count;

		m_Enemy_Unit		= new Enemy_Unit[count];
		for(int Q = 0;Q < count;Q++)
		{
			m_Enemy_Unit[Q]	= new Enemy_Unit();m_Enemy_Unit[Q].Load(data,start + 2 + (Q * index));
		}
	}

	//#########################################################
	//■フィールドのシーン本体
	//#########################################################
	//#############################################
	//■本体部
	//#############################################
	void Ground(Graphics g)
	{
		// These are sequential ifs, not else-ifs, so set-up and the first Update run in the same
		// frame. When Update returns 0, teardown and the scene switch also happen in that frame.
		// The next scene comes from Ground.m_Return, and a negative value ends the run() loop.
		if(m_Scene_Code == 0){cl.GC(10);Ground.Remake();m_Scene_Code++;}
		if(m_Scene_Code == 1)
		{
			if(Ground.Update(g) == 0)m_Scene_Code++;
		}

		if(m_Scene_Code == 2){Ground.Remove();cl.GC(10);Scene_Set(Ground.m_Return);}
	}

	//#########################################################
	//■空中戦闘のシーン本体
	//#########################################################
	//#############################################
	//■本体部
	//#############################################
	void Aerial(Graphics g)
	{
		if(m_Scene_Code == 0){cl.GC(10);Aerial.Create();m_Scene_Code++;}
		if(m_Scene_Code == 1)
		{
			if(Aerial.Update(g) == 0)
			{
				m_Scene_Code++;
			}
		}

		// Unlike Ground, this scene always hands control back to scene 0.
		if(m_Scene_Code == 2){Aerial.Delete();cl.GC(10);Scene_Set(0);}
	}

	//#########################################################
	//■戦闘シーン本体
	//#########################################################
	void Battle(Graphics g)
	{
		if(m_Scene_Code == 0){cl.GC(10);Battle.Create();m_Scene_Code++;}
		if(m_Scene_Code == 1)
		{
			if(Battle.Update(g) == 0)
			{
				m_Scene_Code++;
			}
		}
		// Battle also always returns to scene 0 after Battle.Delete.
		if(m_Scene_Code == 2){Battle.Delete();cl.GC(10);Scene_Set(0);}
	}

	//#############################################
	//■ＨＰの表示
	//#############################################
	static void Draw_HP_Now(Graphics g,int vx,int vy,int hp)
	{
		// Draws up to 3 digits from the menu image, 8×9 px at source x digit*8, y 32. Leading
		// zeros are skipped, but each place keeps its 8 px slot, so the number is right-aligned in
		// 24 px; the ones digit is always drawn. For 45, '4' comes from x 32 and '5' from x 40.
		// Values above 999 give a first digit of 10 or more.
		int draw	= 0;
		int pow		= 100;
		for(int Q = 0;Q < 3;Q++)
		{
			if(hp >= pow || draw != 0 || Q == 2)
			{
				draw	= 1;
				g.drawImage(m_Image_Menu,vx,vy,(hp / pow) * 8,32,8, 9);
			}
			vx	+= 8;
			hp	= hp % pow;
			pow	/= 10;
		}
	}

	//#############################################
	//■ＨＰの表示
	//#############################################
	static void Draw_HP_Max(Graphics g,int vx,int vy,int hp)
	{
		// Same scheme with 6×7 digits taken from source row 41, 6 px apart.
		int draw	= 0;
		int pow		= 100;
		for(int Q = 0;Q < 3;Q++)
		{
			if(hp >= pow || draw != 0 || Q == 2)
			{
				draw	= 1;
				g.drawImage(m_Image_Menu,vx,vy,(hp / pow) * 6,41,6, 7);
			}
			vx	+= 6;
			hp	= hp % pow;
			pow	/= 10;
		}
	}

	//#########################################################
	//＠ＣＯＳ余弦(数値を角度[度*4096/360]に置き換え)
	//#########################################################
	static int Angle_Get_COS(int lv)
	{
		// A full turn is 4096 units, so 1024 is a quarter turn. Each quadrant reads the table
		// forwards or backwards and sets the sign. For example, 0 reads m_Angle[1024] and 2048
		// returns -m_Angle[1024]. Values outside 0–4095 return 0, so callers must wrap the angle
		// first.
		if(lv >= 0    && lv <= 1023)return m_Angle[1024 - lv]; else
		if(lv >= 1024 && lv <= 2047)return-m_Angle[lv - 1024]; else
		if(lv >= 2048 && lv <= 3071)return-m_Angle[3072 - lv]; else
		if(lv >= 3072 && lv <= 4095)return m_Angle[lv - 3072]; else
		return 0;
	}

	//#########################################################
	//＠ＳＩＮ正弦(数値を角度[度*4096/360]に置き換え)
	//#########################################################
	static int Angle_Get_SIN(int lv)
	{
		// 1024 reads m_Angle[1024] and 3072 returns -m_Angle[1024]; values outside 0–4095 return
		// 0.
		if(lv >= 0    && lv <= 1023)return m_Angle[lv]; else
		if(lv >= 1024 && lv <= 2047)return m_Angle[2048 - lv]; else
		if(lv >= 2048 && lv <= 3071)return-m_Angle[lv - 2048]; else
		if(lv >= 3072 && lv <= 4095)return-m_Angle[4096 - lv]; else
		return 0;
	}

	/**
	 * The two functions above read indexes 0 through 1024 of this table. It starts at 0 and its
	 * last entries are 4096, so results are scaled by 4096.
	 */
	static int[]		m_Angle					= {
		0,6,13,19,25,32,38,44,50,57,63,69,75,82,88,94,100,107,
		113,119,126,132,138,145,151,157,163,170,176,182,188,195,201,207,
		213,220,226,232,239,245,251,258,264,270,276,283,289,295,301,308,
		314,320,326,333,339,345,351,358,364,370,376,383,389,395,401,408,
		414,420,426,433,439,445,451,458,464,470,476,483,489,495,501,507,
		514,520,526,532,539,545,551,557,564,570,576,582,589,595,601,607,
		614,620,626,632,638,644,651,657,663,669,675,682,688,694,700,707,
		713,719,725,731,737,743,750,756,762,768,775,781,787,793,799,805,
		811,818,824,830,836,842,848,854,861,867,873,879,885,891,897,904,
		910,916,922,928,934,940,947,953,958,965,971,977,983,989,995,1001,
		1008,1013,1019,1026,1032,1038,1044,1050,1056,1062,1068,1074,1081,1086,
		1092,1099,1105,1110,1117,1123,1129,1135,1141,1147,1153,1159,1165,1171,
		1177,1183,1189,1195,1201,1207,1213,1219,1225,1231,1237,1243,1249,1255,
		1261,1267,1273,1279,1285,1291,1297,1303,1309,1315,1321,1327,1332,1339,
		1344,1350,1356,1362,1368,1374,1380,1386,1392,1398,1404,1409,1415,1421,
		1427,1433,1439,1445,1451,1457,1462,1468,1474,1480,1486,1492,1497,1503,
		1509,1515,1521,1527,1533,1538,1544,1550,1556,1562,1568,1573,1579,1585,
		1590,1597,1602,1608,1614,1620,1625,1631,1637,1642,1648,1654,1660,1665,
		1671,1677,1683,1688,1694,1700,1706,1711,1717,1723,1729,1734,1740,1746,
		1751,1757,1763,1768,1774,1780,1785,1791,1797,1802,1808,1813,1819,1825,
		1831,1836,1842,1847,1853,1858,1864,1869,1875,1881,1886,1892,1898,1903,
		1909,1914,1920,1925,1931,1936,1942,1948,1953,1958,1964,1969,1975,1980,
		1986,1991,1997,2003,2008,2014,2019,2024,2030,2035,2041,2046,2052,2057,
		2062,2068,2073,2079,2084,2090,2095,2100,2106,2111,2116,2122,2127,2133,
		2138,2143,2149,2154,2159,2165,2170,2175,2181,2186,2191,2197,2202,2207,
		2213,2218,2223,2228,2234,2239,2244,2250,2255,2260,2265,2270,2276,2281,
		2286,2291,2297,2302,2307,2312,2317,2322,2328,2333,2338,2343,2348,2354,
		2358,2364,2369,2374,2379,2384,2389,2395,2399,2404,2410,2415,2420,2425,
		2430,2435,2440,2445,2450,2455,2460,2465,2470,2475,2480,2485,2490,2495,
		2500,2505,2510,2515,2520,2525,2530,2535,2540,2545,2550,2555,2560,2565,
		2569,2574,2579,2584,2589,2594,2599,2603,2608,2613,2618,2623,2628,2632,
		2637,2642,2647,2651,2656,2661,2666,2671,2676,2680,2685,2690,2694,2699,
		2704,2709,2713,2718,2723,2728,2732,2737,2741,2746,2751,2755,2760,2765,
		2769,2774,2779,2783,2788,2792,2797,2802,2806,2811,2815,2820,2824,2829,
		2834,2838,2843,2847,2852,2856,2861,2865,2870,2874,2879,2883,2887,2892,
		2896,2901,2905,2910,2914,2918,2923,2927,2932,2936,2941,2945,2949,2954,
		2958,2962,2966,2971,2975,2979,2984,2988,2993,2997,3001,3005,3009,3014,
		3018,3022,3027,3031,3035,3039,3043,3047,3052,3056,3060,3064,3068,3073,
		3077,3081,3085,3089,3093,3097,3101,3106,3110,3114,3118,3122,3126,3130,
		3134,3138,3142,3146,3150,3154,3158,3162,3166,3170,3174,3178,3182,3186,
		3190,3194,3198,3202,3206,3210,3214,3217,3222,3225,3229,3233,3237,3241,
		3244,3248,3252,3256,3260,3264,3267,3271,3275,3279,3283,3286,3290,3294,
		3297,3301,3305,3309,3312,3316,3320,3323,3327,3330,3334,3338,3342,3345,
		3349,3353,3356,3360,3363,3367,3370,3374,3378,3381,3385,3388,3391,3395,
		3399,3402,3406,3409,3413,3416,3420,3423,3426,3430,3433,3437,3440,3444,
		3447,3450,3454,3457,3461,3464,3467,3471,3474,3477,3480,3484,3487,3491,
		3494,3497,3500,3504,3507,3510,3513,3516,3520,3523,3526,3529,3532,3536,
		3539,3542,3545,3548,3551,3555,3558,3561,3564,3567,3570,3573,3576,3579,
		3582,3585,3589,3591,3594,3598,3600,3603,3607,3609,3612,3615,3618,3621,
		3624,3627,3630,3633,3636,3638,3641,3644,3647,3650,3653,3656,3659,3661,
		3664,3667,3670,3672,3675,3678,3681,3684,3686,3689,3692,3695,3697,3700,
		3703,3705,3708,3711,3713,3716,3719,3721,3724,3727,3729,3732,3734,3737,
		3740,3742,3745,3747,3749,3752,3755,3757,3760,3762,3765,3767,3770,3772,
		3774,3777,3779,3782,3784,3787,3789,3791,3794,3796,3799,3801,3803,3806,
		3808,3810,3813,3815,3817,3819,3822,3824,3826,3828,3831,3833,3835,3837,
		3839,3842,3844,3846,3848,3850,3852,3854,3856,3859,3861,3863,3865,3867,
		3869,3871,3873,3875,3877,3879,3881,3883,3885,3887,3889,3891,3893,3895,
		3897,3899,3901,3903,3905,3907,3908,3910,3912,3914,3916,3918,3919,3922,
		3923,3925,3927,3928,3931,3932,3934,3936,3937,3939,3941,3942,3944,3946,
		3948,3949,3951,3953,3954,3956,3958,3959,3961,3962,3964,3965,3967,3969,
		3970,3972,3973,3975,3976,3978,3979,3981,3982,3984,3985,3987,3988,3990,
		3991,3992,3994,3995,3996,3998,3999,4001,4002,4003,4005,4006,4007,4008,
		4010,4011,4012,4014,4015,4016,4017,4019,4020,4021,4022,4024,4024,4026,
		4027,4028,4029,4030,4031,4033,4033,4035,4036,4037,4038,4039,4040,4041,
		4042,4043,4044,4045,4046,4047,4048,4049,4050,4051,4052,4053,4053,4054,

		4055,4056,4057,4058,4059,4060,4060,4061,4062,4063,4064,4064,4065,4066,
		4067,4067,4068,4069,4070,4070,4071,4072,4072,4073,4074,4074,4075,4076,
		4076,4077,4078,4078,4079,4079,4080,4080,4081,4081,4082,4082,4083,4083,
		4084,4085,4085,4085,4086,4086,4087,4087,4087,4088,4088,4089,4089,4089,
		4090,4090,4090,4091,4091,4091,4091,4092,4092,4092,4093,4093,4093,4094,
		4094,4094,4094,4094,4094,4095,4095,4095,4095,4095,4095,4096,4096,4096,
		4096,4096,4096,4096,4096,4096,4096,4096,4096
	};
}
