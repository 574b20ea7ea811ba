/*
 * Holds the floating texts for one BattleUnit and moves them frame by frame. update() first
 * advances the earliest started entry, then applies and removes entries that have aged out or been
 * hidden, then starts entries that have not been applied yet. Each later entry is started only
 * after the one before it has aged past 3. draw() renders just the first started, visible entry.
 * setTarget must run before update or draw, because starting, applying and drawing all read
 * target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 单个 BattleUnit 上的飞字队列
public final class FloatTextQueue {

    /**
     * Starts with room for 5 entries and grows by 3 at a time.
     */
    private Vector items = new Vector(5, 3);
    private BattleUnit target;

    public final void add(FloatingText it) {
        items.addElement(it);
    }

    public final void setTarget(BattleUnit u) {
        this.target = u;
    }

    public final int count() {
        return items.size();
    }

    /**
     * Returns null instead of throwing when the index is out of range, so callers test for null
     * rather than checking bounds.
     */
    private FloatingText itemAt(int i) {
        FloatingText it = null;
        try { it = (FloatingText)items.elementAt(i); }
        catch (Exception ignored) { }
        return it;
    }

    // 每帧 update：① 推进第一条已启动飞字的 age/step；② age>=10 或不可见的 applyTo+移除；
    //              ③ 启动未开始的飞字（队首直接启动，其余等前一条 age>3）。
    public final void update() {
        if (items.size() > 0) {
            int i = 0, end = items.size();
            FloatingText it;
            byte age;
            // ① 推进 age/step
            while (i < end) {
                // Only the first entry with finished set moves each frame, and the break leaves
                // later started entries frozen until the ones ahead are removed. Example: an entry
                // at age 1 becomes age 2, gets step 4, and its offsetY falls by 4.
                if ((it = itemAt(i)) != null && it.finished) {
                    if ((age = (byte)(it.age + 1)) >= 0 && age < 2) {
                        it.step = 6;
                    } else if (age > 1 && age < 4) {
                        it.step = 4;
                    } else if (age > 3 && age < 8) {
                        it.step = (byte)1;
                        // When the text slows to step 1, a highlighted style 1 drops back to
                        // plain.
                        if (it.style == 1) it.style = 0;
                    } else {
                        it.step = 0;
                    }
                    it.age = age;
                    it.offsetY -= it.step;
                    break;
                }
                i++;
            }

            // ② 应用 + 移除
            for (int idx = items.size() - 1; idx >= 0 && idx >= 0; idx--) {
                if ((it = itemAt(idx)) != null && it.finished) {
                    if (it.age >= 10 || !it.visible) {
                        it.applyTo(target);
                        items.removeElementAt(idx);
                    }
                }
            }
        }

        // ③ 启动未开始的飞字
        if (items.size() > 0) {
            byte age;
            FloatingText i;
            int size = items.size();
            for (int n = 0; n < size; n++) {
                // Starting an entry places it half the target's height above the anchor, resets
                // its age and applies its change, and applying is also what sets finished.
                // Example: a target height of 40 gives offsetY -20. The head entry starts at once.
                if ((i = itemAt(n)) != null && !i.finished) {
                    if (n == 0) {
                        i.offsetY = -(target.height >> 1);
                        i.age = 0;
                        i.applyTo(target);
                    } else {
                        FloatingText nPrev;
                        // A later entry waits until its predecessor's age exceeds 3, so successive
                        // texts appear staggered by about four frames.
                        if ((nPrev = itemAt(n - 1)) != null && (age = nPrev.age) > 3) {
                            i.offsetY = -(target.height >> 1);
                            i.age = 0;
                            i.applyTo(target);
                        }
                    }
                }
            }
        }
    }

    // 绘制当前帧可见的第一条飞字（一个 BattleUnit 同时只渲染一条）
    public final void draw(Graphics g, int x, int y, byte flag) {
        if (items.size() <= 0) return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FloatingText it;
            if ((it = (FloatingText)items.elementAt(i)).finished && it.visible) {
                // 类别 50~53 的单位按数字位数左移
                if (target.slot >= 50 && target.slot < 54) {
                    if (it.amount >= 1000) x -= 26;
                    else if (it.amount >= 100) x -= 10;
                }
                // The text is drawn at its offset plus 7 pixels higher, while the unshifted y is
                // passed as the clip bottom.
                it.draw(g, x, y + it.offsetY - 7, y, flag);
                return;
            }
        }
    }
}
