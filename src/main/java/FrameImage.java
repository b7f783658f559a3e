import javax.microedition.lcdui.Image;

/**
 * 图像包装类.
 * <p>
 */
final class FrameImage {
	/** Actor图片 */
	public Image image;
	
	/** Constructor for the Pic object
	 * @param i Input Image (shallow copy)
	 * @param t unused
	 */
	public FrameImage(Image i, int t) {
		// Keeps the reference only. The second argument is ignored.
		image = i;
	}
}
