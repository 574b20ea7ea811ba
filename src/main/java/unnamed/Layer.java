package unnamed;

/**
 * The route layer of one actor: the walkable tiles that lead it to a goal, found over the current
 * map's walkability grid (Session.getCollision). width and height are the size of one tile of the
 * route in pixels; an actor stands on the centre of its tile, (tile << 4) + width / 2.
 *
 * findTiles searches breadth first, stepping left, right, up and down, from the owner's tile to
 * the goal tile and answers the tiles after the start in walking order, each as {tileX, tileY};
 * null when the goal cannot be reached (or is the tile the owner already stands on).
 */
public final class Layer {
    public static final int width = 16;
    public static final int height = 16;

    private Character owner;
    private int[][] tiles;
    /** The route tile the owner walks to next. */
    private int step;

    public Layer(Character owner) {
        this.owner = owner;
    }

    /** Drops the route, so the owner has nowhere left to walk. */
    public final void clear() {
        this.tiles = null;
        this.step = 0;
    }

    public final void setTiles(int[][] tiles) {
        this.tiles = tiles;
        this.step = 0;
    }

    /** The route tile {tileX, tileY} the owner walks to next, or null when the route is walked. */
    public final int[] getNextTile() {
        if (this.tiles == null || this.step >= this.tiles.length) {
            return null;
        }
        return this.tiles[this.step];
    }

    /** The owner has reached the tile getNextTile answered. */
    public final void advance() {
        this.step++;
    }

    /**
     * The route from the owner's tile to the tile holding the map pixel (x, y).
     */
    public final int[][] findTiles(int x, int y) {
        HeroAvatar2 grid = Session.getInstance().getCollision();
        if (grid == null) {
            return null;
        }
        int w = grid.getWidth();
        int h = grid.getHeight();
        int startX = this.owner.getX() / width;
        int startY = this.owner.getY() / height;
        int goalX = x / width;
        int goalY = y / height;
        if (startX < 0 || startY < 0 || startX >= w || startY >= h || grid.isBlocked(goalX, goalY)) {
            return null;
        }
        if (startX == goalX && startY == goalY) {
            return null;
        }
        // from[i] is the cell the search reached cell i from, -1 for cells not reached yet.
        int[] from = new int[w * h];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        int start = startY * w + startX;
        int goal = goalY * w + goalX;
        from[start] = start;
        queue[tail++] = start;
        while (head < tail && from[goal] == -1) {
            int cell = queue[head++];
            int cx = cell % w;
            int cy = cell / w;
            for (int d = 0; d < 4; d++) {
                int nx = cx + (d == 0 ? -1 : d == 1 ? 1 : 0);
                int ny = cy + (d == 2 ? -1 : d == 3 ? 1 : 0);
                if (grid.isBlocked(nx, ny)) {
                    continue;
                }
                int next = ny * w + nx;
                if (from[next] != -1) {
                    continue;
                }
                from[next] = cell;
                queue[tail++] = next;
            }
        }
        if (from[goal] == -1) {
            return null;
        }
        int length = 0;
        for (int cell = goal; cell != start; cell = from[cell]) {
            length++;
        }
        int[][] route = new int[length][];
        int i = length - 1;
        for (int cell = goal; cell != start; cell = from[cell]) {
            route[i--] = new int[] { cell % w, cell / w };
        }
        return route;
    }
}
