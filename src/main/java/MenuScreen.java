/*
 * Full-screen text page for help, about or a result rank, chosen by the type passed in. paint
 * tiles the background, centers the lines, puts the button label at the bottom left and draws the
 * shared GoingDown.promo banner on top. The left soft key cancels this screen's timer and returns
 * to the game canvas through GoingDown.resumeGame; other keys follow the banner link. A Timer
 * running LoopTask slides the banner in repeatedly, the same way GameCanvas does.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帮助菜单类，让玩家对怎么玩有所了解
 */
public final class MenuScreen
    extends Canvas {
    /** 变量定义 */
    private GoingDown owner;
    private Image background;
    private int promoY = 0;
    private String btnStr;
    private String[] strings;
    /**
     * Text color: grey for help and about, magenta for the result.
     */
    private int mode, color;

    //广告计时器
    private Timer timer = new Timer();
    private boolean promoShow = true;
    /**
     * Wait in milliseconds before each banner scroll.
     */
    private int delay = 10000;

    /** 模式常量 */
    public final static int scrAbout = 2,
        scrHelp = 1, scrResult = 3;

    public MenuScreen(GoingDown o, int type) {
        setFullScreenMode(true);

        try {
            background = Image.
                createImage(
                "/background.png");
        }
        catch (Exception err) {}

        owner = o;
        mode = type;
        switch (mode) {
            case scrAbout:
                strings = Texts.
                    website;
                color = 0xb3b3b3;
                btnStr = "Back";
                break;
            case scrHelp:
                strings = Texts.
                    instructions;
                color = 0xb3b3b3;
                btnStr = "Back";
                break;
            case scrResult:
                strings = new String[1];
                color = 0xff00ff;
                // owner.state holds the score here. Ranks step every 15 points, so a score of 50
                // falls in 45 to 59 and reads Advanced, and 105 or more gives the top rank.
                if (o.state < 15) {
                    strings[0] =
                        "Novice, Practice More";
                }
                else if (o.state < 30) {
                    strings[0] =
                        "Beginner";
                }
                else if (o.state < 45) {
                    strings[0] =
                        "Intermediate";
                }
                else if (o.state < 60) {
                    strings[0] =
                        "Advanced";
                }
                else if (o.state < 75) {
                    strings[0] =
                        "Professional";
                }
                else if (o.state < 90) {
                    strings[0] =
                        "Super Man";
                }
                else if (o.state < 105) {
                    strings[0] =
                        "Unbelievable";
                }
                else {
                    strings[0] =
                        "You Are No 1";
                }
                btnStr = "OK";
                break;
        }
        // Same banner request and fallback as GameCanvas.
        GoingDown.promo = AdLoader.
            requestAd(0);
        if (GoingDown.promo == null) {
            GoingDown.promo = AdLoader.
                requestAd(
                1);
        }
        // Each LoopTask schedules the next one, so scrolling repeats until the left soft key cancels
        // this timer.
        timer.schedule(new LoopTask(), delay);
    }

    // <editor-fold defaultstate="collapsed" desc="绘制和事件">
    // 绘图方法
    public final void paint(Graphics g) {
        int w = background.getWidth();
        int h = background.getHeight();
        // Using <= adds a partial tile at the edge: a height of 320 with h 100 draws rows 0 to 3.
        for (int row = 0; row <=
             this.getHeight() / h; row++) {
            for (int column = 0; column <=
                 this.getWidth() / w; column++) {
                g.drawImage(background,
                    w * column,
                    h *
                    row, 0);
            }
        }
        //Graphics g starts without any transformations and clipping being done
        Font f = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
        g.setFont(f);

        g.setColor(color);
        // Line step is font height plus 2, and the block is centered: with a 14 px step and four
        // lines on a 320 px screen, the first baseline is at 160 - 28 = 132.
        int currY = f.getHeight() + 2;
        int x = this.getWidth() / 2;
        int y = this.getHeight() / 2 -
            currY * strings.length / 2;
        for (int i = 0; i < strings.length;
             i++) {
            g.drawString(strings[i], x, y,
                Graphics.BASELINE | Graphics.HCENTER);
            y += currY;
        }

        g.setColor(0xFFFFFF);
        // The button label sits at the bottom left, one font height plus 2 px above the bottom
        // edge.
        g.drawString(btnStr, 5, this.
            getHeight() - f.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        if ( (GoingDown.promo != null) &&
            promoShow) {
            g.drawImage(GoingDown.promo.
                image,
                this.getWidth() / 2, promoY,
                Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 左软键返回
    public final void keyPressed(int key) {
        promoShow = false;
        if (key == -6) {
            // This screen is left for good, and its ad timer with it.
            timer.cancel();
            if (mode == scrResult) {
                // Resetting state to -2 sends the game canvas back to its title screen after a
                // result.
                owner.state = -2;
            }
            // resumeGame reopens the menu if it is closed and shows the game canvas again.
            owner.resumeGame();
            return;
        }

        // Any other key opens the banner link and exits; without a banner it only hides the
        // banner.
        if (GoingDown.promo != null) {
            try {
                GoingDown.app.
                    platformRequest(
                    GoingDown.promo.url);
            }
            catch (Exception err) {}
            GoingDown.app.notifyDestroyed();
            return;
        }
    }

    // </editor-fold>
    static void setPromoVisible(MenuScreen m, boolean show) {
        // Accessors for the banner flag, timer and delay of a given screen.
        m.promoShow = show;
    }

    static Timer getPromoTimer(MenuScreen m) {
        return m.timer;
    }

    static int getPromoDelay(MenuScreen m) {
        return m.delay;
    }

    // 广告滚入
    static void animatePromo(MenuScreen m) {
        if (GoingDown.promo != null &&
            m.promoShow) {
            boolean firstRun = true;
            // Slides the banner from fully above the screen down to y -1, one pixel per step: 5 s
            // before the second step and 100 ms before each later one.
            for (int y =
                 -GoingDown.promo.image.
                getHeight(); y < 0; y++) {
                m.promoY = y;
                m.repaint();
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
    class LoopTask
        extends TimerTask {
        // 自动滚动
        public void run() {
            // Because this is set true first, the promoShow test in animatePromo passes whenever an
            // ad exists.
            promoShow = true;
            animatePromo(MenuScreen.this);
            timer.schedule(new LoopTask(), delay);
        }
    }
}
