/**
 * What the screen shows of the table.
 */
final class View {

    /**
     * One shared camera, recentred by GameWorld.draw before the table is drawn.
     */
    public final Camera camera = new Camera();
}
