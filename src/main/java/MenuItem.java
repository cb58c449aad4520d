/**
 * An item the engine runs: id is the popup state that opens it, text its entry in text slot 0.
 */
final class MenuItem {

    MenuItem(int id, int text, boolean hidden) {
        this.id = id;
        this.text = text;
        this.hidden = hidden;
    }

    /**
     * Compared with popup states: runItem switches on it, and a chosen row passes it to setState.
     */
    public final int id;
    public final int text;
    // a hidden item is not listed as a row
    public final boolean hidden;
}
