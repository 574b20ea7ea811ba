/*
 * Builds a ban form on the shared ConfirmForm with the target's name, a popup of five durations
 * and a reason field, and on OK sends the target id, name, chosen duration in minutes and reason
 * through the system handler. The form's commands reach commandAction, which sets submitted or
 * cancelled; either flag clears the form and returns to MainCanvas, and onKey reports the outcome
 * as a KeyResult code. The constructor must run first, because it creates the choice and text
 * field that commandAction reads.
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
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatBanScreen extends Panel implements CommandListener
{
    private String targetName;
    private int targetId;
    private ChoiceGroup durationChoice;
    private TextField reasonField;
    private boolean submitted;
    private boolean cancelled;
    /**
     * Minutes per duration entry, indexed by the choice's selected index; the five entries are
     * appended in this same order, so index 3 sends 480, which is eight hours.
     */
    private static final short[] DURATIONS_MINUTES;
    
    public ChatBanScreen(final int targetId, final String targetName) {
        final ConfirmForm instance;
        (instance = ConfirmForm.getInstance()).deleteAll();
        ((Displayable)instance).setTitle("C\u1ea5m");
        this.targetName = targetName;
        this.targetId = targetId;
        instance.append(new StringItem("\u0110\u1ed1i t\u01b0\u1ee3ng b\u1ecb c\u1ea5m:", targetName));
        (this.durationChoice = new ChoiceGroup("Th\u1eddi gian c\u1ea5m:", 4)).append("10\u5206\u949f", null);
        this.durationChoice.append("30\u5206\u949f", null);
        this.durationChoice.append("1\u5c0f\u65f6", null);
        this.durationChoice.append("8\u5c0f\u65f6", null);
        this.durationChoice.append("24\u5c0f\u65f6", null);
        instance.append(this.durationChoice);
        // Holds at most 50 characters with no input constraint; the four-character minimum is
        // enforced only in commandAction.
        instance.append(this.reasonField = new TextField("L\u00fd do c\u1ea5m (4\n50 t\u1eeb):", "", 50, 0));
        instance.append("H\u01b0\u1edbng d\u1eabn c\u1ea5m: \n \u0110\u1ec3 duy tr\u00ec s\u1ef1 c\u00f4ng b\u1eb1ng v\u00e0 kh\u00e1ch quan c\u1ee7a qu\u1ea3n tr\u1ecb vi\u00ean, vui l\u00f2ng th\u1eadn tr\u1ecdng khi s\u1eed d\u1ee5ng ch\u1ee9c n\u0103ng c\u1ea5m n\u00e0y, n\u1ebfu kh\u00f4ng quy\u1ec1n c\u1ee7a qu\u1ea3n tr\u1ecb vi\u00ean s\u1ebd b\u1ecb thu h\u1ed3i!");
        ((Displayable)instance).addCommand(instance.getOkCommand());
        ((Displayable)instance).addCommand(instance.getCancelCommand());
        ((Displayable)instance).setCommandListener(this);
        MainMidlet.setScreen(instance);
        this.cancelled = false;
        this.submitted = false;
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        final ConfirmForm instance;
        if (command == (instance = ConfirmForm.getInstance()).getOkCommand()) {
            // A reason shorter than four characters keeps the form open: the alert returns to the
            // same form and neither flag is set, so nothing is cleared.
            if (this.reasonField.getString().length() < 4) {
                MainMidlet.setAlertScreen(new Alert("g\u1ee3i \u00fd:", "L\u00fd do c\u1ea5m kh\u00f4ng \u0111\u01b0\u1ee3c \u00edt h\u01a1n 4 k\u00fd t\u1ef1, vui l\u00f2ng nh\u1eadp l\u1ea1i!", null, AlertType.WARNING), instance);
                return;
            }
            this.submitted = true;
            // send the ban request: target, duration in minutes and reason
            final ReaderState packet = new ReaderState();
            // The leading byte is written before the index is set to 40; the payload then follows
            // as int id, string name, short minutes, string reason.
            packet.writeByte((byte)0);
            packet.setIndex(40);
            packet.writeInt(this.targetId);
            packet.writeString(this.targetName);
            packet.writeShort(ChatBanScreen.DURATIONS_MINUTES[this.durationChoice.getSelectedIndex()]);
            packet.writeString(this.reasonField.getString());
            PacketDispatcher.getSystemHandler().writeTo(packet);
            MessageBox.getInstance().showText("Y\u00eau c\u1ea7u c\u1ea5m \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi th\u00e0nh c\u00f4ng!");
        }
        else if (command == instance.getCancelCommand()) {
            this.cancelled = true;
        }
        // Any other command leaves both flags false, so the form stays on screen.
        if (this.submitted || this.cancelled) {
            instance.deleteAll();
            MainMidlet.setScreen(MainCanvas.getInstance());
            MainCanvas.getInstance().keyPressed(TouchInput.getHead().touchX);
        }
    }
    
    /**
     * Returns code 1 after cancelling, 0 after a sent request and 2 while the form is still open.
     */
    public final KeyResult onKey(final int key) {
        if (this.cancelled) {
            return new KeyResult(1);
        }
        if (this.submitted) {
            return new KeyResult(0);
        }
        return new KeyResult(2);
    }
    
    public final void update() {
    }
    
    public final void render(final Graphics graphics) {
    }
    
    static {
        DURATIONS_MINUTES = new short[] { 10, 30, 60, 480, 1440 };
    }
}
