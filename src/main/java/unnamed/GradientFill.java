package unnamed;

/**
 * The look of one kind of monster, sent by the combat handler (0x7307) in answer to requestLoad
 * (0x7306 with the kind id): short id, then short spriteId. The sprite is the type-6 sprite set
 * "<spriteId>" (its _mod, _act and _frame files) drawn from the type-7 image "<spriteId>.png".
 *
 * GameContext keeps one fill per monster kind; StepwiseLoadTask waits until isLoaded and then
 * attaches it to each monster of that kind (Actor.attach).
 */
public final class GradientFill {
    private short id;
    private short spriteId;
    private SpriteHolder holder;
    private Effect2 image;

    public static GradientFill read(ReaderState reader) {
        GradientFill fill = new GradientFill();
        fill.id = reader.readShort();
        fill.spriteId = reader.readShort();
        String name = String.valueOf(fill.spriteId);
        fill.holder = new SpriteHolder(true, (byte) 6, name);
        fill.image = new Effect2(true, (byte) 7, name + LabelTable.IMAGE_SUFFIXES[0]);
        return fill;
    }

    public final short getId() {
        return this.id;
    }

    /**
     * Requests whatever part of the sprite is still missing and answers whether both the sprite
     * set and its image are in.
     */
    public final boolean isLoaded() {
        this.holder.load(false);
        this.image.load();
        return this.holder.isLoaded() && this.image.isLoaded();
    }

    /** A new animated view of this look, for one monster. */
    public final Actor2 createAvatar() {
        return new DirectionalActor(this.holder, this.image);
    }
}
