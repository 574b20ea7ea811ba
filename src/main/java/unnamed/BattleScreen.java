/*
 * Runs a server-driven battle screen as a singleton state machine keyed by mode. setMode stores
 * the mode and enterMode does its one-time setup, while update, paint and handleKey each switch on
 * that same value every frame. Play moves from an intro scene (0) to a round request (1), which at
 * once sends packet 4128 and moves to 2. Mode 2 waits on the challenge handler's flags for command
 * input (3), action playback (4), results (6) or a list view (10), and the battle ends with a fade
 * (7) that restores the player. initUnits must run before any mode above 1, because update,
 * drawUnits and findUnit read the units, slot lists and draw order it builds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen3 {
   /**
    * X of the four unit columns. Index 0 and 1 are the main and companion columns for slots below
    * 50; index 2 and 3 are the same for slots 50 and above.
    */
   private static short[] skillBaseX = new short[]{47, 100, 313, 260};
   /**
    * Row k holds Y positions for a side with k+1 main units. The first half is indexed by slot %
    * 50 for main units, the second half by companion slot % 50 minus 4. For example, row 1 gives
    * slot 1 Y 257 and slot 5 Y 270.
    */
   private static short[][] slotPositions = new short[][]{
      {205, 218},
      {153, 257, 166, 270},
      {153, 205, 257, 166, 218, 270},
      {179, 231, 283, 127, 192, 244, 296, 140}
   };
   /**
    * Maps a running per-row counter to a cell index within each formation row; every row here is
    * the identity 0 to 3.
    */
   private static byte[][] slotIndexTable = new byte[][]{
      {0, 1, 2, 3},
      {0, 1, 2, 3},
      {0, 1, 2, 3},
      {0, 1, 2, 3}
   };
   /**
    * Value 4 changes several behaviours: bottom hints are shown, '*' cancels the battle, and the
    * HP and MP bars are hidden.
    */
   private byte phase;
   private static BattleScreen instance;
   /**
    * Current state. It is set only through setMode so that enterMode runs its setup; update holds
    * the transitions.
    */
   private byte mode;
   private BattleScene battleScene;
   private BattleCommandMenu commandMenu;
   private ActionPlanner planner;
   /**
    * drawOrder, frontSlots and backSlots all store indices into this array.
    */
   protected BattleUnit[] units;
   private BattleResultPanel resultPanel;
   protected ScriptData battleData;
   private NodeTable callback;
   protected ActorTable opponent;
   /**
    * Indices into units for slots below 50; backSlots holds those for slots 50 and above.
    */
   protected byte[] frontSlots;
   protected byte[] backSlots;
   /**
    * Packet index of the last request. Mode 2 uses it to decide which handler flag ends the wait.
    */
   protected int pendingAction;
   /**
    * Slot of the local player's own unit, or -1 until initUnits finds it.
    */
   protected byte selectedIndex = -1;
   protected short skillId;
   private int timer;
   private int counter;
   /**
    * Filled from the two 10-entry rows of the skill bar, at index row * 10 + column.
    */
   protected Image[] skillIcons = new Image[20];
   private ItemInfo[] extraInfo;
   /**
    * Filled only when the player's companion is on the field.
    */
   protected Image[] extraIcons = new Image[12];
   protected Image battleMenuImage;
   /**
    * Per formation row, the slot code stored at each cell index. Rows 1 and 3 stay null when they
    * have no units.
    */
   protected byte[][] slotValues = new byte[4][];
   /**
    * chatOpen and tradeOpen decide which of them owns subPanel; handleKey clears one whenever it
    * sets the other.
    */
   private boolean chatOpen;
   private boolean tradeOpen;
   public StateHolder popup;
   /**
    * Fill level of the exit fade in mode 7, raised by 15 per tick up to 255.
    */
   private short fadeLevel = 0;
   /**
    * Unit indices in paint order, kept between frames and re-sorted by y in drawUnits.
    */
   private byte[] drawOrder;
   protected Image enemySelectImage;
   private static String imageDir = "skill/large";
   private Panel subPanel;
   private String hintText = "Trong khi xem truyền hình trực tiếp, nhấn phím 0 để trò chuyện và * để thoát.";
   private String startText = "Bắt đầu xem trực tiếp...";
   private String controlsText = "* phím để hét; phím # để nhập; phím 0 để trò chuyện";
   private String overlayText = null;
   private String viewerCountLabel = "Số lượng người xem hiện tại:";
   private TradeController subScreen;

   /**
    * Builds the shared screen lazily. After release, the next call builds a fresh one with default
    * field values, including selectedIndex -1.
    */
   public static BattleScreen getInstance() {
      if (instance == null) {
         instance = new BattleScreen();
      }

      return instance;
   }

   public final boolean isPhaseFour() {
      return this.phase == 4;
   }

   /**
    * Drops the images, planner, result panel and battle data, resets the command menu and planner
    * singletons, and clears the instance so later getInstance calls start over. Does nothing if no
    * screen exists.
    */
   public static void release() {
      if (instance != null) {
         BattleCommandMenu.reset();
         ActionPlanner.resetInstance();
         instance.enemySelectImage = null;
         instance.planner = null;
         instance.resultPanel = null;
         instance.battleData = null;
         instance.opponent = null;
         instance.mode = 0;
         instance.callback = null;
         int iterations = instance.skillIcons.length;

         for (int i = 0; i < iterations; i++) {
            if (instance.skillIcons[i] != null) {
               instance.skillIcons[i] = null;
            }
         }

         instance.skillIcons = null;

         for (int i = 0; i < instance.extraIcons.length; i++) {
            if (instance.extraIcons[i] != null) {
               instance.extraIcons[i] = null;
            }
         }

         instance.extraIcons = null;
         instance.battleMenuImage = null;
         instance = null;
      }
   }

   /**
    * Builds the formation from the given units. It counts units per row from their slot codes,
    * splits them into front and back index lists, finds the player's unit, assigns each unit a
    * (row, index) cell and a home position, then loads the skill, companion and menu images. Slots
    * below 4 go to row 0, 4 to 49 to row 1, 50 to 53 to row 2, and 54 and above to row 3.
    */
   public final void initUnits(BattleUnit[] units) {
      this.units = units;
      int unitCount = units.length;
      // Starts in identity order; drawUnits re-sorts it every frame.
      this.drawOrder = new byte[unitCount];

      for (byte i = 0; i < unitCount; i++) {
         this.drawOrder[i] = i;
      }

      int frontSlotCount1 = 0;
      int frontSlotCount2 = 0;
      int backSlotCount1 = 0;
      int backSlotCount2 = 0;

      // Counts the units in each row: front main, front companion, back main and back companion.
      for (int i = 0; i < unitCount; i++) {
         byte number;
         if ((number = units[i].slot) < 50) {
            if (number < 4) {
               frontSlotCount1++;
            } else {
               frontSlotCount2++;
            }
         } else if (number < 54) {
            backSlotCount1++;
         } else {
            backSlotCount2++;
         }
      }

      this.frontSlots = new byte[frontSlotCount1 + frontSlotCount2];
      this.backSlots = new byte[backSlotCount1 + backSlotCount2];
      int frontIndex = 0;
      int backIndex = 0;

      for (int i = 0; i < unitCount; i++) {
         if (units[i].slot < 50) {
            this.frontSlots[frontIndex++] = (byte)i;
         } else {
            this.backSlots[backIndex++] = (byte)i;
         }

         BattleUnit tempChar;
         // The first kind 0 unit whose member id matches the logged-in player becomes the selected
         // one. Later matches are ignored once selectedIndex is no longer negative.
         if (this.selectedIndex < 0 && units[i].kind == 0 && (tempChar = units[i]).equipment.member.id == GameContext.getInstance().getPlayer().getId()) {
            this.selectedIndex = tempChar.slot;
         }
      }

      // The same row counts under other names: slotIdx4 is row 0, slotIdx3 row 1, slotIdx2 row 2
      // and slotIdx1 row 3.
      int slotIdx1 = backSlotCount2;
      int slotIdx2 = backSlotCount1;
      int slotIdx3 = frontSlotCount2;
      int slotIdx4 = frontSlotCount1;
      BattleScreen screen = this;
      byte row0Next = 0;
      byte row1Next = 0;
      byte row2Next = 0;
      byte row3Next = 0;
      int unitTotal = screen.units.length;

      // give every unit a (row, index) cell in the formation
      for (int i = 0; i < unitTotal; i++) {
         BattleUnit character;
         if ((character = screen.units[i]).slot < 50) {
            if (character.slot < 4) {
               // With fewer than four units in a row, cells follow array order. With four or more,
               // the row's last slot (3, 7, 53 or 57) takes cell 0 and each other unit takes the
               // counter plus one. For example, slots 0, 1, 2, 3 visited in that order get cells
               // 1, 2, 3, 0.
               if (slotIdx4 < 4) {
                  character.cell[0] = 0;
                  character.cell[1] = slotIndexTable[0][row0Next++];
               } else if (character.slot < 3) {
                  character.cell[0] = 0;
                  character.cell[1] = slotIndexTable[0][row0Next + 1];
                  row0Next++;
               } else {
                  character.cell[0] = 0;
                  character.cell[1] = slotIndexTable[0][0];
               }
            } else if (slotIdx3 < 4) {
               character.cell[0] = 1;
               character.cell[1] = slotIndexTable[1][row1Next++];
            } else if (character.slot < 7) {
               character.cell[0] = 1;
               character.cell[1] = slotIndexTable[1][row1Next + 1];
               row1Next++;
            } else {
               character.cell[0] = 1;
               character.cell[1] = slotIndexTable[1][0];
            }
         } else if (character.slot < 54) {
            if (slotIdx2 < 4) {
               character.cell[0] = 2;
               character.cell[1] = slotIndexTable[2][row2Next++];
            } else if (character.slot < 53) {
               character.cell[0] = 2;
               character.cell[1] = slotIndexTable[2][row2Next + 1];
               row2Next++;
            } else {
               character.cell[0] = 2;
               character.cell[1] = slotIndexTable[2][0];
            }
         } else if (slotIdx1 < 4) {
            character.cell[0] = 3;
            character.cell[1] = slotIndexTable[3][row3Next++];
         } else if (character.slot < 57) {
            character.cell[0] = 3;
            character.cell[1] = slotIndexTable[3][row3Next + 1];
            row3Next++;
         } else {
            character.cell[0] = 3;
            character.cell[1] = slotIndexTable[3][0];
         }
      }

      // Rows 0 and 2 are always allocated, possibly with length zero; rows 1 and 3 only when
      // occupied. The fill loop below needs every cell index to be below its row's count.
      screen.slotValues[0] = new byte[slotIdx4];
      if (slotIdx3 > 0) {
         screen.slotValues[1] = new byte[slotIdx3];
      }

      screen.slotValues[2] = new byte[slotIdx2];
      if (slotIdx1 > 0) {
         screen.slotValues[3] = new byte[slotIdx1];
      }

      for (int i = 0; i < screen.units.length; i++) {
         BattleUnit character = screen.units[i];
         screen.slotValues[character.cell[0]][character.cell[1]] = character.slot;
      }

      // The number of front main units minus one picks the slotPositions row, so this expects one
      // to four main units on the front side.
      int frontLevel = frontSlotCount1 - 1;

      for (int i = 0; i < frontIndex; i++) {
         BattleUnit character;
         // Kind below 3 is placed by its row, while kind 3 and above always takes the companion
         // column and a second-half Y. For example, with two front main units, companion slot 5
         // reads index 5 - 4 + 2 = 3, which is Y 270.
         if ((character = this.units[this.frontSlots[i]]).kind < 3) {
            if (character.cell[0] == 0) {
               character.homeX = skillBaseX[0];
               character.homeY = slotPositions[frontLevel][character.slot % 50];
            } else {
               character.homeX = skillBaseX[1];
               character.homeY = slotPositions[frontLevel][character.slot % 50 - 4 + slotPositions[frontLevel].length / 2];
            }

            // Front-side heroes use avatar variant 0; the back-side loop gives them variant 1.
            if (character.kind == 0) {
               ((HeroAvatar)character.avatar).setVariant((byte)0);
            }
         } else {
            character.homeX = skillBaseX[1];
            character.homeY = slotPositions[frontLevel][character.slot % 50 - 4 + slotPositions[frontLevel].length / 2];
         }

         // Units start standing at their home position.
         character.x = character.homeX;
         character.y = character.homeY;
      }

      // Same layout for the back side, indexed by its row-2 count and using columns 2 and 3.
      int backLevel = backSlotCount1 - 1;

      for (int i = 0; i < backIndex; i++) {
         BattleUnit character;
         if ((character = this.units[this.backSlots[i]]).kind < 3) {
            if (character.cell[0] == 2) {
               character.homeX = skillBaseX[2];
               character.homeY = slotPositions[backLevel][character.slot % 50];
            } else {
               character.homeX = skillBaseX[3];
               character.homeY = slotPositions[backLevel][character.slot % 50 - 4 + slotPositions[backLevel].length / 2];
            }

            if (character.kind == 0) {
               ((HeroAvatar)character.avatar).setVariant((byte)1);
            }
         } else {
            character.homeX = skillBaseX[3];
            character.homeY = slotPositions[backLevel][character.slot % 50 - 4 + slotPositions[backLevel].length / 2];
         }

         character.x = character.homeX;
         character.y = character.homeY;
      }

      BattleScreen screen2 = this;
      // Expects the skill bar to provide two rows of at least ten entries each.
      ItemInfo[][] skillOffsets = SkillBar.getInstance().getSlots();

      for (int i = 0; i < 2; i++) {
         for (int j = 0; j < 10; j++) {
            screen2.skillIcons[i * 10 + j] = GraphicsUtil.loadIndexedUiImage(imageDir, skillOffsets[i][j].lookupValue());
         }
      }

      BattleScreen screen3 = this;
      boolean found = false;
      // A companion sits four slots after its owner; for example, owner slot 1 pairs with slot 5,
      // as in findCompanion.
      int targetSlot = screen3.selectedIndex + 4;

      int slotCount = screen3.units.length;
      for (int i = 0; i < slotCount; i++) {
         if (screen3.units[i].slot == targetSlot
            && screen3.units[i].kind == 3) {
            found = true;
            break;
         }
      }

      if (found) {
         PlayerCharacter itemSlot = GameContext.getInstance().getMount().getPlayer();
         if (itemSlot != null) {
            screen3.extraInfo = itemSlot.getSkills();
            // The last five skills get no icon. extraIcons holds 12 entries, so up to 17 skills
            // fit.
            int itemCount = screen3.extraInfo.length - 5;

            for (int i = 0; i < itemCount; i++) {
               screen3.extraIcons[i] = GraphicsUtil.loadIndexedUiImage(imageDir, screen3.extraInfo[i].lookupValue());
            }
         }
      }

      this.battleMenuImage = GraphicsUtil.loadUiImage("BattleMenu");
   }

   /**
    * Asks the challenge handler for the next round with an empty 4128 packet, then waits in mode 2
    * until update sees the reply.
    */
   final void requestRoundData() {
      Connection2 conn = PacketDispatcher.getChallengeHandler();
      ReaderState response;
      (response = new ReaderState()).setIndex(4128);
      conn.writeTo(response);
      this.pendingAction = 4128;
      this.setMode((byte)2);
   }

   /**
    * Sends both chosen actions as packet 4120 and waits in mode 2 for the handler's panel.
    */
   final void sendAction(byte firstType, short firstId, byte firstArg, byte secondType, short secondId, byte secondArg) {
      Connection2 conn = PacketDispatcher.getChallengeHandler();
      ReaderState packet;
      (packet = new ReaderState()).setIndex(4120);
      // two type bytes, plus an id and an argument for each type 1 or 2
      int size = 2;
      // For example, first type 1 with second type 0 gives 2 + 3 = 5 bytes.
      if (firstType == 1 || firstType == 2) {
         size += 3;
      }

      if (secondType == 1 || secondType == 2) {
         size += 3;
      }

      packet.writeBytes(new byte[size]);
      packet.writeByte(firstType);
      if (firstType == 1 || firstType == 2) {
         packet.writeShort(firstId);
         packet.writeByte(firstArg);
      }

      packet.writeByte(secondType);
      if (secondType == 1 || secondType == 2) {
         packet.writeShort(secondId);
         packet.writeByte(secondArg);
      }

      conn.writeTo(packet);
      this.pendingAction = 4120;
      this.setMode((byte)2);
   }

   /**
    * One-time setup for the mode just stored by setMode. Modes 2, 5, 8 and 9 need none.
    */
   private void enterMode() {
      switch (this.mode) {
         case 0:
            this.subScreen = null;
            this.battleScene = new BattleScene();
            // The intro scene gets the table passed in through setCallback.
            this.battleScene.unitManager = this.callback;
            this.battleScene.onEnter();
            break;
         case 1:
            // Leaving the intro drops its images and the scene, then requests the first round,
            // which moves straight on to mode 2.
            this.callback = null;
            GraphicsUtil.releaseBattleImages();
            this.battleScene.cityImage = null;
            this.battleScene.versusImage = null;
            this.battleScene.mirroredImage = null;
            this.battleScene = null;
            this.requestRoundData();
            break;
         case 2:
         case 5:
         case 8:
         case 9:
         default:
            break;
         case 3:
            // Entering command input clears buffered touch input, hands the round data received in
            // mode 2 to the menu, and starts the menu at state 0.
            TouchInput.flush();
            this.commandMenu = BattleCommandMenu.getInstance();
            this.skillId = this.battleData.startId;
            this.commandMenu.setBattleData(this.battleData);
            this.commandMenu.setState((byte)0);
            break;
         case 4:
            // Clears the marks left by markUnit before the planner starts.
            for (int i = 0; i < this.units.length; i++) {
               this.units[i].marked = false;
            }

            this.planner = ActionPlanner.getInstance();
            this.planner.start();
            break;
         case 6:
            // Results close every overlay and refresh the panel that update stored.
            this.chatOpen = false;
            this.popup = null;
            this.tradeOpen = false;
            this.subScreen = null;
            this.resultPanel.refresh();
            break;
         case 7:
            // Restarts the exit fade from zero.
            this.fadeLevel = 0;
            UiRenderer.fillBuffer = null;
            break;
         case 10:
            // The list view is fed with the handler's entries and the strings from buildRankList.
            this.subScreen = new TradeController((byte)3, PacketDispatcher.getChallengeHandler().entries, this.buildRankList());
      }
   }

   /**
    * Every transition goes through here, so enterMode's setup runs each time, even when the same
    * mode is set again.
    */
   final void setMode(byte mode) {
      this.mode = mode;
      this.enterMode();
   }

   /**
    * Clears the top area to black, lets the session paint into it, then draws a frame around it.
    */
   static void drawBackground(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      Session.getInstance().paint(g, false);
      GraphicsUtil.drawNewBoxFrame(g, 0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
   }

   /**
    * Paints the units in draw order. In mode 4 it then paints each visible unit sprite at that
    * unit's draw position, over all the units.
    */
   final void drawUnits(Graphics g) {
      // sort the draw order by y so lower units are drawn on top
      for (int i = 0; i < this.drawOrder.length; i++) {
         // Bubble sort over the persisted order. Positions change little between frames, so the
         // order is usually already sorted, and units with equal y keep their previous order
         // because only a strictly smaller y swaps.
         for (int j = this.drawOrder.length - 1; j > i; j--) {
            BattleUnit current = this.units[this.drawOrder[j]];
            BattleUnit previous = this.units[this.drawOrder[j - 1]];
            if (current.y < previous.y) {
               byte temp = this.drawOrder[j];
               this.drawOrder[j] = this.drawOrder[j - 1];
               this.drawOrder[j - 1] = temp;
            }
         }
      }

      for (int i = 0; i < this.drawOrder.length; i++) {
         BattleUnit character = this.units[this.drawOrder[i]];
         character.draw(g);
      }

      if (this.mode == 4) {
         for (int i = 0; i < this.drawOrder.length; i++) {
            BattleUnit c = this.units[this.drawOrder[i]];
            if (c.sprite != null && c.sprite.isVisible()) {
               c.sprite.paint(g, c.drawX, c.drawY);
            }
         }

      }
   }

   public final void init() {
      this.startBattle();
   }

   /**
    * Loads the target-select image and begins with the intro scene.
    */
   public final void startBattle() {
      this.enemySelectImage = GraphicsUtil.loadUiImage("enemyselect");
      this.setMode((byte)0);
   }

   /**
    * In modes 2 to 5 and 10, the code from TouchInput.getHeadY picks overlays. '0' (48) opens chat
    * as a popup, '*' (42) cancels in phase 4 or else toggles the help panel, and '#' (35) opens
    * message entry unless a target is being chosen. An open popup or chat panel swallows the key.
    */
   public final void handleKey(int key) {
      boolean isTargeting = false;
      // Command menu states 3 and 7 count as targeting and block the '#' shortcut.
      if (this.commandMenu != null
         && (this.commandMenu.currentMode == 3 || this.commandMenu.currentMode == 7)) {
         isTargeting = true;
      }

      if (this.mode == 10 || this.mode > 1 && this.mode < 6) {
         int keyCode = TouchInput.getHeadY();
         if (this.popup != null) {
            this.popup.onKey(key);
            return;
         }

         if (keyCode == 48) {
            this.popup = new ClearPendingAction();
            ChatScreen3.setPendingIndex(SettingsScreen.slotOfKey(4));
            this.popup.setState(ChatScreen3.getInstance());
         } else if (keyCode == 42) {
            // In phase 4, '*' leaves the battle: it notifies the server and starts the exit fade.
            if (this.isPhaseFour()) {
               PacketDispatcher.getChallengeHandler().sendCancel();
               getInstance().setMode((byte)7);
               return;
            }

            if (this.chatOpen) {
               this.chatOpen = false;
               this.subPanel = null;
               TouchInput.flush();
               return;
            }

            // The help panel and message entry open only while the server list is non-empty.
            if (ServerList.getInstance().size() > 0) {
               this.chatOpen = true;
               this.tradeOpen = false;
               this.subPanel = new ShortcutHelpPanel();
               TouchInput.flush();
               return;
            }
         } else if (keyCode == 35 && !isTargeting && ServerList.getInstance().size() > 0) {
            this.tradeOpen = true;
            this.chatOpen = false;
            ChatSendScreen.setMode(4);
            ChatSendScreen.setSendType((byte)0);
            ChatSendScreen.getInstance().showForm();
            this.subPanel = ChatSendScreen.getInstance();
            TouchInput.flush();
            return;
         }

         if (this.chatOpen) {
            if (this.subPanel == null) {
               this.chatOpen = false;
               TouchInput.flush();
               return;
            }

            // A result code of 1 means the panel is done, so it is closed.
            if (this.subPanel.onKey(key).code == 1) {
               this.chatOpen = false;
               this.subPanel = null;
               TouchInput.flush();
               return;
            }

            TouchInput.flush();
            return;
         }

         // Unlike chat, a message panel that stays open does not return here, so the key also
         // reaches the mode switch below.
         if (this.tradeOpen) {
            if (this.subPanel == null) {
               this.tradeOpen = false;
               TouchInput.flush();
               return;
            }

            if (this.subPanel.onKey(key).code == 1) {
               this.tradeOpen = false;
               this.subPanel = null;
               TouchInput.flush();
               return;
            }
         }
      }

      // The key goes to the current mode's owner: the command menu, the result panel or the list
      // view.
      switch (this.mode) {
         case 3:
            if (this.commandMenu != null) {
               this.commandMenu.handleKey(key);
            } else {
               Log.error("the round is null------------");
            }
            break;
         case 6:
            this.resultPanel.onKey(key);
            break;
         case 10:
            this.subScreen.onKeyPressed(key);
      }
   }

   /**
    * Draws the current mode, then the menu panel, then at most one overlay: chat first, message
    * entry next and the popup last.
    */
   public final void paint(Graphics g) {
      switch (this.mode) {
         case 0:
            this.battleScene.drawScene(g);
            this.drawHint(g, this.startText);
            drawLiveInfo(g);
            break;
         case 1:
            drawBackground(g);
            this.drawUnits(g);
            this.drawTopBar(g);
            break;
         case 2:
            drawBackground(g);
            this.drawUnits(g);
            this.drawTopBar(g);
            this.drawHint(g, this.hintText);
            drawLiveInfo(g);
            break;
         case 3:
            drawBackground(g);
            this.drawUnits(g);
            this.commandMenu.paintContent(g);
            this.drawTopBar(g);
            if (this.commandMenu != null
               && this.commandMenu.currentMode == 1
               && getInstance().skillId == 1
               && ServerList.getInstance().size() > 0) {
               // Shown only while the menu is in state 1 on a round whose start id is 1 and
               // servers are listed. Anchor 17 is Graphics.HCENTER | Graphics.TOP.
               UiRenderer.drawOutlinedText(g, this.controlsText, 0, GameConfig.halfWidth, GameConfig.topRect.height - 49 - Fonts.lineHeight * 3 - 4 + 38, 16774663, 0, 17);
            }

            this.drawHint(g, this.hintText);
            drawLiveInfo(g);
            break;
         case 4:
            ActionPlanner planner;
            drawBackground(g);
            this.drawUnits(g);
            this.drawTopBar(g);
            // Planner messages are drawn only when non-empty.
            if (!((planner = ActionPlanner.getInstance()).message.equals(""))) {
               UiRenderer.drawOutlinedText(g, planner.message, 4, GameConfig.halfWidth, 55, 12713905, 15746, 17);
            }

            this.drawHint(g, this.hintText);
            drawLiveInfo(g);
            break;
         case 5:
         case 8:
         case 9:
         default:
            break;
         case 6:
            this.resultPanel.render(g);
            break;
         case 7:
            // Covers the screen with a pattern whose level rises with fadeLevel.
            UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 0, this.fadeLevel);
            break;
         case 10:
            drawBackground(g);
            this.drawUnits(g);
            this.subScreen.paint(g);
      }

      MenuPanel.getInstance().paint(g);
      if (this.chatOpen && this.subPanel != null) {
         this.subPanel.render(g);
      } else if (this.tradeOpen && this.subPanel != null) {
         this.subPanel.render(g);
      } else {
         if (this.popup != null) {
            this.popup.render(g);
         }
      }
   }

   /**
    * Bottom hint, drawn only in phase 4, three text lines plus 4 pixels above the screen bottom.
    */
   private void drawHint(Graphics g, String text) {
      if (this.isPhaseFour()) {
         UiRenderer.drawOutlinedText(
            g,
            text,
            0,
            GameConfig.halfWidth,
            GameConfig.screenHeight - Fonts.lineHeight * 3 - 4,
            16774663,
            0,
            17
         );
      }
   }

   /**
    * Draws the notifier's message 20 pixels below the hint line whenever there is one.
    */
   private static void drawLiveInfo(Graphics g) {
      if (Notifier.getInstance().getMessage() != null) {
         UiRenderer.drawOutlinedText(
            g,
            Notifier.getInstance().getMessage(),
            0,
            GameConfig.halfWidth,
            GameConfig.screenHeight - Fonts.lineHeight * 3 - 4 + 20,
            16774663,
            0,
            17
         );
      }
   }

   /**
    * Null or empty text draws nothing. Otherwise the clip is widened to the full screen first,
    * because drawTopBar has clipped to the top area.
    */
   private static void drawOverlayText(Graphics g, String text) {
      if (text != null && !text.equals("")) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         UiRenderer.drawOutlinedText(g, text, 4, GameConfig.halfWidth, 35, 12713905, 15746, 17);
      }
   }

   /**
    * Per-frame logic: ticks the popup, moves the units once past modes 0 and 1, then runs the
    * mode's step, which may call setMode.
    */
   public final void update() {
      if (this.popup != null) {
         this.popup.onPause();
      }

      if (this.mode > 1) {
         for (int i = 0; i < this.units.length; i++) {
            this.units[i].update();
         }
      }

      switch (this.mode) {
         case 0:
            // Intro loading maps the session's load steps 1 to 7 onto progress 15 to 50. The
            // banner is shown when progress reads exactly 15, and the scene fades in once progress
            // passes 45.
            BattleScene scene = this.battleScene;
            ScreenSwitcher switcher;
            (switcher = ScreenSwitcher.getInstance()).update();
            Session.getInstance().tick();
            byte loadStep = Session.getInstance().getLoadStep();
            if (switcher.getValue() == 15) {
               scene.showBanner = true;
            }

            if (loadStep == 1) {
               switcher.setProgress(15);
            } else if (loadStep == 2) {
               switcher.setProgress(25);
            } else if (loadStep == 3) {
               switcher.setProgress(30);
            } else if (loadStep == 4) {
               switcher.setProgress(35);
            } else if (loadStep == 5) {
               switcher.setProgress(40);
            } else if (loadStep == 6) {
               switcher.setProgress(45);
            } else if (loadStep == 7) {
               switcher.setProgress(50);
            }

            if (switcher.getValue() > 45) {
               // Steps of 7 can overshoot 255. The next tick clamps the value back to exactly 255,
               // which the finish check needs.
               if (scene.fadeAlpha < 255) {
                  scene.fadeAlpha += 7;
               } else if (scene.fadeAlpha > 255) {
                  scene.fadeAlpha = 255;
               }
            }

            boolean finished;
            // The intro ends only with a full fade and progress 50, which is set at load step 7.
            if (scene.fadeAlpha == 255 && switcher.getValue() == 50) {
               finished = true;
            } else {
               // Banner animation: the two halves slide 15 pixels toward each other per tick,
               // cycling pendingFlashState through 0 to 3, until the left edge plus its width
               // reaches the right one. flashRed is then set, and the next tick clears it.
               if (scene.showBanner) {
                  if (scene.flashRed) {
                     scene.flashRed = false;
                  }

                  if (scene.ready) {
                     if (scene.leftX + scene.widths[0] < scene.rightX) {
                        scene.leftX += 15;
                        scene.rightX -= 15;
                        scene.pendingFlashState++;
                        if (scene.pendingFlashState == 4) {
                           scene.pendingFlashState = 0;
                        }
                     } else {
                        scene.ready = false;
                        scene.flashRed = true;
                     }
                  }
               }

               finished = false;
            }

            if (finished) {
               this.setMode((byte)1);
            }
            break;
         case 1:
         case 5:
         case 8:
         case 9:
         default:
            break;
         case 2:
            // The flags that end the wait depend on the request sent. 4120 waits for the handler's
            // panel and plays it in mode 4, 4128 waits for round data or a result, and 4133 waits
            // for a result or a closure.
            switch (this.pendingAction) {
               case 4120:
                  if (PacketDispatcher.getChallengeHandler().hasPanel) {
                     this.opponent = PacketDispatcher.getChallengeHandler().panel;
                     PacketDispatcher.getChallengeHandler().hasPanel = false;
                     this.opponent.ready = false;
                     this.setMode((byte)4);
                  }
                  break;
               case 4128:
                  if (PacketDispatcher.getChallengeHandler().isPending()) {
                     this.battleData = PacketDispatcher.getChallengeHandler().getTrade();
                     PacketDispatcher.getChallengeHandler().resetPending(false);
                     PacketDispatcher.getChallengeHandler().clearTrade();
                     this.setMode((byte)3);
                  }

                  // Checked after the pending test, so a result arriving in the same tick
                  // overrides the move to mode 3.
                  if (PacketDispatcher.getChallengeHandler().hasTrade) {
                     this.resultPanel = PacketDispatcher.getChallengeHandler().detail;
                     this.setMode((byte)6);
                  }
                  break;
               case 4133:
                  if (PacketDispatcher.getChallengeHandler().hasTrade) {
                     this.resultPanel = PacketDispatcher.getChallengeHandler().detail;
                     this.setMode((byte)6);
                  } else if (PacketDispatcher.getChallengeHandler().closed) {
                     this.setMode((byte)7);
                  }
            }

            // A list from the handler overrides whatever this tick chose and opens mode 10.
            if (PacketDispatcher.getChallengeHandler().entries != null) {
               this.setMode((byte)10);
            }

            if (this.commandMenu != null) {
               this.commandMenu.updateCountdown(false);
            }
            break;
         case 3:
            this.commandMenu.updateTick();
            // A result is taken only after the menu has left state 0.
            if (this.commandMenu.currentMode != 0) {
               if (PacketDispatcher.getChallengeHandler().hasTrade) {
                  this.resultPanel = PacketDispatcher.getChallengeHandler().detail;
                  this.setMode((byte)6);
               }
            }
            break;
         case 4:
            this.planner.update();
            if (PacketDispatcher.getChallengeHandler().closed) {
               getInstance().setMode((byte)7);
            }
            break;
         case 6:
            this.resultPanel.tick();
            break;
         case 7:
            // Starting from 0 in steps of 15, fadeLevel reaches exactly 255 after 17 ticks. Only
            // after that, and once the ext handler is ready, is the battle torn down.
            if (this.fadeLevel < 255) {
               this.fadeLevel += 15;
            } else if (PacketDispatcher.getExtHandler().ready) {
               // Clears the challenge handler's flags so the next battle waits from scratch, then
               // puts the player back on the handler's map with refreshed bars and cleared
               // effects.
               PacketDispatcher.getChallengeHandler().hasTrade = false;
               PacketDispatcher.getChallengeHandler().closed = false;
               PacketDispatcher.getChallengeHandler().hasPanel = false;
               PacketDispatcher.getChallengeHandler().resetPending(false);
               PlayerCharacter2 player;
               CharacterData charClass = (player = GameContext.getInstance().getPlayer()).getConfig();
               player.clearEffects();
               GameContext.getInstance().setMapId((int)PacketDispatcher.getMapHandler().mapId);
               player.refreshBars();
               // HP is computed from the config's attack fields and MP from its defense fields,
               // both through the same formula.
               int startHp = CombatFormulas.increaseWithFlat(charClass.baseAttack, charClass.attackRate, charClass.bonusAttack);
               int startMp = CombatFormulas.increaseWithFlat(charClass.baseDefense, charClass.defenseRate, charClass.bonusDefense);
               player.setCurrentHp(startHp);
               player.getStats().setHp(startHp);
               player.setCurrentMp(startMp);
               player.getStats().setMp(startMp);
               GameController.getInstance().enterState((byte)0, (byte)1);
            }
            break;
         case 10:
            if (PacketDispatcher.getChallengeHandler().hasTrade) {
               this.resultPanel = PacketDispatcher.getChallengeHandler().detail;
               this.setMode((byte)6);
            } else {
               this.subScreen.update();
            }
      }
   }

   public final void setCallback(NodeTable callback) {
      this.callback = callback;
   }

   /**
    * Searches only the list for the slot's side (below 50 or not) and returns the first unit with
    * that slot, or null.
    */
   public final BattleUnit findUnit(byte slotId) {
      if (slotId < 50) {
         for (int i = 0; i < this.frontSlots.length; i++) {
            if (this.units[this.frontSlots[i]].slot == slotId) {
               return this.units[this.frontSlots[i]];
            }
         }

         return null;
      } else {
         for (int i = 0; i < this.backSlots.length; i++) {
            if (this.units[this.backSlots[i]].slot == slotId) {
               return this.units[this.backSlots[i]];
            }
         }

         return null;
      }
   }

   /**
    * Builds one "rankColor|name" string for each slot id in the handler's flags, in order; null
    * flags give a null list. Each id is expected to match a unit.
    */
   private String[] buildRankList() {
      byte[] spectatorIds;
      if ((spectatorIds = PacketDispatcher.getChallengeHandler().flags) == null) {
         return null;
      } else {
         String[] entries = new String[spectatorIds.length];
         int i = 0;

         for (int count = entries.length; i < count; i++) {
            BattleUnit character = this.findUnit(spectatorIds[i]);
            String rankColor = String.valueOf(CharacterData.getRankColor(character.equipment.member.type));

            entries[i] = rankColor + "|" + character.equipment.member.name;
         }

         return entries;
      }
   }

   public final BattleUnit getSelectedUnit() {
      return this.findUnit(this.selectedIndex);
   }

   /**
    * Returns the kind 3 unit four slots after the player's, searched on the side of that target
    * slot, or null.
    */
   public final BattleUnit findCompanion() {
      int targetSlot;
      if ((targetSlot = this.selectedIndex + 4) < 50) {
         for (int i = 0; i < this.frontSlots.length; i++) {
            BattleUnit character;
            if ((character = this.units[this.frontSlots[i]]).slot == targetSlot && character.kind == 3) {
               return character;
            }
         }

         return null;
      } else {
         for (int i = 0; i < this.backSlots.length; i++) {
            BattleUnit character;
            if ((character = this.units[this.backSlots[i]]).slot == targetSlot && character.kind == 3) {
               return character;
            }
         }

         return null;
      }
   }

   public final void resetUnitHighlights() {
      int i = 0;

      for (int count = this.units.length; i < count; i++) {
         this.units[i].selected = false;
      }
   }

   /**
    * True when no unit has bit 32 set in its flags; an empty unit array also gives true.
    */
   public final boolean hasNoFlaggedUnits() {
      boolean none = true;
      int i = 0;

      for (int length = this.units.length; i < length; i++) {
         if ((this.units[i].flags & 32) != 0) {
            none = false;
            break;
         }
      }

      return none;
   }

   /**
    * Expects a unit with the given slot to exist.
    */
   public final void markUnit(byte slotId) {
      BattleUnit character;
      (character = this.findUnit(slotId)).marked = true;
   }

   /**
    * Draws the 34-pixel top bar only once a command menu exists. Its parts are the background band
    * and lines, the player's HP and MP bars, the overlay text, the two round-prompt frames, and
    * finally the menu itself.
    */
   private void drawTopBar(Graphics g) {
      if (this.commandMenu != null) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
         UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, 34, 4009805, 127);
         g.setColor(0);
         g.drawLine(0, 0, GameConfig.screenWidth, 0);
         g.setColor(13948116);
         g.drawLine(0, 1, GameConfig.screenWidth, 1);
         g.setColor(0);
         g.fillRect(0, 31, GameConfig.screenWidth, 3);
         g.setColor(9406567);
         g.drawLine(0, 32, GameConfig.screenWidth, 32);
         // The bars are hidden in phase 4 and when no player unit was found.
         if (!this.isPhaseFour() && this.selectedIndex >= 0) {
            BattleUnit character = getInstance().getSelectedUnit();
            drawHpBar(g, 14, 6, 51, 4, character.hp, character.maxHp);
            GameUtil.drawImageClipped(g, GraphicsUtil.hpMpImage, 2, 6, 0, 0, 12, 8);
            drawMpBar(g, 14, 15, 51, 4, character.mp, character.maxMp);
            GameUtil.drawImageClipped(g, GraphicsUtil.hpMpImage, 2, 15, 0, 8, 12, 8);
         }

         drawOverlayText(g, this.overlayText);
         // The left frame ends 17 pixels left of centre; the right one starts 23 pixels right of
         // it.
         int leftSlotX = GameConfig.halfWidth - 17 - 19;
         int rightSlotX = GameConfig.halfWidth + 17 + 6;
         GraphicsUtil.drawClipImage(g, leftSlotX, 3, 0, 0, 19, 16);
         GameUtil.drawImageFrame(g, GraphicsUtil.roundPromptImage, rightSlotX, 3, 19, 16, 0, 0, 2);
         GraphicsUtil.drawClipImage(g, leftSlotX + 16, 19, 51, 19, 5, 9);
         GraphicsUtil.drawClipImage(g, rightSlotX - 2, 19, 57, 19, 5, 9);
         this.commandMenu.paint(g);
      }
   }

   /**
    * Fills up to 51 pixels at fixed coordinates, in proportion to HP clamped to 0..max. Widths of
    * 20 or less use the low colours and draw nothing at zero HP. For example, 30/100 gives 15
    * (low) and 50/100 gives 25 (normal).
    */
   private static void drawHpBar(Graphics g, int x, int y, int w, int h, int current, int max) {
      int hp = current < 0 ? 0 : current;
      if (hp > max) {
         hp = max;
      }

      int hpWidth;
      if ((hpWidth = hp * 51 / max) * 100 < 2040) {
         if (hp > 0) {
            GameUtil.fillColoredRect(g, 16, 8, hpWidth, 1, 15934760);
            GameUtil.fillColoredRect(g, 16, 9, hpWidth + 1, 2, 16610934);
            GameUtil.fillColoredRect(g, 16, 10, hpWidth + 1, 2, 16646664);
            GameUtil.fillColoredRect(g, 16, 12, hpWidth, 1, 10356230);
         }
      } else {
         GameUtil.fillColoredRect(g, 16, 8, hpWidth, 1, 642391);
         GameUtil.fillColoredRect(g, 16, 9, hpWidth + 1, 2, 1440555);
         GameUtil.fillColoredRect(g, 16, 10, hpWidth + 1, 2, 642391);
         GameUtil.fillColoredRect(g, 16, 12, hpWidth, 1, 430161);
      }
   }

   /**
    * Uses the same 51-pixel scale for MP, clamped only at max; for example, 40/80 gives 25.
    */
   private static void drawMpBar(Graphics g, int x, int y, int w, int h, int current, int max) {
      if (current > max) {
         current = max;
      }

      int mpWidth = current * 51 / max;
      GameUtil.fillColoredRect(g, 16, 17, mpWidth, 1, 807165);
      GameUtil.fillColoredRect(g, 16, 18, mpWidth + 1, 2, 823037);
      GameUtil.fillColoredRect(g, 16, 19, mpWidth + 1, 2, 807165);
      GameUtil.fillColoredRect(g, 16, 21, mpWidth, 1, 197565);
   }

   public final int getCounter() {
      return this.counter;
   }

   public final void setCounter(int counter) {
      this.counter = counter;
   }

   public final int getTimer() {
      return this.timer;
   }

   public final void setTimer(int timer) {
      this.timer = timer;
   }

   /**
    * Phase 4 turns on the hints and the '*' cancel and hides the HP and MP bars.
    */
   public final void setPhase(byte phase) {
      this.phase = phase;
   }

   /**
    * Drawn at y 35 while the top bar is drawn; null or empty text shows nothing.
    */
   public final void setOverlayText(String text) {
      this.overlayText = text;
   }
}
