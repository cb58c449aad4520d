/**
 * The table's layout: two rows of six cells. Row 0 holds the stock, the waste and four
 * foundations, row 1 the six tableau piles.
 */
final class LevelData {

    LevelData(int cellWidth, int cellHeight) {
        // cells are 4 pixels apart
        this.stepX = cellWidth + 4;
        // With 24 by 32 cells the steps are 28 and 36.
        this.stepY = cellHeight + 4;
        this.defs = new ObjectDef[12];
        // Only the stock and the waste are removable; row 0 piles stack their cards, and tableau
        // piles fan them 12 pixels apart.
        for (int i = 0; i < 12; ++i)
            this.defs[i] = new ObjectDef(i < 2, i < 6 ? 0 : 12);
    }

    public final int getX(int index) {
        // Pile 7 sits at x 28 and y 36.
        return index % 6 * this.stepX;
    }

    public final int getY(int index) {
        return index / 6 * this.stepY;
    }

    public final ObjectDef[] defs;
    private final int stepX;
    private final int stepY;
}
