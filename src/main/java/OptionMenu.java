import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Option menu class.
 */
public final class OptionMenu {
	private Image menuImage;
	private Image cursorImage;

	/** Selected option */
	private int selected = 0;

	private int width = 128;
	private int height = 128;
	private int graphicsX, graphicsY;

	/** Is active show flag */
	private boolean active = false;
	/*菜单项的状态依赖于第4个（下标为3）的显示文本，依此来切换显示和行为*/
	private int[][] choiceGraph = {
	                              { 0, 2, 3, 4, 6},
	                              { 1, 2, 3, 4, 6}};
	private int graphTab = 0;

	/**
	 * Constructor for the OptionMenu object
	 * 
	 * @param x x
	 * @param y y
	 */
	public OptionMenu(int x, int y) throws IOException {
		menuImage = Image.createImage(
			"/differ/menu.png");
		cursorImage = Image.createImage(
			"/differ/menuCursor.png");
		// Centers the 128-pixel box. On a 176-pixel-wide screen, graphicsX = 24.
		graphicsX = (x - width) / 2;
		graphicsY = (y - height) / 2;
	}

	/** Handle key press */
	final int handleKey(int key) {
		switch (key) {
			case -6:
				return select(graphTab); // left soft key
			case -7:
				if (active) {
					int item = select(graphTab);
					// Only item 3, whose music toggle keeps the menu open, passes its result on. On
					// any other item this just closes the menu.
					return selected == 3 ? item : -1;
				}
				break; // right soft key
			case -3:
				if (active) {
					if (selected > 0) {
						selected--; // left key
					}
					else {
						// Left and right wrap around the five items, from 0 to 4 and back.
						selected = 4;
					}
					return -1;
				}
				break;
			case -4:
				if (active) {
					if (selected < 4) {
						selected++; // Show next option
					}
					else {
						selected = 0;
					}
					return -1;
				}
				break;
			case -5:
				if (active) {
					// With the menu closed, Enter falls through to the down-key case and returns
					// 0.
					return select(graphTab);
				} // Enter key
			case -2:
				break; // down key
			case -1:
				break; // up key
			default:
				// GameCanvas treats -99 as a request to open the ad.
				return -99; // unknow key
		}
		return 0;
	}

	/**
	 * Draw sub image
	 */
	private void drawClipped(Graphics g, Image image, int clx, int cly, int w, int h,
				int x, int y) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - clx, y - cly, Graphics.TOP | Graphics.LEFT);
		// The clip resets to 128 × 128 at the origin, not to the full canvas.
		g.setClip(0, 0, width, height);
	}

	/**
	 * Draw menu screen
	 */
	final void paintMenu(Graphics g) {
		if (!active) {
			return;
		}

		// Shifting left by 4 multiplies by the 16-pixel strip height. Entry 6 reads from source y
		// 96.
		int choice = choiceGraph[graphTab][selected] << 4;
		drawClipped(g, //Graphics
		menuImage, //Image
		0, choice, // Source offsets
		68, 16, // Source width and height
		graphicsX + (width - 68) / 2,
		graphicsY + (height * 3) / 4);

		drawClipped(g, //Graphics
			cursorImage, // image
			0, 0, // source offset
			12, 15, // source width and height
			graphicsX + (width - 68) / 2 - 12,
			graphicsY + (height * 3) / 4);

		drawClipped(g, //Graphics
			cursorImage, // image
			12, 0, // source offset
			12, 15, // source width and height
			graphicsX + (width - 68) / 2 + 68,
			graphicsY + (height * 3) / 4);
	}

	/**
	 * 点击菜单
	 */
	final int select(int which) {
		if (active) {
			// Item 3 flips its label between entries 4 and 5 and keeps the menu open. Going 4 to 5
			// returns 6 (music off); going 5 to 4 returns 5 (music on).
			if (selected == 3) {
				if (choiceGraph[graphTab][3] == 4) {
					choiceGraph[graphTab][3] = 5;
				}
				else {
					choiceGraph[graphTab][3] = 4;
				}
			}
			else {
				active = false;
			}
			return choiceGraph[graphTab][selected] + 1;
		}
		else {
			active = true;
			graphTab = which;
			return -1;
		}
	}

	/**
	 * 查询菜单状态
	 */
	final boolean isActive() {
		return active;
	}
}
