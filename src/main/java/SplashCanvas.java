import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 启动画面
 */
public final class SplashCanvas
    extends Canvas implements Runnable {
    private GoingDown owner;
    private Image logo;
    /**
     * 1 shows the first logo and 2 the second. 3 means the timer finished and starts the game; 4
     * means a key already started it.
     */
    private int stage;

    public SplashCanvas(GoingDown o) {
        setFullScreenMode(true);
        stage = 1;
        owner = o;
    }

    // <editor-fold defaultstate="collapsed" desc="实现">
    // 绘制
    public final void paint(Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, getWidth(),
            getHeight());
        try {
            switch (stage) {
                case 1:
                    logo = Image.createImage(
                        "/differ/60logo2.png");
                    break;
                case 2:
                    logo = Image.createImage(
                        "/differ/60logo1.png");
                    break;
            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }

        g.drawImage(logo, getWidth() /
            2, getHeight() / 2,
            Graphics.HCENTER |
            Graphics.VCENTER);
    }

    // 按键继续
    public final synchronized void keyPressed(int key) {
        if (stage == 1) {
            stage++;
            repaint();
            return;
        }
        else if (stage == 2) {
            // Setting 4 rather than 3 keeps run() from calling startGame a second time.
            stage = 4;
            owner.startGame();
        }
    }

    // 启动线程
    public final void run() {
        try {
            while (stage < 3) {
                int lastStage = stage;
                repaint();
                Thread.sleep(2000);
                // The stage only advances if no key press changed it during the sleep, so a press
                // gives the next logo a full 2 seconds. The lock keeps a press from coming between
                // the test and the step.
                synchronized (this) {
                    if (lastStage == stage) {
                        stage++;
                    }
                }
            }

            if (stage == 3) {
                owner.startGame();
            }
        }
        catch (Exception err) {
            ;
        }
    }

    // </editor-fold>
}
