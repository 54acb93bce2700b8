/*
 * Runs a 6x6 tap-the-lips puzzle as a MIDlet with two full-screen canvases. Introcanvas draws the
 * loading bar, sound prompt, menus, text pages and score screens, and Games draws and plays the
 * board. A thread started in the constructor calls repaint on the canvas chosen by currentScreen
 * every 80 ms, so each paint is also one animation tick, and several screens change state from
 * inside paint. The two canvases share all state through the outer instance: screenState picks the
 * Introcanvas screen, complete picks the Games phase, and sumoArr, cellAnim and the patch array
 * make up the board. Firing on a level-4 cell empties it and launches four patches in the four
 * directions, and each patch raises or bursts the first occupied cell it reaches, so one press can
 * set off a chain.
 */
package project;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet is also the Runnable for the repaint thread, and it owns every image, font, player
 * and board array that the two canvases read through their beachBall reference.
 */
public class BeachBall extends MIDlet implements Runnable{
    SaveForm sf;
    Introcanvas objIntro; 
    Games objGame;
    Display display=null;
    /**
     * menuSelectIndex is the highlighted row of whichever menu Introcanvas is showing, shared by
     * the main and pause menus. The screen size is fixed at 176x208 in the constructor and is not
     * read from the canvas.
     */
    int menuSelectIndex,screenWidth,screenHeight;
    /**
     * Non-zero means the intro music was playing with sound on when the canvas was hidden, so
     * showNotify should start it again.
     */
    int resumeMusic;
    /**
     * Holds the repaint loop thread that the constructor starts.
     */
    Thread thread;
    FontClass fnt12,fnt16,fnt16b,fnt16Black;
    Font pSmall= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), bSmall= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font pMedium= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font bMedium= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * screenState is static and shared by both canvases. On Introcanvas it selects the screen: 0
     * title, 1 main menu, 11 instructions, 13 top score, 14 about, 99 pause menu, 100 save, 101
     * saved, 102 global scores, 103 submit, 111 loading bar, 888 switch to the game, 999 go to the
     * pause menu, 1111 sound prompt. While Games is current it counts the bursts from one fire
     * press instead.
     */
    public static int screenState=0;
    byte  sound=1; // 0 plays the music, 1 keeps it muted
    /**
     * soundIntro is created in the constructor. soundBonus stays null until the first switch into
     * the game (screen 888) loads it.
     */
    Player  soundIntro,soundBonus=null;
    /**
     * textIndex is the first line that paintText shows. Up and down change it on screens 11, 14
     * and 100, and starting from the main menu resets it to 0.
     */
    int textIndex =0;
    /**
     * Gname and Gscore hold five entries that scoreinit fills from the stored record. Globalscore
     * is read only by screen 102.
     */
    String[] Gname, Globalscore;
    int[]  Gscore;
    String newlyname, newlyemail, newlycountry, infostr, store;
    /**
     * Besides the values listed below, Games.paint draws a Yes/No screen when complete is 4, and
     * Games.keyPressed calls save() when it is 3.
     */
    int score =0, complete;
    /**
     * cellsLeft and patchesMoving hold the results of the last Games frame. keyPressed reads
     * patchesMoving to block fire while patches are in flight. pause is toggled with # during
     * play, set by showNotify and cleared by hideNotify. selectIndex chooses which of the two
     * buttons on screen 103 is highlighted.
     */
    boolean cellsLeft, patchesMoving, state,pause=false,interrupt,selectIndex=true;
    /**
     * combo is a frame countdown for the combo banner: hit sets it to 10 and paintCombo draws the
     * banner and counts down, so the banner stays up for ten frames. anim is reused as a frame
     * counter by the loading bar, the presenter slide-in, the text scroll and the slide-out.
     * High-score row i is drawn at y = 70 + 20*i.
     */
    int currentPage, strPages, currentScreen, anim, combo=0, height = 60, width = 140, highScoreX = 0, highScoreY = 70, highScoreSpacing = 20;
    /*
     * complete : 
     * -1: start
     * 0 : playing
     * 1 : level up
     * 2 :gameover
     */
    int[][] sumoArr = new int[6][6];
    /**
     * cellAnim has one counter per cell at index row*6+column, matching sumoArr[row][column],
     * which holds levels 0 to 4 (0 is empty). A positive counter is a flash countdown after a
     * raise, a negative one is a burst in progress, and 0 means idle.
     */
    int[] cellAnim = new int[6*6];
    /**
     * One generator serves both randomSumo and the text choice in randomtext.
     */
    Random random = new Random();
    /**
     * tempStrArr holds the lines of the current text page or speech bubble. The instructions, the
     * about screen and randomtext each replace the whole array.
     */
    String tempStrArr[];
    /**
     * img_sumo[0] is level 1, [1..3] are levels 2 to 4, and [4..6] are the alternate flash images
     * for levels 2 to 4.
     */
    Image[] img_sumo;
    /**
     * img_patch is indexed by a patch's way, 0 to 3.
     */
    Image img_menubg,img_sound,img_patch[];   
    /**
     * img_numArr holds the digit images used to draw chances, and img_l holds the digit images
     * used to draw the level.
     */
    Image img_introsumo,img_gamebg,img_focuspane, img_man,img_man2,img_textbox, img_burst[],img_box,img_combo_bonus,img_savescore,img_gameover_LOSE,img_loading,img_intro_bg,img_save,arrowd,arrowu,img_numArr[],img_x,img_menu_title,img_menu1,img_menu2,img_help1,img_help2,img_l[],img_scTxtbox,img_scbg,img_levelup,img_btnG,img_btnB;
    strGraphics sG = new strGraphics();
    /**
     * Loads the sounds, fonts and images, then reads the stored scores and deals the first random
     * board. Both canvases exist before the thread starts, because run() repaints them by
     * reference.
     */
    public BeachBall(){
            interrupt=false;
            screenWidth = 176;
            screenHeight =208;
            objIntro = new Introcanvas(this);
            objGame = new Games(this);
            objIntro.setFullScreenMode(true);
            objGame.setFullScreenMode(true);
            thread = new Thread(this);
            thread.start();
            Gname = new String[5];
            Gscore = new int[5];
            img_sumo=new Image[7];
            img_patch=new Image[4];
            img_numArr=new Image[10];
                // All loads share one try block, so one missing resource skips every load after
                // it. scoreinit and randomSumo still run because they come after the catches.
                try{
                    InputStream is=this.getClass().getResourceAsStream("/intro.mid");
                    // The MIDI player is created, prefetched and realized here so that a later
                    // start() does not have to load the file.
                    soundIntro=Manager.createPlayer(is,"audio/midi");
                    soundIntro.prefetch();
                    soundIntro.realize();
                    
                    fnt12 = FontClass.factory("/12.fnt",12);
                    fnt16=FontClass.factory("/16White.fnt",16);
                    fnt16b=FontClass.factory("/16bWhite.fnt",16);
                    fnt16Black=FontClass.factory("/16Black.fnt",16);
                    
                    img_menu1=Image.createImage("/text/menu1.png");
                    img_menu2=Image.createImage("/text/menu2.png");
                    img_help1=Image.createImage("/text/help1.png");
                    img_help2=Image.createImage("/text/help2.png");
                    // Resource names are built from the loop index, for example fire1.png to
                    // fire4.png and sumo1.png to sumo7.png. The digit images are numbered from 0.
                    for(int i=0;i<4;i++)   img_patch[i]=Image.createImage("/fire"+(i+1)+".png");
                    for(int i=0;i<7;i++)   img_sumo[i]=Image.createImage("/sumo"+(i+1)+".png");
                    for(int i=0;i<10;i++)   img_numArr[i]=Image.createImage("/numbers/"+i+".png");
                    img_menubg=Image.createImage("/menubg.png");
                    img_sound=Image.createImage("/sound.png");
                    arrowd=Image.createImage("/arrowd.png");
                    arrowu=Image.createImage("/arrowu.png");
                    img_x=Image.createImage("/numbers/x.png");
                    img_btnB=Image.createImage("/btn1.png");
                    img_btnG=Image.createImage("/btn.png");
                    img_l=new Image[10];
                    for(int i=0;i<10;i++){ img_l[i]=Image.createImage("/numbers/l"+i+".png"); }
                    img_scTxtbox=Image.createImage("/numbers/sc_textbox.png");
                    img_scbg=Image.createImage("/numbers/scbg.png");
                    img_levelup=Image.createImage("/numbers/txt_levelup.png");
                    img_loading=Image.createImage("/loading.png");
                    img_gamebg=Image.createImage("/bg.png");
                    img_focuspane=Image.createImage("/focuspane.png");
                    img_man=Image.createImage("/man.png");
                    img_man2=Image.createImage("/man2.png");
                    img_textbox=Image.createImage("/textbox.png");
                    img_burst=new Image[2];
                    img_burst[0]=Image.createImage("/burst0.png");
                    img_burst[1]=Image.createImage("/burst1.png");
                    img_box=Image.createImage("/box.png");
                    img_combo_bonus=Image.createImage("/combo_bonus.png");
                    img_savescore=Image.createImage("/savescore.png");
                    img_gameover_LOSE=Image.createImage("/gameover_LOSE.png");
                    img_intro_bg = Image.createImage("/intro_bg.png");
                    img_menu_title = Image.createImage("/menu_title.png");
                }
                catch(IOException e) {
                     e.printStackTrace();
                     
                }
                catch(MediaException me){
                    me.printStackTrace();
                    }
        // The board is dealt here as well as on every new game, so sumoArr is never read unset.
        scoreinit(); 
        randomSumo();
    }
