/*
 * Shows a notice fetched through the guild handler. init() clears hasHome, calls sendClose and
 * enters scene state 100, in which paint() shows only a loading mark. update() polls hasHome; once
 * it is set, update() clears it, lays out the hint text 207 pixels wide with a four-space indent,
 * and switches to state 101. In state 101 paint() draws the panel, the bracketed title, the
 * subtitle, the body and the footer. Any key other than -1 flushes touch input and pops the scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 公会公告屏
//
// 显示公会公告文本，按任意键关闭；标题用「【xxx】」中文方括号包裹。
public final class NoticeScreen extends Scene {

    private SkillData state;
    private TextBlock notice;   // 公告文本富文本块
    private Rect bounds;

    public NoticeScreen() {
        bounds = new Rect(63, 43, 238, 232);
    }

    // 拿到 hasHome=true 时解析公告文本（缩进 4 字符再排版）
    public final void update() {
        if (state.hasHome) {
            // Clearing the flag first means the text is laid out once per arrival rather than
            // every frame.
            state.hasHome = false;
            notice =
                TextBlock.create(
                    new StringBuffer("    ").append(state.home.hint).toString(),
                    Fonts.font, 207);
            super.state = 101;
        }
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        state = PacketDispatcher.getGuildHandler();
        // The flag is cleared before the request goes out, so only a reply that arrives after this
        // point switches the screen out of loading.
        state.hasHome = false;
        state.sendClose();
        super.state = 100;
    }

    // 任意键关闭
    public final void onKey(int keyCode) {
        // -1 is the only key code that does not close the screen.
        if (keyCode != -1) {
            TouchInput.flush();
            pop();
        }
    }

    protected final void onKeyReleased(int keyCode) {}

    protected final void onKeyRepeat(int keyCode) {}

    public final void paint(Graphics g) {
        // Until the notice arrives (state 100) only the loading mark is shown.
        if (super.state == 100) {
            UiRenderer.drawLoading(g);
            return;
        }
        // 边框填充 + 顶，然后九宫格背板
        UiRenderer.fillPattern(
            g, bounds.x, bounds.y, bounds.width, bounds.height, 6311019, 204);
        GameUtil.drawImageClipped(g, GraphicsUtil.pickBoxImage,
            bounds.x + 2, bounds.y, 42, 0, 234, 34);
        UiRenderer.drawNinePatch(g, bounds.x, bounds.y, bounds.width, bounds.height);

        // The title is centred horizontally and raised half a line above cy.
        int cy = bounds.y + 17, half = GameConfig.halfWidth;

        // 「【标题】」
        StringBuffer sb;
        (sb = new StringBuffer()).append(
            new StringBuffer("【").append(state.title).append("】").toString());
        UiRenderer.drawOutlinedText(
            g, sb.toString(), 0, half, cy - Fonts.lineHeight / 2, 16776960, 0, 17);

        //公会公告 副标题
        GameUtil.drawStringColored(
            g, "公会公告", half, bounds.y + 40, 17, 65280);

        // 公告文本：如果超出底边 -10 偏移
        int lineHeight = 56;
        // The body normally starts at bounds.y + 76. If its lines would run past bounds.y + 195,
        // it starts 10 pixels higher. Example: 8 lines of 16 pixels give 56 + 20 + 128 = 204 >
        // 195, so it moves up.
        if (bounds.y + lineHeight + 20 + notice.getLineCount() * Fonts.lineHeight > bounds.y + 195) {
            notice.draw(g, bounds.x + 15, bounds.y + lineHeight + 10, Fonts.lineHeight, 16777215);
        } else {
            notice.draw(g, bounds.x + 15, bounds.y + lineHeight + 20, Fonts.lineHeight, 16777215);
        }

        //按任意键关闭公告 底部黄色提示
        GameUtil.drawStringColored(
            g, "按任意键关闭公告", half, bounds.y + 195, 17, 16776960);
    }
}
