import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CrashTest extends Phone {
	@Test
	public void withNoRailsTheTrainCrashesAfterTheCountAndTheScoreIsUploaded() throws Exception {
		playStage(1);
		waitFor("the crash", 40000, () -> num("gameMode") == GAMEOVER);
		assertEquals(1, num("trainX"));  // through the start platform into the empty cell after it
		assertArrayEquals(new int[] {30}, scores());
		assertEquals("30", record("rank"));
	}
}
