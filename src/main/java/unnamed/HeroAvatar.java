/*
 * Layered hero figure: a base body sprite drawn with up to nine part layers, plus alternate "_m"
 * layers for slots 1-4 that are used while the action is 0 or 2. Callers first set the appearance
 * through setAppearance or setAppearanceMode, which also create the part arrays and fill slot 0.
 * They then call applyFrameData, which fills slots 1-8 from HeroAssets and falls back to default
 * gear for slots 1-4. paint draws the layers in a fixed order through drawPart, which fetches each
 * sprite and image on first use and caches them per slot. Animation rows come from
 * spriteActionIndex, and every state change resets to frame 0 of the chosen row.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroAvatar extends Actor2 {
    private ResourceManager resources;
    private HeroImageCache imageCache;
    /**
     * 1 selects the unshifted animation rows; any other value shifts them by 10, or by 2 from row
     * 24 on.
     */
    private byte variant;
    /**
     * True at construction and when the hero type is 1 or 3; it makes action 3 play as action 5.
     */
    private boolean simplified;
    private byte tier;
    private byte mode;
    private byte gender;
    private String[] baseNames;
    private SpriteSet[] baseSprites;
    private String[] hairNames;
    private Image[] baseImages;
    private String[] altNames;
    private SpriteSet[] altSprites;
    private String[] altHairNames;
    private Image[] altImages;
    /**
     * Shared by all avatars. drawPart sets it when it has to request an image that was not cached;
     * after that, paint skips most layers whose image slot is still empty.
     */
    public static boolean pendingLoad;
    /**
     * Action in force before the latest setStateAndVariant call.
     */
    private byte previousState;
    /**
     * Set through setDirty; together with action 1 and mode 5 it selects rows 24 or 26.
     */
    private boolean overridden = false;

    public HeroAvatar() {
        this.simplified = true;
        this.resources = ResourceManager.getInstance();
        this.imageCache = HeroImageCache.getInstance();
        this.ensureArrays();
        this.variant = (byte)1;
    }

    private void ensureArrays() {
        if (this.baseNames == null)   this.baseNames   = new String[9];
        if (this.hairNames == null)   this.hairNames   = new String[9];
        if (this.baseSprites == null)  this.baseSprites = new SpriteSet[9];
        if (this.baseImages == null)   this.baseImages   = new Image[9];
        if (this.altNames == null)     this.altNames     = new String[5];
        if (this.altSprites == null)   this.altSprites   = new SpriteSet[5];
        if (this.altHairNames == null) this.altHairNames = new String[5];
        if (this.altImages == null)    this.altImages    = new Image[5];
    }

    /**
     * After this, drawPart returns at once. setAppearance must run before applyFrameData, which
     * writes into the arrays without recreating them.
     */
    public final void releaseArrays() {
        Fonts.clear(this.altImages);     this.altImages = null;
        Fonts.clear(this.altHairNames);   this.altHairNames = null;
        Fonts.clear(this.hairNames);         this.hairNames = null;
        Fonts.clear(this.baseImages);         this.baseImages = null;
        Fonts.clear(this.altSprites);         this.altSprites = null;
        Fonts.clear(this.baseSprites);    this.baseSprites = null;
        Fonts.clear(this.altNames);         this.altNames = null;
        Fonts.clear(this.baseNames);        this.baseNames = null;
    }

    /**
     * The body sprite comes from the ResourceManager cache; its image is preloaded into
     * HeroImageCache before it is fetched.
     */
    private void loadPaths(String spricePath, String imagePath) {
        this.spriteHolder = new SpriteHolder(spricePath, this.resources.getSprite(spricePath));
        this.imageCache.preload(imagePath);
        this.spriteSource = new Effect2(imagePath, this.imageCache.getImage(imagePath));
    }

    /**
     * Gender 0 picks the man body and any other value the girl body. Slot 0 then points at the
     * matching hair sprite and at a hair image named by tier and hairIndex. Slot 0's cached sprite
     * and image are cleared so drawPart loads them again.
     */
    public final void setAppearance(byte tier, byte hairIndex, byte gender) {
        this.tier = tier;
        this.gender = gender;
        if (gender == 0) {
            this.loadPaths("/herobin/man", "heropng/man");
        } else {
            this.loadPaths("/herobin/girl", "heropng/girl");
        }
        this.ensureArrays();
        this.baseSprites[0] = null;
        this.baseImages[0] = null;
        if (gender == 0) {
            this.baseNames[0] = ResourceManager.PATH_HERO_MAN[0];
            this.hairNames[0] = buildHairPath(tier, gender, hairIndex);
        } else {
            this.baseNames[0] = ResourceManager.PATH_HERO_GIRL[0];
            this.hairNames[0] = buildHairPath(tier, gender, hairIndex);
        }
    }

    /**
     * Mode is stored first because later applyFrameData and spriteActionIndex calls read it;
     * resetFrame then picks up the row from the new body sprite.
     */
    public final void setAppearanceMode(byte tier, byte mode, byte gender, byte hairIndex) {
        this.mode = mode;
        this.setAppearance(tier, hairIndex, gender);
        this.resetFrame();
    }

    public final void applyFrameData(HeroAssets assets) {
        int i;
        for (i = 0; i < 9; ++i) {
            this.baseSprites[i] = null;
            this.baseImages[i] = null;
        }
        // A null assets argument empties slots 5-8 and leaves slots 1-4 on their default gear.
        this.simplified = assets != null && (assets.heroType == 1 || assets.heroType == 3);
        for (i = 0; i < 8; ++i) {
            this.hairNames[i + 1] = assets == null ? null : assets.heroImages[i];
            this.baseNames[i + 1] = assets == null ? null : assets.heroBins[i];
            this.baseSprites[i + 1] = null;
            this.baseImages[i + 1] = null;
            if (i + 1 < 5) {
                if (this.baseNames[i + 1] == null) {
                    // fall back to the default gear for this tier and gender
                    switch (i + 1) {
                        // The default image index is (tier - 1) * 8 + offset + gender. For tier 2,
                        // gender 1 and slot 3 this is 8 + 4 + 1 = 13, which gives
                        // "heropng/BLbaby_003_g" with the sprite "/herobin/botf".
                        case 4:
                            this.baseNames[i + 1] = ResourceManager.BODY_PATHS[0 + this.gender];
                            this.hairNames[i + 1] = ResourceManager.HERO_PNG_NAMES[(this.tier - 1 << 3) + this.gender];
                            break;
                        case 3:
                            this.baseNames[i + 1] = ResourceManager.BODY_PATHS[4 + this.gender];
                            this.hairNames[i + 1] = ResourceManager.HERO_PNG_NAMES[(this.tier - 1 << 3) + 4 + this.gender];
                            break;
                        case 2:
                            this.baseNames[i + 1] = ResourceManager.BODY_PATHS[2 + this.gender];
                            this.hairNames[i + 1] = ResourceManager.HERO_PNG_NAMES[(this.tier - 1 << 3) + 2 + this.gender];
                            break;
                        case 1:
                            this.baseNames[i + 1] = ResourceManager.BODY_PATHS[6 + this.gender];
                            this.hairNames[i + 1] = ResourceManager.HERO_PNG_NAMES[(this.tier - 1 << 3) + 6 + this.gender];
                    }
                }
                // Slots 1-4 also get "_m" names for their alternate layer. A null name becomes
                // "null_m" through String.valueOf, and drawPart does not draw that image. For
                // example, tier 1 slot 2 has a null default image, so its alternate image name is
                // "null_m".
                this.altNames[i + 1] = new StringBuffer(String.valueOf(this.baseNames[i + 1])).append("_m").toString();
                this.altSprites[i + 1] = null;
                this.altHairNames[i + 1] = new StringBuffer(String.valueOf(this.hairNames[i + 1])).append("_m").toString();
                this.altImages[i + 1] = null;
            }
        }
        // With hero type 3 in mode 5, slot 6 is replaced by the jiandai sprite and image for
        // gender 0 or 1.
        if (assets != null && assets.heroType == 3 && this.mode == 5) {
            if (this.gender == 0) {
                this.baseNames[6] = "/herobin/jiandai-man";
                this.hairNames[6] = "heropng/jiandai-man";
            } else if (this.gender == 1) {
                this.baseNames[6] = "/herobin/jiandai-girl";
                this.hairNames[6] = "heropng/jiandai-girl";
            }
        }
    }

    public final boolean update() {
        // During action 2, a frame time over 100 advances one extra frame before the normal step.
        if (this.action == 2 && GameLoop.frameTime > 100L) {
            this.advanceFrame();
        }
        return this.advanceFrame();
    }

    public final void paint(Graphics g, int x, int y) {
        // Layers draw back to front: slot 6, body, 3, 1, 2, 4, 0, 5, 8, then 7 only outside
        // actions 0 and 2. While pendingLoad is set, a layer waits until its image slot is filled.
        int frame = this.spriteActionIndex();
        // Only slots 1-4 switch to the "_m" layers; the other slots always use their base layer.
        boolean useAlt = this.action == 0 || this.action == 2;
        if (!pendingLoad || this.baseImages[6] != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 6, false, x, y);
        }
        this.drawAt(g, (short) frame, this.frameIndex, x, y);
        if (!pendingLoad || (useAlt ? this.altImages[3] : this.baseImages[3]) != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 3, useAlt, x, y);
        }
        // The base layer of slot 1 draws even while pendingLoad is set; only its alternate layer
        // waits for an image.
        if (!useAlt || !pendingLoad || (useAlt ? this.altImages[1] : this.baseImages[1]) != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 1, useAlt, x, y);
        }
        if (!pendingLoad || (useAlt ? this.altImages[2] : this.baseImages[2]) != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 2, useAlt, x, y);
        }
        if (!pendingLoad || (useAlt ? this.altImages[4] : this.baseImages[4]) != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 4, useAlt, x, y);
        }
        if (!pendingLoad || this.baseImages[0] != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 0, false, x, y);
        }
        if (!pendingLoad || this.baseImages[5] != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 5, false, x, y);
        }
        if (!pendingLoad || this.baseImages[8] != null) {
            this.drawPart(g, frame, this.frameIndex, (byte) 8, false, x, y);
        }
        if (this.action != 0 && this.action != 2 && (!pendingLoad || this.baseImages[7] != null)) {
            this.drawPart(g, frame, this.frameIndex, (byte) 7, false, x, y);
        }
    }

    public final void setDirty(boolean flag) {
        this.overridden = flag;
    }

    /**
     * Action 3 with variant 0 gives row 13, and action 25 with variant 0 gives 27. Action 1 with
     * overridden set in mode 5 gives 24 for variant 1 and 26 otherwise.
     */
    private int spriteActionIndex() {
        int index = this.action + (this.variant == 1 ? 0 : 10);
        if (this.action == 1 && this.overridden && this.mode == 5) {
            index = this.variant == 1 ? 24 : 26;
        } else if (this.action >= 24) {
            index = this.action + (this.variant == 1 ? 0 : 2);
        }
        return index;
    }

    public static boolean isSpecialFrame(byte state) {
        return state == 3 || state == 5;
    }

    /**
     * Every branch passes the current variant to setStateAndVariant, where the action remapping
     * happens.
     */
    public final boolean setState(byte state) {
        if (state == 3) {
            if (this.simplified) {
                return this.setStateAndVariant((byte) 5, this.variant);
            }
            return this.setStateAndVariant(state, this.variant);
        }
        if (state == 1) {
            return this.setStateAndVariant(state, this.variant);
        }
        return this.setStateAndVariant(state, this.variant);
    }

    /**
     * The action is remapped before it is stored: simplified heroes play 3 as 5, others play 5 as
     * 6, and -1 means action 0.
     */
    public final boolean setStateAndVariant(byte action, byte variant) {
        this.previousState = this.action;
        this.variant = variant;
        if (action == -1) {
            this.action = 0;
            this.resetFrame();
        } else {
            if (this.simplified) {
                if (action == 3) {
                    action = (byte) 5;
                }
            } else if (action == 5) {
                action = (byte) 6;
            }
            this.action = action;
            this.resetFrame();
        }
        return true;
    }

    /**
     * Slots with no sprite or image name are skipped. A slot whose lookup returned null is looked
     * up again on the next call, since only a non-null entry ends the lookup.
     */
    private void drawPart(Graphics g, int frame, int frameStep, byte part, boolean useAlt, int x, int y) {
        if (this.baseNames == null) {
            return;
        }
        String spritePath = useAlt ? this.altNames[part] : this.baseNames[part];
        String imagePath = useAlt ? this.altHairNames[part] : this.hairNames[part];
        if (spritePath == null || imagePath == null) {
            return;
        }
        SpriteSet[] sprites = useAlt ? this.altSprites : this.baseSprites;
        SpriteSet sprite = sprites[part];
        if (sprite == null) {
            sprite = sprites[part] = this.resources.getSprite(spritePath);
        }
        Image[] images = useAlt ? this.altImages : this.baseImages;
        Image image = images[part];
        if (image == null) {
            // An uncached image raises the shared pendingLoad flag before the preload is
            // requested.
            if (!this.imageCache.contains(imagePath)) {
                pendingLoad = true;
                this.imageCache.preload(imagePath);
            }
            image = images[part] = this.imageCache.getImage(imagePath);
        }
        if (sprite != null && image != null && !imagePath.equals("null_m")) {
            SpriteSet.drawActionFrame(g, sprite, image, frame, frameStep, x, y);
        }
    }

    /**
     * The body box is the union of action 2's first frame in both variants. The attack box spans
     * from x = -8 to the farthest right edge, plus 8, of the next-to-last action 3 frame (action 5
     * when simplified). That edge is taken across the body and every part in slots 0-7 whose
     * sprite is in the cache.
     */
    public final ActorInfo createInfo() {
        ActorInfo info = new ActorInfo();
        byte savedAction = this.action;
        byte savedVariant = this.variant;
        this.setStateAndVariant((byte) 2, (byte) 0);
        Rect body = this.spriteHolder.getSprite().getActionFrameBounds(this.spriteActionIndex(), 0);
        this.setStateAndVariant((byte) 2, (byte) 1);
        body = Rect.union(body, this.spriteHolder.getSprite().getActionFrameBounds(this.spriteActionIndex(), 0));
        info.setBodyX((short)body.x);
        info.setBodyY((short) - 20);
        info.setBodyWidth((short)body.width);
        info.setBodyDepth((short) 20);
        info.setSpriteHeight((short)body.height);
        this.setStateAndVariant((byte) 3, (byte) 0);
        Rect bounds = this.spriteHolder.getSprite().getActionFrameBounds(this.spriteActionIndex(), this.lastFrame - 1);

        for (int i = 0; i < 8; ++i) {
            if (this.baseNames[i] != null) {
                SpriteSet sprite = this.resources.getSprite(this.baseNames[i]);
                if (sprite != null) {
                    Rect partBounds = sprite.getActionFrameBounds(this.spriteActionIndex(), this.lastFrame - 1);
                    bounds = Rect.union(bounds, partBounds);
                }
            }
        }

        info.setAttackX((short) -8);
        info.setAttackY((short) -20);
        info.setAttackWidth((short)(bounds.width + bounds.x + 8));
        info.setAttackDepth((short) 20);
        // Restoring goes through setStateAndVariant, so the frame returns to 0 and previousState
        // ends up as the measured attack action, not the caller's earlier one.
        this.setStateAndVariant(savedAction, savedVariant);
        return info;
    }

    public final byte getVariant() {
        return this.variant;
    }

    public final void setVariant(byte variant) {
        this.variant = variant;
    }

    public final byte getPreviousState() {
        return this.previousState;
    }

    /**
     * The index is written one-based: tier 1, gender 1 and index 2 give "heropng/Lgirlhair-003".
     * Tiers other than 1 and 2 give just "heropng/".
     */
    private static String buildHairPath(byte tier, byte gender, int hairIndex) {
        ++hairIndex;
        StringBuffer sb = new StringBuffer();
        sb.append("heropng/");
        if (tier == 1) {
            if (gender == 0) {
                sb.append("Lmanhair-00");
            } else {
                sb.append("Lgirlhair-00");
            }
            sb.append(hairIndex);
        } else if (tier == 2) {
            if (gender == 0) {
                sb.append("Bmanhair-00");
            } else {
                sb.append("Bgirlhair-00");
            }
            sb.append(hairIndex);
        }
        return sb.toString();
    }

    /**
     * Does nothing until the body sprite is loaded; otherwise it starts the row from
     * spriteActionIndex at frame 0.
     */
    protected final void resetFrame() {
        SpriteSet s;
        if ((s = this.spriteHolder.getSprite()) != null) {
            this.frameIndex = 0;
            int index = spriteActionIndex();
            this.currentPart = s.actions[index][this.frameIndex];
            this.lastFrame = (short)(s.actions[index].length - 1);
        }
    }
}
