/*
 * Checks the field by pressing keys on the one game Boot starts, then reading Ground, Party,
 * Ground_Event and Aerial state. The tests share that game, so each first waits for idle or walks
 * to its own start cell with Boot.walkTo rather than assuming where an earlier test left the
 * party. Boot.roll stays 1 except where a battle is wanted, so ordinary steps meet none.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The field, played with the keys: boot, walking, talking, a door, the menu, flying and a battle. */
class GroundTest {
	@BeforeAll
	static void boot() throws Exception {
		Boot.start();
	}

	@Test
	void bootOpensMapZeroAndDrawsTheField() {
		Boot.idle();
		assertEquals(3, Party.m_Member_Max);
		assertTrue(Ground.m_GCS_Use[0] != 0 && Ground.m_GCS_Use[1] != 0, "the boot script places the people");
		BufferedImage frame = main.m_Canvas.getFrame();
		Set<Integer> colours = new HashSet<>();
		synchronized (frame) {
			// Samples every fourth pixel, 60 by 60 points, of the last pushed frame.
			for (int y = 0; y < 240; y += 4) for (int x = 0; x < 240; x += 4) colours.add(frame.getRGB(x, y));
		}
		assertTrue(colours.size() >= 3, "floor, wall and characters are on the screen");
	}

	@Test
	void stepsMoveTheLeaderAndTheFollowersAndWallsStopThem() {
		Boot.walkTo(7, 7);
		Boot.step(Boot.RIGHT);
		Boot.step(Boot.RIGHT);
		// Two steps right from (7,7) put the leader at (9,7) and the first follower on the cell
		// the leader just left, (8,7).
		assertEquals(9, Ground.m_GCP[0].m_X);
		assertEquals(8, Ground.m_GCP[1].m_X);
		assertEquals(7, Ground.m_GCP[1].m_Y);

		Boot.walkTo(6, 4);
		// Holding up at (6,4) starts no step because a wall is above; Update only turns the
		// leader, so the position stays and the direction becomes 0.
		Boot.press(Boot.UP);
		Boot.sleep(200);
		Boot.release(Boot.UP);
		Boot.idle();
		assertEquals(6, Ground.m_GCP[0].m_X);
		assertEquals(4, Ground.m_GCP[0].m_Y);
		assertEquals(0, Ground.m_GCP[0].m_D, "the leader turns toward the wall");
	}

	@Test
	void selectFacingAPersonShowsItsMessageUntilSelect() {
		Ground_Char_Shape a = Ground.m_GCS[0];
		// With every roll at 1 the people wander left until the wall holds them.
		Boot.until(() -> a.m_X == 1 && a.m_Y == 5 && (a.m_A & 1) == 0, 60000);
		Boot.walkTo(2, 5);
		Boot.tap(Boot.LEFT);
		Boot.tap(Boot.SELECT);
		assertEquals(1, Ground.m_Event);
		assertEquals(0x12, Ground_Event.m_Code);
		Boot.until(() -> Ground_Event.m_Move == 2);
		Boot.sleep(300);
		assertEquals(1, Ground.m_Event, "the balloon waits for select");
		// One select per message page, each sent after the balloon is ready (m_Move 2).
		for (int page = 0; page < Ground_Event.m_Message.length; page++) {
			Boot.until(() -> Ground_Event.m_Move == 2);
			Boot.tap(Boot.SELECT);
		}
		Boot.until(() -> Ground.m_Event == 0);
	}

	@Test
	void aDoorChangesTheMapAndPlacesThePartyAtTheArrival() {
		Boot.walkTo(7, 1);
		Boot.press(Boot.UP);
		Boot.until(() -> Party.m_Map_N == 1);
		Boot.release(Boot.UP);
		Boot.idle();
		assertEquals(7, Ground.m_GCP[0].m_X);
		assertEquals(14, Ground.m_GCP[0].m_Y);
		assertEquals(0, Ground.m_GCP[0].m_D);

		Boot.press(Boot.DOWN);
		Boot.until(() -> Party.m_Map_N == 0);
		Boot.release(Boot.DOWN);
		Boot.idle();
		assertEquals(7, Ground.m_GCP[0].m_X);
		assertEquals(1, Ground.m_GCP[0].m_Y);
	}

	@Test
	void softKeyOneOpensAndClosesTheMenu() {
		Boot.idle();
		Boot.tap(Boot.SOFT1);
		assertEquals(1, Ground.m_Menu);
		Boot.sleep(300);
		Boot.tap(Boot.SOFT1);
		Boot.until(() -> Ground.m_Menu == 0);
	}

	@Test
	void flyingLandsAtTheNewPlaceAndABattleComesBackToTheSamePlace() {
		Boot.walkTo(7, 7);
		Boot.tap(Boot.SOFT2);
		Boot.until(() -> EC_Canvas.m_Scene == 1 && Aerial.m_Step == 1);
		Boot.press(Boot.RIGHT);
		Boot.until(() -> Aerial.m_PX != 7);
		Boot.release(Boot.RIGHT);
		Boot.sleep(100);
		int x = Aerial.m_PX;
		Boot.tap(Boot.SOFT1);
		Boot.idle();
		assertEquals(x, Ground.m_GCP[0].m_X);
		assertEquals(7, Ground.m_GCP[0].m_Y);

		// Roll 0 makes Get_Random(16) return 0, so the first finished step right, onto x + 1,
		// starts a battle; Leave stored that cell, so the field comes back there.
		Boot.roll = 0;
		Boot.press(Boot.RIGHT);
		Boot.until(() -> EC_Canvas.m_Scene == 2);
		Boot.release(Boot.RIGHT);
		Boot.roll = 1;
		while (EC_Canvas.m_Scene != 0) Boot.tap(Boot.SELECT);
		Boot.idle();
		assertEquals(x + 1, Ground.m_GCP[0].m_X);
		assertEquals(7, Ground.m_GCP[0].m_Y);
	}

	@Test
	void everySuspendClearsTheHeldKeys() {
		Boot.idle();
		// Done twice, so clearing on resume is shown for more than the first suspend.
		for (int i = 0; i < 2; i++) {
			Boot.press(5);
			Boot.sleep(60);
			assertTrue(EC_Canvas.m_Key_State != 0);
			Boot.app.resume();
			main.m_Canvas.processEvent(4, 0);
			assertEquals(0, EC_Canvas.m_Key_State);
			Boot.release(5);
			Boot.sleep(60);
		}
	}
}
