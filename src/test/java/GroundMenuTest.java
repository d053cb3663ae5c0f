import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The field menu, played with the keys on the running game; each test leaves the party as it found it. */
class GroundMenuTest {
	@BeforeAll
	static void boot() throws Exception {
		Boot.start();
	}

	/** Opens the menu from the field and waits for its input step. */
	static void open() {
		Boot.idle();
		Boot.tap(Boot.SOFT1);
		at(0, 2);
	}

	/** Waits until the menu is at this level and step (levels below the main menu count from 1). */
	static void at(int level, int step) {
		Boot.until(() -> Ground.m_Menu == 1 && Ground_Menu.m_Menu_Level == level && Ground_Menu.m_Menu_Step == step);
	}

	/** Taps a key, then waits for the level and step it leads to. */
	static void key(int key, int level, int step) {
		Boot.tap(key);
		at(level, step);
	}

	/** Moves the cursor down to row n. */
	static void row(int n) {
		for (int i = 0; i < 9 && Ground_Menu.m_CF != n; i++) Boot.tap(Boot.DOWN);
		assertEquals(n, Ground_Menu.m_CF);
	}

	/** Waits for a popup to take keys. */
	static void popup() {
		Boot.until(() -> Ground_Menu.m_Menu_Step == 400 && Ground_Menu.m_Pop_Step == 2);
	}

	@AfterEach
	void close() {
		for (int i = 0; i < 12 && Ground.m_Menu != 0; i++) {
			Boot.tap(Boot.SOFT1);
			Boot.sleep(200);
		}
		assertEquals(0, Ground.m_Menu, "soft key 1 backs out of the menu");
	}

	@Test
	void itemsSkillsEquipmentStatusFormationAndSave() throws Exception {
		open();
		// Items: the first tab opens its list at once; soft key 1 goes back to the tabs.
		key(Boot.SELECT, 2, 1);
		Boot.tap(Boot.DOWN);
		assertEquals(1, Ground_Menu.m_Item_CF[0]);
		key(Boot.SOFT1, 1, 2);
		Boot.tap(Boot.DOWN);
		assertEquals(1, Ground_Menu.m_Item_TS);
		key(Boot.SELECT, 2, 1);
		key(Boot.SOFT1, 1, 2);
		key(Boot.SOFT1, 0, 2);

		// Skills of the member in row 0: group 1 holds two, listed at level 3.
		row(1);
		key(Boot.SELECT, 1, 2);
		key(Boot.SELECT, 2, 2);
		Boot.tap(Boot.DOWN);
		key(Boot.SELECT, 3, 1);
		assertEquals(2, Party.m_Member[0].m_Skill_Max[2 - Ground_Menu.m_Tech_TS]);
		key(Boot.SOFT1, 2, 2);
		key(Boot.SOFT1, 1, 2);
		key(Boot.SOFT1, 0, 2);

		// Equipment: put the free accessory into slot 2 of member 0, then take it off again.
		Member m = Party.m_Member[0];
		int dp = m.m_DP_Max;
		row(2);
		key(Boot.SELECT, 1, 2);
		key(Boot.SELECT, 2, 2);
		row(2);
		key(Boot.SELECT, 3, 2);
		Boot.tap(Boot.SELECT);
		popup();
		assertEquals(6, m.m_Equip[2]);
		assertEquals(dp + 2, m.m_DP_Max, "the new defence is shown");
		key(Boot.SELECT, 2, 2);
		key(Boot.SELECT, 3, 2);
		Boot.tap(Boot.SELECT);
		popup();
		assertEquals(-1, m.m_Equip[2]);
		assertEquals(dp, m.m_DP_Max);
		key(Boot.SELECT, 2, 2);
		key(Boot.SOFT1, 1, 2);
		key(Boot.SOFT1, 0, 2);

		// Status of the member in row 0.
		row(3);
		key(Boot.SELECT, 1, 2);
		key(Boot.SELECT, 2, 2);
		assertEquals(0, Ground_Menu.m_AC);
		key(Boot.SOFT1, 1, 2);
		key(Boot.SOFT1, 0, 2);

		// Formation: select twice on one row flips it between front and back; rows 0 and 1 swap.
		row(4);
		key(Boot.SELECT, 1, 2);
		row(0);
		Boot.tap(Boot.SELECT);
		Boot.tap(Boot.SELECT);
		assertEquals(1, Party.m_Member[0].m_Location);
		Boot.tap(Boot.SELECT);
		Boot.tap(Boot.SELECT);
		assertEquals(0, Party.m_Member[0].m_Location);
		Boot.tap(Boot.SELECT);
		row(1);
		Boot.tap(Boot.SELECT);
		assertArrayEquals(new byte[] {1, 0, 2}, Arrays.copyOf(Party.m_Member_Set, 3));
		key(Boot.SOFT1, 0, 2);
		// Once the menu closes, the field's line shows the member now in row 0 at its head.
		close();
		assertEquals(1, Ground.m_GCP[0].m_Color);
		assertEquals(0, Ground.m_GCP[1].m_Color);
		open();

		// Save: the record in scratchpad 5 now holds the new order.
		row(8);
		Boot.tap(Boot.SELECT);
		popup();
		key(Boot.SELECT, 0, 2);
		byte[] save = Files.readAllBytes(Paths.get(System.getProperty("scratchpad.dir"), "5"));
		assertArrayEquals(new byte[] {1, 0, 2, -1}, Arrays.copyOfRange(save, 8 + 9, 8 + 13));

		// Back to the first order.
		Boot.tap(Boot.UP);
		Boot.tap(Boot.UP);
		Boot.tap(Boot.UP);
		Boot.tap(Boot.UP);
		key(Boot.SELECT, 1, 2);
		row(1);
		Boot.tap(Boot.SELECT);
		row(0);
		Boot.tap(Boot.SELECT);
		assertArrayEquals(new byte[] {0, 1, 2}, Arrays.copyOf(Party.m_Member_Set, 3));
	}

