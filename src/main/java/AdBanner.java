/*
 * Pairs a banner image with its click URL, both public fields filled by the constructor.
 */
import javax.microedition.lcdui.Image;

/**
 * 广告：AdLoader取得的横幅图片及其点击网址.
 */
public final class AdBanner {
    /** 点击网址 */
    public String url;
    /** 横幅图片 */
    public Image image;

    public AdBanner(String url, Image image) {
        this.url = url;
        this.image = image;
    }
}
