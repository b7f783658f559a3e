/*
 * Builds GIF89a files byte by byte in one buffer and decodes them with GifDecoder, then checks
 * each frame's pixels. header writes the signature, the screen size and an optional four-colour
 * global table; control adds a graphic control extension; frame writes an image descriptor, an
 * optional local table and LZW data; decode appends the trailer and decodes the whole buffer. The
 * calls must come in that order, since the buffer is the file. A test keeps the same decoder
 * across its decode calls, which lets reuse be checked.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** GifDecoder on small GIFs made here: 2-bit pixels, four-colour tables. */
public class GifDecoderTest {
    /**
     * X is index 0 of most tables and so also the background colour.
     */
    private static final int X = 0x102030, A = 0xff0000, B = 0x00ff00, C = 0x0000ff;
    private final ByteArrayOutputStream gif = new ByteArrayOutputStream();
    private GifDecoder decoder;

    @BeforeClass
    public static void phone() {
        Phone.midlet();
    }

    private void bytes(int... values) {
        for (int value : values) {
            gif.write(value);
        }
    }

    private void shorts(int... values) {
        for (int value : values) {
            // Low byte first: 8 becomes 8, 0.
            bytes(value & 0xff, value >> 8);
        }
    }

    private void colors(int... table) {
        for (int color : table) {
            // Red, green, blue; ByteArrayOutputStream.write keeps only the low eight bits, so the
            // red byte needs no mask.
            bytes(color >> 16, color >> 8 & 0xff, color & 0xff);
        }
    }

    /** Background index 0 of the global table. */
    private void header(int width, int height, int... table) {
        bytes('G', 'I', 'F', '8', '9', 'a');
        shorts(width, height);
        // 0x81 sets the global-table flag with size field 1, so 2^(1+1) = 4 entries; the two zeros
        // are the background index and the aspect ratio.
        bytes(table.length > 0 ? 0x81 : 0, 0, 0);
        colors(table);
    }

    /** Without transparency (-1) the index field names 3, not the background's 0. */
    private void control(int disposal, int transparent) {
        // Introducer 0x21 and label 0xf9, block size 4, then disposal in bits 2 to 4 with the
        // transparency flag in bit 0, a zero delay, the index and the block terminator.
        bytes(0x21, 0xf9, 4, disposal << 2 | (transparent >= 0 ? 1 : 0), 0, 0, transparent & 3, 0);
    }

    private void frame(int left, int top, int width, int height, boolean interlaced, int[] local, int... pixels) {
        bytes(0x2c);
        shorts(left, top, width, height);
        // 0x81 marks a four-entry local table and 0x40 an interlaced frame.
        bytes((local != null ? 0x81 : 0) | (interlaced ? 0x40 : 0));
        if (local != null) {
            colors(local);
        }
        // LZW: a clear code (4) before every two pixels keeps the codes at 3 bits; 5 ends
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // bits gathers the 3-bit codes lowest bit first, and count is how many of its bits are
        // still unwritten.
        int bits = 0, count = 0;
        for (int i = 0; i <= pixels.length; i++) {
            // For pixels 1, 2 the codes are 4, 1, 2, 5: after the 2, count is 9 and bits 140
            // (0x8c) is written; the 5 then leaves 10 (0x0a) with 4 bits, written below.
            int[] codes = i == pixels.length ? new int[] {5} : i % 2 == 0 ? new int[] {4, pixels[i]} : new int[] {pixels[i]};
            for (int code : codes) {
                bits |= code << count;
                for (count += 3; count >= 8; count -= 8, bits >>>= 8) {
                    data.write(bits);
                }
            }
        }
        // The last, partly filled byte is padded with zero bits.
        if (count > 0) {
            data.write(bits);
        }
        // 2 is the LZW minimum code size, followed by one sub-block length; a single sub-block
        // holds at most 255 bytes, which these small frames stay within.
        bytes(2, data.size());
        gif.write(data.toByteArray(), 0, data.size());
        // A zero-length block ends the image data.
        bytes(0);
    }

    private int decode() {
        // 0x3b is the GIF trailer.
        bytes(0x3b);
        decoder = decoder == null ? new GifDecoder() : decoder;
        return decoder.decode(new DataInputStream(new ByteArrayInputStream(gif.toByteArray())));
    }

