/**
 * What ObjectLayer.hitTest found: the pile and its item, -1 and -1 for nothing.
 */
final class HitResult {

    public final void setHit(int index, int item) {
        this.index = index;
        this.item = item;
    }

    public int index;
    /**
     * The topmost card under the point: three cards on a pile give item 2.
     */
    public int item;
}
