/*
 * Builds the game once and owns the world, the texts and the menu, then routes every input to
 * them. startApp loads the texts, creates the world and five menu items, pends the table item and
 * shows a GameCanvas. start and stop are counted per shown canvas and run one thread that repaints
 * whatever is current. Keys and pointer events go to the table's piles while the table item is
 * current, and to the popup while item 1 is. runItem draws the table and then acts for an item;
 * items are opened with openItem and take effect once refresh makes them current.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the world, the texts and the menu, and runs the current item.
 */
public final class GameEngine extends MIDlet implements Runnable {

    protected final void startApp() {
        // startApp runs again after a pause; everything is built on the first call only
        if (this.world != null)
            return;

        this.textReader = new BitReader();
        this.textLoader = new TextLoader();
        this.textLoader.init(this);
        // anim must exist before the world, because the world's constructor may deal, and deal
        // calls anim.lift through select.
        this.anim = new Anim();
        this.world = new GameWorld(this);
        // The engine and the world share this single timer.
        this.timer = this.world.timer;
        // the language kept in the table picks the texts
        this.textLoader.setSuffix(this.suffix());
        // Slot 0 is loaded before the popup is built, since MenuPopup measures and draws every row
        // from slot 0.
        this.textLoader.loadFile(0, "tree");
        this.textLoader.loadEntries(0, 0, "text");

        // ids are the popup states that open the items; texts are entries of text slot 0
        this.table = new MenuItem(2, 1, false);
        // items[0] is the hidden title; the rows follow in array order as ids 2, 3, 4 and 5.
        this.popup = new MenuPopup(this, new MenuItem[] { new MenuItem(1, 0, true), this.table,
                new MenuItem(3, 2, false), new MenuItem(4, 3, false), new MenuItem(5, 4, false) });
        // The table is pended and made current before any canvas is shown, so currentMenu is set
        // before the first key arrives.
        this.close();
        this.refresh(false);
        Display.getDisplay(this).setCurrent(new GameCanvas(this));
    }

    protected final void pauseApp() {
    }

    /**
     * Saves the table, so the next start resumes it.
     */
    protected final void destroyApp(boolean unconditional) {
        this.world.save();
    }

    public static final GameWorld world(GameEngine e) {
        return e.world;
    }

