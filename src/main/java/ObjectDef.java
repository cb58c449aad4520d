/**
 * How a pile behaves: fixed piles are never hit, nor are empty removable ones; step is the pixel
 * distance between its cards (0 stacks them).
 */
final class ObjectDef {

    ObjectDef(boolean removable, int step) {
        this.removable = removable;
        this.step = step;
    }

    /**
     * The only field that can be set after construction; GameTest sets it to take a pile out of
     * hit testing.
     */
    public boolean fixed;
    public final boolean removable;
    public final int step;
}
