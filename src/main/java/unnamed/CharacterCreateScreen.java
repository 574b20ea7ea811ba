/*
 * Runs the character list and character creation screen as a state machine on the inherited state
 * and phase fields. init sends a login request and waits in state 100; a good reply fills the list
 * (state 7) from the login handler's infoA table. From the list, keys send an enter request (state
 * 12), open the appearance editor (state 8) with a name form (state 9), or start a confirmed,
 * timed deletion (states 10, 13 and then 11). update polls and clears flags on the login handler
 * to move between states, onKey and paint switch on the same value, and state 103 shows a message
 * box that returns to phase when dismissed.
 */
package unnamed;

import com.evrabex.GameLoop;
import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class CharacterCreateScreen extends Scene implements CommandListener {
    /**
     * Focused row of the appearance editor, from 0 to 5: rows 0 to 3 cycle genderIndex, faceIndex,
     * bodyIndex and colorIndex, row 4 opens the name form and row 5 sends the create request; up
     * and down wrap between 0 and 5.
     */
    private byte focusIndex;
    /**
     * One entry per infoA slot, filled with types[i] - 1 for each existing character when the list
     * is entered, and set to 0 for the slot being created.
     */
    private int[] slotIndexes;
    /**
     * Avatar per infoA slot, sized to infoA.ids.length by initSlots; only the first count entries
     * are built, and a delete shifts them down in step with infoA.
     */
    private HeroAvatar[] slotAvatars;
    /**
     * Character id each slot's avatar was built for; initSlots compares it to the id in infoA, and
     * a delete shift leaves -1 in freed slots.
     */
    private int[] slotAvatarIds;
    /**
     * Avatar drawn by the editor, built in enterState(8) and rebuilt by updatePreview whenever a
     * picker value changes.
     */
    private HeroAvatar previewAvatar;
    /**
     * Icon ids for the six editor rows, read by row index in paintAppearance.
     */
    private static final byte[] rowIconIds;
    /**
     * Picker values kept in range by modulo: gender 0..1, face 0..4, body 0..1, color 0..3; gender
     * and face are sent and stored plus one.
     */
    private byte genderIndex;
    private byte faceIndex;
    private byte bodyIndex;
    private byte colorIndex;
    /**
     * Name input for the form, created on first use and reused after that, limited to 8
     * characters.
     */
    private TextField nameField;
    /**
     * Name accepted from the form; null before any form was accepted, and reset to "" each time
     * the editor opens.
     */
    private String nameText;
    /**
     * Absolute index into infoA, not a row on screen; a value equal to count or higher points at
     * an empty slot, where the confirm key creates a character.
     */
    private byte selectedSlot;
    /**
     * Frame counter for paintCreateNew, so the shared animation only steps on every third paint of
     * the editor.
     */
    private byte animTick;
    /**
     * Index of the first slot shown; the list always draws four rows, from scrollOffset to
     * scrollOffset + 3.
     */
    private byte scrollOffset;
    /**
     * Time in milliseconds when the deletion countdown began, set when the confirm box is accepted
     * and compared in update while in state 13.
     */
    private long deleteStartTime;

    static {
        // Six entries, one per editor row; index 5 belongs to the full-width confirm row.
        rowIconIds = new byte[] { 0, 4, 1, 9, 5, 3 };
    }

    public CharacterCreateScreen() {
        focusIndex = 0;
        scrollOffset = 0;
    }

    /**
     * Puts the list back where a new screen starts (first row, no scroll), for the account of the
     * login reply that just came.
     */
    public final void reset() {
        focusIndex = 0;
        scrollOffset = 0;
        selectedSlot = 0;
    }

    @Override
    public final void update() {
        // States 7 and 8 only animate; 11, 12, 100 and 112 wait for a reply flag on the login
        // handler and act on it once; 13 runs the deletion countdown.
        switch (state) {
            case 7:
            case 8:
                // Only the avatar of the selected slot is stepped, so the other slots stay frozen
                // until selected.
                for (int i = 0; i < slotAvatars.length; i++) {
                    if (slotAvatars[i] != null && i == selectedSlot) {
                        slotAvatars[i].update();
                    }
                }
                // In the editor the preview avatar is also animated; return and break end the
                // method the same way here.
                if (state == 8 && previewAvatar != null) {
                    previewAvatar.update();
                    return;
                }
                break;
            case 11: {
                // State 11 waits for the reply to the delete request sent from state 13.
                MovePacket movePacket = PacketDispatcher.getLoginHandler();
                if (movePacket.hasNotice) {
                    movePacket.hasNotice = false;
                    switch (movePacket.noticeType) {
                        case 0: {
                            showMessage("Hoạt động đã thành công và vai trò đã bị xóa.");
                            ItemTable infoA = movePacket.infoA;
                            // Count is lowered first so the shift loop stops at the new count; for
                            // example with count 3 and slot 0 removed, entries 1 and 2 move to 0
                            // and 1.
                            infoA.count--;
                            // shift the remaining characters down over the deleted one
                            for (int i = selectedSlot; i < infoA.count; i++) {
                                infoA.ids[i] = infoA.ids[i + 1];
                                infoA.levels[i] = infoA.levels[i + 1];
                                infoA.types[i] = infoA.types[i + 1];
                                infoA.values[i] = infoA.values[i + 1];
                                infoA.costs[i] = infoA.costs[i + 1];
                                infoA.targets[i] = infoA.targets[i + 1];
                                infoA.labels[i] = infoA.labels[i + 1];
                                infoA.descriptions[i] = infoA.descriptions[i + 1];
                            }
                            // Avatars shift over the whole array length, not just count, and every
                            // step clears the slot it copied from; with length 5 and slot 1
                            // removed, slots 2, 3 and 4 move to 1, 2 and 3 and slot 4 ends null
                            // with id -1.
                            slotAvatars[selectedSlot] = null;
                            slotAvatarIds[selectedSlot] = -1;
                            for (int slot = selectedSlot; slot < slotAvatars.length - 1; slot++) {
                                slotAvatars[slot] = slotAvatars[slot + 1];
                                slotAvatarIds[slot] = slotAvatarIds[slot + 1];
                                slotAvatars[slot + 1] = null;
                                slotAvatarIds[slot + 1] = -1;
                            }
                            // When the deleted character was the last one, selectedSlot now points
                            // at an empty slot, so the hint switches to the create text.
                            if (selectedSlot >= movePacket.infoA.count) {
                                showHintText();
                            }
                            // Set after showMessage, so the list is shown again at once instead of
                            // waiting in state 103.
                            state = 7;
                            return;
                        }
                        default:
                            // Any notice type other than 0 counts as a failure and leaves infoA
                            // and the avatars unchanged.
                            showMessage("Xóa vai trò không thành công: Ngoại lệ hệ thống.");
                            state = 7;
                            return;
                    }
                }
                return;
            }
            case 12: {
                // State 12 waits for the reply to the enter request; option 0 means the world was
                // entered.
                if (PacketDispatcher.getLoginHandler().hasOption) {
                    PacketDispatcher.getLoginHandler().hasOption = false;
                    switch (PacketDispatcher.getLoginHandler().optionType) {
                        case 0: {
                            // The settings are saved and the game loop is switched to its state 1;
                            // the avatars and infoA are then dropped, so paintSlotList draws
                            // nothing until a new login fills infoA again.
                            GameSettings.getInstance().save();
                            NetworkSetupScreen.getInstance().onLeave2();
                            GameLoop.activateState((byte) 1, (byte) 0);
                            if (slotAvatars != null) {
                                for (int i = 0; i < slotAvatars.length; i++) {
                                    slotAvatars[i] = null;
                                }
                            }
                            previewAvatar = null;
                            PacketDispatcher.getLoginHandler().infoA = null;
                            return;
                        }
                        case 1: {
                            // Each failure goes through showMessage, which sets state 103, so
                            // dismissing the box returns to phase, which is 7 when the request
                            // came from the list.
                            showMessage("Không vào được game: Nhân vật trong tài khoản không khớp với nhân vật đăng nhập.");
                            break;
                        }
                        case 5: {
                            showMessage("Nhân vật đã đăng nhập, vui lòng thử lại sau.");
                            break;
                        }
                        case 6: {
                            showMessage("Máy chủ đã đầy, vui lòng thử lại sau.");
                            break;
                        }
                        case 7: {
                            showMessage("Không vào được trò chơi: lỗi không xác định.");
                            break;
                        }
                        default: {
                            showMessage("Không vào được game: Hệ thống bất thường.");
                            break;
                        }
                    }
                    // With a pending connection the state is forced to 0, which paints the login
                    // panel under the same message box and hands key presses to the login panel's
                    // option 1.
                    if (NetworkSetupScreen.getInstance().getPendingConnect()) {
                        state = 0;
                        return;
                    }
                }
                return;
            }
            case 13: {
                // deletion is only sent after a 20 second grace period
                if (System.currentTimeMillis() - deleteStartTime < 20000L) {
                    ItemTable infoA2 = PacketDispatcher.getLoginHandler().infoA;
                    int rankColor = CharacterData.getRankColor(infoA2.types[selectedSlot]);
                    String s = infoA2.labels[selectedSlot];
                    String className = CharacterData.getClassName(infoA2.types[selectedSlot]);
                    int n = infoA2.targets[selectedSlot];
                    StringBuffer sb = new StringBuffer();
                    // Text codes such as /c, /m and / and the colorText spans are read by
                    // MessageBox.showText; the layout matches the first warning built in onKey
                    // state 10.
                    sb.append("/c").append(TextBlock.colorText(16711680, "\u3010Cảnh báo\u3011")).append("/m");
                    sb.append("Sắp bị xóa:").append(TextBlock.colorText(rankColor, s)).append("/");
                    sb.append(TextBlock.colorText(65280, new StringBuffer(String.valueOf(n)).append("Cấp").toString())).append("/");
                    sb.append(TextBlock.colorText(16777215, className)).append("/m");
                    sb.append("Thao tác này sẽ khiến bạn mất vĩnh viễn ký tự này và không thể khôi phục được.");
                    sb.append(TextBlock.colorText(16711680, String.valueOf(20 - (int) ((System.currentTimeMillis() - deleteStartTime) / 1000L)))).append("Bạn có thể hối tiếc trong vài giây,").append(TextBlock.colorText(15594310, "Nhấp chuột phải để hủy xóa."));
                    MessageBox.getInstance().showText(sb.toString());
                    return;
                }
                // The notice flag is cleared before the delete request goes out, so only a notice
                // raised after this point is read in state 11.
                PacketDispatcher.getLoginHandler().hasNotice = false;
                MovePacket movePacket = PacketDispatcher.getLoginHandler();
                int characterId = PacketDispatcher.getLoginHandler().infoA.ids[selectedSlot];
                // Delete request, packet index 36: four zero bytes ahead of the character id of
                // the selected slot.
                ReaderState packet = new ReaderState();
                packet.setIndex(36);
                packet.writeBytes(new byte[4]);
                packet.writeInt(characterId);
                movePacket.writeTo(packet);
                // break leaves state 11 set, so the next ticks wait for the delete reply.
                state = 11;
                break;
            }
            case 100: {
                // State 100 waits for the login reply. Request type 1 moves to state 12 and keeps
                // the current state in phase; types 3 to 6 clear the dispatcher cache, show a
                // message and fall back to state 0; types 0 and 2 change nothing.
                if (PacketDispatcher.getLoginHandler().hasRequest) {
                    PacketDispatcher.getLoginHandler().hasRequest = false;
                    switch (PacketDispatcher.getLoginHandler().requestType) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            phase = state;
                            state = 12;
                            break;
                        }
                        case 3: {
                            PacketDispatcher.clearCacheAndReset();
                            MessageBox.getInstance().showText("Mã xác minh không chính xác.");
                            state = 0;
                            break;
                        }
                        case 4: {
                            PacketDispatcher.clearCacheAndReset();
                            MessageBox.getInstance().showText("Hết thời gian đăng nhập.");
                            state = 0;
                            break;
                        }
                        case 5: {
                            PacketDispatcher.clearCacheAndReset();
                            MessageBox.getInstance().showText("Máy chủ đang bận.");
                            state = 0;
                            break;
                        }
                        case 6: {
                            PacketDispatcher.clearCacheAndReset();
                            MessageBox.getInstance().showText("Hoạt động nạp tiền tạm thời bị khóa.");
                            state = 0;
                            break;
                        }
                        case 2: {
                            break;
                        }
                    }
                }
                // The flag signals the character table; status 0 builds the list, any other status
                // returns to state 0 with an error message.
                if (PacketDispatcher.getLoginHandler().flag) {
                    PacketDispatcher.getLoginHandler().flag = false;
                    switch (PacketDispatcher.getLoginHandler().infoA.status) {
                        case 0: {
                            // Without both a saved account and a saved password, the saved
                            // selection is set to -1 and the cursor starts at the first slot.
                            if (!GameSettings.getInstance().hasSavedAccount() || !GameSettings.getInstance().hasSavedPassword()) {
                                GameSettings.getInstance().setSelectedServer(-1);
                                GameSettings.getInstance().save();
                                selectedSlot = 0;
                                scrollOffset = 0;
                            }
                            // Avatars are built before enterState(7), and the hint is shown after
                            // it so that it reads the final selectedSlot.
                            initSlots();
                            enterState((byte) 7);
                            showHintText();
                            return;
                        }
                        default: {
                            PacketDispatcher.clearCacheAndReset();
                            MessageBox.getInstance().showText("Không thể đăng nhập vào máy chủ trò chơi, vui lòng thử lại sau.");
                            state = 0;
                            break;
                        }
                    }
                }
                return;
            }
            case 112: {
                // State 112 is entered from the editor with phase 8, so only that phase reads the
                // creation reply in infoB.
                switch (phase) {
                    case 8: {
                        if (PacketDispatcher.getLoginHandler().infoB != null) {
                            switch (PacketDispatcher.getLoginHandler().infoB.status) {
                                case 0: {
                                    // On success this waits for the flag as well, so the slots are
                                    // only rebuilt once the login handler reports it.
                                    if (!PacketDispatcher.getLoginHandler().flag) {
                                        return;
                                    }
                                    initSlots();
                                    phase = 7;
                                    // Phase is set to 7 before showMessage, so dismissing the box
                                    // lands on the list rather than the editor.
                                    showMessage("Nhân vật được tạo thành công, vui lòng chọn nhân vật để vào game.");
                                    // The cursor goes to the last filled slot and the window
                                    // scrolls so it is in the bottom row; with count 6,
                                    // selectedSlot is 5 and scrollOffset is 5 - 3 = 2, showing
                                    // slots 2 to 5.
                                    selectedSlot = (byte) (PacketDispatcher.getLoginHandler().infoA.count - 1);
                                    scrollOffset = ((selectedSlot > 3) ? ((byte) (selectedSlot - 3)) : 0);
                                    showHintText();
                                    break;
                                }
                                case 1: {
                                    // Each failure keeps phase 8, so dismissing the message
                                    // returns to the editor with the chosen values and name still
                                    // set.
                                    phase = 8;
                                    showMessage("Tên này đã được sử dụng, vui lòng nhập lại.");
                                    break;
                                }
                                case 2: {
                                    phase = 8;
                                    showMessage("Xin lỗi, bạn không thể sử dụng tên này, vui lòng nhập lại.");
                                    break;
                                }
                                case 3: {
                                    phase = 8;
                                    showMessage("Vui lòng sử dụng 2-4 ký tự tiếng Trung hoặc 3-8 chữ cái để đặt tên cho nhân vật của bạn.");
                                    break;
                                }
                                case 4: {
                                    phase = 8;
                                    showMessage("Xin lỗi, bạn không thể tạo thêm nhân vật.");
                                    break;
                                }
                                case 5: {
                                    phase = 8;
                                    showMessage("Không tạo được ký tự: Mã số nghề nghiệp sai.");
                                    break;
                                }
                                case 6: {
                                    phase = 8;
                                    showMessage("Không tạo được vai trò: Ngoại lệ máy chủ.");
                                    break;
                                }
                                case 7: {
                                    phase = 8;
                                    showMessage("Máy chủ hiện tại đã bị khóa và không thể tạo thêm ký tự nào nữa.");
                                    break;
                                }
                                case 8: {
                                    phase = 8;
                                    showMessage("Tài khoản chưa đăng nhập");
                                    break;
                                }
                                case 9: {
                                    phase = 8;
                                    showMessage("Tạo không thành công");
                                    break;
                                }
                                default: {
                                    phase = 8;
                                    showMessage("Tạo không thành công");
                                    break;
                                }
                            }
                            // Cleared after handling, so one reply is never read twice; on a
                            // success that is still waiting for the flag, the early return keeps
                            // infoB for the next tick.
                            PacketDispatcher.getLoginHandler().infoB = null;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Shows the enter-or-delete hint when selectedSlot holds a character and the create hint
     * otherwise; the & evaluates both sides but gives the same result as &&.
     */
    private void showHintText() {
        byte count = PacketDispatcher.getLoginHandler().infoA.count;
        String format;
        if (count > 0 & selectedSlot < count) {
            format = new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("hoặc").append(GameConfig.centerKeyLabel).append("Vào trò chơi,").append(GameConfig.hashKeyLabel).append("Xóa nhân vật").toString();
        } else {
            format = new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("hoặc").append(GameConfig.centerKeyLabel).append("Tạo nhân vật mới").toString();
        }
        UiRenderer.showMessage(format);
    }

    /**
     * Switches to state 103 only; the caller must set phase beforehand to choose where dismissing
     * the box returns.
     */
    private void showMessage(final String s) {
        MessageBox.getInstance().showText(s);
        state = 103;
    }

    /**
     * Both arrays are reallocated to the capacity of infoA. Then, for each of the first count
     * slots, a new avatar gets its appearance from levels, types, variants and costs, its frame
     * data from rewards, and state 2 with variant 1.
     */
    private void initSlots() {
        ItemTable infoA = PacketDispatcher.getLoginHandler().infoA;
        int length = PacketDispatcher.getLoginHandler().infoA.ids.length;
        slotAvatars = new HeroAvatar[length];
        slotAvatarIds = new int[length];
        for (int i = 0; i < infoA.count; i++) {
            int characterId;
            if ((characterId = infoA.ids[i]) != slotAvatarIds[i] || slotAvatars[i] == null) {
                byte level = infoA.levels[i];
                byte type = infoA.types[i];
                byte cost = infoA.costs[i];
                byte variant = infoA.variants[i];
                HeroAssets rewards = infoA.rewards[i];
                slotAvatars[i] = new HeroAvatar();
                slotAvatars[i].setAppearanceMode(level, type, variant, cost);
                slotAvatars[i].applyFrameData(rewards);
                slotAvatars[i].setStateAndVariant((byte) 2, (byte) 1);
                slotAvatarIds[i] = characterId;
            }
        }
    }

    @Override
    public final void init() {
        // Runs when the screen is entered: a pending connection enters the world at once with the
        // saved selection, then the login request goes out and the screen waits in state 100.
        GraphicsUtil.loadZt();
        PacketDispatcher.getLoginHandler().hasRequest = false;
        int selectedServer = 0;
        if (NetworkSetupScreen.getInstance().getPendingConnect()) {
            enterWorld(selectedServer = GameSettings.getInstance().getSelectedServer());
        }
        // Without a pending connection the saved selection is overwritten with 0, which is also
        // the value sent in the request.
        GameSettings.getInstance().setSelectedServer(selectedServer);
        NetworkSetupScreen.sceneTimer = PacketDispatcher.getAccountHandler().port;
        MovePacket movePacket = PacketDispatcher.getLoginHandler();
        int cursor = PacketDispatcher.getAccountHandler().port;
        String scene = PacketDispatcher.getAccountHandler().label;
        ReaderState packet = new ReaderState();
        // Login request, packet index 16 at level 2. The buffer holds the label bytes plus 13
        // bytes: two 4-byte ints, two single bytes, one short and a final byte, or 4 + 4 + 1 + 1 +
        // 2 + 1 = 13.
        packet.setIndex(16);
        packet.setLevel((byte) 2);
        // A null label is sent as an empty string, so the length prefix and the buffer size are
        // still computed.
        byte[] sceneBytes = GameUtil.encodeUtf8WithLength(scene == null ? "" : scene);
        packet.writeBytes(new byte[(short) (sceneBytes.length + 13)]);
        packet.writeInt(cursor);
        packet.writeBytes(sceneBytes);
        packet.writeInt(selectedServer);
        packet.writeByte(GameConfig.platformId);
        packet.writeByte(GameConfig.keyMode);
        packet.writeShort(GameConfig.itemCount);
        packet.writeByte((byte) 2);
        movePacket.writeTo(packet);
        // Called after the packet has been written, which is the last use of the account handler's
        // fields in this method.
        PacketDispatcher.getAccountHandler().clearSecrets();
        state = 100;
    }

    @Override
    public final void onLeave() {
        NetworkSetupScreen.getInstance().setPendingConnect(false);
        previewAvatar = null;
        PacketDispatcher.getLoginHandler().flag = false;
        MovePacket movePacket = PacketDispatcher.getLoginHandler();
        ReaderState packet = new ReaderState();
        packet.setIndex(20);
        movePacket.writeTo(packet);
        state = 100;
    }

    private void enterState(final byte newState) {
        // The new state is set before the per-state setup, so code called from here already sees
        // it.
        state = newState;
        ConfirmForm.getInstance();
        ConfirmForm instance;
        switch (newState) {
            case 8: {
                // Each visit to the editor starts with an empty name and a preview built from the
                // current picker values; the face description comes from names[faceIndex +
                // genderIndex * 5], so gender 1 with face 2 reads entry 7.
                nameText = "";
                previewAvatar = new HeroAvatar();
                previewAvatar.setAppearanceMode((byte) (genderIndex + 1), (byte) (faceIndex + 1), bodyIndex, colorIndex);
                previewAvatar.applyFrameData(null);
                TextRenderer.getInstance().setText(PacketDispatcher.getLoginHandler().names[faceIndex + genderIndex * 5], 65, 207, 239, 64);
                break;
            }
            case 9: {
                // The form is emptied and refilled on each visit, filled with the last accepted
                // name; this screen is its command listener, so OK and Cancel reach commandAction
                // while the state is 9.
                if (nameField == null) {
                    nameField = new TextField("Tên nhân vật", "", 8, 0);
                }
                nameField.setString(nameText);
                instance = ConfirmForm.getInstance();
                instance.deleteAll();
                instance.append(nameField);
                instance.append("(Vui lòng nhập 2-4 ký tự tiếng Trung hoặc 3-8 chữ và số)");
                instance.setListener(this);
                MainMidlet.setScreen(instance);
                return;
            }
            case 7: {
                // Entering the list drops any overlay, so states 12 and 100 paint the slot list
                // instead of the overlay.
                overlay = null;
                slotIndexes = null;
                GraphicsUtil.resetAnim(0, 3, 1, 0);
                // Sized to the capacity of infoA so the slot being created can be written past
                // count.
                slotIndexes = new int[PacketDispatcher.getLoginHandler().infoA.ids.length];
                for (int i = 0; i < PacketDispatcher.getLoginHandler().infoA.count; i++) {
                    int index = PacketDispatcher.getLoginHandler().infoA.types[i] - 1;
                    slotIndexes[i] = index;
                }
                GraphicsUtil.loadSz();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Resets the game context, takes the value as the player id (cast to short) and as the packet
     * sequence id, and starts the game controller.
     */
    private static void enterWorld(final int n) {
        GameContext.getInstance().reset();
        GameContext.getInstance().getPlayer().setId((short) n);
        GameController.getInstance().startGame();
        PacketWriter.setSequenceId(n);
    }

    @Override
    public final void onKey(final int n) {
        // Key codes are read per state; keys with no case in the current state are ignored.
        switch (state) {
            case 0: {
                // In state 0 the message box decides; code 1 hands control to the login panel's
                // option 1.
                if (MessageBox.getInstance().handleKey2(n).code == 1) {
                    NetworkSetupScreen.getInstance().onOptionSelected(1);
                    return;
                }
                return;
            }
            case 7: {
                // Index of the last character, or -1 when the account has none.
                final byte lastSlot = (byte) (PacketDispatcher.getLoginHandler().infoA.count - 1);
                if (n == 21 || n == 5) {
                    // An empty slot is selected: creation is offered while lastSlot is below 4,
                    // that is with at most four characters, otherwise a message is shown and phase
                    // 7 returns to the list.
                    if (selectedSlot > lastSlot) {
                        if (lastSlot < 4) {
                            final Random random = new Random();
                            // Random starting values: nextInt(999999) / 500000 gives 0 or 1, and
                            // nextInt(1499999) / 300000 gives 0 to 4, since 1499998 / 300000 is 4;
                            // body is not reset and keeps its last value.
                            genderIndex = (byte) (random.nextInt(999999) / 500000);
                            faceIndex = (byte) (random.nextInt(1499999) / 300000);
                            colorIndex = 0;
                            enterState((byte) 8);
                            slotIndexes[selectedSlot] = 0;
                            focusIndex = 0;
                            return;
                        }
                        MessageBox.getInstance().showText("Xin lỗi, bạn không thể tạo thêm nhân vật.");
                        phase = 7;
                        state = 103;
                        return;
                    } else {
                        // Entering with a character: its id is saved as the selection, the option
                        // flag is cleared so only the coming reply counts, the world is started,
                        // and packet index 24 with the id as offset is sent; phase 7 keeps the
                        // list behind the loading overlay.
                        final int characterId = PacketDispatcher.getLoginHandler().infoA.ids[selectedSlot];
                        GameSettings.getInstance().setSelectedServer(characterId);
                        GameSettings.getInstance().save();
                        PacketDispatcher.getLoginHandler().hasOption = false;
                        enterWorld(characterId);
                        MovePacket movePacket = PacketDispatcher.getLoginHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(24);
                        packet.setOffset(characterId);
                        movePacket.writeTo(packet);
                        state = 12;
                        phase = 7;
                        return;
                    }
                } else {
                    if (n == 22) {
                        ((Scene) NetworkSetupScreen.getInstance().getLoginPanel()).setOverlay(this);
                        NetworkSetupScreen.getInstance().onOptionSelected(1);
                        return;
                    } else if (n == 3) {
                        // Up: inside the window only the cursor moves; at the top row with
                        // scrollOffset above 0, both move so the cursor stays on the top row; the
                        // hint is refreshed only when moving between a character and an empty
                        // slot.
                        byte count = PacketDispatcher.getLoginHandler().infoA.count;
                        boolean hadCharacter = count > 0 & selectedSlot < count;
                        if (selectedSlot > scrollOffset) {
                            --selectedSlot;
                            if (hadCharacter != (count > 0 & selectedSlot < count)) {
                                showHintText();
                            }
                        } else if (selectedSlot == scrollOffset && scrollOffset > 0) {
                            --scrollOffset;
                            --selectedSlot;
                        }
                    } else if (n == 1) {
                        // Down: from rows 0 to 2 of the window the cursor moves; from row 3 the
                        // window scrolls when selectedSlot is 3 or below count - 1; with count 6,
                        // offset 0 and cursor 3, both become 1 and 4.
                        byte count = PacketDispatcher.getLoginHandler().infoA.count;
                        boolean hadCharacter = count > 0 & selectedSlot < count;
                        if (selectedSlot >= scrollOffset && selectedSlot < scrollOffset + 3) {
                            ++selectedSlot;
                            if (hadCharacter != (count > 0 & selectedSlot < count)) {
                                showHintText();
                            }
                        } else if (selectedSlot == scrollOffset + 3 && (selectedSlot == 3 || selectedSlot < count - 1)) {
                            ++scrollOffset;
                            ++selectedSlot;
                        }
                    } else if (n == 12) {
                        // Deletion is only offered on a slot holding a character; state 10 routes
                        // keys to the secondary box shown here.
                        byte count = PacketDispatcher.getLoginHandler().infoA.count;
                        if (count > 0 & selectedSlot < count) {
                            MessageBox.getSecondaryInstance().showConfirm("Bạn sẽ mất nhân vật này vĩnh viễn. Bạn có chắc chắn muốn xóa nó không?");
                            state = 10;
                        }
                    }
                    return;
                }
            }
            case 8: {
                if (n == 21 || n == 5) {
                    // Confirm on row 4 opens the name form, and on row 5 sends the create request
                    // once a non-empty name is set.
                    if (focusIndex == 4) {
                        enterState((byte) 9);
                        return;
                    }
                    if (focusIndex == 5) {
                        if (nameText == null) {
                            MessageBox.getInstance().showText("Hãy điền tên nhân vật rồi chọn để hoàn thành việc tạo.");
                            phase = state;
                            state = 103;
                            return;
                        }
                        if (nameText.length() == 0) {
                            MessageBox.getInstance().showText("Hãy điền tên nhân vật rồi chọn để hoàn thành việc tạo.");
                            phase = state;
                            state = 103;
                            return;
                        }
                        // Phase keeps 8 so that state 112 reads the creation reply and paint keeps
                        // the editor context.
                        phase = state;
                        enterState((byte) 112);
                        MainMidlet.setScreen(MainCanvas.getInstance());
                        // The new character's name and look are written into infoA at index count,
                        // the next free entry, before the reply; count itself is not raised here,
                        // which needs count below the capacity of infoA.
                        final ItemTable infoA = PacketDispatcher.getLoginHandler().infoA;
                        final byte count4 = infoA.count;
                        infoA.labels[count4] = nameText;
                        infoA.levels[count4] = (byte) (genderIndex + 1);
                        infoA.types[count4] = (byte) (faceIndex + 1);
                        infoA.costs[count4] = colorIndex;
                        PacketDispatcher.getLoginHandler().flag = false;
                        MovePacket movePacket = PacketDispatcher.getLoginHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(22);
                        byte[] nameBytes = GameUtil.encodeUtf8WithLength(nameText);
                        // Create request, packet index 22: the name bytes plus six single bytes
                        // for gender, face, color, body, platform and key mode.
                        packet.writeBytes(new byte[nameBytes.length + 6]);
                        packet.writeBytes(nameBytes);
                        packet.writeByte((byte) (genderIndex + 1));
                        packet.writeByte((byte) (faceIndex + 1));
                        packet.writeByte(colorIndex);
                        packet.writeByte(bodyIndex);
                        packet.writeByte(GameConfig.platformId);
                        packet.writeByte(GameConfig.keyMode);
                        movePacket.writeTo(packet);
                    }
                } else {
                    // Key 2 steps the focused picker forward and key 0 steps it back; adding the
                    // modulus minus one keeps the back step non-negative, so gender 0 goes to (0 +
                    // 2 - 1) % 2 = 1.
                    if (n == 2) {
                        if (focusIndex < 4) {
                            switch (focusIndex) {
                                case 0: {
                                    genderIndex = (byte) ((genderIndex + 1) % 2);
                                    updatePreview();
                                    break;
                                }
                                case 1: {
                                    faceIndex = (byte) ((faceIndex + 1) % 5);
                                    updatePreview();
                                    break;
                                }
                                case 2: {
                                    bodyIndex = (byte) ((bodyIndex + 1) % 2);
                                    updatePreview();
                                    break;
                                }
                                case 3: {
                                    colorIndex = (byte) ((colorIndex + 1) % 4);
                                    updatePreview();
                                    break;
                                }
                            }
                            // Returns only on picker rows; on rows 4 and 5 these keys do nothing.
                            return;
                        }
                    } else if (n == 0) {
                        if (focusIndex < 4) {
                            switch (focusIndex) {
                                case 0: {
                                    genderIndex = (byte) ((genderIndex + 2 - 1) % 2);
                                    updatePreview();
                                    break;
                                }
                                case 1: {
                                    faceIndex = (byte) ((faceIndex + 5 - 1) % 5);
                                    updatePreview();
                                    break;
                                }
                                case 2: {
                                    bodyIndex = (byte) ((bodyIndex + 2 - 1) % 2);
                                    updatePreview();
                                    break;
                                }
                                case 3: {
                                    colorIndex = (byte) ((colorIndex + 4 - 1) % 4);
                                    updatePreview();
                                    break;
                                }
                            }
                            return;
                        }
                    } else if (n == 22) {
                        // Back to the list without sending anything; the preview and picker values
                        // stay as they were.
                        enterState((byte) 7);
                    } else if (n == 3) {
                        // Up from row 0 wraps to row 5, and down from row 5 wraps to row 0.
                        if (focusIndex > 0) {
                            --focusIndex;
                        } else if (focusIndex == 0) {
                            focusIndex = 5;
                        }
                    } else if (n == 1) {
                        if (focusIndex < 5) {
                            ++focusIndex;
                        } else if (focusIndex == 5) {
                            focusIndex = 0;
                        }
                    }
                }
                return;
            }
            case 10: {
                // Code 0 accepts the first confirmation and opens the 20 second countdown of state
                // 13; code 1 returns to the list.
                final KeyResult handleKey2 = MessageBox.getSecondaryInstance().handleKey2(n);
                if (handleKey2.code == 0) {
                    final ItemTable infoA = PacketDispatcher.getLoginHandler().infoA;
                    final int rankColor = CharacterData.getRankColor(infoA.types[selectedSlot]);
                    final String s = infoA.labels[selectedSlot];
                    final String className = CharacterData.getClassName(infoA.types[selectedSlot]);
                    final int n4 = infoA.targets[selectedSlot];
                    final StringBuffer sb = new StringBuffer();
                    sb.append("/c").append(TextBlock.colorText(16711680, "\u3010Cảnh báo\u3011")).append("/m");
                    sb.append("Sắp bị xóa:").append(TextBlock.colorText(rankColor, s)).append("/");
                    sb.append(TextBlock.colorText(65280, new StringBuffer(String.valueOf(n4)).append("Cấp").toString())).append("/");
                    sb.append(TextBlock.colorText(16777215, className)).append("/m");
                    sb.append("Thao tác này sẽ khiến bạn mất vĩnh viễn ký tự này và không thể khôi phục được.");
                    // The first warning shows a fixed 20; update rebuilds it each tick with the
                    // live count.
                    sb.append(TextBlock.colorText(16711680, "20")).append("Bạn có thể hối tiếc trong vài giây,").append(TextBlock.colorText(15594310, "Nhấp chuột phải để hủy xóa."));
                    MessageBox.getInstance().showText(sb.toString());
                    // The start time is recorded before state 13 is set, so the first tick of
                    // update sees an elapsed time near zero.
                    deleteStartTime = System.currentTimeMillis();
                    state = 13;
                    return;
                }
                if (handleKey2.code == 1) {
                    state = 7;
                }
                return;
            }
            case 13: {
                // Key 22 during the countdown goes back to the list before update reaches the 20
                // second mark, so no delete request is sent.
                if (n == 22) {
                    state = 7;
                }
                return;
            }
            case 103: {
                // In state 103 code 1 dismisses the message and restores the state saved in phase.
                if (MessageBox.getInstance().handleKey2(n).code == 1) {
                    state = phase;
                    return;
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Each state paints its base view, then a message box or the loading indicator on top.
        switch (state) {
            case 0: {
                NetworkSetupScreen.getInstance().getLoginPanel().paint(graphics);
                MessageBox.getInstance().paint(graphics);
                return;
            }
            case 7: {
                paintSlotList(graphics);
                return;
            }
            case 8: {
                paintAppearance(graphics);
                return;
            }
            case 10: {
                paintSlotList(graphics);
                MessageBox.getSecondaryInstance().paint(graphics);
                return;
            }
            case 12: {
                // While entering the world, an overlay is drawn if one is set; otherwise the list
                // is drawn only when the request came from it.
                if (overlay != null) {
                    overlay.paint(graphics);
                }
                else if (phase == 7) {
                    paintSlotList(graphics);
                }
                UiRenderer.drawLoading(graphics);
                return;
            }
            case 11: {
                paintSlotList(graphics);
                UiRenderer.drawLoading(graphics);
                return;
            }
            case 13: {
                paintSlotList(graphics);
                MessageBox.getInstance().paint(graphics);
                return;
            }
            case 100: {
                if (overlay != null) {
                    overlay.paint(graphics);
                }
                else {
                    paintSlotList(graphics);
                }
                UiRenderer.drawLoading(graphics);
                return;
            }
            case 112: {
                // While creating, the list is only drawn with phase 7; with phase 8 only the
                // loading indicator is drawn.
                if (phase == 7) {
                    paintSlotList(graphics);
                }
                UiRenderer.drawLoading(graphics);
                return;
            }
            case 103: {
                // The message box is drawn over whichever view the saved phase belongs to.
                if (phase == 7) {
                    paintSlotList(graphics);
                }
                else if (phase == 8) {
                    paintAppearance(graphics);
                }
                MessageBox.getInstance().paint(graphics);
                return;
            }
            default:
                break;
        }
    }

    private void paintCreateNew(final Graphics graphics) {
        // The shared animation steps once every three calls: animState counts up to animIndex,
        // then animDirty flips sign and animTick starts moving the other way.
        animTick++;
        if (animTick % 3 == 0) {
            if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                GraphicsUtil.animState = 0;
            }
            GraphicsUtil.animTick += GraphicsUtil.animDirty;
            animTick = 0;
        }
        // Draws the description box, the preview avatar at 304, 100 and the bottom bar with the
        // create prompt.
        UiRenderer.drawBorder(graphics, 1, 47, 197, 271, 93);
        TextRenderer.getInstance().paint(graphics);
        UiRenderer.drawBorder(graphics, 1, 260, 24, 79, 103);
        previewAvatar.paint(graphics, 304, 100);
        GameUtil.fillColoredRect(graphics, 6, 291, 348, 24, 3285309);
        GameUtil.drawStringColored(graphics, "Nhấn OK để tạo vai trò mới", GameConfig.screenWidth / 2, 291 + (24 - Fonts.lineHeight) / 2, 17, 16512766);
        GraphicsUtil.placeholder();
    }

    private void paintSlotList(final Graphics graphics) {
        // Nothing is drawn without infoA, which is the case after entering the world clears it.
        if (PacketDispatcher.getLoginHandler().infoA == null) {
            return;
        }
        final byte count = PacketDispatcher.getLoginHandler().infoA.count;
        GameUtil.resetClipFull(graphics);
        graphics.drawImage(TouchPanel.panelBack, 0, 0, 0);
        graphics.drawImage(TouchPanel.panelBack, 180, 0, 0);
        GameUtil.fillColoredRect(graphics, 7, 6, 346, 29, 3285309);
        GraphicsUtil.getCaptionSprites().drawFrameTransformed(graphics, GameConfig.screenWidth / 2, 9, 2, 17);
        UiRenderer.drawNinePatch(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.drawNinePatch(graphics, 8, 33, 343, 255);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < 4; i++) {
            // Four rows 32 pixels apart from y 44; the highlighted row is selectedSlot -
            // scrollOffset, so no row is highlighted when the cursor is outside the window.
            GameUtil.fillColoredRect(graphics, 55, 44 + i * 32, 121, 28, (selectedSlot - scrollOffset == i) ? 7232632 : 3285309);
            GraphicsUtil.drawNewBoxFrame(graphics, 55, 44 + i * 32, 121, 28);
            // Rows past count show the not-created text instead of a name.
            if (count > 0 & i + scrollOffset < count) {
                GameUtil.drawStringColored(graphics, PacketDispatcher.getLoginHandler().infoA.labels[i + scrollOffset], 115, 44 + i * 32 + (32 - Fonts.lineHeight) / 2, 17, 16711166);
            }
            else {
                GraphicsUtil.drawOutlinedString(graphics, "Chưa được tạo", 115 - Fonts.charWidth * 3 / 2, 44 + i * 32 + (32 - Fonts.lineHeight) / 2, 0, 11645104, 1);
            }
        }
        // Up arrow when slots lie above the window; the down arrow is drawn at offset 0 or while
        // more than four slots remain after scrollOffset.
        if (scrollOffset > 0) {
            GraphicsUtil.drawTooltipArrow(graphics, 0, 110, 37 - GraphicsUtil.animTick);
        }
        if (scrollOffset == 0 || scrollOffset + 4 < count) {
            GraphicsUtil.drawTooltipArrow(graphics, 1, 110, 170 + GraphicsUtil.animTick);
        }
        // Unlike paintCreateNew, the list steps the animation on every paint.
        if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
            GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
            GraphicsUtil.animState = 0;
        }
        GraphicsUtil.animTick += GraphicsUtil.animDirty;
        UiRenderer.drawBorder(graphics, 1, 225, 60, 77, 91);
        // Needs an avatar built by initSlots for every slot below count; empty slots show a
        // question mark instead.
        if (selectedSlot < count & count > 0) {
            final HeroAvatar heroAvatar = slotAvatars[selectedSlot];
            heroAvatar.paint(graphics, 262, 133);
        }
        else {
            GraphicsUtil.drawQuestion(graphics, 263, 105);
        }
        // The detail lines show "?" for an empty slot; otherwise level comes from targets, faction
        // from levels, place from descriptions, and the class from values when above 0, else from
        // types.
        final boolean b = count > 0 & selectedSlot < count;
        final ItemTable infoA = PacketDispatcher.getLoginHandler().infoA;
        UiRenderer.drawBorder(graphics, 1, 44, 181, 271, 92);
        final int drawStringAdvance = GameUtil.drawStringAdvance(graphics, "cấp:", 59, 189, 16314110);
        GameUtil.drawStringDefault(graphics, b ? new StringBuffer().append(infoA.targets[selectedSlot]).toString() : "?", drawStringAdvance, 189, 15594310);
        final int drawStringAdvance2 = GameUtil.drawStringAdvance(graphics, "Doanh trại:", 209, 189, 16314110);
        GameUtil.drawStringDefault(graphics, b ? CharacterData.getFactionName(infoA.levels[selectedSlot]) : "?", drawStringAdvance2, 189, 15594310);
        final int drawStringAdvance3 = GameUtil.drawStringAdvance(graphics, "Nghề nghiệp:", 59, 220, 16314110);
        GameUtil.drawStringDefault(graphics, b ? ((infoA.values[selectedSlot] > 0) ? CharacterData.getSubclassName(infoA.values[selectedSlot]) : CharacterData.getClassName(infoA.types[selectedSlot])) : "?", drawStringAdvance3, 220, 15594310);
        final int drawStringAdvance4 = GameUtil.drawStringAdvance(graphics, "Địa điểm:", 59, 250, 16314110);
        GameUtil.drawStringDefault(graphics, b ? infoA.descriptions[selectedSlot] : "?", drawStringAdvance4, 250, 15594310);
        UiRenderer.drawMessage(graphics);
        GraphicsUtil.placeholder();
        GraphicsUtil.placeholder();
    }

    private void paintAppearance(final Graphics graphics) {
        // The focused row is copied into a local before drawing, so the whole frame uses one
        // value.
        final byte focusIndex = this.focusIndex;
        GameUtil.resetClipFull(graphics);
        graphics.drawImage(TouchPanel.panelBack, 0, 0, 0);
        graphics.drawImage(TouchPanel.panelBack, 180, 0, 0);
        GameUtil.resetClipFull(graphics);
        UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        // Six rows 32 pixels apart from y 10: rows 0 to 3 are pickers with arrows, row 4 the wider
        // name field, and row 5 the full-width confirm row.
        int n = 10;
        for (int i = 0; i < 6; ++i) {
            if (i < 5) {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 47, n, 52, 28, (focusIndex == i) ? 7232632 : 3285309);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor((focusIndex == i) ? 11049389 : 3285309);
                if (i < 4) {
                    graphics.fillRect(110, n + 2, 88, 24);
                    GameUtil.drawRectOutline(graphics, 110, n + 2, 88, 24, 8870818);
                }
                else if (i == 4) {
                    graphics.fillRect(110, n + 2, 151, 24);
                    GameUtil.drawRectOutline(graphics, 110, n + 2, 151, 24, 8870818);
                }
            }
            else {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 47, n, 274, 25, (focusIndex == i) ? 11049389 : 3285309);
            }
            if (i < 5) {
                GraphicsUtil.drawZt(graphics, CharacterCreateScreen.rowIconIds[i], 60, n + 7, 20);
            }
            else {
                // The confirm row icon is centred on the screen width, assuming it spans seven
                // cells of cellScale[0].
                GraphicsUtil.drawZt(graphics, CharacterCreateScreen.rowIconIds[i], (GameConfig.screenWidth - 7 * GraphicsUtil.cellScale[0]) / 2, n + 6, 20);
            }
            if (i < 4) {
                // Only the focused picker's arrows move, shifted outward by animTick.
                if (i == focusIndex) {
                    GraphicsUtil.drawTooltipArrow(graphics, 2, 113 - GraphicsUtil.animTick, n + 7);
                    GraphicsUtil.drawTooltipArrow(graphics, 3, 188 + GraphicsUtil.animTick, n + 7);
                }
                else {
                    GraphicsUtil.drawTooltipArrow(graphics, 2, 113, n + 7);
                    GraphicsUtil.drawTooltipArrow(graphics, 3, 186, n + 7);
                }
            }
            if (i == 0) {
                GraphicsUtil.drawLevelIcon(graphics, genderIndex + 1, 139, n + 7, 20);
            }
            else if (i == 1) {
                GraphicsUtil.drawTypeIcon(graphics, faceIndex + 1, 153, n + 7, 17);
            }
            else if (i == 3) {
                GraphicsUtil.drawSz(graphics, colorIndex, 146, n + 7);
            }
            else if (i == 2) {
                GraphicsUtil.drawRaceIconAt145(graphics, bodyIndex, 145, n + 7, 20);
            }
            else if (i == 4 && nameText != null) {
                // The name is centred on x 181 from its width in the current font.
                GraphicsUtil.drawOutlinedString(graphics, nameText, 181 - Fonts.font.stringWidth(nameText) / 2, n + 15 - Fonts.lineHeight / 2, 7075302, 2451140, 1);
            }
            n += 32;
        }
        paintCreateNew(graphics);
    }

    /**
     * Rebuilds the preview after a picker change; gender and face also refresh the description
     * text, and body rebuilds the look alone.
     */
    private void updatePreview() {
        final byte n = (byte) (genderIndex + 1);
        final byte n2 = (byte) (faceIndex + 1);
        switch (focusIndex) {
            case 0:
            case 1: {
                if (previewAvatar == null) {
                    previewAvatar = new HeroAvatar();
                }
                previewAvatar.setAppearanceMode(n, n2, bodyIndex, colorIndex);
                previewAvatar.applyFrameData(null);
                TextRenderer.getInstance().setText(PacketDispatcher.getLoginHandler().names[faceIndex + genderIndex * 5], 65, 207, 239, 64);
                return;
            }
            case 2: {
                if (previewAvatar == null) {
                    previewAvatar = new HeroAvatar();
                }
                previewAvatar.setAppearanceMode(n, n2, bodyIndex, colorIndex);
                previewAvatar.applyFrameData(null);
                return;
            }
            // Color only updates the existing preview through setAppearance, which needs the
            // avatar created by enterState(8).
            case 3: {
                previewAvatar.setAppearance(n, colorIndex, bodyIndex);
                previewAvatar.applyFrameData(null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        // Only the name form of state 9 is handled; both commands return to the canvas in state 8.
        if (state == 9) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                // Checks run in order and each failure shows an alert over the form and returns:
                // no spaces, then an encoded length from 3 to 8 bytes, then a non-empty string; a
                // name encoded to 2 bytes is refused.
                final String string = nameField.getString();
                for (int i = 0; i < string.length(); ++i) {
                    if (string.charAt(i) == ' ') {
                        MainMidlet.setAlertScreen(new Alert("gợi ý", "Tên ký tự không được chứa dấu cách.", null, AlertType.WARNING), ConfirmForm.getInstance());
                        return;
                    }
                }
                final byte[] encodeGbk = GameUtil.encodeGbk(string);
                if (encodeGbk.length > 8 || encodeGbk.length < 3) {
                    MainMidlet.setAlertScreen(new Alert("gợi ý", "Tên chỉ có thể bao gồm 2-4 ký tự tiếng Trung hoặc 3-8 chữ số.", null, AlertType.WARNING), ConfirmForm.getInstance());
                    return;
                }
                if (string.length() <= 0) {
                    MainMidlet.setAlertScreen(new Alert("gợi ý", "Vui lòng nhập tên nhân vật.", null, AlertType.WARNING), ConfirmForm.getInstance());
                    return;
                }
                // Only an accepted name replaces nameText; Cancel keeps the name accepted before.
                nameText = nameField.getString();
                state = 8;
                MainMidlet.setScreen(MainCanvas.getInstance());
                return;
            }
            else {
                if (command == ConfirmForm.getInstance().getCancelCommand()) {
                    state = 8;
                    MainMidlet.setScreen(MainCanvas.getInstance());
                }
                return;
            }
        }
    }
}
