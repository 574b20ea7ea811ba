/*
 * Shop purchase flow on the mall session: a tab bar, an item grid, a detail box, a choice of
 * payment and, for some items, a quantity. init requests the summary and the item groups and waits
 * in 106. update turns the group for the current tab into a ShopItemList, and a later purchase
 * reply into a message. Keys walk 102 → 101 → 104 → 105 (→ 108) → 106. onKey, paint and the
 * helpers all switch on the same state byte, and backing out returns one step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopPurchaseScreen extends Scene {

	public ShopPurchaseScreen() {}
    
    /**
     * Passed to UiRenderer.setData in init.
     */
    private final byte[] keyBindings = {107, 108, -3, 110};
	private static final String LANG_STR_001="Giá gốc:";

    protected final void onKeyPressed(int key) {
        KeyResult result = UiRenderer.keyAction(key);
        if(result.code == 0) {
            // Tab-bar results: 'a' or 'e' enter the grid. 'b' and 'c' rebuild the grid from the
            // group at the now-current tab, since showItemView(false) reads
            // UiRenderer.getPageIndex.
            if(result.value == 'a' || result.value == 'e') {
                currentView.setHeaderVisible(true);
                state = LANG_STATE_003;
            }
            else if(result.value == 'c') {
                showItemView(false);
            }
            else if(result.value == 'b') {
                showItemView(false);
            }
        }
        else if(result.code == 1) {
        	pop();
        }
    }

    public final void pop() {
        // Drops the session's groups before leaving, so a later visit starts without this visit's
        // lists.
        session.groupSizes = null;
        session.groups = null;
        super.pop();
    }
    
    private static final byte LANG_STATE_001 = 105;
    private static final byte LANG_STATE_003 = 101;
    private GroupMessage session;
    private ItemScreen currentView;
    private ItemList itemList;
    private TextPanel hintBanner;
    private byte detailStep;
    private static final byte LANG_STATE_004 = 102;
    private static final byte LANG_STATE_005 = 103;
    private static final byte LANG_STATE_006 = 104;
    private static final byte LANG_STATE_007 = 106;
    private static final byte LANG_STATE_008 = 108;
    /**
     * Purchase tags kept in the same order as the option-menu labels; the menu's result index is
     * looked up here.
     */
    private byte[] purchaseTypes;
    private byte chosenType;
    private static final byte LANG_TAG_BUY = 1;
	private static final byte LANG_TAG_AUGMENT = 3;
	
    private void showItemView(boolean flag) {
        if(flag) {
            // Each flag is cleared just before its request, so update reacts only to the matching
            // reply; the grid is built once hasGroups arrives.
            session.hasNames = false;
            session.requestSummary();
            session.hasGroups = false;
            session.requestInfo();
            state = LANG_STATE_007;
        } else {
            session.hasGroups = false;
            // The list comes from session.groups indexed by the current tab, so the groups must
            // already be loaded.
            itemList = session.groups[UiRenderer.getPageIndex()];
            currentView = new ShopItemList(this, itemList, true);
            currentView.setHeaderVisible(false);
            state = LANG_STATE_004;
        }
    }

    protected final void onInfoKey(int key) {
        KeyResult result = currentView.handleKey(key);
        if(result.code == 0) {
            StatusEffect effect = (StatusEffect)itemList.get(currentView.getSelectedIndex());
            MessageBox box = MessageBox.getSecondaryInstance();
            StringBuffer buffer = new StringBuffer();
            buffer.append(effect.item.getName());
            // The detail text joins parts with the /m marker. An original-price line is added only
            // for a price that differs from its current value: range against radius for the first
            // price, duration against power for the second. Radius 80, range 100 and power 0, for
            // example, give an original line with 100 and a current line with 80.
            if(effect.radius > 0 && effect.power > 0)
            {
                if(effect.radius != effect.range && effect.power != effect.duration)
                {
                    buffer.append("/m").append(LANG_STR_001).append(effect.range).append(TextBlock.getGoldSuffix());
                    buffer.append("hoặc").append(effect.duration).append(TextBlock.getCardSuffix());
                } else
                if(effect.radius != effect.range)
                {
                    buffer.append("/m").append(LANG_STR_001).append(effect.range).append(TextBlock.getGoldSuffix());
                } else
                if(effect.power != effect.duration)
                {
                    buffer.append("/m").append(LANG_STR_001).append(effect.duration).append(TextBlock.getCardSuffix());
                }
                buffer.append("/m").append(TextBlock.colorText(0xffff00, "Giá hiện tại:"));
                buffer.append(TextBlock.colorText(0xffff00, (new StringBuffer()).append(effect.radius).toString())).append(TextBlock.getGoldSuffix());
                buffer.append(TextBlock.colorText(0xffff00, "hoặc"));
                buffer.append(TextBlock.colorText(0xffff00, (new StringBuffer()).append(effect.power).toString())).append(TextBlock.getCardSuffix());
            } else
            if(effect.radius > 0)
            {
                if(effect.radius != effect.range)
                {
                    buffer.append("/m").append(LANG_STR_001).append(effect.range).append(TextBlock.getGoldSuffix());
                }
                buffer.append("/m").append(TextBlock.colorText(0xffff00, "Giá hiện tại:"));
                buffer.append(TextBlock.colorText(0xffff00, (new StringBuffer()).append(effect.radius).toString())).append(TextBlock.getGoldSuffix());
            } else
            if(effect.power > 0)
            {
                if(effect.power != effect.duration)
                {
                    buffer.append("/m").append(LANG_STR_001).append(effect.duration).append(TextBlock.getCardSuffix());
                }
                buffer.append("/m").append(TextBlock.colorText(0xffff00, "Giá hiện tại:"));
                buffer.append(TextBlock.colorText(0xffff00, (new StringBuffer()).append(effect.power).toString())).append(TextBlock.getCardSuffix());
            }
            // Points, tooltip and sort group follow the prices in that order.
            if(effect.value > 0)
            {
                buffer.append("/m").append(TextBlock.colorText(0xffff00, "Nhận điểm khi mua thỏi"));
                buffer.append(TextBlock.colorText(65280, (new StringBuffer()).append(effect.value).toString())).append(TextBlock.endPoints());
            }
            buffer.append("/m").append(effect.item.getTooltip());
            if(effect.item.isGrouped())
            {
                buffer.append("/m").append("Xếp theo nhóm:").append(effect.item.getSortGroup());
            }

            box.showConfirm(buffer.toString());
            detailStep = 0;
            // The detail box stays open and is the backdrop for the option menu in 105.
            state = LANG_STATE_006;
        } else
        if(result.code == 1 || key == 22)
        {
            currentView.setHeaderVisible(false);
            state = LANG_STATE_004;
        }
    }

    protected final void onConfirmKey(int key) {
        KeyResult result = MessageBox.getSecondaryInstance().handleKey2(key);
        if(result.code == 0)
        {
            StatusEffect effect = (StatusEffect)itemList.get(currentView.getSelectedIndex());
            String candidates[] = null;
            // Only payment ways with a positive price are offered; when both are offered, menu
            // index 0 maps to tag 3 and index 1 to tag 1.
            if(effect.radius > 0 && effect.power > 0)
            {
                purchaseTypes = (new byte[] {
                    LANG_TAG_AUGMENT, LANG_TAG_BUY
                });
                candidates = (new String[] {
                    "mua thỏi","Mua phiếu giảm giá vàng"
                });
            } else
            if(effect.radius > 0)
            {
                purchaseTypes = (new byte[] {
                    LANG_TAG_AUGMENT
                });
                candidates = (new String[] {
                    "mua thỏi"
                });
            } else
            if(effect.power > 0)
            {
                purchaseTypes = (new byte[] {
                    LANG_TAG_BUY
                });
                candidates = (new String[] {"Mua phiếu giảm giá vàng"});
            }
            OptionMenu menu = OptionMenu.getInstance();
            menu.show(candidates, -1, -1);
            state = LANG_STATE_001;
        } else
        if(result.code == 1)
        {
            // Cancelling the detail box returns to the grid.
            state = LANG_STATE_003;
        }
    }

    public final void onKey(int key) {
        if(state == LANG_STATE_001)
        {
            KeyResult result = OptionMenu.getInstance().handleKey2(key);
            if(result.code == 0)
            {
                // hasExtra is cleared before any send so that update shows only the answer to this
                // purchase.
                chosenType = purchaseTypes[result.value];
                StatusEffect effect = (StatusEffect)itemList.get(currentView.getSelectedIndex());
                session.hasExtra = false;
                // Grouped items of tier 1 or below ask for a quantity first; every other item is
                // sent with count 1 and waits in 106.
                if(effect.item.isGrouped())
                {
                    if(effect.item.getTier() > 1)
                    {
                        session.sendFour(UiRenderer.getPageIndex(), effect.kind, (byte)1, chosenType);
                        state = LANG_STATE_007;
                    } else
                    {
                        NumberInput.getInstance().openSimple(1, effect.item.getSortGroup());
                        state = LANG_STATE_008;
                    }
                } else
                {
                    session.sendFour(UiRenderer.getPageIndex(), effect.kind, (byte)1, chosenType);
                    state = LANG_STATE_007;
                }
            } else
            if(result.code == 1)
            {
                state = LANG_STATE_006;
            }
        } else
        if(state == LANG_STATE_008)
        {
            KeyResult result = NumberInput.getInstance().handleKey2(key);
            if(result.code == 0)
            {
                StatusEffect effect = (StatusEffect)itemList.get(currentView.getSelectedIndex());
                // The entered quantity is sent narrowed to a byte; cancelling returns to the grid
                // without sending.
                session.sendFour(UiRenderer.getPageIndex(), effect.kind, (byte)result.value, chosenType);
                state = LANG_STATE_007;
            } else
            if(result.code == 1)
            {
                state = LANG_STATE_003;
            }
        } else
        {
            this.onStateKey(key);
        }
    }

    public final void paint(Graphics view) {
        if(state == LANG_STATE_001)
        {
            // The detail box is drawn under the option menu so both stay visible.
            paintScene(view);
            MessageBox.getSecondaryInstance().paint(view);
            OptionMenu.getInstance().paint(view);
        } else
        if(state == LANG_STATE_008)
        {
            paintScene(view);
            NumberInput.getInstance().paint(view);
        } else
        {
            this.paintState(view);
        }
    }

    /**
     * Keys of the states without their own branch: 102 the tab bar, 101 the item grid, 104 the
     * detail box and 103 the message, whose closing returns to the grid. 106 drops keys.
     */
    private void onStateKey(int key) {
        if(state == LANG_STATE_004)
        {
            onKeyPressed(key);
        } else
        if(state == LANG_STATE_003)
        {
            onInfoKey(key);
        } else
        if(state == LANG_STATE_006)
        {
            onConfirmKey(key);
        } else
        if(state == LANG_STATE_005 && MessageBox.getInstance().handleKey2(key).code == 1)
        {
            state = LANG_STATE_003;
        }
    }

    /**
     * The scene with the box of the current state over it; 106 shows the loading panel.
     */
    private void paintState(Graphics view) {
        paintScene(view);
        if(state == LANG_STATE_006)
        {
            MessageBox.getSecondaryInstance().paint(view);
        } else
        if(state == LANG_STATE_005)
        {
            MessageBox.getInstance().paint(view);
        } else
        if(state == LANG_STATE_007)
        {
            UiRenderer.drawLoading(view);
        }
    }

    protected final void paintScene(Graphics view) {
        // The tab bar is highlighted only while it has focus in 102.
        UiRenderer.drawTabs(view, state == LANG_STATE_004);
        if(UiRenderer.getPageIndex() == 0 && hintBanner != null)
        {
            hintBanner.paint(view);
        }
        UiRenderer.drawMenuHint(view);
        currentView.paint(view);
    }

    public final void update() {
        if(state == LANG_STATE_007)
        {
            // A groups reply rebuilds the grid for the current tab and gives focus to the tab bar;
            // otherwise a purchase reply shows its text in 103.
            if(session.hasGroups)
            {
                session.hasGroups = false;
                itemList = session.groups[UiRenderer.getPageIndex()];
                currentView = new ShopItemList(this, itemList, true);
                currentView.setHeaderVisible(false);
                state = LANG_STATE_004;
            } else
            if(session.hasExtra)
            {
                session.hasExtra = false;
                MessageBox.getInstance().showText(session.extra);
                state = LANG_STATE_005;
            }
        }
        // The summary's second name becomes a hint banner whenever it arrives, in any state;
        // paintScene draws it only on tab 0.
        if(session.hasNames)
        {
            session.hasNames = false;
            hintBanner = new TextPanel(25);
            hintBanner.setText(session.secondName);
        }
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        session = PacketDispatcher.getMallHandler();
        UiRenderer.setData(keyBindings);
        // An empty placeholder view lets paintScene draw during loading, before any group arrives.
        itemList = new ItemList((short)1);
        currentView = new ShopItemList(this, itemList, true);
        showItemView(true);
    }
}
