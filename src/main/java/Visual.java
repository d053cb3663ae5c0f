/*
 * Loads one visual from "visual.bin": a paletted image plus a table of alternative colour rows.
 * Draw and Draw_Turn rewrite the image's palette entries from one row of m_Palette on every call
 * before drawing. As a result, the colours seen depend only on the current call's arguments. Free
 * drops the data and sets m_Exist to 0.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Palette;
import com.nttdocomo.ui.PalettedImage;

class Visual{
	public int					m_Exist;		// 有効・無効
	
	public int					m_Number;
	
	public PalettedImage		m_Image;		// イメージ
	public Palette				m_Color;		// 色
	
	public int[][]				m_Palette;		// パレットデータ :　色の個数, 数
	
	
	
	
	int Load( int a_Number ){
		int v_Pos;
		
		cl.GC( 10 );
		
		int    v_Size;
		
		String v_File = "visual.bin";
		byte[] v_Data = new byte[ 4 ];
		
		
		// ----------
		// アドレス取得
		// ----------
		v_Pos  = ( 2 + ( a_Number * 4 ) );
		// A four-byte value at 2 + a_Number * 4 gives a byte count to skip. For number 3 with a
		// value of 100, the block's length is read at 14 + 4 + 100 = 118 and the block starts at
		// 122.
		cl.Resource_Get_Data( v_File, v_Pos             , v_Data, 0, 4 );
		v_Size = cl.Get_Value( v_Data, 0, 4 );
		
		
		// ----------
		// メモリ確保
		// ----------
		v_Pos += ( 4 + v_Size );
		cl.Resource_Get_Data( v_File, v_Pos        , v_Data, 0, 4 );
		v_Pos += 4;
		
		v_Size = cl.Get_Value( v_Data, 0, 4 );
		
		cl.GC( 10 );
		
		byte[] v_GIF_Data = new byte[ v_Size ];
		
		
		// ----------
		// 読み込み
		// ----------
		cl.Resource_Get_Data( v_File, v_Pos        ,v_GIF_Data, 0, v_Size );
		
		
		// ----------
		// rawtoimage
		// ----------
		
		int  v_Start;
		int  v_Length;
		// The block's first two bytes are skipped, and the image section's 4-byte length starts at
		// offset 2.
		int  v_Index  = 2;
		
		byte[] v_Temp;
		int  v_Count;
		int  v_Total;
		
		
		// 画像データ : 長さ ( 4byte ) + 本体
		v_Start   = v_Index;
		v_Length  = cl.Get_Value( v_GIF_Data, v_Index, 4 );
		v_Index  += 4;
		
		v_Index  += v_Length;
		
		
		
		// The image is built from the bytes after the length, and its palette object is kept in
		// m_Color for recolouring.
		m_Image   = cl.Create_Palette_Image( v_GIF_Data, v_Start + 4, v_Length );
		
		m_Color = m_Image.getPalette();
		
		
		// ----------
		// パレット部 : 長さ ( 4byte ) + 本体
		// ----------
		v_Start   = v_Index;
		v_Length  = cl.Get_Value( v_GIF_Data, v_Index, 4 ); v_Index += 4;
		
		
		// ----------
		// データ取得
		// ----------
		// Only the palette section's bytes, after its 4-byte length, are passed on.
		v_Temp = cl.JAR_Get_Data( v_GIF_Data, v_Index, v_Length, "d" );
		
		
		// From here on, the index walks the decoded palette buffer, not the block.
		v_Index = 0;
		
		// ----------
		// パレット読み込み
		// ----------
		v_Count   = v_Temp[ v_Index ] & 0xff; v_Index++;
		v_Total   = v_Temp[ v_Index ] & 0xff; v_Index++;
		
		// There are v_Count rows of v_Total 3-byte colours. For example, 2 rows of 16 take 96
		// bytes after the 2-byte header.
		m_Palette = new int[ v_Count ][ v_Total ];
		
		
		for( int i=0; i < v_Count; i++ ){
			for( int j = 0; j < v_Total; j++ ){
				m_Palette[ i ][ j ] = cl.Get_Value( v_Temp, v_Index, 3 );
				v_Index += 3;
			}
		}
		
		m_Exist    = 1;
		m_Number   = a_Number;
		
		return 1;                      // 成功
	}
	
	
	
	
	// --------------------------------
	// 解放
	// --------------------------------
	void Free(){
		// m_Number is kept.
		m_Palette = null;
		
		m_Color   = null;
		
		if( m_Image != null ){
			m_Image.dispose();
		}
		m_Image   = null;
		
		m_Exist   = 0;
		
	}
	
	
	
	// --------------------------------
	// パレット番号指定と暗くする
	// --------------------------------
	void Draw( Graphics a_Graphics, int a_X, int a_Y, int a_M, int a_Brightness, int a_Type, int a_Cursor ){
		
		// At most 32 entries are rewritten. Each packed value holds red in bits 0-7, green in 8-15
		// and blue in 16-23.
		int v_Color = m_Color.getEntryCount();
		
		if( v_Color > 32 ){ v_Color = 32;}
		
		for( int i = 0; i < v_Color; i++ ){
			int r = ( ( m_Palette[ a_M ][ i ] >>  0 ) & 255 );
			int g = ( ( m_Palette[ a_M ][ i ] >>  8 ) & 255 );
			int b = ( ( m_Palette[ a_M ][ i ] >> 16 ) & 255 );
			
			
			// 暗く
			if( a_Type != 100 ){
				// Darkening takes priority, and brightening applies only when a_Type is exactly
				// 100. At a_Type 50, a channel of 200 becomes 100.
				r = ( r * a_Type / 100 );
				g = ( g * a_Type / 100 );
				b = ( b * a_Type / 100 );
				
				int v_RGB = ( ( r << 16 ) | ( g << 8 ) | b );
				
			// 明るく
			}else if( a_Brightness > 0 ){
				// Each channel moves toward 255 by the given percentage: 100 at 50 becomes 155 *
				// 50 / 100 + 100 = 177.
				r = ( ( 255 - r ) * a_Brightness / 100 ) + r;
				g = ( ( 255 - g ) * a_Brightness / 100 ) + g;
				b = ( ( 255 - b ) * a_Brightness / 100 ) + b;
				
				int v_RGB = ( ( r << 16 ) | ( g << 8 ) | b );
				
				
			}
			
			
			m_Color.setEntry( i, Graphics.getColorOfRGB( r, g, b ) );
			
			
		}
		
		a_Graphics.drawImage( m_Image, a_X, a_Y, 0, 0, 24, 28 );
		
		// 選択中
		if( a_Cursor != 0 ){
			// The selection frame is overlaid from the menu sheet at (72, 0) with the same 24x28
			// size.
			a_Graphics.drawImage( EC_Canvas.m_Image_Menu, a_X, a_Y, 72, 0, 24, 28 );
		}
		
	}
	
	
	// --------------------------------
	// パレット番号指定
	// --------------------------------
	void Draw_Turn( Graphics a_Graphics, int a_X, int a_Y, int a_M ){
		
		int v_Color = m_Color.getEntryCount();
		
		// Only the first 16 entries are restored, and no brightness change is applied.
		if( v_Color > 16 ){ v_Color = 16;}
		
		for( int i = 0; i < v_Color; i++ ){
			int r = ( ( m_Palette[ a_M ][ i ] >>  0 ) & 255 );
			int g = ( ( m_Palette[ a_M ][ i ] >>  8 ) & 255 );
			int b = ( ( m_Palette[ a_M ][ i ] >> 16 ) & 255 );
			
			
			m_Color.setEntry( i, Graphics.getColorOfRGB( r, g, b ) );
			
		}
		
		cl.Draw_Image_M( a_Graphics, a_X, a_Y, 12, 14, m_Image, 0, 0, 24, 28, 0 );
		
	}
	
}
