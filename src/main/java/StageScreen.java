import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Stage list: one item a stage reached so far, 1 to mApp.getStage(). It stores the menu type it
 * was opened from so that Back rebuilds that same menu variant.
 */
class StageScreen extends List implements CommandListener {
	private GameMidlet mApp;
	private int type;
	private Command backCmd;

	public StageScreen(GameMidlet app) {
		super("\u9009\u62E9\u5173\u5361", List.IMPLICIT);
		mApp = app;
		backCmd = new Command("\u8FD4\u56DE", Command.BACK, 1);
		for(int i = 1; i <= mApp.getStage(); i++)
			this.append("\u7B2C " + i + " \u5173", null);
		this.addCommand(backCmd);
		this.setCommandListener(this);
	}

	public void setType(int t) {
		type = t;
	}

	/**
	 * Plays one stage picked at random among 1..max. The rand flag sends the player back to the
	 * main menu after it.
	 */
	public void randStage(int max) {
		mApp.setRandFlag(true);
		startStage(new Random().nextInt(max) + 1);
	}

	private void startStage(int stage) {
		mApp.setStage(stage);
		mApp.gameReadyRequest();
	}

	public void commandAction(Command c, Displayable s){
		if(c == List.SELECT_COMMAND){
			startStage(this.getSelectedIndex() + 1);
		} else if(c == backCmd) {
			mApp.backRequest(type);
		}
	}
}
