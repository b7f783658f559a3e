/*
 * Holds three MMAPI players, for background music, jump and hit, in a static array shared by all
 * instances. load builds them once from bundled resources; play, stopAll and closeAll then work on
 * that array through static calls. play and stopAll do nothing while soundLevel is zero or below,
 * or before load has run.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 音乐管理类.
 * <p>
 */
public final class SoundManager {
    /** 定义音源播放器数组*/
    private static Player[] player = null;
    /**
     * GoingDown sets this at startup from its settings string.
     */
    public static int soundLevel = 30;
    public static final int sndBack = 0,
        sndJump = 1,
        sndHit = 2;

    /** Default Constructor */
    SoundManager() {
    }

    /** 读取音源文件 */
    final void load() {
        // Returns early once the array exists, so repeated startGame calls reuse the same players.
        if (player != null) {
            return;
        }
        try {
            // If a resource fails, the exception is printed and later entries stay null.
            player = new Player[3];
            // background music
            player[sndBack] = Manager.
                createPlayer(getClass()
                .
                getResourceAsStream(
                "/differ/background.mid"),
                "audio/midi");
            // jump sound
            player[sndJump] = Manager.
                createPlayer(getClass()
                .
                getResourceAsStream(
                "/differ/normal.wav"),
                "audio/x-wav");
            // hit sound
            player[sndHit] = Manager.createPlayer(getClass()
                .getResourceAsStream(
                         "/differ/hitstab.wav"),
                         "audio/x-wav");
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

    static void play(int which) {
        if (soundLevel <= 0 || player == null) {
            return;
        }
        try {
            if (player[which] != null) {
                player[which].realize();
            }
            player[which].prefetch();

            // 音乐无限循环
            if (which == sndBack) {
                // A loop count of -1 repeats the music until it is stopped.
                player[sndBack].
                    setLoopCount( -1);
            }

            // 播放音源
            player[which].start();
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 停止所有声音.
     */
    static void stopAll() {
        if (soundLevel <= 0 || player == null) {
            return;
        }
        for (int i = 0; i < player.length; i++) {
            if (player[i] != null) {
                try {
                    player[i].stop();
                }
                catch (Exception err) {}
            }
        }
    }

    /**
     * 关闭所有音源
     */
    static void closeAll() {
        if (player == null) {
            return;
        }
        for (int i = 0; i < player.length; i++) {
            if (player[i] != null) {
                player[i].close();
            }
            // Entries are nulled, so a second closeAll skips them.
            player[i] = null;
        }
    }
}
