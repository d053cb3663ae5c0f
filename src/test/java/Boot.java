import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Starts the game once per test run, as the launcher does (new main(), start()), with the
 * scratchpads in a fresh folder, and plays it with the handset's keys. Every test class shares
 * the one running game, so a test reads where the game is now instead of assuming it.
 */
class Boot {
	static final int LEFT = 16, UP = 17, RIGHT = 18, DOWN = 19, SELECT = 20, SOFT1 = 21, SOFT2 = 22;

	/** The value every cl.Get_Random call draws from: 1 walks without encounters, 0 meets one. */
	static volatile int roll = 1;

	static main app;

	static synchronized void start() throws Exception {
		if (app != null) return;
		System.setProperty("scratchpad.dir", Files.createTempDirectory("scratchpad").toString());
		app = new main();
		app.start();
		until(() -> EC_Canvas.m_Scene == 0 && Ground.m_Grid_M != null && Ground.m_Event == 0, 30000);
		cl.m_Random = new Random() {
			public int nextInt() { return roll; }
		};
	}

	static void until(BooleanSupplier done) {
		until(done, 10000);
	}

	static void until(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("the game did not get there in time");
			sleep(5);
		}
	}

	static void press(int key) {
		main.m_Canvas.processEvent(0, key);
	}

	static void release(int key) {
		main.m_Canvas.processEvent(1, key);
	}

	/** Holds a key for two frames, long enough to be seen once and too short to repeat. */
	static void tap(int key) {
		press(key);
		sleep(110);
		release(key);
		sleep(60);
	}

	/** Waits until the field takes keys again: no script, menu or mid-step. */
	static void idle() {
		until(() -> EC_Canvas.m_Scene == 0 && EC_Canvas.m_Scene_Code == 1 && Ground.m_Event == 0
				&& Ground.m_Menu == 0 && (Ground.m_GCP[0].m_A & 1) == 0);
		sleep(60);
	}

	/** One step of the leader with an arrow key; fails when the step does not start. */
	static void step(int key) {
		idle();
		press(key);
		until(() -> (Ground.m_GCP[0].m_A & 1) != 0);
		release(key);
		idle();
	}

	/** Walks the leader to (x, y) on the open map by the shortest free way. */
	static void walkTo(int x, int y) {
		idle();
		int[][] from = new int[Ground.m_MY][Ground.m_MX];
		java.util.ArrayDeque<int[]> open = new java.util.ArrayDeque<>();
		open.add(new int[] {x, y});
		from[y][x] = 5;
		while (!open.isEmpty()) {
			int[] c = open.poll();
			for (int d = 0; d < 4; d++) {
				int px = c[0] - Ground.m_DAP_X[d], py = c[1] - Ground.m_DAP_Y[d];
				if (px < 0 || py < 0 || px >= Ground.m_MX || py >= Ground.m_MY || from[py][px] != 0) continue;
				if ((Ground.m_Grid_M[2][py][px] & (1 << (d * 2))) != 0 || Ground.m_Grid_M[3][c[1]][c[0]] >= 0) continue;
				from[py][px] = d + 1;
				open.add(new int[] {px, py});
			}
		}
		int[] keys = {UP, LEFT, DOWN, RIGHT};
		while (Ground.m_GCP[0].m_X != x || Ground.m_GCP[0].m_Y != y) {
			int d = from[Ground.m_GCP[0].m_Y][Ground.m_GCP[0].m_X];
			if (d == 0) fail("no way to " + x + "," + y);
			step(keys[d - 1]);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
