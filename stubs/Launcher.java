// Stand-in for the phone's (DoJa) runtime: the handset's part of the start. It creates the
// application (class named by the first argument, default main), shows the canvas and its two
// soft-key labels in a window, and turns keyboard keys into the handset's key events.
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Launcher {
	public static void main(String[] args) throws Exception {
		IApplication.setArgs(args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
		IApplication app = (IApplication) Class.forName(args.length > 0 ? args[0] : "main").getDeclaredConstructor().newInstance();
		Canvas canvas = Display.getCurrent();
		if (!GraphicsEnvironment.isHeadless()) {
			JPanel screen = new JPanel() {
				protected void paintComponent(java.awt.Graphics g) {
					super.paintComponent(g);
					synchronized (canvas.getFrame()) {
						g.drawImage(canvas.getFrame(), 0, 0, null);
					}
					g.setColor(Color.WHITE);
					g.drawString("F1: " + canvas.getSoftLabel(0), 250, 20);
					g.drawString("F2: " + canvas.getSoftLabel(1), 250, 40);
				}
			};
			screen.setBackground(Color.DARK_GRAY);
			screen.setPreferredSize(new Dimension(360, 240));
			canvas.setFrameListener(screen::repaint);
			JFrame window = new JFrame("i-appli");
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			window.add(screen);
			window.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (key(e) >= 0) canvas.processEvent(0, key(e));
				}

				public void keyReleased(KeyEvent e) {
					if (key(e) >= 0) canvas.processEvent(1, key(e));
				}
			});
			window.addWindowFocusListener(new WindowAdapter() {
				boolean lost;

				public void windowLostFocus(WindowEvent e) {
					lost = true;
				}

				public void windowGainedFocus(WindowEvent e) {
					if (!lost) return;
					app.resume();
					canvas.processEvent(4, 0);
				}
			});
			window.pack();
			window.setVisible(true);
		}
		app.start();
	}

	/** Handset keys: digits 0-9, * 10, # 11, left 16, up 17, right 18, down 19, select (Enter) 20, soft1 (F1) 21, soft2 (F2) 22. */
	static int key(KeyEvent e) {
		char c = e.getKeyChar();
		if (c >= '0' && c <= '9') return c - '0';
		if (c == '*') return 10;
		if (c == '#') return 11;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT: return 16;
			case KeyEvent.VK_UP: return 17;
			case KeyEvent.VK_RIGHT: return 18;
			case KeyEvent.VK_DOWN: return 19;
			case KeyEvent.VK_ENTER: return 20;
			case KeyEvent.VK_F1: return 21;
			case KeyEvent.VK_F2: return 22;
			default: return -1;
		}
	}
}
