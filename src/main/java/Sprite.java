import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 精灵，生物及物体的枝节
 */
public class Sprite {
    public int posX;
    public int posY;
    public int hitWidth;
    public int hitHeight;
    private int[] index;
    private int currentFrame;
    public int velX;
    public int velY;

    // some global Pics we have enumerated
    private static Vector pics = null;

    /** 枝节的速度 */
    public Sprite() {
        // 如果没有则加载...
        if (pics == null) {
            // The order of the loadFrame calls fixes each image's frame index.
            pics = new Vector();

            // 生物
            loadFrame("/man0.png");
            loadFrame("/man1.png");
            loadFrame("/man2.png");
            loadFrame("/man3.png");
            loadFrame("/man4.png");
            loadFrame("/man5.png");
            loadFrame("/man6.png");
            loadFrame("/man7.png");
            loadFrame("/man8.png");
            loadFrame("/man9.png");

            // 踩展
            loadFrame("/stair0.png");
            loadFrame("/stair1.png");
            loadFrame("/stair2.png");
            loadFrame("/stair3.png");
            loadFrame("/stair4.png");
            loadFrame("/stair5.png");
            loadFrame("/stair6.png");
            loadFrame("/stair7.png");
            loadFrame("/stair8.png");
            loadFrame("/stair9.png");
            loadFrame("/stair10.png");
            loadFrame("/stair11.png");
            loadFrame("/stair12.png");
        }

        velX = 0;
        // By default move() shifts a sprite up 2 pixels per call.
        velY = -2;
    }

    /**
     * 加載圖片
     */
    private static void loadFrame(String
        imagePath) {
        try {
            pics.addElement(
                Image.createImage(imagePath));
        }
        catch (Exception err) {
            // A failed load adds nothing, so every later image shifts down one index.
            System.out.println(
                "load images failed");
        }
    }

    /**
     * 设置帧数
     */
    protected final void setFrameCount(int
        num) {
        index = new int[num];
        // sets the current index
        // to the last index which is incremented
        // in draw on the first call
        // the current index will become 0
        currentFrame = num - 1;
    }

    /**
     * 设置生物的图片，最基本的图片加载
     */
    public final void setFrame(int frame, int
                               picture) {
        // setFrameCount must have been called first, and frame must be below that count.
        index[frame] = picture;
    }

    // 绘制action
    public final void draw(Graphics g) {
        beforeDraw();
        // Advances one frame per draw. A two-frame actor alternates 0, 1, 0, and so on.
        currentFrame = ( (currentFrame + 1) %
                      index.length);
        g.drawImage( (Image) pics.
                    elementAt(index
            [currentFrame]), posX, posY,
                    Graphics.TOP | Graphics.LEFT);
    }

    // 通过覆寫方法予以华丽的效果
    public void beforeDraw() {}

    // 移动action
    public final void move() {
        posX += velX;
        posY += velY;

        // Called after the position changes, so Actor can move startY by the same velY.
        onMove();
    }

    // 通过覆寫方法予以华丽的效果
    public void onMove() {}
}
