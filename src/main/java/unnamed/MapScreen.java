/*
 * Draws a full-screen overlay of 24 sprite panels joined by 16 white line paths, with a hint text
 * that blinks in the bottom-right corner. A single instance is kept: getInstance loads the help
 * sprites on first creation, and init loads the help font and starts a 5000 countdown. update
 * spends that countdown by frame time and then toggles the blink every third update. Key 22
 * forwards action 2 to a listener if one is set; otherwise it unloads the font, drops the instance
 * and pops the scene, as pop and release also do.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.GameLoop;

public final class MapScreen extends Scene {
	/**
	 * Cleared by release, pop and the key-22 teardown, so the next getInstance reloads the
	 * sprites.
	 */
	private static MapScreen instance;
	private int timer; // 剩余的等待时间
	private byte frame; // 帧计数器
	private boolean blink; // 闪烁状态
	private AbstractListener listener;
	/**
	 * Each row holds x, y and then the panel index passed to drawHelpPanel.
	 */
	private short[][] nodePoints = new short[][] {
        {125,4,1}, {125,18,2}, {43,35,3}, {14,56,4}, {331,85,5}, {245,46,6}, {260,73,7}, //0-6
        {18,74,24}, {37,74,11}, {18,88,19}, {37,88,10}, {18,102,23}, {37,102,14}, {18,116,18}, { 37,116,15}, {18,130,22}, {54,130,9}, //7-16
        {19,195,20}, {6,208,16}, {299,195,21}, {260,208,17}, {93,238,13}, {93,250,12}, {226,245,8}, //17-23
    };
	/**
	 * Each row starts with a point count followed by x,y pairs. The first point also gets a
	 * drawHelpShort marker.
	 */
	private short[][] linePaths = new short[][]{
        {2, 18,21,18,53},
        {3, 29,10,29,41,39,41},
        {2, 89, 13, 120,13},
        {2, 89, 23, 120, 23},
        {3, 295,23,295,51,283,51},
        {3, 319,46,319,78,310,78},
        {2, 342, 59, 342, 76},
        {1, 13, 79},
        {1, 13, 93},
        {1, 13, 107},
        {1, 13, 121},
        {1, 13, 135},
        {2, 20, 315, 20, 221},
        {2, 132, 295, 132, 265},
        {2, 222, 311, 222, 257},
        {2, 336, 315, 336, 221},
    };
	
	public static MapScreen getInstance() {
		if(MapScreen.instance==null){
	        GraphicsUtil.loadHelpSprites();
	        MapScreen.instance = new MapScreen();
	    }
		return MapScreen.instance;
	}
	
	public static void release() {
		GraphicsUtil.unloadHelpFont();
		MapScreen.instance = null;
	}
	
	public final void setListener(final AbstractListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void update() {
		// The blink stays off until the timer reaches 0, and the timer is clamped so it never goes
		// below 0. With a frameTime of 50, the 5000 set in init lasts 100 updates.
		if (this.timer > 0) {
			this.timer -= GameLoop.frameTime;
			if (this.timer < 0) {
				this.timer = 0;
			}
		}
		else {
			++this.frame;
			// blink flips every 3 updates, so the text shows for 3 updates and hides for 3.
			if (this.frame == 3) {
				this.frame = 0;
				this.blink = !this.blink;
			}
		}
	}
	
	@Override
	public final void init() {
		GraphicsUtil.loadHelpFont();
		this.timer = 5000;
		this.frame = 0;
		this.blink = false;
	}
	
	@Override
	public final void onKey(final int n) {
		// With a listener set, only the action is forwarded and the screen stays. Without one, the
		// screen releases itself and shows the overlay again.
		if (n == 22) {
			if (this.listener != null) {
				this.listener.onAction((byte) 2);
				return;
			}
			GraphicsUtil.unloadHelpFont();
	        MapScreen.instance = null;
			super.pop();
			GameController.overlayHidden = false;
		}
	}
	
	@Override
	public final void pop() {
		GraphicsUtil.unloadHelpFont();
		MapScreen.instance = null;
		super.pop();
	}
	
	@Override
	public final void paint(final Graphics g) {
		// Without a listener, the player's bar, the skill bar and a frame at the bottom edge are
		// drawn first, under the pattern.
		if (this.listener == null) {
            GraphicsUtil.drawJyBar(g);
            final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
            final SpriteBase newBoxAction = GraphicsUtil.newBoxAction;
            final CharacterData config = player.getConfig();
            
            int n;
            // n scales maxMp against attackPower over 143 pixels. Above ten million, both values
            // are shifted right by 7 first, which keeps 143*maxMp within int range. Example: 500
            // of 1000 gives 143*500/1000 = 71.
            if (config.maxMp > 10000000) {
                n = 143 * (config.maxMp>>7) / (config.attackPower>>7);
            }
            else {
                n = 143*config.maxMp / config.attackPower ;
            }
            // The first and last rects are 1-pixel lines in one colour, and the middle one is a
            // 3-pixel body in another. The extra pixel at n+49, y 312 sits just past the body's
            // right end.
            GameUtil.fillColoredRect(g, 49, 310, n, 1, 12234883);
            GameUtil.fillColoredRect(g, 49, 311, n, 3, 10104554);
            GameUtil.fillColoredRect(g, n+49, 312, 1, 1, 10104554);
            GameUtil.fillColoredRect(g, 49, 314, n, 1, 12234883);
            SkillBar.getInstance().drawBar(g);
            newBoxAction.drawFrame(g, 1, GameConfig.screenHeight-20, 77);
        }
        UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 153);
        for (int i = 0; i < this.nodePoints.length; ++i) {
            GraphicsUtil.drawHelpPanel(g, this.nodePoints[i][2], this.nodePoints[i][0], this.nodePoints[i][1]);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        for (int i = 0; i < this.linePaths.length; ++i) {
            final short[] path = this.linePaths[i];
            short x = path[1];
            short y = path[2];
            GraphicsUtil.drawHelpShort(g, x, y);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // 路径数据：点数，随后为各点坐标
            for (int j = 0; j < path[0]-1; ++j) {
                // Point j+1 is read from indices 3+2j and 4+2j. Path {3, 29,10,29,41,39,41} draws
                // (29,10) to (29,41) to (39,41). A count of 1 draws only the marker.
                final int xIndex = 3+(j<<1);
                final int yIndex = 3+(j<<1)+1;
                final short nextX = path[xIndex];
                final short nextY = path[yIndex];
                g.drawLine(x,y,nextX,nextY);
                x = nextX;
                y = nextY;
            }
        }
        if (this.blink) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 40 is Graphics.BOTTOM|RIGHT, so the text ends 5 pixels in from the
            // bottom-right corner.
            final int textX = GameConfig.screenWidth - 5;
            final int textY = GameConfig.screenHeight - 5;
            final String string = "\u0111\u00f3ng c\u1eeda";
            final int textColor = 12713905;
            final int outlineColor = 15746;
            final int anchor = 40;
            UiRenderer.drawOutlinedText(g, string, 4, textX, textY, textColor, outlineColor, anchor);
        }
	}
}
