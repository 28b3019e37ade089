/*
 * Drives the menus through the headless phone. It checks the main menu's items, Help and About
 * returning to the menu type they were opened from, the sound item's label and state flipping
 * together, and a hidden game canvas freezing its timers.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Phone {
	@Test
	public void startReachesTheMainMenuWithSevenItems() throws Exception {
		assertEquals(START + "|" + RANDOM + "|" + RANKING + "|" + SOUND_ON + "|" + HELP + "|" + ABOUT + "|" + QUIT,
				items(show(GMenuScreen.class)));
	}

	@Test
	public void helpAndAboutReturnToTheMenuTheyCameFrom() throws Exception {
		helpAndAboutReturnTo(0);
		playStage(1);
		// In play, the left soft key opens the in-game menu of type 1.
		key(LEFT_SOFT);
		menu(1);
		helpAndAboutReturnTo(1);
	}

	static void helpAndAboutReturnTo(int type) throws Exception {
		choose(HELP);
		show(HelpScreen.class);
		back();
		menu(type);
		choose(ABOUT);
		show(AboutScreen.class);
		back();
		menu(type);
	}

	@Test
	public void soundItemFlipsItsLabelAndTheSoundState() throws Exception {
		choose(SOUND_ON);
		// The sound item sits at index 3 of the main menu.
		assertEquals(SOUND_OFF, show(GMenuScreen.class).getString(3));
		assertFalse(GameMidlet.instance.getSoundState());
		choose(SOUND_OFF);
		assertEquals(SOUND_ON, show(GMenuScreen.class).getString(3));
		assertTrue(GameMidlet.instance.getSoundState());
	}

	@Test
	public void aHiddenCanvasStandsStillUntilItIsShownAgain() throws Exception {
		playStage(1);
		waitFor("the count", 5000, () -> num("pauseLeft") < 20);
		GameMidlet.instance.show(new Form("call"));
		show(Form.class);
		int left = num("pauseLeft"), counter = num("counter");
		// Neither the count nor the counter may advance while another screen is current.
		Thread.sleep(1500);
		assertEquals(left, num("pauseLeft"));
		assertEquals(counter, num("counter"));
		GameMidlet.instance.show(canvas());
		waitFor("the count to go on", 3000, () -> num("pauseLeft") < left);
	}
}
