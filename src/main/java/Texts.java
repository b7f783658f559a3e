/**
 * 菜单指示文本
 */
public final class Texts {
	/** 游戏说明 */
	public final static String[] instructions = {
	    "--Keypad control moving direction",
	    "   ",
	    "--Select according to the graphic hint below  ",
	    "  Left and right key select menu  "
	};

	/** 推荐站点 */
	public final static String[] website = {
	    "www.gamesite.example"
	};

	/**
	 * Package-private constructor; every member is a static array, so an instance holds nothing.
	 */
	Texts() {
	}
}
