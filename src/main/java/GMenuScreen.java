/*
 * Builds an implicit list whose entries depend on the menu type. Type 0 gets the start-up entries
 * and an exit entry. Any other type gets a continue entry, a new-game entry unless the random flag
 * is set, a back command and a return-to-main-menu entry. Selections are dispatched by comparing
 * the selected entry's text with the same literals used when appending, so a label edited in one
 * place must be edited in the other. Every action is delegated to GameMidlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class GMenuScreen extends List implements CommandListener {
	private GameMidlet mApp;
	private int type;
	private Command backCmd;
	
	public GMenuScreen(GameMidlet app, int t) {
		super("\u94C1\u8DEF\u5E1D\u56FD", List.IMPLICIT);
		mApp = app;
		type = t;
		backCmd = new Command("\u8FD4\u56DE", Command.BACK, 1);
		if(t == 0) {
			this.append("\u5F00\u59CB\u6E38\u620F", null);
			this.append("\u968F\u673A\u6E38\u620F", null);
			this.append("\u6392\u884C\u699C",null);
			
		} else {
			this.append("\u7EE7\u7EED\u6E38\u620F", null);
			if(!mApp.isRandFlag())
				this.append("\u65B0\u6E38\u620F", null);
			this.addCommand(backCmd);
		}
		
		if(mApp.getSoundState())					        //sound
		  this.append("\u97F3\u6548  \u5F00",null);
		else
		this.append("\u97F3\u6548  \u5173",null);
		
		this.append("\u6E38\u620F\u5E2E\u52A9", null);
		this.append("\u5173\u4E8E",null);
		
		if(t == 0)
			this.append("\u9000\u51FA\u6E38\u620F", null);
		else
		this.append("\u8FD4\u56DE\u4E3B\u83DC\u5355", null);
		
		this.setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable s){
		if(c == List.SELECT_COMMAND){
			String str = this.getString(this.getSelectedIndex());

			if(str.equals("\u5F00\u59CB\u6E38\u620F") || str.equals("\u65B0\u6E38\u620F")){
				mApp.newGameCanvas(type); //stage
			} else if(str.equals("\u968F\u673A\u6E38\u620F")) { //rand
				mApp.randStageRequest(0);
			}else if(str.equals("\u7EE7\u7EED\u6E38\u620F")) {
				mApp.gameCanvasRequest(type);
			}else if(str.equals("\u6392\u884C\u699C")) {  //rank
				ScoreCanvas sc = new ScoreCanvas("\u94C1\u8DEF\u5E1D\u56FD\u6392\u884C\u699C",0);
				sc.setRanking();
			} else if(str.equals("\u97F3\u6548  \u5F00")) {   //sound
				
				// The sound entry's index follows from the constructor. With the random flag set,
				// only the continue entry precedes it, giving index 1. Types 1 and 2 have continue
				// and new game first, giving index 2. Type 0 has three entries before it, giving
				// index 3.
				if(mApp.isRandFlag())
				 this.set(1, "\u97F3\u6548  \u5173",null);
				else if(type == 1 || type == 2)
				this.set(2, "\u97F3\u6548  \u5173",null);
				else if(type == 0)
				this.set(3, "\u97F3\u6548  \u5173",null);

				// The label is swapped in place rather than rebuilding the list, and the opposite
				// state is then stored in the canvas through GameMidlet.
				mApp.setSoundState(false);
			} else if(str.equals("\u97F3\u6548  \u5173")) {
				
				if(mApp.isRandFlag())
				this.set(1, "\u97F3\u6548  \u5F00",null);
				else if(type == 1 || type == 2)
				this.set(2, "\u97F3\u6548  \u5F00",null);
				else if(type == 0)
				this.set(3, "\u97F3\u6548  \u5F00",null);

				mApp.setSoundState(true);
			}else if(str.equals("\u6E38\u620F\u5E2E\u52A9")) {   //help
				mApp.helpRequest(type);
			}else if(str.equals("\u5173\u4E8E")){  //about
				mApp.aboutRequest(type);
			} else if(str.equals("\u9000\u51FA\u6E38\u620F")){  //exit
				mApp.quitRequest();
			} else if(str.equals("\u8FD4\u56DE\u4E3B\u83DC\u5355")) {
				mApp.backRequest(0);
			}
		} else if(c == backCmd) {
			mApp.gameCanvasRequest(type);
		}
	}
}
