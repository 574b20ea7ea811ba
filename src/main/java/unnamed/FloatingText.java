/*
 * Models one floating change. read() loads kind, style and amount. applyTo() applies the amount
 * once to a BattleUnit's HP, MP or their caps, recomputes the 18-step bar value, and marks the
 * text finished. draw() renders digits, a sign glyph or a named label from TextTable. The age,
 * step and offsetY fields are advanced by FloatTextQueue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 单条飞字（HP/MP 及上限变化的浮字飘动）
//
// kind 0..3 对应 HP / MP / HP 上限 / MP 上限的变化；kind>=4 时显示 kind-4 对应的
// 文本表名称；kind -1/-2 画两种特殊符号。运动模型由 FloatTextQueue.update() 里的
// age→step 映射控制：
//   age 0~1  step=6 → 上升快
//   age 2~3  step=4
//   age 4~7  step=1
//   age 8+   step=0
// 这种按 age 给 step 的方式让飞字起初飞得快，随后减速停下。
public final class FloatingText {

    public byte kind;
    protected byte style;         // 1 时绘制为高亮样式
    public int amount;            // 变化量
    public boolean finished = false;  // applyTo 已执行
    public boolean visible = true;
    protected byte step;          // 本帧 offsetY 减多少
    protected int offsetY;
    protected byte age;           // 帧数累积
    private boolean applied = false;  // applyTo 是否已执行过

    public final void read(ReaderState sr) {
        kind = sr.readByte();
        style = sr.readByte();
        amount = sr.readInt();
    }

    // 把变化量作用到目标单位上（只执行一次）
    public final void applyTo(BattleUnit unit) {
        if (applied) return;
        // Kinds 0 and 1 subtract amount, so a positive amount lowers the value and a negative one
        // raises it, clamped to 0 and the cap.
        int hp = unit.hp, mp = unit.mp;

        switch (kind) {
            case 0: {
                int newHp;
                int ratio, ceil = unit.maxHp;
                if ((newHp = hp - amount) > ceil) newHp = ceil;
                else if (newHp < 0) newHp = 0;
                // Example: hp 50, amount 20 and maxHp 100 give newHp 30 and hpBar 30*18/100 = 5
                // after integer division. maxHp must be nonzero here, or the division throws.
                ratio = newHp * 18 / ceil;
                unit.hp = newHp;
                unit.hpBar = ratio;
                break;
            }
            case 1: {
                int newMp;
                int ceil = unit.maxMp;
                if ((newMp = mp - amount) > ceil) newMp = ceil;
                else if (newMp < 0) newMp = 0;
                unit.mp = newMp;
                // Only unit kinds 0 and 3 keep an MP bar; other units just get the new MP.
                if (unit.kind == 0 || unit.kind == 3)
                    unit.mpBar = newMp * 18 / ceil;
                break;
            }
            case 2: {
                int newCeil, hpVal;
                int ratio, ceil = unit.maxHp;
                // Kinds 2 and 3 add amount to both the current value and the cap. HP is floored at
                // 1 here. Example: hp 80, maxHp 100 and amount -90 give hpVal -10, which becomes
                // 1, then newCeil 10 and hpBar 1*18/10 = 1.
                hpVal = hp + amount;
                ratio = ((hpVal <= 0 ? 1 : hpVal) * 18) / (newCeil = ceil + amount);
                unit.hp = hpVal <= 0 ? 1 : hpVal;
                unit.maxHp = newCeil;
                unit.hpBar = ratio;
                break;
            }
            case 3: {
                int newCeil, mpVal;
                int ceil = unit.maxMp;
                mpVal = mp + amount;
                newCeil = ceil + amount;
                // MP is floored at 0, unlike HP, which is floored at 1.
                if (mpVal < 0) mpVal = 0;
                unit.mp = mpVal;
                unit.maxMp = newCeil;
                if (unit.kind == 0 || unit.kind == 3)
                    unit.mpBar = mpVal * 18 / newCeil;
                break;
            }
        }
        // finished lets FloatTextQueue start moving this text; applied turns any later applyTo
        // call into a no-op.
        finished = true;
        applied = true;
    }

    // 绘制飞字
    public final void draw(Graphics g, int x, int y, int baseY, byte colorIdx) {
        // colorIdx: 0/3 → 颜色 0，1 → 颜色 1
        // baseY: 数字绘制时的裁剪下边界
        int colorOffset = 0;
        // Any colorIdx other than 1 leaves colorOffset at 0.
        if (colorIdx == 0 || colorIdx == 3) colorOffset = 0;
        else if (colorIdx == 1) colorOffset = 1;
        boolean isHot = style == 1;
        // Clipping the bottom at baseY hides digits that would fall below the anchor line.
        g.setClip(0, 0, GameConfig.screenWidth, baseY);
        if (kind < 4) {
            // A zero amount draws no digits. Only kinds 0 and 1 draw numbers, so kinds 2 and 3
            // draw nothing in this branch.
            if (amount != 0) {
                if (kind == 0)
                    GraphicsUtil.drawNumber(g, (byte)colorOffset, 0, amount, isHot, x, y);
                else if (kind == 1)
                    GraphicsUtil.drawNumber(g, (byte)colorOffset, 1, amount, isHot, x, y);
            }
            if (kind == -1) {
                GraphicsUtil.drawPlusSign(g, (byte)colorOffset, x, y);
                return;
            }
            if (kind == -2) {
                GraphicsUtil.drawMinusSign(g, (byte)colorOffset, x, y);
                return;
            }
        } else {
            // Labels reset the clip to the full screen so they are not cut off at baseY.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int statusId = kind - 4;
            UiRenderer.drawOutlinedText(
                g, TextTable.getInstance().getName((short)statusId), 4, x, y, 16777215, 946914, 17);
        }
    }
}
