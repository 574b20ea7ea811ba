/*
 * Drives a tabbed mercenary management scene whose page is held in screenMode. Page 0 draws stat
 * boxes, HP and MP bars with two adjustable threshold arrows, and two item slots. Page 1 draws a
 * twelve-cell equipment grid with portrait and combat stats, pages 2 and 3 draw skill slots, and
 * mode 4 draws a three-row combat mode dialog. Keys arrive in onKey, which moves cursors, opens
 * pickers, option menus and message boxes, and sends requests by writing a ReaderState into the
 * shared pendingRequest handler before switching state to 106. While in 106, update polls that
 * handler's reply flags, applies each result to the bag or skill data or shows a message, clears
 * the flag and moves to 101 or 103. The same state field also runs a separate flow, with values 0
 * to 4, for a list of CurrentItemBag entries painted through paintRow; init must run before update
 * or paint because it fills inventory, infoPanel and skillIcons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MercenaryScreen2 extends Scene implements RowPainter, ItemFilter {
	/**
	 * Passed to UiRenderer.setData during init; this class never reads the values itself.
	 */
	public static final byte[] MENU_HINT = { 18, 21, 19, -45, -42 };

	/**
	 * Raised by the constructor and lowered by pop, so other code can test whether such a screen
	 * is open; being static, it is shared by every instance.
	 */
	public static boolean active = false;

	private String mercName;

	private byte mercType;
	/**
	 * Copied from the character's subtype in init and used only to build the name string given to
	 * infoPanel.
	 */
	private short mercLevel;

	/**
	 * Loaded and executed once in init; its image is drawn in the page headers whenever the
	 * player's config is not active.
	 */
	private Effect2 infoPanel;

	/**
	 * Built from the mount sprite in init, or lazily in update when that failed; update advances
	 * it each frame and page 1 draws it at 178,127.
	 */
	private DirectionalActor portrait;

	/**
	 * Cached copy of GameSettings bar A, kept in 0..100 by the key handling on page 0;
	 * drawMainPanel turns it into the x of the HP arrow.
	 */
	private byte barPercentA;
	/**
	 * Cached copy of GameSettings bar B with the same range; it positions the arrow over the MP
	 * bar.
	 */
	private byte barPercentB;

	/**
	 * Picker of bag items passed through matches(); created by openItemPicker or in the state-0
	 * list flow, and read again when the equip reply arrives.
	 */
	private MatchPanel itemPicker;
	/**
	 * Item chosen on page 1; it is taken out of BagScreen before the equip request, then placed in
	 * a bag slot on success or added back to BagScreen on failure.
	 */
	private ItemView selectedItem;
	/**
	 * True while the shared MessageBox is visible; onKey then routes every key to that box first
	 * and paint draws it.
	 */
	private boolean messageShown;
	/**
	 * True while the secondary MessageBox shows an item tooltip on page 1; handleMercKey gives it
	 * all keys until it closes.
	 */
	private boolean infoPending;
	/**
	 * True while NumberInput is open for a bar percentage on page 0; its result is written to
	 * GameSettings.
	 */
	private boolean selectingItem;
	/**
	 * True while OptionMenu is visible; onKey sends keys to it before any cursor handling.
	 */
	private boolean optionsVisible;

	/**
	 * Character bag whose numbered slots hold equipment; getItemAt and getItemCode translate grid
	 * cells into these slot numbers.
	 */
	private EquipSlots inventory;

	/**
	 * Option labels shown by showOptions on page 1; their order matches result values 0 and 1
	 * handled in onKey.
	 */
	private String[] equipLabels = { "M\u1eb7c", "C\u1ea5t" };

	/**
	 * Option labels for the page-0 item slots; value 0 opens the picker and any other value sends
	 * the removal request.
	 */
	private String[] storeLabels = { "\u0111\u01b0a v\u00e0o", "C\u1ea5t" };

	/**
	 * Option labels for pages 2 and 3; on page 2 the first entry is enabled only when an upgrade
	 * is possible.
	 */
	private String[] upgradeLabels = { "N\u00e2ng c\u1ea5p", "hi\u1ec3u" };

	/**
	 * Page selector: 0 to 3 are tabs changed by handleKey, while 4 is a standalone combat mode
	 * dialog that skips most of update and init.
	 */
	private byte screenMode;

	/**
	 * List widget of CurrentItemBag entries plus one optional extra row; created on first use by
	 * handleMercKey and painted row by row through paintRow.
	 */
	private BorderedList itemGrid;

	/**
	 * The constants 0 to 4 are values of the inherited state field for the list flow; paint treats
	 * any state below 5 as that flow, apart from the 101 to 107 states.
	 */
	private byte STATE_MAIN = 0;
	private byte STATE_PICK = 1;
	private byte STATE_DONE = 2;
	private byte STATE_CONFIRM = 3;
	private byte STATE_RESULT = 4;

	/**
	 * Seventeen icons: indices 0 to 11 serve page 2 and indices 12 to 16 serve page 3 through
	 * slotOffset.
	 */
	private Image[] skillIcons;

	/**
	 * drawOptionPanel sets this to true at the start of every call before testing it.
	 */
	private boolean showDetails = true;

	/**
	 * Private box created on demand for server texts, stats and confirmations; states 103 and 104
	 * route keys to it.
	 */
	private MessageBox messageBox;

	/**
	 * Shared mercenary handler: requests go out through writeTo, and update reads its reply fields
	 * and flags.
	 */
	private StatePacket pendingRequest = PacketDispatcher.getMercenaryHandler();

	/**
	 * Mount captured when the screen is built; most stats, skills and hit points are read through
	 * it.
	 */
	private Mount player = GameContext.getInstance().getMount();

	/**
	 * Equipment grid cursor 0..11: 0 to 5 fill the left column top to bottom and 6 to 11 the right
	 * column, so cursor / 6 gives the column and cursor % 6 the row.
	 */
	private byte gridCursor;
	/**
	 * Each name starts with a digit and a space, which onKey strips with substring(2) for the chat
	 * message.
	 */
	private final String[] combatModeNames = {
			"1 T\u1ea5n c\u00f4ng ch\u1ee7 \u0111\u1ed9ng", "2 T\u1ea5n c\u00f4ng b\u1ecb \u0111\u1ed9ng", "3 \u0110i theo"
	};

	/**
	 * Selected row of the combat mode dialog, kept within 0..2 by onKey.
	 */
	private byte combatModeCursor;
	/**
	 * Page-0 cursor: 0 and 1 select the bars, 2 and 3 the two item slots, and 4 to 9 the stat
	 * entries that show descriptions.
	 */
	private byte panelCursor = 0;
	/**
	 * Remembers the last stat entry (4..9), so moving back from cursor 0 with key 3 returns there.
	 */
	private byte lastPanelCursor = 4;

	/**
	 * Entries 0 to 5 are shown for panelCursor 4 to 9 (index panelCursor - 4); entries 6 and 7 are
	 * shown for the bar cursors 0 and 1 (index panelCursor + 6).
	 */
	private String[] skillDescriptions = {
			" S\u1ee9c m\u1ea1nh th\u1ec3 hi\u1ec7n m\u1ee9c \u0111\u1ed9 s\u1ee9c m\u1ea1nh, gi\u00fap t\u0103ng nh\u1eb9 s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd c\u01a1 b\u1ea3n khi c\u1eadn chi\u1ebfn. N\u1ebfu \u0111\u1ee7 m\u1ea1nh, b\u1ea1n c\u00f3 th\u1ec3 trang b\u1ecb nh\u1eefng trang b\u1ecb m\u1ea1nh h\u01a1n.",
			"S\u1ef1 nhanh nh\u1eb9n ph\u1ea3n \u00e1nh hi\u1ec7u \u1ee9ng nhanh nh\u1eb9n trong chuy\u1ec3n \u0111\u1ed9ng c\u1ee7a nh\u00e2n v\u1eadt, t\u0103ng nh\u1eb9 s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd, \u0111\u00f2n \u0111\u00e1nh v\u00e0 kh\u1ea3 n\u0103ng ph\u00f2ng th\u1ee7 t\u1ea7m xa c\u01a1 b\u1ea3n. N\u1ebfu \u0111\u1ee7 nhanh nh\u1eb9n, b\u1ea1n c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng trang b\u1ecb m\u1ea1nh h\u01a1n.",
			" Th\u1ec3 l\u1ef1c l\u00e0 ph\u1ea9m ch\u1ea5t th\u1ec3 ch\u1ea5t c\u1ee7a m\u1ed9t ng\u01b0\u1eddi cao h\u01a1n c\u00f3 ngh\u0129a l\u00e0 cu\u1ed9c s\u1ed1ng cao h\u01a1n.",
			"Tinh l\u1ef1c l\u00e0 s\u1ee9c m\u1ea1nh \u00fd ch\u00ed c\u1ee7a m\u1ed9t ng\u01b0\u1eddi. N\u0103ng l\u01b0\u1ee3ng cao c\u00f3 ngh\u0129a l\u00e0 mana cao.",
			" L\u00f2ng trung th\u00e0nh \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn s\u00e1t th\u01b0\u01a1ng c\u1ee7a l\u00ednh \u0111\u00e1nh thu\u00ea. Khi c\u1ea5p \u0111\u1ed9 c\u1ee7a l\u00ednh \u0111\u00e1nh thu\u00ea t\u0103ng l\u00ean, l\u00f2ng trung th\u00e0nh c\u1ee7a anh ta c\u0169ng s\u1ebd t\u0103ng l\u00ean.",
			" Ch\u1ea5t l\u01b0\u1ee3ng l\u00ednh \u0111\u00e1nh thu\u00ea \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn HP, gi\u1edbi h\u1ea1n mana v\u00e0 s\u00e1t th\u01b0\u01a1ng c\u1ee7a l\u00ednh \u0111\u00e1nh thu\u00ea. Khi c\u1ea5p \u0111\u1ed9 l\u00ednh \u0111\u00e1nh thu\u00ea t\u0103ng l\u00ean, ch\u1ea5t l\u01b0\u1ee3ng c\u0169ng s\u1ebd t\u0103ng l\u00ean nh\u01b0ng s\u1ebd kh\u00f4ng v\u01b0\u1ee3t qu\u00e1 gi\u00e1 tr\u1ecb c\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i.",
			"Khi m\u00e1u th\u1ea5p h\u01a1n t\u1ef7 l\u1ec7 ph\u1ea7n tr\u0103m \u0111\u00e3 \u0111\u1eb7t, l\u00ednh \u0111\u00e1nh thu\u00ea s\u1ebd t\u1ef1 \u0111\u1ed9ng s\u1eed d\u1ee5ng thu\u1ed1c h\u1ed3i m\u00e1u.",
			"Khi mana th\u1ea5p h\u01a1n t\u1ef7 l\u1ec7 ph\u1ea7n tr\u0103m \u0111\u00e3 \u0111\u1eb7t, l\u00ednh \u0111\u00e1nh thu\u00ea s\u1ebd t\u1ef1 \u0111\u1ed9ng s\u1eed d\u1ee5ng b\u00ecnh mana."
	};
	/**
	 * Skill cursor: 0..11 on page 2 and 0..4 on page 3, where it is added to slotOffset to reach
	 * skills 12 to 16.
	 */
	private byte slotIndex;

	// index of the first slot shown on the specialty page
	private byte slotOffset = 12;

	/**
	 * Only records the page and raises the static flag; all resources are loaded later in init.
	 */
	public MercenaryScreen2(byte mode) {

		active = true;
		screenMode = mode;
	}

	/**
	 * Clears the static flag before the scene stack removes the screen.
	 */
	public final void pop() {

		active = false;
		super.pop();
	}

	/**
	 * Per-frame logic: keeps the portrait alive, consumes server replies while waiting in state
	 * 106, then handles block and level replies for the list flow in any state. Mode 4 needs none
	 * of this and returns at once.
	 */
	public final void update() {
		int i;
		if (screenMode == 4) {
			return;
		}

		MercenaryScreen2 screen = this;
		// Retry portrait creation each frame until the mount is valid and has a sprite; once it
		// exists, it is only advanced.
		if (screen.portrait == null) {
			Mount mount;
			boolean hasMount;
			if (hasMount = (mount = GameContext.getInstance().getMount()).isValid() && mount.getSprite() != null) {
				screen.portrait = new DirectionalActor(mount.getSprite().getHolder(), mount.getSprite().getSource());
			}
		} else {
			screen.portrait.update();
		}

		// Each reply block below tests its own flag, acts on the result, clears the flag and picks
		// the next state, so one frame can consume several replies.
		if (state == 106) {
			// Equip reply to request 34: subMode 0 stores selectedItem in bag slot subValue with
			// count 1 and refreshes the cached bag, while codes 1 to 12 each choose a fixed
			// message.
			if ((i = (pendingRequest).subSet ? 1 : 0) != 0) {
				byte subMode;
				if ((i = (subMode = (pendingRequest).subMode)) == 0) {
					PlayerCharacter character = GameContext.getInstance().getMount().getCharacter();
					byte subValue = (pendingRequest).subValue;
					character.getBag().setSlot(subValue, (byte) 1, selectedItem);
					inventory = character.getBag();
				} else {
					StringBuffer buffer = new StringBuffer();
					switch (i) {
						case 1:
							buffer.append("Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea.");
							break;
						case 2:
							buffer.append("Kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng n\u00e0o \u1edf v\u1ecb tr\u00ed n\u00e0y.");
							break;
						case 3:
							buffer.append("V\u1ecb tr\u00ed n\u00e0y kh\u00f4ng ph\u1ea3i l\u00e0 m\u1ed9t thi\u1ebft b\u1ecb.");
							break;
						case 4:
							buffer.append("Kh\u00f4ng th\u1ec3 trang b\u1ecb c\u00e1c v\u1eadt ph\u1ea9m kh\u00f4ng x\u00e1c \u0111\u1ecbnh.");
							break;
						case 5:
							buffer.append("L\u00ednh \u0111\u00e1nh thu\u00ea kh\u00f4ng \u0111\u1ee7 m\u1ea1nh.");
							break;
						case 6:
							buffer.append("L\u00ednh \u0111\u00e1nh thu\u00ea kh\u00f4ng \u0111\u1ee7 nhanh nh\u1eb9n.");
							break;
						case 7:
							buffer.append("Tr\u00ecnh \u0111\u1ed9 c\u1ee7a l\u00ednh \u0111\u00e1nh thu\u00ea l\u00e0 kh\u00f4ng \u0111\u1ee7.");
							break;
						case 8:
							buffer.append("C\u00e1c h\u1ea1ng m\u1ee5c thi\u1ebft b\u1ecb v\u00e0 b\u1ed9 ph\u1eadn kh\u00f4ng kh\u1edbp nhau.");
							break;
						case 9:
							buffer.append("L\u00ednh \u0111\u00e1nh thu\u00ea kh\u00f4ng th\u1ec3 trang b\u1ecb lo\u1ea1i v\u1eadt ph\u1ea9m n\u00e0y.");
							break;
						case 10:
							buffer.append("Kh\u00f4ng c\u00f3 \u0111\u1ee7 dung l\u01b0\u1ee3ng trong g\u00f3i c\u1ee7a ng\u01b0\u1eddi ch\u01a1i.");
							break;
						case 11:
							buffer.append("V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c trang b\u1ecb m\u1ed9t c\u00e1i.");
							break;
						case 12:
							buffer.append("Trang web n\u00e0y ch\u01b0a \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t.");
							break;
						}
					// The item was taken out of BagScreen before the request, so a failed equip
					// puts it back; an unknown code still does this but shows an empty text.
					BagScreen.getInstance().addOrStack(selectedItem);
					MessageBox.getInstance().showText(buffer.toString());
					messageShown = true;
				}
				state = 101;
				(pendingRequest).subSet = false;
			}

			// Reply to the page-0 placement request 38: zero changes nothing locally, and codes 1
			// to 6 each choose a message shown through the shared box.
			if (((i = (pendingRequest).valueBSet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).valueB) != 0) {
					StringBuffer buffer = new StringBuffer();
					switch (i) {
						case 1:
							buffer.append("Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea");
							break;
						case 2:
							buffer.append("Kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng n\u00e0o \u1edf v\u1ecb tr\u00ed g\u00f3i ban \u0111\u1ea7u");
							break;
						case 3:
							buffer.append("V\u1ecb tr\u00ed n\u00e0y kh\u00f4ng ph\u1ea3i l\u00e0 thu\u1ed1c");
							break;
						case 4:
							buffer.append("S\u1ed1 l\u01b0\u1ee3ng \u0111\u01b0a v\u00e0o kh\u00f4ng \u0111\u00fang");
							break;
						case 5:
							buffer.append("V\u1ecb tr\u00ed \u0111\u1eb7t g\u00f3i l\u00ednh \u0111\u00e1nh thu\u00ea kh\u00f4ng ch\u00ednh x\u00e1c.");
							break;
						case 6:
							buffer.append("Ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y");
							break;
						}
					MessageBox.getInstance().showText(buffer.toString());
					messageShown = true;
				}
				state = 101;
				(pendingRequest).valueBSet = false;
			}

			// Reply to the unequip request 36: zero clears the bag slot under gridCursor using the
			// same cell-to-slot table as getItemCode. For example, cell 4 clears slot 1 if it
			// holds an item, else slot 2.
			if (((i = (pendingRequest).valueASet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).valueA) == 0) {
					switch (gridCursor) {
						case 0:
							inventory.clearSlot((byte) 5);
							break;
						case 1:
							inventory.clearSlot((byte) 11);
							break;
						case 2:
							inventory.clearSlot((byte) 4);
							break;
						case 3:
							inventory.clearSlot((byte) 6);
							break;
						case 4:
							ItemView item;
							if ((item = inventory.getSlot((byte) 1)) == null) {
								inventory.clearSlot((byte) 2);
							} else {
								inventory.clearSlot((byte) 1);
							}
							break;
						case 5:
							inventory.clearSlot((byte) 8);
							break;
						case 6:
							inventory.clearSlot((byte) 7);
							break;
						case 7:
							inventory.clearSlot((byte) 12);
							break;
						case 8:
							inventory.clearSlot((byte) 9);
							break;
						case 9:
							inventory.clearSlot((byte) 10);
							break;
						case 10:
							inventory.clearSlot((byte) 3);
							break;
						}
				} else {
					StringBuffer buffer = new StringBuffer();
					switch (i) {
						case 1:
							buffer.append("Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea.");
							break;
						case 2:
							buffer.append("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb \u1edf v\u1ecb tr\u00ed n\u00e0y.");
							break;
						case 3:
							buffer.append("Kh\u00f4ng \u0111\u1ee7 kh\u00f4ng gian trong ba l\u00f4.");
							break;
						}
					MessageBox.getInstance().showText(buffer.toString());
					messageShown = true;
				}
				state = 101;
				(pendingRequest).valueASet = false;
			}

			// Reply to the page-0 removal request 40: zero drops skill book entry 0 or 1, matching
			// the slot under panelCursor; other cursors change nothing.
			if (((i = (pendingRequest).valueCSet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).valueC) == 0) {
					PlayerCharacter character = GameContext.getInstance().getMount().getCharacter();
					if (panelCursor == 2) {
						character.getSkillBook().removeAt(0);
					} else if (panelCursor == 3) {
						character.getSkillBook().removeAt(1);
					}
				} else {
					StringBuffer buffer = new StringBuffer();
					switch (i) {
						case 1:
							buffer.append("Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea.");
							break;
						case 2:
							buffer.append("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0o \u1edf v\u1ecb tr\u00ed n\u00e0y trong g\u00f3i l\u00ednh \u0111\u00e1nh thu\u00ea.");
							break;
						case 3:
							buffer.append("Kh\u00f4ng \u0111\u1ee7 kh\u00f4ng gian trong ba l\u00f4.");
							break;
						}
					MessageBox.getInstance().showText(buffer.toString());
					messageShown = true;
				}
				state = 101;
				(pendingRequest).valueCSet = false;
			}

			// Reply to the page-2 request 80: modeC 0 spends one skill point, adds primaryItem to
			// the skill controller, stores primaryInfo at slotIndex, rebuilds the info text and
			// reopens the options. A positive modeC shows altText in the private box and moves to
			// 103; a negative one only clears the flag.
			if (((i = (pendingRequest).altSet ? 1 : 0) != 0)) {
				if ((pendingRequest).modeC == 0) {
					player.getCharacter().skillPoints--;
					player.getSkillController().addItem((pendingRequest).primaryItem);
					player.getCharacter().setSkill(slotIndex, (pendingRequest).primaryInfo);
					buildItemInfo(player.getCharacter().getSkill(slotIndex));
					showOptions();

					state = 101;
				} else if ((pendingRequest).modeC > 0) {
					if (messageBox == null) {
						messageBox = new MessageBox();
					}
					messageBox.showText((pendingRequest).altText);
					state = 103;
				}
				(pendingRequest).altSet = false;
			}

			// Reply to the page-2 request 84: mode 0 applies the new skill like the block above
			// without spending a point, and also reloads the slot icon from SkillTable's value for
			// the new itemId.
			if (((i = (pendingRequest).altTextSet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).altMode) == 0) {
					player.getSkillController().addItem((pendingRequest).primaryItem);
					player.getCharacter().setSkill(slotIndex, (pendingRequest).primaryInfo);
					buildItemInfo(player.getCharacter().getSkill(slotIndex));
					short c = SkillTable.getInstance()
							.getMaxValue(player.getCharacter().getSkills()[slotIndex].itemId);
					skillIcons[slotIndex] = GraphicsUtil.loadIndexedUiImage("skill/large", c);
					showOptions();

					state = 101;
				} else {
					if (messageBox == null) {
						messageBox = new MessageBox();
					}
					messageBox.showText((pendingRequest).altTextB);
					state = 103;
				}
				(pendingRequest).altTextSet = false;
			}

			// Reply to the page-3 request 98: success writes tertiaryInfo to skill slotIndex +
			// slotOffset (12 to 16) and reloads that icon, so the icon array index matches the
			// skill index.
			if (((i = (pendingRequest).quaternarySet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).quaternaryMode) == 0) {
					player.getCharacter().setSkill((byte) (slotIndex + slotOffset), (pendingRequest).tertiaryInfo);
					buildItemInfo(player.getCharacter().getSkill((byte) (slotIndex + slotOffset)));
					short c = SkillTable.getInstance()
							.getMaxValue(
									(player.getCharacter().getSkills())[(byte) (slotIndex + slotOffset)].itemId);
					skillIcons[(byte) (slotIndex + slotOffset)] = GraphicsUtil
							.loadIndexedUiImage("skill/large", c);
					showOptions();

					state = 101;
				} else {
					if (messageBox == null) {
						messageBox = new MessageBox();
					}
					messageBox.showText((pendingRequest).quaternaryText);
					state = 103;
				}
				(pendingRequest).quaternarySet = false;
			}

			// Reply to the page-3 request 100: success stores tertiaryInfo without reloading the
			// icon; only a positive mode shows the error text, and a negative mode leaves state
			// unchanged.
			if (((i = (pendingRequest).tertiarySet ? 1 : 0) != 0)) {
				if ((i = (pendingRequest).tertiaryMode) == 0) {
					player.getCharacter().setSkill((byte) (slotIndex + slotOffset), (pendingRequest).tertiaryInfo);
					buildItemInfo(player.getCharacter().getSkill((byte) (slotIndex + slotOffset)));
					showOptions();

					state = 101;
				} else if (i > 0) {
					if (messageBox == null) {
						messageBox = new MessageBox();
					}
					messageBox.showText((pendingRequest).tertiaryText);
					state = 103;
				}
				(pendingRequest).tertiarySet = false;
			}
		}

		// Reply to request 3926 sent from the list flow's picker. Type 0 moves the picked item
		// from BagScreen into CurrentItemBag, giving it the id in blockCount; other types build a
		// message, and unknown types show their raw number.
		if (PacketDispatcher.getMercenaryHandler().hasBlock) {
			PacketDispatcher.getMercenaryHandler().hasBlock = false;
			byte blockType = PacketDispatcher.getMercenaryHandler().blockType;
			StringBuffer buffer = new StringBuffer();
			if (blockType == 0) {
				ItemView item = itemPicker.getSelected();
				BagScreen.getInstance().removeById(item.item.getId());
				item.setItemId(PacketDispatcher.getMercenaryHandler().blockCount);
				CurrentItemBag.getInstance().addOrStack(item);
				buffer.append("\u3010");
				buffer.append(item.item.getName());
				buffer.append("\u3011 \u0110\u01b0\u1ee3c trang b\u1ecb.");
				CurrentItemBag.getInstance().recalcTotal();
				// The list keeps one extra row only while total is below capacity, so a row is
				// added only when room is still left after the new item.
				if (CurrentItemBag.getInstance().getTotal() < CurrentItemBag.getInstance().getCapacity()) {
					itemGrid.addItem();
				}
			} else if (blockType == 3) {
				buffer.append("B\u1ea1n kh\u00f4ng c\u00f3 c\u1ea5p \u0111\u1ed9 c\u1ea7n thi\u1ebft cho m\u1eb7t h\u00e0ng n\u00e0y.");
			} else if (blockType == 4) {
				buffer.append("Khe Talisman \u0111\u00e3 \u0111\u1ea7y");
			} else if (blockType == 5) {
				buffer.append("Kh\u00f4ng th\u1ec3 trang b\u1ecb c\u00e1c v\u1eadt ph\u1ea9m kh\u00f4ng x\u00e1c \u0111\u1ecbnh.");
			} else if (blockType == 6) {
				buffer.append("V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c trang b\u1ecb m\u1ed9t c\u00e1i.");
			} else {
				buffer.append("option = ".concat(String.valueOf(blockType)));
			}

			// The list and the shared box are pushed so the message covers the list; STATE_RESULT
			// then closes both with the next confirming key.
			WidgetStack.getInstance().push(itemGrid);
			MessageBox.getInstance().showText(buffer.toString());
			WidgetStack.getInstance().push(MessageBox.getInstance());
			state = STATE_RESULT;
		}

		if (PacketDispatcher.getMercenaryHandler().hasBlock) {
			PacketDispatcher.getMercenaryHandler().hasBlock = false;
			byte blockType = PacketDispatcher.getMercenaryHandler().blockType;
			StringBuffer buffer = new StringBuffer();
			if (blockType == 0) {
				ItemView item = itemPicker.getSelected();
				BagScreen.getInstance().removeById(item.item.getId());
				item.setItemId(PacketDispatcher.getMercenaryHandler().blockCount);
				CurrentItemBag.getInstance().addOrStack(item);
				buffer.append("\u3010");
				buffer.append(item.item.getName());
				buffer.append("\u3011 \u0110\u01b0\u1ee3c trang b\u1ecb.");
				CurrentItemBag.getInstance().recalcTotal();
				if (CurrentItemBag.getInstance().getTotal() < CurrentItemBag.getInstance().getCapacity()) {
					itemGrid.addItem();
				}
			} else if (blockType == 3) {
				buffer.append("B\u1ea1n kh\u00f4ng c\u00f3 c\u1ea5p \u0111\u1ed9 c\u1ea7n thi\u1ebft cho m\u1eb7t h\u00e0ng n\u00e0y.");
			} else if (blockType == 4) {
				buffer.append("Khe Talisman \u0111\u00e3 \u0111\u1ea7y");
			} else if (blockType == 5) {
				buffer.append("Kh\u00f4ng th\u1ec3 trang b\u1ecb c\u00e1c v\u1eadt ph\u1ea9m kh\u00f4ng x\u00e1c \u0111\u1ecbnh.");
			} else if (blockType == 6) {
				buffer.append("V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c trang b\u1ecb m\u1ed9t c\u00e1i.");
			} else {
				buffer.append("option = ".concat(String.valueOf(blockType)));
			}

			WidgetStack.getInstance().push(itemGrid);
			MessageBox.getInstance().showText(buffer.toString());
			WidgetStack.getInstance().push(MessageBox.getInstance());
			state = STATE_RESULT;
		}

		// Reply to the removal request 3928: level 0 deletes the item under the list cursor from
		// CurrentItemBag and names it in the message. Level 2 and unknown values only produce
		// text.
		if (PacketDispatcher.getMercenaryHandler().hasLevel) {
			PacketDispatcher.getMercenaryHandler().hasLevel = false;
			byte level = PacketDispatcher.getMercenaryHandler().level;
			StringBuffer buffer = new StringBuffer();
			if (level == 0) {
				ItemView item = CurrentItemBag.getInstance().get((int) itemGrid.getCursorIndex());
				CurrentItemBag.getInstance().removeById(item.item.getId());
				buffer.append("\u3010");
				buffer.append(item.item.getName());
				buffer.append("\u3011 \u0111\u00e3 b\u1ecb x\u00f3a.");
				// Rows equal count + 1 while there is room; for example, count 3 after removal
				// against 5 rows gives 4 < 5, so one row goes.
				if (CurrentItemBag.getInstance().getCount() + 1 < itemGrid.getItemCount()) {
					itemGrid.removeItem();
				}
			} else if (level == 2) {
				buffer.append("Thao t\u00e1c kh\u00f4ng th\u00e0nh c\u00f4ng, ba l\u00f4 \u0111\u00e3 \u0111\u1ea7y.");
			} else {
				buffer.append("option = ".concat(String.valueOf(level)));
			}

			// Drops two widgets from the stack before pushing the message box, and STATE_RESULT
			// waits for it to close.
			WidgetStack.getInstance().popTwo(2);
			MessageBox.getInstance().showText(buffer.toString());
			WidgetStack.getInstance().push(MessageBox.getInstance());
			state = STATE_RESULT;
		}
	}

	/**
	 * Mode 4 needs only the transition flag and state 101. The other pages set the key hint line,
	 * refresh character stats, cache bag, bar values and identity, load the header image, portrait
	 * and all 17 skill icons, and start in state 102 with focus on the tab row.
	 */
	public final void init() {

		if (screenMode == 4) {
			GameController.getInstance().setTransitioning(true);
			state = 101;
			return;
		}
		GameController.getInstance().setTransitioning(true);

		StringBuffer buffer;
		(buffer = new StringBuffer())
				.append(GameConfig.hashKeyLabel)
				.append("di chuy\u1ec3n con tr\u1ecf,")
				.append(GameConfig.leftRightKeyLabel)
				.append("\u0111i\u1ec1u ch\u1ec9nh gi\u00e1 tr\u1ecb,")
				.append(GameConfig.leftSoftKeyLabel)
				.append("X\u00e1c nh\u1eadn");
		UiRenderer.showMessage(buffer.toString());

		PlayerCharacter character;
		(character = player.getCharacter()).refreshStatValues();
		inventory = character.getBag();

		barPercentA = GameSettings.getInstance().getBarA();
		barPercentB = GameSettings.getInstance().getBarB();

		mercName = character.name;
		mercType = character.category;
		mercLevel = character.subtype;

		infoPanel = new Effect2(true, (byte) 20,
				new StringBuffer(String.valueOf(mercLevel))
						.append(LabelTable.IMAGE_SUFFIXES[0])
						.toString());

		MercenaryScreen2 screen = this;
		screen.infoPanel.load();
		screen.infoPanel.execute();

		Actor2 actor;
		// The cast throws ClassCastException if the sprite is some other Actor2 type; a null
		// sprite simply leaves portrait for update to build.
		if ((actor = (DirectionalActor) GameContext.getInstance().getMount().getSprite()) != null) {
			portrait = new DirectionalActor(actor.getHolder(), actor.getSource());
		}

		UiRenderer.setData(MENU_HINT);
		GraphicsUtil.resetAnim(0, 3, 1, 0);
		state = 102;
		// Requires getSkills() to hold at least 17 entries, each with an itemId that SkillTable
		// can resolve.
		skillIcons = new Image[17];
		for (int i = 0; i < skillIcons.length; i++) {
			short c = SkillTable.getInstance().getMaxValue(player.getCharacter().getSkills()[i].itemId);
			skillIcons[i] = GraphicsUtil.loadIndexedUiImage("skill/large", c);
		}

		// Keeps the tab highlight in step with the page; page 0 also needs its stats text filled
		// into TextRenderer before the first paint.
		UiRenderer.setPageIndex(screenMode);
		if (screenMode == 0) {
			showStatsPanel(false);
		}
	}

	/**
	 * Page 1 checks the grid cell under gridCursor; page 0 checks skill book entry 0 or 1 for
	 * cursors 2 and 3. Any other cursor or page reports empty because item stays null.
	 */
	private boolean isSlotEmpty() {
		PlayerCharacter character = GameContext.getInstance().getMount().getCharacter();
		ItemView item = null;
		if (screenMode == 1) {
			item = getItemAt(gridCursor);
		} else if (screenMode == 0) {
			switch (panelCursor) {
				case 2:
					item = character.getSkillBook().get(0);
					break;
				case 3:
					item = character.getSkillBook().get(1);
					break;
			}
		}
		if (item == null)
			return true;
		return false;
	}

	/**
	 * Places OptionMenu by page. On page 0, y is 128 or 164, level with the slot highlights drawn
	 * at those rows. On pages 2 and 3 the menu sits above y 283 by one row of 10 + lineHeight per
	 * label; with a lineHeight of 16 that gives 283 - 52 = 231.
	 */
	private void showOptions() {
		if (screenMode == 1) {
			OptionMenu.getInstance().show(equipLabels, -1, -1);
		} else if (screenMode == 0) {
			int y = 128;
			if (panelCursor == 3) {
				y = 164;
			}
			OptionMenu.getInstance().show(storeLabels, 264, y);
		} else if (screenMode == 2) {
			int x = 218 + 3 * Fonts.charWidth;
			int y = 283 - upgradeLabels.length * (10 + Fonts.lineHeight);
			// Upgrade is offered only when the skill's flag equals 1 and at least one skill point
			// is left; the second option is always enabled.
			boolean canUpgrade = player.getCharacter().getSkill(slotIndex).getUpgradeFlag() == 1
					&& player.getCharacter().skillPoints > 0;
			OptionMenu.getInstance().show(upgradeLabels, new boolean[] { canUpgrade, true }, x, y, false);
		} else if (screenMode == 3) {
			int x = 218 + 3 * Fonts.charWidth;
			int y = 283 - upgradeLabels.length * (10 + Fonts.lineHeight);
			OptionMenu.getInstance().show(upgradeLabels, new boolean[] { true, true }, x, y, false);
		}
		optionsVisible = true;
	}

	/**
	 * Builds the picker from BagScreen through this screen's matches(), so its contents depend on
	 * the current page and gridCursor; state 107 then sends keys to it.
	 */
	private void openItemPicker() {
		itemPicker = new MatchPanel(
				BagScreen.getInstance().filter(this));
		itemPicker.resetView();
		itemPicker.setReady(true);
		state = 107;
	}

	/**
	 * Tab-row keys in state 102: 22 closes the screen; 5, 21 and 1 enter the page with state 101,
	 * resetting panelCursor on page 0. Key 2 steps to the next page and key 0 to the previous one;
	 * from page 3, key 2 opens ProfessionChangeScreen instead. Key 12 shows the stats dialog on
	 * page 0 and opens ProfessionChangeScreen on page 3.
	 */
	private void handleKey(int key) {
		if (key == 22) {
			pop();
			return;
		}

		if (key != 5 && key != 21 && key != 1) {
			if (key == 2) {
				if (screenMode == 0) {
					// Page changes need a mount; when getMount returns null the key is ignored.
					if (GameContext.getInstance().getMount() != null) {
						screenMode = 1;
						UiRenderer.setPageIndex(1);
						return;
					}
				} else if (screenMode == 1) {
					if (GameContext.getInstance().getMount() != null) {
						screenMode = 2;
						UiRenderer.setPageIndex(2);
						return;
					}
				} else if ((screenMode == 2)) {
					if (GameContext.getInstance().getMount() != null) {
						screenMode = 3;
						UiRenderer.setPageIndex(3);
						return;
					}
				} else if ((screenMode == 3)) {
					if (GameContext.getInstance().getMount() != null) {
						push(new ProfessionChangeScreen());
						return;
					}
				}
			} else if (key == 0) {
				if (screenMode == 2) {
					screenMode = 1;
					UiRenderer.setPageIndex(1);
					return;
				}

				if (screenMode == 3) {
					screenMode = 2;
					UiRenderer.setPageIndex(2);
					return;
				}

				if (screenMode == 1) {
					screenMode = 0;
					UiRenderer.setPageIndex(0);
					if (screenMode == 0) {
						showStatsPanel(false);
						return;
					}
				}
			} else if (key == 12) {
				if (screenMode == 0) {
					showStatsPanel(true);
				}
				if (screenMode == 3) {
					push(new ProfessionChangeScreen());
				}
			}
		} else {
			state = 101;
			if (screenMode == 0) {
				panelCursor = 0;
				return;
			}
		}
	}

	/**
	 * Page-1 grid keys. Key 0 moves from the right column to the left (cursor - 6), key 2 does the
	 * reverse, and key 3 steps back, returning to the tab row from the top of either column. Key 1
	 * steps forward and wraps 11 to 6, so cursor 5 becomes 6 and 11 becomes 6.
	 */
	private void handleMercKey(int key) {
		MercenaryScreen2 screen = this;
		// While a tooltip is open, its box owns the keys: result code 0 opens the options for the
		// slot, and code 1 closes it.
		if (screen.infoPending) {
			KeyResult result;
			if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
				screen.showOptions();
				return;
			} else if (result.code == 1) {
				screen.infoPending = false;
			}
			return;
		}

		if (key == 0) {
			switch (screen.gridCursor) {
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					screen.gridCursor -= 6;
					break;
			}
			return;
		}

		if (key == 2) {
			switch (screen.gridCursor) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					screen.gridCursor += 6;
					break;
			}
			return;
		}

		if (key == 3) {
			if ((screen.gridCursor == 0) || (screen.gridCursor == 6)) {
				screen.state = 102;
				return;
			}
			screen.gridCursor--;
			return;
		}

		if (key == 1) {
			if (screen.gridCursor < 11) {
				screen.gridCursor++;
				return;
			}
			screen.gridCursor = 6;
			return;
		}

		// Only 21 and 5 act on the slot; 22 returns to the tab row and any other key is dropped.
		if (key != 21 && key != 5) {
			if (key == 22) {
				screen.state = 102;
			}
			return;
		}

		// Empty cells 0 to 10 open the picker unless locked. Cells 1, 7, 8 and 9 need colors[0] to
		// colors[3] equal to 1, and cell 10 needs isFirstType. Cell 11 always reads as empty and
		// opens the CurrentItemBag list instead.
		if (screen.isSlotEmpty()) {
			if (screen.gridCursor < 11) {
				boolean locked = false;
				byte[] bs = screen.player.getCharacter().colors;
				if (screen.gridCursor == 1 && bs[0] != 1) {
					locked = true;
				}
				if (screen.gridCursor == 7 && bs[1] != 1) {
					locked = true;
				}
				if (screen.gridCursor == 8 && bs[2] != 1) {
					locked = true;
				}
				if (screen.gridCursor == 9 && bs[3] != 1) {
					locked = true;
				}
				if (locked) {
					MessageBox.getInstance().showText(
							"B\u1ed9 ph\u1eadn n\u00e0y v\u1eabn ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf kh\u00f3a v\u00e0 c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c m\u1edf kh\u00f3a tr\u01b0\u1edbc khi c\u00f3 th\u1ec3 trang b\u1ecb.");
					screen.messageShown = true;
					return;
				}
				boolean canEquip = true;
				if (screen.gridCursor == 10) {
					canEquip = GameContext.getInstance().getMount().getCharacter().isFirstType();
				}
				if (canEquip) {
					screen.openItemPicker();
					return;
				}
				MessageBox.getInstance().showText(
						"L\u00ednh \u0111\u00e1nh thu\u00ea c\u1ee7a b\u1ea1n kh\u00f4ng c\u1ea7n trang b\u1ecb khi\u00ean.");
				screen.messageShown = true;
				return;
			}
			if (screen.itemGrid == null) {
				screen.itemGrid = new BorderedList();
				CurrentItemBag.getInstance().recalcTotal();
			}

			int total = CurrentItemBag.getInstance().getTotal();
			short capacity = CurrentItemBag.getInstance().getCapacity();
			short count = CurrentItemBag.getInstance().getCount();
			// one extra row for the equip entry while there is room left
			int rows = total < capacity ? count + 1 : (int) count;
			// The screen becomes the row painter, so paintRow draws each row; with count 3, total
			// 3 and capacity 5 there are 4 rows, the last being the equip entry. State 0 then
			// hands keys to the list flow.
			screen.itemGrid.init(rows, 68, 54, 32, 6, true, false, false);
			screen.itemGrid.setItemPainter(screen);
			WidgetStack.getInstance().push(screen.itemGrid);
			screen.state = 0;
			return;
		}

		// Occupied cells show the item's tooltip, built with the bag's extra data and the slot
		// code, in the secondary box; infoPending then routes the next keys to it.
		ItemView item = screen.getItemAt(screen.gridCursor);
		String text = null;
		if (item != null) {
			text = item.item.buildTooltip(screen.inventory.getExtra(), screen.getItemCode(), false).toString();
		}
		MessageBox.getSecondaryInstance().showConfirmStyled(text, (byte) 1);
		screen.infoPending = true;
	}

	/**
	 * Draws two columns of six cells at x = 50 + column * 228 and y = 60 + row * 35, using frame 5
	 * for the top row, 7 for the bottom and 6 between. For example, cell 7 is column 1, row 1 at
	 * 278,95. Each cell shows a shadow frame equal to its index, then the item, the cursor and any
	 * lock.
	 */
	private void drawItemGrid(Graphics graphics) {
		int i;
		int j;
		int k;
		int x;
		int y;
		int w;
		ItemView item;

		GameUtil.fillColoredRect(graphics, 8, 23, 346, 289, 5128278);
		UiRenderer.drawNinePatch(graphics, 9, 50, 345, 235);

		for (i = 0; i < 2; i++) {
			x = 50 + i * 228;

			for (j = 0; j < 6; j++) {
				y = 60 + j * 35;

				if (j == 0) {
					w = 0;
				} else if (j == 5) {
					w = 2;
				} else {
					w = 1;
				}

				GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x, y, w + 5);
				GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 8);

				if ((k = i * 6 + j) != -1) {
					GraphicsUtil.getEquipShadow().drawFrameTransformed(graphics, x + 17, y + 18, k, 3);
				}

				int idx = i * 6 + j;
				if ((item = getItemAt(idx)) != null) {
					item.draw(graphics, x + 17, y + 18, true);
				}
				// The cursor box appears only in state 101, so it is hidden while a picker, reply
				// or tab row has focus.
				if (gridCursor == idx && state == 101) {
					ItemView.drawEmptySlot(graphics, x + 4, y + 5);
				}

				// locked slots get a lock overlay
				byte[] bs = player.getCharacter().colors;
				// Cells 1, 7, 8 and 9 map to colors[0] to colors[3]; handleMercKey uses the same
				// mapping to refuse equipping a locked cell.
				if (idx == 1) {
					if (!(bs[0] == 1)) {
						GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 13);
					}
				}
				if (idx == 7) {
					if (!(bs[1] == 1)) {
						GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 13);
					}
				}
				if (idx == 8) {
					if (!(bs[2] == 1)) {
						GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 13);
					}
				}
				if (idx == 9) {
					if (!(bs[3] == 1)) {
						GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 13);
					}
				}
			}
		}
	}

	/**
	 * Turns the grid cell into the bag slot number sent with the unequip request and used in the
	 * tooltip. Cell 4 gives slot 1 when it is filled, else 2; cell 11 and any other value give -1.
	 */
	private byte getItemCode() {
		int val = -1;
		switch (gridCursor) {
			case 0:
				val = 5;
				break;
			case 1:
				val = 11;
				break;
			case 2:
				val = 4;
				break;
			case 3:
				val = 6;
				break;
			case 4:
				ItemView item;
				if ((item = inventory.getSlot((byte) 1)) == null) {
					val = 2;
				} else {
					val = 1;
				}
				break;
			case 5:
				val = 8;
				break;
			case 6:
				val = 7;
				break;
			case 7:
				val = 12;
				break;
			case 8:
				val = 9;
				break;
			case 9:
				val = 10;
				break;
			case 10:
				val = 3;
				break;
		}
		return (byte) val;
	}

	/**
	 * Same cell-to-slot table as getItemCode: cell 4 falls back from slot 1 to slot 2, and cell 11
	 * returns null, which isSlotEmpty treats as empty.
	 */
	private ItemView getItemAt(int index) {
		ItemView item = null;
		switch (index) {
			case 0:
				item = inventory.getSlot((byte) 5);
				break;
			case 1:
				item = inventory.getSlot((byte) 11);
				break;
			case 2:
				item = inventory.getSlot((byte) 4);
				break;
			case 3:
				item = inventory.getSlot((byte) 6);
				break;
			case 4:
				if ((item = inventory.getSlot((byte) 1)) == null) {
					item = inventory.getSlot((byte) 2);
				}
				break;
			case 5:
				item = inventory.getSlot((byte) 8);
				break;
			case 6:
				item = inventory.getSlot((byte) 7);
				break;
			case 7:
				item = inventory.getSlot((byte) 12);
				break;
			case 8:
				item = inventory.getSlot((byte) 9);
				break;
			case 9:
				item = inventory.getSlot((byte) 10);
				break;
			case 10:
				item = inventory.getSlot((byte) 3);
				break;
		}
		return item;
	}

	/**
	 * Bag filter used for every picker. Page 0 accepts items whose equip flag is 10, page 1 asks
	 * the character whether the item fits gridCursor, and every other page accepts nothing.
	 */
	public final boolean matches(ItemView item) {
		if (screenMode == 0) {
			if (item.item.getEquipFlag() == 10) {
				return true;
			}
			return false;
		}

		if (screenMode == 1) {
			PlayerCharacter character;
			return (character = GameContext.getInstance().getMount().getCharacter()).canEquip(gridCursor, item);
		}
		return false;
	}

	/**
	 * Key dispatcher. Mode 4 is handled by itself; on pages 0 to 3 the order is confirm dialogs in
	 * 104, open messages, the option menu, then state 102, 101 or 107 handling. Every key is
	 * finally also dispatched to WidgetStack, whose result drives the list-flow states.
	 */
	public final void onKey(int key) {
		if (screenMode == 4) {
			if (state == 101) {
				// Dialog keys: 22 closes it, 3 and 1 move the row within 0..2, and 21 or 5 commits
				// the mode locally, sends request 64, posts a chat line and pops the current event
				// scene.
				if (key != 21 && key != 5) {
					if (key == 22) {
						pop();
					} else if (key == 3) {
						if (combatModeCursor > 0) {
							combatModeCursor--;
						}
					} else if (key == 1 && combatModeCursor < 2) {
						combatModeCursor++;
					}
				} else {
					player.getCharacter().setCombatMode(combatModeCursor);
					ReaderState writer;
					(writer = new ReaderState()).setTypeCode(combatModeCursor);
					writer.setIndex(64);
					pendingRequest.writeTo(writer);
					StringBuffer buffer;
					(buffer = new StringBuffer())
							.append("Ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u c\u1ee7a l\u00ednh \u0111\u00e1nh thu\u00ea l\u00e0 [");
					// substring(2) drops the leading digit and space of the name, so a name of the
					// form "1 X" contributes only "X".
					buffer.append(combatModeNames[combatModeCursor].substring(2));
					buffer.append("\u3011");
					ChatScreen3.getInstance().addMessage(new ChatMessage(16777215, buffer.toString()));
					TouchInput.flush();
					EventBus2.getInstance().current().pop();
				}
			}
		} else if (screenMode >= 0 && screenMode <= 3) {
			// Page-2 confirm: key 21 clears altTextSet before sending request 84 with the skill's
			// id and itemId, so update waits for a fresh reply; key 22 closes the dialog without
			// sending.
			if (screenMode == 2 && state == 104) {
				if (key == 21) {
					pendingRequest.altTextSet = false;
					ItemInfo info = player.getCharacter().getSkill(slotIndex);
					ReaderState writer;
					(writer = new ReaderState()).setIndex(84);
					writer.writeShort(info.id);
					writer.writeShort(info.itemId);
					pendingRequest.writeTo(writer);
					state = 106;
				} else if (key == 22) {
					WidgetStack.getInstance().pop();
					state = 101;
				}
			}

			if (screenMode == 3 && state == 104) {
				// Page-3 confirm accepts key 21, or a touch for which TouchInput.getHeadY()
				// reports 50, and sends request 98; key 22 cancels.
				if (key != 21 && TouchInput.getHeadY() != 50) {
					if (key == 22) {
						WidgetStack.getInstance().pop();
						state = 101;
					}
				} else {
					pendingRequest.quaternarySet = false;
					ItemInfo info = player.getCharacter().getSkill((byte) (slotIndex + slotOffset));
					ReaderState writer;
					(writer = new ReaderState()).setIndex(98);
					writer.writeShort(info.id);
					writer.writeShort(info.itemId);
					pendingRequest.writeTo(writer);
					state = 106;
				}
			}

			// Whenever a message is open or the private box is in 103, the key is used up here and
			// nothing further in this method runs.
			if (messageShown || state == 103) {
				if (screenMode == 3) {
					if (state == 103) {
						if (messageBox.handleKey2(key).code == 1) {
							state = 101;
						}
					} else if (state == 101) {
						// The shared box sees the key first. A touch reporting 49 passes it to
						// OptionMenu and sends request 100 on code 0, 50 opens the replacement
						// confirmation in state 104, and otherwise code 1 closes the info and
						// options.
						KeyResult result = MessageBox.getInstance().handleKey2(key);
						if (TouchInput.getHeadY() == 49) {
							if (OptionMenu.getInstance().handleKey2(key).code == 0) {
								pendingRequest.tertiarySet = false;
								ItemInfo info = player.getCharacter().getSkill((byte) (slotIndex + slotOffset));
								ReaderState writer;
								(writer = new ReaderState()).setIndex(100);
								writer.writeShort(info.id);
								writer.writeShort(info.itemId);
								pendingRequest.writeTo(writer);
								state = 106;
							}
						} else if (TouchInput.getHeadY() == 50) {
							messageBox = new MessageBox();
							messageBox.showConfirm("Thao t\u00e1c n\u00e0y s\u1ebd th\u1ef1c hi\u1ec7n <COL=0x18c20a|Thay th\u1ebf chuy\u00ean m\u00f4n ng\u1eabu nhi\u00ean> v\u00e0 s\u1eed d\u1ee5ng [<COL=0xffbb02|Cu\u1ed9n chuy\u00ean m\u00f4n l\u00ednh \u0111\u00e1nh thu\u00ea>]*1.");
							state = 104;
						} else if (result.code == 1) {
							messageShown = false;
							optionsVisible = false;
						}
					}
				} else if (screenMode == 2) {
					if (state == 103) {
						if (messageBox.handleKey2(key).code == 1) {
							state = 101;
						}
					} else if (state == 101) {
						// Same routing as page 3, but code 0 sends the upgrade request 80 and
						// touch 50 asks to confirm request 84.
						KeyResult result = MessageBox.getInstance().handleKey2(key);
						if (TouchInput.getHeadY() == 49) {
							if (OptionMenu.getInstance().handleKey2(key).code == 0) {
								pendingRequest.altSet = false;
								ItemInfo info = player.getCharacter().getSkill(slotIndex);
								ReaderState writer;
								(writer = new ReaderState()).setIndex(80);
								writer.writeShort(info.id);
								writer.writeShort(info.itemId);
								pendingRequest.writeTo(writer);
								state = 106;
							}
						} else if (TouchInput.getHeadY() == 50) {
							messageBox = new MessageBox();
							messageBox.showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n h\u1ecdc c\u00e1c k\u1ef9 n\u0103ng? (Cu\u1ed9c h\u1ecdp hi\u1ec3u bi\u1ebft <COL=0x18c20a|Thay th\u1ebf>c\u00e1c k\u1ef9 n\u0103ng hi\u1ec7n t\u1ea1i y\u00eau c\u1ea7u ti\u00eau th\u1ee5 [<COL=0x9530fd|Cu\u1ed9n s\u00e1ch hi\u1ec3u bi\u1ebft v\u1ec1 l\u00ednh \u0111\u00e1nh thu\u00ea>]*1 v\u00e0 \u200b\u200bnh\u1eadn \u0111\u01b0\u1ee3c c\u00e1c k\u1ef9 n\u0103ng m\u1edbi ng\u1eabu nhi\u00ean)");
							state = 104;
						} else if (result.code == 1) {
							messageShown = false;
							optionsVisible = false;
						}
					}
				} else if (screenMode == 0) {
					if (state == 103) {
						if (messageBox.handleKey2(key).code == 1) {
							// On page 0, closing the private box returns focus to the tab row,
							// because showStatsPanel can be opened from there.
							state = 102;
						}
					} else if (MessageBox.getInstance().handleKey2(key).code == 1) {
						messageShown = false;
					}
				} else if (screenMode == 1) {
					// On page 1, closing the result box returns to the list flow in state 0
					// instead of the grid.
					if (state == STATE_RESULT) {
						if (messageBox.handleKey2(key).code == 1) {
							state = 0;
						}
					} else if (MessageBox.getInstance().handleKey2(key).code == 1) {
						messageShown = false;
					}
				} else if (MessageBox.getInstance().handleKey2(key).code == 1) {
					messageShown = false;
				}
				return;
			}

			// Page 1 (cells below 11): value 0 opens the picker, and value 1 sends unequip request
			// 36 with a zero byte and the slot code. Page 0: value 0 opens the picker, and any
			// other value sends removal request 40 with two zero bytes and slot 0 or 1 as a short.
			if ((optionsVisible)) {
				KeyResult result = OptionMenu.getInstance().handleKey2(key);
				if (screenMode == 1) {
					if (gridCursor < 11) {
						if (result.code == 0) {
							if (result.value == 0) {
								openItemPicker();
								optionsVisible = false;
								infoPending = false;
							} else if (result.value == 1) {
								(pendingRequest).valueASet = false;
								byte code = getItemCode();
								ReaderState writer;
								(writer = new ReaderState()).setIndex(36);
								writer.writeBytes(new byte[1]);
								writer.writeByte(code);
								pendingRequest.writeTo(writer);
								state = 106;
							}
							optionsVisible = false;
							infoPending = false;
							return;
						}
						if (result.code == 1) {
							optionsVisible = false;
						}
					}
				} else if (screenMode == 0) {
					if (result.code == 0) {
						if (result.value == 0) {
							openItemPicker();
							optionsVisible = false;
							return;
						}
						(pendingRequest).valueCSet = false;
						int slot = 0;
						if (panelCursor == 3) {
							slot = 1;
						}
						ReaderState writer;
						(writer = new ReaderState()).setIndex(40);
						writer.writeBytes(new byte[2]);
						writer.writeShort((short) slot);
						pendingRequest.writeTo(writer);
						optionsVisible = false;
						state = 106;
						return;
					}
					if (result.code == 1) {
						optionsVisible = false;
					}
				}
				return;
			}

			// State 102 means the tab row has focus; 101 means the page content has it.
			if ((state == 102)) {
				handleKey(key);
			} else if ((state == 101)) {
				switch (screenMode) {
					case 0: {
						int i1 = key;
						MercenaryScreen2 screen = this;

						byte var5;
						// While NumberInput is open, code 0 stores its value as the bar percentage
						// and re-reads it, and code 1 cancels. Any other code breaks out early so
						// the input stays open.
						if ((screen.selectingItem)) {
							KeyResult result;
							if ((result = NumberInput.getInstance().handleKey2(i1)).code != 1) {
								if (result.code != 0) {
									break;
								}
								if (screen.panelCursor == 0) {
									GameSettings.getInstance().setBarA((byte) result.value);
									screen.barPercentA = GameSettings.getInstance().getBarA();
								} else if (screen.panelCursor == 1) {
									GameSettings.getInstance().setBarB((byte) result.value);
									screen.barPercentB = GameSettings.getInstance().getBarB();
								}
							}

							screen.selectingItem = false;
							break;
						}
						// Key 0 lowers the selected bar by 10 with a floor of 0 (15 becomes 5, 8
						// becomes 0); from cursor 2 or 3 it moves to cursor 1. Stat entries 4 to 9
						// ignore it.
						switch (i1) {
							case 0:
								if (screen.panelCursor < 4) {
									if (screen.panelCursor == 0) {
										if ((var5 = GameSettings.getInstance().getBarA()) > 10) {
											GameSettings.getInstance().setBarA((byte) (var5 - 10));
										} else {
											GameSettings.getInstance().setBarA((byte) 0);
										}
										screen.barPercentA = GameSettings.getInstance().getBarA();
									} else if (screen.panelCursor == 1) {
										if ((var5 = GameSettings.getInstance().getBarB()) > 10) {
											GameSettings.getInstance().setBarB((byte) (var5 - 10));
										} else {
											GameSettings.getInstance().setBarB((byte) 0);
										}
										screen.barPercentB = GameSettings.getInstance().getBarB();
									} else {
										screen.panelCursor = 1;
									}
								}
								break;
							// Key 1 walks 0..3, stopping at 3, and walks 4..9, wrapping 9 to 0
							// while remembering 9 as lastPanelCursor.
							case 1:
								if (screen.panelCursor >= 4) {
									if (screen.panelCursor == 9) {
										screen.lastPanelCursor = screen.panelCursor;
										screen.panelCursor = 0;
									} else {
										screen.panelCursor++;
									}
								} else if (screen.panelCursor != 3) {
									screen.panelCursor++;
								}
								break;
							// Key 2 jumps from a stat entry to cursor 0, saving the entry, or
							// raises a bar by 10 up to 100: 85 becomes 95 and 95 becomes 100.
							case 2:
								if (screen.panelCursor >= 4) {
									screen.lastPanelCursor = screen.panelCursor;
									screen.panelCursor = 0;
								} else if (screen.panelCursor == 0) {
									if ((var5 = GameSettings.getInstance().getBarA()) < 90) {
										GameSettings.getInstance().setBarA((byte) (var5 + 10));
									} else {
										GameSettings.getInstance().setBarA((byte) 100);
									}
									screen.barPercentA = GameSettings.getInstance().getBarA();
								} else if (screen.panelCursor == 1) {
									if ((var5 = GameSettings.getInstance().getBarB()) < 90) {
										GameSettings.getInstance().setBarB((byte) (var5 + 10));
									} else {
										GameSettings.getInstance().setBarB((byte) 100);
									}
									screen.barPercentB = GameSettings.getInstance().getBarB();
								}
								break;
							// Key 3 steps back: entry 4 returns to the tab row, and cursor 0 jumps
							// to the remembered stat entry.
							case 3:
								if (screen.panelCursor >= 4) {
									if (screen.panelCursor == 4) {
										screen.state = 102;
									} else {
										screen.panelCursor--;
									}
								} else if (screen.panelCursor == 0) {
									screen.panelCursor = screen.lastPanelCursor;
								} else {
									screen.panelCursor--;
								}
								break;
							// Confirm keys: stat entries show their description, and bars show a
							// description on key 5 or open NumberInput on key 21 with the current
							// value and 99 as the second argument. Item slots open the picker when
							// empty, else the options.
							case 5:
							case 21:
								if (screen.panelCursor >= 4) {
									MessageBox.getInstance().showText(screen.skillDescriptions[screen.panelCursor - 4]);
									screen.messageShown = true;
								} else if (!(screen.panelCursor != 0 && screen.panelCursor != 1)) {
									byte value;
									if (i1 == 5) {
										MessageBox.getInstance().showText(screen.skillDescriptions[screen.panelCursor + 6]);
										screen.messageShown = true;
									} else if (i1 == 21) {
										switch (screen.panelCursor) {
											case 0: {
												value = GameSettings.getInstance().getBarA();
												break;
											}
											case 1: {
												value = GameSettings.getInstance().getBarB();
												break;
											}
											default: {
												value = 0;
												break;
											}
										}
										NumberInput.getInstance().open(value, 99, (byte) 1);
										screen.selectingItem = true;
									}
								} else if ((screen.panelCursor == 2) || (screen.panelCursor == 3)) {
									if (screen.isSlotEmpty()) {
										screen.openItemPicker();
									} else {
										screen.showOptions();
									}
								}
								break;
							case 12:
								screen.showStatsPanel(true);
								break;
							case 22:
								if (screen.panelCursor >= 4) {
									screen.lastPanelCursor = screen.panelCursor;
								}
								screen.state = 102;
								break;
						}
						break;
					}
					case 1:
						handleMercKey(key);
						return;
					case 2:
					// Pages 2 and 3 share this handler. Key 22 returns to the tab row and resets
					// slotIndex; on page 3, key 12 opens ProfessionChangeScreen.
					case 3: {
						int i1 = key;
						MercenaryScreen2 screen = this;
						if ((i1 != 21) && (i1 != 5)) {
							if ((screen.screenMode == 3) && (i1 == 12)) {
								if (screen.state == 101) {
									screen.push(new ProfessionChangeScreen());
								}
							} else if (i1 == 22) {
								screen.state = 102;
								screen.slotIndex = 0;
							} else if (screen.screenMode == 2) {
								// The page-2 grid has three slots per row: keys 0 and 2 step by
								// one and keys 1 and 3 by three. Results are clamped to 0..11, and
								// dropping below 0 also returns to the tab row; for example, 10
								// plus 3 is clamped to 11.
								switch (i1) {
									case 0:
										screen.slotIndex--;
										break;
									case 1:
										screen.slotIndex += 3;
										break;
									case 2:
										screen.slotIndex++;
										break;
									case 3:
										screen.slotIndex -= 3;
										break;
								}

								if (screen.slotIndex > 11) {
									screen.slotIndex = 11;
								}

								if ((screen.slotIndex < 0)) {
									screen.slotIndex = 0;
									screen.state = 102;
								}
							} else {
								// Page 3 has slot 0 alone on the first row, then pairs 1,2 and
								// 3,4. Key 1 moves 0 to 1 and otherwise adds 2, key 3 moves 1 to
								// 0, returns 0 to the tabs and otherwise subtracts 2, and the
								// result is clamped to 0..4; for example, 3 plus 2 gives 5,
								// clamped to 4.
								switch (i1) {
									case 0:
										screen.slotIndex--;
										break;
									case 1:
										if (screen.slotIndex == 0) {
											screen.slotIndex = 1;
										} else if ((screen.slotIndex < 5)) {
											screen.slotIndex += 2;
										}
										break;
									case 2:
										screen.slotIndex++;
										break;
									case 3:
										if (screen.slotIndex == 0) {
											screen.state = 102;
										} else if ((screen.slotIndex == 1)) {
											screen.slotIndex--;
										} else {
											screen.slotIndex -= 2;
										}
										break;
								}

								if ((screen.slotIndex < 0)) {
									screen.slotIndex = 0;
									screen.state = 102;
								}
								if (screen.slotIndex > 4) {
									screen.slotIndex = 4;
								}
							}
							break;
						}
						// Only confirm keys reach this point: the selected skill's text goes into
						// the shared MessageBox, and setting messageShown makes paint show it and
						// sends the next keys to the message branch above.
						buildItemInfo(GameContext.getInstance().getMount()
								.getCharacter()
								.getSkill((byte) (screen.slotIndex + (screen.screenMode == 2 ? (byte) 0 : screen.slotOffset))));

						screen.showOptions();
						screen.messageShown = true;
						break;
					}
				}
			} else if ((state == 107)) {
				// Picker in state 107. On page 1 the item leaves BagScreen and request 34 carries
				// its id and target slot, forced to 9 or 10 for cells 8 and 9. On page 0 request
				// 38 carries the id, the slot as 0 or 1 and the item's tier. Either way, state 106
				// waits for the reply.
				int i1 = key;
				MercenaryScreen2 screen = this;
				KeyResult result;
				if ((result = screen.itemPicker.onKey(i1)).code == 0) {
					ItemView item = screen.itemPicker.getSelected();
					byte a1 = screen.itemPicker.getSelected().getTier();
					if (screen.screenMode == 1) {
						screen.selectedItem = item;
						BagScreen.getInstance().removeById(screen.selectedItem.item.getId());
						byte g = item.item.getSlot();
						if ((screen.gridCursor == 8))
							g = 9;
						else if ((screen.gridCursor == 9))
							g = 10;
						byte b = g;
						short b1 = item.item.getId();
						(screen.pendingRequest).subSet = false;
						ReaderState writer;
						(writer = new ReaderState()).setIndex(34);
						writer.setTypeCode((byte) 0);
						writer.writeBytes(new byte[3]);
						writer.writeShort(b1);
						writer.writeByte(b);
						screen.pendingRequest.writeTo(writer);
					} else if (screen.screenMode == 0) {
						short b1 = item.item.getId();
						short s = 0;
						if ((screen.screenMode == 0)) {
							s = (short) (screen.panelCursor == 2 ? 0 : 1);
						}
						(screen.pendingRequest).valueBSet = false;
						ReaderState writer;
						(writer = new ReaderState()).setIndex(38);
						writer.writeBytes(new byte[5]);
						writer.writeShort(b1);
						writer.writeShort(s);
						writer.writeByte(a1);
						screen.pendingRequest.writeTo(writer);
					}
					screen.state = 106;
				} else if (result.code == 1) {
					screen.state = 101;
				}
			}
		}

		// Runs for every key, whichever branch handled it above; in state 102 a result code of 1
		// discards the list and picker, clears the stack and closes the screen.
		KeyResult result = WidgetStack.getInstance().dispatchKey(key);
		if ((state == 102) && result.code == 1) {
			itemGrid = null;
			itemPicker = null;
			WidgetStack.getInstance().clear();
			pop();
		}

		if ((state == 103)) {
			KeyResult result2;
			if ((result2 = MessageBox.getInstance().handleKey2(key)).code == 1) {
				WidgetStack.getInstance().pop();
				// Closing the box in state 103 restores the state kept in the inherited phase
				// field.
				state = this.phase;
			}
		} else if ((state == STATE_RESULT)) {
			if (result.code == 1) {
				WidgetStack.getInstance().pop();
				state = 0;
			}
		} else if ((state == 0)) {
			// List flow in state 0, chosen by the top widget's type. Type 2 with code 0 swaps in a
			// NumberInput and sends removal request 3928 for the item under the list cursor. Type
			// 1 with code 0 shows a one-entry menu. Otherwise, code 0 on the extra last row (when
			// room remains) opens a picker in STATE_PICK, code 0 on an item shows its tooltip, and
			// code 1 closes the list.
			if ((WidgetStack.getInstance().getTopType() == 2)) {
				if (result.code == 0) {
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(new NumberInput());
					ItemView item = CurrentItemBag.getInstance().get((int) itemGrid.getCursorIndex());
					(PacketDispatcher.getMercenaryHandler()).hasLevel = false;
					Connection2 packet = PacketDispatcher.getMercenaryHandler();
					short b = item.item.getId();
					ReaderState writer;
					(writer = new ReaderState()).setIndex(3928);
					writer.writeBytes(new byte[2]);
					writer.writeShort(b);
					packet.writeTo(writer);
					state = this.STATE_CONFIRM;
				} else if (result.code == 1) {
					WidgetStack.getInstance().pop();
				}
			} else if ((WidgetStack.getInstance().getTopType() == 1)) {
				if (result.code == 0) {
					OptionMenu.getInstance().show(new String[] { "C\u1ea5t" });
					WidgetStack.getInstance().push(OptionMenu.getInstance());
				} else if (result.code == 1) {
					WidgetStack.getInstance().pop();
				}
			} else if (result.code == 0) {
				CurrentItemBag.getInstance().recalcTotal();
				if ((itemGrid.getCursorIndex() == itemGrid.getItemCount() - 1)
						&& (CurrentItemBag.getInstance().getTotal() < CurrentItemBag.getInstance().getCapacity())) {
					itemPicker = new MatchPanel(BagScreen.getInstance().filter(this));
					WidgetStack.getInstance().pop();
					state = this.STATE_PICK;
				} else {
					ItemView item = CurrentItemBag.getInstance().get((int) itemGrid.getCursorIndex());
					MessageBox secondary = MessageBox.getSecondaryInstance();
					secondary.showConfirmStyled(item.item.getTooltip().toString(), (byte) 1);
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
				}
			} else if (result.code == 1) {
				WidgetStack.getInstance().pop();
				state = 101;
			}
		} else if ((state == this.STATE_PICK)) {
			KeyResult result2;
			if ((result2 = itemPicker.onKey(key)).code == 0) {
				ItemView item = itemPicker.getSelected();
				(PacketDispatcher.getMercenaryHandler()).hasBlock = false;
				Connection2 packet = PacketDispatcher.getMercenaryHandler();
				short b = item.item.getId();
				ReaderState writer;
				(writer = new ReaderState()).setIndex(3926);
				writer.writeBytes(new byte[2]);
				writer.writeShort(b);
				packet.writeTo(writer);
				state = STATE_DONE;
			}

			if ((result2.code == 1)) {
				WidgetStack.getInstance().push(itemGrid);
				state = 0;
			}
		}
	}

	/**
	 * Draws the name at 64, then a race icon or the header image at 117. It then draws stats[22],
	 * whose returned end x (plus one) places the glyph after it, and stats[0] and stats[1] as a
	 * decimal on the second line.
	 */
	private void drawHeader(Graphics graphics, int[] stats) {
		GameUtil.drawStringColored(graphics, mercName, 64,
				36 - Fonts.font.getBaselinePosition() / 2, 17, 65535);

		if (player.getConfig().isActive()) {
			GraphicsUtil.drawRaceIconZt(graphics, player.getConfig().count, 117, 24, 20);
		} else if ((infoPanel.getImage() != null)) {
			graphics.drawImage(infoPanel.getImage(), 117, 24, 20);
		}

		int x = ((UiRenderer.drawNumber(graphics, 0, stats[22], 170, 26)) + 1);

		GraphicsUtil.drawFontChar(graphics, 18, x, 24);
		UiRenderer.drawDecimal(graphics, 0, stats[0], stats[1], 170, 40, 16777215);
		GraphicsUtil.drawFontChar(graphics, 11, 123, 38);
	}

	/**
	 * States below 5 paint the list flow: header tab, hint, the widget stack, then the picker in
	 * STATE_PICK or the picker with a loading mark in STATE_DONE. Other states paint the current
	 * page and then the shared overlays.
	 */
	public final void paint(Graphics graphics) {
		MercenaryScreen2 screen = this;
		if ((screen.state < 5)) {
			UiRenderer.drawHeaderTab(graphics, GraphicsUtil.getCaptionSprites(), 3);
			UiRenderer.drawMenuHint(graphics);
			WidgetStack.getInstance().paintAll(graphics);
			if ((screen.state == 107) || (screen.state == screen.STATE_PICK)) {
				screen.itemPicker.render(graphics);
				return;
			}
			if (screen.state == screen.STATE_DONE) {
				screen.itemPicker.render(graphics);
				UiRenderer.drawLoading(graphics);
				return;
			}

			if (screen.state == 103) {
				if (screen.phase == 107) {
					screen.itemPicker.render(graphics);
				}
				MessageBox.getInstance().paint(graphics);
				return;
			}
			return;
		}

		{
			int x;
			int y;
			if (screen.screenMode != 4) {
				UiRenderer.drawTabs(graphics, screen.state == 102);
			}
			if (screen.screenMode != 4) {
				UiRenderer.drawTabs(graphics, screen.state == 102);
			}

			switch (screen.screenMode) {
				case 0:
					screen.drawMainPanel(graphics);

					// Page-0 cursor visuals in 101. Bars get bouncing arrows at x 146 or 168. Item
					// slots get a highlight and a name label, and stat entries get arrows 23
					// pixels apart; for example, cursor 7 gives x 64 + 69 = 133, and cursors 8 and
					// 9 move down 26.
					if ((screen.state == 101)) {
						if (!(screen.panelCursor == 0 || screen.panelCursor == 1)) {
							if (!(screen.panelCursor == 2 || screen.panelCursor == 3)) {
								x = 64;
								y = 77;
								switch (screen.panelCursor) {
									case 5:
										x += 23;
										break;
									case 6:
										x += 46;
										break;
									case 7:
										x += 69;
										break;
									case 8:
										y += 26;
										x += 92;
										break;
									case 9:
										y += 26;
										x += 115;
										break;
								}

								GraphicsUtil.drawTooltipArrow(graphics, 2, 15 - GraphicsUtil.animTick, x);
								GraphicsUtil.drawTooltipArrow(graphics, 3, y + GraphicsUtil.animTick, x);

								// animState counts frames up to animIndex, then animDirty flips
								// sign, so animTick swings back and forth and the arrows bob.
								if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
									GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
									GraphicsUtil.animState = 0;
								}

								GraphicsUtil.animTick += GraphicsUtil.animDirty;
							} else {
								PlayerCharacter character = GameContext.getInstance().getMount().getCharacter();
								int cursorY = 128;
								int labelX = 312;
								int labelY = 144;
								ItemView item = null;
								switch (screen.panelCursor) {
									case 2:
										labelY += 10;
										item = character.getSkillBook().get(0);
										break;
									case 3:
										cursorY += 36;
										labelY += 36;
										item = character.getSkillBook().get(1);
										break;
								}
								ItemView.drawEmptySlot(graphics, 312, cursorY);
								if (item != null) {
									String name;
									// The label is sized as characters times charWidth plus 10 and
									// right-aligned at x 312, so it ends where the slot begins;
									// its color comes from the item's rarity.
									int w = (name = item.item.getName()).length() * Fonts.charWidth;
									w += 10;
									int left = 312 - w;
									GraphicsUtil.drawPanel(graphics, left, labelY, w, Fonts.lineHeight + 4, 0, 204);
									graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
									graphics.setColor(ItemView.colorTable[item.item.getRarity()]);
									graphics.drawString(name, left + 5, labelY + 2, 20);
								} else {
									String name = "thu\u1ed1c";
									int w = "thu\u1ed1c".length() * Fonts.charWidth;
									w += 10;
									if ((screen.panelCursor == 2) || (screen.panelCursor == 3)) {
										labelX = 312 - w;
									}
									GraphicsUtil.drawPanel(graphics, labelX, labelY, w, Fonts.lineHeight + 4, 0, 204);
									graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
									graphics.setColor(16777215);
									graphics.drawString(name, labelX + 5, labelY + 2, 20);
								}
							}
						} else {
							x = 146;
							if (screen.panelCursor == 1) {
								x = 168;
							}

							GraphicsUtil.drawTooltipArrow(graphics, 2, 138 - GraphicsUtil.animTick, x);
							GraphicsUtil.drawTooltipArrow(graphics, 3, 234 + GraphicsUtil.animTick, x);

							if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
								GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
								GraphicsUtil.animState = 0;
							}

							GraphicsUtil.animTick += GraphicsUtil.animDirty;
						}
					} else if ((screen.state == 107)) {
						screen.itemPicker.render(graphics);
					}

					if ((screen.selectingItem)) {
						NumberInput.getInstance().paint(graphics);
					}
					break;
				case 1: {
					screen.drawItemGrid(graphics);
					int[] is = screen.player.getCharacter().getStatValues();
					screen.drawHeader(graphics, is);

					GameUtil.fillColoredRect(graphics, 113, 68, 130, 71, 2305320);
					GameUtil.drawRectOutline(graphics, 113, 68, 130, 71, 7829367);
					GraphicsUtil.getShadow().drawFrameTransformed(graphics, 178, 127, 1, 3);

					if (screen.portrait != null) {
						screen.portrait.draw(graphics, 178, 127);
					}

					GraphicsUtil.drawScore(graphics, screen.inventory.version, screen.inventory.mode, 240, 116);
					GameUtil.fillColoredRect(graphics, 113, 149, 130, 123, 1645849);
					GameUtil.drawRectOutline(graphics, 113, 149, 130, 123, 7829367);
					GraphicsUtil.drawFontChar(graphics, 12, 126, 155);
					UiRenderer.drawNumberRange(graphics, 0, is[8], is[9], 169, 157);
					GraphicsUtil.drawFontChar(graphics, 8, 126, 173);
					UiRenderer.drawNumber(graphics, 0, is[11], 169, 175);
					GraphicsUtil.drawFontChar(graphics, 13, 126, 191);
					UiRenderer.drawNumber(graphics, 0, is[12], 169, 193);
					GraphicsUtil.drawFontChar(graphics, 9, 126, 208);
					x = UiRenderer.drawNumber(graphics, 0, is[13], 169, 210);
					GraphicsUtil.drawDigitAdvanceTiny(graphics, 0, x, 210);
					GraphicsUtil.drawFontChar(graphics, 5, 126, 234);
					UiRenderer.drawNumberRight(graphics, 0, is[14], 178, 236);
					GraphicsUtil.drawFontChar(graphics, 3, 182, 234);
					UiRenderer.drawNumberRight(graphics, 0, is[16], 230, 236);
					GraphicsUtil.drawFontChar(graphics, 2, 126, 251);
					UiRenderer.drawNumberRight(graphics, 0, is[15], 178, 253);
					GraphicsUtil.drawFontChar(graphics, 4, 182, 251);
					UiRenderer.drawNumberRight(graphics, 0, is[17], 230, 253);

					if ((screen.state == 101)) {
						// Places the name under the selected cell: column cursor / 6 and row
						// cursor % 6, so cursor 8 gives x 193 and y 130 before the 17 and 36
						// offsets.
						int i2 = 13 + 180 * (screen.gridCursor / 6);
						int i3 = 60 + screen.gridCursor % 6 * 35;
						ItemView item;
						if ((((item = screen.getItemAt(screen.gridCursor)) != null)
								& ((screen.gridCursor != 11)))) {
							String name = item.item.getName();
							TextBlock label;
							(label = TextBlock.create(name, Fonts.font, 204)).draw(graphics, i2 + 17, i3 + 36,
									Fonts.lineHeight, item.item.getSlotColor());
						} else {
							TextBlock label;
							(label = TextBlock.create(EquipmentScreen.SLOT_NAMES[screen.gridCursor], Fonts.font, 204)).draw(graphics, i2 + 17,
									i3 + 36, Fonts.lineHeight, 16777215);
						}
					} else if ((screen.state == 107)) {
						screen.itemPicker.render(graphics);
					}

					if ((screen.infoPending)) {
						MessageBox.getSecondaryInstance().paint(graphics);
					}
					break;
				}
				case 2:
					screen.drawSkillPanel(graphics);
					break;
				case 3:
					screen.drawOptionPanel(graphics);
					break;
				case 4:
					// Centers a box 8 characters plus 20 wide and 3 lines plus 20 high, with a
					// title line above. The row under the cursor is filled, and the mode currently
					// stored on the character is marked with a trailing '*'.
					if ((screen.state == 101)) {
						int h = 3 * Fonts.lineHeight + 20;
						int w = 8 * Fonts.charWidth + 20;
						x = (GameConfig.screenWidth - w) / 2;
						y = (GameConfig.screenHeight - h) / 2;
						UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth,
								GameConfig.screenHeight, 0, 191);
						UiRenderer.drawFramedPanel(graphics, x, y - Fonts.lineHeight - 7, w, h + Fonts.lineHeight + 7, 0, 204);
						int topY = y - (Fonts.lineHeight + 7);

						UiRenderer.drawOutlinedText(graphics, "\u0110\u1eb7t ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u", 0,
								GameConfig.screenWidth / 2, topY + 5, 16776960, 0, 17);
						int rowTopY = topY + (Fonts.lineHeight + 7);
						for (int i2 = 0; i2 < 3; i2++) {
							if ((i2 == screen.combatModeCursor)) {
								graphics.setColor(5323308);
								graphics.fillRect(x + 5, rowTopY + 5, w - 10, Fonts.lineHeight);
								graphics.setColor(16630627);
							} else {
								graphics.setColor(16777215);
							}
							graphics.drawString(i2 == screen.player.getCharacter().getCombatMode()
									? new StringBuffer(String.valueOf(screen.combatModeNames[i2])).append('*').toString()
									: screen.combatModeNames[i2],
									x + 5, rowTopY + 5, 20);
							rowTopY += Fonts.lineHeight;
						}
					}
					break;
			}

			// Overlays go on top of the page in this order, and the private box is drawn only on
			// pages 0, 2 and 3 while in state 103 or 104.
			if (screen.screenMode != 4) {
				if ((screen.messageShown)) {
					MessageBox.getInstance().paint(graphics);
				}
				if ((screen.optionsVisible)) {
					OptionMenu.getInstance().paint(graphics);
				}
				if ((screen.state == 106)) {
					UiRenderer.drawLoading(graphics);
				}

				UiRenderer.drawMessage(graphics);
				GraphicsUtil.placeholder();

				if ((screen.messageBox != null)
						&& ((screen.screenMode == 3) || (screen.screenMode == 2) || (screen.screenMode == 0))
						&& ((screen.state == 103) || (screen.state == 104))) {
					screen.messageBox.paint(graphics);
				}
			}
		}
	}

	/**
	 * Builds 23 stat lines from the mount's ActorEntity, colors each line by group and joins them
	 * with "/m". The result either opens in the private box (state 103) or fills the TextRenderer
	 * area at 18,205 on page 0. Speeds show 13 minus the delay, so an attack delay of 10 adds
	 * "(+3)".
	 */
	private void showStatsPanel(boolean showAsDialog) {
		StringBuffer buffer = new StringBuffer();
		ActorEntity stats = GameContext.getInstance().getMount().getStats();
		StringBuffer buffer1 = new StringBuffer();

		for (int i = 0; i < 23; i++) {
			switch (i) {
				case 0: {
					buffer1.append("T\u1ed1c \u0111\u1ed9 t\u1ea5n c\u00f4ng:").append(stats.getAttackSpeed())
							.append("(+")
							.append(13 - stats.getAttackDelay())
							.append(")");
					break;
				}
				case 1: {
					buffer1.append("T\u1ed1c \u0111\u1ed9 ph\u00e9p:").append(stats.getCastSpeed()).append("(+")
							.append(13 - stats.getCastDelay())
							.append(")");
					break;
				}
				case 2: {
					buffer1.append("\u00c9p v\u1ee1:").append(stats.getCrushChance()).append("%");
					break;
				}
				case 3: {
					buffer1.append("Ch\u00ed m\u1ea1ng:").append(stats.getCritChance()).append("%(")
							.append(stats.getCritDamageBonus())
							.append("% s\u00e1t th\u01b0\u01a1ng t\u0103ng th\u00eam)");
					break;
				}
				case 4: {
					buffer1.append("Tr\u00fang \u0111\u00edch:").append(stats.getHitChance()).append("%(")
							.append(stats.getHitDamageBonus())
							.append("% s\u00e1t th\u01b0\u01a1ng t\u0103ng th\u00eam)");
					break;
				}
				case 5: {
					buffer1.append("X\u00e9 r\u00e1ch:").append(stats.getTearChance()).append("%(")
							.append(stats.getTearDamageBonus())
							.append("% s\u00e1t th\u01b0\u01a1ng t\u0103ng th\u00eam)");
					break;
				}
				case 6: {
					buffer1.append("H\u00fat HP:").append(stats.getHpDrain()).append("%");
					break;
				}
				case 7: {
					buffer1.append("H\u00fat MP:").append(stats.getMpDrain()).append("%");
					break;
				}
				case 8: {
					buffer1.append("Gi\u1ea3m kh\u00e1ng v\u1eadt l\u00fd c\u1ee7a k\u1ebb th\u00f9:")
							.append(stats.getPhysicalPierce());
					break;
				}

				case 9: {
					buffer1.append("Gi\u1ea3m kh\u00e1ng ph\u00e9p c\u1ee7a k\u1ebb \u0111\u1ecbch:")
							.append(stats.getMagicPierce());
					break;
				}
				case 10: {
					buffer1.append("Nh\u1eadn \u0111\u01b0\u1ee3c t\u00e1c d\u1ee5ng ch\u1eefa b\u1ec7nh:+").append(stats.getHealingBonus())
							.append("%");
					break;
				}
				case 11: {
					buffer1.append("Kh\u00e1ng v\u1eadt l\u00fd:").append(stats.getPhysicalResist()).append("(")
							.append(stats.getPhysicalReduction())
							.append("% gi\u1ea3m s\u00e1t th\u01b0\u01a1ng)");
					break;
				}
				case 12: {
					buffer1.append("Kh\u00e1ng ph\u00e9p:").append(stats.getMagicResist()).append("(75")
							.append("% gi\u1ea3m s\u00e1t th\u01b0\u01a1ng)");
					break;
				}
				case 13: {
					buffer1.append("Gi\u1ea3m t\u1ea5t c\u1ea3 thi\u1ec7t h\u1ea1i:").append(stats.getDamageReduction())
							.append("%");
					break;
				}
				case 14: {
					buffer1.append("Kh\u1ea3 n\u0103ng ch\u1ed1ng t\u1ea5n c\u00f4ng nghi\u1ec1n n\u00e1t:")
							.append(stats.getCrushResist())
							.append("%");
					break;
				}
				case 15: {
					buffer1.append("Kh\u00e1ng s\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng:")
							.append(stats.getCritResist())
							.append("(")
							.append(stats.getCritReduction())
							.append("% gi\u1ea3m s\u00e1t th\u01b0\u01a1ng)");
					break;
				}
				case 16: {
					buffer1.append("Kh\u00e1ng s\u00e1t th\u01b0\u01a1ng ph\u00e9p thu\u1eadt:")
							.append(stats.getSpellResist())
							.append("(")
							.append(stats.getSpellReduction())
							.append("% gi\u1ea3m s\u00e1t th\u01b0\u01a1ng)");
					break;
				}
				case 17: {
					buffer1.append("Kh\u1ea3 n\u0103ng ch\u1ed1ng x\u00e9 r\u00e1ch:").append(stats.getTearResist())
							.append("(")
							.append(stats.getTearReduction())
							.append("% gi\u1ea3m s\u00e1t th\u01b0\u01a1ng)");
					break;
				}
				case 18: {
					buffer1.append("Kh\u00e1ng cho\u00e1ng:").append(stats.getStunResist()).append("%");
					break;
				}
				case 19: {
					buffer1.append("Ch\u1ed1ng \u0111\u00f3ng b\u0103ng:").append(stats.getFreezeResist()).append("%");
					break;
				}
				case 20: {
					buffer1.append("Kh\u00e1ng bu\u1ed3n ng\u1ee7:").append(stats.getSleepResist()).append("%");
					break;
				}
				case 21: {
					buffer1.append("Kh\u00e1ng tr\u1ea7m m\u1eb7c:").append(stats.getSilenceResist()).append("%");
					break;
				}

				case 22: {
					buffer1.append("Kh\u00e1ng giam c\u1ea7m:").append(stats.getRootResist()).append("%");
					break;
				}
			}

			// Color groups by line index: 0 to 2, 3 to 5, 6 to 7, 8 to 10, 11 to 14, 15 to 17 and
			// 18 to 22.
			if (i <= 1) {
				buffer.append(TextBlock.colorText(16777215, buffer1.toString()));
			} else if ((i == 2)) {
				buffer.append(TextBlock.colorText(16777215, buffer1.toString()));
			} else if (i <= 5) {
				buffer.append(TextBlock.colorText(16776960, buffer1.toString()));
			} else if (i <= 7) {
				buffer.append(TextBlock.colorText(16711935, buffer1.toString()));
			} else if (i <= 10) {
				buffer.append(TextBlock.colorText(16759554, buffer1.toString()));
			} else if (i <= 12) {
				buffer.append(TextBlock.colorText(65280, buffer1.toString()));
			} else if (i <= 14) {
				buffer.append(TextBlock.colorText(65280, buffer1.toString()));
			} else if (i <= 17) {
				buffer.append(TextBlock.colorText(16776960, buffer1.toString()));
			} else {
				buffer.append(TextBlock.colorText(16736512, buffer1.toString()));
			}

			// The separator goes only between lines, so 23 lines get 22 separators and the text
			// has no trailing one.
			if (i < 22) {
				buffer.append("/m");
			}

			// buffer1 is reused for every line and must be emptied, or each line would carry all
			// earlier ones.
			buffer1.delete(0, buffer1.length());
		}

		if (showAsDialog) {
			if (messageBox == null) {
				messageBox = new MessageBox();
			}
			messageBox.showText(buffer.toString());
			state = 103;
		} else {
			TextRenderer.getInstance().setText(buffer.toString(), 18, 205, 268, 77);
		}
	}

	/**
	 * Draws a 4-pixel-wide, 9-pixel-high marker column by column: a dot, a 7-pixel line one pixel
	 * lower and right, then another dot. The first two columns use the color picked by i, and the
	 * last two use fixed colors.
	 */
	private static void drawArrow(Graphics g, int i, int x, int y) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		int color;

		if (i == 0) {
			color = 3997696;
		} else {
			color = 67138;
		}

		for (int j = 0; j < 4; j++) {
			if (j < 2) {
				g.setColor(color);
			} else if (j == 2) {
				g.setColor(11163140);
			} else {
				g.setColor(16762368);
			}

			g.drawLine(x, y, x, y);
			g.drawLine(x + 1, y + 1, x + 1, y + 7);
			g.drawLine(x, y + 8, x, y + 8);
			x++;
		}
	}

	/**
	 * Page-0 body: background and frames, header, six stat boxes, attack and defence numbers, HP
	 * and MP bars with threshold arrows and centered values, the two item slots, and the
	 * TextRenderer stats text.
	 */
	private void drawMainPanel(Graphics graphics) {
		GameUtil.fillColoredRect(graphics, 8, 23, 346, 289, 5128278);
		GameUtil.drawRectOutline(graphics, 9, 201, 342, 0, 7829367);

		GameUtil.fillColoredRect(graphics, 10, 202, 340, 82, 1645849);
		UiRenderer.drawNinePatch(graphics, 9, 50, 345, 239);

		int x;
		int y;
		int w;
		int h;

		int[] stats = player.getCharacter().getStatValues();
		drawHeader(graphics, stats);
		x = 21;
		y = 60;

		// Boxes are spaced 23 pixels apart from y 60. The first four are 54 wide and show stats[2]
		// to stats[5]; the last two are 80 wide and show stats[6] and stats[7] against the limits
		// 125 and 80.
		for (int i1 = 0; i1 < 6; i1++) {
			h = 18;
			int fillColor = 2305320;
			int borderColor = 12630188;
			w = i1 != 4 && i1 != 5 ? 54 : 80;

			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.setColor(fillColor);
			graphics.fillRect(x, y, w, h);
			graphics.setColor(borderColor);
			graphics.drawRect(x, y, w, h);

			if (i1 == 0) {
				GraphicsUtil.drawFontChar(graphics, 1, 27, y + 4);
				UiRenderer.drawNumberRight(graphics, 0, stats[2], 71, y + 5);
			} else if (i1 == 1) {
				GraphicsUtil.drawFontChar(graphics, 0, 27, y + 4);
				UiRenderer.drawNumberRight(graphics, 0, stats[3], 71, y + 5);
			} else if (i1 == 2) {
				GraphicsUtil.drawFontChar(graphics, 6, 27, y + 4);
				UiRenderer.drawNumberRight(graphics, 0, stats[4], 71, y + 5);
			} else if (i1 == 3) {
				GraphicsUtil.drawFontChar(graphics, 7, 27, y + 4);
				UiRenderer.drawNumberRight(graphics, 0, stats[5], 71, y + 5);
			} else if (i1 == 4) {
				GraphicsUtil.drawFontChar(graphics, 20, 27, y + 4);
				UiRenderer.drawNumberBox(graphics, 0, stats[6], 125, 97, y + 5);
			} else if (i1 == 5) {
				GraphicsUtil.drawFontChar(graphics, 21, 27, y + 4);
				UiRenderer.drawNumberBox(graphics, 0, stats[7], 80, 97, y + 5);
			}
			y += 23;
		}

		GraphicsUtil.drawFontChar(graphics, 12, 145, 60);
		// A nonzero stats[10] is passed reduced by one: 0 stays 0 and 3 becomes 2.
		if (stats[10] == 0) {
			UiRenderer.drawNumberRange(graphics, stats[10], stats[8], stats[9], 189,
					62);
		} else {
			UiRenderer.drawNumberRange(graphics, stats[10] - 1, stats[8], stats[9],
					189, 62);
		}
		GraphicsUtil.drawFontChar(graphics, 8, 145, 78);
		UiRenderer.drawNumber(graphics, 0, stats[11], 189, 80);
		GraphicsUtil.drawFontChar(graphics, 13, 145, 96);
		UiRenderer.drawNumber(graphics, 0, stats[12], 189, 98);
		GraphicsUtil.drawFontChar(graphics, 9, 145, 114);
		x = UiRenderer.drawNumber(graphics, 0, stats[13], 189, 116);
		GraphicsUtil.drawDigitAdvanceTiny(graphics, 0, x, 116);
		GraphicsUtil.drawFontChar(graphics, 5, 248 + 36, 207);
		UiRenderer.drawNumberRight(graphics, 0, stats[14], 327, 210);
		GraphicsUtil.drawFontChar(graphics, 3, 248 + 36, 225);
		UiRenderer.drawNumberRight(graphics, 0, stats[16], 327, 228);
		GraphicsUtil.drawFontChar(graphics, 2, 248 + 36, 243);
		UiRenderer.drawNumberRight(graphics, 0, stats[15], 327, 246);
		GraphicsUtil.drawFontChar(graphics, 4, 248 + 36, 261);
		UiRenderer.drawNumberRight(graphics, 0, stats[17], 327, 264);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		int hpMax = stats[19];
		int mpMax = stats[21];
		int hp;
		// Clamps the values shown to 0..max, and also writes the max back to the mount when it is
		// exceeded; for example, hp 120 with max 100 draws 100 and calls setHp(100).
		if ((hp = player.getHp()) < 0) {
			hp = 0;
		}
		if (hp > hpMax) {
			hp = hpMax;
			player.setHp(hpMax);
		}
		int mp;
		if ((mp = player.getMp()) < 0) {
			mp = 0;
		}
		if (mp > mpMax) {
			mp = mpMax;
			player.setMp(mpMax);
		}

		// A dead mercenary (element 1) draws both bars empty.
		if ((player.getCharacter().element == 1)) {
			hp = 0;
			mp = 0;
		}

		GameController.drawHealthBar(graphics, 146, 148, 82, hp, hpMax, true, true);
		// Arrow x is 82 * percent / 100 + 146, so 30% gives 2460 / 100 = 24 and x 170, within the
		// 82-pixel bar.
		drawArrow(graphics, 0, 82 * barPercentA / 100 + 146, 148);
		GameController.drawManaBar(graphics, 146, 170, 82, mp, mpMax, true, true);
		drawArrow(graphics, 1, 82 * barPercentB / 100 + 146, 170);
		// Text width counts the digits of both numbers plus one separator at 7 pixels each; hp 57
		// of 120 gives 6 * 7 = 42, centered at (100 - 42) / 2 + 146 = 175.
		int hpW = Fonts.digitCount(hp) + Fonts.digitCount(stats[19]);
		hpW++;
		int hpX = (100 - hpW * 7) / 2 + 146;
		UiRenderer.drawNumberRangeAlt(graphics, 0, hp, stats[19], hpX, 138);
		int mpW = Fonts.digitCount(mp) + Fonts.digitCount(stats[21]);
		mpW++;
		int mpX = (100 - mpW * 7) / 2 + 146;
		UiRenderer.drawNumberRangeAlt(graphics, 0, mp, stats[21], mpX, 160);

		h = 124;
		// The two slots sit at y 124 and 160; showOptions and the cursor highlight use the
		// matching rows 128 and 164.
		for (short s = 0; s < 2; s++) {
			GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, 308, h, 6);
			GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, 312, h + 5, 8);

			PlayerCharacter character;
			ItemView item;
			if ((item = (character = GameContext.getInstance().getMount().getCharacter()).getSkillBook()
					.get(s)) != null) {
				item.draw(graphics, 325, h + 18, true);
			}
			h += 36;
		}

		GraphicsUtil.drawClipBox(graphics, 182, 72 + 200, 0, 74, 71, 11);
		TextRenderer.getInstance().paint(graphics);
	}

	/**
	 * Writes a skill's text into the shared MessageBox through configure: the name, the
	 * description, then for learned levels a timing line, the level and sellPrice, and finally
	 * info.name and a required level. The timing shows p / 1000 plus a tenths digit only when
	 * nonzero, so 2500 gives "2.5", and 3000 and 3050 both give "3".
	 */
	private static void buildItemInfo(ItemInfo info) {
		StringBuffer buffer = new StringBuffer();
		int a1 = SkillTable.getInstance().indexOf(info.itemId);
		String name = SkillTable.getInstance().names[a1];
		String desc = SkillTable.getInstance().descriptions[a1];
		buffer.append(TextBlock.colorText(1622538, name));
		buffer.append("/m");
		buffer.append(desc);
		buffer.append("/m");
		if (info.level > 0) {
			int p;
			if ((p = info.durability) >= 100) {
				buffer.append("Th\u1eddi gian h\u1ed3i:").append(p / 1000);
				int i;
				if ((i = p % 1000 / 100) > 0) {
					buffer.append(".").append(i);
				}
				buffer.append("/m");
			}

			{
				buffer.append("C\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i:");
				buffer.append(info.level);
				buffer.append('\u7ea7');
				buffer.append("/m");
				buffer.append(info.sellPrice);
				buffer.append("/m");
			}
		}
		buffer.append("c\u1ea5p \u0111\u1ed9 ti\u1ebfp theo");
		buffer.append("/m");
		buffer.append(info.name);
		{
			// Required level is level + rank; the line turns the first color when the mount's
			// level is lower, for example mount level 9 against 4 + 6 = 10.
			int i = info.level + info.rank;
			int g = GameContext.getInstance().getMount().getStats().level;
			String s2 = "C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u:".concat(String.valueOf(i));
			if (g < i) {
				buffer.append(TextBlock.colorText(16711680, s2));
			} else {
				buffer.append(TextBlock.colorText(14540253, s2));
			}
		}
		{
			MessageBox.getInstance().configure(buffer.toString(), (byte) 0, 16777215, (byte) 1);
		}
	}

	/**
	 * Page 2 draws 12 slots in rows of three at x 105, 165 and 225 and y 66 + row * 52, so slot 7
	 * sits at 165,170. Levels are right-aligned under the icon, in style 0 when level equals rank
	 * and style 4 otherwise. A second pass draws the cursor frame and name label so no later slot
	 * covers them.
	 */
	private void drawSkillPanel(Graphics graphics) {
		GameUtil.fillColoredRect(graphics, 8, 23, 346, 289, 5128278);

		UiRenderer.drawMessage(graphics);
		UiRenderer.drawFramedPanel(graphics, 9, 50, 345, 235, 1447188, 255);

		GameUtil.drawStringColored(graphics, mercName, 64, 36 - Fonts.font.getBaselinePosition() / 2,
				17, 65535);

		if ((player.getConfig().isActive())) {
			GraphicsUtil.drawRaceIconZt(graphics, player.getConfig().count, 110, 32, 20);
		} else if ((infoPanel.getImage() != null)) {
			graphics.drawImage(infoPanel.getImage(), 110, 32, 20);
		}

		GameUtil.drawImageFlagged(graphics, GraphicsUtil.fontBagImage, 184, 32 + (Fonts.lineHeight - 11) / 2,
				104, 77, 36, 11, 17);

		UiRenderer.drawNumber(graphics, 0, player.getCharacter().skillPoints, 204,
				34 + (Fonts.lineHeight - 11) / 2);
		GameUtil.setClipScreen(graphics);

		graphics.setColor(3293753);
		graphics.drawLine(12, 272, 228, 272);

		byte b;
		for (b = 0; b < 12; b++) {
			int x = 180;
			int y = 54;
			if ((b == 0)) {
				x -= 75;
			} else if ((b == 3 || b == 6) || (b == 9)) {
				x -= 75;
				y += b / 3 * 52;
			} else if ((b == 1 || b == 4) || (b == 7) || (b == 10)) {
				x -= 15;
				y += (b - 1) / 3 * 52;
			} else {
				x += 45;
				y += (b - 2) / 3 * 52;
			}
			ItemInfo it1 = player.getCharacter().getSkill(b);
			y += 12;

			graphics.setColor(3293753);
			GraphicsUtil.drawNewBoxFrame(graphics, x, y, 32, 32);
			GameUtil.setClipScreen(graphics);

			if (it1 != null) {
				graphics.drawImage(skillIcons[b], x + 4, y + 4, 20);
				if (it1.level > 0) {
					int k;
					if (it1.level > 9) {
						x += 28;
					} else {
						x += 25;
					}
					y += 34;
					if (it1.level == it1.rank)
						k = UiRenderer.drawNumberRight(graphics, 0, it1.level, x, y);
					else
						k = UiRenderer.drawNumberRight(graphics, 4, it1.level, x, y);
					GraphicsUtil.drawSlash(graphics, k - 8, y);
				}
			}
		}

		for (b = 0; b < 12; b++) {
			int x = 180;
			int y = 54;
			if ((b == 0)) {
				x -= 75;
			} else if ((b == 3 || b == 6) || (b == 9)) {
				x -= 75;
				y += b / 3 * 52;
			} else if ((b == 1 || b == 4) || (b == 7) || (b == 10)) {
				x -= 15;
				y += (b - 1) / 3 * 52;
			} else {
				x += 45;
				y += (b - 2) / 3 * 52;
			}
			ItemInfo it1 = player.getCharacter().getSkill(b);
			y += 12;
			if ((b == slotIndex) && (state == 101)) {
				graphics.setColor(65280);
				graphics.drawLine(x + 2, y + 1, x + 32 - 3, y + 1);
				graphics.drawLine(x + 2, y + 32 - 2, x + 32 - 3, y + 32 - 2);
				graphics.drawLine(x + 1, y + 2, x + 1, y + 32 - 3);
				graphics.drawLine(x + 32 - 2, y + 2, x + 32 - 2, y + 32 - 3);

				graphics.setColor(1409767);
				graphics.drawLine(x + 3, y + 2, x + 32 - 4, y + 2);
				graphics.drawLine(x + 3, y + 32 - 3, x + 32 - 4, y + 32 - 3);
				graphics.drawLine(x + 2, y + 3, x + 2, y + 32 - 3);
				graphics.drawLine(x + 32 - 3, y + 3, x + 32 - 3, y + 32 - 4);

				graphics.setColor(7916281);
				graphics.drawLine(x + 4, y + 3, x + 32 - 4, y + 3);
				graphics.drawLine(x + 4, y + 32 - 4, x + 32 - 4, y + 32 - 4);
				graphics.drawLine(x + 3, y + 3, x + 3, y + 32 - 4);
				graphics.drawLine(x + 32 - 4, y + 4, x + 32 - 4, y + 32 - 4);

				int a2 = SkillTable.getInstance().indexOf(it1.itemId);
				String s2 = SkillTable.getInstance().names[a2];

				int labelX = x + 32;
				int labelW = Fonts.font.stringWidth(s2) + (Fonts.charWidth << 1);
				int labelH = Fonts.lineHeight + 8;
				// flip the label to the left when it would run past the panel
				if (labelX + labelW >= 240) {
					// The label moves to the left of the slot and is clamped at 0; at x 225 with
					// width 60, x 257 would end at 317, so it moves to 165.
					labelX = labelX - 32 - labelW < 0 ? 0 : labelX - 32 - labelW;
				}
				GraphicsUtil.drawPanel(graphics, labelX, y + 29, labelW, labelH, 2305320, 204);
				GameUtil.setClipScreen(graphics);
				graphics.setColor(16777215);
				graphics.drawString(s2, labelX + Fonts.charWidth, y + 29 + 4, 20);
			}
		}
	}

	/**
	 * Page 3 shows skills 12 to 16: slot 0 centered at x 160, odd slots at 85 and even slots at
	 * 235. Rows use y = 70 + (b + 1) / 2 * 52, so slot 3 sits at 85,174. The header shows the
	 * mount's stat points instead of skill points.
	 */
	private void drawOptionPanel(Graphics graphics) {
		GameUtil.fillColoredRect(graphics, 8, 23, 346, 289, 5128278);

		UiRenderer.drawMessage(graphics);
		UiRenderer.drawFramedPanel(graphics, 9, 50, 345, 235, 1447188, 255);
		GameUtil.drawStringColored(graphics, "Nh\u1ea5n ph\u00edm # \u0111\u1ec3 thay \u0111\u1ed5i c\u00f4ng vi\u1ec7c", 180,
				280 - Fonts.font.getBaselinePosition() / 2, 33, 16777215);

		showDetails = true;
		if (showDetails) {
			GameUtil.drawStringColored(graphics, mercName, 64,
					36 - Fonts.font.getBaselinePosition() / 2, 17, 65535);

			if (player.getConfig().isActive()) {
				GraphicsUtil.drawRaceIconZt(graphics, player.getConfig().count, 110, 32, 20);
			} else if (infoPanel.getImage() != null) {
				graphics.drawImage(infoPanel.getImage(), 110, 32, 20);
			}

			GameUtil.drawImageFlagged(graphics, GraphicsUtil.fontBagImage, 184, 32 + (Fonts.lineHeight - 11) / 2,
					104, 88, 36, 11, 17);

			UiRenderer.drawNumber(graphics, 0, player.getStats().getStatPoints(), 204, 34 + (Fonts.lineHeight - 11) / 2);
		}
		GameUtil.setClipScreen(graphics);

		graphics.setColor(3293753);

		byte b;
		for (b = 0; b < 5; b++) {
			int x = 160;
			if (b != 1 && b != 3 && b != 5) {
				if (b == 2 || b == 4) {
					x += 75;
				}
			} else {
				x -= 75;
			}
			int y = 61 + (b + 1) / 2 * 52;
			ItemInfo it1 = null;
			if (showDetails) {
				it1 = player.getCharacter().getSkill((byte) (b + slotOffset));
			}
			y += 9;

			graphics.setColor(3293753);
			GraphicsUtil.drawNewBoxFrame(graphics, x, y, 32, 32);
			GameUtil.setClipScreen(graphics);

			if (it1 != null) {
				graphics.drawImage(skillIcons[b + slotOffset], x + (b != 5 && b != 6 ? 4 : 2),
						y + (b != 5 && b != 6 ? 4 : 2), 20);
				if (it1.level > 0) {
					int k;
					if (it1.level > 9) {
						x = x + 28;
					} else {
						x = x + 25;
					}
					y += 34;
					if (it1.level == it1.rank) {
						k = UiRenderer.drawNumberRight(graphics, 0, it1.level, x, y);
					} else {
						k = UiRenderer.drawNumberRight(graphics, 4, it1.level, x, y);
					}
					GraphicsUtil.drawSlash(graphics, k - 8, y);
				}
			}
		}

		for (b = 0; b < 5; b++) {
			int x = 160;

			if (b != 1 && b != 3) {
				if (b == 2 || b == 4) {
					x += 75;
				}
			} else {
				x -= 75;
			}
			int y = 61 + (b + 1) / 2 * 52;
			ItemInfo it1 = null;
			if (showDetails) {
				it1 = player.getCharacter().getSkill((byte) (b + slotOffset));
			}
			y += 9;

			if ((b == slotIndex) && (state == 101)) {
				graphics.setColor(65280);
				graphics.drawLine(x + 2, y + 1, x + 32 - 3, y + 1);
				graphics.drawLine(x + 2, y + 32 - 2, x + 32 - 3, y + 32 - 2);
				graphics.drawLine(x + 1, y + 2, x + 1, y + 32 - 3);
				graphics.drawLine(x + 32 - 2, y + 2, x + 32 - 2, y + 32 - 3);

				graphics.setColor(1409767);
				graphics.drawLine(x + 3, y + 2, x + 32 - 4, y + 2);
				graphics.drawLine(x + 3, y + 32 - 3, x + 32 - 4, y + 32 - 3);
				graphics.drawLine(x + 2, y + 3, x + 2, y + 32 - 3);
				graphics.drawLine(x + 32 - 3, y + 3, x + 32 - 3, y + 32 - 4);

				graphics.setColor(7916281);
				graphics.drawLine(x + 4, y + 3, x + 32 - 4, y + 3);
				graphics.drawLine(x + 4, y + 32 - 4, x + 32 - 4, y + 32 - 4);
				graphics.drawLine(x + 3, y + 3, x + 3, y + 32 - 4);
				graphics.drawLine(x + 32 - 4, y + 4, x + 32 - 4, y + 32 - 4);

				int a1 = SkillTable.getInstance().indexOf(it1.itemId);
				String s2 = SkillTable.getInstance().names[a1];

				int labelX = x + 32;
				int labelW = Fonts.font.stringWidth(s2) + (Fonts.charWidth << 1);
				int labelH = Fonts.lineHeight + 8;
				if (labelX + labelW >= 240) {
					labelX = labelX - 32 - labelW < 0 ? 0 : labelX - 32 - labelW;
				}
				GraphicsUtil.drawPanel(graphics, labelX, y + 29, labelW, labelH, 2305320, 204);
				GameUtil.setClipScreen(graphics);
				graphics.setColor(16777215);
				graphics.drawString(s2, labelX + Fonts.charWidth, y + 29 + 4, 20);
			}
		}
	}

	/**
	 * Rows are CurrentItemBag entries; an index equal to the count is the extra equip row and
	 * draws a fixed label. Any other index must be below the count, since its item is drawn with
	 * the name in the slot color.
	 */
	public final void paintRow(Graphics graphics, int index, int x, int y) {
		if (index == CurrentItemBag.getInstance().getCount()) {
			GameUtil.drawStringColored(graphics, "Trang b\u1ecb b\u00f9a h\u1ed9 m\u1ec7nh",
					x + 35, y - Fonts.lineHeight / 2, 20, 16777215);
			return;
		}
		ItemView item;
		(item = CurrentItemBag.getInstance().get(index)).draw(graphics, x + 14, y, true);
		String s = item.item.getName();
		int i = y - Fonts.lineHeight / 2;
		GameUtil.drawStringColored(graphics, s, x + 35, i, 20,
				item.item.getSlotColor());
	}
}
