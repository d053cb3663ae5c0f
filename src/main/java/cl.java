/*
 * Static helpers that a com.nttdocomo canvas application calls from everywhere: random numbers, a
 * memory check, byte-array field packing, number text, resource, scratchpad and in-memory JAR
 * reads, 2D and 3D drawing, two-track audio, fonts, soft keys, IME input and HTTP. Set_Canvas must
 * run first, because m_Random and m_Canvas start null and Get_Random, the 3D-from-file loaders,
 * the soft-key helpers and the text-input helpers all use them. Audio_Create must come before the
 * other Audio_ calls, since it builds the per-track arrays they index. A streaming download calls
 * Network_Keep, which leaves m_HC and m_IS open, then calls Network_Load(byte[], int, int) until
 * it returns -1. m_DIMA, m_PD and m_GLC are scratch objects that every call reuses.
 */
import com.nttdocomo.io.ConnectionException;
import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;
import com.nttdocomo.ui.PalettedImage;
import com.nttdocomo.ui.graphics3d.ActionTable;
import com.nttdocomo.ui.graphics3d.Figure;
import com.nttdocomo.ui.graphics3d.Graphics3D;
import com.nttdocomo.ui.graphics3d.Object3D;
import com.nttdocomo.ui.graphics3d.Primitive;
import com.nttdocomo.ui.graphics3d.Texture;
import com.nttdocomo.ui.util3d.Transform;
import com.nttdocomo.util.JarFormatException;
import com.nttdocomo.util.JarInflater;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;

//==============================================================================
// 共通のクラス
//------------------------------------------------------------------------------
class cl {
  //----------------------------------------------------------------------------
  //抽選機
  //----------------------------------------------------------------------------
  static Canvas m_Canvas;
  /**
   * Generator behind Get_Random, created by Set_Canvas; it stays null until then. Random_Get has
   * its own state and does not use it.
   */
  static Random m_Random;

  /**
   * Stores the canvas used for resource lookups, soft labels and the IME, and seeds m_Random from
   * the clock so each launch gets a different sequence.
   */
  static void Set_Canvas(Canvas Canvas0) {
    m_Canvas = Canvas0;
    m_Random = new Random(System.currentTimeMillis());
  }
  /**
   * Masking off the sign bit keeps the remainder in 0..Range0-1. Range0 must be positive, because
   * zero makes the modulo throw. Example: with Range0 = 6, any nextInt() result becomes a
   * non-negative int, and its remainder by 6 is returned.
   */
  static int Get_Random(int Range0) {
    return((m_Random.nextInt()&0x7fffffff) % Range0); }

  //----------------------------------------------------------------------------
  //抽選機:疑似乱数
  //----------------------------------------------------------------------------
  static int m_Random_Seed = 0;
  /**
   * Seeds the shift generator below. All of its state lives in m_Random_Seed, so the same seed
   * replays the same sequence, which Get_Random cannot do.
   */
  static void Random_Set(int Seed0) {
    m_Random_Seed = Seed0; }
  /**
   * Each call shifts the 32-bit seed left by one and feeds in the XOR of its old bits 4 and 22,
   * then returns the new seed without its sign bit.
   */
  static int Random_Get() {
    int Bit1;
    int Bit2;
    Bit1 = (m_Random_Seed>>4)&0x00000001;
    Bit2 = (m_Random_Seed>>22)&0x00000001;
    // Both tap bits are read before the shift. Example: seed 16 has bit 4 set and bit 22 clear, so
    // it becomes 32 ^ 1 = 33.
    m_Random_Seed = m_Random_Seed<<1;
    m_Random_Seed = m_Random_Seed^Bit1^Bit2;
    // The stored seed keeps its top bit, so the sequence continues through it; only the returned
    // value is masked to be non-negative.
    return(m_Random_Seed&0x7fffffff);
  }

  //----------------------------------------------------------------------------
  //ガベージコレクタのトリガ
  //----------------------------------------------------------------------------
  static int GC(int RP0) {
    // Collects garbage only when memory use reaches the threshold RP0, and returns 1 if it did and
    // 0 if not.
    Runtime RTM = Runtime.getRuntime();
    long TM = RTM.totalMemory(); //全体のメモリ数
    long UM = TM-RTM.freeMemory(); //使用中のメモリ数
    boolean GC0 = false; //ガベージコレクションの実行フラグ
    int RP1;
    int RP2;
    //
    if (RP0<0) RP0 = 0;
    // A negative RP0 is clamped to 0, and RP1 is never below 0, so RP0 <= 0 always triggers a
    // collection. Example: 900 used of 1000 total gives RP1 = 90.
    RP1 = (int)((100*UM)/TM); //使用中のメモリ量:1%単位=0-100
    // RP0 up to 100 is read as a percentage of total memory, and larger values as a byte count of
    // used memory. RP0 = 80 collects at 80% use or more; RP0 = 200000 collects once 200000 bytes
    // are in use.
    if (RP0<=100) {
      if (RP1>=RP0) GC0 = true; }
    else {
      if (UM>=RP0) GC0 = true; }
    if (GC0) {
      System.out.println("GC UM:"+UM+" / TM:"+TM+" ("+RP1+"%)");
      RTM.gc(); }
    return(GC0?1:0);
  }

  //----------------------------------------------------------------------------
  //値の読み込みと設定
  //----------------------------------------------------------------------------
  //値の読み込み
  //----------------------------------------------------------------------------
  static int Get_Value(byte[] Data0, int Index0, int Size0) {
    // Reads Size0 bytes as one unsigned big-endian number, most significant byte first. Example:
    // bytes 0x12, 0x34 with Size0 = 2 give 0x1234. With Size0 = 4 and a top byte of 0x80 or more
    // the int result is negative.
    int Value0 = 0;
    for (int LC=0; LC<Size0; LC++) {
      // The byte at Index0+Size0-1 is the lowest one (LC = 0, shift 0), and each earlier byte
      // lands 8 bits higher.
      Value0 += (Data0[Index0+Size0-1-LC]&0x000000FF)<<(8*LC); }
    return(Value0);
  }
  /**
   * Reads the same field little-endian, lowest byte first, so bytes 0x12, 0x34 give 0x3412.
   * Masking with 0xFF keeps a negative byte from spreading its sign into higher bits.
   */
  static int Get_Value_L(byte[] Data0, int Index0, int Size0) {
    int Value0 = 0;
    for (int LC=0; LC<Size0; LC++) {
      Value0 += (Data0[Index0+LC]&0x000000FF)<<(8*LC); }
    return(Value0);
  }
  //----------------------------------------------------------------------------
  //値の設定
  //----------------------------------------------------------------------------
  static int Set_Value(int Value0, byte[] Data0, int Index0, int Size0) {
    // Writes the low Size0 bytes of Value0 big-endian, which Get_Value reads back. Example: 0x1234
    // with Size0 = 2 writes 0x12 then 0x34; any higher bytes of Value0 are dropped.
    for (int LC=0; LC<Size0; LC++) {
      Data0[Index0+Size0-1-LC] = (byte)((Value0>>(8*LC))&0x000000FF); }
    // Returns the index just past the field, so a caller can chain several Set_Value calls to fill
    // a record one field after another.
    return(Index0+Size0);
  }
  //----------------------------------------------------------------------------
  //文字列の取得
  //----------------------------------------------------------------------------
  static String Get_String(byte[] Data0, int Index0) {
    // Strings are stored as a length byte (0 to 255, read unsigned) followed by that many encoded
    // bytes, decoded with the platform default encoding. A zero length gives "".
    if (Data0[Index0]==0) return("");
    else return(new String(Data0, Index0+1, Data0[Index0]&0x00FF));
  }
  //----------------------------------------------------------------------------
  //文字列の設定
  //----------------------------------------------------------------------------
  static int Set_String(String Text0, byte[] Data0, int Index0, int Size0) {
    // Writes the layout Get_String reads. It clears the whole Size0-byte field first, so leftovers
    // from a longer earlier string do not remain. The encoded text must fit in Size0-1 bytes to
    // stay inside the field.
    byte[] Data1;
    //
    for (int LC=0; LC<Size0; LC++) Data0[Index0+LC] = 0x00;
    // The default encoding sets the byte count, so multi-byte characters take more than one byte
    // each of the field.
    Data1 = Text0.getBytes();
    // Only the low 8 bits of the length are kept. The copy below uses the same masked value, so
    // the stored length and the copied bytes always agree.
    Data0[Index0] = (byte)Data1.length;
    System.arraycopy(Data1, 0, Data0, Index0+1, Data0[Index0]&0x00FF);
    return(Index0+Size0);
  }

  //----------------------------------------------------------------------------
  //処理系変換Util:Hex
  //----------------------------------------------------------------------------
  static String Hex(int Value0) {
    // Shortcut for 4 bytes, giving "0x" and 8 hex digits, for example Hex(255) = "0x000000FF".
    return(Hex(Value0, 4)); }
  /**
   * Unit0 is a byte count; it is doubled to a digit count. Digits come from the most significant
   * nibble down, in upper case. Example: Hex(0x1A, 1) = "0x1A". The 32-char buffer holds "0x" plus
   * up to 30 digits.
   */
  static String Hex(int Value0, int Unit0) {
    int LC;
    int Dec0;
    char[] Char0 = new char[32];
    //
    Unit0 *= 2;
    // The first two buffer slots hold the "0x" prefix, so LC starts at 2 and ends as the full
    // string length.
    Char0[0] = '0';
    Char0[1] = 'x';
    LC = 2;
    for (int X0=0; X0<Unit0; X0++) {
      // Shifts the wanted nibble to the bottom: for X0 = 0 this takes the highest of the Unit0
      // nibbles. Values 0 to 9 map to '0' to '9', and 10 to 15 map to 'A' to 'F'.
      Dec0 = (Value0>>(4*(Unit0-1-X0)))&0x000F;
      if ((Dec0>=0)&&(Dec0<=9)) Char0[LC] = (char)(0x30+Dec0);
      else if ((Dec0>=10)&&(Dec0<=15)) Char0[LC] = (char)(0x41+Dec0-10);
      LC++;
    }
    return(new String(Char0, 0, LC));
  }

  //----------------------------------------------------------------------------
  //処理系変換Util:Dec
  //----------------------------------------------------------------------------
  static String Dec_Z(int Value0, int Unit0) {
    // Formats Value0 as exactly Unit0 decimal digits with leading zeros, filling from the right:
    // Dec_Z(42, 4) = "0042". Digits above the width are dropped: Dec_Z(12345, 3) = "345".
    char[] Char0 = new char[32];
    for (int X0=0; X0<Unit0; X0++) {
      Char0[Unit0-1-X0] = (char)(0x30+(Value0%10));
      Value0 /= 10;
    }
    return(new String(Char0, 0, Unit0));
  }
  /**
   * Right-aligned decimal in Unit0 chars, padded with spaces: Dec(42, 4) = "  42". The lowest
   * digit is always written, so zero gives "   0" rather than blanks.
   */
  static String Dec(int Value0, int Unit0) {
    char[] Char0 = new char[32];
    for (int X0=0; X0<Unit0; X0++) {
      // Once the remaining value reaches 0, every further position to the left becomes a space
      // instead of a zero.
      if ((X0!=0)&&(Value0<=0)) Char0[Unit0-1-X0] = ' ';
      else {
        Char0[Unit0-1-X0] = (char)(0x30+(Value0%10));
        Value0 /= 10; }
    }
    return(new String(Char0, 0, Unit0));
  }
  /**
   * Same layout as Dec, but with full-width digits (U+FF10 to U+FF19) and the ideographic space
   * U+3000 for padding, so the digits line up with double-width text.
   */
  static String Dec_L(int Value0, int Unit0) {
    char[] Char0 = new char[32];
    for (int X0=0; X0<Unit0; X0++) {
      // U+3000 padding keeps every slot one full-width cell, so the field's width on screen does
      // not depend on the number's size.
      if ((X0!=0)&&(Value0<=0)) Char0[Unit0-1-X0] = (char)(0x3000);
      else {
        Char0[Unit0-1-X0] = (char)(0xff10+(Value0%10));
        Value0 /= 10; }
    }
    return(new String(Char0, 0, Unit0));
  }
  /**
   * Full-width digits with no padding, at most 10 of them. Digits are written backwards from
   * buffer slot 9, then the filled tail is returned. Example: 305 fills slots 7 to 9 and returns
   * three chars.
   */
  static String Dec_L(int Value0) {
    int LC;
    char[] Char0 = new char[32];
    //
    LC = 0;
    // LC == 0 forces one pass, so a value of 0 still yields one full-width zero. The LC < 10 limit
    // matches the ten digits an int can have.
    while ((LC<10)&&((LC==0)||(Value0>0))) {
      Char0[9-LC] = (char)(0xff10+(Value0%10));
      Value0 /= 10;
      LC++;
    }
    return(new String(Char0, 10-LC, LC));
  }

