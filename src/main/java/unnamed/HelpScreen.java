/*
 * Shows a server-supplied tree of help topics and, on request, the text of one entry. init sends
 * request 32 and hands its TreeMenu to the role handler as itemTree. update polls the handler's
 * hasItems and hasStrings flags to leave the waiting states 100 and 106. Keys move between 101
 * (the tree), 106 (waiting for text) and 103 (the text box). The class also draws each tree row
 * itself, acting as the menu's NodeRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Scene implements NodeRenderer {
	
    /**
     * Built in init, so update, onKey and paint rely on init having run first; the role handler
     * holds the same object as its itemTree.
     */
    private TreeMenu list;
	@Override
	public final void update() {
        // State 100 waits for the topic tree; the flag is cleared when consumed so a later reply
        // can be detected again.
        if(state == 100)
        {
            if(PacketDispatcher.getRoleHandler().hasItems)
            {
                PacketDispatcher.getRoleHandler().hasItems = false;
                state = 101;
            }
        } else
        if(state == 106 && PacketDispatcher.getRoleHandler().hasStrings)
        {
            PacketDispatcher.getRoleHandler().hasStrings = false;
            // Flag 0 carries a title and a hint joined by the /m marker, and flag 1 gets a fixed
            // text; any other value leaves state at 106, so the loading panel stays up.
            byte type = PacketDispatcher.getRoleHandler().stringFlag;
            StringBuffer buffer = new StringBuffer();
            if(type == 0)
            {
                buffer.append(PacketDispatcher.getRoleHandler().label);
                buffer.append("/m");
                buffer.append(PacketDispatcher.getRoleHandler().hint);
                MessageBox.getInstance().showStyled(buffer.toString(), (byte)1);
                state = 103;
            } else
            if(type == 1)
            {
                buffer.append("Không có nội dung cho tiêu đề này");
                MessageBox.getInstance().showStyled(buffer.toString(), (byte)1);
                state = 103;
            }
        }
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("di chuyển con trỏ;");
        buffer.append(GameConfig.leftSoftKeyLabel).append("hoặc").append(GameConfig.centerKeyLabel).append("Tùy chọn mở rộng/rút lại;");
        buffer.append(GameConfig.rightSoftKeyLabel).append("trở lại");  
        UiRenderer.showMessage(buffer.toString()); 
        // Row spacing is the font line height plus 4 pixels; draw sizes each row box from it.
        list = new TreeMenu(Fonts.lineHeight + 4);
        list.setNodeStyle(this);
        PacketDispatcher.getRoleHandler().itemTree = list;
        // Cleared before request 32 is sent, so only the reply to this request moves update from
        // 100 to 101.
        PacketDispatcher.getRoleHandler().hasItems = false;
        Connection2 chatHandler = PacketDispatcher.getRoleHandler();
        ReaderState reader;
        (reader = new ReaderState()).setIndex(32);
        chatHandler.writeTo(reader);
        state = 100;
    }

    @Override
	public final void onKey(int keyCode) {
        if(state == 101)
        {
            // Code 1 leaves the screen and code 0 acts on the node under the cursor; other codes
            // change nothing here.
            KeyResult keyResult = list.handleKey2(keyCode);
            if(keyResult.code == 1)
            {
                pop();
            } else
            if(keyResult.code == 0)
            {
                TreeNode node = list.findCursorNode();
                // Node index 0 asks for that entry's text: request 546 carries four zero bytes and
                // then the node's level as an int, and hasStrings is cleared first so update waits
                // for the fresh reply. Index 2 opens the map screen instead.
                if(node.getIndex() == 0)
                {
                    PacketDispatcher.getRoleHandler().hasStrings = false;
                    Connection2 chatHandler = PacketDispatcher.getRoleHandler();
                    int level = node.getLevel();
                    ReaderState reader;
                    (reader = new ReaderState()).setIndex(546);
                    reader.writeBytes(new byte[4]);
                    reader.writeInt(level);
                    chatHandler.writeTo(reader);
                    state = 106;
                } else
                if(node.getIndex() == 2)
                {
                    GameController.overlayHidden = true;
                    super.push(MapScreen.getInstance());
                }
            }
        } else
        if(state == 103)
        {
            // Closing the text box returns to the tree.
            KeyResult keyResult = MessageBox.getInstance().handleKey2(keyCode);
            if(keyResult.code == 1)
            {
                state = 101;
            }
        }
    }

    @Override
	public final void paint(Graphics view) {
        UiRenderer.drawBackground(view, 0);
        list.drawFrame(view);
        MenuIconCache iconCache = MenuIconCache.getInstance();
        Image icon = iconCache.getIcon((byte)32);
        // The header shows the left half of icon 32, 13 pixels high; a 40-pixel-wide icon, for
        // example, gives a 20 × 13 region.
        int frame = icon.getWidth() >> 1;
        ImageFrame itemFrame;
        (itemFrame = new ImageFrame()).image = icon;
        itemFrame.region = new Rect();
        itemFrame.region.x = 0;
        itemFrame.region.y = 0;
        itemFrame.region.width = frame;
        itemFrame.region.height = 13;
        UiRenderer.drawHeaderImage(view, itemFrame);
        list.paint(view);
        UiRenderer.drawMessage(view);
        // Both waiting states draw the loading panel, after the list so that it sits on top.
        if(state == 100 || state == 106)
        {
            UiRenderer.drawLoading(view);
        }
        if(state == 103)
        {
            MessageBox.getInstance().paint(view);
        }
    }

    /**
     * Row renderer called by the TreeMenu. The box is the label width plus 6 pixels wide and two
     * pixels shorter than the row spacing. The two overlapping rectangles are each one pixel
     * smaller on one axis, so the four corner pixels stay unfilled.
     */
    public final void draw(Graphics view, int x, int y, boolean selected, TreeNode node) {
        int width = Fonts.stringWidth(node.getLabel(), view.getFont()) + 6;
        int height = list.getRowSpacing() - 2;
        GameUtil.setClipScreen(view);
        view.setColor(0x32213d);
        view.fillRect(x, y + 1, width, height - 2);
        view.fillRect(x + 1, y, width - 2, height);
        view.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if(selected)
        {
            // The selected row gets a frame one pixel outside the box and a gold label; other rows
            // get a white label.
            GraphicsUtil.drawNewBoxFrame(view, x - 1, y - 1, width + 2, height + 2);
            view.setColor(0xfdc363);
        } else
        {
            view.setColor(0xffffff);
        }
        GameUtil.setClipScreen(view);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the label starts 4 pixels in and 1 pixel
        // down from the row origin.
        view.drawString(node.getLabel(), x + 4, y + 1, 20);
        view.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
