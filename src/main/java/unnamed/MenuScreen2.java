/*
 * Shows a two-entry item bar and opens GuildCreateScene in a mode chosen by the selected entry and
 * the shared handler's level. Entry 0 always opens mode 2. Entry 1 opens mode 0 only when the
 * level is 0. With level -1, only entry 0 leads anywhere.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends Scene {

	private byte[] menuItems;
	private SkillData session;
	private ItemBarPanel menuView;

	public MenuScreen2() {
		menuItems = new byte[] { 99, 100 };
		session = PacketDispatcher.getGuildHandler();
	}

	public final void init() {
		menuView = new ItemBarPanel(menuItems, menuItems.length);
		GameController.getInstance().setCursorHandler(menuView);
		menuView.setUnit(context);
		menuView.setVisible(true);
	}

	public final void onKey(int action) {
		if (action == 22) {
			pop();
		} else {
			byte result;
			// A negative result means the key did not pick an entry, so nothing is opened.
			if ((result = menuView.handleKey2(action)) >= 0) {
				GameController.getInstance().setTransitioning(true);
				if (session.level == -1) {
					if (result == 0) {
						push(new GuildCreateScene((byte) 2));
						return;
					}
				} else {
					if (result == 0) {
						push(new GuildCreateScene((byte) 2));
						return;
					}
					if (result == 1 && session.level == 0) {
						push(new GuildCreateScene((byte) 0));
					}
				}
			}
		}
	}

	public final void update() {
	}

	public final void paint(Graphics graphics) {
		WidgetStack.getInstance().paintAll(graphics);
	}

}
