/*
 * Drives the real game inside a headless emulator that starts once for the class, with static
 * fields holding its engine, world and full-screen canvas. Tests push keys and pointer events
 * through the canvas and call paint to run a frame between steps. Each test starts from a fresh
 * deal with the table current. The later tests check what the jobs rest on: key translation, hit
 * testing, the save format, popup states and text loading.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the emulator runs it: one test a job, then the rules the jobs rest on.
 */
public class GameTest {

    static GameEngine e;
    static GameWorld w;
    static FullScreenCanvas c;

    @BeforeClass
    public static void start() {
        // Runs the GameEngine MIDlet headless, with record stores in memory and classes from the
        // system loader, so the tests see the game's own classes.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameEngine" });
        e = (GameEngine) MIDletBridge.getCurrentMIDlet();
        w = GameEngine.world(e);
        // startApp shows a GameCanvas first, so the test waits until the display holds a
        // FullScreenCanvas.
        until(() -> Display.getDisplay(e).getCurrent() instanceof FullScreenCanvas);
        c = (FullScreenCanvas) Display.getDisplay(e).getCurrent();
    }

    static void until(BooleanSupplier done) {
        // Polls for up to five seconds, yielding between checks, and fails as soon as that time
        // runs out.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.yield())
            assertTrue(System.currentTimeMillis() < end);
    }

