package unnamed;

/**
 * Skill-branch caption icons per class, indexed by class id - 1. Each class has two branches (see
 * CharacterData's subclass names, two per class in class order), and their captions are the
 * first ten cells of GraphicsUtil's caption icon sheet in the same order.
 */
public final class JobTable {
    public static final int[][] branchIcons = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}};
}
