/*
 * Plays stage 1 through the headless phone to check the stage list, the random game, where rails
 * may be laid, the three tools and the in-game menus. The tests read the canvas's fields: railMap
 * cells, railArray with currRailIdx for the queue of rails, and the tools' remaining counts. A
 * cell of 0 is empty, and the platforms at (0,0) and (5,4) read as HORIZONAL.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StageTest extends Phone {
	/** What the turner makes of each rail, from HORIZONAL on: straight ones swap, corners go round. */
	static final int[] TURNED = {12, 11, 14, 16, 13, 15};

	@Test
	public void theStageListListsTheStagesReachedAndChoosingOneStartsIt() throws Exception {
		choose(START);
		// A first launch has reached stage 1 only, so the list holds one item.
		assertEquals("\u7B2C 1 \u5173", items(show(StageScreen.class)));
		playStage(1);
		assertEquals(1, canvas().getCurrStage());
		assertFalse(GameMidlet.instance.isRandFlag());
		waitFor("the 20-count to run", 3000, () -> num("pauseLeft") < 20);
	}

	@Test
	public void backFromTheStageListReturnsToTheMenuItCameFrom() throws Exception {
		choose(START);
		show(StageScreen.class);
		back();
		menu(0);
		playStage(1);
		key(LEFT_SOFT);
		menu(1);
		choose(NEW_GAME);
		show(StageScreen.class);
		back();
		menu(1);
	}

	@Test
	public void theRandomGamePlaysAReachedStageAndItsMenuLeavesOutNewGame() throws Exception {
		choose(RANDOM);
		waitFor("the go screen", 5000, () -> current() instanceof GameCanvas && num("gameMode") == READY);
		// With only stage 1 reached, the random pick can land nowhere else.
		assertEquals(1, canvas().getCurrStage());
		assertTrue(GameMidlet.instance.isRandFlag());
		key(HASH);
		waitFor("the stage", 5000, () -> num("gameMode") == MAINGAME);
		key(LEFT_SOFT);
		assertEquals(CONTINUE + "|" + SOUND_ON + "|" + HELP + "|" + ABOUT + "|" + MAIN_MENU, items(menu(1)));
		choose(SOUND_ON);
		// The sound item is second here, since this menu leaves out New Game.
		assertEquals(SOUND_OFF, show(GMenuScreen.class).getString(1));
		assertFalse(GameMidlet.instance.getSoundState());
		choose(SOUND_OFF);
		assertTrue(GameMidlet.instance.getSoundState());
	}

	@Test
	public void railsGoOnEmptyCellsOnlyAndNeverOnAPlatform() throws Exception {
		playStage(1);
		int[] rails = (int[]) get(canvas(), "railArray");
		assertEquals(HORIZONAL, selectAt(0, 0));
		assertEquals(HORIZONAL, selectAt(5, 4));
		// Refused cells do not use up the queue, so the index stays at 0.
		assertEquals(0, num("currRailIdx"));
		assertEquals(rails[0], selectAt(2, 2));
		// A laid rail is not replaced, and only the first select at (2,2) moved the queue on, so
		// laying at (3,2) reaches index 2.
		assertEquals(rails[0], selectAt(2, 2));
		assertEquals(rails[1], selectAt(3, 2));
		assertEquals(2, num("currRailIdx"));
	}

	@Test
	public void eachToolWorksOnARailOnlyAndIsSpentAfterTwo() throws Exception {
		playStage(1);
		for (int x = 1; x <= 3; x++)
			selectAt(x, 1);
		int first = cell(1, 1), second = cell(2, 1);

		for (int tool = LIGHT; tool <= TURNER; tool++) {
			takeTool(tool);
			assertEquals(0, selectAt(4, 1));         // empty cell: refused
			takeTool(tool);
			assertEquals(HORIZONAL, selectAt(0, 0)); // platform: refused
		}
		// The refused tries left the rails untouched.
		assertEquals(first, cell(1, 1));

		takeTool(LIGHT);
		// A light takes 10 off the rail's code: a HORIZONAL 11 reads 1 when lit.
		assertEquals(first - 10, selectAt(1, 1));
		takeTool(LIGHT);
		assertEquals(first - 10, selectAt(1, 1));  // a lit rail takes no second light
		takeTool(LIGHT);
		assertEquals(second - 10, selectAt(2, 1));
		int third = cell(3, 1);
		takeTool(LIGHT);
		assertEquals(third, selectAt(3, 1));       // spent
		assertEquals(0, num("lightLeft"));

		takeTool(TURNER);
		// Turning a VERTICAL 12 looks up TURNED[1] and gives 11.
		assertEquals(TURNED[third - HORIZONAL], selectAt(3, 1));
		int turned = cell(3, 1);
		takeTool(TURNER);
		assertEquals(TURNED[turned - HORIZONAL], selectAt(3, 1));
		turned = cell(3, 1);
		takeTool(TURNER);
		assertEquals(turned, selectAt(3, 1));      // spent
		assertEquals(0, num("turnLeft"));

		takeTool(BOMB);
		// A bomb empties the cell back to 0.
		assertEquals(0, selectAt(1, 1));
		takeTool(BOMB);
		assertEquals(0, selectAt(2, 1));
		takeTool(BOMB);
		assertEquals(turned, selectAt(3, 1));      // spent
		assertEquals(0, num("bombLeft"));
	}

	@Test
	public void theRightSoftKeyPutsAnArmedToolBack() throws Exception {
		playStage(1);
		selectAt(1, 2);
		takeTool(BOMB);
		key(RIGHT_SOFT);
		// With the tool put back, select lays the next queued rail and no bomb is used.
		int next = ((int[]) get(canvas(), "railArray"))[num("currRailIdx")];
		assertEquals(next, selectAt(2, 2));
		assertEquals(2, num("bombLeft"));
	}

	@Test
	public void theInGameMenuContinuesIntoTheModeItCameFrom() throws Exception {
		playStage(1);
		key(LEFT_SOFT);
		menu(1);
		choose(CONTINUE);
		waitFor("the game", 5000, () -> current() instanceof GameCanvas && num("gameMode") == MAINGAME);
		key(STAR);
		key(LEFT_SOFT);
		// From the tool bar, the left soft key opens menu type 2, and Continue returns to the tool
		// bar rather than to play.
		menu(2);
		choose(CONTINUE);
		waitFor("the tool bar", 5000, () -> current() instanceof GameCanvas && num("gameMode") == TOOLSEL);
		key(LEFT_SOFT);
		menu(2);
		back();
		waitFor("the tool bar", 5000, () -> current() instanceof GameCanvas && num("gameMode") == TOOLSEL);
	}
}
