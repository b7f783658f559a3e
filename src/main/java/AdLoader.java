/*
 * Fetches an ad image over HTTP and wraps it with a click URL in an AdBanner. requestAd builds a
 * random "GD" identifier, reads the platform property and delegates to createBanner. createBanner
 * calls loadImage, which picks a decoding path from the response's content type and length, with
 * readBytes handling reads of a known length. Any exception during loading is caught in
 * createBanner, so callers get null instead of an exception. The only shared state is one static
 * Random.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class AdLoader {
    /**
     * One generator shared by every requestAd call, so successive identifiers come from one
     * sequence.
     */
    private static Random random = new Random();

    /**
     * Returns null when loadImage throws anything, including a non-200/302 status or an
     * undecodable GIF; the exception text is printed.
     */
    private static AdBanner createBanner() {
        AdBanner banner = null;
        String clickUrl;
        String adUrl;
        
        clickUrl = "http://click.buzzcity.net/click.php?partnerid=PARTNER_ID";
        adUrl = "http://ads.buzzcity.net/show.php?partnerid=PARTNER_ID";
        
        try {
            Image img = loadImage(adUrl);
            banner = new AdBanner(clickUrl, img);
        } catch (Exception e) {
          System.out.println(e.toString());
        }

        return banner;
    }

    /**
     * Builds the identifier and reads the platform property, then returns whatever createBanner
     * yields, which may be null.
     */
    public static AdBanner requestAd(int adPartnerId) {
        adPartnerId = 0;

        char[] alphabet = new char[26];
        char[] letters = new char[8];

        // Fills index 0 with 'A' through index 25 with 'Z'.
        for (int i = 0; i < alphabet.length; i++) {
            alphabet[i] = (char)('A' + i);
        }

        // random 8-letter identifier, prefixed with "GD"
        for (int i = 0; i < letters.length; i++) {
            // Example: nextInt returning 1000 gives 1000 % 26 = 12, which picks 'M'.
            letters[i] = alphabet[Math.abs(random.nextInt()) % alphabet.length];
        }

        // Eight letters after "GD" give a 10-character string such as "GDMABCDEFG".
        String adGuid = "GD" + new String(letters);

        String platform = System.getProperty("microedition.platform");

        System.out.println("adSelect = " + adPartnerId);

        return createBanner();
    }

    /**
     * Fetches one image over HTTP. GIF bodies of a known length go through GifDecoder and everything
     * else through Image.createImage. Any response other than 200 or 302, or a GIF with no frame,
     * throws IOException.
     */
    private static Image loadImage(String imageUrl) throws IOException {
        HttpConnection hc = null;
        int responseCode = 0;
        Image img = null;
        int len = 0;
        String ct = "";
        String fileExt = ".jpg";

        DataInputStream dis = null;

        try {

            hc = (HttpConnection) Connector.open(imageUrl);

            responseCode = hc.getResponseCode();

            if ((responseCode == HttpConnection.HTTP_OK) || (responseCode == HttpConnection.HTTP_MOVED_TEMP)) {
                // HttpConnection.getLength reports -1 when the length is unknown, which sends the
                // body to the byte-by-byte branch below.
                len = (int) hc.getLength();
                ct = hc.getType();

                String s = "loadImage status=" + responseCode + " type=" + ct + " len=" + len;
                System.out.println(s);

                // Any other content type keeps the ".jpg" default and so is decoded by
                // Image.createImage rather than GifDecoder.
                if (ct.equals("image/png")) {
                    fileExt = ".png";
                } else if (ct.equals("image/jpeg")) {
                    fileExt = ".jpg";
                } else if (ct.equals("image/gif")) {
                    fileExt = ".gif";
                }
                dis = hc.openDataInputStream();

                // Only a positive declared length lets the GIF decoder or readBytes run; a zero or
                // -1 length always uses the buffered fallback.
                if (len > 0) {
                    if (fileExt.equals(".gif")) {
                        System.out.println("GifDecoder");
                        GifDecoder gd = new GifDecoder();
                        int status = 0;
                        int frameCount = 0;

                        if (dis == null) {
                            System.out.println("is is null");
                        }

                        status = gd.decode(dis);
                        frameCount = gd.getFrameCount();

                        s = "status=" + status + " frameCount=" + frameCount;
                        System.out.println(s);

                        // Only the last decoded frame is kept. With none, there is no image.
                        img = gd.getFrame(frameCount - 1);
                        if (img == null) {
                            throw new IOException(s);
                        }

                    } else {
                        // Reads exactly len bytes, so a body shorter than the declared length
                        // fails with EOFException.
                        byte[] imageData = readBytes(dis, len);
                        img = Image.createImage(imageData, 0, imageData.length);
                    }

                } else {
                    boolean more = true;
                    byte b = 0;
                    // Fixed 40 KB buffer: a body longer than 40960 bytes is cut off at that size.
                    byte[] imageData = new byte[40 * 1024];
                    int count = 0;

                    // read byte by byte until end of stream
                    while (more && count < imageData.length) {
                        try {
                            b = dis.readByte();
                            imageData[count++] = b;
                        } catch (EOFException e) {
                            more = false;
                        }
                    }

                    s = "count=" + count;
                    System.out.println(s);

                    // Only the first count bytes are decoded, not the whole buffer.
                    img = Image.createImage(imageData, 0, count);
                }
            } else {
                throw new IOException("HTTP Response Code = " + responseCode);
            }

        } finally {
            // Runs on both success and failure, closing the stream before its connection.
            if (dis != null) {
                dis.close();
            }

            if (hc != null) {
                hc.close();
            }
        }

        return img;
    }

    /**
     * Loops because read may return fewer bytes than requested; for len 2500 reads can be 1024,
     * 1024 and 452. A -1 from read before len bytes arrive throws EOFException.
     */
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int remaining = len;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
