/*
 * Shows a fixed help form, an introduction followed by control descriptions, with one back
 * command. The command asks GameMidlet.backRequest to rebuild the menu for the type set through
 * setType; without that call the type stays 0 and back leads to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class HelpScreen extends Form implements CommandListener {
	private GameMidlet mApp;
	private int type;
	private Command backCmd;

	/**
	 * All content is appended as plain strings in the constructor, so the text is built once per
	 * instance; GameMidlet creates a new instance on each help request.
	 */
	public HelpScreen(GameMidlet app) {
		super("\u5E2E\u52A9");
		mApp = app;
		
		backCmd = new Command("\u8FD4\u56DE",Command.BACK,1);
		// Each string ends with a newline so that the next appended item starts on its own line in
		// the form layout.
		this.append("\u6E38\u620F\u7B80\u4ECB:\n");
		this.append("\u706B\u8F66\uff0c\u66FE\u7ECF\u6EE1\u8F7D\u7740\u65E0\u6570\u4EBA\u7684\u9EC4\u91D1\u68A6\u60F3\uff0c\u5728\u5E7F\u9614\u7684\u5927\u5730\u4E0A\u7F16\u7EC7\u7740\u4E00\u4E2A\u4E2A\u795E\u8BDD\u3002\n");
		this.append("\u7F8E\u56FD\uff0C\u4E00\u4E2A\u5145\u6EE1\u673A\u9047\u548C\u8D22\u5BCC\u7684\u56FD\u5BB6\uff0c\u73B0\u5728\u7684\u4F60\uff0C\u9700\u8981\u5728\u7F8E\u56FD\u4F17\u591A\u57CE\u5E02\u95F4\u5EFA\u8BBE\u81EA\u5DF1\u7684\u94C1\u8DEF\u8FD0\u8F93\u7EBF\uff0c\u8FD9\u6837\u624D\u80FD\u83B7\u5F97\u57CE\u5E02\u95F4\u7684\u8FD0\u8425\u6743\uff0c\u62E5\u6709\u7684\u8FD0\u8425\u6743\u8D8A\u591A\uff0c\u83B7\u5F97\u7684\u8D22\u5BCC\u4E5F\u5C31\u8D8A\u591A\u3002\n");
		this.append("\u7F16\u7EC7\u81EA\u5DF1\u7684\u94C1\u8DEF\u7F51\u7EDC\uff0c\u8D62\u5F97\u66F4\u591A\u7ECF\u8425\u6743\u3001\u79EF\u7D2F\u66F4\u591A\u8D22\u5BCC\uff0c\u5EFA\u9020\u5C5E\u4E8E\u81EA\u5DF1\u7684\u94C1\u8DEF\u5E1D\u56FD\u5427\uff01\n");
		
		// A lone newline leaves a blank line between the introduction and the control section.
		this.append("\n");
		this.append("\u64CD\u4F5C\u8BF4\u660E\uff1A\n");
		// Controls are listed as pairs: a bracketed key name, then one line describing what that
		// key does.
		this.append("[\u65B9\u5411\u5DE6\u952E]\n");
		this.append("\u83DC\u5355\u6216\u9009\u6846\u5411\u5DE6\u79FB\u52A8\n");
		this.append("[\u65B9\u5411\u53F3\u952E]\n");
		this.append("\u83DC\u5355\u6216\u9009\u6846\u5411\u53F3\u79FB\u52A8\n");
		this.append("[\u65B9\u5411\u4E0A\u952E]\n");
		this.append("\u83DC\u5355\u6216\u9009\u6846\u5411\u4E0A\u79FB\u52A8\n");
		this.append("[\u65B9\u5411\u4E0B\u952E]\n");
		this.append("\u83DC\u5355\u6216\u9009\u6846\u5411\u4E0B\u79FB\u52A8\n");
		this.append("[\u6309\u952E2]\n");
		this.append("\u9009\u6846\u5411\u4E0A\u79FB\u52A8\n");
		this.append("[\u6309\u952E4]\n");
		this.append("\u9009\u6846\u5411\u5DE6\u79FB\u52A8\n");
		this.append("[\u6309\u952E6]\n");
		this.append("\u9009\u6846\u5411\u53F3\u79FB\u52A8\n");
		this.append("[\u6309\u952E8]\n");
		this.append("\u9009\u6846\u5411\u4E0B\u79FB\u52A8\n");

		this.append("[\u6309\u952E5]\n");
		this.append("\u786E\u8BA4\n");
		
		this.append("[*\u952E]\n");
		this.append("\u8FDB\u5165\u9053\u5177\u680F\n");
		
		this.append("[\u529F\u80FD\u5DE6\u952E]\n");
		this.append("\u786E\u8BA4\u952E\u6216\u6E38\u620F\u83DC\u5355\n");
		
		this.append("[\u529F\u80FD\u53F3\u952E]\n");
		this.append("\u8FD4\u56DE\n");
		
		// Back is the only command added here, so leaving this form goes through commandAction and
		// backRequest.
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
