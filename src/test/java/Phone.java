import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the real GameMidlet in MicroEmulator's headless phone, one launch a test class (each class
 * has a JVM of its own, so the record stores start empty), and plays it with the player's keys and
 * menu commands, sent through the host's display.
 */
public abstract class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = Canvas.KEY_STAR, HASH = Canvas.KEY_POUND;
	static final int LIGHT = 0, BOMB = 1, TURNER = 2;
	static final int HORIZONAL = 11, VERTICAL = 12, LEFTDOWN = 14, RIGHTUP = 15;
	static final int QUITTING = 9, READY = 8, TOOLSEL = 7, PASSSTAGE = 6, GAMEOVER = 3, EXPIRE = 0, MAINGAME = 10;
	static final String START = "\u5F00\u59CB\u6E38\u620F", RANDOM = "\u968F\u673A\u6E38\u620F", RANKING = "\u6392\u884C\u699C",
			SOUND_ON = "\u97F3\u6548  \u5F00", SOUND_OFF = "\u97F3\u6548  \u5173", HELP = "\u6E38\u620F\u5E2E\u52A9",
			ABOUT = "\u5173\u4E8E", QUIT = "\u9000\u51FA\u6E38\u620F", CONTINUE = "\u7EE7\u7EED\u6E38\u620F",
			NEW_GAME = "\u65B0\u6E38\u620F", MAIN_MENU = "\u8FD4\u56DE\u4E3B\u83DC\u5355";

	interface Condition {
		boolean met() throws Exception;
	}

	/** Starts GameMidlet in the headless phone, on empty record stores: a first launch. */
	static void start() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
	}

	@BeforeClass
	public static void launch() throws Exception {
		start();
		waitFor("the main menu", 40000, () -> current() instanceof GMenuScreen);
	}

	/** Each test starts at the main menu; the in-game menu's "back to main menu" item leads there. */
	@Before
	public void atMainMenu() throws Exception {
		if (!(current() instanceof GMenuScreen) || type(current()) != 0)
			GameMidlet.instance.backRequest(0);
		menu(0);
	}

	static void waitFor(String what, long ms, Condition c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.met()) {
			if (System.currentTimeMillis() > end)
				fail("waited " + ms + " ms for " + what + "; showing " + current());
			Thread.sleep(20);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
	}

	static Displayable current() {
		return ended() ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	/** The host drops a MIDlet's context once the MIDlet has ended. */
	static boolean ended() {
		return GameMidlet.instance == null || MIDletBridge.getMIDletContext(GameMidlet.instance) == null;
	}

	static GameCanvas canvas() throws Exception {
		return (GameCanvas) get(GameMidlet.instance, "gameCanvas");
	}

	/** A key press, handled by the canvas before this returns. */
	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		assertTrue("the host's event thread is stuck", done.await(5, TimeUnit.SECONDS));
	}

	/** Waits for a screen of the given class, then for the host to have painted it. */
	static <T extends Displayable> T show(Class<T> type) throws Exception {
		waitFor(type.getName(), 10000, () -> type.isInstance(current()));
		Thread.sleep(100);
		return type.cast(current());
	}

	/** Waits for the menu of this type (0 the main menu, 1 and 2 the in-game menus). */
	static GMenuScreen menu(int type) throws Exception {
		waitFor("menu " + type, 10000, () -> current() instanceof GMenuScreen && type(current()) == type);
		return show(GMenuScreen.class);
	}

	/** From a menu or the stage list: start game (or new game), stage k in the list, then a key past the "go" screen. */
	static void playStage(int k) throws Exception {
		if (!(current() instanceof StageScreen))
			choose(type(current()) == 0 ? START : NEW_GAME);
		show(StageScreen.class);
		choose("\u7B2C " + k + " \u5173");
		waitFor("the go screen", 10000, () -> current() instanceof GameCanvas && (num("gameMode") == READY || num("gameMode") == MAINGAME));
		key(HASH); // the host may leave the canvas paused on the "go" screen until a key
		waitFor("the stage", 10000, () -> num("gameMode") == MAINGAME);
	}

	/** Moves the game's cursor to column x, row y with the arrow keys. */
	static void moveTo(int x, int y) throws Exception {
		while (num("cursorX") != x || num("cursorY") != y) {
			final int cx = num("cursorX"), cy = num("cursorY");
			key(cx < x ? RIGHT : cx > x ? LEFT : cy < y ? DOWN : UP);
			waitFor("the cursor to move", 2000, () -> num("cursorX") != cx || num("cursorY") != cy);
		}
	}

	/** Presses select on column x, row y and returns what the cell holds after it. */
	static int selectAt(int x, int y) throws Exception {
		moveTo(x, y);
		key(SELECT);
		return cell(x, y);
	}

	static int cell(int x, int y) throws Exception {
		return ((int[][]) get(canvas(), "railMap"))[y][x];
	}

	/** '*' opens the tool bar; down moves to LIGHT, BOMB or TURNER; select takes it. */
	static void takeTool(int tool) throws Exception {
		key(STAR);
		waitFor("the tool bar", 2000, () -> num("gameMode") == TOOLSEL);
		for (int i = 0; i < tool; i++)
			key(DOWN);
		waitFor("tool " + tool, 2000, () -> num("idxSelTool") == tool);
		key(SELECT);
		waitFor("the armed tool", 2000, () -> num("gameMode") == MAINGAME && (Boolean) get(canvas(), "isUseTool"));
	}

	/** The scores the ranking screen shows, once it shows. */
	static int[] scores() throws Exception {
		return (int[]) get(show(ScoreCanvas.class), "scores");
	}

	/** The player picks the item with this label on the list showing. */
	static void choose(String label) throws Exception {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(label)) {
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				Thread.sleep(100);
				return;
			}
		fail("no item " + label + " in " + items(list));
	}

	static void back() throws Exception {
		Displayable s = current();
		display().commandAction((Command) get(s, "backCmd"), s);
		Thread.sleep(100);
	}

	static String items(List list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
			b.append(i == 0 ? "" : "|").append(list.getString(i));
		return b.toString();
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The menu type a screen was made for. */
	static int type(Displayable screen) throws Exception {
		return ((Number) get(screen, "type")).intValue();
	}

	static int num(String name) throws Exception {
		return ((Number) get(canvas(), name)).intValue();
	}

	static String record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return new String(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}
}
