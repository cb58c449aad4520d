/**
 * Where the table's origin sits on the screen.
 */
final class Camera {

    /**
     * Added to every table coordinate when a pile is drawn on screen.
     */
    public int x;
    public int y;
}
