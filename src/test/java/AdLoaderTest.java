import java.io.File;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** AdLoader against the ad server stand-in on 127.0.0.1, reached as the HTTP proxy. */
public class AdLoaderTest {
    private HttpServer server;

    @BeforeClass
    public static void phone() {
        Phone.midlet();
    }

    private AdBanner request(String file) throws Exception {
        server = AdServer.start(0, new File(file));
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return AdLoader.requestAd(0);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void pngBanner() throws Exception {
        AdBanner banner = request("src/main/resources/differ/60start.png");
        assertEquals(120, banner.image.getWidth());
        assertEquals(80, banner.image.getHeight());
        assertTrue(banner.url.startsWith("http://click."));
    }

    @Test
    public void gifBannerGoesThroughGifDecoder() throws Exception {
        AdBanner banner = request("stubs/banner.gif");
        assertEquals(168, banner.image.getWidth());
        assertEquals(24, banner.image.getHeight());
    }

    @Test
    public void badStatusGivesNoBanner() throws Exception {
        assertNull(request("no-such-banner.gif"));
    }
}
