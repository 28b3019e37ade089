import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The only launch that does not start inside the trial: its first launch was eight days ago. */
public class TrialTest {
	@Test
	public void aWeekAfterTheFirstLaunchTheTitleLeadsToTheExpiryScreenAndQuits() throws Exception {
		Phone.start();
		RecordStore rs = RecordStore.openRecordStore("time", true);
		byte[] b = Long.toString(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).getBytes();
		rs.addRecord(b, 0, b.length);
		rs.closeRecordStore();

		Phone.waitFor("the expiry screen", 40000, () -> Phone.num("gameMode") == Phone.EXPIRE);
		Phone.waitFor("the thanks screen", 10000, () -> Phone.num("gameMode") == Phone.QUITTING);
		Phone.waitFor("the MIDlet to end", 10000, () -> Phone.ended());
		assertEquals(null, Phone.current());
	}
}
