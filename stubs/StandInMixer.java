/*
 * Stand-in for an audio device: this machine has none, so Java Sound finds no line and
 * MicroEmulator's players fail to open. Listed in META-INF/services, this mixer offers
 * SourceDataLine and Clip lines (StandInLine) that take their sound at the format's pace, so
 * MIDI music and sampled effects play as on a device, without being heard.
 */
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixer implements Mixer {
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in mixer", "stubs",
        "no audio device here: takes sound at its pace, silently", "1.0") {};
    private static final Line.Info[] NONE = new Line.Info[0];

    /** The lines that are open now. */
    private final Vector open = new Vector();

    /** What META-INF/services names: it hands Java Sound the one stand-in mixer. */
    public static final class Provider extends MixerProvider {
        private static final StandInMixer MIXER = new StandInMixer();

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            if (info != INFO) {
                throw new IllegalArgumentException("not this mixer: " + info);
            }
            return MIXER;
        }
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    void opened(Line line) {
        open.addElement(line);
    }

    void closed(Line line) {
        open.removeElement(line);
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {StandInLine.SOURCE, StandInLine.CLIP};
    }

    public Line.Info[] getTargetLineInfo() {
        return NONE;
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? new Line.Info[] {info} : NONE;
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return NONE;
    }

    public boolean isLineSupported(Line.Info info) {
        return StandInLine.SOURCE.matches(info) || StandInLine.CLIP.matches(info);
    }

    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("no such line: " + info);
        }
        return new StandInLine(this, StandInLine.CLIP.matches(info) ? StandInLine.CLIP : StandInLine.SOURCE);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line[] getSourceLines() {
        Line[] lines = new Line[open.size()];
        open.copyInto(lines);
        return lines;
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization is not supported");
    }

    public void unsynchronize(Line[] lines) {}

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {}

    public void close() {}

    public boolean isOpen() {
        return true;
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

    public void addLineListener(LineListener listener) {}

    public void removeLineListener(LineListener listener) {}
}
