/*
 * Loads one numbered battle effect from a packed resource and draws it as animation frames. Load
 * follows an offset table to the effect's record, builds the paletted image from it, then unpacks
 * a second block into palettes, source rectangles, figures and motions. A figure stacks up to four
 * source rectangles at offsets. A motion is a list of up to eight figures, each shown for a set
 * number of frames. Draw_Motion picks the figure for a frame and passes it down through
 * Draw_Figure to Draw_Source, and the _M methods do the same with percent scaling. Load must run
 * before any draw call.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.PalettedImage;

class Battle_Effect {	// 戦闘エフェクト
	
	public int m_Exist;	// 存在
	public int m_Number;	// 番号
	
	public PalettedImage	m_Image;			// イメージ
	public int[][]			m_Palette;			// パレット
	public short[][]		m_Source;			// イメージ素材 uv,wh [][4]
	public short[][][]		m_Figure;			// エフェクト図形 [図形数][4][4]  0:素材番号 1:タイプ 2-3:xy （255以上で終了） 図形は4枚まで
	public short[][][]		m_Motion;			// エフェクト動作 [動作数][8][2] 0:図形番号、1:表示frame数 （最大8frame）

	
	// バトルエフェクトデータを読み込む
	int Load( int num ){
		cl.GC( 10 );
		
		String	datafilename = "battle_effect.bin";
		
		
		byte[]	buffer = new byte[ 4 ];

		// Table entries are 4 bytes after a 2-byte lead, and each stored value is relative to the
		// end of its own entry: for num 1, ofs is 6, and a stored 100 gives a record at 110.
		int	ofs = 2 + num * 4;
		cl.Resource_Get_Data( datafilename, ofs, buffer, 0, 4 );
		ofs = ofs + 4 + cl.Get_Value( buffer, 0, 4 );

		// === データの読み込み ===
		cl.Resource_Get_Data( datafilename, ofs, buffer, 0, 4 );
		ofs += 4;
		int	size = cl.Get_Value( buffer, 0, 4 );

		
		cl.GC( 10 );
		
		
		byte[]	data = new byte[ size ];	// データ格納
		cl.Resource_Get_Data( datafilename, ofs, data, 0, size );
		
		int	p = 2;
		
		
		// === 処理データの登録 ===
	    
		// イメージ
		size = cl.Get_Value( data, p, 4 );
		p += 4;
		m_Image = cl.Create_Palette_Image( data, p, size );
		p += size;
		
		// === JARデータの処理 ===
		size = cl.Get_Value( data, p, 4 );
		p += 4;
		byte[]	data_jar = cl.JAR_Get_Data( data, p, size, "d" );
		// The 6 leading bytes of the unpacked block are skipped.
		p = 2+4;
		
		int	palette_count;	// パレットの数
		int	palette_color;	// パレットの色数
		
		// パレット
		palette_count = data_jar[ p++ ] & 0xFF;
		
		// パレットの色数
		palette_color = data_jar[ p++ ] & 0xFF;
		
		// One byte cannot hold 256, so a stored 0 stands for a full 256-colour palette.
		if( palette_color == 0 ){
			palette_color = 256;
		}
		
		// パレットのデータ
		m_Palette = new int[ palette_count ][ palette_color ];
		for( int i = 0; i < palette_count; i++ ){
			for( int ii = 0; ii < palette_color; ii++ ){
				m_Palette[ i ][ ii ] = cl.Get_Value( data_jar, p, 3 );
				p += 3;
			}
		}
		
		// Each section is preceded by 4 bytes that are skipped, followed by a 2-byte count.
		p += 4;
		
		int	source_count = cl.Get_Value( data_jar, p, 2 );	// イメージ素材の数
		p += 2;
		
		// イメージ素材のデータ
		m_Source = new short[ source_count ][ 4 ];
		for( int i = 0; i < source_count; i++ ){
			for( int ii = 0; ii < 4; ii++ ){
				m_Source[ i ][ ii ] = (short)(data_jar[ p++ ] & 0xFF);
			}
		}
		
		p += 4;

		int	figure_count = cl.Get_Value( data_jar, p, 2 );	// 図形の数
		p += 2;

		// 図形のデータ
		m_Figure = new short[ figure_count ][ 4 ][ 4 ];
		for( int i = 0; i < figure_count; i++ ){
			for( int ii = 0; ii < 4; ii++ ){
				for( int iii = 0; iii < 4; iii++ ){
					// These bytes are not masked, so they stay signed: offsets run from -128 to
					// 127, and a stored 0xFF reads as -1, which the c < 0 test in the draw methods
					// treats as the end.
					m_Figure[ i ][ ii ][ iii ] = data_jar[ p++ ];
				}
			}
		}
		
		p += 4;
		
		int	motion_count = cl.Get_Value( data_jar, p, 2 );	// 動作の数
		p += 2;
		
		// 動作のデータ
		m_Motion = new short[ motion_count ][ 8 ][ 2 ];
		for( int i = 0; i < motion_count; i++ ){
			for( int ii = 0; ii < 8; ii++ ){
				for( int iii = 0; iii < 2; iii++ ){
					// These are masked to 0..255, so a terminator byte of 255 is caught by c >=
					// 255 in the motion draw methods.
					m_Motion[ i ][ ii ][ iii ] = (short)(data_jar[ p++ ] & 0xFF);
				}
			}
		}
		

		m_Exist = 1;
		m_Number = num;
		return	1;
	}
	


	// イメージデータを破棄
	void Free(){
		
		m_Motion = null;
		m_Figure = null;
		m_Source = null;
		m_Palette = null;
		
		if( m_Image != null ){
			m_Image.dispose();
		}
		m_Image = null;
		
		m_Exist = 0;
	}
	
	
	// イメージ素材を描画
	void Draw_Source( Graphics g, int num, int type, int dx, int dy )
	{
		int	sx = m_Source[ num ][ 0 ];
		int	sy = m_Source[ num ][ 1 ];
		int	sw = m_Source[ num ][ 2 ];
		int	sh = m_Source[ num ][ 3 ];
		
		// イメージを描画する
		cl.Draw_Image_X( g, dx , dy, m_Image, sx, sy, sw, sh, type );
	}
	



	// イメージ素材を描画（拡大）
	void Draw_Source_M( Graphics g, int num, int type, int dx, int dy, int rate_w, int rate_h )
	{
		int	sx = m_Source[ num ][ 0 ];
		int	sy = m_Source[ num ][ 1 ];
		int	sw = m_Source[ num ][ 2 ];
		int	sh = m_Source[ num ][ 3 ];
		
		// Rates are percentages, and zero or negative falls back to 100 (unscaled).
		if( rate_w <= 0 ) rate_w = 100;
		if( rate_h <= 0 ) rate_h = 100;

		if( rate_w == 100 && rate_h == 100 ){
			// 等倍
			cl.Draw_Image_X( g, dx, dy, m_Image, sx, sy, sw, sh, type );
		}
		else {
			// 拡大
			cl.Draw_Image_M( g, dx, dy, sw * rate_w / 100, sh * rate_h / 100, m_Image, sx, sy, sw, sh, type );
		}
	}

	
	
	
	// 図形の描画
	void Draw_Figure( Graphics g, int num, int dx, int dy )
	{
		for( int i = 0; i < 4; i++ ){
			// 番号が範囲外に出たら終了
			short	c = m_Figure[ num ][ i ][ 0 ];
			if( c < 0 || c >= 255 ) break;
			Draw_Source( g, c, m_Figure[ num ][ i ][ 1 ], dx + m_Figure[ num ][ i ][ 2 ], dy + m_Figure[ num ][ i ][ 3 ] );
		}
	}


	// 図形の描画（拡大）
	void Draw_Figure_M( Graphics g, int num, int dx, int dy, int rate_w, int rate_h )
	{
		if( rate_w <= 0 ) rate_w = 100;
		if( rate_h <= 0 ) rate_h = 100;

		for( int i = 0; i < 4; i++ ){
			// 番号が範囲外に出たら終了
			short	c = m_Figure[ num ][ i ][ 0 ];
			if( c < 0 || c >= 255 ) break;
			// Piece offsets are scaled by the same rates, so the pieces keep their layout as the
			// figure grows.
			Draw_Source_M( g, c, m_Figure[ num ][ i ][ 1 ], dx + m_Figure[ num ][ i ][ 2 ] * rate_w / 100, dy + m_Figure[ num ][ i ][ 3 ] * rate_h / 100, rate_w, rate_h );
		}
	}




	// 動きを描画（frameを指定して図形を描画する）
	int Draw_Motion( Graphics g, int num, int dx, int dy, int f ){
		// Each entry's duration is subtracted from f until f falls inside one: with durations 3
		// and 2, f = 4 skips the first entry (f becomes 1) and draws the second.
		for( int i = 0; i < 8; i++ ){
			// frame数を調べる
			short	c = m_Motion[ num ][ i ][ 0 ];
			short	frame = m_Motion[ num ][ i ][ 1 ];
			
			// 番号が範囲外に出たら終了
			if( c < 0 || c >= 255 ) break;
			
			if( f < frame ){
				// 図形を描画
				Draw_Figure( g, c, dx, dy );
				return 1;
			}
			
			// 残りの現在frame数を計算する
			f -= frame;
		}
		// Returns 0 when f is past the summed durations or the list ends, and 1 when a figure was
		// drawn.
		return 0;
	}
	
	// 動きを描画（frameを指定して図形を描画する）（拡大）
	int Draw_Motion_M( Graphics g, int num, int dx, int dy, int rate_w, int rate_h, int f ){
		for( int i = 0; i < 8; i++ ){
			// frame数を調べる
			short	c = m_Motion[ num ][ i ][ 0 ];
			short	frame = m_Motion[ num ][ i ][ 1 ];
			
			// 番号が範囲外に出たら終了
			if( c < 0 || c >= 255 ) break;
			
			if( f < frame ){
				// 図形を描画
				Draw_Figure_M( g, c, dx, dy, rate_w, rate_h );
				return 1;
			}
			
			// 残りの現在frame数を計算する
			f -= frame;
		}
		return 0;
	}
}
