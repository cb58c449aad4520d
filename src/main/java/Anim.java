/**
 * The lift of a selected pile's top card.
 */
final class Anim {

    // starts the lift, or stops it
    final void lift(boolean on) {
        this.fading = on;
        // Both clocks restart on every call, so each new selection begins its lift from the start.
        this.fadeStart = this.lastTime = System.currentTimeMillis();
    }

    public long lastTime;
    public boolean fading;
    public long fadeStart;
    public int fadeLength = 40;
}
