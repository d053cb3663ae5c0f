import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Battles met on the field, fought with select (attack, first target) until one side falls; a skill's target; an enemy's colours. */
class BattleTest {
	@BeforeAll
	static void boot() throws Exception {
		Boot.start();
	}

	@Test
	void attackingToTheEndReturnsToTheFieldAndTheNextBattleStartsAgain() {
		meet();
		assertTrue(fight(), "an enemy hit a party member");
		Boot.idle();

		meet();
		Boot.until(() -> EC_Canvas.m_Scene != 2 || Battle.m_Battle_State == 1 && Battle.m_BD_TF == 0);
		assertEquals(2, EC_Canvas.m_Scene, "the second battle waits for a command instead of ending");
		fight();
		Boot.idle();
	}

	@Test
	void aSkillsTargetStartsAtTheCentreLikeAnAttacksTarget() {
		meet();
		Boot.until(() -> Battle.m_Battle_State == 1 && Battle.m_BD_TF == 0 && Battle.m_Menu_Level == 0 && Battle.m_Menu_Step == 1);
		// Attack picks the centre enemy; the cursor moves off it, then back to the commands.
		Boot.tap(Boot.SELECT);
		int centre = Battle.m_Target_Cursor;
		try {
			Boot.tap(Boot.RIGHT);
			assertNotEquals(centre, Battle.m_Target_Cursor);
			Boot.tap(Boot.SOFT1);
			Boot.tap(Boot.DOWN);
			Boot.tap(Boot.DOWN);
			Boot.tap(Boot.SELECT);
			Boot.tap(Boot.SELECT);
			assertEquals(2, Battle.m_Menu_Level, "the skill's target is being chosen");
			assertEquals(centre, Battle.m_Target_Cursor);
		} finally {
			Boot.tap(Boot.SOFT1);
			Boot.tap(Boot.SOFT1);
			fight();
			Boot.idle();
		}
	}

	@Test
	void anEnemyComingForwardHasTheColoursOfItsStandingFigure() {
		Battle_Figure f = new Battle_Figure();
		f.Load(0);
		// Palette rows are stored blue, green, red: this entry is pure red.
		f.m_Palette[0][1] = 0x0000FF;
		Graphics g = Image.createImage(240, 240).getGraphics();
		f.Draw(g, 0, 0, 0, 0, 0);
		int standing = f.m_Color[0].getEntry(1);
		f.Draw_Ahead(g, 0, 0, 0);
		assertEquals(standing, f.m_Color[0].getEntry(1));
	}

	/**
	 * Answers every command with select until the field comes back. While a command is awaited,
	 * once the hit numbers are gone, every member's panel shows its battle HP in the bar.
	 * Returns whether a member's HP went down.
	 */
	static boolean fight() {
		boolean hit = false;
		while (true) {
			Boot.until(() -> EC_Canvas.m_Scene != 2 || Battle.m_Battle_State == 1 && Battle.m_BD_TF == 0);
			if (EC_Canvas.m_Scene != 2) return hit;
			for (int n = 0; n < EC_Canvas.m_Status.length; n++) {
				Battle_Person p = Battle.m_BP[0][n];
				if (p.m_HP >= p.m_HP_Max) continue;
				Boot.until(() -> Battle.Battle_Sprite_Check() == 0);
				Boot.sleep(120);
				assertEquals(24 * p.m_HP / p.m_HP_Max, hpBar(n, p.m_Location), "the panel shows the member's battle HP");
				hit = true;
			}
			Boot.tap(Boot.SELECT);
		}
	}

	/** Steps on the field with every roll at 0, which meets a battle. */
	static void meet() {
		Boot.walkTo(7, 7);
		Boot.roll = 0;
		Boot.press(Boot.RIGHT);
		Boot.until(() -> EC_Canvas.m_Scene == 2);
		Boot.release(Boot.RIGHT);
		Boot.roll = 1;
	}

	/** Width of the yellow HP bar in the party panel of slot n on the last frame. */
	static int hpBar(int n, int location) {
		BufferedImage frame = main.m_Canvas.getFrame();
		int y = 144 + location * 8 + 26, width = 0;
		synchronized (frame) {
			for (int x = 80 * n + 52; x < 80 * n + 76; x++) {
				int c = frame.getRGB(x, y);
				if (((c >> 16) & 0xff) >= 0x80 && ((c >> 8) & 0xff) >= 0x80 && (c & 0xff) < 0x40) width++;
			}
		}
		return width;
	}
}