  //----------------------------------------------------------------------------
  //演算
  //----------------------------------------------------------------------------
  //平方根:整数
  //----------------------------------------------------------------------------
  static int Get_Sqrt(int Value0) {
    // Integer square root rounded down. A negative input is returned unchanged and 0 gives 0.
    // Example: 10 gives 3 and 16 gives 4.
    int I;
    int SQR1;
    int SQR2;
    //
    if (Value0<0) return(Value0);
    // This early return also keeps the Newton step below from dividing by zero.
    if (Value0==0) return(0);
    I = 1;
    SQR1 = Value0;
    while (true) {
      I *= 2;
      SQR1 /= 2;
      if (I>=SQR1) break;
    }
    // Newton step: the next guess is the average of the guess and Value0 divided by the guess. The
    // loop stops when the guess no longer shrinks. For 10: guess 4 gives 3, then 3 gives 3, so 3
    // is returned.
    while (true) {
      SQR1 = I;
      SQR2 = Value0/SQR1;
      I = (SQR1+SQR2)/2;
      if (I>=SQR1) break;
    }
    return(SQR1);
  }

  //----------------------------------------------------------------------------
  //ファイルの取扱
  //----------------------------------------------------------------------------
  //リソースデータの操作
  //----------------------------------------------------------------------------
  static int Resource_Get_Size(String Resource0) {
    // Size is measured by opening the resource and skipping as far as possible, up to 0x1000000
    // (16777216) bytes. Any exception, such as a missing resource, gives 0.
    DataInputStream IS0;
    int Size0 = 0;
    try {
      IS0 = Connector.openDataInputStream("resource:///"+Resource0);
      // skip returns how many bytes were actually passed, which for a resource shorter than the
      // limit is its length.
      Size0 = (int)IS0.skip(0x1000000);
      IS0.close(); }
    catch (Exception E0) {
    }
    return(Size0);
  }
  /**
   * Opens the resource again, skips Offset0 bytes and makes a single read into Data0 at OffsetD0.
   * It returns the count read, which can be less than Size0, -1 at end of stream, or 0 after an
   * exception.
   */
  static int Resource_Get_Data(String Resource0, int Offset0, byte[] Data0, int OffsetD0, int Size0) {
    DataInputStream IS0;
    int Size1;
    try {
      IS0 = Connector.openDataInputStream("resource:///"+Resource0);
      if (Offset0>0) IS0.skip(Offset0);
      Size1 = IS0.read(Data0, OffsetD0, Size0);
      IS0.close(); }
    catch (Exception E0) {
      Size1 = 0;
    }
    return(Size1);
  }
  /**
   * Reads from the start of the resource into all of Data0.
   */
  static int Resource_Get_Data(String Resource0, byte[] Data0) {
    return(Resource_Get_Data(Resource0, 0, Data0, 0, Data0.length)); }
  /**
   * Loads a whole resource into a new array of exactly its size. A missing or empty resource gives
   * null, so callers test for null rather than for length.
   */
  static byte[] Resource_Get_Data(String Resource0) {
    byte[] Data0;
    int Size0;
    Size0 = Resource_Get_Size(Resource0);
    if (Size0<=0) return(null);
    if ((Data0 = new byte[Size0])==null) return(null);
    Resource_Get_Data(Resource0, 0, Data0, 0, Size0);
    return(Data0);
  }

  //----------------------------------------------------------------------------
  //セーブデータの操作
  //----------------------------------------------------------------------------
  static int Storage_Get_Data(int Index0, int Offset0, byte[] Data0, int OffsetD0, int Size0) {
    DataInputStream IS0;
    int Size1;
    try {
      // The scratchpad URL takes a segment index and a byte position, so Offset0 picks where in
      // the persistent area the read starts.
      IS0 = Connector.openDataInputStream("scratchpad:///"+Index0+";pos="+Offset0);
      // A single read: it may return fewer than Size0 bytes, and an IOException gives 0.
      Size1 = IS0.read(Data0, OffsetD0, Size0);
      IS0.close(); }
    catch (IOException E0) {
      Size1 = 0;
    }
    return(Size1);
  }
  /**
   * Writes Size0 bytes at Offset0 of scratchpad segment Index0 and flushes before closing. It
   * returns Size0 on success and 0 after an IOException.
   */
  static int Storage_Set_Data(int Index0, int Offset0, byte[] Data0, int OffsetD0, int Size0) {
    DataOutputStream OS0;
    try {
      OS0 = Connector.openDataOutputStream("scratchpad:///"+Index0+";pos="+Offset0);
      OS0.write(Data0, OffsetD0, Size0);
      OS0.flush();
      OS0.close(); }
    catch (IOException E0) {
      Size0 = 0;
    }
    return(Size0);
  }

  //----------------------------------------------------------------------------
  //JAR内のファイルの操作
  //----------------------------------------------------------------------------
  static int JAR_Get_Size(byte[] JAR0, String Name0) {
    // Opens the archive held in JAR0 and asks for the entry's size. A malformed archive or a
    // missing entry leaves 0, because both format errors are swallowed.
    JarInflater JI0;
    int Size0 = 0;
    //
    try {
      JI0 = new JarInflater(JAR0);
      try {
        Size0 = (int)JI0.getSize(Name0); }
      catch (JarFormatException E0) {
      }
      JI0.close(); }
    catch (JarFormatException E0) {
    }
    return(Size0);
  }

  /**
   * Extracts up to Size0 bytes of one archive entry into Data0 at Offset0, capped at the entry's
   * size. It returns the byte count from a single read, or 0 when opening or reading fails.
   */
  static int JAR_Get_Data(byte[] JAR0, String Name0, byte[] Data0, int Offset0, int Size0) {
    InputStream IS0;
    JarInflater JI0;
    int Size1 = 0;
    int Size2;
    //
    try {
      JI0 = new JarInflater(JAR0);
      Size2 = (int)JI0.getSize(Name0);
      // Clamping to the entry size keeps the read from asking for more than the entry holds when a
      // caller passes a large buffer length.
      if (Size0>Size2) Size0 = Size2;
      try {
        IS0 = JI0.getInputStream(Name0);
        try {
          Size1 = IS0.read(Data0, Offset0, Size0); }
        catch (IOException E0) {
        }
        IS0.close(); }
      catch (IOException E0) {
      }
      JI0.close(); }
    catch (JarFormatException E0) {
    }
    return(Size1);
  }

  /**
   * Reads the whole entry into Data0; Data0 must have room for JAR_Get_Size bytes.
   */
  static int JAR_Get_Data(byte[] JAR0, String Name0, byte[] Data0) {
    return(JAR_Get_Data(JAR0, Name0, Data0, 0, JAR_Get_Size(JAR0, Name0))); }

  /**
   * Allocates an array of the entry's size and fills it. A missing entry or a size of 0 gives
   * null.
   */
  static byte[] JAR_Get_Data(byte[] JAR0, String Name0) {
    byte[] Data0;
    int Size0;
    Size0 = JAR_Get_Size(JAR0, Name0);
    if (Size0<=0) return(null);
    if ((Data0 = new byte[Size0])==null) return(null);
    JAR_Get_Data(JAR0, Name0, Data0, 0, Size0);
    return(Data0);
  }

  /**
   * Copies Size0 bytes starting at Offset0 out of a larger buffer, so an archive stored inside
   * other data can be opened on its own before the named entry is extracted.
   */
  static byte[] JAR_Get_Data(byte[] JAR0, int Offset0, int Size0, String Name0) {
    byte[] JAR1;
    //
    if ((JAR1 = new byte[Size0])==null) return(null);
    System.arraycopy(JAR0, Offset0, JAR1, 0, Size0);
    return(JAR_Get_Data(JAR1, Name0));
  }

  //----------------------------------------------------------------------------
  //描写系:Image/PalettedImage
  //----------------------------------------------------------------------------
  //Image
  //----------------------------------------------------------------------------
  static Image Create_Image(String Image0) {
    // Loads an image resource through MediaManager. use() must succeed before getImage returns
    // pixels, and any failure along the way gives null.
    MediaImage MI0 = null;
    try {
      MI0 = MediaManager.getImage("resource:///"+Image0);
      MI0.use(); }
    catch (Exception E) {
      return(null);
    }
    return(MI0.getImage());
  }
  static Image Create_Image(byte[] Data0) {
    return(Create_Image(Data0, 0, Data0.length)); }
  static Image Create_Image(byte[] Data0, int Size0) {
    return(Create_Image(Data0, 0, Size0)); }
  /**
   * Decodes an image from Size0 bytes at Offset0. Decoding failure gives null.
   */
  static Image Create_Image(byte[] Data0, int Offset0, int Size0) {
    MediaImage MI0;
    byte[] Data1;
    // The caller's array is handed over as is only when the offset is 0 or less and the array is
    // no longer than Size0. Otherwise exactly Size0 bytes are copied out first, so the decoder
    // never sees bytes outside the slice.
    if ((Offset0<=0)&&(Data0.length<=Size0)) Data1 = Data0;
    else {
      Data1 = new byte[Size0];
      System.arraycopy(Data0, Offset0, Data1, 0, Size0); }
    try {
      MI0 = MediaManager.getImage(Data1);
      MI0.use();
      return(MI0.getImage()); }
    catch (Exception E) {
      return(null);
    }
  }

  //----------------------------------------------------------------------------
  //PalettedImage
  //----------------------------------------------------------------------------
  static PalettedImage Create_Palette_Image(String Image0) {
    // Builds a PalettedImage straight from the resource stream. Any exception leaves the result
    // null.
    PalettedImage PI0 = null;
    DataInputStream IS0;
    try {
      IS0 = Connector.openDataInputStream("resource:///"+Image0);
      PI0 = PalettedImage.createPalettedImage(IS0);
      IS0.close(); }
    catch (Exception E) {
    }
    return(PI0);
  }
  static PalettedImage Create_Palette_Image(byte[] Data0) {
    return(Create_Palette_Image(Data0, 0, Data0.length)); }
  static PalettedImage Create_Palette_Image(byte[] Data0, int Size0) {
    return(Create_Palette_Image(Data0, 0, Size0)); }
  static PalettedImage Create_Palette_Image(byte[] Data0, int Offset0, int Size0) {
    PalettedImage PI0 = null;
    byte[] Data1;
    // Same reuse-or-copy rule as Create_Image, so the palette decoder receives only the requested
    // slice.
    if ((Offset0<=0)&&(Data0.length<=Size0)) Data1 = Data0;
    else {
      Data1 = new byte[Size0];
      System.arraycopy(Data0, Offset0, Data1, 0, Size0); }
    try {
      PI0 = PalettedImage.createPalettedImage(Data1); }
    catch (Exception E) {
    }
    return(PI0);
  }

