package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pile of loot lying on one map tile, dropped for the player after a fight (0x7301). The player
 * walks next to it and picks from it (TradeController mode 1). Painted as the icon of its first
 * item on a shadow, in the middle of its tile; an empty pile is not painted.
 *
 * GameController sorts a pile at ((tileX << 4) - 12, (tileY << 4) + 14), the point that paint and
 * paintShadow are given.
 */
public final class ItemGroup {
    public byte tileX;
    public byte tileY;
    public byte itemCount;
    public ItemView[] items;

    public final boolean isVisible() {
        return this.itemCount > 0;
    }

    /**
     * The id of item index, cut to a byte as the pick request (0x7304) sends it.
     */
    public final byte getItemId(int index) {
        return (byte) this.items[index].item.getId();
    }

    /**
     * Takes the first item with this id out of the pile, keeping [0, itemCount) packed.
     */
    public final void removeItemById(int id) {
        int index = -1;
        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].item.getId() == id) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        this.itemCount--;
        for (int j = index; j < this.itemCount; j++) {
            this.items[j] = this.items[j + 1];
        }
        this.items[this.itemCount] = null;
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.itemCount <= 0) {
            return;
        }
        Session world = Session.getInstance();
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
        ItemData item = this.items[0].item;
        if (item.icon != null) {
            item.icon.drawQueued(g, x + 20 - world.getCameraX(), y - 6 - world.getCameraY(), Graphics.HCENTER | Graphics.VCENTER, true);
        }
    }

    public static void paintShadow(Graphics g, int x, int y) {
        Session world = Session.getInstance();
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
        GraphicsUtil.getShadow().drawFrameTransformed(g, x + 20 - world.getCameraX(), y + 2 - world.getCameraY(), 2, 3);
    }
}
