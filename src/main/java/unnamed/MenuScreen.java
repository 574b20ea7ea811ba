/*
 * Runs the main menu as a state machine over one shared SlotPanel, swapping its item array in
 * place rather than creating a new panel for each submenu. Each key goes to onKey, which branches
 * on state, asks sub or optionList for a choice, and either pushes a new scene, switches state, or
 * leaves. Entering a submenu stores the current row in savedSelection, and key 22 restores
 * mainItems and that row. The quit path drives GameController and the login handler directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu. One SlotPanel shows three item sets by swapping its data: mainItems at the top level (state
 * 101), and friendItems (state 105) and rankItems (state 110) as submenus. State 107 shows the quit options.
 */
public final class MenuScreen extends Scene {
    private SlotPanel sub;
    private byte[] mainItems = new byte[]{124, 29, 32, 33, 59, 34};
    private byte[] friendItems = new byte[]{30, 58, -21};
    private byte[] rankItems = new byte[]{-13, -15, -14, 23, -23, -28};
    private OptionList optionList;
    private Image quitImage;
    /**
     * Holds the value of sub.getPageCount() taken when a submenu opens; setSelected gets it back
     * when key 22 restores mainItems.
     */
    private byte savedSelection;

    public void init() {
        this.sub = new SlotPanel(this.mainItems, this.mainItems.length);
        // sub is handed to the GameController as its cursor handler before being reset and shown.
        GameController.getInstance().setCursorHandler(this.sub);
        this.sub.reset();
        this.sub.setVisible(true);
        this.state = 101;
    }

    public void update() {
    }

    /**
     * Draws only the overlay for states 107, 103 and 106; states 101, 105 and 110 draw nothing
     * here.
     */
    public void paint(Graphics g) {
        if (this.state == 107) {
            this.optionList.paint(g);
        } else if (this.state == 103) {
            MessageBox.getInstance().paint(g);
        } else if (this.state == 106) {
            UiRenderer.drawLoading(g);
        }

    }

    public void onKey(int key) {
        if (this.state == 101) {
            if (key == 22) {
                Scene screen = this;
                // sub is dropped before pop leaves the scene.
                this.sub = null;
                screen.pop();
                return;
            }

            if (key != -1) {
                byte choice;
                // Choices follow the order of mainItems: 0 events, 1 rankings submenu, 2 help, 3
                // settings, 4 friends submenu, 5 quit options.
                if ((choice = this.sub.handleKey2(key)) == 0) {
                    push(new EventScreen());
                    return;
                }

                if (choice == 1) {
                    this.savedSelection = this.sub.getPageCount();
                    this.sub.setData(this.rankItems);
                    this.sub.setSelected((byte)0);
                    this.state = 110;
                    return;
                }

                if (choice == 2) {
                    push(new HelpScreen());
                    return;
                }

                if (choice == 3) {
                    push(new SettingsScreen());
                    return;
                }

                if (choice == 4) {
                    this.savedSelection = this.sub.getPageCount();
                    this.sub.setData(this.friendItems);
                    this.sub.setSelected((byte)0);
                    this.state = 105;
                    return;
                }

                if (choice == 5) {
                    this.optionList = new OptionList(this);
                    this.state = 107;
                    return;
                }
            }
        } else {
            KeyResult result;
            byte choice;
            if (this.state == 107) {
                // Code 0 confirms the cursor row. Row 0 opens offline setup. Any other row leaves
                // the scene, sends the player's position and direction, and switches the
                // controller to disconnected. For example, row 1 sends the flag false and sets
                // disconnectReason to 0, while row 2 sends true and sets reason 1.
                if ((result = this.optionList.handleKey2(key)).code == 0) {
                    byte mode;
                    if ((mode = (byte)this.optionList.getCursorIndex()) == 0) {
                        push(new OfflineSetupScreen());
                        return;
                    }

                    this.pop();
                    Character actor = GameContext.getInstance().getPlayer();
                    PacketDispatcher.getLoginHandler().sendPositionUpdate(mode != 1, actor.getX(), actor.getY(), actor.getDirection());
                    GameController.getInstance().changeState(GameController.STATE_DISCONNECTED);
                    GameController.getInstance().disconnectReason = mode - 1;
                    return;
                }

                // Code 1 closes the options and returns to the top menu.
                if (result.code == 1) {
                    this.state = 101;
                    return;
                }
            } else if (this.state == 105) {
                // There is no return here, so after mainItems is restored the same key also goes to
                // sub.handleKey2.
                if (key == 22) {
                    this.sub.setData(this.mainItems);
                    this.sub.setSelected(this.savedSelection);
                    this.state = 101;
                }

                if ((choice = this.sub.handleKey2(key)) != -1) {
                    if (choice == 0) {
                        push(new FriendBlockScreen((byte)1));
                        return;
                    }

                    if (choice == 1) {
                        push(new FriendBlockScreen((byte)0));
                        return;
                    }

                    if (choice == 2) {
                        push(new CouponMenu());
                        return;
                    }
                }
            } else if (this.state == 110) {
                // Key 22 falls through to sub.handleKey2 here, the same as in the friends submenu.
                if (key == 22) {
                    this.sub.setData(this.mainItems);
                    this.sub.setSelected(this.savedSelection);
                    this.state = 101;
                }

                if ((choice = this.sub.handleKey2(key)) != -1) {
                    if (choice == 0) {
                        push(new GuildRankScreen());
                        return;
                    }

                    // Rows 1 to 5 open RankScreen with modes 2, 1, 0, 3 and 4 in that order, so
                    // the row number and the mode differ.
                    if (choice == 1) {
                        push(new RankScreen((byte)2));
                        return;
                    }

                    if (choice == 2) {
                        push(new RankScreen((byte)1));
                        return;
                    }

                    if (choice == 3) {
                        push(new RankScreen((byte)0));
                        return;
                    }

                    if (choice == 4) {
                        push(new RankScreen((byte)3));
                        return;
                    }

                    if (choice == 5) {
                        push(new RankScreen((byte)4));
                        return;
                    }
                }
            } else if (this.state == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
                this.state = 101;
            }
        }

    }

    public void onLeave() {
        GameController.getInstance().setTransitioning(false);
    }

    /**
     * These static accessors let OptionList store the quit image on its owner and read it back
     * while painting.
     */
    static void setIcon(MenuScreen screen, Image image) {
        screen.quitImage = image;
    }

    static Image getIcon(MenuScreen screen) {
        return screen.quitImage;
    }
}