  //----------------------------------------------------------------------------
  //描写系:DrawImage回転
  //----------------------------------------------------------------------------
  static void Draw_Image_X(Graphics G, int X0, int Y0, Image Image0, int SX0, int SY0, int W0, int H0, int Type0) {
    // Bit 0 and bit 1 of Type0 pass through as the flip-mode bits, and other bits are ignored.
    // Type0 0 draws unflipped.
    int Mode0;
    if (Type0==0) {
      G.setFlipMode(0);
      G.drawImage(Image0, X0, Y0, SX0, SY0, W0, H0); }
    else {
      Mode0 = 0;
      if ((Type0&0x01)!=0) Mode0 |= 0x01;
      if ((Type0&0x02)!=0) Mode0 |= 0x02;
      G.setFlipMode(Mode0);
      G.drawImage(Image0, X0, Y0, SX0, SY0, W0, H0);
      // Flip mode is state of the Graphics object, so it is set back to 0 here to keep later
      // drawImage calls on G unflipped.
      G.setFlipMode(0);
    }
  }
  /**
   * Sets flip mode back to 0 for callers that changed it themselves.
   */
  static void Draw_Image_X(Graphics G) {
    G.setFlipMode(0);
  }
  //----------------------------------------------------------------------------
  //描写系:DrawImage伸縮
  //----------------------------------------------------------------------------
  static int[] m_DIMA = new int[6];

  /**
   * Draws the source rectangle SX0, SY0, SW0, SH0 stretched into the destination DX0, DY0, DW0,
   * DH0 through a six-entry fixed-point matrix. The bottom two bits of Direction select horizontal
   * and vertical mirroring. DW0 and DH0 must be non-zero.
   */
  static void Draw_Image_M(Graphics Graphics0, int SX0, int SY0, int SW0, int SH0, Image Image0, int DX0, int DY0, int DW0, int DH0, int Direction) {
    int Rotate0 = 0;
    // Rotate0 is never read below; only these two bits change the matrix.
    int Flip0 = Direction&0x00000003;
    //
    if (Flip0==0) {
      // Entries 0 and 4 hold the source distance per destination pixel with 12 fraction bits, plus
      // 2048 (half a unit) before dividing. Example: SW0 = 32, DW0 = 64 gives (131072+2048)/64 =
      // 2080, about 0.51.
      m_DIMA[0] = ((SW0<<12)+2048)/DW0;
      m_DIMA[4] = ((SH0<<12)+2048)/DH0;
      m_DIMA[1] = 0;
      m_DIMA[3] = 0;
      m_DIMA[2] = (SX0-0)<<12;
      m_DIMA[5] = (SY0-0)<<12; }
    if (Flip0==1) {
      // Mirroring negates the step and starts from the last source column SX0+SW0-1, so the source
      // is walked backwards.
      m_DIMA[0] = -(((SW0<<12)+2048)/DW0);
      m_DIMA[4] = ((SH0<<12)+2048)/DH0;
      m_DIMA[1] = 0;
      m_DIMA[3] = 0;
      m_DIMA[2] = (SX0+SW0-1)<<12;
      m_DIMA[5] = SY0<<12; }
    if (Flip0==2) {
      m_DIMA[0] = ((SW0<<12)+2048)/DW0;
      m_DIMA[4] = -(((SH0<<12)+2048)/DH0);
      m_DIMA[1] = 0;
      m_DIMA[3] = 0;
      m_DIMA[2] = SX0<<12;
      m_DIMA[5] = (SY0+SH0-1)<<12; }
    if (Flip0==3) {
      m_DIMA[0] = -(((SW0<<12)+2048)/DW0);
      m_DIMA[4] = -(((SH0<<12)+2048)/DH0);
      m_DIMA[1] = 0;
      m_DIMA[3] = 0;
      m_DIMA[2] = (SX0+SW0-1)<<12;
      m_DIMA[5] = (SY0+SH0-1)<<12; }
    // m_DIMA is shared across calls, so each call rewrites all six entries before drawing.
    Graphics0.drawImage(Image0, m_DIMA, DX0, DY0, DW0, DH0);
  }

  //----------------------------------------------------------------------------
  //描写系:DrawImage90度回転
  //----------------------------------------------------------------------------
  static void Draw_Image_R90(Graphics Graphics0, int SX0, int SY0, Image Image0, int DX0, int DY0, int W0, int H0, int Rotate0, int Flip0) {
    // Draws W0 by H0 pixels using a matrix whose entries are 0x1000 (+1.0), 0xFFFFF000 (-1.0) or
    // 0, in the same 12-bit fixed point as Draw_Image_M. Entries 2 and 5 hold the source start
    // point, moved to the far edge for each reversed axis.
    int[] Mat0 = new int[6];
    //
    if ((Rotate0==0)&&(Flip0==0)) {
      // Identity: the source is read forward along both axes from SX0, SY0.
      Mat0[0] = 0x00001000;
      Mat0[1] = 0x00000000;
      Mat0[2] = SX0<<12;
      Mat0[3] = 0x00000000;
      Mat0[4] = 0x00001000;
      Mat0[5] = SY0<<12; }
    if (((Rotate0==1)&&(Flip0==0))||((Rotate0==2)&&(Flip0==2))) {
      // A -1.0 x step with the start at SX0+W0-1 mirrors left to right.
      Mat0[0] = 0xFFFFF000;
      Mat0[1] = 0x00000000;
      Mat0[2] = (SX0+W0-1)<<12;
      Mat0[3] = 0x00000000;
      Mat0[4] = 0x00001000;
      Mat0[5] = SY0<<12; }
    if (((Rotate0==2)&&(Flip0==0))||((Rotate0==1)&&(Flip0==2))) {
      Mat0[0] = 0x00001000;
      Mat0[1] = 0x00000000;
      Mat0[2] = SX0<<12;
      Mat0[3] = 0x00000000;
      Mat0[4] = 0xFFFFF000;
      Mat0[5] = (SY0+H0-1)<<12; }
    if ((Rotate0==3)&&(Flip0==0)) {
      Mat0[0] = 0xFFFFF000;
      Mat0[1] = 0x00000000;
      Mat0[2] = (SX0+W0-1)<<12;
      Mat0[3] = 0x00000000;
      Mat0[4] = 0xFFFFF000;
      Mat0[5] = (SY0+H0-1)<<12; }
    if ((Rotate0==0)&&(Flip0==1)) {
      // Moving the non-zero terms to entries 1 and 3 swaps the axes, so the source x follows the
      // destination y. That gives a quarter turn, and the start point uses H0 along x to match.
      Mat0[0] = 0x00000000;
      Mat0[1] = 0xFFFFF000;
      Mat0[2] = (SX0+H0-1)<<12;
      Mat0[3] = 0x00001000;
      Mat0[4] = 0x00000000;
      Mat0[5] = SY0<<12; }
    if ((Rotate0==0)&&(Flip0==2)) {
      Mat0[0] = 0xFFFFF000;
      Mat0[1] = 0x00000000;
      Mat0[2] = (SX0+W0-1)<<12;
      Mat0[3] = 0x00000000;
      Mat0[4] = 0xFFFFF000;
      Mat0[5] = (SY0+H0-1)<<12; }
    if ((Rotate0==0)&&(Flip0==2)) {
      Mat0[0] = 0x00000000;
      Mat0[1] = 0x00001000;
      Mat0[2] = SX0<<12;
      Mat0[3] = 0xFFFFF000;
      Mat0[4] = 0x00000000;
      Mat0[5] = (SY0+W0-1)<<12; }
    if (((Rotate0==1)&&(Flip0==1))||((Rotate0==2)&&(Flip0==3))) {
      Mat0[0] = 0x00000000;
      Mat0[1] = 0xFFFFF000;
      Mat0[2] = (SX0+H0-1)<<12;
      Mat0[3] = 0xFFFFF000;
      Mat0[4] = 0x00000000;
      Mat0[5] = (SY0+W0-1)<<12; }
    if (((Rotate0==1)&&(Flip0==3))||((Rotate0==2)&&(Flip0==1))) {
      Mat0[0] = 0x00000000;
      Mat0[1] = 0x00001000;
      Mat0[2] = SX0<<12;
      Mat0[3] = 0x00001000;
      Mat0[4] = 0x00000000;
      Mat0[5] = SY0<<12; }
    Graphics0.drawImage(Image0, Mat0, DX0, DY0, W0, H0);
  }