    static int[] paint() {
        // Pixels come back row by row, so point (x, y) is at index y * width + x.
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(image.getGraphics());
        int[] pixels = new int[c.getWidth() * c.getHeight()];
        image.getRGB(pixels, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        return pixels;
    }

    // a key on the menu once it takes keys again, then a paint
    static void menuKey(int key) {
        until(() -> e.popup.active);
        c.keyPressed(key);
        paint();
    }

    // under the world's lock, as paint decodes
    static String continueText() {
        synchronized (w) {
            return e.textLoader.decodeString(0, 1);
        }
    }

    static int size(int pile) {
        return w.layer.objects[pile].items.size();
    }

    @Before
    public void table() {
        // Deals and pends the table under the world's lock, like continueText, and the paint then
        // brings the table up.
        synchronized (w) {
            w.deal();
            e.close();
        }
        paint();
    }

    @Test
    public void start_runsTheTableAndRepaints() {
        assertSame(e, MIDletBridge.getCurrentMIDlet());
        assertFalse(w.isPaused());
        // 2 is the table's id.
        assertEquals(2, e.currentMenu.id);
        // The engine's repaints count pendingFrames down to 0.
        e.pendingFrames = 3;
        until(() -> e.pendingFrames == 0);
    }

    @Test
    public void keys_tapPilesInKeypadOrder() {
        // 'q' translates to '1', so the stock turns one card onto the empty waste.
        c.keyPressed('q');
        assertEquals(1, size(1));
        // '#' is pile 11, which holds six cards after a deal, so the tap selects it.
        c.keyPressed('#');
        assertEquals(11, w.layer.selected);
        c.keyReleased('5');
        assertEquals('5', e.lastKey);
    }

    @Test
    public void pointer_tapsPileAndChoosesMenuRow() {
        // x 30 lies in column 1 (28 to 51) and y 40 in row 1, which is pile 7.
        c.pointerPressed(w.view.camera.x + 30, w.view.camera.y + 40);
        assertEquals(7, w.layer.selected);
        // The bottom-left corner hits no pile, so the selection stays.
        c.pointerPressed(1, c.getHeight() - 1);
        assertEquals(7, w.layer.selected);

        c.keyPressed(-6);
        paint();
        // The box is five rows high: the title and four items. row0 lies one pixel inside the
        // first item row.
        int height = Font.getDefaultFont().getHeight() + 4;
        int row0 = (c.getHeight() - 5 * height) / 2 + height + 1;
        until(() -> e.popup.active);
        // Two rows down is row 2, which a press only highlights.
        c.pointerPressed(c.getWidth() / 2, row0 + 2 * height);
        assertEquals(2, e.popup.counter);
        c.pointerDragged(c.getWidth() / 2, row0);
        // Releasing on row 0 chooses the table's item, which closes the menu.
        c.pointerReleased(c.getWidth() / 2, row0);
        paint();
        assertEquals(2, e.currentMenu.id);
    }

    @Test
    public void tablePlay_stockTurnsSelectionMoves() {
        // 31 cards stay on the stock after a deal, so index 30 is its top.
        Object top = w.layer.objects[0].get(30);
        c.keyPressed('1');
        assertSame(top, w.layer.objects[1].get(0));
        // Pile 6 holds one card; selecting it starts the lift.
        c.keyPressed('7');
        assertTrue(e.anim.fading);
        // Tapping pile 7 moves the card across, giving 2 + 1 = 3 cards, and the lift stops.
        c.keyPressed('8');
        assertEquals(-1, w.layer.selected);
        assertFalse(e.anim.fading);
        assertEquals(3, size(7));
        // One tap selects pile 7 and a second only deselects it, so no card moves.
        c.keyPressed('8');
        c.keyPressed('8');
        assertEquals(-1, w.layer.selected);
        assertEquals(3, size(7));
    }

    @Test
    public void draw_centresTheTableAndClampsTheLift() {
        int[] pixels = paint();
        int x = w.view.camera.x, y = w.view.camera.y;
        // The table is 6 * 24 + 5 * 4 = 164 pixels wide; halving may leave the two margins one
        // pixel apart.
        assertTrue(Math.abs(c.getWidth() - 2 * x - (6 * 24 + 5 * 4)) <= 1);
        // 20 across and 60 down falls inside pile 6's single card, which is white; two pixels left
        // of the table is the green background.
        assertEquals(0xFFFFFF, pixels[(y + 60) * c.getWidth() + x + 20] & 0xFFFFFF);
        assertEquals(0x006000, pixels[(y + 60) * c.getWidth() + x - 2] & 0xFFFFFF);

        c.keyPressed('7');
        // A start 10 seconds ahead must give offset 0, and a start long past must give 10.
        e.anim.fadeStart = System.currentTimeMillis() + 10000;
        paint();
        assertEquals(0, e.fadeOffset);
        e.anim.fadeStart = 0;
        paint();
        assertEquals(10, e.fadeOffset);
    }

    @Test
    public void menu_movesClosesAndTimesOut() {
        c.keyPressed(-6);
        paint();
        assertEquals(1, e.currentMenu.id);
        // With four rows, up from row 0 wraps to 3, and down wraps back to 0.
        e.popup.counter = 0;
        menuKey(c.getKeyCode(Canvas.UP));
        assertEquals(3, e.popup.counter);
        menuKey(c.getKeyCode(Canvas.DOWN));
        assertEquals(0, e.popup.counter);
        // -7, the right soft key, closes the menu.
        menuKey(-7);
        assertEquals(2, e.currentMenu.id);

        c.keyPressed(-6);
        paint();
        // A deadline already past closes the menu on the next frame.
        e.popup.deadline = 0;
        paint();
        assertEquals(2, e.currentMenu.id);
    }

    @Test
    public void newGame_dealsAgainAndCloses() {
        // One card goes to the waste first, so the new deal has something to clear.
        c.keyPressed('1');
        c.keyPressed(-6);
        paint();
        // Row 1 is item 3, which deals and closes the menu.
        e.popup.counter = 1;
        menuKey(-5);
        assertEquals(2, e.currentMenu.id);
        assertEquals(0, size(1));
        assertEquals(31, size(0));
        for (int i = 0; i < 6; ++i)
            assertEquals(i + 1, size(6 + i));
    }

    @Test
    public void language_switchesTextsAndKeepsIt() {
        assertEquals("Continue", continueText());
        c.keyPressed(-6);
        paint();
        // Row 2 is item 4: it flips the language byte, reloads the texts with the other suffix and
        // leaves the menu open, so a second fire flips everything back.
        e.popup.counter = 2;
        menuKey(-5);
        assertEquals(1, e.currentMenu.id);
        assertEquals(1, w.layer.data[0]);
        assertEquals("Weiter", continueText());
        menuKey(-5);
        assertEquals(0, w.layer.data[0]);
        assertEquals("Continue", continueText());
    }

    @Test
    public void translateKey_mapsCodes() throws Exception {
        // translateKey is private, so the test reaches it through reflection.
        GameCanvas canvas = new GameCanvas(e);
        Method translate = GameCanvas.class.getDeclaredMethod("translateKey", int.class);
        translate.setAccessible(true);
        // Keypad keys map to themselves; the letters q to o, j and h map to '1' to '9', '*' and
        // '#' in either case.
        String in = "0123456789*#qwertyuiojhQWERTYUIOJH", out = "0123456789*#123456789*#123456789*#";
        for (int i = 0; i < in.length(); ++i)
            assertEquals((int) out.charAt(i), translate.invoke(canvas, (int) in.charAt(i)));
        // Soft keys, fire, enter, back and the arrows get the engine's small codes; all other keys
        // map to 0.
        int[][] codes = { { -6, 3 }, { -7, 4 }, { -5, 1 }, { '\n', 1 }, { 8, 2 }, { 'a', 0 }, { -100, 0 },
            { c.getKeyCode(Canvas.LEFT), 12 }, { c.getKeyCode(Canvas.RIGHT), 13 },
            { c.getKeyCode(Canvas.UP), 10 }, { c.getKeyCode(Canvas.DOWN), 11 } };
        for (int[] code : codes)
            assertEquals(code[1], translate.invoke(canvas, code[0]));

        // While the world is paused, a key leaves the stock at 31 cards.
        w.paused = true;
        c.keyPressed('1');
        w.paused = false;
        assertEquals(31, size(0));
    }

    static String hit(ObjectLayer layer, LevelData level, int x, int y) {
        HitResult hit = new HitResult();
        // hitTest takes screen points, so the camera is added to the table coordinates.
        layer.hitTest(w, hit, w.view.camera.x + x, w.view.camera.y + y, level);
        return hit.index + "/" + hit.item;
    }

    @Test
    public void hitTest_findsTopmostCardOrCell() {
        ObjectLayer layer = new ObjectLayer(12, 1, 1);
        LevelData level = new LevelData(24, 32);
        for (int i = 0; i < 3; ++i)
            layer.objects[6].items.addElement(new Card(i));
        // y 67 lies in pile 6's three cards and in the empty cell of pile 7
        assertEquals("6/2", hit(layer, level, 1, 67));
        // x 29 lies in column 1, where pile 7's empty cell runs from 36 to 67 down.
        assertEquals("7/-1", hit(layer, level, 29, 67));
        // Pile 1 in the top row is empty and removable, so it is not hit.
        assertEquals("-1/-1", hit(layer, level, 29, 1));
        // A point left of column 0 hits nothing.
        assertEquals("-1/-1", hit(layer, level, -1, 67));
        level.defs[6].fixed = true;
        // A fixed pile is skipped even with cards under the point.
        assertEquals("-1/-1", hit(layer, level, 1, 67));
    }

    @Test
    public void save_writesCountsCardsDataSelectedState() {
        ObjectLayer layer = new ObjectLayer(2, 1, 1);
        // Two piles: pile 0 holds cards 51 and 13, and pile 1 is empty.
        layer.objects[0].items.addElement(new Card(51));
        layer.objects[0].items.addElement(new Card(13));
        layer.setData(0, 0x107);
        layer.state = 3;
        byte[] bytes = new byte[layer.getSize()];
        layer.save(bytes);
        // The expected bytes are count 2, cards 51 and 13, pile 1's count 0, the data value's low
        // byte 7, no selection as -1, and state 3.
        assertEquals(57, bytes.length);
        assertArrayEquals(new byte[] { 2, 51, 13, 0, 7, -1, 3 }, java.util.Arrays.copyOf(bytes, 7));
    }

    @Test
    public void setState_keepsClosesAndReschedules() throws Exception {
        // Runs under the world's lock, like the other direct calls into the popup.
        synchronized (w) {
            Popup popup = e.popup;
            popup.setState(4);
            popup.deadline = 0;
            popup.active = true;
            // setState(0) keeps state 4, sets a deadline in the future and stops input until the
            // timer fires.
            popup.setState(0);
            assertEquals(4, popup.state);
            assertTrue(popup.deadline > System.currentTimeMillis());
            assertFalse(popup.active);
            // Only the timer's update makes the popup active again.
            until(() -> { w.timer.update(); return popup.active; });
            // -1 closes the popup: input goes off and the table (id 2) becomes pending.
            popup.setState(-1);
            assertFalse(popup.active);
            assertEquals(2, e.pendingItem.id);
            // After closing, a later timer update does not turn input back on.
            Thread.sleep(100);
            w.timer.update();
            assertFalse(popup.active);
        }
    }

    @Test
    public void textLoader_loadsSlotsAndReloads() throws Exception {
        // Writes a tree and a text file for each suffix into the test class folder, so the game
        // can read them as resources.
        TextEncoder.save("target/test-classes/t", "", "ab", "c\u00e9d");
        TextEncoder.save("target/test-classes/t", "_de", "xy", "zz");
        TextLoader t = e.textLoader;
        synchronized (w) {
            assertTrue(t.loadFile(1, "ttree"));
            assertTrue(t.loadEntries(1, 1, "ttext"));
            // Entry 1 is "céd", which is 3 characters.
            assertEquals(3, t.getEntryLength(1, 1));
            StringBuffer buffer = new StringBuffer(">");
            // decodeInto appends after what the buffer already holds.
            t.decodeInto(buffer, 1, 1);
            assertEquals(">c\u00e9d", buffer.toString());
            assertEquals("c\u00e9d", t.decodeString(1, 1));

            // Changing the suffix switches the loaded slot to the other language's entry.
            t.setSuffix("_de");
            assertEquals("zz", t.decodeString(1, 1));
            t.setSuffix("");

            // A missing file makes loadFile and loadEntries return false.
            assertFalse(t.loadFile(2, "none"));
            assertFalse(t.loadEntries(1, 1, "none"));
            try {
                t.decodeString(1, 0);
                fail();
            } catch (NullPointerException ex) {
            }
        }
    }
}
