/*
 * Draws the game screen and routes key presses for it. paint shows a title image while
 * GoingDown.state is -2; otherwise it draws the board: tiled background, the Actor sprites, the
 * hero, a spike row, side and top bars, lives, and the score and messages from the GameEngine held
 * in stage. keyPressed sends keys to the OptionMenu while it is open, opens the menu from the
 * title screen, and otherwise steers the hero or pauses through stage's timer. A java.util.Timer
 * runs CanvasTask, which slides the shared GoingDown.promo banner in from above and then schedules
 * itself again.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布，进行游戏的操作.
 * <p>
 */
public final class GameCanvas
    extends Canvas {
    /** 定义对象 */
    private GameEngine stage;
    /**
     * paint reads hero and sprites on every board frame and casts each sprites element to Actor,
     * so both must be set before the board is drawn.
     */
    public Player2 hero; //玩家
    public Vector sprites; //游戏对象
    public OptionMenu menu; //选项菜单
    private Image startImage;

    // 背景图片
    private Image spikeImage, background;
    private Image menuIcon, closeIcon, pauseIcon,
        continueIcon;

    // 基本变量....
    private GoingDown owner;
    /**
     * Board origin: boardX is also the width of each side bar, and boardY the height of the top
     * bar that holds lives and score.
     */
    public int boardX, boardY;
    /**
     * Horizontal step between copies of the spike image along the top edge of the board.
     */
    private int spikeSpacing = 5; //等5X5像素
    private int tileWidth = 20, tileHeight = 20;
    private int iconWidth = 9, iconHeight = 9;
    /**
     * Checked before the background music starts, here and in GoingDown.resumeGame; menu items 5
     * and 6 set it.
     */
    public boolean musicOn;
    public int boardWidth, boardHeight;
    /**
     * Last key pressed during play, so keyReleased only stops the hero when that key is let go.
     */
    private int lastKey = 0;
    private boolean paused; // 暂停变量

    //广告计时器
    private Timer timer = new Timer();
    /**
     * Any key press clears this to hide the banner; each CanvasTask run sets it again.
     */
    private boolean promoShow = true;
    /**
     * Milliseconds before the first banner scroll, and between the end of one scroll and the start
     * of the next.
     */
    private int delay = 10000;

    /**
     * Top edge of the banner; animatePromo moves it from minus the banner height up to -1.
     */
    private int promoY = 0;

    /**
     * 游戏画布
     * 构造函数
     * @param o 主类
     */
    public GameCanvas(GoingDown o) {
        setFullScreenMode(true);
        musicOn = true;
        owner = o;

        // 初始化图片数据
        boardX = 5;
        boardY = 15;
        // Example: a 240 by 320 screen gives a 230 by 305 board at (5, 15), leaving 5 px bars at
        // both sides.
        boardWidth = getWidth() - 10;
        boardHeight = getHeight() -
            boardY;

        // 画面图片
        try {
            // If an image fails to load, the trace is printed and that field and the ones after it
            // stay null.
            startImage = Image.createImage(
                "/differ/60start.png");
            spikeImage = Image.createImage(
                "/stab.png");
            background = Image.
                createImage(
                "/background.png");

            // 菜单图片
            menuIcon = Image.createImage(
                "/mm.png");
            closeIcon = Image.
                createImage("/cl.png");
            pauseIcon = Image.
                createImage("/ps.png");
            continueIcon = Image.
                createImage("/cn.png");

        }
        catch (Exception err) {
            err.printStackTrace();
        }

        //  初始化菜单
        try {
            // 创建menu
            menu = new OptionMenu(
                getWidth(),
                getHeight());
            
            // 音乐优先....
            if (musicOn) {
                // Background music starts as soon as the canvas exists, since musicOn was just set
                // true.
                SoundManager.play(
                    SoundManager.
                    sndBack);
            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }

        // If the request with argument 0 returns no banner, one with argument 1 is tried; promo
        // can still be null, which paint, openWeb and animatePromo check for.
        GoingDown.promo = AdLoader.
            requestAd(0);
        if (GoingDown.promo == null) {
            GoingDown.promo = AdLoader.
                requestAd(
                1);
        }
        // The first CanvasTask runs after delay; each run schedules the next.
        timer.schedule(new CanvasTask(),
            delay);
    }

    //打开网站
    private void openWeb() {
        // With no banner this does nothing, so stray keys during play have no effect.
        if (GoingDown.promo == null) {
            return;
        }
        try {
            GoingDown.app.
                platformRequest(
                GoingDown.promo.url);
        }
        catch (Exception err) {}
        // Once a banner exists the application exits, even if platformRequest threw, because that
        // exception is ignored.
        GoingDown.app.notifyDestroyed();
        return;
    }

    // <editor-fold defaultstate="collapsed" desc="绘制和事件">
    /**
     * 在画布上交替绘制visual stairs
     */
    public final void paint(Graphics g) {
        // 游戏停止状态
        if (owner.state == -2) {
            // 绘制窗口
            g.setColor(0x00b9a7d8);
            // Title screen: a solid fill, the centered start image, then the menu or its icon
            // along the bottom edge.
            g.fillRect(0, 0, getWidth(),
                getHeight());
            // 绘制标题
            g.drawImage(startImage,
                getWidth() / 2,
                getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
            // While the menu is open, a close icon sits at the bottom right and the menu is drawn;
            // otherwise only the menu icon shows at the bottom left.
            if (menu.isActive()) {
                g.drawImage(closeIcon,
                    boardX +
                    boardWidth -
                    iconWidth,
                    getHeight() -
                    iconHeight,
                    Graphics.LEFT | Graphics.TOP);
                menu.paintMenu(g);
            }
            else {
                g.drawImage(menuIcon,
                    boardX,
                    getHeight() -
                    iconHeight,
                    Graphics.LEFT | Graphics.TOP);
            }

            // 游戏进行状态
        }
        else {
            // 画背景图
            g.setColor(0x000000ff);
            // Blue fill first, then 20 by 20 background tiles from the board origin; a last column
            // that overruns the board is covered by the right bar drawn later, and rows below the
            // board fall off screen.
            g.fillRect(boardX, boardY,
                boardWidth, boardHeight);
            for (int x = boardX;
                 x <
                 boardX +
                 boardWidth; x +=
                 tileWidth) {
                for (int y = boardY;
                     y <
                     boardY +
                     boardHeight;
                     y += tileHeight) {
                    g.drawImage(background,
                        x, y,
                        Graphics.LEFT | Graphics.TOP);
                }
            }

            // 将Sprite画上去
            int max = sprites.size();
            // Sprites go first and the hero over them, so the hero shows in front of the stairs.
            for (int i = 0; i < max; i++) {
                ( (Actor) sprites.
                 elementAt(i)).draw(g);
            }

            // 画主角
            hero.draw(g);

            // 画刺
            for (int x = boardX;
                 x <
                 boardX +
                 boardWidth; x +=
                 spikeSpacing) {
                // Spikes are drawn after the hero, so they cover him at the top of the board.
                g.drawImage(spikeImage, x,
                    boardY,
                    Graphics.LEFT | Graphics.TOP);
            }

            // 画边栏
            g.setColor(0);
            // Side bars are drawn after everything on the board, hiding any tile or sprite that
            // reaches into the 5 px margins.
            g.fillRect(0, boardY, boardX,
                boardHeight);
            g.fillRect(getWidth() - boardX,
                boardY, boardX, boardHeight);

            // 顶栏和生命值
            g.setColor(0x00000000);
            g.fillRect(0, 0, this.
                getWidth(), boardY);
            g.setColor(0x00ffffff);
            // One 3 by 8 bar per life, 4 px apart: three lives give bars at x 5, 9 and 13.
            for (int x = 0; x < hero.lives;
                 x++) {
                g.fillRect(5 + x * 4, 2, 3, 8);
            }
            g.setFont(Font.getFont(Font.
                FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
            // Score text starts 30 px from the right edge, inside the top bar.
            g.drawString(stage.score +
                         "Level",
                         getWidth() - 30,
                         0,
                         Graphics.TOP |
                         Graphics.LEFT);

            // The level message stays until FlagResetTask clears showLevelMessage.
            if (stage.showLevelMessage) {
                g.drawString("GOTO Level" +
                    stage.level, boardX +
                    boardWidth / 2,
                    boardY + boardHeight / 2,
                    Graphics.BASELINE |
                    Graphics.HCENTER);
            }

            // The pause text shares the level message's position, so the two overlap when both are
            // set.
            if (paused) {
                g.drawString("Pause ..",
                             boardX +
                             boardWidth / 2,
                             boardY + boardHeight / 2,
                             Graphics.BASELINE | Graphics.HCENTER);
            }
            if (menu.isActive()) {
                g.drawImage(closeIcon,
                    boardX +
                    boardWidth -
                    iconWidth,
                    getHeight() -
                    iconHeight,
                    Graphics.LEFT | Graphics.TOP);
                menu.paintMenu(g);
            }
            else {
                g.drawImage(menuIcon,
                    boardX,
                    getHeight() -
                    iconHeight,
                    Graphics.LEFT | Graphics.TOP);
                // The bottom-right icon shows continue while paused and pause otherwise, matching
                // what the right soft key does next.
                if (paused) {
                    g.drawImage(
                        continueIcon,
                        boardX +
                        boardWidth -
                        iconWidth,
                        getHeight() -
                        iconHeight,
                        Graphics.LEFT |
                        Graphics.TOP);
                }
                else {
                    g.drawImage(
                        pauseIcon,
                        boardX +
                        boardWidth -
                        iconWidth,
                        getHeight() -
                        iconHeight,
                        Graphics.LEFT |
                        Graphics.TOP);
                }
            }

        }

        //      广告
        if ( (GoingDown.promo != null) &&
            promoShow) {
            // The banner is drawn last, so it lies over both screens; promoY places its top edge.
            g.drawImage(GoingDown.promo.
                image,
                this.getWidth() / 2, promoY,
                Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 按键处理
     * 
     * @param key 键值
     */
    protected final void keyPressed(
        int key) {

        //取消广告
        promoShow = false;

        // While the menu is open it takes every key. handleKey gives -1 for navigation, 0 for
        // ignored keys, -99 for unlisted keys, and otherwise the chosen entry plus one. For
        // example, tab 1 slot 0 holds 1, giving item 2.
        if (menu.isActive()) { // 检测键
            int item = menu.handleKey(key);
            // Any chosen item silences all players first.
            if (item > 0) {
                SoundManager.stopAll();
            }
            switch (item) {
                // New game: a fresh GameEngine is built on this canvas, and state leaves -2 so
                // paint draws the board.
                case 1:
                    // 新游戏
                    owner.state = -1;
                    paused = false;
                    stage = new GameEngine(this);
                    break;
                case 2:
                    // 继续游戏
                    SoundManager.stopAll();
                    resumeGame();
                    break;
                case 3:
                    owner.showInstructions();
                    break;
                case 4:
                    owner.showCredits();
                    break;
                case 5:
                    // Slot 3 flips between 4 and 5 on each press and returns the new value plus
                    // one: the first press turns 4 into 5 and returns 6 (music off), and the next
                    // returns 5 (music on). The menu stays open.
                    musicOn = true;
                    repaint();
                    break;
                case 6:
                    musicOn = false;
                    repaint();
                    break;
                case 7:
                    owner.quit();
                    break;
                // handleKey returns -99 for keys it does not list, and that opens the banner link.
                case -99:
                    // 打开网站
                    repaint();
                    openWeb();
                    break;
                // Covers the -1 and 0 that come from navigation and ignored keys.
                default:
                    // 无操作
                    repaint();
                    break;
            }
        }
        else if (owner.state == -2) {
            // 结束状态
            if (key == -6) {
                // On the title screen only the left soft key acts, opening the menu on tab 0,
                // whose first slot gives item 1, new game.
                menu.select(0);
            }
            repaint();
            // 游戏进行状态
        }
        else {
            if (key != lastKey) {
                lastKey = key;
            }

            switch (key) {
                // Right soft key toggles pause; stopAll runs first, so sound stops either way.
                case -7:
                    // 右软键：暂停或继续
                    SoundManager.stopAll();
                    if (paused) {
                        resumeGame();
                    }
                    else {
                        pauseGame();
                    }
                    break;
                case -6:
                    // 左软键：菜单
                    if (!paused) {
                        pauseGame();
                        if (musicOn) {
                            SoundManager.play(
                                SoundManager.
                                sndBack);
                        }
                    }
                    // Tab 1 puts value 1 in the first slot, so choosing it gives item 2 and
                    // resumes this game.
                    menu.select(1);
                    repaint();
                    break;
                case -4:
                case '6':
                    // 向右键
                    hero.setDirection(1); // 1-RIGHT
                    break;
                case -3:
                case '4':
                    // 向左键
                    hero.setDirection( -1); //-1-LEFT
                    break;
                // Any other key goes to openWeb, which exits the application when a banner exists.
                default:
                    openWeb();
                    break;
            }

        }
    }

    /**
     * Overrideable method called when a key up has happened
     * 
     * @param key key
     */
    protected final void keyReleased(int
        key) {
        // Example: press right, then left, then release right. lastKey is left, so the hero keeps
        // moving left.
        if (lastKey == key) {
            hero.setDirection(0); //0-none
        }
    }

    /**
     * 暂停游戏
     */
    private void pauseGame() { //停止计时器
        // Stops stage's timer so the game freezes; state is kept at -1, so paint goes on drawing
        // the board with the pause text.
        owner.state = -1;
        paused = true;
        stage.stopTimer();
        repaint();
    }

    /**
     * 继续游戏
     */
    private void resumeGame() { //恢复计时器
        paused = false;
        // Restarts stage's timer; unlike pauseGame, this does not ask for a repaint.
        stage.restartTimer();
    }

    /**
     * timerStops上游戏之时调用.
     */
    public final void finishLevel() {
        // The score goes into owner.state before showResult, because the result MenuScreen reads
        // state in its constructor to choose the rank.
        owner.state = stage.score;
        owner.showResult();
    }

    /**
     * Static accessors that let code holding a GameCanvas reach its banner flag, timer and delay.
     */
    static void setPromoVisible(GameCanvas c, boolean show) {
        c.promoShow = show;
    }

    static Timer getPromoTimer(GameCanvas c) {
        return c.timer;
    }

    static int getPromoDelay(GameCanvas c) {
        return c.delay;
    }

    // 广告滚入：the first step waits 5 s, then 100 ms per pixel, all on the timer thread.
    static void animatePromo(GameCanvas c) {
        if (GoingDown.promo != null &&
            c.promoShow) {
            boolean firstRun = true;
            // Example: a 20 px banner takes 20 steps from y -20 to -1, waiting 5 s after the first
            // step and 100 ms after each of the other 19, about 6.9 s in all.
            for (int y =
                 -GoingDown.promo.image.
                getHeight(); y < 0; y++) {
                c.promoY = y;
                c.repaint();
                // An interrupted sleep is ignored and the slide goes on.
                try {
                    if (firstRun) {
                        Thread.sleep(
                            5000);
                    }
                    else {
                        Thread.sleep(
                            100);
                    }
                }
                catch (Exception ex) {}
                firstRun = false;
            }
        }
    }

    // 计时器
    class CanvasTask
        extends TimerTask {
        // 自动滚动
        public void run() {
            // Set true first, so a banner hidden by a key press comes back on each cycle.
            promoShow = true;
            animatePromo(GameCanvas.this);
            // The next scroll starts 10 s after this one finishes, because the sleeps in
            // animatePromo block this run.
            timer.schedule(new CanvasTask(), delay);
        }
    }
}
