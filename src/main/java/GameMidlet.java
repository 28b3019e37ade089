/*
 * Creates the canvas and all screens up front, starts on the game canvas, and then switches the
 * single Display between them on requests from the screens. The menu, help, about and stage
 * screens are rebuilt on most requests, so each starts with fresh state and the int type passed to
 * it, which records which menu it returns to. Sound, random-mode and stage state live in
 * GameCanvas; this class only forwards to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Holds every screen and routes between them. instance holds the single MIDlet.
 */
public class GameMidlet extends MIDlet {
	private GameCanvas gameCanvas;
	private GMenuScreen menu;
	private HelpScreen help; 
	private AboutScreen about;
	private StageScreen stage;
	private Display display;
	public static GameMidlet instance = null;

	public GameMidlet(){
		instance = this;
		gameCanvas = new GameCanvas(this);
		menu =new GMenuScreen(this, 0);
		help = new HelpScreen(this);
		about = new AboutScreen(this);
		stage = new StageScreen(this);
		display = Display.getDisplay(this);
	}

	/**
	 * Runs on first start and on each resume from pause, and in both cases shows the resumed
	 * canvas rather than the menu.
	 */
	protected void startApp(){
		gameResumeRequest();
	}
	protected void pauseApp(){

	}
	protected void destroyApp(boolean unconditional){
		this.notifyDestroyed();
	}

	public void backRequest(int type) {
		menu = null;
		menu = new GMenuScreen(this, type);
		if(type == 0)
			setRandFlag(false);
		display.setCurrent(menu);
	}

	public void gameResumeRequest(){
		gameCanvas.setResume();
		display.setCurrent(gameCanvas);
	}

	/**
	 * Types 1 and 2 pick the canvas mode before resuming; any other value resumes the canvas in
	 * its current mode.
	 */
	public void gameCanvasRequest(int type) {
		if(type == 1)
			gameCanvas.setMainGame();
		else if(type == 2)
			gameCanvas.setToolSel();
		gameCanvas.setResume();
		display.setCurrent(gameCanvas);

	}
	public void gameReadyRequest() {
		gameCanvas.setReady();
		gameCanvas.setResume();
		display.setCurrent(gameCanvas);
	}

	public void newGameCanvas(int type){
		stage = null;
		stage = new StageScreen(this);
		stage.setType(type);
		setRandFlag(false);
		display.setCurrent(stage);

	}

	/**
	 * Unlike newGameCanvas, this reuses the existing stage screen and does not show it here; the
	 * stage screen is given the canvas's highest stage.
	 */
	public void randStageRequest(int type) {
		stage.setType(type);
		stage.randStage(gameCanvas.getMaxStage());
	}

	public void helpRequest(int type){

		help = null;
		help = new HelpScreen(this);
		help.setType(type);
		display.setCurrent(help);
	}

	public void aboutRequest(int type){
		about = null;
		about = new AboutScreen(this);
		about.setType(type);
		display.setCurrent(about);
	}

	public int getStage(){
		return gameCanvas.getMaxStage();
	}

	public void setStage(int stage) {
		gameCanvas.setStage(stage);
		display.setCurrent(gameCanvas);
	}

	public boolean getSoundState(){
		return gameCanvas.isMute();

	}

	public void setSoundState(boolean sound){
		gameCanvas.setMute(sound);
	}

	/**
	 * Exit goes through the canvas: it is flagged to quit and shown, instead of notifyDestroyed
	 * being called here.
	 */
	public void quitRequest() {
		gameCanvas.setQuit();
		gameCanvas.setResume();
		display.setCurrent(gameCanvas);
	}

	public void setRandFlag(boolean flag){
		gameCanvas.setRandFlag(flag);
	}

	public boolean isRandFlag(){
		return gameCanvas.isRandFlag();
	}

	public void show(Displayable s){
		Display.getDisplay(this).setCurrent(s);
	}

}
