/*
 * Runs a tile-based train game on a full-screen canvas. A background thread repaints every wait
 * milliseconds, and each paint dispatches on gameMode, advances the shared frame counter and times
 * the moves between logo, title, ready, main game, stage clear and game over. The board is a 5 by
 * 6 grid: landMap picks terrain tiles, and railMap holds the rail in each cell, placed from a
 * shuffled railArray or changed by three tools at the cursor. The train advances one cell every
 * headStateCount frames through moveTrainHead and isCrashed, which follow the rail shapes, add
 * score and end the stage on arrival or crash. The highest reached stage and a first-launch time
 * are kept in record stores, and tone sounds go through a single current-sound index.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts as its own Runnable: the thread started in initGame calls run, while key and visibility
 * events arrive on the UI thread, so both threads read and write the same game fields.
 */
public class GameCanvas extends FullCanvas implements Runnable{
	/**
	 * Current screen, one of the byte constants below; paintApplet and keyAction both switch on
	 * it, and SUSPEND has no painter, so in that mode the canvas shows only the white fill.
	 */
	private byte gameMode;
	/**
	 * Written on the UI thread by pause, keyAction and setResume and read by run on the game
	 * thread, hence volatile; while it is true run stops repainting.
	 */
	private volatile boolean bPause;
	private GameMidlet mApp;
	/**
	 * Sound plays only while this is true, as playSound checks it; initGame sets it to true.
	 */
	private boolean mute;
	private int SW,SH;
	
	/**
	 * Milliseconds per frame; screens time themselves as counter * wait, e.g. at 500 ms the logo's
	 * 5000 ms limit is reached on frame 10.
	 */
	private long wait;
	
	/**
	 * Frames painted since the last reset; paint raises it after drawing and wraps it to 0 at
	 * 32767, and mode changes reset it, so it serves as timer and animation phase of the current
	 * screen.
	 */
	private int counter = 0;

	private Thread mainThd;
	private Image logo;
	
	/**
	 * Screen states stored in gameMode; they are only compared for equality, never ordered.
	 */
	private final byte EXPIRE = 0;
	private final byte CPLOGO = 1;
	private final byte TITLE = 2;
	private final byte GAMEOVER = 3;
	private final byte GAMEEND = 4;
	private final byte SUSPEND = 5;
	private final byte PASSSTAGE = 6;
	private final byte TOOLSEL = 7;
	private final byte READY = 8;
	private final byte QUIT = 9;
	private final byte MAINGAME = 10;
	/**
	 * Fixed terrain for stage 6; stageInit assigns this array itself to landMap, and each value n
	 * draws tile bkImg[n - 1].
	 */
	public final int[][] landMap6 = new int[][]
	{
		{1,1,1,2,1,1},
		{2,1,1,1,1,1},
		{1,1,1,1,1,1},
		{1,1,2,2,1,1},
		{1,1,2,1,1,1}
	};
	public final int[][] landMap7 = new int[][]
	{
		{1,2,1,1,1,1},
		{2,1,1,1,1,2},
		{1,2,1,1,1,1},
		{1,2,1,1,2,1},
		{1,1,1,2,2,1}
	};
	public final int[][] landMap8 = new int[][]
	{
		{1,1,1,2,1,1},
		{1,1,1,2,1,1},
		{1,1,2,1,1,1},
		{1,1,2,1,1,1},
		{1,1,2,1,2,1}
	};
	/**
	 * The 30 pieces a stage offers, five of each of the six shapes; randArrangeRail shuffles a
	 * copy into railArray, so this array keeps its order.
	 */
	public final int[] allRails = new int[]
	{
		HORIZONAL,
		HORIZONAL,
		HORIZONAL,
		HORIZONAL,
		HORIZONAL,
		
		VERTICAL,
		VERTICAL,
		VERTICAL,
		VERTICAL,
		VERTICAL,
		
		RIGHTDOWN,
		RIGHTDOWN,
		RIGHTDOWN,
		RIGHTDOWN,
		RIGHTDOWN,
		
		LEFTDOWN,
		LEFTDOWN,
		LEFTDOWN,
		LEFTDOWN,
		LEFTDOWN,
		
		RIGHTUP,
		RIGHTUP,
		RIGHTUP,
		RIGHTUP,
		RIGHTUP,
		
		LEFTUP,
		LEFTUP,
		LEFTUP,
		LEFTUP,
		LEFTUP
		
	};
	/**
	 * Directions in clockwise order starting at right; they index the eight trainHeadImg images
	 * and select the slide offsets in paintTrainHead and paintTrainBody.
	 */
	private final int TRIGHT = 0;
	private final int TRIGHTDOWN = 1;
	private final int TDOWN = 2;
	private final int TLEFTDOWN = 3;
	private final int TLEFT = 4;
	private final int TLEFTUP = 5;
	private final int TUP = 6;
	private final int TRIGHTUP = 7;
	/**
	 * Number of stages; goNextStage ends the game once currStage passes it.
	 */
	private final int STAGECOUNT = 8;
	/**
	 * Pixel origin of the board: a cell is drawn at x = ROWOFFSET + col * UNITWIDTH and mostly y =
	 * 2 + row * UNITHEIGHT; both offsets also appear in sprite and layout arithmetic, so changing
	 * them moves more than the board.
	 */
	private final int ROWOFFSET = 4;
	private final int COLOFFSET = 4;
	private final int UNITWIDTH = 20;
	private final int UNITHEIGHT = 20;
	/**
	 * Terrain grid indexed [row][col], 5 by 6 for stages 1 to 5 and replaced by a fixed map for
	 * stages 6 to 8.
	 */
	private int[][] landMap;
	/**
	 * Shuffled copy of allRails; currRailIdx points at the piece the next selectRail places and
	 * paintToolBar previews.
	 */
	private int[] railArray;
	/**
	 * Rail per cell: 0 is empty, 11 to 16 are the six shapes, and 1 to 6 are the same shapes
	 * carrying a red light (shape code minus 10).
	 */
	private int[][] railMap;
	
	/**
	 * Rail shape codes; code - HORIZONAL indexes railImg, so HORIZONAL draws railImg[0] and LEFTUP
	 * railImg[5].
	 */
	private static final int HORIZONAL = 11;
	private static final int VERTICAL = 12;
	private static final int LEFTDOWN = 14;
	private static final int RIGHTDOWN = 13;
	private static final int LEFTUP = 16;
	private static final int RIGHTUP = 15;

	/**
	 * Cursor cell as column and row; moveCursor keeps it inside landMap.
	 */
	private int cursorX;
	private int cursorY;
	private int currRailIdx;
	private int startPlatRow;	
	private int startPlatCol;
	private int endPlatRow;
	private int endPlatCol;
	
	private Image startPlatImg;
	private Image endPlatImg;
	private Image cursorImg;
	private Image blankImg;
	private Image propImg;
	private Image railManImg[];
	private Image[] bombImg;
	private Image[] smogImg;
	private Image[] scoreImg;
	private Image[] bkImg;
	private Image[] railImg;
	private Image trainHeadImg[];
	private Image lightImg[];
	private Image copyRightImg;
	/**
	 * Remaining red lights; like bombLeft and turnLeft it starts at 2, isUseable refuses the tool
	 * at 0, and each unused tool adds 20 points on arrival.
	 */
	private int lightLeft;
	/**
	 * Seconds the train still waits, shown as digits beside the start platform; 20 at stage start
	 * and 5 after a red light is met.
	 */
	private int pauseLeft;
	private Image convertImg[];
	private int turnLeft;
	private Image bombToolImg;
	private int bombLeft;
	/**
	 * Frames per cell: trainHeadState runs 1..headStateCount, and the frame at headStateCount - 1
	 * steps the train into its next cell.
	 */
	private final int headStateCount = 20;
	private int trainHeadState;
	/**
	 * Frames left before moveTrainHead runs again, set to pauseLeft * 1000 / trainWait, so a 20 s
	 * wait at 100 ms per frame gives 200.
	 */
	private int pauseCounter;
	private boolean trainCrash;
	/**
	 * Frame period while the train runs; stageInit sets it to 100 and the tool and ready screens
	 * restore wait from it.
	 */
	private long trainWait;
	/**
	 * Cell of the train head; it starts one column left of the board so the first step enters the
	 * start platform.
	 */
	private int trainX;
	private int trainY;
	/**
	 * Cell the head came from; isCrashed compares it with trainX and trainY to learn the entry
	 * side, and the carriage is drawn there.
	 */
	private int oldTrainX;
	private int oldTrainY;
	/**
	 * Direction of the next cell step, only right, down, left or up; trainDirectionMax holds the
	 * head pose, diagonal on curves, shown on the frame right after a step.
	 */
	private int trainDirectionOther;
	private int trainDirectionMax;
	private boolean trainArrived;
	private int playerScore;
	private int currStage;
	private int maxStage;
	/**
	 * Copies of the head directions taken just before each step, so the carriage keeps the pose of
	 * the cell it occupies.
	 */
	private int bodyDirectionOther;	
	
