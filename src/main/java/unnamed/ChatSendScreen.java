/*
 * Collects a chat message, a question or a report through the shared ConfirmForm and sends it as a
 * packet through the system handler. Callers set the static mode, send type and target with
 * setMode, setSendType and setTarget, then call showForm, which builds one of three layouts.
 * commandAction validates the input, writes the packet and returns to MainCanvas. After the form
 * closes the screen acts as a Panel: for question and report sends it sets waitingResult, update
 * polls the system handler until the reply text arrives, and render and onKey hand off to
 * MessageBox or draw a loading indicator.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ChatSendScreen extends Panel implements CommandListener, ItemStateListener {
    /**
     * Indexed by showForm as the mode's slot plus 2, so only entries 2 to 6 ever appear in the
     * content label.
     */
    private static String[] channelNames = new String[]{"phòng trò chuyện", "Bắt đầu trò chuyện", "kênh thế giới", "Kênh cắm trại", "Kênh nhóm", "Kênh bang hội", "kênh riêng"};
    private TextField recipientField;
    private TextField contentField;
    private TextField contactField;
    private TextField sampleNameField;
    private ChoiceGroup questionTypeGroup;
    private ChoiceGroup reportTypeGroup;
    private ChoiceGroup targetGroup;
    private ChoiceGroup saveGroup;
    /**
     * Character limit for the content field in the chat and question layouts; the report layout
     * uses its own limit of 50.
     */
    private static int maxContentLength = 40;
    /**
     * Static, like the target and send type, so values set before showForm outlive each use of the
     * single instance.
     */
    private static int mode = 1;
    private static String recipientName = "";
    private static int targetId;
    private static byte sendType;
    private static String[] reportTypes;
    private static byte[] reportTypeCodes;
    /**
     * False while the form is on screen and true once it closes; render and onKey check it.
     */
    private boolean active;
    private static ChatSendScreen instance;
    /**
     * savedContent and saveChecked carry the text and the save checkbox from one form to the next,
     * so a later chat form starts prefilled.
     */
    private String savedContent = "";
    private boolean saveChecked;
    private boolean waitingResult = false;

    static {
        String[] emotions = new String[]{"vô cảm", "vui mừng", "xảo quyệt", "khóc", "Sự ngưỡng mộ", "trầm cảm", "sự tức giận", "Bối rối", "xấu hổ", "bi kịch", "Nôn"};
        reportTypes = new String[]{"Vui lòng chọn", "trình cắm thêm", "Quấy rối", "Lừa đảo", "quản trị viên", "khác"};
        // Parallel to reportTypes: the selected index picks the byte sent, so the fifth and sixth
        // entries send 5 and 4, and the placeholder at index 0 is rejected before anything is
        // sent.
        reportTypeCodes = new byte[]{0, 1, 2, 3, 5, 4};
    }

    public static ChatSendScreen getInstance() {
        if (instance == null) {
            instance = new ChatSendScreen();
        }
        return instance;
    }

    private ChatSendScreen() {
    }

    public final void showForm() {
        // Marks the panel inactive so it neither draws nor takes keys while the form is shown.
        active = false;
        final ConfirmForm confirmForm = ConfirmForm.getInstance();
        confirmForm.deleteAll();
        if (mode == 3 && sendType == 2) {
            contactField = new TextField("Thông tin liên hệ", "", 15, 3);
            sampleNameField = new TextField("Người mẫu", "", 15, 0);
            // Question types are copied from the handler's valueNames; after a question is sent
            // valueCount is zeroed, so this list stays empty until the handler fills it again.
            String[] questionTypes = new String[PacketDispatcher.getSystemHandler().valueCount];
            for (int i = 0; i < questionTypes.length; i++) {
                questionTypes[i] = PacketDispatcher.getSystemHandler().valueNames[i];
            }
            questionTypeGroup = new ChoiceGroup("Loại câu hỏi:", 4, questionTypes, null);
            confirmForm.append(questionTypeGroup);
            confirmForm.append(sampleNameField);
            confirmForm.append(contactField);
            contentField = new TextField("Chi tiết vấn đề", "", maxContentLength, 0);
            confirmForm.append(contentField);
            confirmForm.append(new StringBuffer("Người nhận:").append(recipientName).toString());
        } else if (mode == 3 && sendType == 3) {
            confirmForm.setTitle("báo cáo");
            reportTypeGroup = new ChoiceGroup("Loại báo cáo:", 4, reportTypes, null);
            confirmForm.append(reportTypeGroup);
            contactField = new TextField("Thông tin liên hệ của bạn (QQ, số điện thoại) (trong vòng 30 ký tự):", "", 30, 0);
            confirmForm.append(contactField);
            contentField = new TextField("Lý do báo cáo (trong vòng 50 từ):", "", 50, 0);
            confirmForm.append(contentField);
            targetGroup = new ChoiceGroup("mục tiêu báo cáo", 1);
            targetGroup.append(new StringBuffer("tên:").append(recipientName).toString(), null);
            targetGroup.setSelectedIndex(0, true);
            confirmForm.append(targetGroup);
        } else {
            // The label slot comes from mode: mode 3 gives 4+2, channelNames[6]; mode 4 gives [4];
            // mode 5 gives [5]; mode 2 gives [3]; any other mode, including the default 1, gives
            // [2].
            contentField = new TextField(new StringBuffer("Nội dung tin nhắn:").append(channelNames[(mode == 3 ? 4 : mode == 4 ? 2 : mode == 5 ? 3 : mode == 2 ? 1 : 0) + 2]).toString(), savedContent, maxContentLength, 0);
            recipientField = new TextField("người nhận", recipientName, 20, 0);
            confirmForm.append(contentField);
            // The recipient field is built for every chat mode but only shown in mode 3;
            // commandAction still reads it in the other modes.
            if (mode == 3) {
                confirmForm.append(recipientField);
            }
            saveGroup = new ChoiceGroup("", 2);
            saveGroup.append("Lưu nội dung tin nhắn", null);
            saveGroup.setSelectedIndex(0, saveChecked);
            confirmForm.append(saveGroup);
        }
        confirmForm.setCommandListener(this);
        confirmForm.setItemStateListener(this);
        MainMidlet.setScreen(confirmForm);
    }

    @Override
    public final void update() {
        // Polls once per frame and clears the flag before showing, so each reply is displayed
        // once: valueText for a question, textName for a report.
        if (waitingResult && PacketDispatcher.getSystemHandler().hasTextual) {
            PacketDispatcher.getSystemHandler().hasTextual = false;
            if (sendType == 2) {
                MessageBox.getInstance().showText(PacketDispatcher.getSystemHandler().valueText);
            } else if (sendType == 3) {
                MessageBox.getInstance().showText(PacketDispatcher.getSystemHandler().textName);
            }
            waitingResult = false;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        String string;
        string = "";
        final ConfirmForm confirmForm = ConfirmForm.getInstance();
        // Question and report layouts have no recipient field, so the recipient text stays empty
        // for them.
        if (sendType != 2 && sendType != 3) {
            string = recipientField.getString();
        }
        if (command == confirmForm.getOkCommand()) {
            String s;
            s = contentField.getString();
            if (sendType == 2 || sendType == 3) {
                Alert alert;
                // Checks run in order: report type chosen, content for question or report, content
                // for any send, then recipient in mode 3; each failure shows an alert over the
                // form and returns without sending.
                if (sendType == 3 && reportTypeGroup.getSelectedIndex() == 0) {
                    MainMidlet.setAlertScreen(alert = new Alert("gợi ý", "Vui lòng chọn loại báo cáo", null, AlertType.ALARM), confirmForm);
                    return;
                }
                if (s.length() == 0) {
                    if (sendType == 2) {
                        MainMidlet.setAlertScreen(alert = new Alert("gợi ý", "Vui lòng nhập chi tiết vấn đề của bạn.", null, AlertType.ALARM), confirmForm);
                        return;
                    } else {
                        MainMidlet.setAlertScreen(alert = new Alert("gợi ý", "Vui lòng nhập lý do báo cáo.", null, AlertType.ALARM), confirmForm);
                        return;
                    }
                }
            }
            Alert alert;
            if (s.length() == 0) {
                MainMidlet.setAlertScreen(alert = new Alert("gợi ý", "Hãy nhập điều bạn muốn nói.", null, AlertType.ALARM), confirmForm);
                return;
            }
            // Only the chat layout creates saveGroup, and the text is kept only when its box is
            // ticked.
            if (saveGroup != null) {
                if (s.length() != 0 && saveGroup.isSelected(0)) {
                    savedContent = s;
                }
            }
            if (string.length() == 0 & mode == 3 & sendType != 2 && sendType != 3) {
                MainMidlet.setAlertScreen(alert = new Alert("gợi ý", "Các kênh riêng tư yêu cầu đầu vào của người nhận", null, AlertType.ALARM), confirmForm);
                return;
            }
            if (sendType == 2) {
                // Clearing hasTextual before sending makes update wait for a fresh reply rather
                // than an earlier one.
                PacketDispatcher.getSystemHandler().hasTextual = false;
                ReaderState packet = new ReaderState();
                packet.setIndex(32);
                packet.writeString(sampleNameField.getString());
                packet.writeByte(PacketDispatcher.getSystemHandler().valueKinds[questionTypeGroup.getSelectedIndex()]);
                packet.writeString(contactField.getString());
                packet.writeString(s);
                PacketDispatcher.getSystemHandler().writeTo(packet);
                // The question-type arrays are dropped after sending; showForm rebuilds its list
                // from whatever the handler holds next.
                PacketDispatcher.getSystemHandler().valueCount = 0;
                PacketDispatcher.getSystemHandler().valueKinds = null;
                PacketDispatcher.getSystemHandler().valueNames = null;
            } else if (sendType == 3) {
                PacketDispatcher.getSystemHandler().hasTextual = false;
                ReaderState packet = new ReaderState();
                packet.setIndex(36);
                packet.writeInt(targetId);
                packet.writeByte(reportTypeCodes[reportTypeGroup.getSelectedIndex()]);
                packet.writeString(contactField.getString());
                packet.writeString(s);
                PacketDispatcher.getSystemHandler().writeTo(packet);
            } else if (mode == 3) {
                // If the typed recipient differs from the name given to setTarget, the stored id
                // no longer matches, so -1 is sent with the typed name.
                if (!recipientName.equals(string)) {
                    targetId = -1;
                }
                byte[] contentBytes = GameUtil.encodeUtf8WithLength(s);
                byte[] nameBytes = GameUtil.encodeUtf8WithLength(string);
                ReaderState packet = new ReaderState();
                packet.setIndex(2);
                packet.setTypeCode((byte) 3);
                // leading byte, content, 4-byte target id, recipient name
                packet.writeBytes(new byte[contentBytes.length + 5 + nameBytes.length]);
                packet.writeByte((byte) 0);
                packet.writeBytes(contentBytes);
                packet.writeInt(targetId);
                packet.writeBytes(nameBytes);
                PacketDispatcher.getSystemHandler().writeTo(packet);
            } else {
                byte[] contentBytes = GameUtil.encodeUtf8WithLength(s);
                ReaderState packet = new ReaderState();
                packet.setIndex(2);
                // Outside mode 3 the mode itself is the type code and only content follows, so the
                // length is content plus the one leading byte.
                packet.setTypeCode((byte) mode);
                packet.writeBytes(new byte[contentBytes.length + 1]);
                packet.writeByte((byte) 0);
                packet.writeBytes(contentBytes);
                PacketDispatcher.getSystemHandler().writeTo(packet);
            }
        } else if (command == confirmForm.getCancelCommand()) {
            // Cancel clears the send type, so the tail below passes the cancel key to the canvas
            // instead of showing a result.
            sendType = 0;
        }
        // Failed validation returned earlier, so this tail runs only when the form really closes.
        if (command == confirmForm.getOkCommand() || command == confirmForm.getCancelCommand()) {
            if (saveGroup != null) {
                saveChecked = saveGroup.isSelected(0);
                if (!saveChecked) {
                    savedContent = "";
                }
                saveGroup.setSelectedIndex(0, false);
                saveGroup = null;
            }
            confirmForm.deleteAll();
            MainMidlet.setScreen(MainCanvas.getInstance());
            active = true;
            // Mode 4 keeps its send type only while ServerList has entries, and mode 5 always
            // drops it, so those cases show no message box.
            if (mode == 4) {
                if (ServerList.getInstance().size() == 0) {
                    sendType = 0;
                }
            } else if (mode == 5) {
                sendType = 0;
            }
            // sendType 1 shows a sent notice, 2 and 3 wait for the handler's reply behind a
            // loading indicator, and anything else passes -21 for OK or -22 for cancel to
            // MainCanvas.
            if (sendType == 1) {
                MessageBox.getInstance().showText("Tin nhắn đã được gửi.");
            } else if (sendType == 2 || sendType == 3) {
                waitingResult = true;
            } else {
                MainCanvas.getInstance().keyPressed(command == confirmForm.getOkCommand() ? -21 : -22);
            }
        }
    }

    public final void itemStateChanged(Item item) {
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static void setTarget(int id, String name) {
        targetId = id;
        // A null name becomes empty so the label building in showForm and the equals check in
        // commandAction never meet null.
        recipientName = name == null ? "" : name;
    }

    @Override
    public final void render(Graphics g) {
        if (active && sendType > 0) {
            if (!waitingResult) {
                if (MessageBox.getInstance() != null) {
                    MessageBox.getInstance().paint(g);
                }
            } else {
                UiRenderer.drawLoading(g);
            }
        }
    }

    @Override
    public final KeyResult onKey(int keyCode) {
        // While active with a send type, keys go to the message box; otherwise it returns code 1
        // when active and 2 while the form is open.
        if (active) {
            if (sendType > 0) {
                return MessageBox.getInstance().handleKey2(keyCode);
            }
            return new KeyResult(1);
        }
        return new KeyResult(2);
    }

    public static void setSendType(byte type) {
        sendType = type;
    }
}
