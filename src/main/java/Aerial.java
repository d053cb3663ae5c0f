/*
 * Shows an overhead view of the wrap-around tile map as a textured 15×15 quad mesh centred on the
 * player, with a drop shadow and a character sprite drawn over it. Create loads the images, grid
 * and mesh and takes the position from Ground. Update is then called once per frame and returns 1
 * until its three-phase sequence ends, after which Delete writes the position back to Ground and
 * releases everything. Move refreshes the mesh texture coordinates from m_Grid around the
 * position, and Draw renders using the camera height and tilt it is given. All state lives in
 * shared static fields.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.graphics3d.Fog;
import com.nttdocomo.ui.graphics3d.Graphics3D;
import com.nttdocomo.ui.graphics3d.Primitive;
import com.nttdocomo.ui.graphics3d.Texture;
import com.nttdocomo.ui.util3d.Transform;
import com.nttdocomo.ui.util3d.Vector3D;

class Aerial
{

/**
 * Phase of Update: 0 rising, 1 free movement, 2 descending; Update returns 0 only after phase 2
 * finishes.
 */
static int m_Step;
/**
 * Frame counter for phases 0 and 2, counting from 0 up to 10.
 */
static int m_Wait;

static Texture m_Texture;

static Image m_Sky;
/**
 * Tile bytes indexed [row][column], sized m_MY by m_MX from the grid_w resource.
 */
static short [] [] m_Grid;
static Image m_Char;

static int m_MX;
static int m_MY;
static int m_PX;
static int m_PY;
static int m_PD;

static int m_SX;
static int m_SY;

static Fog m_Fog;
static Transform m_Camera;
static Transform m_Object;
static Vector3D m_Tp;
static Vector3D m_Tv;
static Vector3D m_Tu;

static Primitive m_WP_N;
static Primitive m_WP_W;
static Primitive m_WP_H;
static Primitive m_WP_A;

/**
 * Corner positions of the 15×15 quads in row-major order, 12 ints per quad (4 corners × x, y, z).
 */
static int [] m_WV_N;
static int [] m_WV_W;
static int [] m_WV_H;
static int [] m_WV_A;
static int [] m_WT_N;
static int [] m_WT_W;
static int [] m_WT_H;
static int [] m_WT_A;

static void Create ()
{
	Load ();
	cl.Soft_Key_Set ("","");
	m_PX=Ground.m_PX;
	m_PY=Ground.m_PY;
	m_PD=Ground.m_PD;
	m_PD=0;
	m_Wait=0;
	m_Step=0;
}

static int Update (Graphics g)
{
	int dir=0;
	int sw=1;
	int cam_z;
	int lay;
	int fs;
	int fe;
	int fc;

	if (m_Step==0)
	{
		fc=0xffffff;

		// Camera height and tilt grow linearly over 10 frames; for example, m_Wait 5 gives cam_z
		// 4096+4096*5/10 = 6144 and lay 20.
		cam_z=4096+(8192-4096)*m_Wait/10;
		fs=11000;
		fe=13000;

		lay=0+(40-0)*m_Wait/10;

		// Turns the facing one step each frame, wrapping from 3 back to 0.
		m_PD=(m_PD+1+4)&3;
		Move (0);

		Draw (g,cam_z,lay,fs,fe,fc);

		m_Wait++;
		// Only the last frame returns here; earlier frames fall through the other phase checks and
		// return sw, which is 1.
		if(m_Wait>=10){
			m_Step++;
			cl.Soft_Key_Set ("↓地上","");
			return 1;
		}
	}
	if (m_Step==1)
	{
		dir = EC_Canvas.Key_Get ();

		if(dir==32){
			m_PD=0;
			m_Wait=0;
			m_Step++;
			cl.Soft_Key_Set ("","");
			return 1;
		}
		Move (dir);

		Draw (g,8192,40,11000,13000,0xffffff);

	}
	if (m_Step==2)
	{
		fc=0xffffff;

		// Mirrors phase 0: m_Wait 0 gives 9/10 of the rise (cam_z 7782, lay 36), and m_Wait 9
		// lands on cam_z 4096 and lay 0.
		cam_z=4096+(8192-4096)*(10-1-m_Wait)/10;
		fs=11000;
		fe=13000;
		lay=0+(40-0)*(10-1-m_Wait)/10;

		m_PD=(m_PD-1+4)&3;
		Move (0);

		Draw (g,cam_z,lay,fs,fe,fc);

		m_Wait++;
		if(m_Wait>=10){
			// A return of 0 tells the caller the sequence is over.
			sw=0;
		}else{
			sw=1;
		}
	}

	return sw;
}

static void Delete ()
{
	Ground.m_PX=m_PX;
	Ground.m_PY=m_PY;
	Ground.m_PD=m_PD;
	Free ();
}



