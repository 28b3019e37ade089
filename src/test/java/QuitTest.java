/*
 * Quit shows the game canvas in QUITTING mode, which stays up past a second before the MIDlet
 * ends.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class QuitTest extends Phone {
	@Test
	public void quitShowsTheThanksScreenAndEndsTheMidlet() throws Exception {
		choose(QUIT);
		show(GameCanvas.class);
		assertEquals(QUITTING, num("gameMode"));
		Thread.sleep(1000);
		assertFalse(ended());
		waitFor("the MIDlet to end", 5000, () -> ended());
	}
}
