/*
 * Runs the BeachBall MIDlet inside a headless MicroEmulator and checks its screens, menus, board
 * rules and saved scores. The emulator is started once for the class, and started() takes the
 * running MIDlet into the static ball that every helper reads. Keys go in through DisplayAccess,
 * and settle() then waits for a marker queued with callSerially, so assertions see state only
 * after the event thread has handled the keys. The navigation helpers build on one another:
 * pauseMenu calls play, play calls menu, and menu calls show. Tests share one MIDlet and the
 * static screenState, so each test first drives the game to the screen it needs.
 */
package project;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Plays BeachBall as MicroEmulator runs it: keys go through the emulator's event queue, as a
 * phone's would, and the tests read the game's state.
 */
public class BeachBallTest {
    /**
     * The tests pass these negative codes to keyPressed for the arrows and the select key. Digits,
     * star and pound use the Canvas key constants instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static BeachBall ball;
    /**
     * Holds screenState as it was just after the MIDlet appeared, before the wait for the prompt.
     * startShowsLoadingThenSoundPrompt expects 111 here.
     */
    static int loadingState;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The system class loader loads the MIDlet, so the cast to BeachBall in started() matches
        // the test's own class.
        Headless.main(new String[]{"--appclassloader", "system", "project.BeachBall"});
        started();
    }

    /** Takes the MIDlet the emulator has just started and waits for its sound prompt. */
    static void started() {
        ball = (BeachBall) MIDletBridge.getCurrentMIDlet();
        loadingState = BeachBall.screenState;
        // 1111 is the sound prompt; each test starts from there or from a later screen.
        await(() -> BeachBall.screenState == 1111);
    }

    /** Ends the game through the main menu's Exit, then starts it again as the launcher would. */
    static void restart() {
        // Main menu item 5 is Exit. The next assertion confirms the old instance has ended before
        // a new one is started.
        menu(5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BeachBall);
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }

    /**
     * Polls every 5 ms for up to 10 seconds and fails with "timed out" after that. Interruption is
     * rethrown unchecked because the helper declares no exceptions.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the emulator's event thread has handled everything queued before, or the game has ended. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        ball.display.callSerially(done::countDown);
        // The second check ends the wait when the MIDlet has been replaced, as after Exit, whose
        // display may never run the marker.
        await(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != ball);
    }

    static DisplayAccess phone() {
        // Looked up on each call, so it follows ball after a restart.
        return MIDletBridge.getMIDletAccess(ball).getDisplayAccess();
    }

    static void press(int... keys) {
        // Every key is queued before the single settle, so a whole sequence is handled before the
        // caller asserts.
        for (int key : keys) phone().keyPressed(key);
        settle();
    }

    /** Shows the intro canvas at a screen, as the game's canvases hand over to it. */
    static void show(int screen) {
        ball.currentScreen = 1;
        BeachBall.screenState = screen;
        ball.display.setCurrent(ball.objIntro);
        // Waiting for the emulator to report objIntro as current makes sure the next keys reach
        // that canvas.
        await(() -> phone().getCurrent() == ball.objIntro);
    }

    /** Picks an item of the main menu. */
    static void menu(int item) {
        show(1);
        // Sets the highlight directly instead of stepping to it. Item 0 starts a game, 1 opens
        // instructions (11), 3 top scores (13), 4 about (14) and 5 exits.
        ball.menuSelectIndex = item;
        press(SELECT);
    }

    /** Picks an item of the pause menu, reached from play by '*'. */
    static void pauseMenu(int item) {
        play();
        press(Canvas.KEY_STAR);
        await(() -> BeachBall.screenState == 99);
        // Pause items, counted from the top: 0 save score, 1 continue, 2 restart, 3 main menu, 4
        // exit.
        for (int i = 0; i < item; i++) press(DOWN);
        press(SELECT);
    }

    /** Starts a game from the main menu and leaves its intro text for play. */
    static void play() {
        menu(0);
        await(() -> phone().getCurrent() == ball.objGame);
        // SELECT dismisses the level's tip text, which moves complete from -1 to 0.
        press(SELECT);
        assertEquals(0, ball.complete);
    }

    static void board(int... cells) {
        // Row-major: cell i goes to row i/6 and column i%6, so the argument list reads like the
        // board. It needs at least 36 values, and new int[36] empties the board.
        for (int i = 0; i < 36; i++) ball.sumoArr[i / 6][i % 6] = cells[i];
    }

    /** Kisses a cell once no patch is moving, as the game takes a kiss only then. */
    static void kiss(int column, int row) {
        ball.objGame.fx = column;
        ball.objGame.fy = row;
        // Without this wait, the SELECT could land while patches are still moving, and the game
        // would ignore it.
        await(() -> !ball.patchesMoving);
        press(SELECT);
    }

    /** Paints a canvas into an image and returns its pixels. */
    static int[] paint(BeachBall.Introcanvas c) {
        Image img = Image.createImage(176, 208);
        // Paints straight into an offscreen 176x208 image rather than the emulator's screen.
        // getRGB then returns ARGB pixels row by row, 176 per row.
        c.paint(img.getGraphics());
        int[] rgb = new int[176 * 208];
        img.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    @Test
    public void fontDrawsItsGlyphsWhereTheAnchorSays() throws Exception {
        int[] glyphs = new int[16 * 16];
        // Assumes 8-pixel cells: the 16x16 region from x = 33*8 = 264 covers the 'A' and 'B' cells
        // side by side. ink counts their non-transparent pixels.
        Image.createImage("/16White.fnt").getRGB(glyphs, 0, 16, ('A' - ' ') * 8, 0, 16, 16);
        int ink = 0;
        for (int p : glyphs) if (p >>> 24 != 0) ink++;
        // Each entry is the anchor and the expected top-left corner for "AB" drawn at 40,10.
        // HCENTER moves it 2*8/2 = 8 left to 32, RIGHT moves it 16 left to 24, and VCENTER moves
        // it up 16/2 = 8 to y = 2.
        int[][] anchors = {{Graphics.TOP | Graphics.LEFT, 40, 10}, {Graphics.TOP | Graphics.HCENTER, 32, 10},
                {Graphics.TOP | Graphics.RIGHT, 24, 10}, {Graphics.HCENTER | Graphics.VCENTER, 32, 2}};
        for (int[] a : anchors) {
            Image img = Image.createImage(80, 40);
            Graphics g = img.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 80, 40);
            ball.fnt16.drawString(g, "AB", 40, 10, a[0]);
            int[] drawn = new int[80 * 40];
            img.getRGB(drawn, 0, 80, 0, 0, 80, 40);
            int white = 0;
            for (int p : drawn) if (p == 0xFFFFFFFF) white++;
            // On black, only glyph pixels can be pure white, so the white count must equal ink.
            // The loop after it then compares every pixel position.
            assertEquals("anchor " + a[0], ink, white);
            for (int i = 0; i < 256; i++) assertEquals("anchor " + a[0], glyphs[i] >>> 24 != 0, drawn[(a[2] + i / 16) * 80 + a[1] + i % 16] == 0xFFFFFFFF);
        }
    }

    @Test
    public void startShowsLoadingThenSoundPrompt() {
        restart();
        assertEquals(111, loadingState);
        assertSame(ball.objIntro, phone().getCurrent());
    }

    @Test
    public void soundPromptSetsSoundAndIntroLeadsToMenu() {
        show(1111);
        // Star at the prompt leaves sound at 0 and pound sets it to 1. Either key leads on to
        // screen 0, and SELECT there opens the main menu (1).
        press(Canvas.KEY_STAR);
        assertEquals(0, ball.sound);
        assertEquals("Sound Off", ball.objIntro.menu[2]);
        show(1111);
        press(Canvas.KEY_POUND);
        assertEquals(1, ball.sound);
        assertEquals("Sound On", ball.objIntro.menu[2]);
        assertEquals(0, BeachBall.screenState);
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
    }

    @Test
    public void mainMenuWrapsAndOpens() {
        show(1);
        ball.menuSelectIndex = 0;
        // UP from item 0 wraps to 5, and NUM8 moves down from 5 back to 0.
        press(UP);
        assertEquals(5, ball.menuSelectIndex);
        press(Canvas.KEY_NUM8);
        assertEquals(0, ball.menuSelectIndex);
        // Trace: DOWN to 1, NUM2 up to 0, three DOWNs to 3, then NUM5 selects the top scores (13).
        press(DOWN, Canvas.KEY_NUM2, DOWN, DOWN, DOWN, Canvas.KEY_NUM5);
        assertEquals(13, BeachBall.screenState);
    }

    @Test
    public void instructionsAndAboutScrollWithinTheirText() {
        menu(1);
        assertEquals(11, BeachBall.screenState);
        for (int i = 0; i < 20; i++) press(DOWN);
        // Scrolling stops three lines short of the end of the text, and UP stops at 0.
        assertEquals(ball.tempStrArr.length - 3, ball.textIndex);
        for (int i = 0; i < 20; i++) press(UP);
        assertEquals(0, ball.textIndex);
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(14, BeachBall.screenState);
        // The about text replaces the instructions in tempStrArr, so the check waits for its 11
        // lines. Scrolling then stops at 11 - 3 = 8.
        await(() -> ball.tempStrArr.length == 11);
        for (int i = 0; i < 20; i++) press(DOWN);
        assertEquals(8, ball.textIndex);
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
    }

    @Test
    public void soundToggleFlipsLabelAndMusic() {
        ball.sound = 0;
        menu(2);
        assertEquals(1, ball.sound);
        assertEquals("Sound On", ball.objIntro.menu[2]);
        // The asserts pair sound 1 with the intro player not started, and sound 0 with it started.
        assertNotEquals(Player.STARTED, ball.soundIntro.getState());
        press(SELECT);
        assertEquals(0, ball.sound);
        assertEquals("Sound Off", ball.objIntro.menu[2]);
        assertEquals(Player.STARTED, ball.soundIntro.getState());
    }

    @Test
    public void topScoreDrawsTheFiveScores() {
        menu(3);
        assertEquals(13, BeachBall.screenState);
        int[] screen = paint(ball.objIntro);
        for (int row = 0; row < 5; row++) {
            boolean text = false;
            // Each score row is checked as a 20-pixel band starting at y = 70 + 20*row. Any pure
            // white pixel in the band counts as text.
            for (int i = (70 + 20 * row) * 176; i < (90 + 20 * row) * 176; i++) text |= screen[i] == 0xFFFFFFFF;
            assertTrue("score " + row, text);
        }
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
    }

    @Test
    public void startGameDealsBoardAndScrollsTipText() {
        menu(0);
        await(() -> phone().getCurrent() == ball.objGame);
        // complete stays -1 while the tip text shows. A new game starts at level 1 with 15
        // chances.
        assertEquals(-1, ball.complete);
        assertEquals(15, ball.objGame.chances);
        assertEquals(1, ball.objGame.lv);
        // Waits until the scrolling tip has brought textStrArr[2] to the top line.
        await(() -> ball.tempStrArr[0].equals(ball.objGame.textStrArr[2]));
        press(SELECT);
        assertEquals(0, ball.complete);
    }

    @Test
    public void playMovesFocusRaisesAndBursts() throws Exception {
        play();
        ball.objGame.fx = 5;
        ball.objGame.fy = 0;
        // Focus wraps at both edges: RIGHT from column 5 goes to 0, and NUM2 (up) from row 0 goes
        // to 5.
        press(RIGHT, Canvas.KEY_NUM2);
        assertEquals(0, ball.objGame.fx);
        assertEquals(5, ball.objGame.fy);
        press(LEFT, DOWN);
        assertEquals(5, ball.objGame.fx);
        assertEquals(0, ball.objGame.fy);
        board(0, 0, 0, 0, 0, 0,
              0, 0, 0, 0, 0, 0,
              1, 0, 4, 0, 0, 3,
              0, 0, 0, 0, 0, 0,
              0, 0, 2, 0, 0, 0,
              0, 0, 0, 0, 0, 0);
        // Kissing the 4 costs one chance. It bursts, and the nearest patch in each direction gains
        // one: right 3 to 4, down 2 to 3, left 1 to 2. The column above is empty.
        kiss(2, 2);
        assertEquals(14, ball.objGame.chances);
        await(() -> ball.sumoArr[2][5] == 4 && ball.sumoArr[4][2] == 3 && ball.sumoArr[2][0] == 2);
        kiss(0, 2);
        assertEquals(13, ball.objGame.chances);
        assertEquals(3, ball.sumoArr[2][0]);
        assertEquals(0, ball.complete);
        // A pause and resume from the platform keeps the game on its play screen (currentScreen 2)
        // with complete still 0.
        MIDletBridge.getMIDletAccess(ball).pauseApp();
        MIDletBridge.getMIDletAccess(ball).startApp();
        assertEquals(0, ball.complete);
        assertEquals(2, ball.currentScreen);
    }

    @Test
    public void fourBurstsFromOnePressGiveAChanceBack() {
        play();
        board(0, 0, 0, 0, 0, 0,
              0, 0, 4, 0, 0, 0,
              0, 4, 4, 4, 0, 1,
              0, 0, 0, 0, 0, 0,
              0, 0, 0, 0, 0, 0,
              0, 0, 0, 0, 0, 0);
        // The kiss costs one of the 15 chances. The chain of bursts it starts gives one back, so
        // 15 is expected once combo has counted it.
        kiss(2, 2);
        await(() -> ball.combo > 0);
        assertEquals(15, ball.objGame.chances);
    }

    @Test
    public void levelClearGivesNextLevelOrPauseMenu() {
        play();
        board(new int[36]);
        ball.sumoArr[2][2] = 4;
        kiss(2, 2);
        // One kiss empties the board and reaches the level-clear state (complete 1). Pound then
        // deals level 2 with 19 chances.
        await(() -> ball.complete == 1);
        press(Canvas.KEY_POUND);
        assertEquals(-1, ball.complete);
        assertEquals(2, ball.objGame.lv);
        assertEquals(19, ball.objGame.chances);
        press(SELECT);
        board(new int[36]);
        // An empty board clears the level with no kiss; star on the clear screen opens the pause
        // menu instead.
        await(() -> ball.complete == 1);
        press(Canvas.KEY_STAR);
        await(() -> BeachBall.screenState == 99);
    }

    @Test
    public void lastChanceEndsTheGame() {
        play();
        ball.objGame.chances = 1;
        board(new int[36]);
        ball.sumoArr[0][0] = 1;
        // Kissing an empty cell uses the last chance while a patch remains, which gives game over
        // (complete 2). SELECT there returns to the main menu.
        kiss(3, 3);
        await(() -> ball.complete == 2);
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
        assertSame(ball.objIntro, phone().getCurrent());
    }

    @Test
    public void poundPausesAndStarOpensPauseMenu() {
        play();
        assertFalse(ball.pause);
        press(Canvas.KEY_POUND);
        assertTrue(ball.pause);
        int chances = ball.objGame.chances, fx = ball.objGame.fx;
        // While paused, neither SELECT nor RIGHT changes chances or focus.
        press(SELECT, RIGHT);
        assertEquals(chances, ball.objGame.chances);
        assertEquals(fx, ball.objGame.fx);
        press(Canvas.KEY_POUND);
        assertFalse(ball.pause);
        press(Canvas.KEY_STAR);
        await(() -> BeachBall.screenState == 99);
    }

    @Test
    public void pauseMenuContinuesRestartsAndLeaves() {
        pauseMenu(1);
        // Continue keeps the board as it is: the cell set here survives and complete stays 0.
        // Restart (item 2) deals again with 15 chances and complete -1.
        board(new int[36]);
        ball.sumoArr[1][1] = 3;
        await(() -> phone().getCurrent() == ball.objGame);
        assertEquals(0, ball.complete);
        assertEquals(3, ball.sumoArr[1][1]);
        ball.objGame.chances = 7;
        press(Canvas.KEY_STAR);
        await(() -> BeachBall.screenState == 99);
        press(DOWN, DOWN, SELECT);
        await(() -> phone().getCurrent() == ball.objGame);
        assertEquals(-1, ball.complete);
        assertEquals(15, ball.objGame.chances);
        ball.sound = 0;
        pauseMenu(3);
        // Item 3 leads to the main menu, whose sound label matches sound 0.
        assertEquals(1, BeachBall.screenState);
        assertEquals("Sound Off", ball.objIntro.menu[2]);
    }

    @Test
    public void saveScoreRanksItAndKeepsItAcrossRestart() {
        ball.Gscore = new int[]{50, 40, 30, 20, 10};
        ball.Gname = new String[]{"A", "B", "C", "D", "E"};
        pauseMenu(0);
        await(() -> phone().getCurrent() instanceof SaveForm);
        SaveForm form = (SaveForm) phone().getCurrent();
        // A new game's score equals its 15 chances. 15 beats only 10, so it takes the fifth slot
        // and "E" drops out.
        assertEquals(15, form.score);
        form.name.setString("Zoe");
        form.email.setString("zoe@example.com");
        form.country.setString("NZ");
        phone().commandAction(form.save, form);
        settle();
        assertEquals(101, BeachBall.screenState);
        assertSame(ball.objIntro, phone().getCurrent());
        assertArrayEquals(new int[]{50, 40, 30, 20, 15}, ball.Gscore);
        press(SELECT);
        assertEquals(1, BeachBall.screenState);
        restart();
        // restart creates a new MIDlet, which reads the record back, so the scores, names and last
        // details survive and fill the form.
        assertArrayEquals(new int[]{50, 40, 30, 20, 15}, ball.Gscore);
        assertArrayEquals(new String[]{"A", "B", "C", "D", "Zoe"}, ball.Gname);
        assertEquals("zoe@example.com", ball.newlyemail);
        pauseMenu(0);
        await(() -> phone().getCurrent() instanceof SaveForm);
        form = (SaveForm) phone().getCurrent();
        assertEquals("Zoe", form.name.getString());
        assertEquals("NZ", form.country.getString());
        // 5 beats no entry, so saving it leaves the table unchanged.
        form.score = 5;
        phone().commandAction(form.save, form);
        settle();
        assertArrayEquals(new int[]{50, 40, 30, 20, 15}, ball.Gscore);
    }

    @Test
    public void saveFormBackReturnsToPauseMenuUnsaved() {
        int[] before = ball.Gscore.clone();
        pauseMenu(0);
        await(() -> phone().getCurrent() instanceof SaveForm);
        SaveForm form = (SaveForm) phone().getCurrent();
        form.score = 99;
        phone().commandAction(form.back, form);
        settle();
        // Back saves nothing and returns to the pause menu (99), even with a score of 99.
        assertEquals(99, BeachBall.screenState);
        assertSame(ball.objIntro, phone().getCurrent());
        assertArrayEquals(before, ball.Gscore);
    }

    @Test
    public void brokenRecordLeavesTheDefaults() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("BeachBall", true);
        // The record breaks off after its first entry, whose score is not a number. After restart
        // the table stays all zero.
        byte[] broken = "A@x/".getBytes();
        if (rs.getNumRecords() > 0) rs.setRecord(1, broken, 0, broken.length);
        else rs.addRecord(broken, 0, broken.length);
        rs.closeRecordStore();
        restart();
        assertArrayEquals(new int[5], ball.Gscore);
    }

    @Test
    public void pauseMenuExitEndsTheMidlet() {
        pauseMenu(4);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BeachBall);
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }
}
