/**
 * Events due after a delay, repeated by their period unless it is 0; fired through the engine.
 */
final class GameTimer {

    GameTimer(GameEngine e) {
        this.engine = e;
    }

    public final void schedule(int id, int delay, long period) {
        this.due[id] = System.currentTimeMillis() + delay;
        this.periods[id] = period;
    }

    public final void update() {
        long now = System.currentTimeMillis();
        for (int id = 0; id < this.due.length; ++id) {
            // A due time of 0 marks a free slot. A one-shot event clears its slot before firing,
            // and a repeating one is next due one period after this update, not after its old due
            // time.
            if (this.due[id] != 0L && now >= this.due[id]) {
                this.due[id] = this.periods[id] == 0L ? 0L : now + this.periods[id];
                this.engine.onTimer(id);
            }
        }
    }

    private final GameEngine engine;
    /**
     * There is one slot only, so 0 is the only valid id.
     */
    private final long[] due = new long[1];
    private final long[] periods = new long[1];
}
