/*
 * Checks that the ranking starts empty, that scores uploaded out of order read back highest first,
 * and that reopening the ranking shows the same order.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RankingTest extends Phone {
	@Test
	public void theRankingListsUploadedScoresHighestFirstAndBackReturnsToTheMainMenu() throws Exception {
		choose(RANKING);
		assertArrayEquals(new int[0], scores());
		assertEquals("\u94C1\u8DEF\u5E1D\u56FD\u6392\u884C\u699C", current().getTitle());
		back();
		menu(0);
		new ScoreCanvas("upload", 0).setUploadRequest(120);
		new ScoreCanvas("upload", 0).setUploadRequest(450);
		ScoreCanvas last = new ScoreCanvas("upload", 0);
		last.setUploadRequest(300);
		// Each upload shows its own canvas, so only the last one is waited for.
		waitFor("the ranking", 5000, () -> current() == last);
		assertArrayEquals(new int[] {450, 300, 120}, scores());
		back();
		menu(0);
		choose(RANKING);
		assertArrayEquals(new int[] {450, 300, 120}, scores());
	}
}
