/*
 * Drives a card-slot screen as a state machine over the `state` and `phase` fields. onKey turns
 * key presses into requests on the shared InventoryState and moves to the loading state. update
 * polls that object's has* flags and chooses a dialog, prompt, slot picker or combine panel from
 * the reply. paint draws the view for the current state. It also acts as the row painter for the
 * slot list and the node renderer for the card tree. Before each request, the has* flag is cleared
 * and `phase` records the state to come back to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardCombineScreen extends Scene implements RowPainter, NodeRenderer
{
  /**
   * Mode values match the literals that onKey, update and paint assign to `state`. The `phase`
   * field holds one of them as the state to return to after a dialog.
   */
  private static final int MODE_CARD_TAB = 100;

  private static final int MODE_STATUS_TAB = 101;

  private static final int MODE_SKILL_TAB = 102;

  private static final int MODE_DIALOG = 103;

  private static final int MODE_PROMPT = 104;

  private static final int MODE_MENU = 105;

  private static final int MODE_LOAD_SLOTS = 106;

  private static final int MODE_CARD_ROOT = 107;

  private static final int MODE_EXTRA = 110;

  private static final int MODE_OPTIONS_LIST = 111;

  private int panelX;

  private int panelY;

  private int margin;

  private int panelWidth;

  private int rowGap;

  private int slotStartX;

  private int slotY;

  private int slotWidth;

  private int slotHeight;

  private int slotSpacing;

  /**
   * These arrays are parallel to `slotCardIds` and indexed by table entry. loadCardIcons replaces
   * them whenever the server's card table changes.
   */
  private Effect2 cardIcons[];

  private Effect2 cardFrames[];

  /**
   * Holds the 1-based slot number each table entry occupies. The lookup helpers compare it with a
   * 0-based slot index plus one.
   */
  private byte slotCardIds[];

  private Image cardBackImage = GraphicsUtil.loadUiImage("cardB");

  private Image cardOkImage = GraphicsUtil.loadUiImage("cardOkB");

  /**
   * While true, the next wait that needs assets will start its loads. It is set false after the
   * loads are started and back to true once they finish. The card-tab, footer and detail waits
   * share it, so only one of them may be in progress at a time.
   */
  private boolean initialized = true;

  private Image magicCardImage = GraphicsUtil.loadUiImage("magicCard");

  /**
   * Cursor over the slot row. It wraps within 0..6, and requests send it as cursorIndex + 1.
   */
  private byte cursorIndex;

  private String equippedLabel = "(\u5df2\u88c5\u5907)";

  private String openLabel = "Ch\u01b0a m\u1edf";

  private String unavailableLabel = "Kh\u00f4ng \u0111\u01b0\u1ee3c trang b\u1ecb";

  private String combineRewardLabel = "Ph\u1ea7n th\u01b0\u1edfng k\u1ebft h\u1ee3p th\u1ebb";

  private String levelRequirementLabel = "C\u1ea5p y\u00eau c\u1ea7u:";

  private String extraAttributesLabel = "C\u00e1c thu\u1ed9c t\u00ednh b\u1ed5 sung:";

  private String materialRequirementLabel = "Y\u00eau c\u1ea7u v\u1eadt li\u1ec7u t\u1ed5ng h\u1ee3p:";

  private InventoryState gameState = PacketDispatcher.getGroupHandler();

  private TreeMenu cardTree;

  private PopupFrame popupFrame;

  private Effect2 previewA;

  private Effect2 previewB;

  private TextBlock rewardBlock;

  private TextBlock requirementBlock;

  private MessageBox combineMessage;

  private MessageBox materialMessage;

  private TextPanel summaryPanel;

  private int previewX;

  private int previewY;

  private int previewButtonX;

  private int textY;

  private int textBlockWidth;

  private int requirementX;

  private int requirementY;

  private int requirementWidth;

  private int centerWidth;

  private int combineY;

  private int materialY;

  /**
   * The card id chosen in the tree. Later requests (sell, buy) and isActivated in the combine
   * panel reuse it.
   */
  private int pendingCardId;

  private BorderedList slotList;

  private MessageBox extraInfoBox;

  private int extraX;

  private int extraY;

  /**
   * The option list opened after a confirm from the slot row. Index 0 sends a split request and
   * index 1 a stack request.
   */
  private String actionLabels[] = {"M\u1eb7c", "g\u1ee1 th\u1ebb"};

  /**
   * Tree scroll offset and cursor are saved here when a card is opened, so that leaving the
   * combine panel can put the tree back where it was.
   */
  private int pendingSlot;

  private int pendingIndex;

  /**
   * Loads at most one missing asset per call and reports false until every icon and frame is
   * loaded with a non-null image. update therefore calls it once per frame until it succeeds. Any
   * exception also yields false, so the wait simply continues.
   */
  private boolean areCardIconsLoaded()
  {
    try
    {
      for (int i = 0; i < cardIcons.length; i++)
      {
        if (!cardIcons[i].isLoaded())
        {
          cardIcons[i].load();
          return false;
        }
        if (cardIcons[i].getImage() == null)
          return false;
      }

      for (int i = 0; i < cardFrames.length; i++)
      {
        if (!cardFrames[i].isLoaded())
        {
          cardFrames[i].load();
          return false;
        }
        if (cardFrames[i].getImage() == null)
          return false;
      }

      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
    }return false;
  }

  /**
   * Works the same way as areCardIconsLoaded, but for the two preview effects of the opened card.
   */
  private boolean arePreviewIconsLoaded()
  {
    try
    {
      if (!previewA.isLoaded()) {
        previewA.load();
        return false;
      }
      if (!previewB.isLoaded()) {
        previewB.load();
        return false;
      }
      if ((previewA.getImage() == null) || (previewB.getImage() == null))
      {
        return false;
      }
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
    }return false;
  }

  /**
   * Starts the screen by sending the first request. Clearing hasMatrix afterwards means update
   * waits in MODE_CARD_TAB for a fresh reply instead of acting on an old one.
   */
  public final void init()
  {
    UiRenderer.setData(StatAllocScreen.KEY_CODES);
    UiRenderer.setPageIndex(4);
    gameState.sendDelete(0);
    gameState.hasMatrix = false;
    state = 100;
  }

  /**
   * Every branch that sends a request clears the matching has* flag first and then enters
   * MODE_LOAD_SLOTS, where update waits for that flag to be set again.
   */
  public final void onKey(int i)
  {
    switch (state)
    {
    case MODE_SKILL_TAB:
      KeyResult keyResult = UiRenderer.keyAction(i);
      if (keyResult.code == 1)
      {
        pop();
      }
      else if (keyResult.code == 0)
      {
        // Key values 101 and 97 both move to the slot row; 98 opens a BattlefieldScreen instead.
        if ((keyResult.value == 101) || (keyResult.value == 97))
        {
          state = 101;
        }
        else if (keyResult.value == 98)
        {
          forward(new BattlefieldScreen((byte)0));
        }
      }
      break;
    case MODE_STATUS_TAB:
      switch (i)
      {
      case 22:
        state = 102;
        break;
      case 3:
        state = 102;
        break;
      // Keys 21 and 5 both query the slot under the cursor. `phase` remembers the slot row so the
      // reply's dialog can come back to it.
      case 21:
      case 5:
        gameState.hasSub = false;
        gameState.sendDrop((byte)(cursorIndex + 1), 0);
        phase = state;
        state = 106;
        break;
      case 0:
        // Wraps left past slot 0 to slot 6 and right past slot 6 to slot 0, a fixed range of seven
        // slots that does not depend on matrixSize.
        cursorIndex = (byte)(cursorIndex - 1 < 0 ? 6 : cursorIndex - 1);
        break;
      case 2:
        cursorIndex = (byte)(cursorIndex + 1 > 6 ? 0 : cursorIndex + 1);
        break;
      case 1:
        state = 110;
      }
      break;
    case MODE_DIALOG:
      keyResult = MessageBox.getInstance().handleKey2(i);
      // Confirm and cancel both close the dialog. A dialog raised from the slot picker (phase 111)
      // returns to the slot row rather than to the picker.
      if ((keyResult.code == 1) || (keyResult.code == 0))
      {
        state = phase;
        if (phase == 111)
          state = 101;
        phase = -1;
      }
      break;
    case MODE_PROMPT:
      keyResult = MessageBox.getSecondaryInstance().handleKey2(i);
      if (keyResult.code == 1)
      {
        state = phase;
        phase = -1;
      }
      else if (keyResult.code == 0)
      {
        // The prompt's meaning comes from `phase`. From the combine panel, confirming sends a buy
        // for the pending card and waits on hasGrid. From the slot row, confirming opens the
        // action menu.
        if (phase == 107)
        {
          gameState.sendBuy(pendingCardId, 0);
          gameState.hasGrid = false;
          state = 106;
        }
        else if (phase == 101)
        {
          OptionMenu menu1 = OptionMenu.getInstance();
          String[] labels = actionLabels;
          menu1.show(labels, -1, -1);
          state = 105;
        }
      }
      break;
    case MODE_MENU:
      keyResult = OptionMenu.getInstance().handleKey2(i);
      // Cancelling the menu returns to the prompt beneath it, which is still showing because paint
      // draws it under the menu.
      if (keyResult.code == 1)
      {
        state = 104;
      }
      else if (keyResult.code == 0)
      {
        if (keyResult.value == 0)
        {
          gameState.hasHint = false;
          gameState.sendSplit((byte)(cursorIndex + 1), 0);
          state = 106;
        }
        else if (keyResult.value == 1)
        {
          gameState.hasExtra = false;
          gameState.sendStack((byte)(cursorIndex + 1), 0);
          state = 106;
        }
      }
      break;
    case MODE_CARD_ROOT:
      if (i == 22)
      {
        // restore the tree position saved when the card was opened
        cardTree.cursor = pendingIndex;
        cardTree.setScrollOffset(pendingSlot);
        state = 110;
      }
      else if ((i == 21) || (i == 5))
      {
        // A sell request is sent only for a card not yet activated. For an activated card the key
        // does nothing.
        if (!isActivated(pendingCardId))
        {
          gameState.sendSell(pendingCardId, 0);
          gameState.hasBadge = false;
          phase = state;
          state = 106;
        }
      }
      else
      {
        // Any other key goes to the material message box, presumably to scroll it.
        materialMessage.handleKey2(i);
      }
      break;
    case MODE_EXTRA:
      // The key with code 3 on the first row at scroll offset zero leaves the tree and goes back
      // to the slot row, before the tree itself sees the key.
      if ((cardTree.getScrollOffset() == 0) && (cardTree.cursor == 0) && (i == 3))
      {
        state = 101;
        break;
      }
      keyResult = cardTree.handleKey2(i);
      if (keyResult.code == 1)
      {
        state = 101;
      }
      else if (keyResult.code == 0)
      {
        // Group header rows are built with an empty label and no parent. Selecting one does
        // nothing here, so only card rows send a request.
        if ((cardTree.findCursorNode().getLabel() != null) && 
          (cardTree.findCursorNode().getLabel().length() == 0) && (cardTree.findCursorNode().getParent() == null)) {
          return;
        }

        pendingIndex = cardTree.cursor;
        pendingSlot = cardTree.getScrollOffset();
        pendingCardId = keyResult.value;
        gameState.sendRepair(keyResult.value, 0);
        gameState.hasDetail = false;
        phase = state;
        state = 106;
      }
      break;
    case MODE_OPTIONS_LIST:
      keyResult = slotList.handleKey(i);
      if (keyResult.code == 1)
        state = 101;
      else if (keyResult.code == 0)
      {
        gameState.hasFooter = false;
        // The request carries both the 1-based slot number and the server slot id of the
        // highlighted list row.
        gameState.sendSwap((byte)(cursorIndex + 1), gameState.slotIds[slotList.getCursorIndex()], 0);
        phase = state;
        state = 106;
      }
      break;
    default:
      break;
    }
  }

  public final void update()
  {
    switch (state)
    {
    case MODE_CARD_TAB:
      // Layout is computed once the first reply arrives. The first pass starts the icon loads and
      // builds the tree; later frames only poll the loads.
      if (gameState.hasMatrix)
      {
        if (initialized)
        {
          panelX = 10;
          panelY = 25;
          margin = 5;
          panelWidth = (GameConfig.screenWidth - (margin << 1));
          rowGap = 4;
          slotWidth = cardBackImage.getWidth();
          slotHeight = cardBackImage.getHeight();
          // Splits the width left over by the slot images into sevenths. For example, with a
          // screen width of 240, panelWidth is 230; with 7 slots 26 wide, (230 - 182) / 7 = 6.
          // Slots then start at x = 5 + 6 = 11 and repeat every 32 pixels.
          slotSpacing = ((panelWidth - gameState.matrixSize * slotWidth) / 7);
          slotStartX = (margin + slotSpacing);
          slotY = (panelY + rowGap + 14);
          loadCardIcons();
          buildItemList();
          initialized = false;
        }

        if ((!initialized) && (areCardIconsLoaded()))
        {
          initialized = true;
          gameState.hasMatrix = false;
          state = 102;
        }
      }
      break;
    case MODE_LOAD_SLOTS:
      // Only one reply flag is handled per frame, checked in this fixed order. A later flag waits
      // until the earlier ones are clear.
      if (gameState.hasSub)
      {
        gameState.hasSub = false;
        // subKind -1 shows an error text, 1 shows a confirm prompt describing the slot, and 2
        // opens the slot picker.
        if (gameState.subKind == -1)
        {
          MessageBox.getInstance().showText(gameState.subText);
          state = 103;
        }
        else if (gameState.subKind == 1)
        {
          StringBuffer buffer = new StringBuffer();
          // subCode is 1-based, so subtracting one selects the rarity colour, e.g. subCode 3 gives
          // getRarityColor(2).
          buffer.append(gameState.subInfo.describeWithTitle(gameState.subName, getRarityColor((byte)(gameState.subCode - 1)), 10079487));

          if (gameState.infoKind == 0)
          {
            buffer.append(TextBlock.colorText(16759554, combineRewardLabel));
            // "/m" is the same line separator that TextBlock.split breaks text on later in this
            // method.
            buffer.append("/m");
            buffer.append(gameState.infoDetail.describeWithTitle(new StringBuffer(String.valueOf(gameState.infoText)).append(":").toString(), 1622538, 16759554));
          }
          MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
          state = 104;
        }
        else if (gameState.subKind == 2) {
          openSlotPicker();
        }
      }
      else if (gameState.hasHint)
      {
        gameState.hasHint = false;
        if (gameState.hintKind == 0) {
          openSlotPicker();
        } else if (gameState.hintKind == -1) {
          MessageBox.getInstance().showText(gameState.hintText);
          state = 103;
        }
      }
      else if (gameState.hasFooter)
      {
        if (initialized)
        {
          // The icons are reloaded only when footerKind is 0. Otherwise the wait below just checks
          // the arrays already loaded.
          if (gameState.footerKind == 0) {
            loadCardIcons();
          }
          initialized = false;
        }

        if ((!initialized) && (areCardIconsLoaded()))
        {
          initialized = true;
          gameState.hasFooter = false;
          MessageBox.getInstance().showText(gameState.footerText);
          state = 103;
        }
      }
      else if (gameState.hasDetail)
      {
        if (initialized)
        {
          // Both preview image names are built from the reply ids plus the first image suffix, in
          // the same way as loadCardIcons.
          previewA = new Effect2(true, (byte)10, new StringBuffer(String.valueOf(gameState.detailA)).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
          previewA.load();
          previewB = new Effect2(true, (byte)10, new StringBuffer(String.valueOf(gameState.detailB)).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
          previewB.load();
          initialized = false;
        }

        if ((!initialized) && (arePreviewIconsLoaded()))
        {
          initialized = true;
          gameState.hasDetail = false;
          popupFrame = new PopupFrame();
          // If the preview image can't be read, the frame is left without content and the panel is
          // still built.
          try
          {
            ImageFrame imageFrame = new ImageFrame();
            imageFrame.region = new Rect(0, 0, previewA.getImage()
              .getWidth(), previewA.getImage().getHeight());
            imageFrame.image = previewA.getImage();
            popupFrame.setContent(imageFrame);
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }

          summaryPanel = new TextPanel();
          StringBuffer buffer = new StringBuffer();
          buffer.append("theo").append(GameConfig.leftSoftKeyLabel)
            .append("ho\u1eb7c").append(GameConfig.centerKeyLabel)
            .append("Th\u1ebb t\u1ed5ng h\u1ee3p");
          summaryPanel.setText(buffer.toString());

          previewX = 16;
          previewY = popupFrame.marginY + 15;
          previewButtonX = (previewX + cardOkImage.getWidth());
          // Centres two text lines against the OK image. For example, with an image 48 high and
          // lineHeight 14, textY = previewY + (48 - 28) / 2 = previewY + 10.
          textY = (previewY + (cardOkImage.getHeight() - (Fonts.lineHeight << 1)) / 2);
          textBlockWidth = (GameConfig.screenWidth - previewButtonX);
          rewardBlock = TextBlock.create(gameState.detailC, Fonts.font, textBlockWidth);

          requirementX = (previewX + 5);
          // The requirement text starts below whichever is lower: the image or the wrapped reward
          // text.
          requirementY = Math.max(previewY + cardOkImage.getHeight(), textY + rewardBlock.getLineCount() * Fonts.lineHeight);
          requirementWidth = (GameConfig.screenWidth - requirementX - 5);

          StringBuffer buffer1 = new StringBuffer();
          buffer1
            .append("Nhu c\u1ea7u t\u1ed5ng h\u1ee3p")
            .append(TextBlock.colorText(16579725, gameState.detailD))
            .append("C\u1ea5p \u0111\u1ed9, thu\u1ed9c t\u00ednh b\u1ed5 sung:");
          buffer1.append("/m");
          requirementBlock = TextBlock.create(buffer1.toString(), Fonts.font, requirementWidth);

          combineY = (requirementY + requirementBlock.getLineCount() * Fonts.lineHeight);

          centerWidth = gameState.detailInfo.maxTextWidth();

          combineMessage = new MessageBox();
          combineMessage.showAt(gameState.detailInfo.describeLines(10079487), (byte)-1, 16777215, GameConfig.halfWidth - centerWidth / 2 - 1, combineY, Fonts.lineHeight * gameState.detailInfo.getCount());

          // The materials box begins one blank line below the combine lines. paintCombinePanel
          // puts its heading in that gap.
          materialY = (combineY + Fonts.lineHeight * gameState.detailInfo.getCount() + Fonts.lineHeight);

          materialMessage = new MessageBox();

          String strings[] = TextBlock.split(gameState.detailE, "/m");
          // Widens centerWidth to the widest material line, so the box is centred over the longer
          // of the attribute and material texts.
          for (int i = 0; i < strings.length; i++)
          {
            TextBlock textBlock = TextBlock.create(strings[i]);
            centerWidth = Math.max(centerWidth, textBlock.getWidth());
          }
          // The box fills the space down to the screen bottom, minus a 20 + lineHeight/2 strip
          // kept free at the foot.
          materialMessage.showAt(gameState.detailE, (byte)-1, 16777215, GameConfig.halfWidth - centerWidth / 2 - 1, materialY, GameConfig.screenHeight - materialY - (20 + Fonts.lineHeight / 2));

          state = 107;
        }
      }
      else if (gameState.hasBadge)
      {
        gameState.hasBadge = false;
        if (gameState.badgeKind == -1)
        {
          MessageBox.getInstance().showText(gameState.badgeText);
          state = 103;
        }
        else if (gameState.badgeKind == 0)
        {
          // With badgeKind 0, badgeCode 1 asks for confirmation (phase is still the combine panel,
          // so confirming sends the buy), and badgeCode 0 only shows the text.
          if (gameState.badgeCode == 1)
          {
            MessageBox.getSecondaryInstance().showConfirm(gameState.badgeText);
            state = 104;
          }
          else if (gameState.badgeCode == 0)
          {
            MessageBox.getInstance().showText(gameState.badgeText);
            state = 103;
          }
        }

      }
      else if (gameState.hasGrid)
      {
        gameState.hasGrid = false;
        // On success, the card is marked activated locally and the icons and tree are rebuilt. The
        // dialog then returns to the combine panel, which now shows it as activated.
        if (gameState.gridKind == 0) {
          markActivated(pendingCardId);
          loadCardIcons();
          buildItemList();
        }
        MessageBox.getInstance().showText(gameState.gridText);
        state = 103;
      }
      else if (gameState.hasExtra)
      {
        gameState.hasExtra = false;
        MessageBox.getInstance().showText(gameState.extraText);
        if (gameState.extraKind == 0) {
          loadCardIcons();
        }
        state = 103;
      }
      break;
    default:
      break;
    }
  }

  private void openSlotPicker()
  {
    // The list shows slotCount rows, three at a time, each lineHeight + 6 high. The height used
    // for centring adds 20 pixels and four text lines, which buildes room below for the attribute
    // box.
    slotList = new BorderedList();
    int height = (Fonts.lineHeight + 6) * 3 + 20 + (
      Fonts.lineHeight << 2);
    int width = Fonts.charWidth * 10 + 10;
    slotList.init(gameState.slotCount, GameConfig.halfWidth - width / 2, (GameConfig.panelHeight - height) / 2, Fonts.lineHeight + 6, 3, true, false, false);
    slotList.setItemPainter(this);
    extraX = slotList.getX();
    // The attribute box sits 20 pixels plus one line below the list's bottom edge. paintRow draws
    // its heading one line above extraY.
    extraY = (Fonts.lineHeight + (slotList.getY() + slotList.getTotalSize() + 20));
    state = 111;
  }

  /**
   * Replaces all three arrays from the current table and starts every load at once. Images may
   * still be null while painting; paintSlots then draws a filled rectangle in place of the icon.
   */
  private void loadCardIcons()
  {
    slotCardIds = new byte[gameState.tableCount];
    cardIcons = new Effect2[gameState.tableCount];
    cardFrames = new Effect2[gameState.tableCount];
    for (int i = 0; i < gameState.tableCount; i++)
    {
      slotCardIds[i] = gameState.tableKinds[i];

      cardIcons[i] = new Effect2(true, (byte)10, new StringBuffer(String.valueOf(gameState.tableNamesC[i])).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
      cardIcons[i].load();

      cardFrames[i] = new Effect2(true, (byte)10, new StringBuffer(String.valueOf(gameState.tableNamesB[i])).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
      cardFrames[i].load();
    }
  }

  /**
   * Builds one root per group with an empty label, so draw renders the root as a sprite, and adds
   * one child per card. cellCol carries the group index for sprite choice and rarity colour.
   */
  private void buildItemList()
  {
    cardTree = new TreeMenu(26, slotStartX, 4, slotY + slotHeight + rowGap, rowGap, 20 + Fonts.lineHeight / 2);

    cardTree.setNodeStyle(this);

    for (int i = 0; i < gameState.groupTotal; i++)
    {
      GridCell root = new GridCell("", true, gameState.groupKinds[i], 0);

      root.cellCol = ((byte)i);

      for (int j = 0; j < gameState.groupSizes[i]; j++)
      {
        GridCell child = new GridCell(gameState.groupNames[i][j], true, gameState.groupIds[i][j], gameState.groupFlags[i][j]);

        child.cellCol = ((byte)i);
        root.addChild(child);
      }
      // Called once per group, so the tree is given each group root in turn.
      cardTree.setRoot(root);
    }
  }

  public final void paint(Graphics g)
  {
    switch (state) {
    case MODE_CARD_TAB:
      UiRenderer.drawTabs(g, true);
      UiRenderer.drawLoading(g);
      break;
    case MODE_CARD_ROOT:
      paintCombinePanel(g);
      break;
    case MODE_EXTRA:
      paintSlots(g);
      break;
    case MODE_STATUS_TAB:
    case MODE_SKILL_TAB:
      paintSlots(g);
      break;
    case MODE_DIALOG:
      paintSlots(g);
      MessageBox.getInstance().paint(g);
      break;
    case MODE_PROMPT:
      paintSlots(g);
      MessageBox.getSecondaryInstance().paint(g);
      break;
    case MODE_MENU:
      paintSlots(g);
      MessageBox.getSecondaryInstance().paint(g);
      OptionMenu.getInstance().paint(g);
      break;
    case MODE_LOAD_SLOTS:
      paintSlots(g);
      UiRenderer.drawLoading(g);
      break;
    case MODE_OPTIONS_LIST:
      paintSlots(g);
      // paint can run before openSlotPicker has created the list, hence the null check.
      if (slotList != null) {
        slotList.paintFrame(g, true);
      }

      break;
    }
  }

  private void paintCombinePanel(Graphics g)
  {
    popupFrame.drawFrameFull(g, false);

    GameUtil.fillColoredRect(g, popupFrame.marginX - 2, popupFrame.marginY + 9, popupFrame.innerWidth + 4, popupFrame.innerHeight - 8, 3285309);

    summaryPanel.paint(g);

    if (isActivated(pendingCardId))
      GraphicsUtil.drawSmallButton(g, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3);
    else
      GraphicsUtil.placeholder();
    GameUtil.setClipScreen(g);

    if (previewB.getImage() != null) {
      g.drawImage(previewB.getImage(), previewX, previewY, 20);
    }
    g.drawImage(cardOkImage, previewX - 1, previewY - 2, 20);
    rewardBlock.draw(g, previewButtonX, textY, Fonts.lineHeight, 16777215);

    requirementBlock.draw(g, requirementX, requirementY, Fonts.lineHeight, 16777215);

    combineMessage.paintAt(g, combineMessage.getTop(), false);

    GameUtil.drawStringColored(g, materialRequirementLabel, requirementX, materialY - Fonts.lineHeight, 20, 16777215);

    materialMessage.paintAt(g, materialMessage.getTop(), false);
  }

  private void paintSlots(Graphics g)
  {
    // While the combine panel is the return state, dialogs and prompts are drawn over it and not
    // over the slot row.
    if (phase == 107)
    {
      paintCombinePanel(g);
      return;
    }

    UiRenderer.drawTabs(g, state == 102);

    cardTree.paintBox(g);

    g.setColor(0);
    // Separator line drawn just below the slot row, at the same y where the tree starts.
    g.drawLine(margin + 10, slotY + slotHeight + rowGap, margin + panelWidth - 10, slotY + slotHeight + rowGap);

    for (byte i = 0; i < gameState.matrixSize; i = (byte)(i + 1))
    {
      // Value 0 marks a slot that can hold a card. Its equipped icon is drawn, or a 32x45 filled
      // box if no icon image is available.
      if (gameState.matrixData[i] == 0)
      {
        if (getCardIcon(i) != null)
          GameUtil.drawImageClipped(g, getCardIcon(i), slotStartX + i * (slotWidth + slotSpacing) + 1, slotY + 2, 0, 0, getCardIcon(i).getWidth(), getCardIcon(i).getHeight());
        else {
          GameUtil.fillColoredRect(g, slotStartX + i * (slotWidth + slotSpacing) + 1, slotY + 2, 32, 45, 8811912);
        }

      }

      // Slots with a value of 0 or below get the OK frame, except -1. Slots with -1 or any
      // positive value get the card-back frame.
      if ((gameState.matrixData[i] <= 0) && (gameState.matrixData[i] != -1))
        GameUtil.drawImageClipped(g, cardOkImage, slotStartX + i * (slotWidth + slotSpacing), slotY, 0, 0, cardOkImage.getWidth(), cardOkImage.getHeight());
      else
        GameUtil.drawImageClipped(g, cardBackImage, slotStartX + i * (slotWidth + slotSpacing), slotY, 0, 0, cardBackImage.getWidth(), cardBackImage.getHeight());
    }
    if (state == 101)
    {
      GraphicsUtil.drawItemsBox(g, slotStartX + cursorIndex * (slotWidth + slotSpacing), slotY, slotWidth, slotHeight);

      int color = 16777215;
      StringBuffer buffer = new StringBuffer();

      // Tooltip text: the equipped card's name in its group colour, the unavailable label for an
      // empty usable slot, the open label for -1, or a text containing the slot's positive value.
      if (gameState.matrixData[cursorIndex] == 0)
      {
        if (hasCard(cursorIndex))
        {
          buffer.append(getCardName(cursorIndex));
          color = getRarityColor(findGroupIndex(getCardValue(cursorIndex)));
        }
        else
        {
          buffer.append(unavailableLabel);
        }
      }
      else if (gameState.matrixData[cursorIndex] == -1)
      {
        buffer.append(openLabel);
      }
      else {
        buffer.append("T\u00ednh \u0111\u1ea7y \u0111\u1ee7").append(gameState.matrixData[cursorIndex])
          .append("b\u1eadt l\u00ean");
      }

      int x = slotStartX + cursorIndex * (slotWidth + slotSpacing) + 1 + slotWidth;
      int y = slotY + 2 + slotHeight - Fonts.lineHeight;

      int width = Fonts.font.stringWidth(buffer.toString()) + 4;
      int height = Fonts.lineHeight + 2;

      // Keeps the tooltip on screen. For example, with screen width 240, slot 6 at x 11 + 6*32 + 1
      // + 26 = 230 and a text box 50 wide, the box ends at 280, so x is clamped to 190.
      if (x + width > GameConfig.screenWidth)
      {
        x = GameConfig.screenWidth - width;
      }

      GraphicsUtil.drawNewBoxFrame(g, x, y, width, height);
      GameUtil.fillColoredRect(g, x + 2, y + 2, width - 4, height - 4, 0);

      GameUtil.drawStringDefault(g, buffer.toString(), x + 2, y + 1, color);
    }

    GraphicsUtil.drawScoreBar(g, panelX, panelY, gameState.extraCounter, gameState.finalByte);

    UiRenderer.drawMenuHint(g);
  }

  /**
   * Returns the icon of the first table entry whose slot number is i + 1, or null when no card
   * occupies slot i. The three helpers below search in the same way.
   */
  private Image getCardIcon(byte i)
  {
    for (byte j = 0; j < slotCardIds.length; j = (byte)(j + 1))
    {
      if (slotCardIds[j] == i + 1)
        return cardIcons[j].getImage();
    }
    return null;
  }

  private String getCardName(byte i)
  {
    for (byte j = 0; j < slotCardIds.length; j = (byte)(j + 1))
    {
      if (slotCardIds[j] == i + 1)
        return gameState.tableNamesA[j];
    }
    return null;
  }

  private int getCardValue(byte i)
  {
    for (byte j = 0; j < slotCardIds.length; j = (byte)(j + 1))
    {
      if (slotCardIds[j] == i + 1)
        return gameState.tableIds[j];
    }
    return 0;
  }

  private boolean hasCard(byte i)
  {
    for (byte j = 0; j < slotCardIds.length; j = (byte)(j + 1))
    {
      if (slotCardIds[j] == i + 1)
        return true;
    }
    return false;
  }

  /**
   * Returns the first group containing the id. An unknown id yields group 0 and so the default
   * colour.
   */
  private byte findGroupIndex(int i)
  {
    for (byte b = 0; b < gameState.groupTotal; b = (byte)(b + 1))
    {
      for (int j = 0; j < gameState.groupSizes[b]; j++)
      {
        if (gameState.groupIds[b][j] != i) continue; return b;
      }
    }
    return 0;
  }

  /**
   * Only the first occurrence of the id is checked; its flag must be exactly 1.
   */
  private boolean isActivated(int i)
  {
    for (byte b = 0; b < gameState.groupTotal; b = (byte)(b + 1))
    {
      for (int j = 0; j < gameState.groupSizes[b]; j++)
      {
        if (gameState.groupIds[b][j] != i)
          continue;
        if (gameState.groupFlags[b][j] != 1) return false; return true;
      }
    }
    return false;
  }

  /**
   * Sets the flag on the first occurrence only, matching the way isActivated reads it.
   */
  private void markActivated(int i)
  {
    for (byte b = 0; b < gameState.groupTotal; b = (byte)(b + 1))
    {
      for (int j = 0; j < gameState.groupSizes[b]; j++)
      {
        if (gameState.groupIds[b][j] != i)
          continue;
        gameState.groupFlags[b][j] = 1;
        return;
      }
    }
  }

  /**
   * Indices 0 to 3 select a colour; any other index, including -1 from a zero code, keeps the same
   * default as index 0.
   */
  private static int getRarityColor(byte b)
  {
    int i = 16777215;
    switch (b)
    {
    case 0:
      i = 16777215;
      break;
    case 1:
      i = 16579725;
      break;
    case 2:
      i = 9777405;
      break;
    case 3:
      i = 16759554;
    }

    return i;
  }

  /**
   * Paints one tree row. The highlight spans the full tree width plus padding, and is drawn only
   * while the tree has focus (state 110).
   */
  public final void draw(Graphics g, int x, int y, boolean selected, TreeNode node)
  {
    int rowHeight = cardTree.getRowSpacing();

    int i = cardTree.getLeft() - cardTree.highlightPadding;
    int j = cardTree.getWidth() + (cardTree.highlightPadding << 1);
    int indentWidth = 24;
    int textX = x + indentWidth;

    if ((selected) && (state == 110)) {
      GameUtil.fillColoredRect(g, i + 1, y + 1, j - 2, rowHeight - 2, 6311019);
    }

    // Rows that are not group headers show their label. The label takes the group's rarity colour
    // when the node index is 1, and a fixed colour otherwise.
    if ((node.getLabel() == null) || (node.getLabel().length() != 0) || (node.getParent() != null))
    {
      int k = getRarityColor(((GridCell)node).cellCol);

      GameUtil.drawStringColored(g, node.getLabel(), textX, y + (cardTree.getRowSpacing() - Fonts.lineHeight) / 2, 20, node.getIndex() == 1 ? k : 11250603);

      int cardId = node.getLevel();
      boolean equipped = isCardEquipped(cardId);
      if (equipped)
      {
        // The equipped tag is placed 10 pixels after the label's measured width.
        int textWidth = textX + 10 + Fonts.stringWidth(node.getLabel(), Fonts.font);
        GameUtil.drawStringDefault(g, equippedLabel, textWidth, y + (cardTree.getRowSpacing() - Fonts.lineHeight) / 2, 1622538);
      }
    }
    else
    {
      // Header rows draw one 42x20 cell of the sprite sheet, two cells per sprite row. For
      // example, cellCol 3 gives source x 3 % 2 * 41 = 41 and source y 3 / 2 * 20 = 20.
      GameUtil.drawImageClipped(g, magicCardImage, x, y + 3, ((GridCell)node).cellCol % 2 * 41, ((GridCell)node).cellCol / 2 * 20, 42, 20);
    }

    if (node.getFirstChild() != null)
      GameUtil.drawImageClipped(g, magicCardImage, x - cardTree.highlightPadding, y + 6, node.isExpanded() ? 11 : 0, 39, 11, 11);
  }

  /**
   * A card counts as equipped when its id appears anywhere in the current table ids.
   */
  private boolean isCardEquipped(int cardId)
  {
    for (int i = 0; i < gameState.tableIds.length; i++)
    {
      if (cardId == gameState.tableIds[i])
        return true;
    }
    return false;
  }

  public final void paintRow(Graphics g, int index, int x, int y)
  {
    // Anchor 17 is the MIDP HCENTER | TOP combination, so the name is centred across the list
    // width.
    GameUtil.drawStringColored(g, gameState.slotNames[index], x + slotList.getListWidth() / 2, y, 17, getRarityColor((byte)(gameState.slotKinds[index] - 1)));

    if (index == slotList.getCursorIndex())
    {
      // Only the cursor row draws the attribute box. The box is rebuilt from that slot's info each
      // time the row is painted, so it follows the cursor.
      GameUtil.drawStringDefault(g, extraAttributesLabel, extraX, extraY - Fonts.lineHeight, 16777215);

      centerWidth = gameState.slotInfos[index].maxTextWidth();

      extraInfoBox = new MessageBox();
      extraInfoBox.showAt(gameState.slotInfos[index].describeLines(10079487), (byte)-1, 16777215, GameConfig.halfWidth - centerWidth / 2 - 1, extraY, GameConfig.screenHeight - extraY);

      extraInfoBox.paintAt(g, extraInfoBox.getTop(), false);
    }
  }
}