  //----------------------------------------------------------------------------
  //描写系:ブロック単位の拡大縮小
  //----------------------------------------------------------------------------
  static void Draw_Image_A(Graphics G, int X0, int Y0, int W0, int H0, int Size0, int DX0, int DY0, Image IMG, int SX0, int SY0, int SW0, int SH0) {
    // Draws an image into the window X0, Y0, W0, H0 so that content within Size0 pixels of the
    // window edge fades out. The centre is drawn opaque, the edges as 4-pixel strips of falling
    // alpha, and the corners as diagonal runs of 4x4 blocks.
    Image IMG0;
    int SW;
    int SH;
    int X1;
    int Y1;
    int W1;
    int H1;
    int SXL; //補正
    int SYU;
    int SXR;
    int SYB;
    int SXL1; //補正:4ドット単位
    int SYU1;
    int SXR1;
    int SYB1;
    int XL0;
    int YU0;
    int XR0;
    int YB0;
    int RL0;
    int RU0;
    int RR0;
    int RB0;
    //
    IMG0 = IMG;
    SW = SW0;
    SH = SH0;
    //
    RL0 = X0+Size0;
    RU0 = Y0+Size0;
    RR0 = X0+W0-Size0-1;
    RB0 = Y0+H0-Size0-1;
    //
    XL0 = DX0;
    YU0 = DY0;
    XR0 = DX0+SW0-1;
    YB0 = DY0+SH0-1;
    SXL = 0;
    SYU = 0;
    SXR = 0;
    SYB = 0;
    //補正:SRC範囲のチェック
    if (SX0+SW0>IMG0.getWidth()) {
      // A source rectangle reaching past the image's right edge is cut to the image width, so
      // drawImage is never asked for pixels that do not exist.
      if (SX0>=0) SW = IMG0.getWidth()-SX0;
      else SW = IMG0.getWidth(); }
    if (SY0+SH0>IMG0.getHeight()) {
      if (SY0>=0) SH = IMG0.getHeight()-SY0;
      else SH = IMG0.getHeight(); }
    //補正:クリップ・拡大限界チェック
    if (XL0<RL0) {
      // SXL is the part of the image's left side that falls inside the left fade band, capped at
      // Size0. Example: Size0 = 16, RL0 = 16, DX0 = 4 gives SXL = 12.
      SXL = RL0-XL0;
      if (SXL>Size0) SXL = Size0;
      // A negative SX0 means the first -SX0 columns lie off the image, so they are taken out of
      // the band width, stopping at 0.
      if (SX0<0) {
        SXL += SX0;
        if (SXL<0) SXL = 0; } }
    if (YU0<RU0) {
      SYU = RU0-YU0;
      if (SYU>Size0) SYU = Size0;
      if (SY0<0) {
        SYU += SY0;
        if (SYU<0) SYU = 0; } }
    // The right and bottom bands are sized the same way from RR0 and RB0, without the
    // negative-origin correction.
    if (XR0>RR0) {
      SXR = XR0-RR0;
      if (SXR>Size0) SXR = Size0; }
    if (YB0>RB0) {
      SYB = YB0-RB0;
      if (SYB>Size0) SYB = Size0; }
    //補正:SRC範囲のチェック
    if (SX0<0) {
      // Moves a negative source origin to 0 and shifts the destination right by the same amount,
      // so the remaining pixels stay on screen where they were placed.
      DX0 -= SX0;
      SW += SX0;
      SX0 = 0; }
    if (SY0<0) {
      DY0 -= SY0;
      SH += SY0;
      SY0 = 0; }
    //補正:クリップ・拡大限界チェック
    if (DX0+SW>X0+W0) SW = X0+W0-DX0;
    if (DY0+SH>Y0+H0) SH = Y0+H0-DY0;
    //画像の表示
    X1 = DX0;
    Y1 = DY0;
    W1 = SW;
    H1 = SH;
    //NonRessamplingBlock
    X1 += SXL;
    // The opaque block is what remains after removing all four fade bands from the clipped
    // rectangle.
    W1 -= SXL;
    Y1 += SYU;
    H1 -= SYU;
    W1 -= SXR;
    H1 -= SYB;
    if ((W1>0)&&(H1>0)) {
      // Alpha is state of the Image object, so it must be reset to full before each use; every
      // later drawImage here sees the last value set, and so do callers.
      IMG0.setAlpha(255);
      G.drawImage(IMG, X1, Y1, SX0+SXL, SY0+SYU, W1, H1); }
    //RessamplingBlock
    SXL1 = SXL&0x0000FFFC;
    // Bands are rounded down to whole 4-pixel strips. Example: SXL = 14 gives 12, and the
    // outermost 2 pixels of that band are not drawn.
    SYU1 = SYU&0x0000FFFC;
    SXR1 = SXR&0x0000FFFC;
    SYB1 = SYB&0x0000FFFC;
    //左
    for (int X2=0; X2<SXL1; X2+=4) {
      // X2 = 0 is the strip next to the opaque block, and each strip further out drops alpha by
      // 4*(255/Size0). Size0 = 16 gives 225, 165, 105 and 45. Size0 must be non-zero.
      IMG0.setAlpha((Size0-X2-1)*(255/Size0));
      // Each strip is 4 pixels wide and spans the band-free height SH-SYU-SYB, so strips never
      // overlap the corner areas.
      G.drawImage(IMG0, DX0+SXL-4-X2, DY0+SYU, SX0+SXL-4-X2, SY0+SYU, 4, SH-SYU-SYB); }
    //上
    for (int Y2=0; Y2<SYU1; Y2+=4) {
      IMG0.setAlpha((Size0-Y2-1)*(255/Size0));
      G.drawImage(IMG0, DX0+SXL, DY0+SYU-4-Y2, SX0+SXL, SY0+SYU-4-Y2, SW-SXL-SXR, 4); }
    //右
    for (int X2=0; X2<SXR1; X2+=4) {
      IMG0.setAlpha((Size0-X2-1)*(255/Size0));
      G.drawImage(IMG0, DX0+SW-SXR+X2, DY0+SYU, SX0+SW-SXR+X2, SY0+SYU, 4, SH-SYU-SYB); }
    //下
    for (int Y2=0; Y2<SYB1; Y2+=4) {
      IMG0.setAlpha((Size0-Y2-1)*(255/Size0));
      G.drawImage(IMG0, DX0+SXL, DY0+SH-SYB+Y2, SX0+SXL, SY0+SH-SYB+Y2, SW-SXL-SXR, 4); }
    //左上
    if ((SXL1>0)&&(SYU1>0)) {
      // The corner is filled along anti-diagonals: blocks whose distances from the opaque corner
      // add up to X2 share one alpha, so the fade follows that sum.
      int LC2;
      int LC3;
      int XB;
      int YB;
      int XB2;
      int YB2;
      //
      if (SXL1>=SYU1) {
        // LC2, the longer of the two bands, sets how many diagonals there are; LC3, the shorter
        // one, caps how far each diagonal may go along the other axis.
        LC2 = SXL1;
        LC3 = SYU1; }
      else {
        LC2 = SYU1;
        LC3 = SXL1; }
      //
      for (int X2=0; X2<LC2; X2+=4) {
        IMG0.setAlpha((Size0-X2-1)*(255/Size0));
        if (SXL1>=SYU1) {
          // Each diagonal starts on the longer axis, X2 pixels out from the opaque corner, one
          // block inside the band.
          XB = DX0+SXL-4-X2;
          YB = DY0+SYU-4;
          XB2 = SX0+SXL-4-X2;
          YB2 = SY0+SYU-4; }
        else {
          XB = DX0+SXL-4;
          YB = DY0+SYU-4-X2;
          XB2 = SX0+SXL-4;
          YB2 = SY0+SYU-4-X2; }
        // A diagonal has at most X2/4+1 blocks, and blocks past LC3 on the short axis are skipped,
        // so none fall outside the corner rectangle.
        for (int Y2=0; Y2<=X2; Y2+=4) {
          if (Y2<LC3) {
            G.drawImage(IMG0, XB, YB, XB2, YB2, 4, 4);
            // The step moves one block back toward the long axis' inner edge and one block outward
            // on the short axis, keeping the sum of distances constant.
            if (SXL1>=SYU1) {
              XB += 4;
              YB -= 4;
              XB2 += 4;
              YB2 -= 4; }
            else {
              XB -= 4;
              YB += 4;
              XB2 -= 4;
              YB2 += 4; }
          }
        }
      }
    }
    //右上
    if ((SXR1>0)&&(SYU1>0)) {
      // Same diagonal fill mirrored for the top-right corner: x grows to the right from the right
      // band's inner edge.
      int LC2;
      int LC3;
      int XB;
      int YB;
      int XB2;
      int YB2;
      //
      if (SXR1>=SYU1) {
        LC2 = SXR1;
        LC3 = SYU1; }
      else {
        LC2 = SYU1;
        LC3 = SXR1; }
      //
      for (int X2=0; X2<LC2; X2+=4) {
        IMG0.setAlpha((Size0-X2-1)*(255/Size0));
        if (SXR1>=SYU1) {
          XB = DX0+SW-SXR+X2;
          YB = DY0+SYU-4;
          XB2 = SX0+SW-SXR+X2;
          YB2 = SY0+SYU-4; }
        else {
          XB = DX0+SW-SXR;
          YB = DY0+SYU-4-X2;
          XB2 = SX0+SW-SXR;
          YB2 = SY0+SYU-4-X2; }
        for (int Y2=0; Y2<=X2; Y2+=4) {
          if (Y2<LC3) {
            G.drawImage(IMG0, XB, YB, XB2, YB2, 4, 4);
            if (SXR1>=SYU1) {
              XB -= 4;
              YB -= 4;
              XB2 -= 4;
              YB2 -= 4; }
            else {
              XB += 4;
              YB += 4;
              XB2 += 4;
              YB2 += 4; }
          }
        }
      }
    }
    //左下
    if ((SXL1>0)&&(SYB1>0)) {
      // Same diagonal fill for the bottom-left corner, with y growing downward from the bottom
      // band's inner edge.
      int LC2;
      int LC3;
      int XB;
      int YB;
      int XB2;
      int YB2;
      //
      if (SXL1>=SYB1) {
        LC2 = SXL1;
        LC3 = SYB1; }
      else {
        LC2 = SYB1;
        LC3 = SXL1; }
      //
      for (int X2=0; X2<LC2; X2+=4) {
        IMG0.setAlpha((Size0-X2-1)*(255/Size0));
        if (SXL1>=SYB1) {
          XB = DX0+SXL-4-X2;
          YB = DY0+SH-SYB;
          XB2 = SX0+SXL-4-X2;
          YB2 = SY0+SH-SYB; }
        else {
          XB = DX0+SXL-4;
          YB = DY0+SH-SYB+X2;
          XB2 = SX0+SXL-4;
          YB2 = SY0+SH-SYB+X2; }
        for (int Y2=0; Y2<=X2; Y2+=4) {
          if (Y2<LC3) {
            G.drawImage(IMG0, XB, YB, XB2, YB2, 4, 4);
            if (SXL1>=SYB1) {
              XB += 4;
              YB += 4;
              XB2 += 4;
              YB2 += 4; }
            else {
              XB -= 4;
              YB -= 4;
              XB2 -= 4;
              YB2 -= 4; }
          }
        }
      }
    }
    //右下
    if ((SXR1>0)&&(SYB1>0)) {
      // Same diagonal fill for the bottom-right corner, with both axes growing away from the
      // opaque block.
      int LC2;
      int LC3;
      int XB;
      int YB;
      int XB2;
      int YB2;
      //
      if (SXR1>=SYB1) {
        LC2 = SXR1;
        LC3 = SYB1; }
      else {
        LC2 = SYB1;
        LC3 = SXR1; }
      for (int X2=0; X2<LC2; X2+=4) {
        IMG0.setAlpha((Size0-X2-1)*(255/Size0));
        if (SXR1>=SYB1) {
          XB = DX0+SW-SXR+X2;
          YB = DY0+SH-SYB;
          XB2 = SX0+SW-SXR+X2;
          YB2 = SY0+SH-SYB; }
        else {
          XB = DX0+SW-SXR;
          YB = DY0+SH-SYB+X2;
          XB2 = SX0+SW-SXR;
          YB2 = SY0+SH-SYB+X2; }
        for (int Y2=0; Y2<=X2; Y2+=4) {
          if (Y2<LC3) {
            G.drawImage(IMG0, XB, YB, XB2, YB2, 4, 4);
            if (SXR1>=SYB1) {
              XB -= 4;
              YB += 4;
              XB2 -= 4;
              YB2 += 4; }
            else {
              XB += 4;
              YB -= 4;
              XB2 += 4;
              YB2 -= 4; }
          }
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  //PaletteData
  //----------------------------------------------------------------------------
  static void Set_Palette(byte[] Data0, int Header0, byte[] Data1, int Offset0, int Size0) {
    // Overwrites up to Size0 RGB triples of a palette inside image data at Header0. The low 3 bits
    // of header byte 10 give N, and the table holds 2 to the power N+1 entries starting at byte
    // 13.
    int Unit0; //最大数
    //
    Unit0 = 1<<((Data0[Header0+10]&0x07)+1);
    if (Size0>Unit0) Size0 = Unit0;
    Header0 += 0x0D;
    // Three bytes per entry are copied straight from Data1 at Offset0, in the same order.
    for (int LC=0; LC<Size0*3; LC++) {
      Data0[Header0+LC] = Data1[Offset0+LC]; }
  }

  //----------------------------------------------------------------------------
  //Draw
  //----------------------------------------------------------------------------
  static void Set_Color(Graphics Graphics0, int Color0) {
    // Splits a 0xRRGGBB value into its three 8-bit parts for the platform's colour lookup; bits
    // above 23 are ignored.
    Graphics0.setColor(Graphics0.getColorOfRGB((Color0>>16)&0x000000FF, (Color0>>8)&0x000000FF, Color0&0x000000FF)); }

  /**
   * Draws a one-pixel outline from four filled rectangles. The sides are added only when H0 > 2,
   * because at a height of 2 or less the top and bottom rows already cover the box.
   */
  static void Draw_Box(Graphics Graphics0, int X0, int Y0, int W0, int H0) {
    Graphics0.fillRect(X0, Y0, W0, 1);
    Graphics0.fillRect(X0, Y0+H0-1, W0, 1);
    if (H0>2) {
      Graphics0.fillRect(X0, Y0+1, 1, H0-2);
      Graphics0.fillRect(X0+W0-1, Y0+1, 1, H0-2); }
  }

  //----------------------------------------------------------------------------
  //  Texture
  //----------------------------------------------------------------------------
  static Texture Texture_Create(byte[] Data0, int Offset0, int Size0) {
    // Copies Size0 bytes from Offset0 into a new array, since the 3D loader is given a whole
    // array.
    byte[] Data1;
    //
    if ((Data1 = new byte[Size0])==null) return(null);
    System.arraycopy(Data0, Offset0, Data1, 0, Size0);
    return(Texture_Create(Data1));
  }

  /**
   * Any exception while building the object, including a wrong type in the cast, gives null.
   */
  static Texture Texture_Create(byte[] Data0) {
    Texture Texture0 = null;
    try {
      Texture0 = (Texture)Object3D.createInstance(Data0); }
    catch (Exception E0) {
    }
    return(Texture0);
  }

  /**
   * Loads a texture through the canvas class's resource lookup, so Set_Canvas must have run. On
   * failure the stream is closed in the catch and null is returned.
   */
  static Texture Texture_Create(String File0) {
    InputStream IS0 = null;
    Texture Texture0 = null;
    try {
      IS0 = m_Canvas.getClass().getResourceAsStream(File0);
      Texture0 = (Texture)Object3D.createInstance(IS0);
      // Every texture loaded from a file is given blend mode 1; textures from byte arrays keep
      // their own setting.
      Texture0.setBlendMode(1);
      IS0.close(); }
    catch (Exception E0) {
      if (IS0!=null) try { IS0.close(); } catch (Exception E1) {}
    }
    return(Texture0);
  }
  /**
   * Disposes the texture and returns null, so callers can write t = Texture_Delete(t) to release
   * the object and clear their reference in one step.
   */
  static Texture Texture_Delete(Texture Texture0) {
    if (Texture0==null) return(null);
    Texture0.dispose();
    return(null);
  }

  //----------------------------------------------------------------------------
  //  Figure
  //----------------------------------------------------------------------------
  static Figure Figure_Create(byte[] Data0, int Offset0, int Size0) {
    // Same slice-copy path as Texture_Create, ending in Object3D.createInstance.
    byte[] Data1;
    //
    if ((Data1 = new byte[Size0])==null) return(null);
    System.arraycopy(Data0, Offset0, Data1, 0, Size0);
    return(Figure_Create(Data1));
  }
  static Figure Figure_Create(byte[] Data0) {
    Figure Figure0 = null;
    try {
      Figure0 = (Figure)Object3D.createInstance(Data0); }
    catch (Exception E0) {
    }
    return(Figure0);
  }
  /**
   * Loads a figure from a resource path, using m_Canvas, and closes the stream on both paths.
   * Failure gives null.
   */
  static Figure Figure_Create(String File0) {
    InputStream IS0 = null;
    Figure Figure0 = null;
    try {
      IS0 = m_Canvas.getClass().getResourceAsStream(File0);
      Figure0 = (Figure)Object3D.createInstance(IS0);
      IS0.close(); }
    catch (Exception E0) {
      if (IS0!=null) try { IS0.close(); } catch (Exception E1) {}
    }
    return(Figure0);
  }
  /**
   * Returns null after disposing, for the same assign-back use as Texture_Delete.
   */
  static Figure Figure_Delete(Figure Figure0) {
    if (Figure0==null) return(null);
    Figure0.dispose();
    return(null);
  }
  /**
   * Applies action Index0 of the table and sets the figure's time to Time0. Returns 0 without
   * changes when the figure or the table is null, and 1 otherwise.
   */
  static int Figure_Set_Action(Figure Figure0, ActionTable Action0, int Index0, int Time0) {
    if ((Figure0==null)||(Action0==null)) return(0);
    Figure0.setAction(Action0, Index0);
    Figure0.setTime(Time0);
    return(1);
  }
  //----------------------------------------------------------------------------
  //  ActionTable
  //----------------------------------------------------------------------------
  static ActionTable Action_Create(byte[] Data0) {
    // Builds an action table from bytes; any failure, including a wrong object type, gives null.
    ActionTable Action0 = null;
    try {
      Action0 = (ActionTable)Object3D.createInstance(Data0); }
    catch (Exception E0) {
    }
    return(Action0);
  }
  /**
   * Loads an action table from a resource path through m_Canvas and closes the stream on both
   * paths.
   */
  static ActionTable Action_Create(String File0) {
    InputStream IS0 = null;
    ActionTable Action0 = null;
    try {
      IS0 = m_Canvas.getClass().getResourceAsStream(File0);
      Action0 = (ActionTable)Object3D.createInstance(IS0);
      IS0.close(); }
    catch (Exception E0) {
      if (IS0!=null) try { IS0.close(); } catch (Exception E1) {}
    }
    return(Action0);
  }
  /**
   * Disposes the table when there is one; always returns null.
   */
  static ActionTable Action_Delete(ActionTable Action0) {
    if (Action0==null) return(null);
    Action0.dispose();
    return(null);
  }
  //----------------------------------------------------------------------------
  //  Primitive
  //----------------------------------------------------------------------------
  //種類0-4に対応するプリミティブの形状
  static int[] m_PC_FT = {5, 1, 2, 3, 4};

  /**
   * Creates an empty Primitive for Number0 items of Type0 (0 to 4, mapped through m_PC_FT) with
   * format flags chosen from the options. Arrays are filled later with Primitive_Update. A Type0
   * outside 0 to 4 throws at the array lookup.
   */
  static Primitive Primitive_Create(int Number0, int Type0, int Lighting0, int Color0, int Texture0, int Tile0) {
    Primitive Primitive0 = null;
    int Format0;
    //
    if ((Type0==1)||(Type0==2)) {
      // The creators below pair 0x0400 with one shared colour entry and 0x0800 with one colour per
      // item. Color0 here just selects between them.
      if (Color0==0) Format0 = 0x0400;
      else Format0 = 0x0800; }
    else if ((Type0==3)||(Type0==4)) {
      Format0 = 0;
      // 0x0200 is added only for lit types 3 and 4; it is the same flag the array creators set
      // when normals are supplied.
      Format0 |= (Lighting0==0)?0:0x0200;
      if (Texture0==0) {
        Format0 |= (Color0==0)?0x0400:0x0800; }
      else {
        // With a texture the colour flag is replaced by 0x3000, and a non-zero Tile0 adds 0x0010.
        Format0 |= 0x3000;
        if (Tile0!=0) Format0 |= 0x0010;
      }
    }
    else {
      // Type 0 is the point-sprite case; the same flags appear there in the array creators.
      if (Color0==0) Format0 = 0x1000;
      else Format0 = 0x3000;
    }
    Primitive0 = new Primitive(m_PC_FT[Type0], Format0, Number0);
    if (Primitive0==null) return(null);
    return(Primitive0);
  }
  /**
   * Refills the arrays of an existing Primitive using a single colour value. Null arrays are
   * skipped, so only the parts being changed need to be passed. Number0 and Type0 must match the
   * ones used at creation.
   */
  static void Primitive_Update(Primitive Primitive0, int Number0, int Type0, int[] Vertex0, int[] Normal0, int Color0, int[] Texture0) {
    int Unit0; //Vertex
    int Unit1; //Normal
    int Unit2; //Color
    int Unit3; //Texture
    //
    if ((Type0==1)||(Type0==2)) {
      // Types 1 and 2 take Type0 vertices of 3 coordinates per item and no normals or texture
      // coordinates. Number0 = 4, Type0 = 2 copies 24 ints.
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*0;
      Unit2 = 1;
      Unit3 = Number0*Type0*0; }
    else if ((Type0==3)||(Type0==4)) {
      // Types 3 and 4 add one normal (3 ints) per item and 2 texture ints per vertex. Number0 = 2,
      // Type0 = 3 copies 18 vertex, 6 normal and 12 texture ints.
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*3;
      Unit2 = 1;
      Unit3 = Number0*Type0*2; }
    else {
      Unit0 = Number0*3;
      Unit1 = Number0*2;
      Unit2 = 1;
      Unit3 = Number0*4; }
    if ((Type0>=1)&&(Type0<=4)) {
      if (Vertex0!=null) {
        int[] Data0 = Primitive0.getVertexArray();
        for (int LC=0; LC<Unit0; LC++) Data0[LC] = Vertex0[LC];
      }
      if (Normal0!=null) {
        int[] Data0 = Primitive0.getNormalArray();
        for (int LC=0; LC<Unit1; LC++) Data0[LC] = Normal0[LC];
      }
      // -1 means keep the stored colour, so opaque white with all 32 bits set cannot be written
      // through this parameter.
      if (Color0!=-1) Primitive0.getColorArray()[0] = Color0;
      if ((Texture0!=null)&&(Type0<5)) {
        int[] Data0 = Primitive0.getTextureCoordArray();
        for (int LC=0; LC<Unit3; LC++) Data0[LC] = Texture0[LC];
      }
    }
    else {
      // The point-sprite path fills one 8-int record. Bits 16 to 23 and 24 to 31 of Color0 go to
      // slots 0 and 1, the low 12 bits to slot 2, and four ints of Texture0, which must not be
      // null here, to slots 3 to 6.
      int[] Data0 = Primitive0.getPointSpriteArray();
      Data0[0] = (Color0>>16)&0x000000FF;
      Data0[1] = (Color0>>24)&0x000000FF;
      Data0[2] = Color0&0x00000FFF;
      Data0[3] = Texture0[0];
      Data0[4] = Texture0[1];
      Data0[5] = Texture0[2];
      Data0[6] = Texture0[3];
      Data0[7] = 1;
    }
    // Perspective correction is switched on again after every update.
    Primitive0.setPerspectiveCorrectionEnabled(true);
  }
  /**
   * Same as the single-colour version, but with one colour per item (Number0 entries), copied from
   * the array.
   */
  static void Primitive_Update(Primitive Primitive0, int Number0, int Type0, int[] Vertex0, int[] Normal0, int[] Color0, int[] Texture0) {
    int Unit0; //Vertex
    int Unit1; //Normal
    int Unit2; //Color
    int Unit3; //Texture
    //
    if ((Type0==1)||(Type0==2)) {
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*0;
      Unit2 = Number0;
      Unit3 = Number0*Type0*0; }
    else if ((Type0==3)||(Type0==4)) {
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*3;
      Unit2 = Number0;
      Unit3 = Number0*Type0*2; }
    else {
      Unit0 = Number0*3;
      Unit1 = Number0*2;
      Unit2 = Number0;
      Unit3 = Number0*4; }
    if ((Type0>=1)&&(Type0<=4)) {
      if (Vertex0!=null) {
        int[] Data0 = Primitive0.getVertexArray();
        for (int LC=0; LC<Unit0; LC++) Data0[LC] = Vertex0[LC];
      }
      if (Normal0!=null) {
        int[] Data0 = Primitive0.getNormalArray();
        for (int LC=0; LC<Unit1; LC++) Data0[LC] = Normal0[LC];
      }
      if (Color0!=null) {
        int[] Data0 = Primitive0.getColorArray();
        for (int LC=0; LC<Unit2; LC++) Data0[LC] = Color0[LC];
      }
      if ((Texture0!=null)&&(Type0<5)) {
        int[] Data0 = Primitive0.getTextureCoordArray();
        for (int LC=0; LC<Unit3; LC++) Data0[LC] = Texture0[LC];
      }
    }
    else {
      int[] Data0 = Primitive0.getPointSpriteArray();
      for (int LC=0; LC<Number0; LC++) {
        // Each sprite gets its own 8-int record. The two byte fields of its colour value are
        // multiplied by 16 here, which the single-value Primitive_Update does not do.
        Data0[LC*8+0] = ((Color0[LC]>>16)&0x000000FF)*16;
        Data0[LC*8+1] = ((Color0[LC]>>24)&0x000000FF)*16;
        Data0[LC*8+2] = Color0[LC]&0x00000FFF;
        Data0[LC*8+3] = Texture0[LC*4+0];
        Data0[LC*8+4] = Texture0[LC*4+1];
        Data0[LC*8+5] = Texture0[LC*4+2];
        Data0[LC*8+6] = Texture0[LC*4+3];
        Data0[LC*8+7] = 1;
      }
    }
    Primitive0.setPerspectiveCorrectionEnabled(true);
  }
  /**
   * Creates and fills a Primitive in one call with one shared colour. Types 1 to 4 need Vertex0
   * and return null without it. The format flags come from which arrays are non-null, not from
   * separate switches.
   */
  static Primitive Primitive_Create(int Number0, int Type0, int[] Vertex0, int[] Normal0, int Color0, int[] Texture0, int Tile0) {
    Primitive Primitive0 = null;
    int Unit0; //Vertex
    int Unit1; //Normal
    int Unit2; //Color
    int Unit3; //Texture
    int Format0;
    //
    if ((Type0>=1)&&(Type0<=4)) {
      // Only the vertex array is required; normals, colour (-1) and texture may be left out.
      if (Vertex0==null) return(null); }
    if ((Type0==1)||(Type0==2)) {
      Format0 = 0x0400;
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*0;
      Unit2 = 1;
      Unit3 = Number0*Type0*0; }
    else if ((Type0==3)||(Type0==4)) {
      Format0 = 0;
      Format0 |= (Normal0==null)?0:0x0200;
      if (Texture0==null) {
        Format0 |= 0x0400; }
      else {
        Format0 |= 0x3000;
        if (Tile0!=0) Format0 |= 0x0010;
      }
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*3;
      Unit2 = 1;
      Unit3 = Number0*Type0*2;
    }
    else {
      Format0 = 0x1000;
      if (Tile0!=0) Format0 |= 0x0010;
      Unit0 = Number0*3;
      Unit1 = Number0*2;
      Unit2 = Number0;
      Unit3 = Number0*4;
    }
    // m_PC_FT turns the caller's 0 to 4 type into the platform's primitive type, and the format
    // flags decide which arrays the new Primitive offers for the copies below.
    Primitive0 = new Primitive(m_PC_FT[Type0], Format0, Number0);
    if (Primitive0==null) return(null);
    if ((Type0>=1)&&(Type0<=4)) {
      int[] Data0 = Primitive0.getVertexArray();
      for (int LC=0; LC<Unit0; LC++) Data0[LC] = Vertex0[LC];
      if (Normal0!=null) {
        Data0 = Primitive0.getNormalArray();
        for (int LC=0; LC<Unit1; LC++) Data0[LC] = Normal0[LC];
      }
      if (Color0!=-1) Primitive0.getColorArray()[0] = Color0;
      if ((Texture0!=null)&&(Type0<5)) {
        Data0 = Primitive0.getTextureCoordArray();
        for (int LC=0; LC<Unit3; LC++) Data0[LC] = Texture0[LC];
      }
    }
    else {
      int[] Data0 = Primitive0.getPointSpriteArray();
      // The point-sprite path takes one 8-int record: two colour bytes times 16, the low 12 bits,
      // then four texture ints.
      Data0[0] = (Color0>>16&0x000000ff)*16;
      Data0[1] = (Color0>>24&0x000000ff)*16;
      Data0[2] = Color0&0x00000fff;
      Data0[3] = Texture0[0];
      Data0[4] = Texture0[1];
      Data0[5] = Texture0[2];
      Data0[6] = Texture0[3];
      Data0[7] = 1;
    }
    Primitive0.setPerspectiveCorrectionEnabled(true);
    return(Primitive0);
  }
  /**
   * Array-colour counterpart of the creator above. It uses the 0x0800 flag and copies Number0
   * colours, and point sprites get one record per item instead of one.
   */
  static Primitive Primitive_Create(int Number0, int Type0, int[] Vertex0, int[] Normal0, int[] Color0, int[] Texture0, int Tile0) {
    Primitive Primitive0 = null;
    int Unit0; //Vertex
    int Unit1; //Normal
    int Unit2; //Color
    int Unit3; //Texture
    int Format0;
    //
    if ((Type0>=1)&&(Type0<=4)) {
      if (Vertex0==null) return(null); }
    if ((Type0==1)||(Type0==2)) {
      // 0x0800 is the per-item colour flag, which is why Unit2 is Number0 here rather than 1.
      Format0 = 0x0800;
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*0;
      Unit2 = Number0;
      Unit3 = Number0*Type0*0; }
    else if ((Type0==3)||(Type0==4)) {
      Format0 = 0;
      Format0 |= (Normal0==null)?0:0x0200;
      if (Texture0==null) {
        Format0 |= 0x0800; }
      else {
        Format0 |= 0x3000;
        if (Tile0!=0) Format0 |= 0x0010;
      }
      Unit0 = Number0*Type0*3;
      Unit1 = Number0*3;
      Unit2 = Number0;
      Unit3 = Number0*Type0*2;
    }
    else {
      Format0 = 0x3000;
      if (Tile0!=0) Format0 |= 0x0010;
      Unit0 = Number0*3;
      Unit1 = Number0*2;
      Unit2 = Number0;
      Unit3 = Number0*4;
    }
    Primitive0 = new Primitive(m_PC_FT[Type0], Format0, Number0);
    if (Primitive0==null) return(null);
    if ((Type0>=1)&&(Type0<=4)) {
      int[] Data0 = Primitive0.getVertexArray();
      for (int LC=0; LC<Unit0; LC++) Data0[LC] = Vertex0[LC];
      if (Normal0!=null) {
        Data0 = Primitive0.getNormalArray();
        for (int LC=0; LC<Unit1; LC++) Data0[LC] = Normal0[LC];
      }
      if (Color0!=null) {
        Data0 = Primitive0.getColorArray();
        for (int LC=0; LC<Unit2; LC++) Data0[LC] = Color0[LC];
      }
      if ((Texture0!=null)&&(Type0<5)) {
        Data0 = Primitive0.getTextureCoordArray();
        for (int LC=0; LC<Unit3; LC++) Data0[LC] = Texture0[LC];
      }
    }
    else {
      int[] Data0 = Primitive0.getPointSpriteArray();
      for (int LC=0; LC<Number0; LC++) {
        Data0[LC*8+0] = ((Color0[LC]>>16)&0x000000FF)*16;
        Data0[LC*8+1] = ((Color0[LC]>>24)&0x000000FF)*16;
        Data0[LC*8+2] = Color0[LC]&0x00000FFF;
        Data0[LC*8+3] = Texture0[LC*4+0];
        Data0[LC*8+4] = Texture0[LC*4+1];
        Data0[LC*8+5] = Texture0[LC*4+2];
        Data0[LC*8+6] = Texture0[LC*4+3];
        Data0[LC*8+7] = 1;
      }
    }
    Primitive0.setPerspectiveCorrectionEnabled(true);
    return(Primitive0);
  }
  /**
   * Disposes when non-null and returns null for assign-back.
   */
  static Primitive Primitive_Delete(Primitive Primitive0) {
    if (Primitive0!=null) Primitive0.dispose();
    return(null);
  }
  //----------------------------------------------------------------------------
  static Transform m_PD = new Transform();
  /**
   * Draws a primitive in screen space: optionally binds a texture, sets blending, then builds m_PD
   * from translation, rotation about Z and scale. m_PD is rebuilt from identity on every call,
   * because it is shared.
   */
  static void Primitive_Draw(Graphics3D Graphics3D0, Primitive Primitive0, Texture Texture0, int Blend0, int X0, int Y0, int Angle0, int Zoom0, int Zoom1) {
    int Trans0;
    int Blend1;
    //
    if (Texture0!=null) Primitive0.setTexture(Texture0);
    // Blend0 packs the mode in bits 0 to 3 and, for mode 4, a transparency amount in bits 8 to 15.
    // Example: 0x8004 selects mode 4 with transparency 128.
    Trans0 = (Blend0>>8)&0xFF;
    Blend1 = (Blend0)&0x0F;
    if (Blend1==0) Primitive0.setBlendMode(0);
    // Modes 1 and 4 both use blend mode 32: mode 1 with a fixed 50, mode 4 with the packed amount.
    // Modes 5 to 15 leave whatever blend setting the primitive already had.
    if (Blend1==1) {
      Primitive0.setBlendMode(32);
      Primitive0.setTransparency(50.0f); }
    if (Blend1==2) Primitive0.setBlendMode(64);
    if (Blend1==3) Primitive0.setBlendMode(0);
    if (Blend1==4) {
      Primitive0.setBlendMode(32);
      Primitive0.setTransparency(Trans0); }
    // Each step is applied only when it differs from the identity, so an unmoved, unrotated,
    // unscaled draw renders with a plain identity transform.
    m_PD.setIdentity();
    if ((X0!=0)||(Y0!=0)) m_PD.translate(X0, Y0, 0);
    // Angle0 uses 4096 units per full turn: 1024 becomes 90 degrees and 2048 becomes 180.
    if (Angle0!=0) m_PD.rotate(0.0f, 0.0f, 1.0f, (360.0f*Angle0)/4096.0f);
    // Zoom0 and Zoom1 scale X and Y with 12 fraction bits, so 4096 is 1.0 and 2048 is half
    // size. The identity case skips this call.
    if ((Zoom0!=4096)||(Zoom1!=4096)) m_PD.scale(Zoom0/4096f, Zoom1/4096f, 1.0f);
    Graphics3D0.renderObject3D(Primitive0, m_PD);
  }

  /**
   * Same blending rules as the 2D variant, but with only a translation in three axes and no
   * rotation or scale.
   */
  static void Primitive_Draw(Graphics3D Graphics3D0, Primitive Primitive0, Texture Texture0, int Blend0, int X0, int Y0, int Z0) {
    int Trans0;
    int Blend1;
    //
    if (Texture0!=null) Primitive0.setTexture(Texture0);
    Trans0 = (Blend0>>8)&0xFF;
    Blend1 = (Blend0)&0x0F;
    if (Blend1==0) Primitive0.setBlendMode(0);
    if (Blend1==1) {
      Primitive0.setBlendMode(32);
      Primitive0.setTransparency(50.0f); }
    if (Blend1==2) Primitive0.setBlendMode(64);
    if (Blend1==3) Primitive0.setBlendMode(0);
    if (Blend1==4) {
      Primitive0.setBlendMode(32);
      Primitive0.setTransparency(Trans0); }
    m_PD.setIdentity();
    if ((X0!=0)||(Y0!=0)||(Z0!=0)) m_PD.translate(X0, Y0, Z0);
    Graphics3D0.renderObject3D(Primitive0, m_PD);
  }

  //----------------------------------------------------------------------------
  //  音声管理
  //----------------------------------------------------------------------------
  static int m_Audio_Mute;
  /**
   * Number of audio tracks, fixed at 2 by Audio_Create; all per-track arrays have this length.
   */
  static int m_Audio_Track_Max;
  static AudioPresenter[] m_Audio_Track;
  static MediaSound[] m_Audio_Sound;
  /**
   * Per track, the sound slot to play next, or -1 for none. Audio_Action reads it when a track
   * finishes or is stopped.
   */
  static int[] m_Audio_Index;
  /**
   * Per track, 1 while Audio_Action has started playback and 0 after it has seen completion or a
   * stop. Audio_Play uses it to choose between starting directly and stopping first.
   */
  static int[] m_Audio_State;
  static int[] m_Audio_Volume;
  /**
   * Per track, a second volume factor in percent. The level applied is volume times fade divided
   * by 100, so 80 and 50 give 40.
   */
  static int[] m_Audio_Volume_Fade;

  /**
   * Gets one AudioPresenter per track, registers Canvas0 as its media listener, and sets attribute
   * 4, the one the volume helpers write, to 100. It also makes Size0 empty sound slots. Returns 1,
   * or 0 if any step throws.
   */
  static int Audio_Create(int Size0, EC_Canvas Canvas0) {
    m_Audio_Mute = 0;
    try {
      m_Audio_Track_Max = 2;
      m_Audio_Track = new AudioPresenter[m_Audio_Track_Max];
      m_Audio_Volume = new int[m_Audio_Track_Max];
      m_Audio_Volume_Fade = new int[m_Audio_Track_Max];
      m_Audio_Index = new int[m_Audio_Track_Max];
      m_Audio_State = new int[m_Audio_Track_Max];
      for (int LC=0; LC<m_Audio_Track_Max; LC++) {
        // Presenter LC serves track LC; Audio_Action finds the track of a callback by comparing
        // against these same objects.
        m_Audio_Track[LC] = AudioPresenter.getAudioPresenter(LC);
        m_Audio_Track[LC].setMediaListener(Canvas0);
        m_Audio_Track[LC].setAttribute(4, 100);
        m_Audio_Volume[LC] = 100;
        m_Audio_Volume_Fade[LC] = 100;
        m_Audio_Index[LC] = -1;
        m_Audio_State[LC] = 0;
      }
      // The sound slots are separate from the tracks: any slot can play on either track through
      // m_Audio_Index.
      m_Audio_Sound = new MediaSound[Size0]; }
    catch (Exception E0) {
      System.out.println("Error : Create_Audio : "+E0);
      return(0);
    }
    return(1);
  }

  /**
   * Frees all loaded sounds first, while m_Audio_Sound is still usable, then drops the per-track
   * arrays and requests a collection.
   */
  static void Audio_Delete() {
    Audio_Free();
    m_Audio_State = null;
    m_Audio_Index = null;
    m_Audio_Volume_Fade = null;
    m_Audio_Volume = null;
    m_Audio_Track = null;
    System.gc();
  }

  /**
   * Reads the whole resource into memory and loads it into slot Index0. A missing or empty
   * resource gives 0.
   */
  static int Audio_Load(int Index0, String Resource0) {
    byte[] Data0 = Resource_Get_Data(Resource0);
    if (Data0!=null) return(Audio_Load(Index0, Data0));
    return(0);
  }
  /**
   * Replaces the sound in slot Index0. An earlier sound there is released and disposed first, with
   * a collection requested, before the new one is decoded. Returns 1 on success, 0 on any
   * exception.
   */
  static int Audio_Load(int Index0, byte[] Data0) {
    try {
      if (m_Audio_Sound[Index0]!=null) {
        m_Audio_Sound[Index0].unuse();
        m_Audio_Sound[Index0].dispose();
        m_Audio_Sound[Index0] = null;
        System.gc();
      }
      m_Audio_Sound[Index0] = MediaManager.getSound(Data0);
      m_Audio_Sound[Index0].use(); }
    catch (Exception E0) {
      System.out.println("Error : Create_Audio : "+E0);
      return(0);
    }
    return(1);
  }

  /**
   * Releases every slot; empty slots are skipped by the per-slot version.
   */
  static void Audio_Free() {
    for (int LC=0; LC<m_Audio_Sound.length; LC++) Audio_Free(LC);
  }
  static void Audio_Free(int Index0) {
    if (m_Audio_Sound[Index0]!=null) {
      m_Audio_Sound[Index0].unuse();
      m_Audio_Sound[Index0].dispose();
      m_Audio_Sound[Index0] = null;
    }
  }

  /**
   * Returns the track's state: 1 after playback was started and 0 after completion or a stop.
   */
  static int Audio_Play(int Track0) {
    return(m_Audio_State[Track0]);
  }
  /**
   * Plays sound slot Index0 on Track0, or only stops the track when Index0 is -1. An idle track
   * starts at once; a busy track is stopped, and the stop callback then acts on the new index.
   */
  static void Audio_Play(int Track0, int Index0) {
    try {
      if (m_Audio_State[Track0]==0) {
        m_Audio_Index[Track0] = Index0;
        // The completion branch of Audio_Action is reused to start playback, so starting and
        // replaying share one path.
        if (Index0!=-1) Audio_Action(m_Audio_Track[Track0], 2, 0); }
      else {
        // The index is stored before stop() so that the stop callback sees the new request.
        m_Audio_Index[Track0] = Index0;
        m_Audio_Track[Track0].stop(); }
    }
    catch (Exception E0) {
      // After an exception every track is stopped, leaving the tracks silent.
      for (int LC=0; LC<m_Audio_Track_Max; LC++) {
        m_Audio_Track[LC].stop();
      }
    }
  }
  /**
   * Stopping is requested as playing slot -1, which the callbacks treat as no further playback.
   */
  static void Audio_Stop(int Track0) {
    Audio_Play(Track0, -1);
  }

  /**
   * Muting writes 0 to each track but keeps the stored volume and fade, so unmuting restores
   * volume times fade over 100.
   */
  static void Audio_Mute(int Mute0) {
    int volume;
    m_Audio_Mute = Mute0;
    for(int i=0; i<m_Audio_Track_Max; i++){
      if(0 != m_Audio_Mute){
        volume = 0;
      }else{
        volume = (m_Audio_Volume[i] * m_Audio_Volume_Fade[i]) / 100;
      }
      m_Audio_Track[i].setAttribute(4, volume);
    }
  }
  /**
   * Toggles between 0 and 1; this assumes m_Audio_Mute holds one of those two values.
   */
  static void Audio_Mute() {
    m_Audio_Mute = 1-m_Audio_Mute;
    Audio_Mute(m_Audio_Mute);
  }

  /**
   * Applies the same volume to every track.
   */
  static void Audio_Set_Volume(int Volume0) {
    for (int LC=0; LC<m_Audio_Track_Max; LC++) Audio_Set_Volume(LC, Volume0);
  }
  /**
   * The volume is always stored, but it reaches the presenter only when unmuted; while muted it
   * takes effect on the next unmute.
   */
  static void Audio_Set_Volume(int Track0, int Volume0) {
    m_Audio_Volume[Track0] = Volume0;
    if (0 == m_Audio_Mute) {
      m_Audio_Track[Track0].setAttribute(4, (m_Audio_Volume[Track0] * m_Audio_Volume_Fade[Track0]) / 100);
    }
  }

  /**
   * Applies the same fade factor to every track.
   */
  static void Audio_Set_Volume_Fade(int Volume0) {
    for (int LC=0; LC<m_Audio_Track_Max; LC++) Audio_Set_Volume_Fade(LC, Volume0);
  }
  /**
   * Same store-then-apply rule as Audio_Set_Volume, for the fade factor.
   */
  static void Audio_Set_Volume_Fade(int Track0, int Volume0) {
    m_Audio_Volume_Fade[Track0] = Volume0;
    if (0 == m_Audio_Mute) {
      m_Audio_Track[Track0].setAttribute(4, (m_Audio_Volume[Track0] * m_Audio_Volume_Fade[Track0]) / 100);
    }
  }

  /**
   * Handles events on a track's presenter: action 2 marks completion and action 3 a stop.
   * Audio_Play also calls it with action 2 to start playback. It returns at once until
   * Audio_Create has built the tracks.
   */
  static void Audio_Action(MediaPresenter MP0, int Action0, int State0) {
    int Track_ID;

    //再生停止のタイミング
    if(null == m_Audio_Track)
      return;

    try {
      // Finds the track that owns MP0. A presenter that is not one of them leaves Track_ID at
      // m_Audio_Track_Max; the array access then throws into the catch, which stops every track.
      for(Track_ID = 0; Track_ID < m_Audio_Track_Max; Track_ID ++){
        if(MP0 == m_Audio_Track[Track_ID])
          break;
      }
      // On completion with a pending slot, the track loads that sound, plays it and reapplies the
      // current volume.
      if (Action0==2) {
        //再生が完了したら呼び出される
        m_Audio_State[Track_ID] = 0;
        if (m_Audio_Index[Track_ID]!=-1) {
          m_Audio_Track[Track_ID].setSound(m_Audio_Sound[m_Audio_Index[Track_ID]]);
          m_Audio_Track[Track_ID].play();
          if (0 == m_Audio_Mute) {
            m_Audio_Track[Track_ID].setAttribute(4, (m_Audio_Volume[Track_ID] * m_Audio_Volume_Fade[Track_ID]) / 100);
          }
          m_Audio_State[Track_ID] = 1;
          // Tracks 1 and up clear their index after starting, so their sounds play once. Track 0
          // keeps its index, so each completion starts the same slot again.
          if (Track_ID>=1) m_Audio_Index[Track_ID] = -1; }
      }
      else if (Action0==3) {
        //再生が中止されたら呼び出される
        m_Audio_State[Track_ID] = 0;
        // After a stop, track 0 with a pending index calls play() again without setSound, so it
        // plays the sound the presenter already holds. Other tracks just drop their index.
        if (Track_ID==0) {
          if (m_Audio_Index[Track_ID]==-1) return;
          m_Audio_Track[Track_ID].play();
          if (0 == m_Audio_Mute) {
            m_Audio_Track[Track_ID].setAttribute(4, (m_Audio_Volume[Track_ID] * m_Audio_Volume_Fade[Track_ID]) / 100);
          }
          m_Audio_State[Track_ID] = 1; }
        else m_Audio_Index[Track_ID] = -1;
      }
    }
    catch (Exception E0) {
      // Errors while handling an event stop every track; a failure there is ignored too.
      try {
        for (int LC=0; LC<m_Audio_Track_Max; LC++){
          m_Audio_Track[LC].stop();
        }
      }catch(Exception e){
      }
    }
  }

  //----------------------------------------------------------------------------
  //  フォント変更
  //----------------------------------------------------------------------------
  static Font Font_Get(int Size0) {
    // Picks one of three platform font ids by size: the list is walked until a font's height, or
    // the width of two spaces, exceeds Size0, then it steps back one. If all three fit, the last
    // one is used.
    Font font = null;
    int i;
    int[] CR = {0x70000400, 0x70000100, 0x70000200};

    // A break at i = 0 becomes -1 after the decrement and is clamped to 0, so the first font is
    // returned even when none fit.
    for (i=0; i<CR.length; i++) {
      font = Font.getFont(CR[i]);
      int FW = font.stringWidth("  ");
      int FH = font.getHeight();
      if (FW > Size0 || FH > Size0) {
        break;
      }
    }
    i--;
    i = (0 < i) ? i : 0;

    return Font.getFont(CR[i]);
  }

  static int m_Font_Correction = 0;
  /**
   * Sets the font and stores a vertical offset that Draw_String and Draw_Character add, so callers
   * pass a top Y rather than a baseline. Example: ascent 10, descent 3 gives 10 + 1 - 1 = 10.
   */
  static void Font_Set(Graphics Graphics0, Font Font0) {
    Graphics0.setFont(Font0);
    m_Font_Correction = Font0.getAscent()+(Font0.getDescent()>>1);
    m_Font_Correction--;
  }
  static void Font_Set(Graphics Graphics0, int Size0) {
    Font_Set(Graphics0, Font_Get(Size0));
  }
  /**
   * Uses the offset from the last Font_Set, so Font_Set must run first or text is drawn with its
   * baseline at Y0.
   */
  static void Draw_String(Graphics Graphics0, int X0, int Y0, String Text0) {
    Graphics0.drawString(Text0, X0, Y0+m_Font_Correction);
  }
  static void Draw_Character(Graphics Graphics0, int X0, int Y0, char[] Array0, int Offset0, int Size0) {
    Graphics0.drawChars(Array0, X0, Y0+m_Font_Correction, Offset0, Size0);
  }

  //----------------------------------------------------------------------------
  //  半角カウンタ
  //----------------------------------------------------------------------------
  static char[] m_GLC = new char[1024];

  /**
   * Measures text in half-width cells: ASCII (0x00 to 0x7F) and half-width katakana (U+FF61 to
   * U+FF9F) count 1, every other char counts 2. Null counts 0. Example: "ab" plus two kanji gives
   * 6.
   */
  static int Get_Length(String Text0) {
    int CR;
    int ZL = 0;
    if (Text0 == null) {
      return 0;
    }else{
      CR = Text0.length();
    }
    Text0.getChars(0, CR, m_GLC, 0);
    // Chars are copied into the shared 1024-char m_GLC, so the text must be at most 1024 chars
    // long.
    for (int X0=0; X0<CR; X0++) {
      if ((m_GLC[X0]>=0x0000 && m_GLC[X0]<=0x007f) ||
          (m_GLC[X0]>=0xff61 && m_GLC[X0]<=0xff9f)) {
        ZL++;
      }else{
        ZL+=2;
      }

    }
    return ZL;
  }
  //----------------------------------------------------------------------------
  //  キー入力の操作
  //----------------------------------------------------------------------------
  static int m_Key_State = 0;
  /**
   * Stores the current key bitmask from the caller; Key_Check then tests it.
   */
  static void Key_Update(int State0) {
    m_Key_State = State0;
  }
  /**
   * Returns 1 if any bit of State0 is set in the stored mask, so one call can test for several
   * keys at once.
   */
  static int Key_Check(int State0) {
    if ((m_Key_State&State0)==0) return(0);
    return(1);
  }
  //----------------------------------------------------------------------------
  //  ソフトキーの操作
  //----------------------------------------------------------------------------
  static int m_SKCF = 0;
  /**
   * Clears both soft labels to empty text if labels were set since the last clear.
   */
  static void Soft_Key_Set() {
    if (m_SKCF!=0) {
      // The two-argument Soft_Key_Set sets m_SKCF to 1, so the flag is cleared only after this
      // call.
      Soft_Key_Set("", "");
      m_SKCF = 0;
    }
  }
  static int Soft_Key_Check() {
    return(m_SKCF);
  }
  /**
   * Entries 0 and 1 hold the current left and right labels; entries 2 and 3 hold the pair saved by
   * Soft_Key_Push.
   */
  static String[] m_SKL = new String[4];

  /**
   * A null label leaves that key's shown text unchanged, but null is still recorded, so a later
   * pop will not restore that key.
   */
  static void Soft_Key_Set(String Label0, String Label1) {
    m_SKCF = 1;
    if (Label0!=null) m_Canvas.setSoftLabel(0, Label0);
    if (Label1!=null) m_Canvas.setSoftLabel(1, Label1);
    m_SKL[0] = Label0;
    m_SKL[1] = Label1;
  }
  /**
   * Saves one pair only; a second push overwrites the first.
   */
  static void Soft_Key_Push() {
    m_SKL[2] = m_SKL[0];
    m_SKL[3] = m_SKL[1];
  }
  /**
   * Restores the saved pair; a null saved label leaves that key as it is on screen.
   */
  static void Soft_Key_Pop() {
    if (m_SKL[2]!=null) m_Canvas.setSoftLabel(0, m_SKL[2]);
    if (m_SKL[3]!=null) m_Canvas.setSoftLabel(1, m_SKL[3]);
    m_SKL[0] = m_SKL[2];
    m_SKL[1] = m_SKL[3];
  }

  //----------------------------------------------------------------------------
  //  テキスト入力
  //----------------------------------------------------------------------------
  static int[] m_TBM0 = {2, 1, 0};
  /**
   * Maps Multi0 (0 or 1) to the first imeOn mode argument; m_TBM0 above maps Type0 0, 1, 2 to 2,
   * 1, 0 for the second.
   */
  static int[] m_TBM1 = {0, 1};
  static String m_TBSD;
  static int m_TBEF;
  //
  static void Text_Box_Set(String Data0, int Type0, int Multi0) {
    // Opens the IME with Data0 as starting text and sets m_TBEF to 1, marking input as in
    // progress.
    m_TBSD = Data0;
    m_TBEF = 1;
    m_Canvas.imeOn(m_TBSD, m_TBM1[Multi0], m_TBM0[Type0]);
  }
  /**
   * Nonzero while text input is marked as in progress.
   */
  int Text_Box_Busy() {
    return(m_TBEF);
  }
  /**
   * Returns null while m_TBEF is nonzero. Otherwise it cuts the entered text to at most Size0
   * half-width cells, counted as in Get_Length, and stores the shortened text back in m_TBSD.
   */
  String Text_Box_Get(int Size0) {
    if (m_TBEF!=0) return(null);
    int CR = m_TBSD.length();
    char[] GLC0 = new char[CR];
    m_TBSD.getChars(0, CR, GLC0, 0);
    int ZL0 = 0;
    int X0;
    for (X0=0; X0<CR; X0++) {
      if ((GLC0[X0]>=0x0000 && GLC0[X0]<=0x007f) ||
          (GLC0[X0]>=0xff61 && GLC0[X0]<=0xff9f)) {
        ZL0++;
      }else{
        ZL0+=2;
      }
      // The loop stops on the char that goes over the limit, and X0 excludes it. Example: Size0 =
      // 5 and "ab" plus two kanji counts 1, 2, 4, 6, so "ab" and the first kanji are kept.
      if (ZL0>Size0) break;
    }
    m_TBSD = new String(GLC0, 0, X0);
    GLC0 = null;
    return(m_TBSD);
  }

  //----------------------------------------------------------------------------
  //  通信制御
  //----------------------------------------------------------------------------
  static HttpConnection m_HC;
  /**
   * Output stream for Network_Keep's POST body; it is closed and set back to null right after
   * writing.
   */
  static DataOutputStream m_OS;
  static DataInputStream m_IS;

  /**
   * Converts Data0 with the default encoding and sends it as query text or POST body.
   */
  static int Network_Load(String URL0, String Data0, int Mode0, byte[] Buffer0, int Size0) {
    byte[] Data1;
    //
    Data1 = Data0.getBytes();
    return(Network_Load(URL0, Data1, Data1.length, Mode0, Buffer0, Size0));
  }
  /**
   * Performs one request and copies up to Size1 bytes of a 200 response into Buffer0. Mode0 0
   * means GET with Data0 as the query string; any other value means POST with Data0 as the body.
   * Returns the bytes received; a failure or a non-OK response gives 0.
   */
  static int Network_Load(String URL0, byte[] Data0, int Size0, int Mode0, byte[] Buffer0, int Size1) {
    HttpConnection HC = null;
    DataOutputStream OS = null;
    DataInputStream IS = null;
    int Size2 = 0;
    int I;
    //
    if (Buffer0==null) return(0);
    // A null or empty buffer returns 0 at once, and Size1 is capped at the buffer's length.
    I = Buffer0.length;
    if (I==0) return(0);
    if (Size1>I) Size1 = I;
    // For GET the raw data is appended after "?" with no encoding, so it must already be valid
    // query text.
    if ((Mode0==0)&&(Size0>0)) URL0 = URL0 + "?" + (Size0>0 ? new String(Data0):"");
    try {
      HC = (HttpConnection)Connector.open(URL0, Connector.READ_WRITE, true);
      // For POST the body is written and its stream closed before connect, in the order the
      // request is sent.
      if (Mode0==0) HC.setRequestMethod(HttpConnection.GET);
      else {
        HC.setRequestMethod(HttpConnection.POST);
        OS = HC.openDataOutputStream();
        OS.write(Data0, 0, Size0);
        OS.close();
        OS = null; }
      // A ConnectionException from connect is ignored; the response code checked next decides
      // whether anything is read.
      try {
        HC.connect(); }
      catch (ConnectionException E0) {
      }
      if (HC.getResponseCode()==HttpConnection.HTTP_OK) {
        IS = HC.openDataInputStream();
        // Reads in chunks of at most 128 bytes until Size1 is reached or the stream ends. The LC
        // bound caps the loop at Size1 passes even if reads keep returning 0.
        for (int LC=0; LC<Size1; LC++) {
          I = Size1-Size2;
          if (I>128) I = 128;
          I = IS.read(Buffer0, Size2, I);
          if (I==-1) break;
          Size2 += I;
          if (Size2>=Size1) break;
        }
      }
    }
    catch (Exception E) {
    }
    // Streams and connection are closed on every path, inner first, each guarded so one failed
    // close does not skip the rest.
    try { if (IS!=null) IS.close(); } catch (Exception E) {}
    try { if (OS!=null) OS.close(); } catch (Exception E) {}
    try { if (HC!=null) HC.close(); } catch (Exception E) {}
    return(Size2);
  }

  /**
   * Opens a request like Network_Load but keeps the response stream in m_IS for the streaming
   * Network_Load. It returns 1 when the server answered 200 and the stream is open, and 0
   * otherwise.
   */
  static int Network_Keep(String URL0, byte[] Data0, int Size0, int Mode0) {
    int RC = 0;
    //
    if ((Mode0==0)&&(Size0>0)) URL0 = URL0 + "?" + (Size0>0 ? new String(Data0):"");
    // Clearing the statics first means a failure here leaves no handle from an earlier transfer.
    m_HC = null;
    m_OS = null;
    m_IS = null;
    try {
      m_HC = (HttpConnection)Connector.open(URL0, Connector.READ_WRITE, true);
      if (Mode0==0) m_HC.setRequestMethod(HttpConnection.GET);
      else {
        m_HC.setRequestMethod(HttpConnection.POST);
        m_OS = m_HC.openDataOutputStream();
        m_OS.write(Data0, 0, Size0);
        m_OS.close();
        m_OS = null; }
      // Here the response code is checked only when connect succeeds, and a ConnectionException
      // leaves RC at 0.
      try {
        m_HC.connect();
        if (m_HC.getResponseCode()==HttpConnection.HTTP_OK) {
          m_IS = m_HC.openDataInputStream();
          RC = 1; }
      }
      catch (ConnectionException E0) {
      }
    }
    catch (Exception E) {
    }
    // On failure everything opened so far is closed and nulled, so the streaming Network_Load then
    // returns -1.
    if (RC==0) {
      try { if (m_IS!=null) { m_IS.close(); m_IS = null; } } catch (Exception E) {}
      try { if (m_OS!=null) { m_OS.close(); m_OS = null; } } catch (Exception E) {}
      try { if (m_HC!=null) { m_HC.close(); m_HC = null; } } catch (Exception E) {}
    }
    return(RC);
  }

  /**
   * Reads the next part of the response opened by Network_Keep into Buffer0 at Addr0. It returns
   * the byte count, or -1 when no stream is open, the stream has ended, or a read fails.
   */
  static int Network_Load(byte[] Buffer0, int Addr0, int Size0) {
    int I = 0;
    //
    if (m_IS==null) return(-1);
    try {
      // One read call per invocation; callers loop, advancing Addr0, until -1.
      I = m_IS.read(Buffer0, Addr0, Size0); }
    catch (Exception E) {
      I = -1;
    }
    // On -1 the stream and connection are closed and nulled, so every later call returns -1 until
    // Network_Keep runs again.
    if (I==-1) {
      try { if (m_IS!=null) { m_IS.close(); m_IS = null; } } catch (Exception E) {}
      try { if (m_HC!=null) { m_HC.close(); m_HC = null; } } catch (Exception E) {}
    }
    return(I);
  }
}
