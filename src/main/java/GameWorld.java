/*
 * Keeps the twelve piles of a patience table and the rules for tapping them. It is the callback
 * every pile fires, so taps from keys and from the pointer all arrive in call. On construction it
 * resumes the piles from the "game" record store or, when nothing was saved, deals a shuffled
 * deck; save writes the same bytes back. A tap either turns the stock's top card onto the waste,
 * or selects a pile and then moves its top card to the next pile tapped, while the engine's Anim
 * lifts the selected card. draw fills the screen, centres the camera and hands the piles to the
 * layer.
 */
import java.util.Random;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The patience table: twelve piles of cards, dealt, saved and resumed here; the piles' callback.
 */
final class GameWorld implements Callback {

    GameWorld(GameEngine e) {
        this.engine = e;
        this.timer = new GameTimer(e);
        // The cell sizes are constant fields, set before this body runs, so LevelData receives 24
        // and 32.
        this.level = new LevelData(this.cellWidth, this.cellHeight);
        // twelve piles, one data byte (the language), one deck
        this.layer = new ObjectLayer(12, 1, 1);
        for (int i = 0; i < this.layer.count; ++i)
            this.layer.setCallback(i, 0, this);

        // a tap on the stock turns its top card onto the waste
        this.layer.linkObjects(0, 0, 1);
        // Resuming refills the piles from the saved bytes; only when nothing was saved does a new
        // deal happen.
        if (!this.resume())
            this.deal();
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * A tapped pile: the stock deals onto its link; otherwise the first tap selects a pile and the
     * next moves the selected top card onto the tapped pile.
     */
    public final void call(int index) {
        ObjectSlot slot = this.layer.objects[index];
        // The stock is checked first, so tapping it deals a card even while another pile stays
        // selected.
        if (slot.links[0] != null) {
            this.move(slot, slot.links[0]);
        } else if (this.layer.selected == index) {
            this.select(-1);
        } else if (this.layer.selected >= 0) {
            // The top card moves with no check of suit or rank.
            this.move(this.layer.objects[this.layer.selected], slot);
            this.select(-1);
        } else if (slot.items.size() > 0) {
            this.select(index);
        }
    }

    private void select(int index) {
        this.layer.selected = index;
        this.engine.anim.lift(index >= 0);
    }

    private void move(ObjectSlot from, ObjectSlot to) {
        int top = from.items.size() - 1;
        // Moving from an empty pile does nothing.
        if (top >= 0) {
            to.items.addElement(from.items.elementAt(top));
            from.items.removeElementAt(top);
        }
    }

    /**
     * A shuffled deck: 1 to 6 cards on the tableau piles 6..11, the rest on the stock.
     */
    final void deal() {
        // Every pile is emptied first, so a deal during play leaves no card behind.
        for (int i = 0; i < this.layer.count; ++i)
            this.layer.objects[i].items.removeAllElements();

        // each card goes in at a random place among those before it
        ObjectSlot stock = this.layer.objects[0];
        // Card i goes into one of i + 1 places with equal chance, which gives a uniform shuffle
        // built on the stock's own vector.
        for (int i = 0; i < 52; ++i)
            stock.items.insertElementAt(new Card(i), this.random.nextInt(i + 1));

        for (int i = 0; i < 6; ++i) {
            // Pile 6 + i takes i + 1 cards from the stock's end: 21 in all, leaving 31 on the
            // stock.
            for (int j = 0; j <= i; ++j)
                this.move(stock, this.layer.objects[6 + i]);
        }
        // The selection is cleared and the lift stops; the language byte is kept.
        this.select(-1);
    }

    final void save() {
        byte[] bytes = new byte[this.layer.getSize()];
        this.layer.save(bytes);
        try {
            RecordStore store = RecordStore.openRecordStore("game", true);
            // The first save adds what becomes record 1, and later saves overwrite that record.
            if (store.getNumRecords() == 0)
                store.addRecord(bytes, 0, bytes.length);
            else
                store.setRecord(1, bytes, 0, bytes.length);

            store.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Reads back what save wrote; false when nothing was saved.
     */
    private boolean resume() {
        byte[] bytes;
        try {
            // With create false, a store that does not exist throws, and the method returns false.
            RecordStore store = RecordStore.openRecordStore("game", false);
            bytes = store.getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            return false;
        }

        int pos = 0;
        for (int i = 0; i < this.layer.count; ++i) {
            // Each pile is stored as a count byte followed by that many card bytes; the cards are
            // appended to piles that are still empty.
            for (int j = bytes[pos++]; j > 0; --j)
                this.layer.objects[i].items.addElement(new Card(bytes[pos++]));
        }

        for (int i = 0; i < this.layer.dataSize; ++i)
            this.layer.data[i] = bytes[pos++];

        // bytes are signed, so 0xFF reads back as -1
        this.layer.selected = bytes[pos++];
        // state is the last byte read; any bytes after it are ignored.
        this.layer.state = bytes[pos];
        return true;
    }

    /**
     * Clears the screen and draws the table centred on it.
     */
    final void draw(GameEngine e, Displayable screen) {
        Graphics g = e.graphics;
        g.setColor(0x006000);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        // The table spans getX(5) + 24 = 164 pixels, so a 240-pixel screen gives x = (240 - 164) /
        // 2 = 38.
        this.view.camera.x = (screen.getWidth() - this.level.getX(5) - this.cellWidth) / 2;
        this.view.camera.y = 4;
        this.layer.draw(e, this.level);
    }

    public final GameTimer timer;
    public final View view = new View();
    public int frames;
    /**
     * Read by LevelData, the hit test and drawPass for every pile.
     */
    public final int cellWidth = 24;
    public final int cellHeight = 32;
    final LevelData level;
    final ObjectLayer layer;
    /**
     * Stays true until the engine's start clears it.
     */
    boolean paused = true;
    private final GameEngine engine;
    private final Random random = new Random();
}
