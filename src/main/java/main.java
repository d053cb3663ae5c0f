/*
 * The constructor creates the EC_Canvas from the application arguments and runs it on its own
 * thread; resume pauses the canvas if it exists.
 */
import com.nttdocomo.ui.IApplication;

public class main extends IApplication{
	static EC_Canvas	m_Canvas	= null;

	void Initialize(){
		String[] v_Args = this.getArgs();

		m_Canvas	= new EC_Canvas( this, v_Args );
		new Thread( m_Canvas ).start();
	}


	public void start(){
	}


	public void resume(){
		if( m_Canvas != null ){
			m_Canvas.System_Pause();
		}
	}


	public main(){
		Initialize();
	}

}