    private void assertFrame(int n, int width, int height, int... expected) {
        int[] rgb = new int[width * height];
        decoder.getFrame(n).getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is dropped so that only RGB is compared.
            rgb[i] &= 0xffffff;
        }
        assertArrayEquals("frame " + n, expected, rgb);
    }

    @Test
    public void framesTakeTheGlobalOrTheirLocalTable() {
        header(2, 1, X, A, B, C);
        frame(0, 0, 2, 1, false, null, 1, 2);
        // The reversed local table turns indices 0 and 3 into C and X.
        frame(0, 0, 2, 1, false, new int[] {C, B, A, X}, 0, 3);
        assertEquals(GifDecoder.STATUS_OK, decode());
        assertEquals(2, decoder.getFrameCount());
        assertFrame(0, 2, 1, A, B);
        assertFrame(1, 2, 1, C, X);
    }

    @Test
    public void transparentPixelsKeepThePreviousFrameAndTheTableIsRestored() {
        header(2, 1, X, A, B, C);
        control(1, -1);
        frame(0, 0, 2, 1, false, null, 1, 1);
        control(1, 0);
        frame(0, 0, 2, 1, false, null, 0, 2);
        // With no control block before it, index 0 is opaque again here, so a control block holds
        // for one frame only.
        frame(0, 0, 2, 1, false, null, 0, 0);
        assertEquals(GifDecoder.STATUS_OK, decode());
        assertFrame(1, 2, 1, A, B);
        assertFrame(2, 2, 1, X, X);
    }

    @Test
    public void interlacedRowsComeInFourPasses() {
        header(1, 8, X, A, B, C);
        // In the interlace pass order rows 0, 4, 2, 6, 1, 3, 5, 7 get 0, 0, 2, 2, 1, 3, 1, 3,
        // which reads X A B C X A B C by row.
        frame(0, 0, 1, 8, true, null, 0, 0, 2, 2, 1, 3, 1, 3); // rows 0 4 2 6 1 3 5 7
        assertEquals(GifDecoder.STATUS_OK, decode());
        assertFrame(0, 1, 8, X, A, B, C, X, A, B, C);
    }

    @Test
    public void disposalRestoresThePreviousFrameOrTheBackground() {
        header(2, 1, X, A, B, C);
        control(1, -1);
        frame(0, 0, 2, 1, false, null, 1, 1);
        control(3, -1); // restore previous
        frame(1, 0, 1, 1, false, null, 2);
        control(2, -1); // restore background
        frame(0, 0, 1, 1, false, null, 3);
        frame(1, 0, 1, 1, false, null, 2);
        assertEquals(GifDecoder.STATUS_OK, decode());
        // Frame 1 draws B over A A to give A B. Its disposal restores A A, so frame 2 gives C A.
        // Frame 2's disposal sets x 0 back to the background X, so frame 3 gives X B.
        assertFrame(1, 2, 1, A, B);
        assertFrame(2, 2, 1, C, A);
        assertFrame(3, 2, 1, X, B);
    }

    @Test
    public void aReusedDecoderStartsAfresh() {
        header(2, 1, X, A, B, C);
        control(1, -1);
        frame(0, 0, 2, 1, false, null, 1, 1);
        decode();
        gif.reset();
        header(2, 1, X, A, B, C);
        control(1, 0);
        frame(0, 0, 2, 1, false, null, 0, 2);
        assertEquals(GifDecoder.STATUS_OK, decode());
        assertEquals(1, decoder.getFrameCount());
        assertFrame(0, 2, 1, 0, B); // nothing of the first image shows through
    }

    @Test
    public void badDataIsAFormatError() {
        bytes('P', 'N', 'G', '8', '9', 'a');
        // Wrong signature.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decode());
        gif.reset();
        header(2, 1, X, A, B, C);
        // A header with no frame and no trailer, decoded by a new decoder.
        decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR,
            decoder.decode(new DataInputStream(new ByteArrayInputStream(gif.toByteArray()))));
        assertEquals(0, decoder.getFrameCount());
        // A null stream gives the open error.
        assertEquals(GifDecoder.STATUS_OPEN_ERROR, new GifDecoder().decode(null));
    }
}
