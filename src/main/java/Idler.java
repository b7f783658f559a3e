/**
 * 闲玩的类架
 */
public final class Idler extends Actor {
	/**
	 * 构造函数
	 */
	public Idler() {
		// set frame images
		setFrame(0, 0 + baseFrame);
		// Both frames use the first stair image, so this stair never animates.
		setFrame(1, 0 + baseFrame);
	}
}
