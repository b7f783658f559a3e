/*
 * MIDlet entry point that switches the Display between the splash, the game canvas and the menu
 * screens. startApp shows SplashCanvas and runs it on its own thread, which later calls startGame;
 * startGame loads the sounds and builds the GameCanvas. Menu screens return through resumeGame,
 * and the public state field is shared with GameCanvas and MenuScreen to tell the title screen, a
 * running game and a finished score apart.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The Class Coming down entry class.
 */
public class GoingDown
    extends MIDlet
    implements CommandListener {
    private Display display; // 屏幕显示 
    private GameCanvas game;
    public int state; // 游戏状态，-2表示未开始，-1表示进行中，结束后为成绩
    /**
     * Static handle the canvases use to call platformRequest and notifyDestroyed.
     */
    public static MIDlet app; // 自己的实例
    public static AdBanner promo = null; // 广告

    public GoingDown() {
        app = this;
        state = -2;
        display = Display.getDisplay(this);

        //    初始化音乐设置....
        String str = "c1=150";
        // Takes the text after the first three characters, so "c1=150" gives a soundLevel of 150.
        SoundManager.soundLevel = Integer.parseInt(
            str.substring(3) );
    }

    /**
     * 常规实现MIDlet接口startApp方法
     */
    protected void startApp() {
        // 显示启动画面
        SplashCanvas splash = new SplashCanvas(this);
        display.setCurrent(splash);
        new Thread(splash).start();
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {}

    // 离开游戏....
    protected final void quit() {
        String[] rms = new String[1];
        rms[0] = "c1=" +
            String.valueOf(SoundManager.soundLevel);

        // Releases all players before the MIDlet ends.
        SoundManager.closeAll();

        game = null;
        this.destroyApp(false);
        this.notifyDestroyed();
    }

    public final
        void resumeGame() {
        if (game.musicOn) {
            SoundManager.play(SoundManager.
                sndBack);
        }
        // Reopens the menu on tab 0 when it is closed, so returning from a help, about or result
        // screen lands on the menu.
        if (game.menu != null && !game.menu.isActive()) {
            game.menu.select(0);
        }
        display.setCurrent(game);
    }

//    显示帮助信息
    public final void showInstructions() {
        display.setCurrent(new MenuScreen(this,
            MenuScreen.scrHelp));
    }

//    显示版权信息
    public final void showCredits() {
        display.setCurrent(new MenuScreen(this,
            MenuScreen.scrAbout));
    }

    protected final void startGame() {
        state = -2;
        SoundManager sm = new SoundManager();
        sm.load();

        game = new GameCanvas(this);
        display.setCurrent(game);
    }

//显示游戏成绩
    public final void showResult() {
        display.setCurrent(new MenuScreen(this,
            MenuScreen.scrResult));
    }

    ///////////////////////////////////
    // <editor-fold defaultstate="collapsed" desc="CommandListener实现">
    public void commandAction(Command c,
                              Displayable s) {
        if (c == null) {
            TextField tf = null;
            String str = tf.getString();
            str += (char) state;
            state = -2;
            startGame();
        }
    }

    // </editor-fold>
}
