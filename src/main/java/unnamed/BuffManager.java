package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything timed that sits on one world character: the stat effects (StatEffect), the status
 * icons with their animations (ActorSprite) and the pending HP/MP changes shown as floating
 * numbers (SkillCell). Character hands the same object out as its buffs, effects and combat.
 *
 * Stat effects of the 2305 to 2309 family (and 29696) carry the triggering id as subtype, and
 * their icon has the spawn type of that id; removeBuff and removeState take them off again.
 * The colour byte given to EffectProcessor is kept as StatEffect.extra and ActorSprite.layer,
 * so remove(byte) and clear(byte) dispel one colour.
 *
 * The static arrays are the shared status images GameController loads once: icons holds the 33
 * small buff icons (type n at n - 1); labels and values hold the animation image and sprite of
 * the preloaded types 6 to 8 (type n at n - 6).
 */
public final class BuffManager {
    public static Image[] icons;
    public static Effect2[] labels;
    public static SpriteHolder[] values;

    private Vector effects = new Vector(4, 4);
    private Vector sprites = new Vector(2, 2);
    /**
     * Pending numbers in arrival order. Each entry is a Text holding the cell and its motion.
     */
    private Vector texts = new Vector(5, 3);
    private Character owner;

    /**
     * One floating number: started once it has been applied to the character, then moved up by
     * step each update until age reaches 10.
     */
    private static final class Text {
        private SkillCell cell;
        private boolean started;
        private byte age;
        private byte step;
        private int offsetY;

        private Text(SkillCell cell) {
            this.cell = cell;
        }
    }

    public BuffManager(Character owner) {
        this.owner = owner;
    }

    public final void addEffect(StatEffect effect) {
        this.effects.addElement(effect);
    }

    public final void add(SkillCell cell) {
        this.texts.addElement(new Text(cell));
    }

    /**
     * An icon of a type already shown is not added again: the shown one takes the new duration and
     * false is returned, so ActorSprite.spawn adds no second name text.
     */
    public final boolean add(ActorSprite sprite) {
        for (int i = 0; i < this.sprites.size(); i++) {
            ActorSprite shown = (ActorSprite) this.sprites.elementAt(i);
            if (shown.typeId == sprite.typeId) {
                shown.delay = sprite.delay;
                return false;
            }
        }
        this.sprites.addElement(sprite);
        return true;
    }

