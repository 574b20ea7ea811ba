/*
 * Holds one buff read from the stream and draws it on a unit as a small framed icon and, for
 * active type 0 buffs, an animated effect built from two images once both have loaded. read sets
 * up the images, and update must be called every frame to create the effect when loading finishes
 * and to advance it. Icons are cached in BuffManager.icons, shared by every instance with the same
 * id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffIcon {
	private boolean active;
	private byte type;
	private short id;
	private SpriteHolder nameLabel;
	private Effect2 titleLabel;
	private VisibleActor effect;
	private Image icon;
	private byte position;
	private byte frame;
	private short level;

	/**
	 * Only type 0 buffs get a position, active flag, icon and labels; other types keep just type,
	 * id and level. Ids 6 to 8 reuse the shared BuffManager labels at id - 6, while other ids
	 * build their own from the id. If the images are not loaded yet, creating the effect is left
	 * to update.
	 */
	public final void read(final ReaderState reader) {
		type = reader.readByte();
		id = reader.readShort();
		level = reader.readShort();
		if (type == 0) {
			position = TextTable.getInstance().getExtra(id);
			active = TextTable.getInstance().isEnabled(id);
			icon = BuffManager.icons[id - 1];
			if (active) {
				if (id > 5 && id < 9) {
					titleLabel = BuffManager.labels[id - 6];
					nameLabel = BuffManager.values[id - 6];
					if (allLoaded()) {
						createEffect();
						return;
					}
				} else {
					titleLabel = new Effect2(true, (byte) 17, new StringBuffer(String.valueOf(id)).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
					nameLabel = new SpriteHolder(true, (byte) 16, String.valueOf(id));
					if (allLoaded()) {
						createEffect();
					}
				}
			}
		}
	}

	/**
	 * Requests loading of both images, then reports whether both are already available.
	 */
	private boolean allLoaded() {
		titleLabel.requestLoad(false);
		nameLabel.load(false);
		if (titleLabel.isLoaded() && nameLabel.isLoaded()) {
			return true;
		}
		return false;
	}

	private void createEffect() {
		effect = VisibleActor.create2(nameLabel, titleLabel);
		effect.show(true);
		frame = 0;
	}

	public final void update() {
		if (active) {
			if (effect == null) {
				if (titleLabel.isLoaded() && nameLabel.isLoaded()) {
					createEffect();
				}
			} else {
				// The effect advances once every 4 calls.
				++frame;
				if (frame == 4) {
					effect.update();
					frame = 0;
				}
			}
		}
	}

	/**
	 * Draws only while active, built and effect.getFrameOffset() is true. For a unit height of 40,
	 * position 0 draws at y - 20, position 1 at y - 48 and position 2 at y - 10; any other
	 * position draws nothing.
	 */
	public final void draw(final Graphics graphics, final BattleUnit unit, final int x, final int y) {
		if (active && effect != null && effect.getFrameOffset()) {
			final int unitHeight = unit.height;
			switch (position) {
				case 0:
					effect.draw(graphics, x, y - (unitHeight >> 1));
					break;
				case 1:
					effect.draw(graphics, x, y - unitHeight - 8);
					break;
				case 2:
					effect.draw(graphics, x, y - (unitHeight >> 2));
			}

		}
	}

	/**
	 * Draws a 10 by 10 outline, then the icon one pixel inside, anchored TOP | LEFT. A missing
	 * icon is loaded into the shared cache at id - 1, so later instances with that id reuse it.
	 */
	public final void drawIcon(final Graphics graphics, final int x, final int y, final int color) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(color);
		graphics.drawRect(x, y, 10, 10);
		if (icon == null) {
			BuffManager.icons[id - 1] = GraphicsUtil.loadIndexedUiImage("buff", id);
			icon = BuffManager.icons[id - 1];
		}

		graphics.drawImage(icon, x + 1, y + 1, 20);
	}

	public final short getId() {
		return id;
	}

	public final byte getType() {
		return type;
	}
}