	private int bodyDirectionMax;
	
	private Image[] trainBodyImg;
	
	/**
	 * Selected tool: 0 red light, 1 bomb, 2 turner; isUseTool says it is armed for the next select
	 * key.
	 */
	private int idxSelTool;
	/**
	 * Vertical spacing of the three rows of the tool screen, set once from the screen height.
	 */
	private int spaceTool;
	private final int spaceLine = 12;
	private boolean isUseTool;
	/**
	 * True while the train waits at a red light; once pauseLeft reaches 0, paintMainGame removes
	 * the light at nextX, nextY.
	 */
	private boolean isToolPause;
	private Image[] letterImg;
	/**
	 * Set by a bomb use so paintRailScreen draws the explosion frames.
	 */
	private boolean useBomb;
/**
 * Cell the train enters after its current one, set by isCrashed and used to find and later remove
 * the red light there.
 */
int nextX,  nextY;
	
	Sound sound[] ;
	/**
	 * Index of the current sound, or -1 for none; snd_stop uses it to know what to stop, and
	 * setResume restarts music only when it is -1.
	 */
	private int oldSndIdx ;
	 
	/**
	 * When set, goNextStage returns to the menu through backRequest(0) instead of advancing a
	 * stage.
	 */
	private boolean randFlag;
	
	/**
	 * Scratch values read and written only inside expire.
	 */
	private long dday;
	 private Date dd;
	 
	 private String   subDate  ; 
	
	public GameCanvas(GameMidlet m) {
		mApp = m;
		initGame();
	}
	
	public boolean isMute () {
		return mute;
	}
	
	public void setMute (boolean m) {
		mute = m;
	}
	
	/**
	 * Order matters: SW and SH must be set before spaceTool, maxStage is read before play, and the
	 * thread starts last, once the logo image and mode are in place for its first frame at 500 ms.
	 */
	private void initGame() {
		bPause=false;
		randFlag=false;
		SW = getWidth();
		SH = getHeight();		
		wait = 500;
		gameMode = CPLOGO;
		logoLoad(gameMode);
		cursorX=0;
		cursorY=0;
		mute=true;
		oldSndIdx=-1;
		initSound();
		landMap = new int[5][6];
		// E.g. on a 208-pixel-high screen (208 - 30) / 3 gives 59 pixels per tool row.
		spaceTool = (SH  - 30)/3;
		playerScore=0;
		loadStage();
		mainThd = new Thread(this);
		mainThd.start();
	}
	private void initSound()
	{
		// Index order is fixed by the callers: 0 title, 1 bomb and crash, 2 turner, 3 red light, 4
		// background tune, 5 game end.
		sound = new Sound[6];
		sound[0] = loadSound("/title.ott", Sound.FORMAT_TONE);
		sound[1] = loadSound("/bomb.ott", Sound.FORMAT_TONE); 
		sound[2] = loadSound("/worker.ott", Sound.FORMAT_TONE); 
		sound[3] = loadSound("/light.ott", Sound.FORMAT_TONE);
		sound[4] = loadSound("/bg.ott", Sound.FORMAT_TONE); 
		sound[5] = loadSound("/clear.ott", Sound.FORMAT_TONE); 
	}
	// A looping sound that is already current is not restarted; the index is remembered even when sound is off.
	private void playSound(int i, int loop) {
		if(mute&&(oldSndIdx!=i||loop!=0)){
			 // Stops the current sound first so only one tone plays at a time.
			 if(oldSndIdx!=-1){
				 snd_stop();
			 }
			 if(sound[i]!=null){
	             sound[i].setGain(100);
	             sound[i].play(loop);
	          }
		}
	 oldSndIdx=i;
	}
	
	/**
	 * Calls stop only when the current sound's getState() returns 0; oldSndIdx goes back to -1
	 * only when that Sound object exists, so a slot that failed to load leaves the index set.
	 */
	private void snd_stop() {
	if(oldSndIdx!=-1){
	
       if(sound[oldSndIdx]!=null){
             if(sound[oldSndIdx].getState()==0){

                sound[oldSndIdx].stop();
             }           
          
          oldSndIdx=-1;
       }
        }

    }
	
	
	/**
	 * Reads the whole resource in 1024-byte chunks into memory because the Sound constructor takes
	 * a byte array; an IOException is printed and yields null, which playSound then skips.
	 */
	private Sound loadSound(String name, int format) {

		Sound sound = null;

       try {

          InputStream is = getClass().getResourceAsStream(name);

          ByteArrayOutputStream bos = new ByteArrayOutputStream();

          int ch = -1;

          byte[] data =new byte[1024];

          while ((ch = is.read(data)) != -1) {

             bos.write(data, 0, ch);

          }

          is.close();

          sound = new Sound(bos.toByteArray(), format);

       } catch (IOException e) {

          e.printStackTrace();

       }

       return sound;

    }

	
	/**
	 * Record 1 of the "stage" store holds maxStage as decimal text. If reading it throws, maxStage
	 * falls back to 1 and that value is added as a new record, which in a fresh store becomes
	 * record 1 for saveStage to overwrite.
	 */
	private void loadStage() {
		
		boolean  loaded = false; 
		RecordStore rms = null;
		try {
			rms = 
				RecordStore.openRecordStore("stage", true );
			maxStage=Integer.parseInt(new String(rms.getRecord(1)));
			loaded= true;
			rms.closeRecordStore();
		}catch (RecordStoreException e) {
			e.printStackTrace();
			// A missing record 1 throws before the close above, so the store is closed here.
			if(rms != null){
				try {
					rms.closeRecordStore();
				} catch (RecordStoreException e1) {
					e1.printStackTrace();
				}
			}
		}
		if(!loaded){
			maxStage=1;
			try {
				rms = 
					RecordStore.openRecordStore("stage", true );
				byte[] b = Integer.toString(maxStage).getBytes();
				rms.addRecord(b, 0, b.length);
				rms.closeRecordStore();
			} catch (RecordStoreException e) {
				  e.printStackTrace();
			}
		}
	}
	
	/**
	 * Overwrites record 1 with maxStage as decimal text, so the record made by loadStage must
	 * already exist.
	 */
	private void saveStage()
	{
		try {
			RecordStore rms = RecordStore.openRecordStore("stage", true );
			byte[] b = Integer.toString(maxStage).getBytes();
			rms.setRecord(1, b, 0, b.length);
			rms.closeRecordStore();
		}catch (RecordStoreException e) {
			  e.printStackTrace();
		}
	}
	
	

