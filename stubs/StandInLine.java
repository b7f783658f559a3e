/*
 * Stand-in for an audio device's line, handed out by StandInMixer: a SourceDataLine that takes
 * what is written at the format's pace, or a Clip that plays its data through at that pace.
 * It prints a line when it opens and when it starts, with its format and byte count. Nothing is
 * heard, and it sends no line events.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

/**
 * Imitates a Java Sound source line or clip: writes and clip playback wait out the sound's play
 * time as the frame position advances, and the mixer is told of opens and closes.
 */
public final class StandInLine implements SourceDataLine, Clip {
    static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, (AudioFormat) null),
        CLIP = new DataLine.Info(Clip.class, (AudioFormat) null);

    private final StandInMixer mixer;
    private final DataLine.Info info;
    private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
    private int bufferSize;
    private boolean open;
    private volatile boolean running;
    /** Frames played so far; for a clip, where it plays next. */
    private volatile long position;
    /** A clip's data and loop state. */
    private byte[] data = new byte[0];
    private int loopStart, loopEnd = -1, loops;

    StandInLine(StandInMixer mixer, DataLine.Info info) {
        this.mixer = mixer;
        this.info = info;
    }

    private String name() {
        return info == CLIP ? "Clip" : "SourceDataLine";
    }

    private int frameSize() {
        return Math.max(1, format.getFrameSize());
    }

    // Line

    public Line.Info getLineInfo() {
        return info;
    }

    public void open() {
        open(format);
    }

    public void close() {
        stop();
        if (open) {
            open = false;
            mixer.closed(this);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls: " + control);
    }

    /**
     * Listeners are ignored here, unlike Java Sound lines, which send open, start, stop and close
     * events to them.
     */
    public void addLineListener(LineListener listener) {}

    public void removeLineListener(LineListener listener) {}

    // DataLine

    public void drain() {
        while (running && info == CLIP) {
            pause(10);
        }
    }

    public void flush() {}

    public void start() {
        if (!open || running) {
            return;
        }
        running = true;
        System.out.println("audio stand-in: " + name() + " starts, " + format + ", "
            + (info == CLIP ? data.length : position * frameSize()) + " bytes");
        if (info == CLIP) {
            new Thread(this::play, "stand-in clip").start();
        }
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) position;
    }

    public long getLongFramePosition() {
        return position;
    }

    public long getMicrosecondPosition() {
        return (long) (position * 1000000.0 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    // SourceDataLine

    public void open(AudioFormat format) {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    /**
     * Opening a line that is already open reopens it here, where Java Sound throws
     * IllegalStateException.
     */
    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        // One second of sound where the caller names no size.
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * frameSize();
        opened(this.bufferSize);
    }

    private void opened(int bytes) {
        if (!open) {
            open = true;
            mixer.opened(this);
        }
        System.out.println("audio stand-in: " + name() + " opens, " + format + ", " + bytes + " bytes");
    }

    /** Takes the bytes as fast as a device would play them. */
    public int write(byte[] b, int off, int len) {
        if (!open) {
            return 0;
        }
        // A length that is not a whole number of frames is cut down here, where Java Sound throws
        // IllegalArgumentException.
        int frames = len / frameSize();
        // Unlike Java Sound, which returns once the bytes fit in its buffer, this sleeps for the
        // whole play time of the bytes.
        pause((long) (frames * 1000 / format.getFrameRate()));
        position += frames;
        return frames * frameSize();
    }

    // Clip

    public void open(AudioInputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        byte[] bytes = out.toByteArray();
        open(stream.getFormat(), bytes, 0, bytes.length);
    }

    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        this.format = format;
        this.data = new byte[bufferSize];
        System.arraycopy(data, offset, this.data, 0, bufferSize);
        this.bufferSize = bufferSize;
        position = 0;
        opened(bufferSize);
    }

    public int getFrameLength() {
        return data.length / frameSize();
    }

    public long getMicrosecondLength() {
        return (long) (getFrameLength() * 1000000.0 / format.getFrameRate());
    }

    public void setFramePosition(int frames) {
        position = Math.max(0, Math.min(frames, getFrameLength()));
    }

    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * format.getFrameRate() / 1000000));
    }

    public void setLoopPoints(int start, int end) {
        loopStart = start;
        loopEnd = end;
    }

    public void loop(int count) {
        loops = count;
        start();
    }

    /** Plays a clip from its position, 10 ms at a time, looping as loop asked. */
    private void play() {
        int step = Math.max(1, (int) (format.getFrameRate() / 100));
        while (running) {
            int end = loopEnd < 0 ? getFrameLength() : loopEnd;
            if (position >= end) {
                if (loops == 0 || end <= loopStart) {
                    break;
                }
                if (loops > 0) {
                    loops--;
                }
                position = loopStart;
                continue;
            }
            pause(10);
            position = Math.min(end, position + step);
        }
        running = false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