/* ---------- リソース読み込み ---------- */

static void Load ()
{
	m_Sky=cl.Create_Image ("sky.gif");
	m_Texture=cl.Texture_Create ("world.bmp");

	Load_Grid ();
	Make_Surface ();

	m_Char=cl.Create_Image ("char_000.gif");
}

static void Load_Grid ()
{
	byte [] dat;
	int i;
	int p;

	dat=cl.Resource_Get_Data ("grid_w");
	// The first two bytes give width and height, read unsigned so each can be up to 255; tile
	// bytes follow row by row.
	m_MX=dat [0] &255;
	m_MY=dat [1] &255;

	m_Grid=new short [m_MY] [m_MX];
	p=2;
	for (i=0; i<m_MY; i++)
	{
		int x;
		for (x=0; x<m_MX; x++)
		{
			m_Grid [i] [x]=(short)(dat [p] &255);
			p++;
		}
	}
	dat=null;
	cl.GC (10);
}

/* ----- サーフェース ----- */

static void Make_Surface ()
{
	int x;
	int y;
	int a;
	m_Fog=new Fog ();
	m_Fog.setMode (81);
	m_Fog.setLinear (10000.0f,12000.0f);
	m_Fog.setColor (0xffffff);
	m_Camera=new Transform ();
	m_Object=new Transform ();
	m_Tp=new Vector3D ();
	m_Tv=new Vector3D ();
	m_Tu=new Vector3D ();
	m_WV_N=new int [15*15*4*3];
	m_WV_W=new int [15*16*4*3];
	m_WV_H=new int [16*15*4*3];
	m_WV_A=new int [16*16*4*3];
	m_WT_N=new int [15*15*4*2];
	m_WT_W=new int [15*16*4*2];
	m_WT_H=new int [16*15*4*2];
	m_WT_A=new int [16*16*4*2];
	for (y=0; y<15; y++)
	{
		for (x=0; x<15; x++)
		{
			int p;
			int l;
			int r;
			int u;
			int d;
			int u0;
			int u1;
			int v0;
			int v1;
			int h0;
			int h1;
			// Quads are 16 units wide and centred on the origin: column 0 spans -120..-104 and
			// column 14 spans 104..120, while rows run downward from +120.
			l=x*16+0-(256-16)/2;
			r=l+16;
			u=0+(256-16)/2-y*16;
			d=u-16;
			h0=0;
			h1=0;
			// 中央の列から左右へ離れるほど地面を下へ曲げる
			if (x>=0&&x<=6)
			{
				// The right edge of column x uses the same angle as the left edge of column x+1,
				// so neighbouring quads share their edge height. Both halves meet the flat column
				// 7 at angle 1024 and mirror each other.
				a=1024+4*(7-x);
				h0=EC_Canvas.Angle_Get_SIN (a);
				h1=EC_Canvas.Angle_Get_SIN (a-4);
				h0-=4096;
				h1-=4096;
			}
			if (x>=8&&x<=14)
			{
				a=1024-4*(x-7);
				h1=EC_Canvas.Angle_Get_SIN (a);
				h0=EC_Canvas.Angle_Get_SIN (a+4);
				h0-=4096;
				h1-=4096;
			}
			// Corners are stored in the order (l,u), (r,u), (r,d), (l,d); the texture block below
			// uses the same order, with 8 ints per quad.
			p=(y*15+x)*4*3;
			m_WV_N [p+0]=l;
			m_WV_N [p+1]=u;
			m_WV_N [p+2]=h0;
			m_WV_N [p+3]=r;
			m_WV_N [p+4]=u;
			m_WV_N [p+5]=h1;
			m_WV_N [p+6]=r;
			m_WV_N [p+7]=d;
			m_WV_N [p+8]=h1;
			m_WV_N [p+9]=l;
			m_WV_N [p+10]=d;
			m_WV_N [p+11]=h0;
			u0=x*16;
			u1=u0+16;
			v0=y*16;
			v1=v0+16;
			p=(y*15+x)*4*2;
			m_WT_N [p+0]=u0;
			m_WT_N [p+1]=v0;
			m_WT_N [p+2]=u1;
			m_WT_N [p+3]=v0;
			m_WT_N [p+4]=u1;
			m_WT_N [p+5]=v1;
			m_WT_N [p+6]=u0;
			m_WT_N [p+7]=v1;
		}
	}
	m_WP_N=cl.Primitive_Create (15*15,4,m_WV_N,null,-1,m_WT_N,0);
}

static void Drop_Surface ()
{
	cl.Primitive_Delete (m_WP_N);
	m_WT_A=null;
	m_WT_H=null;
	m_WT_W=null;
	m_WT_N=null;
	m_WV_A=null;
	m_WV_H=null;
	m_WV_W=null;
	m_WV_N=null;
	m_Tu=null;
	m_Tv=null;
	m_Tp=null;
	m_Object=null;
	m_Camera=null;
	m_Fog=null;
}

