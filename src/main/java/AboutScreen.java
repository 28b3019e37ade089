/*
 * Shows a fixed information form with one back command. Pressing it asks GameMidlet.backRequest to
 * rebuild and show the menu for the stored type, which the caller sets through setType before the
 * screen is displayed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class AboutScreen extends Form implements CommandListener {
	private GameMidlet mApp;
	private Command backCmd;
	/**
	 * Menu type to return to; it stays 0, the main menu, when setType is never called.
	 */
	private int type;
	
	public AboutScreen(GameMidlet app) {
		super("\u5173\u4E8E");
		mApp = app;
		backCmd = new Command("\u8FD4\u56DE",Command.BACK,1);
		this.append("\u5E94\u7528\u7A0B\u5E8F\u540D\u79F0:\n");
    this.append("Example-\u94c1\u8def\u5e1d\u56fd\n");
    this.append("\u7248\u672c\u53f7:\n");
    this.append("1.0\n");
    this.append("\u5185\u5bb9\u63d0\u4f9b\uff1a\n");
    this.append("Example Studio\n");
    this.append("\u7f51\u5740\n");
    this.append("www.studio.example\n\n");
		this.addCommand(backCmd);
		this.setCommandListener(this);
	}
	
	public void setType(int t) {
		type = t;
	}
	
	public void commandAction(Command c, Displayable s){
		if(c == backCmd){
			mApp.backRequest(type);
		}
	}
	

}
