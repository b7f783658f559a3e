/*
 * Tests AdLoader.requestAd against a local HTTP server that the JVM reaches as its HTTP proxy.
 * Each helper starts a server on a free port, points http.proxyPort at it and asks for one banner.
 * request serves a file through AdServer, which sends a content length. requestInParts writes a
 * raw HTTP/1.0 reply with no length in two pieces and a pause between them, so AdLoader has to
 * read until the socket closes. The proxy host itself is set by Phone's static initializer, which
 * the @BeforeClass call to Phone.midlet sets off.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** AdLoader against the ad server stand-in on 127.0.0.1, reached as the HTTP proxy. */
public class AdLoaderTest {
    /**
     * Set by request and stopped after each test.
     */
    private HttpServer server;

    @BeforeClass
    public static void phone() {
        Phone.midlet();
    }

    private AdBanner request(String file) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the proxy setting.
        server = AdServer.start(0, new File(file));
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return AdLoader.requestAd(0);
    }

    /** A server that sends no content length: the head with the first part, then, after a pause, the rest. */
    private AdBanner requestInParts(byte[] first, byte[] rest) throws Exception {
        // Bound to loopback with a backlog of one for the single connection; leaving the block
        // closes the listening socket after requestAd has returned.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept(); OutputStream out = client.getOutputStream()) {
                    // One read of up to 4096 bytes takes the request and discards it before the
                    // answer is written.
                    client.getInputStream().read(new byte[4096]); // the request
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    head.write("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n".getBytes());
                    head.write(first);
                    out.write(head.toByteArray());
                    // The pause means AdLoader sees only the head and the first part when it
                    // starts reading.
                    Phone.sleep(300);
                    out.write(rest);
                }
                catch (IOException e) {
                    // The lambda cannot throw a checked exception, and this failure only ends the
                    // server thread.
                    throw new UncheckedIOException(e);
                }
            }).start();
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            return AdLoader.requestAd(0);
        }
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pngBanner() throws Exception {
        AdBanner banner = request("src/main/resources/differ/60start.png");
        assertEquals(120, banner.image.getWidth());
        assertEquals(80, banner.image.getHeight());
        assertTrue(banner.url.startsWith("http://click."));
    }

    @Test
    public void bodyWithoutLengthIsReadToItsEnd() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/resources/differ/60start.png"));
        // The bottom-right pixel lies in the second half, so its colour can only be right if the
        // bytes sent after the pause were read too.
        byte[] half = Arrays.copyOf(png, png.length / 2), rest = Arrays.copyOfRange(png, half.length, png.length);
        assertEquals(0x3050a0, lastPixel(requestInParts(half, rest))); // only half there when it asks
    }

    private static int lastPixel(AdBanner banner) {
        int[] rgb = new int[1];
        // Reads the single bottom-right pixel; the mask drops the alpha byte.
        banner.image.getRGB(rgb, 0, 1, banner.image.getWidth() - 1, banner.image.getHeight() - 1, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void gifBannerGoesThroughGifDecoder() throws Exception {
        AdBanner banner = request("stubs/banner.gif");
        assertEquals(168, banner.image.getWidth());
        assertEquals(24, banner.image.getHeight());
    }

    @Test
    public void badStatusOrImageGivesNoBanner() throws Exception {
        // A missing file makes AdServer answer 404.
        assertNull(request("no-such-banner.gif"));
        // Closes the first server before request starts a second; @After then stops the second.
        stop();
        File gif = File.createTempFile("bad", ".gif");
        gif.deleteOnExit();
        // requestAd returns null both for a non-200 status and for bytes that do not make an
        // image.
        Files.write(gif.toPath(), "GIF89a".getBytes()); // no screen, no frame
        assertNull(request(gif.getPath()));
    }
}
