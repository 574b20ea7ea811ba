/*
 * Shares animation keywords and image file suffixes with every ResResult handler.
 */
package unnamed;

public interface LabelTable {

    String[] ANIM_KEYWORDS = new String[] { "mod", "act", "frame" };
    String[] IMAGE_SUFFIXES = new String[] { ".png", ".bin", ".output", ".desc", ".ani" };

    void handle(ResResult rr);
}