    /**
     * The first effect of this type, or null.
     */
    public final StatEffect getBuff(int type) {
        for (int i = 0; i < this.effects.size(); i++) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.type == type) {
                return effect;
            }
        }
        return null;
    }

    /**
     * True when an effect has this type, or was created by this id (its subtype).
     */
    public final boolean hasBuff(int id) {
        for (int i = 0; i < this.effects.size(); i++) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.type == id || effect.subtype == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes back and drops every effect of this type or created by this id.
     */
    public final void removeBuff(int id) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.type == id || effect.subtype == id) {
                effect.revert();
                this.effects.removeElementAt(i);
            }
        }
    }

    /**
     * Drops the icon of this spawn type.
     */
    public final void removeState(byte typeId) {
        for (int i = this.sprites.size() - 1; i >= 0; i--) {
            if (((ActorSprite) this.sprites.elementAt(i)).typeId == typeId) {
                this.sprites.removeElementAt(i);
            }
        }
    }

    /**
     * Takes back and drops every effect of this colour.
     */
    public final void remove(byte colour) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.extra == colour) {
                effect.revert();
                this.effects.removeElementAt(i);
            }
        }
    }

    /**
     * Drops every icon of this colour.
     */
    public final void clear(byte colour) {
        for (int i = this.sprites.size() - 1; i >= 0; i--) {
            if (((ActorSprite) this.sprites.elementAt(i)).layer == colour) {
                this.sprites.removeElementAt(i);
            }
        }
    }

    /**
     * One tick. Effect timers run down, and an instant effect reports once per whole second that
     * passes (StatEffect.sendUpdate). Icons run their animation and are dropped when their time is
     * up. Then the numbers move as in FloatTextQueue: the first started one climbs, fast at first
     * and slower later; a number is dropped at age 10 or at once when it is hidden; the first
     * waiting number starts at once, any other when the one before it is older than 3. Starting
     * applies the change to the character.
     */
    public final void update() {
        for (int i = 0; i < this.effects.size(); i++) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.tierChanged()) {
                effect.sendUpdate();
            }
        }

        for (int i = this.sprites.size() - 1; i >= 0; i--) {
            if (((ActorSprite) this.sprites.elementAt(i)).update()) {
                this.sprites.removeElementAt(i);
            }
        }

        int size = this.texts.size();
        for (int i = 0; i < size; i++) {
            Text text = (Text) this.texts.elementAt(i);
            if (text.started) {
                byte age = (byte) (text.age + 1);
                if (age >= 0 && age < 2) {
                    text.step = 6;
                } else if (age > 1 && age < 4) {
                    text.step = 4;
                } else if (age > 3 && age < 8) {
                    text.step = 1;
                } else {
                    text.step = 0;
                }
                text.age = age;
                text.offsetY -= text.step;
                break;
            }
        }
        for (int i = this.texts.size() - 1; i >= 0; i--) {
            Text text = (Text) this.texts.elementAt(i);
            if (text.started && (text.age >= 10 || !text.cell.isVisible())) {
                this.texts.removeElementAt(i);
            }
        }
        size = this.texts.size();
        for (int i = 0; i < size; i++) {
            Text text = (Text) this.texts.elementAt(i);
            if (!text.started && (i == 0 || ((Text) this.texts.elementAt(i - 1)).age > 3)) {
                text.started = true;
                text.age = 0;
                text.offsetY = -(this.owner.getSpriteHeight() >> 1);
                text.cell.apply();
            }
        }
    }

    /**
     * Takes back and drops the effects whose time has run out.
     */
    public final void removeExpired() {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            StatEffect effect = (StatEffect) this.effects.elementAt(i);
            if (effect.timeLeft <= 0) {
                effect.revert();
                this.effects.removeElementAt(i);
            }
        }
    }

    public final int getIconCount() {
        return this.sprites.size();
    }

    public final int getTextCount() {
        return this.texts.size();
    }

    public final void drawIcons(Graphics g, int x, int y) {
        for (int i = 0; i < this.sprites.size(); i++) {
            ((ActorSprite) this.sprites.elementAt(i)).draw(g, x, y);
        }
    }

    /**
     * The status icons in a row from (x, y), 13 px apart, each in a white frame with the whole
     * seconds it has left under it.
     */
    public final void drawTimers(Graphics g, int x, int y) {
        for (int i = 0; i < this.sprites.size(); i++) {
            ActorSprite sprite = (ActorSprite) this.sprites.elementAt(i);
            int left = x + i * 13;
            sprite.drawIcon(g, left, y, 16777215);
            if (sprite.delay > 0) {
                g.setColor(16777215);
                g.drawString(String.valueOf(sprite.delay / 1000 + 1), left + 6, y + 12, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Only one number is shown at a time: the first started one that is visible, drawn above y and
     * clipped at y.
     */
    public final void drawTexts(Graphics g, int x, int y) {
        for (int i = 0; i < this.texts.size(); i++) {
            Text text = (Text) this.texts.elementAt(i);
            if (text.started && text.cell.isVisible()) {
                text.cell.paint(g, x, y + text.offsetY - 7, y);
                return;
            }
        }
    }

    /**
     * Takes back every stat effect and drops it.
     */
    public final void clearBuffs() {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ((StatEffect) this.effects.elementAt(i)).revert();
        }
        this.effects.removeAllElements();
    }

    public final void clearIcons() {
        this.sprites.removeAllElements();
    }

    /**
     * Numbers not yet started are dropped without being applied.
     */
    public final void clearTexts() {
        this.texts.removeAllElements();
    }

    /**
     * The shown status sprite of this type, or null. SkillController asks it whether the effect a
     * summon skill keeps up is still present.
     */
    public final ActorSprite findSummon(byte typeId) {
        for (int i = 0; i < this.sprites.size(); i++) {
            ActorSprite shown = (ActorSprite) this.sprites.elementAt(i);
            if (shown.typeId == typeId) {
                return shown;
            }
        }
        return null;
    }
}