/**
 * The resets run on the first startApp call only, so a resume from pauseApp keeps the screen and
 * the game in progress.
 */
public void startApp() {
		// display is null only before the first startApp, which makes it the first-run test.
		if(display==null){
	anim=0;
        // 111 starts the loading bar. currentScreen -1 makes run() repaint objIntro.
        screenState=111;
        currentScreen = -1;
        complete=-1;
  		display=Display.getDisplay(this);
        display.setCurrent(objIntro); 
	}
}
    /**
     * Music is stopped through hideNotify when the canvas leaves the screen, so nothing is needed
     * here.
     */
    public void pauseApp(){ }
    public void destroyApp(boolean unconditional){	
    }
    /**
     * Sets the pause flag and screen 999. The next Introcanvas paint turns 999 into 99, the pause
     * menu.
     */
    public void pauseToMainMenu(){
        pauseGame();
        screenState=999;
        display.setCurrent(objIntro); 
    }
	
    /**
     * Under MIDP the MIDlet must call notifyDestroyed itself to leave, and destroyApp runs first
     * so it can release anything before that.
     */
    public void exitGame(){
        thread=null;
        destroyApp(true);
        notifyDestroyed();	
    }
    /**
     * The SaveForm is built from the remaining chances as the score, together with this MIDlet.
     */
    private void save(){ new SaveForm(objGame.chances,this); }
    /**
     * Parses SaveForm.gameData, whose fields are separated by a different character each:
     * name@score/name*score~name^score(name)score!name#score%name&email$country+. For example
     * "A@5/B*4~C^3(D)2!E#1%N&M$K+" gives Gname A to E, Gscore 5 to 1, and newlyname, newlyemail
     * and newlycountry N, M and K. A missing separator or a score that is not a number throws
     * inside the try, and the fields already set keep their values.
     */
    private void scoreinit() {
		SaveForm.getRecords();
                // With a null or empty record nothing is parsed, so Gname stays null and Gscore
                // stays all zeros.
                if(SaveForm.gameData!=null && !SaveForm.gameData.equals("")){
                    try{
	                Gname[0] = SaveForm.gameData.substring(0, SaveForm.gameData.indexOf('@'));
	                Gscore[0] = Integer.parseInt(SaveForm.gameData.substring(SaveForm.gameData.indexOf('@') + 1, SaveForm.gameData.indexOf('/')));
	                Gname[1] = SaveForm.gameData.substring(SaveForm.gameData.indexOf('/') + 1, SaveForm.gameData.indexOf('*'));
	                Gscore[1] = Integer.parseInt(SaveForm.gameData.substring(SaveForm.gameData.indexOf('*') + 1, SaveForm.gameData.indexOf('~')));
	                Gname[2] = SaveForm.gameData.substring(SaveForm.gameData.indexOf('~') + 1, SaveForm.gameData.indexOf('^'));
	                Gscore[2] = Integer.parseInt(SaveForm.gameData.substring(SaveForm.gameData.indexOf('^') + 1, SaveForm.gameData.indexOf('(')));
	                Gname[3] = SaveForm.gameData.substring(SaveForm.gameData.indexOf('(') + 1, SaveForm.gameData.indexOf(')'));
	                Gscore[3] = Integer.parseInt(SaveForm.gameData.substring(SaveForm.gameData.indexOf(')') + 1, SaveForm.gameData.indexOf('!')));
	                Gname[4] = SaveForm.gameData.substring(SaveForm.gameData.indexOf('!') + 1, SaveForm.gameData.indexOf('#'));
	                Gscore[4] = Integer.parseInt(SaveForm.gameData.substring(SaveForm.gameData.indexOf('#') + 1, SaveForm.gameData.indexOf('%')));
	                newlyname = SaveForm.gameData.substring(SaveForm.gameData.indexOf('%') + 1, SaveForm.gameData.indexOf('&'));
	                newlyemail = SaveForm.gameData.substring(SaveForm.gameData.indexOf('&') + 1, SaveForm.gameData.indexOf('$'));
	                newlycountry = SaveForm.gameData.substring(SaveForm.gameData.indexOf('$') + 1, SaveForm.gameData.indexOf('+'));
                        System.out.println("Gname[0] = "+Gname[0]);
                    }
                    catch(Exception e){ System.out.println(e); System.out.println("xxxxxxxxxxxx");}
                }
    }
    /**
     * Fills the bottom 20-pixel strip (y 188 to 208) with white and writes LOADING on it.
     */
    public void drawloading(Graphics g){
            g.setColor(0xffffff);
            g.fillRect(0,188,screenWidth,20);
            g.setColor(0x000000);
            fnt16b.drawString(g,"LOADING", screenWidth/2,200,Graphics.TOP|Graphics.LEFT);
    }
    /**
     * Draws up to six lines starting at index ti, with line k at y = 70 + 14*k, and skips indexes
     * outside the array. The arrows show the scroll position: only a down arrow on the first page
     * of a longer text, only an up arrow once ti reaches length-6, and both in between. For 11
     * lines, ti 0 shows a down arrow, ti 3 shows both and ti 5 shows only an up arrow. The key
     * handler lets ti grow to length-3, so the last page can show only three lines.
     */
    void paintText(Graphics g,String strA[],int ti){

        for(int i=0;i<6;i++){
            if(i+ti>=0&&i+ti<strA.length){
                g.setColor(255,255,255);
                fnt16Black.drawString(g,strA[i+ti],screenWidth>>1,70+i*14,Graphics.TOP|Graphics.HCENTER);
            }
        }
        if(strA.length>=6){
            if(ti==0&&strA.length>6){
                g.drawImage(arrowd,screenWidth>>1,174,Graphics.TOP|Graphics.LEFT);
            }
            else if(ti>=strA.length-6){
                g.drawImage(arrowu,screenWidth>>1,167,Graphics.TOP|Graphics.LEFT);
            }
            else{
                g.drawImage(arrowu,screenWidth>>1,167,Graphics.TOP|Graphics.LEFT);
                g.drawImage(arrowd,screenWidth>>1,174,Graphics.TOP|Graphics.LEFT);                
            }            
        }
    }
    /**
     * Draws a 114 by 12 pill at (x, y): two 10-pixel discs at x and x+104 joined by a filled
     * rectangle, then a white outline made of two half arcs and two lines.
     */
    void paintbutton(Graphics g,int x,int y) {
    g.setColor(0x990033);
      g.fillArc(x,y+1,10,10,0,360);
      g.fillArc(x+104,y+1,10,10,0,360);
      g.fillRect(x+5,y+1,104,10);
   g.setColor(0xffffff);
	 g.drawArc(x,y+1,10,10,90,180);
	 g.drawArc(x+104,y+1,10,10,-90,180);         
	 g.drawLine(x+5,y,x+109,y);
	 g.drawLine(x+5,y+11,x+109,y+11);
    }
    /**
     * The loop has no exit condition. currentScreen -1, 0 and 1 repaint the intro canvas, 2
     * repaints the game canvas, and any other value repaints nothing. repaint() only queues a
     * paint, so the 80 ms sleep limits the rate to about 12 frames per second.
     */
    public void run() {
        while(true){
        switch(currentScreen){
            case -1 : 
            case 0 :
            case 1 : objIntro.repaint(); 
                break;
            case 2 : objGame.repaint(); break;
        }
        try{
           Thread.sleep(80);
        }
        catch(Exception e){e.printStackTrace(); }
        }
    }
    public void pauseGame(){
        pause=true;
    }
    // fills the board with random lip levels, weighted toward the lower ones
    public void randomSumo(){
        for(int i=0;i<6;i++)
            for(int j=0;j<6;j++){
                // Thirteen equal outcomes map to levels in groups of 3, 3, 3, 2 and 2, so levels
                // 0, 1 and 2 each have a 3/13 chance and levels 3 and 4 each have 2/13. For
                // example, p = 10 gives level 3.
                int p=Math.abs(random.nextInt())%13;
                switch(p){
                    case 0:
                    case 1:
                    case 2:
                        sumoArr[i][j]=0;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        sumoArr[i][j]=1;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        sumoArr[i][j]=2;
                        break;
                    case 9:
                    case 10:
                        sumoArr[i][j]=3;
                        break;
                    case 11:
                    case 12:
                        sumoArr[i][j]=4;
                        break;
                }
            }
    }
    /**
     * The intro canvas holds no state of its own apart from the two label arrays. Every screen
     * reads and writes the outer MIDlet's fields through beachBall.
     */
    public static  class Introcanvas extends Canvas{
         String menu[];
         String pausemenu[];
         final BeachBall beachBall;
         
         public Introcanvas(BeachBall ball){ 
                 this.beachBall=ball;
                 // The menu order matters: keyFire handles menuSelectIndex 0 to 5 in this order,
                 // and the about screen uses menu[4] as its heading. Entry 2 is relabelled with
                 // the action it offers, so "Sound Off" is shown while music is enabled.
                 menu=new String[]{"Start Game","Instructions","Sound Off","Top Score","About","Exit"};
                 // keyFire's case 99 handles menuSelectIndex 0 to 4 in this order.
                 pausemenu=new String[]{"Save Score & Quit","Continue","New Game","Main Menu","Exit"};
         }
        /**
         * Restarts the intro music when resumeMusic is non-zero, and clears it. resumeMusic is set
         * only by hideNotify.
         */
        public void showNotify(){
                 try{
                     if(beachBall.resumeMusic!=0){
                            beachBall.resumeMusic=0;
                            beachBall.soundIntro.start();
                     }
                 }
                catch(MediaException e){e.printStackTrace();}
                 // Every time the canvas is shown, the shared pause flag is set.
                 beachBall.pause=true;
        }
        /**
         * Stops the intro music if it is playing. resumeMusic is set only when sound is enabled,
         * so showNotify restarts the music only in that case.
         */
        public void hideNotify(){
            if(beachBall.soundIntro!=null){
                if(beachBall.soundIntro.getState()==Player.STARTED){
                    try{
                        beachBall.soundIntro.stop();
                        if(beachBall.sound==0)
                            beachBall.resumeMusic=1;
                    }
                    catch(MediaException e){e.printStackTrace();}
                }
                beachBall.pause=false;
            }
        }
        /**
         * Each case draws one screen. Cases 111, 888 and 999 also move screenState on, so painting
         * alone advances the loading bar and the menu transitions.
         */
        public void paint(Graphics g) {
            System.out.println("a =" + beachBall.screenState);
            switch (beachBall.screenState) {
	        case 0:
	            // start() runs on every frame while sound is on. For an MMAPI Player that is
	            // already started, start returns at once, so the music is not restarted.
	            if(beachBall.sound==0){
	                try{
	                    beachBall.soundIntro.start();
	                } catch(Exception e){}
	            }
	            g.setColor(0 ,0,0);
	            g.fillRect(0, 0, beachBall.screenWidth, beachBall.screenHeight);
	            g.drawImage(beachBall.img_intro_bg, 0, 0, Graphics.TOP | Graphics.LEFT);
	            break;
	        case 1: 
	            paintBg(g);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth/2,0,Graphics.TOP|Graphics.HCENTER);
	            paintmenu(g, menu, beachBall.menuSelectIndex);
	            break;
	
	        case 11: {
	        	paintBg(g);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            g.setColor(255,255,255);
	            beachBall.fnt16Black.drawString(g,"Instruction",beachBall.screenWidth>>1,50,Graphics.TOP|Graphics.HCENTER);
	            beachBall.paintText(g,beachBall.tempStrArr,beachBall.textIndex);
	            g.drawImage(beachBall.img_btnB,beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);}            
	            break;
	        case 13:
	            g.drawImage(beachBall.img_menubg, 0, 0, Graphics.TOP | Graphics.LEFT);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	
	            // Rows alternate dark and light green by parity. Row i covers y = 70 + 20*i, so
	            // the five rows span y 70 to 170.
	            for(int i=0;i<5;i++){
	                if(i%2==0){
	                    g.setColor(61, 160, 0);
	                    g.fillRect(20, beachBall.highScoreY+beachBall.highScoreSpacing*i, beachBall.screenWidth-40, 20);
	                }
	                else{
	                    g.setColor(160, 206, 2);
	                    g.fillRect(20, beachBall.highScoreY+beachBall.highScoreSpacing*i, beachBall.screenWidth-40, 20);
	                }
	                // Only the score is drawn in each row; Gname is not shown.
	                beachBall.fnt16.drawString(g, beachBall.Gscore[i]+"",beachBall.screenWidth>>1, beachBall.highScoreY+beachBall.highScoreSpacing*i, Graphics.TOP|Graphics.HCENTER);
	            }
	            beachBall.fnt16Black.drawString(g,"Top Score",beachBall.screenWidth/2-30,50,Graphics.TOP|Graphics.LEFT);
	            g.drawImage(beachBall.img_btnB,beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER); break;
	        case 14:
	        	if(beachBall.sound==0){
	                try{
	                    beachBall.soundIntro.start();
	                }
	                catch(Exception e){}
	            }
	        	// The array is rebuilt on every frame, but textIndex is a separate field, so the
	        	// scroll position survives.
	        	beachBall.tempStrArr= new String[]{"Did you know that","Fugu is a fatal","delicacy? Now","experience the","same heart pounding","but yet deliciously","prepared menu of","games","@ www.gamestudio.example.","What are you waiting","for? Get Hooked!"};
                       paintBg(g);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,menu[4],beachBall.screenWidth>>1,50,Graphics.TOP|Graphics.HCENTER);
	            beachBall.paintText(g,beachBall.tempStrArr,beachBall.textIndex);
	            g.drawImage(beachBall.img_btnB,beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            break;
	
	        case 99: 
	            paintBg(g);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            paintmenu(g,pausemenu,beachBall.menuSelectIndex);
	            break;
	        case 100:
	            // Screen 100 draws nothing of its own. Painting it calls save(), and pressing fire
	            // moves on to screen 101.
	            beachBall.save();
	            break;
	        case 101:
	        	paintBg(g);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Score Saved",beachBall.screenWidth/2,beachBall.screenHeight/2-10,Graphics.HCENTER|Graphics.VCENTER);
	            g.drawImage(beachBall.img_btnB,beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1,beachBall.screenHeight-30,Graphics.TOP|Graphics.HCENTER);
	            break;
	        case 102:
	            g.drawImage(beachBall.img_menubg, 0,0, Graphics.TOP | Graphics.LEFT);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            for(int i=0;i<5;i++){
	                if(i%2==0){
	                    g.setColor(61, 160, 0);
	                    g.fillRect(20, beachBall.highScoreY+beachBall.highScoreSpacing*i, beachBall.screenWidth-40, 20);
	                }
	                else{
	                    g.setColor(160, 206, 2);
	                    g.fillRect(20, beachBall.highScoreY+beachBall.highScoreSpacing*i, beachBall.screenWidth-40, 20);
	                }
	                beachBall.fnt16.drawString(g, beachBall.Globalscore[i],beachBall.screenWidth>>1, beachBall.highScoreY+beachBall.highScoreSpacing*i, Graphics.TOP|Graphics.HCENTER);
	            }
	            beachBall.fnt16Black.drawString(g,"Global Scorecard",beachBall.screenWidth>>1,80,Graphics.TOP|Graphics.HCENTER);
	            g.drawImage(beachBall.img_btnB, beachBall.screenWidth>>1, beachBall.screenHeight-40, Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1,beachBall.screenHeight-40,Graphics.TOP|Graphics.HCENTER);
	            break;
	
	        case 103: 
	            g.drawImage(beachBall.img_menubg,0, 0, Graphics.TOP| Graphics.LEFT);
	            g.drawImage(beachBall.img_menu_title,beachBall.screenWidth>>1,0,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Submit to Global Scorecard",beachBall.screenWidth>>1,beachBall.screenHeight>>1,Graphics.HCENTER|Graphics.VCENTER);
	            if(beachBall.selectIndex){
	                g.drawImage(beachBall.img_btnB, beachBall.screenWidth>>1, beachBall.screenHeight-70, Graphics.TOP|Graphics.HCENTER);
	                g.drawImage(beachBall.img_btnG, beachBall.screenWidth>>1, beachBall.screenHeight-40, Graphics.TOP|Graphics.HCENTER);
	            }
	            else{
	                g.drawImage(beachBall.img_btnG, beachBall.screenWidth>>1, beachBall.screenHeight-70, Graphics.TOP|Graphics.HCENTER);
	                g.drawImage(beachBall.img_btnB, beachBall.screenWidth>>1, beachBall.screenHeight-40, Graphics.TOP|Graphics.HCENTER);
	            }
	            beachBall.fnt16Black.drawString(g,"Continue",beachBall.screenWidth>>1, beachBall.screenHeight-70,Graphics.TOP|Graphics.HCENTER);
	            beachBall.fnt16Black.drawString(g,"Back",beachBall.screenWidth>>1, beachBall.screenHeight-40,Graphics.TOP|Graphics.HCENTER);
	        // Screen 999 draws nothing and only redirects, so the pause menu appears on the next
	        // frame.
	        case 999:beachBall.screenState=99;//pause screen
	            break;
	
	        case 111:
	            g.setColor(0xFFFFFF);
	            g.fillRect(0,0,beachBall.screenWidth,beachBall.screenHeight);
	            g.drawImage(beachBall.img_loading,beachBall.screenWidth/2,beachBall.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
	            g.setColor(0x000000);
	            // The frame is 122 by 9 pixels and the red fill grows by 6 pixels per frame. anim
	            // goes 0, 6, ..., 120, and the step to 126 is the first value over 120, so the bar
	            // takes 21 frames (about 1.7 s) before the sound prompt.
	            g.drawRect(beachBall.screenWidth/2-60,beachBall.screenHeight-41,122,9);
	            g.setColor(0xff0000);
	            g.fillRect(beachBall.screenWidth/2-59,beachBall.screenHeight-40,beachBall.anim, 8);
	            beachBall.anim+=6;
	            if(beachBall.anim>120){
	                // currentScreen 0 still routes run() to this canvas, and 1111 shows the sound
	                // Yes/No prompt.
	                beachBall.currentScreen=0;
	                beachBall.screenState=1111;
	                beachBall.anim=0;
	            }
	            break;
	
	        case 888: // 如果main menu中選取 game 的效果
	            try{                            
	                // The bonus player is built only once. If loading fails it stays null, and hit
	                // checks for null before using it.
	                if(beachBall.soundBonus==null){
	                InputStream is=this.getClass().getResourceAsStream("/bonus.mid");
	                beachBall.soundBonus=Manager.createPlayer(is,"audio/midi");
	                beachBall.soundBonus.prefetch();
	                beachBall.soundBonus.realize();   
	                }
	            }catch(Exception e){}
	            // This step is reached both for a new game and for Continue. pause is set before
	            // the switch, and complete decides whether Games opens on the intro (-1) or on the
	            // board (0).
	            beachBall.pause=true;
	            beachBall.currentScreen = 2;//objgame screen
	           beachBall.menuSelectIndex=0;
	            System.out.println("menu to game" +beachBall.interrupt);
	            // screenState is reset to 0 because Games uses it as the burst counter during
	            // play.
	            beachBall.screenState=0;
	            beachBall.display.setCurrent(beachBall.objGame);
	            break;
	
	        // # or the right soft key answers No and * or the left soft key answers Yes; both go
	        // to the title screen (0).
	        case 1111:
	            g.setColor(255, 255, 255);
	            g.fillRect(0, 0, beachBall.screenWidth, beachBall.screenHeight);
	            g.drawImage(beachBall.img_sound, beachBall.screenWidth/2, beachBall.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, beachBall.screenHeight-30,240,30);
	            beachBall.fnt16b.drawString(g,"No(#)",beachBall.screenWidth-5,beachBall.screenHeight-20-8,Graphics.TOP|Graphics.RIGHT);
	            beachBall.fnt16b.drawString(g,"Yes(*)",5,beachBall.screenHeight-20-8,Graphics.TOP|Graphics.LEFT);
	            break;
	    }    
        }
        /**
         * Negative codes are device key codes, each paired with a keypad key. repaint() at the end
         * draws the change at once rather than waiting for the next thread tick.
         */
        public void keyPressed(int keyCode) {
            switch (keyCode) {
		case -7: // right soft key
		case Canvas.KEY_POUND:
		    if (beachBall.screenState == 1111) {
		        // No leaves sound = 1 (muted), and the menu then offers "Sound On".
		        beachBall.sound = 1;
		        menu[2] = "Sound On";
		        beachBall.screenState = 0;
		    }
		    break;
		case -6: // left soft key
		case Canvas.KEY_STAR:
		    if (beachBall.screenState == 1111) {
		        beachBall.sound = 0;
		        menu[2] = "Sound Off";
		        beachBall.screenState = 0;
		    }
		    break;
		case -5: // select key
		case Canvas.KEY_NUM5:
		    keyFire();
		    break;
		case -2: // down
		case Canvas.KEY_NUM8:
		    switch(beachBall.screenState) {
		    case 1:
		        // Down wraps from the last entry to 0, and up wraps from 0 to the last entry (0 +
		        // length - 1). With six entries, down from 5 gives 0 and up from 0 gives 5.
		        beachBall.menuSelectIndex = (beachBall.menuSelectIndex >= menu.length - 1) ? 0 : beachBall.menuSelectIndex + 1;
		        break;
		    case 11:
		    case 14:
		    case 100:
		        // The limit is length-3, so the 13-line instruction text stops scrolling at
		        // textIndex 10.
		        if (beachBall.textIndex < beachBall.tempStrArr.length - 3)
		            beachBall.textIndex ++;
		        break;
		    case 99:
		        beachBall.menuSelectIndex = (beachBall.menuSelectIndex >= pausemenu.length - 1) ? 0 : beachBall.menuSelectIndex + 1;
		        break;
		    }
		    break;
        case -1: // up
        case Canvas.KEY_NUM2:
            switch(beachBall.screenState) {
            case 1:
                beachBall.menuSelectIndex = (beachBall.menuSelectIndex <= 0) ? beachBall.menuSelectIndex + menu.length - 1 : beachBall.menuSelectIndex - 1;
                break;
            case 11:
            case 14:
            case 100:
                if (beachBall.textIndex > 0) beachBall.textIndex --;
                break;
            case 99:
                beachBall.menuSelectIndex = (beachBall.menuSelectIndex <= 0) ? beachBall.menuSelectIndex + pausemenu.length - 1 : beachBall.menuSelectIndex - 1;
                break;
            }
                break;
		}
		    repaint();
		}
        	/**
        	 * Fire acts on the current screen: on the title screen it opens the menu, on the two
        	 * menus it runs the highlighted entry, and on the text and score screens it goes back.
        	 */
        	public void keyFire() {
		        switch(beachBall.screenState) {
		        case 0:
		            beachBall.anim=0;
		            beachBall.screenState = 1;
		            break;
		        case 1:
		            beachBall.textIndex = 0;
		            switch(beachBall.menuSelectIndex) {
		            // Start Game stops the intro music, clears every cell animation and patch,
		            // resets the combo, the text line, the level (1) and the chances (15), deals a
		            // new board, and sets complete to -1 so that Games opens on the intro. Screen
		            // 888 then switches the display on the next paint.
		            case 0:
		                            try{                            
		                                beachBall.soundIntro.stop();
		                            }catch(Exception e){}
		                            for(int i=0;i<36;i++) {
		                            	beachBall.cellAnim[i] = 0;
		                            	beachBall.objGame.patch[i]=null;
		                            }
		                            beachBall.combo=0;
		                            beachBall.objGame.textln = 0;
		                            // lv is set to 1 first, so the intro text is the level-1 one.
		                            beachBall.objGame.lv=1;
		                            beachBall.objGame.randomtext();
		                            beachBall.objGame.chances=15;
		                            beachBall.complete = -1;
		                            beachBall.randomSumo();       
		                            beachBall.interrupt=false;
		                            beachBall.screenState=888;
		                            break;
		            case 1: beachBall.screenState = 11; 
		              beachBall.tempStrArr = new String[]{"You start with 15","chances to kiss.","Kiss those luscious","lips till they","burst with love.",
		              "Create combos to","earn more kissing","chances.","Get 5 bonus kissing","chances for each","level cleared. How","many levels can","you clear?"};
		                break;
		            // Toggles sound. Turning it off just stops the player. Turning it on closes
		            // the old player and builds a new one from /intro.mid, so the music starts
		            // again from the beginning.
		            case 2:
		                if(beachBall.sound==0){
		                    menu[2] ="Sound On";
		                    beachBall.sound=1;
		                    try{                            
		                       beachBall.soundIntro.stop();}
		                    catch(Exception e){}
		                    }
		                else if(beachBall.sound==1){
		                    menu[2] ="Sound Off";
		                    beachBall.sound=0;
		                    try{                            
		                        beachBall.soundIntro.close();
		                        InputStream is=this.getClass().getResourceAsStream("/intro.mid");
		                        beachBall.soundIntro=Manager.createPlayer(is,"audio/midi");
		                        beachBall.soundIntro.prefetch();
		                        beachBall.soundIntro.realize();
		                        beachBall.soundIntro.start();	                                   
		                    }catch(Exception e){}
		                    }
		                break;
		            case 3: beachBall.screenState = 13;break;
		            case 4: beachBall.screenState = 14;
		                break;
		            case 5:
                               beachBall.exitGame();
		                break;
		            }
		            break;
		        case 11:
		        	beachBall.screenState = 1;
		            break;
		        case 99:
		            switch(beachBall.menuSelectIndex) {
		                // The pause menu entries are Save & Quit (100), Continue (complete 0 keeps
		                // the board as it is), New Game (the same reset as Start Game), Main Menu
		                // and Exit.
		                case 0: beachBall.screenState = 100;
		                      break;
		                case 1:
		                                beachBall.menuSelectIndex=0;
		                                beachBall.complete = 0;
		                                beachBall.screenState=888;
		                            break;
		                        case 2:
		                            for(int i=0;i<36;i++) {
		                            beachBall.cellAnim[i] = 0;
		                            beachBall.objGame.patch[i]=null;
		                            }
		                        beachBall.randomSumo();
		                        beachBall.objGame.textln = 0;
		                        beachBall.complete = -1;
		                        beachBall.objGame.lv=1;
		                        beachBall.objGame.randomtext();
		                        beachBall.objGame.chances = 15;
		                        beachBall.combo=0;
		                        beachBall.screenState=888;
		                        break;
		                        // Main Menu highlights the first entry and restarts the intro
		                        // music from the beginning if sound is on. It also sets the Sound
		                        // label to match.
		                        case 3:beachBall.menuSelectIndex=0;
		                                    beachBall.screenState=1;
		                                    if(beachBall.sound==0){
		                                        menu[2] ="Sound Off";
		                                 try{                            
		                                beachBall.soundIntro.close();
		                                InputStream is=this.getClass().getResourceAsStream("/intro.mid");
		                                beachBall.soundIntro=Manager.createPlayer(is,"audio/midi");
		                                beachBall.soundIntro.prefetch();
		                                beachBall.soundIntro.realize();
		                                beachBall.soundIntro.start();	                                   
		                            }catch(Exception e){}			                            }				                                    
		                                    else if(beachBall.sound==1){
		                                        menu[2] ="Sound On";
		                                    }
		                                    break;
		                        case 4: beachBall.exitGame();
		            }
		            break;
		        // Saving goes through 100 to the "Score Saved" screen (101), and fire there
		        // returns to the main menu.
		        case 100: beachBall.screenState = 101;
		            break;
		        case 101:
		                beachBall.screenState = 1;break;
		        case 13: 
		                 beachBall.screenState=1;
		            break;
		        case 14: case 102:
		            beachBall.screenState = 1;
		            break;

		        }

		}
        /**
         * Clears to black first, so any area that img_menubg does not cover stays black.
         */
        void paintBg(Graphics g){
            g.setColor(0,0,0);
            g.fillRect(0,0, beachBall.screenWidth,beachBall.screenHeight);
            g.drawImage(beachBall.img_menubg,0,0,Graphics.TOP|Graphics.LEFT);
        }
        /**
         * Entry i is drawn at y = 50 + 25*i, so entry 2 sits at y 100 and a six-entry menu ends at
         * 175. The selected entry uses img_btnB with the bold font, and the others use img_btnG
         * with the plain font.
         */
        void paintmenu(Graphics g,String str[],int index){
            for(int i=0;i<str.length;i++){
		                if (index == i) {
		                	g.setColor(0,0, 0);
		                        g.drawImage(beachBall.img_btnB, beachBall.screenWidth/2,50+i*25,Graphics.TOP|Graphics.HCENTER);
		                    beachBall.fnt16b.drawString(g, str[i], beachBall.screenWidth / 2, 50 + i * 25,Graphics.TOP | Graphics.HCENTER);
		                } else {
		                g.setColor(255,255, 255);
		                g.drawImage(beachBall.img_btnG, beachBall.screenWidth/2,50+i*25,Graphics.TOP|Graphics.HCENTER);
		                    beachBall.fnt16.drawString(g, str[i], beachBall.screenWidth / 2 ,50 + i * 25, Graphics.TOP | Graphics.HCENTER);
		                }
                
                }
	    }   
    }

/*************games*****************/
    public static class Games extends Canvas{
        /**
         * The game canvas keeps the focus, the chances, the level and the patches, and reads the
         * board arrays through beachBall.
         */
        final BeachBall beachBall;
        /**
         * Patch slots in flight. newpatch fills only the first 32, and a null slot is free.
         */
        sumoPatch patch[];        
        /**
         * fx and fy are the focused column and row, each 0 to 5. textln is the next tempStrArr
         * line for the speech bubble, and lv is the level.
         */
        int fx, fy, chances, textln, lv;
        /**
         * The three lines currently scrolling in the speech bubble, top to bottom.
         */
        String textStrArr[];
        public Games(BeachBall ball){
             
            this.beachBall=ball;
            textStrArr=new String[]{"","",""};
            textln=0;
            lv=1;
            // Field initialisers run before the constructor body, so cellAnim already exists when
            // the constructor calls new Games(this).
            for(int i=0;i<36;i++) beachBall.cellAnim[i]=0;
    		chances=15; fx=0; fy=0;
	    	patch=new sumoPatch[36];
                // Sets the shared phase to the intro and resets the animation counter.
                beachBall.complete=-1;
			beachBall.anim=0;
       }
        public void paint(Graphics g){
             switch(beachBall.complete){
                // Intro phase: the presenter slides in by 4 pixels per frame while anim is below
                // 54 (14 frames, anim 0 to 56). After that the speech bubble scrolls as anim
                // counts up by 1 per frame.
                case -1:
                        paintBg(g);
                        g.drawImage(beachBall.img_btnB, 80, beachBall.screenHeight+10, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawImage(beachBall.img_btnB, beachBall.screenWidth-80, beachBall.screenHeight+10, Graphics.BOTTOM | Graphics.LEFT);
                        beachBall.fnt16.drawString(g,"Menu(*)",0,beachBall.screenHeight-20,Graphics.TOP|Graphics.LEFT);
                        beachBall.fnt16.drawString(g,"Pause(#)", beachBall.screenWidth,beachBall.screenHeight-20,Graphics.TOP|Graphics.RIGHT);

                        // The chance counter is drawn as two digit images, so chances must stay
                        // within 0..99.
                        g.drawImage(beachBall.img_numArr[chances/10],beachBall.screenWidth-140+20,beachBall.screenHeight-30,Graphics.TOP|Graphics.LEFT);
                        g.drawImage(beachBall.img_numArr[chances%10],beachBall.screenWidth-140+15+20,beachBall.screenHeight-30,Graphics.TOP|Graphics.LEFT);
                        if(beachBall.anim<54){
                            g.drawImage(beachBall.img_man, beachBall.screenWidth-beachBall.anim, beachBall.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
			    beachBall.anim += 4;
						}
						else{
							paintTextBox(g, beachBall.tempStrArr);
							g.drawImage(beachBall.img_man2, beachBall.screenWidth+10, beachBall.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
		                            beachBall.anim++;
						}
			break;
                // When paused, only the PAUSED button is drawn, and no board.
                case 0:
                        if(beachBall.pause){
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                            g.setColor(0,0,0);
                            g.drawImage(beachBall.img_btnB, beachBall.screenWidth>>1, beachBall.screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
                            beachBall.fnt16Black.drawString(g, "PAUSED", beachBall.screenWidth>>1, (beachBall.screenHeight>>1)-5, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        else{
                        paintBg(g);
                        g.setColor(0xa8682b);
                        g.drawImage(beachBall.img_btnB, 80, beachBall.screenHeight+10, Graphics.BOTTOM | Graphics.RIGHT);
                         g.drawImage(beachBall.img_btnB, beachBall.screenWidth-80, beachBall.screenHeight+10, Graphics.BOTTOM | Graphics.LEFT);
                         beachBall.fnt16.drawString(g,"Menu(*)",0,beachBall.screenHeight-20,Graphics.TOP|Graphics.LEFT);
                         beachBall.fnt16.drawString(g,"Pause(#)", beachBall.screenWidth,beachBall.screenHeight-20,Graphics.TOP|Graphics.RIGHT);
                         // The level is drawn as two img_l digits, tens then units.
                         g.drawImage(beachBall.img_l[lv/10],beachBall.screenWidth-32,beachBall.screenHeight-35,Graphics.TOP|Graphics.LEFT);
                         g.drawImage(beachBall.img_l[lv%10],beachBall.screenWidth-20,beachBall.screenHeight-35,Graphics.TOP|Graphics.LEFT);
                        // paintSumoArr both draws the cells and advances their animations. Its
                        // result is kept for the level-clear test below.
                        beachBall.cellsLeft=paintSumoArr(g);		        					
                        // Firing from the intro sets anim to 70, so the presenter slides off to
                        // the right at x = 106, 121, 136, 151 and 166. It stops once anim falls to
                        // -5.
                        if(beachBall.anim>0){
                        g.drawImage(beachBall.img_man, beachBall.screenWidth-beachBall.anim, 10, Graphics.TOP|Graphics.LEFT);
                        beachBall.anim-=15;
                        }
                        // Integer scaling of the cell pitch. For fx = 5 it gives 5*27*176/170 =
                        // 23760/170 = 139, and for fx = 1 it gives 4752/170 = 27.
                        g.drawImage(beachBall.img_focuspane,fx*27*176/170,fy*27*176/170,Graphics.TOP|Graphics.LEFT);
                        g.drawImage(beachBall.img_numArr[chances/10],beachBall.screenWidth-140+20,beachBall.screenHeight-30,Graphics.TOP|Graphics.LEFT);
                        g.drawImage(beachBall.img_numArr[chances%10],beachBall.screenWidth-140+15+20,beachBall.screenHeight-30,Graphics.TOP|Graphics.LEFT);
                        // Patches move and check for hits inside this paint call, so a chain of
                        // bursts plays out one frame at a time.
                        beachBall.patchesMoving=paintPatch(g);
                        paintCombo(g);
                        // A level ends only once every patch has stopped. The level-clear test
                        // runs second, so a board cleared with the last chance counts as a
                        // level-up.
                        if(beachBall.patchesMoving==false && chances<=0) beachBall.complete =2;
                        if(beachBall.cellsLeft==false && beachBall.patchesMoving==false){ beachBall.complete =1; }
                        }
                        break;
                    case 1:
                        paintLevelUp(g);
                        break;
                    case 2:
                        // A game-over screen; fire returns to the main menu.
                        g.drawImage(beachBall.img_gameover_LOSE, beachBall.screenWidth/2,beachBall.screenHeight/2-10, Graphics.VCENTER|Graphics.HCENTER);
                        break;
                    case 4:
                        paintBg(g);
                        g.setColor(0, 0, 0);
                        beachBall.fnt16b.drawString(g, "Yes(*)", 25, beachBall.screenHeight - 130, Graphics.TOP | Graphics.LEFT);
                        beachBall.fnt16b.drawString(g, "No(#)", beachBall.screenWidth -25, beachBall.screenHeight - 130, Graphics.TOP | Graphics.LEFT);
                        break;
        		}        		
        }
        /**
         * Draws every cell and advances its cellAnim counter once per frame. Returns true while
         * any cell is non-zero; a false return means the board is cleared. Cells are drawn
         * at x = 1 + 27*column, y = 27*row.
         */
        public boolean paintSumoArr(Graphics g){
            // b becomes true as soon as any cell has a non-zero level.
            boolean b=false;
            for(int i=0;i<6;i++)
	    		for(int j=0;j<6;j++){
                    if(beachBall.sumoArr[i][j]!=0){
	    				if(beachBall.sumoArr[i][j]==1){
                            // Level-1 cells have no alternate image, so a raise from 0 to 1 sets
                            // cellAnim to 20 in hit and this line zeroes it on the next frame.
                            beachBall.cellAnim[i*6+j]=0;
                            g.drawImage(beachBall.img_sumo[0],1+j*27,i*27,Graphics.TOP|Graphics.LEFT);}
	    				else{
	                        // Levels 2 to 4 use img_sumo[1..3], and their alternate images are
	                        // img_sumo[4..6]. Example from cellAnim = 20: frames 20 to 16 show the
	                        // alternate image, 15 to 10 show the normal one, and at 9 the count is
	                        // zeroed.
	                        if(beachBall.cellAnim[i*6+j]>15){
	                            g.drawImage(beachBall.img_sumo[beachBall.sumoArr[i][j]-1+3],1+j*27,i*27,Graphics.TOP|Graphics.LEFT);
	                        }
	                        else{ 
	                        	g.drawImage(beachBall.img_sumo[beachBall.sumoArr[i][j]-1],1+j*27,i*27,Graphics.TOP|Graphics.LEFT);
	                            if(beachBall.cellAnim[i*6+j]<10) beachBall.cellAnim[i*6+j]=0;
	                        }
	                        if(beachBall.cellAnim[i*6+j]!=0)
	                        beachBall.cellAnim[i*6+j]--;
	    				}
	    				b=true;
	    			}
                    // A negative cellAnim is a burst in progress. From -1 the id (-cellAnim)/3
                    // gives 0, 0, 1, 1, 1 over five frames. At -6 the count is cleared, ending the
                    // animation.
                    if(beachBall.cellAnim[i*6+j]<0){
                        paintburst(g,(-beachBall.cellAnim[i*6+j])/3,i,j);
                        beachBall.cellAnim[i*6+j]--;
                        if(beachBall.cellAnim[i*6+j]<-5) beachBall.cellAnim[i*6+j]=0;
	    			}
	    		}    	
            return b;
        }
        /**
         * Only ids 0 and 1 draw anything. Other ids draw nothing, which leaves the cell blank for
         * the rest of the burst.
         */
        void paintburst(Graphics g,int id,int i,int j){
			if(id==1||id==0){
				g.drawImage(beachBall.img_burst[id],1+j*27,i*27,Graphics.TOP|Graphics.LEFT);
			}
        }
        /**
         * Draws each patch and moves it 5 pixels in its direction: 0 left, 1 up, 2 right, 3 down.
         * A patch is dropped at the edges (x <= 3, y <= 3, x >= 133, y >= 132) or when ishit
         * reports a hit. The return value is true if any patch existed at the start of the frame,
         * so the frame in which the last patch disappears still reports movement.
         */
        public boolean paintPatch(Graphics g){
        	boolean b=false;
        	for(int i=0;i<36;i++){
        		if(patch[i]!=null){
        			b=true;
        			g.drawImage(beachBall.img_patch[patch[i].way],patch[i].x,patch[i].y,Graphics.TOP|Graphics.LEFT);
	    	    	switch(patch[i].way){
        	    	case 0:
					    patch[i].x-=5;
				    	// The edge limits are tested before ishit, so every cell index ishit
				    	// computes stays within 0 to 5. For example, the largest x that reaches a
				    	// right-moving test is 128, and (128 - 1 + 33) / 28 = 5.
				    	if(patch[i].x<=3) patch[i]=null;
				    	break;
        	    	case 1:
					    patch[i].y-=5;
				    	if(patch[i].y<=3) patch[i]=null;
				    	break;
        	    	case 2:
					    patch[i].x+=5;
				    	if(patch[i].x>=133) patch[i]=null;
				    	break;
        	    	case 3:
					    patch[i].y+=5;
				    	if(patch[i].y>=132) patch[i]=null;
		        	}
	    	    	if(patch[i]!=null) if(ishit(i)) patch[i]=null;
        		}
        	}
        	return b;
        }
        /**
         * Clears to white and then draws the board background.
         */
        public void paintBg(Graphics g){
            g.setColor(0xFFFFFF);
            g.fillRect(0,0, beachBall.screenWidth,beachBall.screenHeight);
            g.drawImage(beachBall.img_gamebg,0,0,Graphics.TOP|Graphics.LEFT);
        }
        /**
         * Draws the combo banner on each frame while the countdown is non-zero.
         */
        public void paintCombo(Graphics g){
            if(beachBall.combo != 0){
                	g.drawImage(beachBall.img_combo_bonus,120,150,Graphics.VCENTER|Graphics.HCENTER);
                beachBall.combo--;
	    	}
	    }    
        /**
         * Scrolls tempStrArr through three visible lines. Whenever (anim - 70) % 24 is 0, the
         * lines shift up and the next line is taken from str[textln], or "" once the text has run
         * out. textln wraps to 0 at length+3, so three blank lines pass before the text repeats.
         * For 12 lines, textln runs 0 to 14 and then resets.
         */
        void paintTextBox(Graphics g,String str[]){
            g.drawImage(beachBall.img_textbox, 0, 25, Graphics.TOP| Graphics.LEFT);
            if(((beachBall.anim-70)%24)==0){
                textStrArr[0]=textStrArr[1];
                textStrArr[1]=textStrArr[2];
                if(textln<str.length)
                textStrArr[2]=str[textln];
                else textStrArr[2]="";
                textln++;
                if(textln == str.length+3)
                    textln = 0;
            }

            g.setColor(255,255,255);
            // The clip keeps the moving lines inside the box. The full clip is set again
            // afterwards so later drawing is not cut off.
            g.setClip(0,30,162,40);
            // The phase (anim - 70) % 24 grows by one each frame, so each line rises 1 pixel per
            // frame. The three lines start 24 pixels apart, at y 20, 44 and 68.
            beachBall.fnt12.drawString(g,textStrArr[2],20,68-(beachBall.anim-70)%24,Graphics.TOP|Graphics.LEFT );
            beachBall.fnt12.drawString(g,textStrArr[1],20,44-(beachBall.anim-70)%24,Graphics.TOP|Graphics.LEFT );
            beachBall.fnt12.drawString(g,textStrArr[0],20,20-(beachBall.anim-70)%24,Graphics.TOP|Graphics.LEFT );
            g.setClip(0,0,240,320);
	    }
        /**
         * Clears the bubble lines and chooses the text: a fixed one on level 1, otherwise one of
         * ten chosen by Math.abs(nextInt()) % 10.
         */
        public void randomtext(){
            textStrArr=new String[]{"","",""};
            if(lv==1){
                beachBall.tempStrArr= new String[]{"Too shy to make","a move? Run out","of cool pick up","lines? Sometimes","the best way to","break the ice",
                "with someone you","like is to draw","them into a","kissing game.","TryKiss Kiss","Superkiss "};
            }
            else{
            int i=Math.abs(beachBall.random.nextInt())%10;
            switch(i){
                case 0:
                    beachBall.tempStrArr= new String[]{"Cheek Kiss -","A friendly, 'I","really like you'","kiss. Often the","preferred","kissing method",
                    "of a first","date. With your","hands on your","partner's","shoulders, gently","brush your lips",
                    "across her cheek."};
                    break;
                case 1:
                    beachBall.tempStrArr= new String[]{"Earlobe Kiss -","Gently sip and","suck the earlobe.",
                    "Avoid louder","sucking noises","as ears are","sensitized noise","detectors."};
                    break;
                case 2:
                        beachBall.tempStrArr= new String[]{"Eskimo Kiss -","With your faces","less than a","breath apart,","gently rub your",
                    "noses together"};
                    break;
                case 3:
                        beachBall.tempStrArr= new String[]{"Forehead Kiss -","The 'motherly'","kiss or 'just","friends' kiss.","The forehead",
                    "kiss can be a","comforting kiss","to anyone. Simply","brush your lips","lightly across","the crown of",
                    "their head."};
                    break;
                case 4:
                    beachBall.tempStrArr= new String[]{"French Kiss -","The kiss involving","the tongue. Some",
                    "call this the","'Soul Kiss' because","the life and soul","are thought to pass",
                    "through the mouth's","breath in the","exchange across","tongues.","Surprisingly, the",
                    "French call this","'The English Kiss'."};
                        break;
                case 5:
                    beachBall.tempStrArr= new String[]{"Hand Kiss -","Gently raise her","hand to your lips.",
                    "Lightly brush your","lips across the","top of her hand.","Historically this",
                    "kiss was performed","with a bow, which","showed deference","to a lady."};
                        break;
                case 6:
                        beachBall.tempStrArr= new String[]{"Letter Kiss -","Send your lover","a kiss in a love",
                    "letter by writing","the letter x","several times in","a row at the bottom",
                    "of a letter such","as XXXXX."};
                    break;
                case 7:
                        beachBall.tempStrArr= new String[]{"Sip Kiss -","Take a small sip","of your favorite",
                    "drink. Leaving a","little bit of it","on your lips,","kiss your partner.",
                    "It is a unique way","to create a sensual","feeling and your","partner will",
                    "enjoy it. "};
                    break;
                case 8:
                        beachBall.tempStrArr= new String[]{"Virtual Kiss -","For Internet","lovers. Send an",
                    "e-card or a kiss","via email with","this symbol: :-* "};
                    break;
                case 9:
                        beachBall.tempStrArr= new String[]{"Mistletoe Kiss -","Surprise your","lover by capturing",
                    "them with a gentle","holiday kiss under","the mistletoe.","This is also a",
                    "good method for","shyer individuals","to steal a kiss","from a potential","lover."};
                    break;
            }
            }

	    }
        /**
         * Creates up to four patches with ways 0 to 3 in the first free slots among 0 to 31.
         * Setting i to 100 ends the loop after the fourth. If only two slots are free, only ways 0
         * and 1 (left and up) are launched.
         */
        public void newpatch(int x,int y){
            int j=0;
            for(int i=0;i<32;i++){
                if(patch[i]==null){
                    // sumoPatch is an inner class of BeachBall and Games is static, so the outer
                    // instance must be named explicitly.
                    patch[i]=beachBall.new sumoPatch(x,y,j);
                    j++;
                }
		    	if(j==4) i=100;
            }
	    }   
        /**
         * Maps a patch's pixel position to a cell, checks the leading edge, and on an occupied
         * cell calls hit and returns true. Left and up use (x - 1) / 28 and y / 28, while right
         * and down add 33 to look ahead. For example, from column 2 (x = 66) a left-moving patch
         * reaches x = 56 on its second frame, giving 55 / 28 = column 1. A right-moving patch at x
         * = 71 gives 103 / 28 = column 3 on its first frame.
         */
        public boolean ishit(int i){
            boolean bhit = false;
	    	switch(patch[i].way){
	        	
	        	case 0:
	        	case 1:
	        			if(beachBall.sumoArr[patch[i].y/28][(patch[i].x-1)/28]!=0){
	        				bhit = true;
		        			hit((patch[i].x-1)/28,patch[i].y/28);
		    				break;
		        		}
	        			bhit = false;
		            	break;
	        	case 2:
	        			if(beachBall.sumoArr[patch[i].y/28][(patch[i].x-1+33)/28]!=0){
	        				bhit = true;
		        			hit((patch[i].x-1+33)/28, patch[i].y/28);
		    				break;
		    			}
	        			bhit = false;
		            	break;
	        	case 3:
		        		if(beachBall.sumoArr[(patch[i].y+33)/28][(patch[i].x-1)/28]!=0){
		        			bhit = true;
			    			hit((patch[i].x-1)/28,(patch[i].y+33)/28);
			    			break;
			    		}
		        		bhit = false;
		        		break;
	             }	    	
	    	return bhit;
        }
        /*Responsible for handling user input events when the display of this Canvas is visible*/
        public void keyPressed(int keyCode){
          switch(keyCode) {
        	// During play # toggles pause. On the level-up screen it deals the next level: lv goes
        	// up before randomtext so the text is a random one, 5 chances are added, and the game
        	// returns to the intro phase.
        	case -7: // right soft key
        	case Canvas.KEY_POUND:
			{
                            switch(beachBall.complete) {
	                        case 0:
	                            if(beachBall.pause){
	                                beachBall.pause=false;
	                            }
	                            else if(beachBall.pause==false){
	                                beachBall.pause=true;
	                            }
	                            System.out.println("pause     "+!beachBall.pause);
	                            break;
	                        case 1:
	                            lv++;
	                            randomtext();
	                            chances+=5;
	                            beachBall.combo = 0;
	                            beachBall.randomSumo();
	                            textln=0;
	                            beachBall.complete=-1;
	                            break;
	                        case 3:
	                            beachBall.save();
	                            break;
	                    }
	                    break;
			}
        	// * or the left soft key during play or at level-up opens the pause menu through
        	// screen 999. currentScreen 1 makes run() repaint the intro canvas.
        	case -6: // left soft key
        	case Canvas.KEY_STAR:
			{
                            switch(beachBall.complete) {
	                        case 0:
	                        case 1:
	                            beachBall.currentScreen=1;
	                            beachBall.screenState=999;
	                            beachBall.display.setCurrent(beachBall.objIntro);
	                            break;
	                        case 3:
	                            beachBall.save();
	                            break;
	                    }
                            break;
			}
        	case -5: // select key
        	case Canvas.KEY_NUM5:
			{
                            switch(beachBall.complete) {
	                        case -1:
                                    // 70 is both where the slide-out starts and the anim value at
                                    // which the speech bubble phase equals zero.
                                    beachBall.anim=70;
	        		            beachBall.complete = 0;
	    	        	        break;
			            case 0:
	    	        	        // Fire only counts while no patches are moving and the game is not
	    	        	        // paused. It costs one chance and resets the burst counter, so a
	    	        	        // combo counts only the bursts set off by this one press.
	    	        	        if(!beachBall.patchesMoving&&!beachBall.pause){
	        			        chances--;
	        			        beachBall.screenState = 0;
	        			        hit(fx,fy);
	                            }
	                            break;
	                        case 2:
	                                beachBall.currentScreen = 1;
	                                beachBall.screenState=1;
	                                beachBall.display.setCurrent(beachBall.objIntro);
	                            break;
	                    }
                            break;
			}
	    }
			// Arrow keys move the focus only while playing and not paused. Other states use these
			// keys only in the switch above.
			if(beachBall.complete == 0&&!beachBall.pause){
				movefocus(keyCode);		 
	    	}
        }
        
        /**
         * Arguments are (column, row), but sumoArr is indexed [row][column] and cellAnim is
         * indexed row*6+column. A level-4 cell bursts. Any other cell, including an empty one, goes
         * up one level.
         */
        public void hit(int x,int y){
            if(beachBall.sumoArr[y][x]==4){
                // The cell is emptied before newpatch runs, so the four new patches never hit the
                // cell they came from. cellAnim = -1 starts the burst animation in paintSumoArr.
                beachBall.sumoArr[y][x]=0; beachBall.cellAnim[y*6+x]=-1; newpatch(x,y);
                // screenState counts bursts here; four in a row give a combo bonus
                beachBall.screenState++;
                // Every fourth burst in one chain earns a chance and shows the banner for ten
                // frames, and the counter restarts at 0. A chain of nine bursts therefore earns
                // two chances.
                if(beachBall.screenState==4){
                    if(beachBall.sound==0){
                        try{
                            if(beachBall.soundBonus!=null)
                            beachBall.soundBonus.start();
                            }
                        catch(Exception e){}
                    }
                    else if(beachBall.sound==1)
                        try{if(beachBall.soundBonus!=null)
                            beachBall.soundBonus.stop();}
                        catch(Exception e){}
                    chances++; beachBall.combo=10; beachBall.screenState = 0;
                }
            }
			else{ 
                // An empty cell becomes level 1. cellAnim = 20 starts the flash that paintSumoArr
                // counts down.
                beachBall.sumoArr[y][x]++;
                beachBall.cellAnim[y*6+x]=20;
                }
        }
        /**
         * Focus wraps at both ends: right from column 5 goes to 0, and left from 0 goes to 5. Rows
         * behave the same way.
         */
        public void movefocus(int keyCode){
            switch(keyCode){
                case -4: // right
                case Canvas.KEY_NUM6:
                    fx = (fx >= 5 ? 0 : fx+1);
                    break;
                case -3: // left
                case Canvas.KEY_NUM4:
                    fx = (fx <=0 ? fx+5 : fx-1);
                    break;
                case -2: // down
                case Canvas.KEY_NUM8:
                    fy = (fy >= 5 ? 0 : fy+1);
                    break;
                case -1: // up
                case Canvas.KEY_NUM2:
                    fy = (fy <=0 ? fy+5 : fy-1);
                    break;
            }
        }
        /**
         * Shows the remaining chances as two digits at x 55 and 70 under the level-up text.
         */
        void paintLevelUp( Graphics g){
            g.setColor(0xe8e4c7);
            g.fillRect(0,0,beachBall.screenWidth,beachBall.screenHeight);
            g.drawImage(beachBall.img_scbg,0,0, Graphics.TOP| Graphics.LEFT);
            g.drawImage(beachBall.img_scTxtbox,30,65,Graphics.TOP|Graphics.LEFT);
            g.setColor(0xffffff);
            beachBall.fnt16Black.drawString(g,"Your kissing skills",30,80,Graphics.TOP|Graphics.LEFT);
            beachBall.fnt16Black.drawString(g,"are improving",30,92,Graphics.TOP|Graphics.LEFT);
            beachBall.fnt16Black.drawString(g,"move, on to the",30,104,Graphics.TOP|Graphics.LEFT);
            beachBall.fnt16Black.drawString(g,"next level",30,116,Graphics.TOP|Graphics.LEFT);
            g.drawImage(beachBall.img_numArr[chances/10],55,147,Graphics.TOP|Graphics.LEFT);
            g.drawImage(beachBall.img_numArr[chances%10],70,147,Graphics.TOP|Graphics.LEFT);
            g.drawImage(beachBall.img_savescore,5,beachBall.screenHeight-beachBall.img_savescore.getHeight(),Graphics.TOP|Graphics.LEFT);
            g.drawImage(beachBall.img_levelup,105,150,Graphics.TOP|Graphics.LEFT);
	        }
	}
    /**
     * A patch in flight, with its top-left pixel position and its direction. cell is 6*column+row,
     * the transpose of the row*6+column index used by cellAnim.
     */
    public class sumoPatch {
        int x, y, way,cell;
        public sumoPatch(int x,int y,int way){
            // Starts 10 pixels into the cell on a 28-pixel pitch, so column 3 starts at x = 94.
            this.x = 10+x*28;
            this.y = 10+y*28;
            this.way=way;
            this.cell=6*x+y;            
            }
        }
}
