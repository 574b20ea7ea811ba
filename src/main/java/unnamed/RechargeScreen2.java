/*
 * Three-entry slot menu that opens the promotion panel, a message box or a paused recharge screen.
 * init installs its SlotPanel as the controller's cursor handler and sets state 101; 103 is used
 * while the message is open. Leaving through key 22 or through pop clears the dungeon handler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RechargeScreen2 extends Scene {
    private SlotPanel engine;
    @Override
	public final void update() {}

    public final void onLeave() {
        GameController.getInstance().setTransitioning(false);
    }

    public final void init() {
        // menuData defines the panel's entries; the action index 0, 1 or 2 that the panel returns
        // picks the branch in onKey.
        engine = new SlotPanel(menuData, menuData.length);
        GameController.getInstance().setCursorHandler(engine);
        engine.reset();
        engine.setVisible(true);
        state = 101;
    }

    public final void onKey(int keyCode) {
        if(state == 101)
        {
            if(keyCode == 22)
            {
                // super.pop is followed here by its own clearDungeonHandler, the same two steps
                // this class's pop performs.
                engine = null;
                super.pop();
                PacketDispatcher.clearDungeonHandler();
            } else
            {
                byte action = engine.handleKey2(keyCode);
                if(action == 0)
                {
                    PromotionScreen promotion = new PromotionScreen();
                    super.push(promotion);
                } else
                if(action == 1)
                {
                    MessageBox.getInstance().showText("本游戏仅做研究学习用，无法充值！");
                    state = 103;
                } else
                if(action == 2)
                {
                    RechargeScreen recharge = new RechargeScreen();
                    recharge.setPaused(true);
                    super.push(recharge);
                }
            }
        } else
        if(state == 103)
        {
            KeyResult result = MessageBox.getInstance().handleKey2(keyCode);
            if(result.code == 1)
            {
                state = 101;
            }
        }
    }

    public final void paint(Graphics view) {
        if(state == 103)
        {
            MessageBox.getInstance().paint(view);
        } else
        if(state == 106)
        {
            UiRenderer.drawLoading(view);
        }
    }

    public final void pop() {
        super.pop();
        PacketDispatcher.clearDungeonHandler();
    }

    private byte[] menuData = {28, 27, -2};
}
