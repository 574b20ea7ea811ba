/*
 * Each effect waits out a countdown in milliseconds of frame time and can show an optional
 * animation above the scene's sprite. spawn builds the effect, picks its icon from
 * BuffManager.icons and adds it to the scene's effect list, along with a SkillCell when that add
 * succeeds. Each frame, update loads the two labels the first time it runs and then builds the
 * VisibleActor from them. It steps the animation every fourth call and reports when the delay has
 * run out. draw places the animation by the alignment read from TextTable, and drawIcon paints the
 * small boxed icon.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One timed effect on a Character scene. It is created only through spawn, which registers it in the
 * scene's effect list.
 */
public final class ActorSprite {
    public int delay;
    private VisibleActor animator;
    private Character scene;
    private Image icon;
    private boolean hasAnim;
    private byte alignment;
    public byte layer;
    private SpriteHolder nameLabel;
    private Effect2 titleLabel;
    public byte variant;
    public short typeId;
    private byte tick;

    private ActorSprite() {
    }

    /**
     * typeId must be at least 1, because the icon is taken from index typeId - 1. Type 8 never
     * animates, and every other type asks TextTable whether it does. The SkillCell added after a
     * successful add uses the id typeId + 3, so type 2 gets cell id 5.
     */
    public static void spawn(Character scene, short typeId, int delay, boolean immediate, int source, byte variant, byte layer) {
        ActorSprite sprite = new ActorSprite();
        sprite.scene = scene;
        sprite.typeId = typeId;
        sprite.delay = delay;
        sprite.variant = layer;
        if (typeId == 8) {
            sprite.hasAnim = false;
        } else {
            sprite.hasAnim = TextTable.getInstance().isEnabled(typeId);
        }
        sprite.layer = variant;
        sprite.icon = BuffManager.icons[typeId - 1];
        boolean result = scene.getEffects().add(sprite);
        if (result) {
            int aniId = sprite.typeId + 3;
            scene.getEffects().add(new SkillCell(scene, (byte) aniId, false, 0));
        }
    }

    /**
     * Called only once both labels report loaded, because the animator is built from them.
     */
    private void initAnimator() {
        this.animator = VisibleActor.create2(this.nameLabel, this.titleLabel);
        this.animator.show(true);
    }

    /**
     * Returns false while the countdown runs and true once it has expired. The check comes before
     * the subtraction, so with delay 50 and frameTime 40 the calls give 50→10 false, 10→-30 false,
     * then true. When hasAnim is false the labels stay null, and the animation branches are
     * skipped on every call.
     */
    public final boolean update() {
        if (this.titleLabel == null) {
            String fileName = new StringBuffer(String.valueOf(this.typeId)).toString();
            if (this.hasAnim) {
                this.alignment = TextTable.getInstance().getExtra(this.typeId);
                // Types 1 to 5 and 9 and up load their files by name, using the type id alone for
                // the SpriteHolder and the id plus the first image suffix for the Effect2. If the
                // files are not yet loaded, the later animator == null branch keeps retrying on
                // each call.
                if (this.typeId <= 5 || this.typeId >= 9) {
                    this.titleLabel = new Effect2(true, (byte) 17, new StringBuffer(String.valueOf(fileName)).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
                    this.nameLabel = new SpriteHolder(true, (byte) 16, fileName);
                    this.titleLabel.load();
                    this.nameLabel.load();
                    if (this.titleLabel.isLoaded() && this.nameLabel.isLoaded()) {
                        this.initAnimator();
                    }
                } else {
                    // types 6 to 8 use preloaded assets
                    this.titleLabel = BuffManager.labels[this.typeId - 6];
                    // Type 6 maps to index 0 and type 7 to index 1. Type 8 never gets here, since
                    // hasAnim is false for it.
                    this.nameLabel = BuffManager.values[this.typeId - 6];
                    this.initAnimator();
                }
            }
        }
        if (this.hasAnim) {
            if (this.animator == null) {
                if (this.titleLabel.isLoaded() && this.nameLabel.isLoaded()) {
                    this.initAnimator();
                }
            } else {
                // The tick is reset to 0 whenever it reaches 4, so the byte never grows past 4.
                // The animation advances once every four updates.
                this.tick = (byte) (this.tick + 1);
                if (this.tick % 4 == 0) {
                    this.animator.update();
                    this.tick = 0;
                }
            }
        }
        if (this.delay > 0) {
            this.delay = (int) (this.delay - GameLoop.frameTime);
            return false;
        }
        return true;
    }

    /**
     * The y offset comes from the scene's sprite height. With sh = 40 and y = 100, alignment 0
     * draws at 80, alignment 1 at 52 and alignment 2 at 90. Any other alignment draws nothing.
     */
    public final void draw(Graphics g, int x, int y) {
        if (this.hasAnim && this.animator != null && this.animator.getFrameOffset()) {
            short sh = this.scene.getSpriteHeight();
            switch (this.alignment) {
                case (byte) 0:
                    this.animator.draw(g, x, y - (sh / 2));
                    return;
                case (byte) 1:
                    this.animator.draw(g, x, (y - sh) - 8);
                    return;
                case (byte) 2:
                    this.animator.draw(g, x, y - (sh / 4));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The 10×10 frame is drawn in the given color, and the image sits 1 pixel inside it. Anchor 20
     * is Graphics.TOP | LEFT.
     */
    public final void drawIcon(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.drawRect(x, y, 10, 10);
        g.drawImage(this.icon, x + 1, y + 1, 20);
    }
}
