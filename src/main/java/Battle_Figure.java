/*
 * Loads a battle figure from a packed resource and draws it with palette recolouring. Load
 * rebuilds two GIF images from stripped data by prefixing a header and patching its width, height
 * and flags, then reads colour tables from a second block into m_Palette. The draw methods write
 * chosen m_Palette rows into m_Color, the palettes taken from each image, before drawing. Draw
 * brightens the figure, Draw_Cursor tints the cursor image, Draw_Dead fades the figure to white
 * and then squashes it, and Draw_Ahead slides it between two rectangles. All but Draw_Ahead draw
 * bottom-aligned at y 128, and Load must run before any of them.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.Palette;
import com.nttdocomo.ui.PalettedImage;

class Battle_Figure	// 戦闘時の図形
{
	
	public int	m_Exist;	// 存在
	public int		m_Number;	// 番号
	public PalettedImage[]	m_Image;	// イメージ
	public Palette[]	m_Color;	// パレット
	public Image	m_Image_Base;	// ベースイメージ
	
	public int[][]	m_Palette;	// パレット
	
	
	// 図形データの読み込み
	int Load( int num ){
		cl.GC( 10 );
		
		String	datafilename = "battle_figure.bin";
		
		
		byte[]	buffer = new byte[ 4 ];

		// Same offset-table layout as in the effect loader: each entry's value is relative to the
		// end of that 4-byte entry.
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
		
		// イメージ（GIFヘッダーを付けて読み込み、幅・高さとカラーテーブルを差し替え）
		final	byte[]	GIF_HEADER =
		{
			
0x47,0x49,0x46,0x38,0x39,0x61,
0x00,0x00,0x00,0x00,0x00,0x00,
0x00,
		};
		

		System.out.println( "展開しまっす" );
		m_Image = new PalettedImage[ 2 ];
		m_Color = new Palette[ 2 ];
		for( int i = 0; i < 2; i++ ){
			
			System.out.println( "番号:" + i );
			
			int	size_file = cl.Get_Value( data, p, 4 );
			p += 4;
			byte[]	gif;
			if( ( i & 1 ) == 0 ){
				// Image 0 has a size of size_file + 59 bytes: the 13-byte header, 48 zero bytes up
				// to offset 61, and the stored data minus its 2 leading bytes.
				gif = new byte[ size_file + (61-2) ];
				// ヘッダーコピー
				System.arraycopy( GIF_HEADER, 0, gif, 0, 13 );
				// 幅・高さ設定
				gif[ 6 ] = data[ p + 0 ];
				// Only one byte each is stored for width and height, so each is written to the low
				// byte of its field.
				gif[ 8 ] = data[ p + 1 ];
				// グローバルカラーテーブル（16色分）があるようにする
				gif[ 10 ] = (byte)0xF3;
				// 残りコピー
				System.arraycopy( data, p + 2, gif, 61, size_file - 2 );
			}
			else {
				// Image 1 leaves only 6 zero bytes between the header and offset 19.
				gif = new byte[ size_file + (19-2) ];
				// ヘッダーコピー
				System.arraycopy( GIF_HEADER, 0, gif, 0, 13 );
				// 幅・高さ設定
				gif[ 6 ] = data[ p + 0 ];
				gif[ 8 ] = data[ p + 1 ];
				// グローバルカラーテーブルがあるようにする
				gif[ 10 ] = (byte)0x80;
				// 残りコピー
				System.arraycopy( data, p + 2, gif, 19, size_file - 2 );
			}
			p += size_file;
			
			
			// イメージを作成
			m_Image[ i ] = cl.Create_Palette_Image( gif );
			
			// パレットを取得
			m_Color[ i ] = m_Image[ i ].getPalette();
		}
		
		System.out.println( "展開終わりました" );
		
		
		// === JARデータの処理 ===
		size = cl.Get_Value( data, p, 4 );
		p += 4;
		byte[]	data_jar = cl.JAR_Get_Data( data, p, size, "d" );
		// Unlike the effect loader, this block has no 6-byte lead, and a colour count of 0 is not
		// promoted to 256.
		p = 0;
		
		
		int	palette_count = data_jar[ p++ ] & 0xFF;	// パレットの数
		int	palette_color = data_jar[ p++ ] & 0xFF;	// パレットの色数
		
		// パレットのデータ
		m_Palette = new int[ palette_count ][ palette_color ];
		
		for( int i = 0; i < palette_count; i++ ){
			for( int ii = 0; ii < palette_color; ii++ ){
				m_Palette[ i ][ ii ] = cl.Get_Value( data_jar, p, 3 );
				p += 3;
			}
		}

		m_Exist = 1;
		m_Number = num;
		return	1;
	}
	
	
	// データを破棄
	void Free(){
		
		m_Palette = null;
		
		if( m_Image != null ){
			for( int i = m_Image.length -1; i >= 0; i-- ){
				m_Color[ i ] = null;
				if( m_Image[ i ] != null ){
					m_Image[ i ].dispose();
				}
				m_Image[ i ] = null;
			}
			m_Color = null;
			m_Image = null;
		}
		
		m_Exist = 0;
	}
	
	
	
	// 図形を描画
	void Draw( Graphics g, int dx, int t, int rate, int dx_figure, int dy_figure ){
		
		int	sx;
		int	sy;
		int	sw = m_Image[ 0 ].getWidth();
		int	sh = m_Image[ 0 ].getHeight();
		int	dw = sw;
		int	dh = sh;
		sx = 0;
		sy = 0;

		dx = dx + dx_figure;
		int	dy = 128 - dh + dy_figure;
		
		
		
		// === 色変え（0番のみ）===
		for( int i = 0; i < m_Color[ 0 ].getEntryCount(); i++ ){
			
			if( i >= 16 ) break;
			
			// Stored colours keep red in the low byte and blue in the high byte, which is the
			// reverse of the cursor colour.
			int	tmp = m_Palette[ t ][ i ];
			int	r = ( tmp >> 0 ) & 0xFF;
			int	gg = ( tmp >> 8 ) & 0xFF;
			int	b = ( tmp >> 16 ) & 0xFF;
			
			// 輝度（上昇のみ）
			if( rate > 0 ){
				// A positive rate moves each channel toward 255 by that percentage: red 100 at
				// rate 50 becomes 100 + 155 * 50 / 100 = 177.
				r = r + ( 255 - r ) * rate / 100;
				gg = gg + ( 255 - gg ) * rate / 100;
				b = b + ( 255 - b ) * rate / 100;
			}
			
			tmp = ( r << 16 ) | ( gg << 8 ) | b;
			
			
			// パレットに設定
			m_Color[ 0 ].setEntry( i, Graphics.getColorOfRGB( r, gg, b ) );
		}

		// The palette entries set above recolour the image for this draw.
		g.drawImage( m_Image[ 0 ], dx, dy, sx, sy, dw, dh );
	}






	// カーソルを描画（1個）
	void Draw_Cursor( Graphics g, int dx, int c, int rate ){
		
		int	sx;
		int	sy;
		int	sw = m_Image[ 1 ].getWidth();
		int	sh = m_Image[ 1 ].getHeight();
		int	dw = sw;
		int	dh = sh;
		sx = 0;
		sy = 0;

		
		// 座標の設定
		int	dy = 128 - dh;
		
		
		// 輝度設定
		int	r, gg, b;
		// Rate 0 or below leaves c unchanged. Rates 1 to 7 darken and 8 and above lighten around
		// half strength: red 200 gives 150 at rate 4, 100 at rate 8, and 200 at rate 16.
		if( rate > 0 ){
			r = ( c >> 16 ) & 0xFF;
			gg = ( c >> 8 ) & 0xFF;
			b = ( c >> 0 ) & 0xFF;
			
			if( rate < 8 ){
				// 暗くする
				r = r * ( 8 - rate ) / 16 + r / 2;
				gg = gg * ( 8 - rate ) / 16 + gg / 2;
				b = b * ( 8 - rate ) / 16 + b / 2;
			}
			else {
				// 明るくする
				r = r * ( rate - 8 ) / 16 + r / 2;
				gg = gg * ( rate - 8 ) / 16 + gg / 2;
				b = b * ( rate - 8 ) / 16 + b / 2;
			}
			c = ( r << 16 ) | ( gg << 8 ) | b;
		}
		
		c = Graphics.getColorOfRGB( ( c >> 16 ) & 0xFF, ( c >> 8 ) & 0xFF, ( c >> 0 ) & 0xFF );
		// Only entry 1 of the cursor image's palette is replaced with the tinted colour.
		m_Color[ 1 ].setEntry( 1, c );
		
		g.drawImage( m_Image[ 1 ], dx, dy, sx, sy, dw, dh );		
	}




	// 死亡演出イメージ描画
	void Draw_Dead( Graphics g, int dx, int type, int state )
	{
		int	sx;
		int	sy;
		int	sw = m_Image[ 0 ].getWidth();
		int	sh = m_Image[ 0 ].getHeight();
		int	dw = sw;
		int	dh = sh;
		sx = 0;
		sy = 0;

		
		// 座標の設定
		int	dy = 128 - dh;
		
		// 色を変更するパレット数（最大16）
		int	count = m_Color[ 0 ].getEntryCount();
		if( count > 16 ) count = 16;

		int	rate;

		
		// rate = 0-4 (DEADのアニメーション）
		if( state >= 0 && state < 5 )
		{
			
			rate = state;

			// 白く変更する
			for( int i = 0; i < count; i++ ){
				int	tmp = m_Palette[ type ][ i ];
				int	r = ( tmp >> 0 ) & 0xFF;
				int	gg = ( tmp >> 8 ) & 0xFF;
				int	b = ( tmp >> 16 ) & 0xFF;
				// States 0 to 4 blend each channel toward white in fifths: red 100 at state 2
				// gives 60 + 102 = 162.
				r = ( r * ( 5 - rate ) / 5 ) + ( 255 * rate / 5 );
				gg = ( gg * ( 5 - rate ) / 5 ) + ( 255 * rate / 5 );
				b = ( b * ( 5 - rate ) / 5 ) + ( 255 * rate / 5 );
				
				tmp = ( r << 16 ) | ( gg << 8 ) | b;
				m_Color[ 0 ].setEntry( i, Graphics.getColorOfRGB( r, gg, b ) );
			}

			// アニメーション
			g.drawImage( m_Image[ 0 ], dx, dy, sx, sy, dw, dh );
		}
		else {
			
			// 後処理（広がって消える） rate = 0-4
			rate = state - 5;
			
			for( int i = 0; i < count; i++ ){
				m_Color[ 0 ].setEntry( i, Graphics.getColorOfRGB( 255, 255, 255 ) );	// 白
			}

			// 縮小させる
			int	w_rate = ( new int[] { 32, 64, 80, 88, 92 } )[ rate ];
			
			int	rate_w = 100 - w_rate;
			int	dw_2 = dw * rate_w / 100;
			int	dh_2 = dh * ( 100 + w_rate ) / 100;
			if( dw_2 <= 0 ) return;
			// Centred on the original horizontal midpoint and kept bottom-aligned.
			cl.Draw_Image_M( g, dx + dw/2 - dw_2/2, dy + dh - dh_2, dw_2, dh_2, m_Image[ 0 ], sx, sy, sw, sh, 0 );
		}
	}






	// 画面手前から表示される
	void Draw_Ahead( Graphics g, int dx, int type, int state )
	{
		int	sw = m_Image[ 0 ].getWidth();
		// Only the top 5/9 of the image is used as the source.
		int	sh = m_Image[ 0 ].getHeight() * 5 / 9;
		int	dw = sw * 4 / 5;
		int	dh = sh * 4 / 5;

		int	s_left;		// 始点
		int	s_top;
		int	s_right;
		int	s_bottom;

		int	e_left;		// 終点
		int	e_top;
		int	e_right;
		int	e_bottom;
		

		// 座標の設定
		// 始点
		s_left = dx;
		s_top = 128 - sh;
		s_right = s_left + sw - 1;
		s_bottom = 127;
		
		// 終点
		e_left = dx * 4 / 5 + 24;
		e_top = 160 - dh;
		e_right = e_left + dw - 1;
		e_bottom = 159;

		// 移動位置を算出（state 0で終点、5で始点）
		e_left = e_left + ( ( s_left - e_left ) * state / 5 );
		e_top = e_top + ( ( s_top - e_top ) * state / 5 );
		e_right = e_right + ( ( s_right - e_right ) * state / 5 );
		e_bottom = e_bottom + ( ( s_bottom - e_bottom ) * state / 5 );
		
		int	tmp;
		
		dx = e_left;
		int	dy = e_top;
		dw = e_right - e_left + 1;
		dh = e_bottom - e_top + 1;
		
		
		// 色変更
		for( int i = 0; i < m_Color[ 0 ].getEntryCount(); i++ ){
			if( i >= 16 ) break;
		
			// The palette row is copied unbrightened, with its byte order swapped to match the
			// read order used in Draw.
			tmp = m_Palette[ type ][ i ];
			int	r = ( tmp >> 0 ) & 0xFF;
			int	gg = ( tmp >> 8 ) & 0xFF;
			int	b = ( tmp >> 16 ) & 0xFF;
			tmp = ( r << 16 ) | ( gg << 8 ) | b;
			m_Color[ 0 ].setEntry( i, Graphics.getColorOfRGB( r, gg, b ) );
		}


		// アニメーション
		cl.Draw_Image_M( g, dx, dy, dw, dh, m_Image[ 0 ], 0, 0, sw, sh, 0 );
	}
}
