/*
 * Manages a singleton skill bar: a grid of item slots, six equipped Countdown entries with their
 * icons, and a staged loader for three skill data assets. execute polls the current loadStep. When
 * that step's StoredAsset is loaded, finishLoadStep passes its bytes to the matching table,
 * advances loadStep, re-enters execute and reports progress to the ScreenSwitcher listener. The
 * final step waits for a flag on the skill handler, then loads icons for the equipped entries and
 * marks the bar ready. drawBar renders six frames, each with its large icon and a proportional
 * overlay taken from the Countdown's value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillBar implements Drawable {
	private static SkillBar instance;
	private static NpcDef primaryTemplate;
	private static NpcDef secondaryTemplate;
	/**
	 * Slots are indexed [row][column]; getSlotAt, findSlotByCode and indexOfSlotCode assume rows
	 * of ten.
	 */
	private ItemInfo[][] slots;
	/**
	 * A null entry means an empty position. Icons are indexed by each entry's kind, not by its
	 * position here.
	 */
	private Countdown[] equipped = new Countdown[6];
	/**
	 * setEquipped recomputes this from the array and clearEquipped zeroes it; clearMissing and
	 * setCount leave it as it is or as given.
	 */
	private byte count;
	private byte[][][] scriptData = new byte[2][3][];
	/**
	 * Runs from 0 to 4 and selects the stage that execute works on; reset returns it to 0.
	 */
	private byte loadStep = 0;
	private boolean ready;
	private Image[] largeIcons = new Image[6];
	private Image[] smallIcons = new Image[6];
	private StoredAsset descLoader;
	private StoredAsset aniLoader;
	private StoredAsset buffLoader;
	private ScreenSwitcher listener;

	public static NpcDef getPrimaryTemplate() {
		// Created once on first call and cached, so later calls share one object. It differs from
		// the secondary template only in delay (5 against 4) and in its sprite ids and codes.
		if (SkillBar.primaryTemplate == null) {
			(SkillBar.primaryTemplate = new NpcDef()).id = 998;
			SkillBar.primaryTemplate.name = "m\u0169i t\u00ean th\u00f4ng th\u01b0\u1eddng";
			SkillBar.primaryTemplate.level = 1;
			SkillBar.primaryTemplate.type = 0;
			SkillBar.primaryTemplate.valueL = 4;
			SkillBar.primaryTemplate.frameCount = 6;
			SkillBar.primaryTemplate.cost = 0;
			SkillBar.primaryTemplate.speed = 2;
			SkillBar.primaryTemplate.power = 5;
			SkillBar.primaryTemplate.delay = 5;
			SkillBar.primaryTemplate.effect = 0;
			SkillBar.primaryTemplate.nameCode = new Effect2(
				true,
				(byte)19,
				"51" + LabelTable.IMAGE_SUFFIXES[0]);
			SkillBar.primaryTemplate.textCode = new SpriteHolder(
				true,
				(byte)18,
				"51");
			SkillBar.primaryTemplate.isReady();
		}
		return SkillBar.primaryTemplate;
	}

	public static NpcDef getSecondaryTemplate() {
		if (SkillBar.secondaryTemplate == null) {
			(SkillBar.secondaryTemplate = new NpcDef()).id = 998;
			SkillBar.secondaryTemplate.name = "m\u0169i t\u00ean th\u00f4ng th\u01b0\u1eddng";
			SkillBar.secondaryTemplate.level = 1;
			SkillBar.secondaryTemplate.type = 0;
			SkillBar.secondaryTemplate.valueL = 4;
			SkillBar.secondaryTemplate.frameCount = 6;
			SkillBar.secondaryTemplate.cost = 0;
			SkillBar.secondaryTemplate.speed = 2;
			SkillBar.secondaryTemplate.power = 5;
			SkillBar.secondaryTemplate.delay = 4;
			SkillBar.secondaryTemplate.effect = 0;
			SkillBar.secondaryTemplate.nameCode = new Effect2(
				true,
				(byte)7,
				"5004" + LabelTable.IMAGE_SUFFIXES[0]);
			SkillBar.secondaryTemplate.textCode = new SpriteHolder(
				true,
				(byte)6,
				"5004");
			SkillBar.secondaryTemplate.isReady();
		}
		return SkillBar.secondaryTemplate;
	}
	
	public static SkillBar getInstance() {
		if (SkillBar.instance == null) {
			SkillBar.instance = new SkillBar();
		}
		return SkillBar.instance;
	}
	
	public static void releaseInstance() {
		SkillBar.instance = null;
	}
	
	public final void setSlots(final ItemInfo[][] slots) {
		// Keeps the caller's array itself, so later changes on either side are shared.
		this.slots = slots;
	}
	
	public final ItemInfo[] getRow(final int n) {
		// Only rows 0 to 2 are accepted; any other index returns null instead of throwing.
		if (n > 2) {
			return null;
		}
		if (n < 0) {
			return null;
		}
		return this.slots[n];
	}
	
	public final ItemInfo getSlot(final int n, final int n2) {
		return this.slots[n][n2];
	}
	
	public final void setSlot(final int n, final int n2, final ItemInfo itemInfo) {
		this.slots[n][n2] = itemInfo;
	}
	
	public final ItemInfo findSlotInRow(final int n, final int n2) {
		// Returns the first slot in row n whose itemId equals n2, or null; every slot in the row
		// must be non-null.
		for (int i = 0; i < this.slots[n].length; ++i) {
			if (this.slots[n][i].itemId == n2) {
				return this.slots[n][i];
			}
		}
		return null;
	}
	
	public final Countdown getEquipped(final int n) {
		return this.equipped[n];
	}
	
	public final void setEquippedTemplate(final int n, final NpcDef template) {
		this.equipped[n].owner = template;
	}
	
	public final void setEquipped(final int n, final Countdown countdown) {
		this.equipped[n] = countdown;
		byte count = 0;
		// Recounts all six positions after the store; with positions 0 and 3 filled, count becomes
		// 2.
		for (int i = 0; i < this.equipped.length; ++i) {
			if (this.equipped[i] != null) {
				++count;
			}
		}
		this.count = count;
	}
	
	public final void clearMissing(final short[] array) {
		// Empties each position whose array value is zero; the array needs at least six entries.
		for (int i = 0; i < this.equipped.length; ++i) {
			if (array[i] == 0) {
				this.equipped[i] = null;
			}
		}
	}
	
	public final byte getCount() {
		return this.count;
	}
	
	public final void setCount(final byte count) {
		this.count = count;
	}
	
	public final void clearEquipped() {
		this.count = 0;
		for (int i = 0; i < 6; ++i) {
			this.equipped[i] = null;
		}
	}
	
	public final void execute() {
		// Called repeatedly. On its first poll a stage creates its StoredAsset, and load() is then
		// called on every poll until isLoaded is true. Because finishLoadStep re-enters execute,
		// several stages can finish within one call.
		if (this.loadStep == 0) {
			if (this.descLoader == null) {
				this.descLoader = new StoredAsset(true, (byte) 5, "skill.desc");
			}
			this.descLoader.load();
			if (this.descLoader.isLoaded()) {
				this.finishLoadStep();
				return;
			}
		} else if (this.loadStep == 1) {
			if (this.aniLoader == null) {
				this.aniLoader = new StoredAsset(true, (byte) 5, "skill.ani");
			}
			this.aniLoader.load();
			if (this.aniLoader.isLoaded()) {
				this.finishLoadStep();
				return;
			}
		} else if (this.loadStep == 2) {
			if (this.buffLoader == null) {
				this.buffLoader = new StoredAsset(true, (byte) 5, "skill.buff");
			}
			this.buffLoader.load();
			if (this.buffLoader.isLoaded()) {
				this.finishLoadStep();
				return;
			}
		} else {
			// Step 3 has no asset and passes straight through, step 4 is polled through
			// finishLoadStep, and higher steps do nothing.
			if (this.loadStep == 3) {
				this.finishLoadStep();
				return;
			}
			if (this.loadStep == 4) {
				this.finishLoadStep();
				return;
			}
		}
	}
	
	private void finishLoadStep() {
		// Each asset stage drops its loader reference and recurses before calling advance(2), so
		// advances for later stages happen before this stage's own. The listener must have been
		// stored through setListener before any stage completes.
		if (this.loadStep == 0) {
			final byte[] value = this.descLoader.getData().getBytes();
			SkillTable.getInstance().load(value);
			this.descLoader = null;
			++this.loadStep;
			this.execute();
			this.listener.advance(2);
			return;
		}
		if (this.loadStep == 1) {
			final byte[] value = this.aniLoader.getData().getBytes();
			ItemDataTable.getInstance().load(value);
			this.aniLoader = null;
			++this.loadStep;
			this.execute();
			this.listener.advance(2);
			return;
		}
		if (this.loadStep == 2) {
			final byte[] value = this.buffLoader.getData().getBytes();
			TextTable.getInstance().load(value);
			this.buffLoader = null;
			++this.loadStep;
			this.execute();
			this.listener.advance(2);
			return;
		}
		if (this.loadStep == 3) {
			++this.loadStep;
			this.execute();
			this.listener.advance(2);
			return;
		}
		// the last step waits until the handler flag is set, then loads the icons
		if (this.loadStep == 4) {
			if (PacketDispatcher.getSkillHandler().hasBuffs) {
				// The flag is cleared as it is consumed, so a later reload waits for it again.
				PacketDispatcher.getSkillHandler().hasBuffs = false;
				for (int i = 0; i < 6; ++i) {
					this.loadIcons(this.equipped[i]);
				}
				// ready makes isDone true and makes setListener answer at once.
				this.ready = true;
				this.listener.advance(2);
				return;
			}
		}
	}
	
	private void loadIcons(final Countdown countdown) {
		// Both icons use the image index that SkillTable gives for the skill id. They are stored
		// at countdown.kind, which must lie between 0 and 5.
		if (countdown != null) {
			final short id = countdown.owner.id;
			final short maxValue = SkillTable.getInstance().getMaxValue(id);
			final short maxValue2 = SkillTable.getInstance().getMaxValue((short) id);
			this.smallIcons[countdown.kind] = GraphicsUtil.loadIndexedUiImage("skill/small", maxValue2);
			this.largeIcons[countdown.kind] = GraphicsUtil.loadIndexedUiImage("skill/large", maxValue);
		}
	}
	
	public final void reset(boolean b) {
		// Only readiness and the step are reset; loaded tables and icons stay.
		this.ready = false;
		this.loadStep = 0;
	}
	
	public final ItemInfo[][] getSlots() {
		return this.slots;
	}
	
	public final void reloadIcons(final int n) {
		this.loadIcons(this.equipped[n]);
	}
	
	public final void setSmallIcon(final int n, final Image image) {
		this.smallIcons[n] = image;
	}
	
	private Image getLargeIcon(final int n) {
		// Indexes outside 0 to 5 yield null rather than an exception.
		if (n < 0 || n > 5) {
			return null;
		}
		return this.largeIcons[n];
	}
	
	public final Image getSmallIcon(final int n) {
		if (n < 0 || n > 5) {
			return null;
		}
		return this.smallIcons[n];
	}
	
	public final void updateEquipped() {
		for (int i = 0; i < this.equipped.length; ++i) {
			if (this.equipped[i] != null) {
				this.equipped[i].tick();
			}
		}
	}
	
	public final ItemInfo getSlotAt(final byte b) {
		// Splits a two-digit code into row and column: 13 gives row 1, column 3.
		final int n = b / 10;
		final int n2 = b % 10;
		return this.slots[n][n2];
	}
	
	public final ItemInfo findSlotByCode(final short n) {
		// Searches only the first two rows of ten; every slot there must be non-null.
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 10; ++j) {
				if (this.slots[i][j].itemId == n) {
					return this.slots[i][j];
				}
			}
		}
		return null;
	}

	public final int indexOfSlotCode(final short n) {
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 10; ++j) {
				if (this.slots[i][j].itemId == n) {
					// Encodes the position as row*10+column, the inverse of getSlotAt: row 1,
					// column 3 gives 13, and -1 means absent.
					return i * 10 + j;
				}
			}
		}
		return -1;
	}
	
	public final NpcDef findEquippedTemplate(final short n) {
		for (int i = 0; i < this.equipped.length; ++i) {
			if (this.equipped[i] != null && this.equipped[i].owner.id == n) {
				return this.equipped[i].owner;
			}
		}
		return null;
	}
	
	public final Countdown findEquippedBySkill(final short n) {
		for (int i = 0; i < this.equipped.length; ++i) {
			if (this.equipped[i] != null && this.equipped[i].owner.id == n) {
				return this.equipped[i];
			}
		}
		return null;
	}
	
	public final byte getGroup() {
		return 0;
	}
	
	public final byte getPriority() {
		return 1;
	}
	
	public final boolean isDone() {
		return this.ready;
	}
	
	public final void setListener(final ScreenSwitcher listener) {
		// Once loading has finished, the listener is advanced by 10 at once and is not kept.
		if (this.ready) {
			listener.advance(10);
			return;
		}
		this.listener = listener;
	}
	
	public final void drawBar(final Graphics graphics) {
		GameUtil.drawImageClipped(graphics, GraphicsUtil.roundPromptImage, 7, 293, 0, 0, 19, 16);
		GameUtil.drawImageFrame(graphics, GraphicsUtil.roundPromptImage, 336, 293, 19, 16, 0, 0, 2);
		int n = 26;
		// Frames sit 55 pixels apart from x 26, at 26, 81, 136, 191, 246 and 301; each icon is
		// clipped to 24 by 24 at 5 pixels inside its frame.
		for (int i = 0; i < 6; ++i) {
			TouchPanel.boxSkin.drawFrame(graphics, n, 276, 3);
			Countdown countdown;
			if ((countdown = this.equipped[i]) != null) {
				graphics.setClip(n + 5, 281, 24, 24);
				if (this.getLargeIcon(i) != null) {
					graphics.drawImage(this.getLargeIcon(i), n + 5, 281, 20);
					final int value = countdown.value;
					final int maxValue = countdown.maxValue;
					// overlay covers value/maxValue of the 24-pixel icon width
					if (value > 0 && maxValue > 0) {
						// With integer division, value 3 and maxValue 4 give 7200/4 = 1800, then
						// 1800/100 = 18 pixels.
						GraphicsUtil.drawAlphaFill(graphics, n + 5, 281, value * 2400 / maxValue / 100, 24);
					}
				}
			}
			n += 55;
		}
	}
}
