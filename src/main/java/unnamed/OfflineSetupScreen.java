/*
 * Runs a scene that loads a list of timed options from the shared map-handler session, shows them
 * in a panel with two buttons, and sends the player's choice back. init sends a request with
 * ReaderState(2) and shows the loading state 100. update polls the session's loaded flags each
 * frame and moves the scene to 101 (panel), 103 (primary message box) or resumeState (failed
 * load). onKey routes keys by state: 101 to handleKey, 104 to handleConfirm, 103 to the primary
 * box. The timeIndex field selects one entry across the session's parallel arrays rankingTypes,
 * rankingLevels, rankingFlags and rankingValues.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OfflineSetupScreen extends Scene {

    /**
     * Shared with PacketDispatcher; the other side raises the loaded flags, and this scene clears
     * each one as it handles it so every reply is acted on once.
     */
    private NoticeMessage session;
    private Rect panelBounds;
    /**
     * 0 is the left button and 1 the right one; keys 3 and 1 set it, and paintPanel highlights the
     * matching box.
     */
    private byte selectedOption;
    /**
     * Index into the session's parallel option arrays, kept between 0 and rankingCount - 1 by the
     * left and right keys in handleKey.
     */
    private byte timeIndex;
    /**
     * Set only when the last alert had alertType 0; when the message box then closes with code 1,
     * onKey uses it to leave the world.
     */
    private boolean autoOffline;
    /**
     * State entered after a failed load; in it paint draws only the scene beneath, and any key (or
     * resumeIfPending) pops this scene.
     */
    private byte resumeState = 80;

    public OfflineSetupScreen() {
        // Starting panel size; paintPanel may enlarge the height and re-centre it vertically, and
        // those changes persist for later frames.
        this.panelBounds = new Rect(23, 48, 318, 226);
    }

    /**
     * The three flags are checked in a fixed order, so if a message and an alert arrive in the
     * same frame both set state 103 and the alert's showText runs last.
     */
    public final void update() {
        if (this.session.rankingLoaded) {
            this.session.rankingLoaded = false;
            // Status 0 opens the panel, status 1 shows the error and enters the failed-load state;
            // any other status leaves the scene in loading state 100.
            if (this.session.rankingStatus == 0) {
                this.state = 101;
            } else if (this.session.rankingStatus == 1) {
                this.push(new Message(this.session.rankingError));
                this.state = this.resumeState;
            }
        }
        if (this.session.messageLoaded) {
            this.session.messageLoaded = false;
            MessageBox.getInstance().showText(this.session.messageText);
            this.state = 103;
        }
        if (this.session.alertLoaded) {
            this.session.alertLoaded = false;
            // Any alertType other than 0 clears a previously armed autoOffline.
            this.autoOffline = this.session.alertType == 0;
            MessageBox.getInstance().showText(this.session.alertText);
            this.state = 103;
        }
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        this.autoOffline = false;
        this.session = PacketDispatcher.getMapHandler();
        // Cleared before the request so a stale flag from an earlier load cannot end the loading
        // state at once.
        this.session.rankingLoaded = false;
        // The reply is not read here; update picks it up through rankingLoaded on a later frame.
        this.session.writeTo(new ReaderState(2));
        this.state = 100;
    }

    protected final void handleKey(int key) {
        // Keys 21 and 5 both press the highlighted button.
        if (key == 21 || key == 5) {
            if (this.selectedOption == 0) {
                // The left button asks for confirmation in the secondary box; handleConfirm takes
                // the keys while state is 104.
                MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i v\u00e0 b\u1eadt ch\u1ee9c n\u0103ng g\u00e1c m\u00e1y ngo\u1ea1i tuy\u1ebfn kh\u00f4ng?");
                this.state = 104;
                return;
            }
            if (this.selectedOption == 1) {
                // Clearing messageLoaded before sending request 5376 means only its reply moves
                // the scene from 106 to the message in 103.
                this.session.messageLoaded = false;
                this.session.writeTo(new ReaderState(5376));
                this.state = 106;
            }
        } else {
            if (key == 22) {
                this.pop();
                return;
            }
            if (key == 3) {
                this.selectedOption = 0;
                return;
            }
            if (key == 1) {
                this.selectedOption = 1;
                return;
            }
            if (key == 0) {
                // Key 0 stops at the first entry; key 2 steps up only while timeIndex + 1 <
                // rankingCount, so with a count of 3 the index reaches 2 at most.
                if (this.timeIndex > 0) {
                    --this.timeIndex;
                }
            } else if (key == 2 && this.timeIndex + 1 < this.session.rankingCount) {
                ++this.timeIndex;
            }
        }
    }

    public final void onKey(final int key) {
        // Keys are ignored while in state 102.
        if (this.state == 102) {
            final int n = key;
            final OfflineSetupScreen offlineSetupScreen = this;
            return;
        }
        if (this.state == 101) {
            this.handleKey(key);
            return;
        }
        if (this.state == 104) {
            this.handleConfirm(key);
            return;
        }
        if (this.state == 103) {
            final KeyResult handleKey2;
            final int n2 = key;
            final OfflineSetupScreen offlineSetupScreen2 = this;
            // Code 1 closes the message and returns to the panel; other codes keep the message
            // open.
            if ((handleKey2 = MessageBox.getInstance().handleKey2(n2)).code == 1) {
                this.state = 101;
                // Offline mode was accepted: leave the world and reconnect in offline state
                if (this.autoOffline) {
                    this.autoOffline = false;
                    // The scene is popped before the position is sent and the controller switches
                    // to state 4 with disconnectReason 2.
                    this.pop();
                    final Character player = GameContext.getInstance().getPlayer();
                    PacketDispatcher.getLoginHandler().sendPositionUpdate(true, player.getX(), player.getY(), player.getDirection());
                    GameController.getInstance().changeState((byte)4);
                    GameController.getInstance().disconnectReason = 2;
                }
            }
            return;
        }
        if (this.state == this.resumeState) {
            this.pop();
        }
    }

    protected final void handleConfirm(final int key) {
        KeyResult handleKey2;
        // Code 0 confirms: alertLoaded is cleared so that only the server's answer to sendChoice
        // moves the scene out of the waiting state 106. Code 1 returns to the panel; any other
        // code keeps the dialog.
        if ((handleKey2 = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
            this.session.alertLoaded = false;
            this.session.sendChoice(this.session.rankingTypes[this.timeIndex]);
            this.state = 106;
        } else if (handleKey2.code == 1) {
            this.state = 101;
        }
    }

    protected final void onAction(final int n) {
    }

    public final void paint(final Graphics graphics) {
        // Per state: 100 draws loading over the scene beneath, 101 and 102 the panel alone, 104
        // the panel with the confirm box, 106 the panel with loading, 103 the panel with the
        // message, resumeState only the scene beneath.
        if (this.state == 100) {
            // opened from the world (key 1) it is the root scene, with nothing beneath it
            if (this.previous != null) this.previous.paint(graphics);
            UiRenderer.drawLoading(graphics);
        } else if (this.state != 101 && this.state != 102) {
            if (this.state == 104) {
                this.paintPanel(graphics);
                MessageBox.getSecondaryInstance().paint(graphics);
            } else if (this.state == 106) {
                this.paintPanel(graphics);
                UiRenderer.drawLoading(graphics);
            } else if (this.state == 103) {
                this.paintPanel(graphics);
                MessageBox.getInstance().paint(graphics);
            } else if (this.state == this.resumeState) {
                if (this.previous != null) this.previous.paint(graphics);
            }
        } else {
            this.paintPanel(graphics);
        }
    }

    protected final void paintPanel(final Graphics graphics) {
        // The layout needs a 47 px header plus seven rows of lineHeight + 3. With lineHeight 16
        // that is 180, under the height of 226, so nothing changes; with lineHeight 25 it is 243,
        // so the height becomes 250 and the panel is re-centred if it then runs past topRect.
        if (this.panelBounds.y + 47 + 7 * (Fonts.lineHeight + 3) > this.panelBounds.y + this.panelBounds.height) {
            this.panelBounds.height = this.panelBounds.y + 47 + 7 * (Fonts.lineHeight + 3) - this.panelBounds.y + 7;
            if (this.panelBounds.y + this.panelBounds.height > GameConfig.topRect.height) {
                this.panelBounds.y = (GameConfig.topRect.height - this.panelBounds.height) / 2;
            }
        }
        UiRenderer.fillPattern(graphics, this.panelBounds.x, this.panelBounds.y, this.panelBounds.width, this.panelBounds.height, 6311019, 204);
        // Draws the top 318 x 34 strip of pickBoxImage as the header band behind the title.
        GameUtil.drawImageClipped(graphics, GraphicsUtil.pickBoxImage, this.panelBounds.x, this.panelBounds.y, 0, 0, 318, 34);
        UiRenderer.drawNinePatch(graphics, this.panelBounds.x, this.panelBounds.y, this.panelBounds.width, this.panelBounds.height);
        UiRenderer.drawOutlinedText(graphics, "C\u00e0i \u0111\u1eb7t g\u00e1c m\u00e1y ngo\u1ea1i tuy\u1ebfn", 0, GameConfig.halfWidth, this.panelBounds.y + 17 - Fonts.lineHeight / 2, 16776960, 0, 17);
        final int n = this.panelBounds.x + 15;
        int n2 = this.panelBounds.y + 39;
        final int n3 = Fonts.lineHeight + 3;
        final StringBuffer sb;
        (sb = new StringBuffer()).append("Vui l\u00f2ng ch\u1ecdn th\u1eddi gian c\u00fap m\u00e1y:");
        GameUtil.drawStringDefault(graphics, sb.toString(), n - 4, n2, 16777215);
        n2 += 2;
        final int n4 = n2 + n3;
        sb.delete(0, sb.length());
        sb.append("Th\u1eddi gian c\u00fap m\u00e1y:");
        // Dark strip behind the time row, 5 px inside each side of the panel.
        GameUtil.fillColoredRect(graphics, this.panelBounds.x + 5, n4 - 1, this.panelBounds.width - 10, Fonts.lineHeight + 2, 0);
        GameUtil.drawStringDefault(graphics, sb.toString(), n2 = n, n4, 16777215);
        // The value box starts where the label ends. With boxWidth 40, boxCenter is textEnd + 27
        // and the side arrows sit 20 px either side of it.
        final int textEnd = n + Fonts.font.stringWidth(sb.toString());
        sb.delete(0, sb.length());
        sb.append('\u3010').append(this.session.rankingTypes[this.timeIndex]).append("Gi\u1edd\u3011");
        final String string2 = sb.toString();
        final int boxWidth = Fonts.font.stringWidth(string2) + 6;
        final int boxCenter = textEnd + (boxWidth + 14) / 2;
        // Anchor 17 is HCENTER | TOP, so the value text is centred on boxCenter.
        GameUtil.drawStringColored(graphics, string2, boxCenter, n4, 17, 16777215);
        ScrollArrows.getInstance().drawSides(graphics, boxCenter - boxWidth / 2, n4 + Fonts.lineHeight / 2, boxCenter + boxWidth / 2);
        final int n6 = n4 + 2 + n3;
        sb.delete(0, sb.length());
        sb.append("C\u00f3 th\u1ec3 n\u00e2ng c\u1ea5p l\u00ean:").append(this.session.rankingLevels[this.timeIndex]).append('.');
        // Pads the flag to two digits after the dot: level 3 with flag 5 reads 3.05, and with flag
        // 12 reads 3.12.
        if (this.session.rankingFlags[this.timeIndex] < 10) {
            sb.append('0');
        }
        sb.append(this.session.rankingFlags[this.timeIndex]);
        GameUtil.drawStringDefault(graphics, sb.toString(), n2 = n, n6, 16777215);
        final int n7 = n6 + n3;
        sb.delete(0, sb.length());
        sb.append("Th\u1ebb q\u00f9a y\u00eau c\u1ea7u:").append(this.session.rankingValues[this.timeIndex]);
        GameUtil.drawStringDefault(graphics, sb.toString(), n2, n7, 16777215);
        final int n8 = n7 + n3;
        sb.delete(0, sb.length());
        sb.append("Th\u1ebb qu\u00e0 hi\u1ec7n c\u00f3:").append(this.session.rankingVersion);
        GameUtil.drawStringDefault(graphics, sb.toString(), n2, n8, 16777215);
        final int n9 = n8 + n3;
        sb.delete(0, sb.length());
        sb.append("Nh\u1eadn ng\u1eabu nhi\u00ean: ti\u1ec1n v\u00e0ng, trang b\u1ecb, \u0111\u00e1 qu\u00fd, v.v.");
        GameUtil.drawStringDefault(graphics, sb.toString(), n2, n9, 16777215);
        // Each button is six character widths plus 8 px wide; the left one sits 10 px inside the
        // left edge and the right one 10 px inside the right edge, on the seventh row allowed for
        // by the height check above.
        final int n10 = Fonts.charWidth * 6 + 8;
        n2 = this.panelBounds.x + 10;
        final int n11 = Fonts.lineHeight + 2;
        final int n12 = this.panelBounds.y + 47 + 6 * (Fonts.lineHeight + 3);
        GraphicsUtil.drawNewBoxFrameAlpha(graphics, n2, n12, n10, n11, (this.selectedOption == 0) ? 7232632 : 3219516);
        GameUtil.drawStringColored(graphics, "B\u1eadt g\u00e1c m\u00e1y khi ngo\u1ea1i tuy\u1ebfn", n2 + 4, n12 + 1, 20, 16777215);
        final int x = this.panelBounds.x + this.panelBounds.width;
        final int n13;
        GraphicsUtil.drawNewBoxFrameAlpha(graphics, n13 = x - n10 - 10, n12, n10, n11, (this.selectedOption == 1) ? 7232632 : 3219516);
        GameUtil.drawStringColored(graphics, "H\u01b0\u1edbng d\u1eabn tr\u1ee3 gi\u00fap", n13 + 4 + Fonts.charWidth, n12 + 1, 20, 16777215);
    }

    /**
     * Does the same pop that onKey does in the failed-load state, but without needing a key press.
     */
    public final void resumeIfPending() {
        if (this.state == this.resumeState) {
            this.pop();
        }
    }
}
