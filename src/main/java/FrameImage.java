import javax.microedition.lcdui.Image;

/**
 * 图像包装类.
 * <p>
 */
final class FrameImage {
	/** Actor图片 */
	public Image image;
	
	/** Constructor for the FrameImage object
	 * @param image Input Image (shallow copy)
	 * @param delay the frame's delay in ms, unused
	 */
	public FrameImage(Image image, int delay) {
		// Keeps the reference only. The delay is ignored.
		this.image = image;
	}
}