static void Free_Grid ()
{
	m_Grid=null;
}

static void Free ()
{
	if(m_Char!=null){
		m_Char.dispose ();
	}
	m_Char=null;
	Drop_Surface ();
	Free_Grid ();
	cl.Texture_Delete (m_Texture);
	if(m_Sky!=null){
		m_Sky.dispose ();
	}
	m_Sky=null;
}



/* ---------- 移動（グリッド） ---------- */

static void Move (int dir)
{
	int i;
	int x;

	if(dir==1){
		// Adding m_MY before taking % keeps the index non-negative, so stepping back from row 0
		// wraps to row m_MY-1.
		m_PY=(m_PY-1+m_MY)%m_MY;
		m_PD=0;
	}
	if(dir==2){
		m_PX=(m_PX-1+m_MX)%m_MX;
		m_PD=1;
	}
	if(dir==4){
		m_PY=(m_PY+1+m_MY)%m_MY;
		m_PD=2;
	}
	if(dir==8){
		m_PX=(m_PX+1+m_MX)%m_MX;
		m_PD=3;
	}

	// The window's top-left tile is 7 tiles back from the player, which places the player on the
	// centre quad.
	m_SX=(m_PX-15/2+m_MX)%m_MX;
	m_SY=(m_PY-15/2+m_MY)%m_MY;

	for (i=0; i<15; i++)
	{
		for (x=0; x<15; x++)
		{
			int p;
			int u0;
			int u1;
			int v0;
			int v1;
			int t;
			t=m_Grid [(m_SY+i)%m_MY] [(m_SX+x)%m_MX];
			// The low nibble picks the atlas column and the high nibble the row of 16-texel cells,
			// inset by one texel on each side; for example, t=0x23 gives u 49..63 and v 33..47.
			u0=(t&15)*16+1;
			u1=(u0+14);
			v0=(t&240)+1;
			v1=(v0+14);
			p=(i*15+x)*4*2;
			m_WT_N [p+0]=u0;
			m_WT_N [p+1]=v0;
			m_WT_N [p+2]=u1;
			m_WT_N [p+3]=v0;
			m_WT_N [p+4]=u1;
			m_WT_N [p+5]=v1;
			m_WT_N [p+6]=u0;
			m_WT_N [p+7]=v1;
		}
	}
	// A new primitive is built from the refreshed coordinate arrays on every call.
	m_WP_N=cl.Primitive_Create (15*15,4,m_WV_N,null,-1,m_WT_N,0);
}



/* ---------- 表示 ---------- */

static int [] m_Shadow={0,0,5,9,12,14,15,16,16,15,14,12,9,5,0,0};

static void Draw (Graphics g,int cam_z,int lay,int fs,int fe,int fc)
{
	int y;
	int d;

	g.drawImage (m_Sky,0,0,0,0,240,40);

	{
		Graphics3D g3=(Graphics3D)g;
		g3.setPerspectiveView (320.0f,32000.0f,60.0f);
		g3.setClipRectFor3D (0,0,240,240);
		g3.resetLights ();
		m_Fog.setLinear (fs,fe);
		m_Fog.setColor (fc);
		g3.setFog (m_Fog);
		// The camera sits on the z axis at cam_z, looks toward z 4096 lower, and has +y as up.
		m_Tp.set (0,0,cam_z);
		m_Tv.set (0+0,0+0,cam_z-4096);
		m_Tu.set (0*(1f/4096f),(4096)*(1f/4096f),0*(1f/4096f));
		m_Camera.lookAt (m_Tp,m_Tv,m_Tu);
		g3.setTransform (m_Camera);
		m_Object.setIdentity ();
		// The mesh is tilted by lay about the x axis and scaled by 64 before it is rendered.
		m_Object.rotate (-1,0,0,lay);
		m_Object.scale (64,64,64);
		m_WP_N.setTexture (m_Texture);
		g3.renderObject3D (m_WP_N,m_Object);
		g3.flushBuffer ();
	}

	g.setColor (Graphics.getColorOfRGB (0,0,0,128));
	// The shadow is drawn row by row using the widths in m_Shadow; each row is centred on x 120
	// across y 112..127, in half-transparent black.
	for (y=0; y<16; y++)
	{
		d=m_Shadow [y];
		if(d>0){
			g.fillRect (112+(16-d)/2,112+y,d,1);
		}
	}

	// The sprite moves up as the camera climbs (y 96 at cam_z 4096, y 32 at 8192), and its source
	// frame is offset by 48 pixels per facing.
	d=96-64*(cam_z-4096)/4096;
	g.drawImage (m_Char,112,d,m_PD*48,0,16,32);

}



}
