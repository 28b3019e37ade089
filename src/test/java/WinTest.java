import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WinTest extends Phone {
	/** Stage 1: from the start platform (0,0) down column 1, then along row 4 into the end platform (5,4) from the left. */
	static final int[][] PATH = {{1, 0, LEFTDOWN}, {1, 1, VERTICAL}, {1, 2, VERTICAL}, {1, 3, VERTICAL},
			{1, 4, RIGHTUP}, {2, 4, HORIZONAL}, {3, 4, HORIZONAL}, {4, 4, HORIZONAL}};

	@Test
	public void aPathFromStartToEndWinsTheStageAndTheNextStageFollows() throws Exception {
		playStage(1);
		int laid = 0;
		while (laid < PATH.length) {
			final int idx = num("currRailIdx");
			int next = ((int[]) get(canvas(), "railArray"))[idx];
			int[] to = spare();
			for (int[] p : PATH)
				if (p[2] == next && cell(p[0], p[1]) == 0) {
					to = p;
					laid++;
					break;
				}
			selectAt(to[0], to[1]);
			waitFor("the rail", 2000, () -> num("currRailIdx") == idx + 1);
		}
		takeTool(LIGHT);
		assertEquals(LEFTDOWN - 10, selectAt(1, 0));

		waitFor("the train to reach the start platform", 40000, () -> num("trainX") == 0);
		assertTrue(num("pauseLeft") > 0);  // the red light ahead holds the train for a 5-count
		Thread.sleep(3000);
		assertEquals(0, num("trainX"));
		waitFor("the train to pass the light", 10000, () -> num("trainX") == 1);
		assertEquals(LEFTDOWN, cell(1, 0));

		waitFor("the win screen", 40000, () -> num("gameMode") == PASSSTAGE);
		assertEquals(9 * 30 + 100 + 5 * 20, num("playerScore"));
		waitFor("stage 2", 10000, () -> canvas().getCurrStage() == 2 && num("gameMode") != PASSSTAGE);
		assertEquals("2", record("stage"));
		key(HASH);
		waitFor("stage 2 in play", 5000, () -> num("gameMode") == MAINGAME);
		key(LEFT_SOFT);
		menu(1);
		choose(NEW_GAME);
		assertEquals("\u7B2C 1 \u5173|\u7B2C 2 \u5173", items(show(StageScreen.class)));
	}

	/** An empty cell off the path and off the platforms, for a rail the path does not want. */
	static int[] spare() throws Exception {
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 6; x++) {
				boolean onPath = false;
				for (int[] p : PATH)
					onPath |= p[0] == x && p[1] == y;
				if (!onPath && cell(x, y) == 0)
					return new int[] {x, y};
			}
		throw new AssertionError("no spare cell");
	}
}
