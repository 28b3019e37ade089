/*
 * Keeps a local score ranking in the record store "rank", one decimal-text record per uploaded
 * score, and shows it. setUploadRequest appends a score and then calls setRanking, which reads and
 * sorts every record before handing the canvas to GameMidlet. paint draws at most ten rows, and
 * the back command asks GameMidlet to rebuild the menu of the type given at construction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Ranking kept on the phone: record store "rank" holds each uploaded score as decimal text. The
 * canvas shows itself and paints the ten best, highest first. Back rebuilds the menu of the type
 * it was made with.
 */
class ScoreCanvas extends Canvas implements CommandListener {
	private final int RANKCOUNT = 10;
	private int type;
	private Command backCmd;
	private int[] scores;

	public ScoreCanvas(String title, int t) {
		setTitle(title);
		type = t;
		backCmd = new Command("\u8FD4\u56DE", Command.BACK, 1);
		this.addCommand(backCmd);
		this.setCommandListener(this);
	}

	public void setUploadRequest(int score) {
		try {
			RecordStore rms = RecordStore.openRecordStore("rank", true);
			byte[] b = Integer.toString(score).getBytes();
			rms.addRecord(b, 0, b.length);
			rms.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// This runs even when the write failed, so the ranking still shows whatever the store
		// holds.
		setRanking();
	}

	public void setRanking() {
		// Loading must come first: paint reads scores, which is null until loadRanking has run.
		loadRanking();
		GameMidlet.instance.show(this);
	}

	/**
	 * Reads every score and keeps them sorted highest first.
	 */
	private void loadRanking() {
		// Reset to empty so that a failed read paints no rows.
		scores = new int[0];
		try {
			RecordStore rms = RecordStore.openRecordStore("rank", true);
			int[] all = new int[rms.getNumRecords()];
			RecordEnumeration re = rms.enumerateRecords(null, null, false);
			for(int n = 0; re.hasNextElement(); n++) {
				int s = Integer.parseInt(new String(re.nextRecord()));
				int i = n;
				// This is a descending insertion sort: records 120, 450, 300 give [120], then
				// [450, 120], then [450, 300, 120]. The strict comparison leaves equal scores in
				// read order.
				for(; i > 0 && all[i - 1] < s; i--)
					all[i] = all[i - 1];
				all[i] = s;
			}
			re.destroy();
			rms.closeRecordStore();
			scores = all;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int line = f.getHeight() + 2;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.setFont(f);
		for(int i = 0; i < scores.length && i < RANKCOUNT; i++) {
			g.drawString((i + 1) + ".", 20, 4 + i * line, Graphics.TOP|Graphics.LEFT);
			g.drawString(scores[i] + "", getWidth() - 20, 4 + i * line, Graphics.TOP|Graphics.RIGHT);
		}
	}

	public void commandAction(Command c, Displayable s){
		if(c == backCmd){
			GameMidlet.instance.backRequest(type);
		}
	}
}
