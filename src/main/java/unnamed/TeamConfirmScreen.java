/*
 * Shows a confirmation prompt, sends a team request through TeamHandler once it is accepted, and
 * then displays the handler's teamName when it arrives. onKey moves from the prompt to a loading
 * state after sending, and update polls hasTeamName to leave that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamConfirmScreen extends Panel {
    private boolean showingOverlay;
    private boolean showingConfirm;
    private MessageBox dialog;
    private TeamHandler team;

    public TeamConfirmScreen() {
        team = PacketDispatcher.getTeamHandler();
        dialog = new MessageBox();
        dialog.showConfirm("确认要转为团队？");
        showingConfirm = true;
    }

    @Override
    public final KeyResult onKey(int keyCode) {
        KeyResult r;
        // Any non-zero dialog result is returned as is; zero counts as acceptance, and hasTeamName
        // is cleared first so only a new reply ends the wait.
        if (showingConfirm) {
            r = dialog.handleKey2(keyCode);
            if (r.code != 0) {
                return r;
            }
            showingConfirm = false;
            team.hasTeamName = false;
            team.writeTo(new ReaderState(98));
            showingOverlay = true;
        } else if (!showingOverlay) {
            return dialog.handleKey2(keyCode);
        }
        return new KeyResult(2);
    }

    @Override
    public final void update() {
        if (showingOverlay && team.hasTeamName) {
            showingOverlay = false;
            team.hasTeamName = false;
            dialog.showText(team.teamName);
        }
    }

    @Override
    public final void render(Graphics g) {
        if (showingOverlay) {
            UiRenderer.drawLoading(g);
        } else {
            dialog.paint(g);
        }
    }
}