	@Test
	void afterASwapEachScreenShowsTheMemberInThePickedRow() {
		open();
		row(4);
		key(Boot.SELECT, 1, 2);
		row(0);
		Boot.tap(Boot.SELECT);
		row(1);
		Boot.tap(Boot.SELECT);
		assertEquals(1, Party.m_Member_Set[0]);
		try {
			key(Boot.SOFT1, 0, 2);
			Boot.tap(Boot.UP);
			Boot.tap(Boot.UP);
			Boot.tap(Boot.UP);
			key(Boot.SELECT, 1, 2);
			row(0);
			// Member 1 has a skill in the first group, so its list opens at once.
			key(Boot.SELECT, 3, 1);
			assertEquals(1, Ground_Menu.m_Player, "skills of the member now in row 0");
			key(Boot.SOFT1, 2, 2);
			key(Boot.SOFT1, 1, 2);
			key(Boot.SOFT1, 0, 2);

			row(3);
			key(Boot.SELECT, 1, 2);
			row(0);
			key(Boot.SELECT, 2, 2);
			assertEquals(1, Ground_Menu.m_AC, "status of the member now in row 0");
			key(Boot.SELECT, 3, 2);
			assertEquals(1, Ground_Menu.m_Player, "the skill view of that same member");
		} finally {
			close();
			byte temp = Party.m_Member_Set[0];
			Party.m_Member_Set[0] = Party.m_Member_Set[1];
			Party.m_Member_Set[1] = temp;
		}
	}

	@Test
	void selectOnATargetOrOnTheStatusSkillViewGoesBackInsteadOfLocking() {
		open();
		// Skills: row 0, group 1, the first skill, then a target.
		row(1);
		key(Boot.SELECT, 1, 2);
		key(Boot.SELECT, 2, 2);
		Boot.tap(Boot.DOWN);
		key(Boot.SELECT, 3, 1);
		key(Boot.SELECT, 4, 1);
		key(Boot.SELECT, 4, 1);
		key(Boot.SOFT1, 3, 1);
		key(Boot.SOFT1, 2, 2);
		key(Boot.SOFT1, 1, 2);
		key(Boot.SOFT1, 0, 2);

		// Status, then select on its skill view with a group that has skills.
		row(3);
		key(Boot.SELECT, 1, 2);
		key(Boot.SELECT, 2, 2);
		key(Boot.SELECT, 3, 2);
		Boot.tap(Boot.DOWN);
		assertTrue(Party.m_Member[0].m_Skill_Max[2 - Ground_Menu.m_Tech_TS] > 0);
		key(Boot.SELECT, 3, 2);
		key(Boot.SOFT1, 2, 2);
	}

	@Test
	void takingAnItemFromAnotherMemberUpdatesThatMembersStats() {
		Member a = Party.m_Member[0], b = Party.m_Member[1];
		int ap = a.m_AP_Max, weapon = a.m_AP_Equip;
		open();
		row(2);
		key(Boot.SELECT, 1, 2);
		row(1);
		key(Boot.SELECT, 2, 2);
		key(Boot.SELECT, 3, 2);
		try {
			// The list starts on member 1's own weapon; the one above is worn by member 0.
			Boot.tap(Boot.UP);
			Boot.tap(Boot.SELECT);
			popup();
			Boot.tap(Boot.UP);
			Boot.tap(Boot.SELECT);
			popup();
			assertEquals(0, b.m_Equip[0]);
			assertEquals(-1, a.m_Equip[0]);
			assertEquals(0, a.m_AP_Equip);
			assertEquals(ap - weapon, a.m_AP_Max, "member 0 lost the weapon's attack");
		} finally {
			close();
			b.Equip_Free(0);
			a.Equip_Keep(0, 0);
			b.Equip_Keep(0, 4);
			a.Make();
			b.Make();
		}
	}
}