	public int getMaxStage() {
		return maxStage;
	}
	/**
	 * Picks the overlay image for the given mode; any other mode keeps the previous logo.
	 */
	private void logoLoad(int mode) {
		switch (mode) {
		case CPLOGO:
			logo = getImage("CPLogo");
			break;
		case GAMEOVER:
			logo = getImage("lost");
			break;
		case PASSSTAGE:
			logo = getImage("win");
			break;
		case READY:
			logo = getImage("go");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads "/name.png" from the application's resources; any exception is caught and gives null.
	 */
	private Image getImage(String name) {
		Image img;
		try {
			img = Image.createImage("/"+name+".png");
		} catch (Exception e) {
			img = null;
		}
		return img;
	}


	/**
	 * counter grows only here, after drawing, so a screen entered with counter = 0 draws its first
	 * frame with 0.
	 */
	protected void paint(Graphics g) {
		paintApplet(g);
		counter ++;
		if (counter >= 32767)
			counter = 0;
		System.gc();
	}
	
	/**
	 * Clears to white, then dispatches on gameMode; GAMEOVER and PASSSTAGE reuse the main game
	 * painter, which draws their overlay and runs their timers.
	 */
	private void paintApplet(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, SW, SH);
			
			switch (gameMode) {
			case TITLE:
				paintTitle(g);
				break;
			case GAMEOVER:
				paintMainGame(g);
				break;
			case MAINGAME:
				paintMainGame(g);
				break;
			case READY:
				paintReady(g);
				break;
			case PASSSTAGE:
				paintMainGame(g);
				break;
			case TOOLSEL:
				paintTool(g);
				break;
			case QUIT:
				paintQuit(g);
				break;
			case GAMEEND:
				paintGameEnd(g);
				break;
			case CPLOGO:
				paintCPLogo(g);
				break;
			case EXPIRE:
				paintExpire(g);
				break;
			}
	}

	/**
	 * After counter passes 40 it moves to QUIT, whose own timer then closes the application.
	 */
	private void paintExpire(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int t=SH/2 - 40;
		g.drawString("您的游戏已过期",SW/2,t,Graphics.TOP|Graphics.HCENTER);
		g.drawString("如需正式版",SW/2,t+20,Graphics.TOP|Graphics.HCENTER);
		g.drawString("请联系",SW/2,t+40,Graphics.TOP|Graphics.HCENTER);
		g.drawString("publisher.example",SW/2,t+60,Graphics.TOP|Graphics.HCENTER);
		if(counter>40){
			counter=0;
			gameMode=QUIT;
		}
		
	}

	/**
	 * Calls destroyApp once counter * wait exceeds 2000 ms; with wait at 500 that happens at
	 * counter 5.
	 */
	private void paintQuit(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int t=(SH - 8)/2 - 40;
		g.drawString("感谢使用星河科",SW/2,t,Graphics.TOP|Graphics.HCENTER);
		g.drawString("技产品！",SW/2,t+20,Graphics.TOP|Graphics.HCENTER);
		g.drawString("请访问",SW/2,t+40,Graphics.TOP|Graphics.HCENTER);
		g.drawString("studio.example",SW/2,t+60,Graphics.TOP|Graphics.HCENTER);
		if(counter * wait>2000){
			mApp.destroyApp(true);
		}
		
	}

	/**
	 * Shows the empty board under the ready overlay and starts the main game after 1500 ms, i.e.
	 * at counter 16 with wait at trainWait 100.
	 */
	private void paintReady(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		paintBKScreen(g);
		paintEndPlat(g);
		paintStartPlat(g);
		paintToolBar(g);
		g.drawImage(logo, (SW - logo.getWidth()) / 2, (SH - logo.getHeight()) / 2,Graphics.TOP|Graphics.LEFT);
		if(counter * wait > 1500){
			setMainGame();
			counter=0;
		}
	}

	/**
	 * For the 6-column board x = 4 + 20 * ((6 - 4) / 2) = 24; the three tool rows sit spaceTool
	 * apart and the cursor image frames row idxSelTool.
	 */
	private void paintTool(Graphics g) {
		int x = ROWOFFSET + UNITWIDTH*((landMap[0].length - COLOFFSET)/2);
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		g.drawImage(blankImg, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
		
		paintSingleLamp(g,x,COLOFFSET);
		paintBomb(g, x, COLOFFSET + spaceTool);
		paintTurnTool(g, x, COLOFFSET + spaceTool*2);
		g.drawImage(cursorImg, x , 
				COLOFFSET+spaceTool*idxSelTool, 
				Graphics.TOP|Graphics.LEFT);
		paintToolBar(g);
	}
	/**
	 * Tool icon at x with its count and caption to the right, on two lines spaceLine pixels apart.
	 */
	private void paintBomb(Graphics g, int x, int y) {
		g.drawImage(bombToolImg, x, y, Graphics.TOP|Graphics.LEFT);
		g.drawString("炸药 * " + bombLeft,x + UNITWIDTH + 2,y,Graphics.TOP|Graphics.LEFT);
		g.drawString("炸毁铁轨",x + UNITWIDTH + 2,y + spaceLine,Graphics.TOP|Graphics.LEFT);
	}
	private void paintTurnTool(Graphics g, int x, int y) {
		// Alternates the two turner images on every frame.
		g.drawImage( convertImg[(counter % 2 )]
	         , x , y,Graphics.TOP|Graphics.LEFT);
		g.drawString("转向器 * " + turnLeft,x + UNITWIDTH + 2 ,
				y ,Graphics.TOP|Graphics.LEFT);
		g.drawString("旋转铁轨",x + UNITWIDTH + 2 ,
				y + spaceLine,Graphics.TOP|Graphics.LEFT);
	}
	private void paintSingleLamp(Graphics g, int x, int y) {
		g.drawImage(lightImg[(counter % 2 )],
				x + 5, y ,Graphics.TOP|Graphics.LEFT);
		g.drawString("红灯：" + "* "+lightLeft,
				x + UNITWIDTH + 2, y,
				 Graphics.TOP|Graphics.LEFT );
		g.drawString("临时停车",
				x + UNITWIDTH + 2, y + spaceLine,
				 Graphics.TOP|Graphics.LEFT );		
	}

	/**
	 * The rank in title[2..3] comes from playerScore: 5000 or more, 4500, 4000 and 3000 pick
	 * higher ranks, anything lower the base one, e.g. 4200 gets the 4000 rank. The train rolls
	 * right 2 pixels per frame and stops at SW - 24; after 7000 ms the score goes to a new
	 * ScoreCanvas through setUploadRequest.
	 */
	private void paintGameEnd(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		paintUselessBK(g);
		paintUselessRail(g);
		String[] title = new String[4];
		title[0] = "铁";
		title[1] = "路";
		if(playerScore >= 5000){
			title[2] = "帝";
			title[3] = "王";
		}else if(playerScore >= 4500){
			title[2] = "大";
			title[3] = "亨";
		}else if(playerScore >= 4000){
			title[2] = "富";
			title[3] = "豪";
		}else if(playerScore >= 3000){
			title[2] = "精";
			title[3] = "英";
		}else {
			title[2] = "工";
			title[3] = "人";
		}
		// counter * 20 / 10 moves the train 2 pixels per frame; the limit is SW - 4 - 20 * (6 - 4)
		// / 2 = SW - 24.
		int trainleft = ROWOFFSET + counter*UNITWIDTH/10;
		if(trainleft > SW - ROWOFFSET - UNITWIDTH*(landMap[0].length - COLOFFSET)/2)
			trainleft = SW- ROWOFFSET - UNITWIDTH*(landMap[0].length - COLOFFSET)/2;
		paintEndTrain(g, trainleft, 
				COLOFFSET + UNITHEIGHT *((landMap.length +1 )/3) + 4
		,title);
		if( counter * wait > 7000){
			counter=0;
			snd_stop();
			new ScoreCanvas("铁路帝国上传",0).setUploadRequest(playerScore);
		}
		
	}

	/**
	 * Draws the head at left and one carriage per title character to its left, title[0] farthest:
	 * with four characters x runs from left - 20 for title[3] to left - 80 for title[0]. Smoke
	 * uses smogImg[0] on frames that are multiples of 20 and otherwise smogImg[1], drifting 1
	 * pixel left per frame.
	 */
	private void paintEndTrain(Graphics g, int left, int top, String[] title) {
		g.drawImage(trainHeadImg[TRIGHT], 
				left , top,
				Graphics.TOP|Graphics.LEFT);		
		g.setColor(0xffff00);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		for(int i = title.length; i > 0; i--){
			int x = left - UNITWIDTH * (title.length - i +1 ); 
			g.drawImage(trainBodyImg[TRIGHT],
					x
					, top + 1,
					Graphics.TOP|Graphics.LEFT);
			g.drawString(title[i-1], 
					x + 2
					, top,
					Graphics.TOP|Graphics.LEFT);
		}
		
		if (counter%20 == 0) {
				g.drawImage(smogImg[0], left + 12, top + 2,
						Graphics.TOP|Graphics.LEFT);
				
			}else{
				g.drawImage(smogImg[1], left + 12 - (counter%20)* UNITWIDTH/20, top + 2, Graphics.TOP|Graphics.LEFT);
			}
		
	}

	/**
	 * Layer order matters: terrain, rails, end platform, cursor, carriage, head, then the start
	 * platform over a train still on it. paintTrainHead also advances the train, so the countdown
	 * below sees the pauseCounter it just lowered.
	 */
	private void paintMainGame(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		paintBKScreen(g);
		paintRailScreen(g);
		paintEndPlat(g);
		paintCursor(g);
		paintTrainBody(g);		
		paintTrainHead(g);
		paintStartPlat(g);
		if(pauseLeft!=0)
		{
			paintPauseLeft(g);
		}
		else
		{
			// Reached on the first frame after pauseLeft hits 0, and only for a red-light stop,
			// not for the stage-start wait.
			if(isToolPause)
			{
				// The red light is used up: turn the rail back into a plain one
				 if(railMap[nextY][nextX]<HORIZONAL&&railMap[nextY][nextX]!=0)
					  railMap[nextY][nextX]=railMap[nextY][nextX]+10;
				isToolPause=false;
			}			
		}
		paintToolBar(g);
		
	}
	/**
	 * Draws pauseLeft's digits right to left, 6 pixels apart; zero draws nothing. It drops by one
	 * when pauseCounter * wait is a multiple of 1000: at wait 100 the start wait goes from 20 to 0
	 * as pauseCounter passes 190, 180, ..., 0, ending on the frame the train may move.
	 */
	private void paintPauseLeft(Graphics g) {
		int left = pauseLeft;
		int i = 0;
		while( left > 0){
			g.drawImage(scoreImg[left%10],
					ROWOFFSET + UNITWIDTH*startPlatCol + 10 - i*6,
					2 + UNITHEIGHT*startPlatRow + 10 - 3,
					Graphics.TOP|Graphics.LEFT);
			left = left/10;
			i++;
		}
		if((pauseCounter*wait) % 1000 == 0 ) {
			pauseLeft--;
			// For a red light, 4 seconds left starts the light sound and 0 restarts the background
			// tune.
			if(isToolPause)
			{
				if(pauseLeft==4)
					playSound(3, 1);
				if(pauseLeft==0)
					playSound(4, 0);
			}
		}
	
		
	}

	/**
	 * Draws the carriage in the cell the head left, sliding trainHeadState % 20 pixels in the body
	 * direction, e.g. 7 pixels at state 7. At state headStateCount the diagonal pose is used with
	 * a fixed 1-pixel offset; image 0 is horizontal, 1 vertical, 2 and 3 the two diagonals.
	 */
	private void paintTrainBody(Graphics g) {
		int x = 0;
		int y = 0;
		int count = 0;
		int gi = 0;
		
		if(trainHeadState != headStateCount )
			gi = bodyDirectionOther;
		else
			gi = bodyDirectionMax;
		switch(gi){
			case TRIGHT:
				x = trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				y = 5 ;
				count = TRIGHT;
				break;
			case TRIGHTDOWN:
			case TLEFTUP:
				y = 1;
				x = 1;
				count = 3;
				break;
			case TDOWN:
				y = trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				x = 5;
				count = 1;
				break;
			case TLEFT:
				x = -trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				y = 5;
				count = TRIGHT;
				break;
			case TLEFTDOWN:
			case TRIGHTUP:
				x = 1;
				y = 1;
				count = 2;
				break;
			case TUP:
				y = -trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				x = 5;
				count = 1;
				break;
		}
		g.drawImage(trainBodyImg[count],
				ROWOFFSET +x +oldTrainX* UNITWIDTH,
				2 + y +oldTrainY*UNITHEIGHT ,				
		 		Graphics.TOP|Graphics.LEFT);
		
	}

	/**
	 * Draws the head and its smoke and also acts as the train's clock: each frame either calls
	 * moveTrainHead or lowers pauseCounter, then switches to PASSSTAGE or GAMEOVER when a step
	 * arrived or crashed. The diagonal pose appears only at state headStateCount, the frame right
	 * after a step; the head slides trainHeadState % 20 pixels and its smoke one pixel per three
	 * frames.
	 */
	private void paintTrainHead(Graphics g) {
		int x = 0;
		int y = 0;
		int count = 0;
		int xx = 0;
		int yy = 0;
		
		if(trainHeadState == headStateCount && !trainArrived)
			count = trainDirectionMax;
		else
			count = trainDirectionOther;
		switch(count){
			case TRIGHT:
				x = trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				y = 4 ;	
				xx = ROWOFFSET*3 - trainHeadState%headStateCount*UNITWIDTH/headStateCount/3;
				yy = 12/2;
				break;
			case TRIGHTDOWN:
			case TLEFTDOWN:
			case TLEFTUP:
			case TRIGHTUP:
				y = 1;
				x = 1;
				xx = ROWOFFSET*3/2;
				yy = 12/2;
				break;
			case TDOWN:
				y = trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				x = COLOFFSET ;
				yy = ROWOFFSET*3 - trainHeadState%headStateCount*UNITWIDTH/headStateCount/3;
				xx = 12/2;
				break;
			case TLEFT:
				x = -trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				y = 4;
				xx = -2 + trainHeadState%headStateCount*UNITWIDTH/headStateCount/3;
				yy = 12/2;
				break;
			case TUP:
				y = -trainHeadState%headStateCount*UNITWIDTH/headStateCount;
				x = COLOFFSET ;
				yy = -2 + trainHeadState%headStateCount*UNITWIDTH/headStateCount/3;
				xx = 12/2 ;
				break;
		}
		// Game over shows the lost logo, explosion frames bombImg[0] and [1] on counters 0 and 1,
		// and after 1500 ms (counter 16 at wait 100) hands the score to a new ScoreCanvas and sets
		// wait back to 500.
		if(gameMode == GAMEOVER ) {
			
			g.drawImage(logo, 
					(SW - logo.getWidth()) / 2,
					(SH - logo.getHeight()) / 2,
					Graphics.TOP|Graphics.LEFT);
			if(counter * wait > 1500 ){
				wait = 500;
				counter=0;
				snd_stop();
				new ScoreCanvas("铁路帝国上传",0).setUploadRequest(playerScore);
				
			}
			else if(counter < 2)
				g.drawImage(bombImg[counter]
						,
						ROWOFFSET + trainX*UNITWIDTH,
						2 + trainY*UNITHEIGHT
						,Graphics.TOP|Graphics.LEFT);
						
		}
		else{
			g.drawImage(trainHeadImg[count],
					ROWOFFSET+ x + trainX*UNITWIDTH,
					2 + y + trainY*UNITHEIGHT,
					Graphics.TOP|Graphics.LEFT);
			if(trainHeadState == headStateCount)
				g.drawImage(smogImg[0], 
						ROWOFFSET + xx + trainX*UNITWIDTH,
						2 + yy + trainY*UNITHEIGHT
						,Graphics.TOP|Graphics.LEFT);
			else
				g.drawImage(smogImg[1], 
						ROWOFFSET + xx + trainX*UNITWIDTH,
						2 + yy + trainY*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
				
			// goNextStage runs after READY is set, so on the last stage its GAMEEND replaces
			// READY.
			if (gameMode == PASSSTAGE){
				
				g.drawImage(logo, 
								(SW - logo.getWidth()) / 2,
								(SH - logo.getHeight()) / 2,
								Graphics.TOP|Graphics.LEFT);		
				
				if(counter * wait > 1500){
					snd_stop();
					playSound(4, 0);
					gameMode = READY;
					logoLoad(READY);
					counter=0;
					goNextStage();
				}					
			}
			else
			{
				// The train stands still while pauseCounter is non-zero; only this line lowers it,
				// once per frame.
				if(pauseCounter==0)			
					moveTrainHead();
				else
					pauseCounter--;
				if(trainArrived){
					snd_stop();
					gameMode = PASSSTAGE;
					logoLoad(gameMode);
					counter = 0;
				}
				// moveTrainHead returns right after setting either flag, so a single step sets at
				// most one of them.
				if(trainCrash){
					gameMode = GAMEOVER;	
					logoLoad(gameMode);
					counter = 0;
				}							
			}
		}
		
	}
	/**
	 * Draws the top strip, the tool panel under the board at y = 4 + 5 * 20 = 104, the next rail
	 * railArray[currRailIdx] at (66, 105) and the score right to left from x = 115; a score of 0
	 * shows no digits.
	 */
	private void paintToolBar(Graphics g) {
		int num=playerScore ;
		
		g.drawImage(blankImg, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.drawImage(propImg, 0, ROWOFFSET + railMap.length*UNITHEIGHT, Graphics.TOP|Graphics.LEFT);
		g.drawImage(railImg[railArray[currRailIdx] - HORIZONAL]
				, 66, 5 + railMap.length*UNITHEIGHT, Graphics.TOP|Graphics.LEFT);
		
		
		int i  = 0;
		while( num > 0){
			g.drawImage(scoreImg[num%10]
					,
					 115 - (i ++)*6,
					(landMap.length)*UNITHEIGHT + 3*COLOFFSET, 
					Graphics.TOP|Graphics.LEFT);
			num/=10;
		}
	}

	/**
	 * An armed tool shows its icon on the cursor cell; otherwise the worker image switches every 5
	 * frames through (counter / 5) % 2.
	 */
	private void paintCursor(Graphics g) {
		g.drawImage(cursorImg,
				ROWOFFSET + cursorX*UNITWIDTH,
				2 + cursorY*UNITHEIGHT,
				Graphics.TOP|Graphics.LEFT);
		if(isUseTool){
			switch(idxSelTool){
			case 0:
				g.drawImage(lightImg[0],
						ROWOFFSET + cursorX*UNITWIDTH + 5,
						2 + cursorY*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
				break;
			case 1:
				g.drawImage(bombToolImg, 
						ROWOFFSET + cursorX*UNITWIDTH,
						2 + cursorY*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
				break;
			case 2:
				g.drawImage(convertImg[0],
						ROWOFFSET + cursorX*UNITWIDTH,
						2 + cursorY*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
				break;
			}
			
		}else{
			g.drawImage(railManImg[(counter/5)%2]
					,
					ROWOFFSET + cursorX*UNITWIDTH,
					2 + cursorY*UNITHEIGHT,
					Graphics.TOP|Graphics.LEFT);
		}
	}

	private void paintEndPlat(Graphics g) {
		g.drawImage(endPlatImg, 
				ROWOFFSET + endPlatCol*UNITWIDTH,
				2 + UNITHEIGHT*endPlatRow,
				Graphics.TOP|Graphics.LEFT);
	}

	private void paintStartPlat(Graphics g) {
		g.drawImage(startPlatImg, 
				ROWOFFSET + startPlatCol*UNITWIDTH,
				2 + UNITHEIGHT*startPlatRow,
				Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Terrain value n draws bkImg[n - 1], so landMap values must stay in 1..5.
	 */
	private void paintBKScreen(Graphics g) {
		for(int y = 0; y < landMap.length; y++)
		{
			for(int x = 0; x < landMap[0].length; x++)
			{
				g.drawImage(bkImg[landMap[y][x] - 1]
						,
						ROWOFFSET + (x)*UNITWIDTH , 2 + y*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
			}
		}
		   
	}
	/**
	 * Backdrop for the title and end screens: one row more than the board, all bkImg[0], starting
	 * at y = COLOFFSET instead of 2.
	 */
	private void paintUselessBK(Graphics g) {
		for(int y = 0; y < landMap.length + 1; y++)
		{
			for(int x = 0; x < landMap[0].length; x++)
			{
				g.drawImage(bkImg[0],
						ROWOFFSET + (x)*UNITWIDTH , 
						COLOFFSET + y*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	/**
	 * One horizontal track row at board row (5 + 1) / 3 = 2, y = 4 + 40 = 44, for the title and
	 * end trains to run on.
	 */
	private void paintUselessRail(Graphics g) {
			for(int x = 0; x < landMap[0].length; x++){
				g.drawImage(railImg[0],
						
						ROWOFFSET + (x)*UNITWIDTH, 
								COLOFFSET + ((landMap.length +1 )/3)*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
		}		
	}
	/**
	 * The head is drawn only while left < SW - 14, so once paintTitle holds left at SW - 14 only
	 * the letters remain. The letters sit space pixels apart to the left, title[3] nearest the
	 * head, and stop moving once left reaches SW - 4 - 20 * (6 - 5) / 2 = SW - 14.
	 */
	private void paintUselessTrain(Graphics g, int left, int top, int[] title
			,int space
			) {
		
		if(left < SW - ROWOFFSET - 10){
		g.drawImage(trainHeadImg[TRIGHT], 
				left , top,
				Graphics.TOP|Graphics.LEFT);
		if (counter%20 == 0) {
			g.drawImage(smogImg[0], left + 14, top + 2, Graphics.TOP|Graphics.LEFT);
		}else{
			g.drawImage(smogImg[1], left + 14 - (counter%20)* UNITWIDTH/20, top + 2, Graphics.TOP|Graphics.LEFT);
		}
		}
		for(int i = title.length; i > 0; i--){
			int x = 0;
			if(left < SW - ROWOFFSET - UNITWIDTH*(landMap[0].length - 5)/2)
				x = left - space * (title.length - i +1 ); 
			else
				x = SW - ROWOFFSET - UNITWIDTH*(landMap[0].length - 5)/2 - space * (title.length - i +1 );			
			g.drawImage(letterImg[title[i-1]], 
					x,
					top- 6,
					Graphics.TOP|Graphics.LEFT);
		}
		
		}
	/**
	 * Blinks between the two light images every 10 frames.
	 */
	private void paintLamp(Graphics g,
			 int left, int top
			) {
		g.drawImage(lightImg[(counter/10)%2],
				left, top, Graphics.TOP|Graphics.LEFT);
	}
	/**
	 * Empty cells are skipped; a red-light rail draws railImg[code - 1], the same image as its
	 * plain shape, plus a light that flips with pauseLeft's parity.
	 */
	private void paintRailScreen(Graphics g) {
		for(int y = 0; y < railMap.length; y++)
		{
			for(int x = 0; x < railMap[0].length; x++)
			{
				if(railMap[y][x] != 0){
					// Values below HORIZONAL are rails carrying a red light
					if(railMap[y][x] < HORIZONAL)
					{
						
						g.drawImage(railImg[railMap[y][x] - 1]
													,
									
								ROWOFFSET + x*UNITWIDTH , 2 + y*UNITHEIGHT,
								Graphics.TOP|Graphics.LEFT);
					     g.drawImage(lightImg[pauseLeft%2],
					    		 ROWOFFSET + 5 +(x)*UNITWIDTH , 2 + y* UNITHEIGHT,
					    		 Graphics.TOP|Graphics.LEFT);
						
					}
					else
						g.drawImage(railImg[railMap[y][x] - HORIZONAL]
										, ROWOFFSET + x*UNITWIDTH , 2 + y*UNITHEIGHT,
										Graphics.TOP|Graphics.LEFT);
				}
				
			}
		}
		// useTool resets counter, so frames 0..3 show bombImg[0],[1] at two frames each. Frame 4
		// resumes the background tune, after the bomb or after the turner's worker tune.
		if(useBomb){
			if(counter < 4)
				g.drawImage(bombImg[counter/2],
						ROWOFFSET + cursorX*UNITWIDTH,
						COLOFFSET + cursorY*UNITHEIGHT,
						Graphics.TOP|Graphics.LEFT);
			else if(counter == 4){
				playSound(4, 0);
				useBomb = false;
			}
		}
		else if(counter == 4 && oldSndIdx == 2)
			playSound(4, 0);
		
	}
	/**
	 * Runs at 50 ms per frame: the title tune starts on frame 1 and the train rolls 2 pixels per
	 * frame from x = 4. Once counter / 10 exceeds 12, at counter 130 or about 6.5 s, expire picks
	 * either the EXPIRE screen or the menu through backRequest(0).
	 */
	private void paintTitle(Graphics g) {
		
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		paintUselessBK(g);
		paintUselessRail(g);
		// Lamp at the right end of the track: x = 4 + 20 * 5 + 5 = 109, y = 6 + 20 * 1 = 26.
		paintLamp(g, ROWOFFSET + UNITHEIGHT*(landMap[0].length - 1) + 5, 
				6 + UNITHEIGHT*((landMap.length + 1 )/3 -1));
		int title[] = new int[4];
		for( int i = 0;  i < title.length; i ++){
			title[i] = i ;
		}
		if(counter == 1)
			playSound(0, 1);
		int left = ROWOFFSET + UNITWIDTH*counter/10;
		if(left < SW - ROWOFFSET - 10){
			paintUselessTrain(g, left, COLOFFSET*2 + UNITHEIGHT*((landMap.length + 1 )/3),
					title,
					26);
		}else
			paintUselessTrain(g, SW - ROWOFFSET - 10, COLOFFSET*2 + UNITHEIGHT*((landMap.length + 1 )/3),
					title,
					26);
		if(counter/10 > 12){
			counter = 0;
			snd_stop();
			if(expire()){
				gameMode=EXPIRE;
			}else{
				mApp.backRequest(0);
			}
		}		
		g.drawImage(copyRightImg,
				ROWOFFSET + UNITWIDTH*(landMap[0].length - 3),
				COLOFFSET + 10 + UNITHEIGHT*(landMap.length ),
				Graphics.TOP|Graphics.LEFT);
		

	}
	/**
	 * At 500 ms per frame the bar grows 8 pixels per frame inside its 80-pixel outline, so it is
	 * full at counter 10, when counter * wait reaches 5000 and the title starts at 50 ms per
	 * frame; groups 1..7 are loaded before that.
	 */
	private void paintCPLogo(Graphics g) {
		int logoY = (SH - logo.getHeight() - 50) / 2;
		g.setColor(0xFFFFE1);
		g.fillRect(0,0, SW,SH);
			
		g.drawImage(logo, SW/2 , logoY,Graphics.TOP|Graphics.HCENTER);

		int underY = logoY + (logo.getHeight()+5) ;
		g.setColor(0x72BC);
		g.fillRect(20, underY, SW-40, 2);
		
		underY += 4;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0);
		g.drawString (
				"home.example", SW/2, underY,
				Graphics.TOP | Graphics.HCENTER);
		
		underY += 20;
		g.setColor(0x72BC);
		g.drawString("加载中...", SW/2, underY,
				Graphics.TOP | Graphics.HCENTER);
		underY += 20;
		g.setColor(0x72BC);
		g.fillRect(SW/2 -40, underY, counter*8,10);
		g.setColor(0);
		g.drawRect(SW/2 -40, underY, 80,10);
		// Images are loaded one group per frame while the progress bar fills
		loadImage(counter);
		if(counter * wait >= 5000){
			gameMode = TITLE;
			wait = 50;
			counter = 0;
			}
		
	}
	/**
	 * Group n is loaded on frame n and frames outside 1..7 load nothing; every painter after the
	 * logo screen relies on these arrays.
	 */
	private void loadImage(int n){
		switch(n){
		case 1:
			startPlatImg = getImage("start");
			endPlatImg = getImage("end");
			cursorImg = getImage("lank");
			blankImg = getImage("blank");
			propImg = getImage("prop");
			bombToolImg = getImage("bomb");
			copyRightImg = getImage("CR");
			break;
		case 2:
			bkImg = new Image[5];
			for(int i = 0; i < bkImg.length; i ++)
				bkImg[i] = getImage("dx" + i);
			railImg = new Image[6];
			for(int i = 0; i < railImg.length; i ++){
				railImg[i] = getImage("rail" + i);
			}
			break;
		case 3:
			// One head image per direction constant, TRIGHT to TRIGHTUP.
			trainHeadImg = new Image[8];
			for(int i = 0; i < trainHeadImg.length; i ++)
				trainHeadImg[i] = getImage("loco"+i);
			railManImg = new Image[2];
			for(int i = 0; i < railManImg.length; i ++)
				railManImg[i] = getImage("pave"+i);
			break;
		case 4:
			bombImg = new Image[3];
			for(int i = 0; i < bombImg.length; i ++)
				bombImg[i] = getImage("bomb"+i);
			smogImg = new Image[2];
			for(int i = 0; i < smogImg.length; i ++)
				smogImg[i] = getImage("smog"+i);
			break;
		case 5:
			// Digit images indexed by digit value, for the score and the wait countdown.
			scoreImg = new Image[10];
			for(int i = 0; i < scoreImg.length; i ++)
				scoreImg[i] = getImage(i + "");
			// Carriage images: 0 horizontal, 1 vertical, 2 and 3 the diagonals, as chosen in
			// paintTrainBody.
			trainBodyImg = new Image[4];
			for(int i = 0; i < trainBodyImg.length; i ++)
				trainBodyImg[i] = getImage("carriage" + i);
			break;
		case 6:
			lightImg = new Image[2];
			for(int i = 0; i < lightImg.length; i ++)
				lightImg[i] = getImage("light" + i);
			convertImg = new Image[2];
			for(int i = 0; i < convertImg.length; i ++)
				convertImg[i] = getImage("turn" + i);
			break;
		case 7:
			// Indexed by the values 0..3 that paintTitle passes to paintUselessTrain.
			letterImg = new Image[4];
			for(int i = 0; i < letterImg.length; i ++)
				letterImg[i] = getImage("letter" + i);
			break;
		}
		
	}	

	/**
	 * Repaints and then sleeps wait ms as long as bPause is false; wait is read again on every
	 * pass, so a mode change alters the frame rate at once.
	 */
	public void run() {
		while(true)
		{
			if(!bPause)
			{
				repaint();
				sleep(wait);
			}
		}
		
	}
	
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called from hideNotify; stopping the sound sets oldSndIdx to -1, which lets setResume
	 * restart the background tune.
	 */
	public void pause()
	{
		bPause=true;
		snd_stop();
	}
	protected void keyRepeated(int keyCode) {
		keyAction(keyCode);
	}
	public void keyPressed(int keyCode) {
		keyAction(keyCode);
	}
	
	/**
	 * Also runs when the canvas is first shown.
	 */
	public void showNotify()
	{
		setResume();
	}
	public void hideNotify()
	{
		pause();
	}
	/**
	 * Any key press also ends a pause. Key codes -1..-5 are up, down, left, right and select, -6/-7
	 * are the soft keys, and -10 is the send key on this platform.
	 */
	private void keyAction(int keyCode) {
		if(bPause)
		{
			bPause=false;
		}
		
		// READY starts the game on any key; modes without a case here, such as TITLE or GAMEEND,
		// only clear bPause.
		switch (gameMode) {
		
		case GAMEOVER:
			// The left soft key skips the game-over wait and sends the score at once; SUSPEND has
			// no painter, so the timed upload in paintTrainHead does not repeat it.
			if(keyCode ==-6){
				counter = 0;
				gameMode = SUSPEND;
				snd_stop();
				new ScoreCanvas("铁路帝国上传",0).setUploadRequest(playerScore);
			}
			break;
		case PASSSTAGE:
			// Skips the stage-clear wait.
			if(keyCode ==-6){
				counter = 0;
				gameMode = READY;
				logoLoad(READY);
				goNextStage();
			}
			break;
		case MAINGAME:
			switch (keyCode) {
			// moveCursor takes 0 left, 1 right, 2 up, 3 down.
			case -3:
			case KEY_NUM4:
				moveCursor(0);
				break;
			case -4:
			case KEY_NUM6:
				moveCursor(1);
				break;
			case -2:
			case KEY_NUM8:
				moveCursor(3);
				break;
			case -1:
			case KEY_NUM2:
				moveCursor(2);
				break;
			case -10:
			case -5:
			case KEY_NUM5:
				// An armed tool takes the select key; otherwise the next rail piece is placed.
				if(isUseTool){
					useTool();
				}else{
					selectRail();
				}
				break;
			case KEY_STAR:
				// The tool screen runs at 500 ms per frame and opens with the red light selected.
				wait = 500;
				counter = 0;	
				idxSelTool = 0;
				gameMode = TOOLSEL;
				break;
			case -6	:
				wait = 500;
				counter = 0;
				gameMode = SUSPEND;
				snd_stop();
				mApp.backRequest(1);
				break;
			case -7:
					releaseTool();
				break;
			}
			break;
			case TOOLSEL:
				switch (keyCode) {
				case -1:
				case KEY_NUM2:
					// Up wraps from 0 to 2 and down wraps from 2 to 0.
					if(idxSelTool == 0)
						idxSelTool = 2;
					else
						idxSelTool-=1;
					break;
				case -2:
				case KEY_NUM8:
					idxSelTool = (idxSelTool + 1 ) % 3;
					break;
				case -10:
				case -5:
			    case KEY_NUM5:	
			    	// Arms the chosen tool and returns to the running game at trainWait speed.
			    	wait = trainWait;
			    	counter = 0;
			    	gameMode = MAINGAME;
			    	selTool();
			    	break;
				case -6:
					wait = 500;
					counter = 0;
					gameMode = SUSPEND;
					snd_stop();
					mApp.backRequest(2);
					break;
			    case -7:
					// Returns to the game without arming a tool.
					wait = trainWait;
					counter = 0;
					gameMode = MAINGAME;
					break;	
				}
				break;
			case READY:	
				counter = 0;	
				setMainGame();
				break;
			
	}
	}
	private void releaseTool()
	{
		isUseTool=false;
	}
	/**
	 * Disarms first, so a refused use ends the armed state without costing a tool. A light
	 * subtracts 10 (VERTICAL 12 becomes 2), a bomb empties the cell, and the turner rotates the
	 * shape: HORIZONAL and VERTICAL swap, curves go LEFTUP, RIGHTUP, RIGHTDOWN, LEFTDOWN and back,
	 * and red-light codes 1..6 follow the same cycles.
	 */
	private void useTool() {

		isUseTool = false;		
		if(!isUseable(cursorX,cursorY))
		{
			return;
		}
		switch (idxSelTool) {
		case 0:
			railMap[cursorY][cursorX]=railMap[cursorY][cursorX]-10;
			lightLeft--;
			break;
		case 1:
			railMap[cursorY][cursorX] = 0;
			useBomb = true;
			// Restarts the frame count that paintRailScreen uses for the explosion frames and the
			// return to the background tune.
			counter = 0;			
			bombLeft--;
			playSound(1, 1);
			
			break;
		case 2:
			switch(railMap[cursorY][cursorX])
			{
			case HORIZONAL:
				railMap[cursorY][cursorX] =VERTICAL;
				break;
			case VERTICAL:
				railMap[cursorY][cursorX] =HORIZONAL;
				
				break;
			case LEFTUP:
				railMap[cursorY][cursorX] =RIGHTUP;
				break;
			case RIGHTUP:
				railMap[cursorY][cursorX] =RIGHTDOWN;
				
				break;
			case RIGHTDOWN:
				railMap[cursorY][cursorX] =LEFTDOWN;
				break;
			case LEFTDOWN:
				railMap[cursorY][cursorX] =LEFTUP;
				
				break;
			case 1:
				railMap[cursorY][cursorX] =2;
				break;
			case 2:
				railMap[cursorY][cursorX] =1;
				
				break;
			case 3:
				railMap[cursorY][cursorX] =4;
				break;
			case 4:
				railMap[cursorY][cursorX] =6;
				
				break;
			case 5:
				railMap[cursorY][cursorX] =3;
				break;
			case 6:
				railMap[cursorY][cursorX] =5;
				
				break;
			}
			turnLeft--;
			counter = 0;
			playSound(2, 1);
			
			break;
		}
	
}
	/**
	 * Refuses empty cells and both platform cells, and for the light also a rail that already has
	 * one; then the chosen tool's count must be non-zero. The bomb and the turner accept red-light
	 * rails.
	 */
	private boolean isUseable(int x,int y) {
		if(railMap[y][x]==0||(y==startPlatRow&&x==startPlatCol)||(y==endPlatRow&&x==endPlatCol))
			return false;
		if(idxSelTool==0)
		{
			if(railMap[y][x]<HORIZONAL)
			return false;
		}
		switch (idxSelTool){
		case 0:
			if(lightLeft==0)
				return false;
			break;
		case 1:
			if(bombLeft==0)
				return false;
			break;
		case 2:
			if(turnLeft==0)
				return false;
			break;
		}
		return true;
	}
	private void selTool() {
		
		isUseTool = true;
		
}
	/**
	 * Places railArray[currRailIdx] on an empty, non-platform cell; once the index reaches the
	 * last entry it stays there, so that piece is offered for every later placement.
	 */
	private void selectRail() {
		if(!isSlectable(cursorX,cursorY))
			return;
		if(currRailIdx ==  railArray.length)
			return;
		railMap[cursorY][cursorX] = railArray[currRailIdx];
		
		if(currRailIdx == railArray.length - 1);
		else
			currRailIdx++;
	}
	private boolean isSlectable(int x,int y) {
		if(railMap[y][x]!=0||(y==startPlatRow&&x==startPlatCol)||(y==endPlatRow&&x==endPlatCol))
			return false;
		return true;
	}
	/**
	 * A move that would leave the 6 by 5 grid is ignored, so the cursor never wraps.
	 */
	private void moveCursor(int direction) {
		int x = 0;
		int y = 0;
		switch(direction){
		case 0:
			x = cursorX - 1;
			y = cursorY;
			break;
		case 1:
			x = cursorX + 1;
			y = cursorY;
			break;
		case 2:
			x = cursorX;
			y = cursorY - 1;
			break;
		case 3:
			x = cursorX;
			y = cursorY + 1;
			break;
		}
		if(isCursorMoveable(x,y)){
			cursorX = x;
			cursorY = y;
		}
	}
	private boolean isCursorMoveable(int x,int y) {
		if(-1<x&&x<landMap[0].length&&-1<y&&y<landMap.length)
			return true;
		return false;
	}
	/**
	 * Stopping first clears oldSndIdx, so playSound(4, 0) restarts the background tune even if it
	 * was already current.
	 */
	public void setMainGame() {
		gameMode = MAINGAME;
		wait = trainWait;
		snd_stop();
		playSound(4, 0);
	}
	public void setQuit() {
		gameMode = QUIT;
		wait = 500;
	}
	/**
	 * The ready overlay is timed at 500 ms per frame.
	 */
	public void setReady() {
		gameMode = READY;
		logoLoad(gameMode);
		
		wait = 500;
	}

	/**
	 * Restarts the background tune only when no sound is current, e.g. after pause stopped it;
	 * EXPIRE and QUIT stay silent.
	 */
	public void setResume() {
		bPause = false;
        
		if(gameMode!=EXPIRE&&gameMode!=QUIT)
		{
			 if(oldSndIdx  == -1){
					snd_stop();
					playSound(4, 0);
				}
		}
		else
			return;
			
	}
	public int getStagecount() {
		return STAGECOUNT;
		}		
	public int getCurrStage() {
			return currStage;
		}
/**
 * Starts a chosen stage with the score cleared; stageInit also raises the saved maxStage when i is
 * higher.
 */
public void setStage(int i) {
		currStage = i;
		playerScore = 0;
		stageInit(i);
	}
	/**
	 * Rebuilds all per-stage state. Stages 1 to 5 fill the terrain with the stage number, so
	 * bkImg[stage - 1] covers the board; 6 to 8 use the fixed maps. Start is column 0 and end
	 * column 5, both preset to HORIZONAL and locked against tools and placement, so a route must
	 * reach the end from the left.
	 */
	private void stageInit(int stage) {
		if(stage>maxStage)
		{
			maxStage=stage;
			saveStage();
		}
		currRailIdx = 0;
		randArrangeRail();
		if(stage <= 5){
			landMap = new int[5][6];
			for(int y = 0; y < landMap.length; y++){
				for(int x = 0; x < landMap[0].length;x++){
					landMap[y][x] = stage;
				}
			}
		}
		
		switch(stage)
		{
			case 1:
				startPlatRow = 0;
				endPlatRow = 4;
				break;
			case 2:
				startPlatRow = 1;
				endPlatRow = 3;
				break;
			case 3:
				startPlatRow = 2;
				endPlatRow = 2;
				break;
			case 4:
				startPlatRow = 0;
				endPlatRow = 4;
				break;
			case 5:
				startPlatRow = 0;
				endPlatRow = 4;
				break;
			case 6:
				landMap = landMap6;
				startPlatRow = 1;
				endPlatRow = 4;
				break;
			case 7:
				landMap = landMap7;
				startPlatRow = 0;
				endPlatRow = 3;
				break;
			case 8:
				landMap = landMap8;
				startPlatRow = 0;
				endPlatRow = 2;
				break;
		}
		railMap = null;
		railMap = new int[5][6];
		for(int y = 0; y < railMap.length; y++){
			for(int x = 0; x < railMap[0].length; x++){				
				railMap[y][x] = 0;
			}
		}
		
		startPlatCol = 0;
		endPlatCol = railMap[0].length - 1;
		trainX = startPlatCol - 1;
		trainY = startPlatRow;
		oldTrainX = trainX;
		oldTrainY = trainY;
		// State headStateCount - 1 makes the first moveTrainHead step go from column -1 onto the
		// start platform.
		trainHeadState = headStateCount - 1;
		trainDirectionOther = TRIGHT; 
		bodyDirectionOther = trainDirectionOther;
		bodyDirectionMax=trainDirectionMax;
		trainWait = 100;
		wait = trainWait;
		
		// The train waits 20 s before moving: 20 * 1000 / 100 = 200 frames.
		pauseLeft=20;
		pauseCounter=(int)((pauseLeft*1000)/trainWait);
		
		lightLeft=2;
		bombLeft=2;
		turnLeft=2;

		isUseTool=false;
	    isToolPause=false;
	    useBomb=false;
		trainArrived = false;
		trainCrash = false;
		// Platforms are set after the grid is cleared, so they are the only rails a new stage
		// starts with.
		railMap[endPlatRow][endPlatCol] = HORIZONAL;
		railMap[startPlatRow][startPlatCol] = HORIZONAL;
	}

	/**
	 * Copies allRails and swaps each position with a random one; >>> 1 clears the sign bit, so the
	 * remainder falls in 0..29 for the 30 pieces.
	 */
	private void randArrangeRail() {
		Random rp = new Random();
		railArray = new int[allRails.length];
		for (int i = 0; i < allRails.length; i++) {
			railArray[i] = allRails[i];
		}
		for (int i = 0; i < railArray.length; i++) {

			int temp = railArray[i];
			int k = (rp.nextInt() >>> 1) % railArray.length;
			railArray[i] = railArray[k];
			railArray[k] = temp;
		}
	}
	/**
	 * Past STAGECOUNT it switches to GAMEEND and plays sound 5 instead of building a stage.
	 */
	public void goNextStage() {
		if(randFlag){
			setRandFlag(false);
			snd_stop();
			mApp.backRequest(0);		
			return;
		}
		currStage ++;
		if(currStage > STAGECOUNT){
			gameMode = GAMEEND;
			playSound(5, 1);
		}
		else {
			stageInit(currStage);
		}
	}
	/**
	 * At state headStateCount - 1 the train steps one cell in trainDirectionOther, saving the old
	 * cell and directions for the carriage. Arrival adds 100 plus 20 per unused tool, e.g. one
	 * light and two bombs left give 100 + 3 * 20 = 160; a crash plays sound 1 and leaves the state
	 * as is; otherwise the new cell earns 30. States then run 20, 1, ..., 19, so a step takes 20
	 * frames, 2 s at trainWait 100.
	 */
	public void moveTrainHead() {
			if(trainHeadState == headStateCount - 1){
				oldTrainY = trainY;
				oldTrainX = trainX;
				bodyDirectionOther = trainDirectionOther; 
				bodyDirectionMax=trainDirectionMax;
				switch(trainDirectionOther){
				case TRIGHT:
					trainX += 1;
					break;
				case TDOWN:
					trainY += 1;
					break;
				case TLEFT:
					trainX -= 1;
					break;
				case TUP:
					trainY -= 1;
					break;
				}
				if(isArrived()){
					trainArrived = true;
					playerScore += 100;
					playerScore += (turnLeft + bombLeft + lightLeft)*20;
					trainHeadState++;
					return;
				}
				if(isCrashed()){
					trainCrash = true;	
					playSound(1, 1);
					return;
				}
		playerScore += 30;
			trainHeadState++;}
		else if(trainHeadState == headStateCount)
			trainHeadState = 1;
		else
			trainHeadState++;
		}
	
	/**
	 * True only on the end platform entered from the same row.
	 */
	public boolean isArrived() {
		
		if( trainX == endPlatCol&&trainY == endPlatRow&&oldTrainY == trainY)
			return true;
		
		return false;
	}
	/**
	 * Reads the entry side from oldTrainX and oldTrainY and the shape in the new cell, red-light
	 * codes 1..6 acting as their plain shapes, to pick the exit. t stays true for a cell off the
	 * grid, an empty cell or a rail with no opening toward the train, e.g. HORIZONAL entered from
	 * above. Curves give trainDirectionMax a diagonal pose: RIGHTDOWN entered from the right
	 * continues down with pose TLEFTDOWN.
	 */
	private boolean isCrashed() {
		boolean t = true;
		if(trainY == railMap.length||trainY<0 || trainX == railMap[0].length||trainX<0)
			return t;
		// nextX/nextY start as the current cell and are moved to the next cell on the chosen
		// exit, so the red-light check below looks one cell ahead.
		nextX=trainX;
		nextY=trainY;
		
		switch(railMap[trainY][trainX]){
		case HORIZONAL:
		case 1:
			if(oldTrainX == trainX){
			}
			else if(oldTrainX > trainX){
					trainDirectionOther = TLEFT;
					trainDirectionMax=TLEFT;
					 nextX=trainX-1;
					t = false;
					}
				else{
					trainDirectionOther = TRIGHT;
					trainDirectionMax=TRIGHT;
					 nextX=trainX+1;
					t = false;
				}
			break;
		case VERTICAL:
		case 2:
			if(oldTrainY == trainY){
				
			}
			else if(oldTrainY > trainY){
					trainDirectionOther = TUP;
					trainDirectionMax=TUP;
					nextY=trainY-1;
					t = false;
					}
				else{
					trainDirectionOther = TDOWN;
					trainDirectionMax=TDOWN;
					nextY=trainY+1;
					t = false;
				}
			break;
		case RIGHTDOWN:
		case 3:
		if(oldTrainX == trainX + 1){
				trainDirectionMax = TLEFTDOWN;
				trainDirectionOther = TDOWN;
				nextY=trainY+1;
				t = false;
			}
		if(oldTrainY == trainY + 1){
				trainDirectionMax = TRIGHTUP;
				trainDirectionOther = TRIGHT;
				nextX=trainX+1;
				t = false;
			}
			break;
		case LEFTDOWN:
		case 4:
			if(oldTrainX == trainX - 1){
				trainDirectionMax = TRIGHTDOWN;
				trainDirectionOther = TDOWN;
				nextY=trainY+1;
				t = false;
				
			}
		if(oldTrainY == trainY + 1){
				trainDirectionMax = TLEFTUP;
				trainDirectionOther = TLEFT;
				nextX=trainX-1;
				t = false;
			}
			break;
		case RIGHTUP:
		case 5:
			if(oldTrainX == trainX + 1){
				trainDirectionMax = TLEFTUP;
				trainDirectionOther = TUP;
				nextY=trainY-1;
				t = false;
			}
		if(oldTrainY == trainY -1){
				trainDirectionMax = TRIGHTDOWN;
				trainDirectionOther = TRIGHT;
				nextX=trainX+1;
				t = false;
			}
			break;
		case LEFTUP:
		case 6:
			if(oldTrainX == trainX - 1){
				trainDirectionMax = TRIGHTUP;
				trainDirectionOther = TUP;
				nextY=trainY-1;
				t = false;
			}
		if(oldTrainY == trainY -1){
				trainDirectionMax = TLEFTDOWN;
				trainDirectionOther = TLEFT;
				nextX=trainX-1;
				t = false;
			}
			break;

		}
	    // A next cell off the grid ends the check before the red-light lookup can index outside
	    // railMap; the train leaving the grid is caught as a crash on its next step.
	    if(nextY==railMap.length||nextY<0 || nextX == railMap[0].length||nextX<0)
	    	return t;
	   // A red light on the next rail stops the train for a while
	   if( (railMap[nextY][nextX]<HORIZONAL)&&(railMap[nextY][nextX]!=0))
	   {
		   pauseLeft=5;
		   pauseCounter=(int)((pauseLeft*1000)/trainWait);
		   isToolPause=true;
	   }	   
		return t;
	}
	/**
	 * Enters the tool screen at 500 ms per frame with the background tune restarted.
	 */
	public void setToolSel() {
		gameMode = TOOLSEL;
		wait = 500;
		snd_stop();
		playSound(4, 0);
	}
	public void setRandFlag(boolean b) {
		randFlag=b;
	}
	public boolean isRandFlag() {
		return randFlag;
	}
	
	// Trial check: the first launch time is stored and the game expires one week later.
	 public boolean expire(){
		boolean f = false;
		 dd = new Date();
		dday = dd.getTime();
		subDate= dday+"";
		
		 try {
			 RecordStore rms1 = 
				RecordStore.openRecordStore("time", true );
			int	 numRecords1 = rms1.getNumRecords();
			
			 // Any existing record means the trial already started: record 1 is parsed as the
			 // first-launch time and compared with now; with no record the current time is added
			 // below and false is returned.
			 if(numRecords1>0){
				 f = true;
				 dd = new Date();
				 dday = dd.getTime();
				 byte[]  loadStage1 = rms1.getRecord(1);
				 subDate = new String( loadStage1);
				 long t = Long.parseLong(subDate);
				 // The limit is 60 * 60 * 24 * 7 * 1000 = 604800000 ms, which still fits in an
				 // int.
				 if(System.currentTimeMillis() - t < 60*60*24*7*1000)
					 return false;
				 else
					 return true;
			 }
			 rms1.closeRecordStore();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!f){
			
			try {
				RecordStore aa = 
					RecordStore.openRecordStore("time", true );
				dd = new Date();
				dday = dd.getTime();
				byte b[] = Long.toString(dday).getBytes(); 
				aa.addRecord(b, 0, b.length);
				aa.closeRecordStore();
			} catch (RecordStoreException e) {
				  e.printStackTrace();
			}
		
		}		
		
		return false;		
	}
	
}
