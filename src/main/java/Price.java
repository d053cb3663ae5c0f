//==============================================================
class Price {

	String	m_Name;		// 名前
	byte	m_Icon;
	String	m_Help;		// ヘルプ
	String	m_Text;		// テキスト

	/**
	 * Reads a fixed 207-byte record: 18 bytes of name, 1 icon byte, 38 bytes of help and 150 bytes
	 * of text. Each string's first byte is its length. pos is a local copy, so the caller must
	 * step by the record size itself.
	 */
	void Load( byte data[], int pos ) {

		cl.GC( 10 );

		// 各文字列は固定長の領域に格納されている
		m_Name =new String( data, pos+1, data[pos] );
		pos +=18;

		m_Icon =data[pos];
		pos++;

		m_Help =new String( data, pos+1, data[pos] );
		pos +=38;

		m_Text =new String( data, pos+1, data[pos] );
		pos +=150;

	}

}
