package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form {
    private CommandListener listener;
    /**
     * Command types 4 and 3 are the MIDP OK and CANCEL types.
     */
    private Command okCommand = new Command("\u786e\u5b9a", 4, 0);
    private Command cancelCommand = new Command("\u53d6\u6d88", 3, 0);
    private static ConfirmForm instance;
    private boolean emptiedWhileShown;

    /**
     * Lazily created singleton with an empty title; every caller shares the same form and
     * commands. A form emptied while it was shown is replaced once it is gone from the screen.
     */
    public static ConfirmForm getInstance() {
        if (instance == null || instance.emptiedWhileShown && !instance.isShown()) {
            instance = new ConfirmForm("");
        }

        return instance;
    }

    private ConfirmForm(String title) {
        super(title);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
    }

    /**
     * MicroEmulator keeps the focus index of a form emptied while it is shown and gives the
     * fields appended later no focus, so they would take no typed text.
     */
    public final void deleteAll() {
        this.emptiedWhileShown |= this.isShown();
        super.deleteAll();
    }

    /**
     * Replaces any earlier listener on the shared form.
     */
    public final void setListener(CommandListener listener) {
        this.listener = listener;
        this.setCommandListener(this.listener);
    }

    public final Command getCancelCommand() {
        return this.cancelCommand;
    }

    public final Command getOkCommand() {
        return this.okCommand;
    }
}