    // the engine runs while a canvas is shown; a switch may show the next canvas before it hides
    // the last
    public final void start() {
        // Only the first shown canvas starts a thread; later calls only raise the count.
        if (this.shown++ == 0) {
            this.world.paused = false;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void stop() {
        // Only the last stop pauses the world and clears thread, which ends run's loop at its next
        // check.
        if (--this.shown == 0) {
            this.world.paused = true;
            this.thread = null;
        }
    }

    // repaints the shown canvas about every 50 ms until stop
    public final void run() {
        Thread current = Thread.currentThread();
        // A thread whose field has been replaced or cleared leaves the loop, so after a quick stop
        // and start the old thread exits on its next check.
        while (this.thread == current) {
            this.repaint();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private void repaint() {
        Displayable shown = Display.getDisplay(this).getCurrent();
        if (shown != null)
            ((Canvas) shown).repaint();
    }

    /**
     * Makes the pending item current and returns whether there was one.
     */
    public final boolean refresh(boolean repaint) {
        if (repaint)
            this.repaint();

        // Without a pending item, currentMenu stays as it is and false is returned.
        if (this.pendingItem == null)
            return false;

        this.currentMenu = this.pendingItem;
        this.pendingItem = null;
        return true;
    }

    public final void pressKey(int key) {
        if (this.currentMenu == this.table) {
            // keypad order taps piles 0..11; the left soft key opens the menu
            int pile = "1234567890*#".indexOf(key);
            if (pile >= 0) {
                this.world.layer.objects[pile].fire(0, pile);
            } else if (key == 3) {
                this.popup.active = true;
                this.popup.setState(1);
            }
        } else if (this.currentMenu.id == 1) {
            this.popup.onKeyPress(key);
        }
    }

    public static final void press(GameEngine e, int x, int y) {
        if (e.currentMenu == e.table) {
            HitResult hit = new HitResult();
            e.world.layer.hitTest(e.world, hit, x, y, e.world.level);
            // index is -1 when the point hits no pile.
            if (hit.index >= 0)
                e.world.layer.objects[hit.index].fire(0, hit.index);
        } else {
            e.pointer(0, x, y);
        }
    }

    public static final void release(GameEngine e, int x, int y) {
        e.pointer(1, x, y);
    }

    public static final void drag(GameEngine e, int x, int y) {
        e.pointer(2, x, y);
    }

    // pointer events of type 0 (press), 1 (release) and 2 (drag) go to the menu while it is shown
    private void pointer(int eventType, int x, int y) {
        if (this.currentMenu.id == 1)
            this.popup.onPointer(eventType, x, y);
    }

    /**
     * Draws the table, then does what the item is for.
     */
    public static final void runItem(GameEngine e, MenuItem item) {
        e.world.draw(e, Display.getDisplay(e).getCurrent());
        switch (item.id) {
        case 1:
            // The popup closes itself once its deadline has passed; until then it is drawn over
            // the table.
            if (System.currentTimeMillis() > e.popup.deadline)
                e.popup.setState(-1);
            else
                e.popup.draw();
            break;
        case 3:
            e.world.deal();
            e.popup.setState(-1);
            break;
        case 4:
            // 1 - x flips the language byte between 0 and 1.
            e.world.layer.setData(0, 1 - e.world.layer.data[0]);
            e.textLoader.setSuffix(e.suffix());
            // The menu is reopened so that it stays shown, now in the other language.
            e.popup.setState(1);
            break;
        case 5:
            // destroyApp saves the table before the MIDlet ends.
            e.destroyApp(true);
            e.notifyDestroyed();
            break;
        }
    }

    // the texts' suffix for the language in the table's data byte 0
    private String suffix() {
        return this.world.layer.data[0] == 0 ? "" : "_de";
    }

    // opens the table
    public final void close() {
        this.openItem(this.table);
    }

    public final void openItem(MenuItem item) {
        this.pendingItem = item;
    }

    // fired by the timer: the popup takes input again
    final void onTimer(int id) {
        // Only the id kept in timerId gives the popup input again; other ids are ignored.
        if (id == this.timerId)
            this.popup.active = true;
    }

    public final boolean fileExists(String name) {
        // getResourceAsStream returns null for a missing resource, which gives false.
        InputStream in = this.getClass().getResourceAsStream("/" + name);
        if (in == null)
            return false;

        try {
            in.close();
        } catch (IOException ex) {
        }
        return true;
    }

    public final byte[] readFile(String name, int offset) {
        try {
            InputStream in = this.getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes before offset are dropped, and everything after it is read one byte at a time.
            in.skip(offset);
            for (int b; (b = in.read()) >= 0;)
                out.write(b);

            in.close();
            return out.toByteArray();
        } catch (IOException ex) {
            // A read failure yields null, not a partial array.
            return null;
        }
    }

    /**
     * A released key is stored here, as GameTest checks.
     */
    public int lastKey;
    public MenuItem currentMenu;
    public MenuItem pendingItem;
    /**
     * Counted down by repaints, as GameTest waits for it to reach 0.
     */
    public int pendingFrames;
    public Graphics graphics;
    public Anim anim;
    /**
     * How many pixels pass 4 raises the selected top card.
     */
    public int fadeOffset;
    public GameTimer timer;
    /**
     * The only timer id that onTimer acts on.
     */
    public int timerId;
    public TextLoader textLoader;
    public BitReader textReader;
    public byte[] dataBuffer;
    public MenuPopup popup;
    private GameWorld world;
    private MenuItem table;
    /**
     * Written by start and stop and read by run's loop on its own thread.
     */
    private volatile Thread thread;
    private int shown;
}
