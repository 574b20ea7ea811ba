/*
 * Draws a full-screen popup frame with a title strip that shows one image centred, or two images
 * meeting at the screen's horizontal centre. setContents and setContent only store the images, and
 * both draw methods read them on every paint. The public margin and inner size fields place the
 * nine-patch frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PopupFrame {

	/**
	 * Sets content image with an overlay image
	 */
	public final void setContents(ImageFrame content, ImageFrame titleBg) {
		this.content = content;
		overlay = titleBg;
	}

	/**
	 * Sets content image
	 */
	public final void setContent(ImageFrame content) {
		this.content = content;
		// Clearing the overlay makes later paints centre the content on its own.
		this.overlay = null;
	}

	/**
	 * Draws layout
	 */
	public final void drawFrame(Graphics g) {
		// draw panel
		UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 0x604c6b, 0xbf);
		// The inner border is inset 7 px horizontally and 9 px vertically from the margins, for
		// example at (16, 41) with the default margins of 9 and 32.
		UiRenderer.drawBorder(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
		// draw inner border
		UiRenderer.drawBorder(g, 3, marginX + 7, marginY + 9, innerWidth - 14, innerHeight - 16);
		// draw frame border
		UiRenderer.drawNinePatch(g, marginX, marginY, innerWidth, innerHeight);
		// top
		UiRenderer.drawFramedPanel(g, 8, 6, GameConfig.screenWidth - 16, 36, 0x32213d, 0xff);
		
		if (content != null) {
			// With an overlay, the content is right-aligned and the overlay left-aligned on the
			// same point, so the pair sits side by side around x = screenWidth / 2, y = 24.
			if (overlay == null) {
				// draw content
				content.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				// draw content
				content.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.RIGHT);
				// draw overlay
				overlay.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws layout
	 */
	public final void drawFrameFull(Graphics g, boolean full) {
		// draw panel
		UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604c6b, 0xbf);
		// Unlike drawFrame, this fills the whole screen height rather than topRect's height and
		// draws no inner border.
		UiRenderer.drawBorder(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// draw frame border
		UiRenderer.drawNinePatch(g, marginX, marginY, innerWidth, innerHeight);
		// top
		UiRenderer.drawFramedPanel(g, 8, 6, GameConfig.screenWidth - 16, 36, 0x32213d, 0xff);
		
		if (content != null) {
			if (overlay == null) {
				// draw content
				content.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				// draw content
				content.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.RIGHT);
				// draw overlay
				overlay.drawRegion(g, GameConfig.screenWidth >> 1, 24, Graphics.VCENTER | Graphics.LEFT);
			}
		}
	}

	/** title images */
	private ImageFrame content, overlay;
	
	// margin, size
	public int marginX = 9, marginY = 32, innerWidth = GameConfig.screenWidth - (marginX << 1),
				   innerHeight = GameConfig.topRect.height - (marginY << 1);
}
