/*
 * Holds one pile as a Vector of Cards, with one event callback and one link to another pile.
 * GameWorld fires the callback when the pile is tapped and moves cards between the items vectors,
 * following the link for the stock. getPosition and drawPass turn the pile's index into table
 * coordinates through LevelData and draw the pile in passes, leaving the selected pile's top card
 * to a raised pass of its own.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A pile of cards on the table.
 */
final class ObjectSlot {

    public final Card get(int j) {
        return (Card) this.items.elementAt(j);
    }

    public final void setCallback(int event, Callback action) {
        this.callbacks[event] = action;
    }

    // runs the pile's callback for the event
    final void fire(int event, int index) {
        // Only event 0 exists; GameWorld registers itself for it on every pile.
        this.callbacks[event].call(index);
    }

    public final void link(int slot, ObjectSlot target) {
        this.links[slot] = target;
    }

    /**
     * Where item sits relative to the table, x in the high 32 bits and y in the low; item -1 is the
     * pile's own cell.
     */
    public final long getPosition(GameWorld world, int index, ObjectDef def, int item) {
        int y = world.level.getY(index) + (item < 0 ? 0 : item) * def.step;
        // Masking y keeps a negative y from filling the high half with sign bits. Pile 7, item 2
        // gives x 28 and y 36 + 2 * 12 = 60, which unpack as (int) (p >> 32) and (int) p.
        return (long) world.level.getX(index) << 32 | y & 0xFFFFFFFFL;
    }

    /**
     * Pass 0 outlines an empty cell, pass 2 draws the cards but a lifted top card, pass 4 draws the
     * selected pile's top card raised by the fade offset.
     */
    public final void drawPass(GameEngine e, int index, ObjectDef def, int x, int y, int pass, boolean flag, boolean recent) {
        GameWorld world = GameEngine.world(e);
        Graphics g = e.graphics;
        int size = this.items.size();
        // Only a selected pile that has a card is lifted.
        boolean lifted = world.layer.selected == index && size > 0;
        x += world.view.camera.x;
        y += world.view.camera.y;
        if (pass == 0 && size == 0) {
            g.setColor(0x80C080);
            g.drawRect(x, y, world.cellWidth - 1, world.cellHeight - 1);
        } else if (pass == 2) {
            // A lifted top card is left out here, so it is not drawn twice, once in place and once
            // raised.
            for (int j = 0; j < (lifted ? size - 1 : size); ++j)
                this.get(j).draw(g, x, y + j * def.step, world.cellWidth, world.cellHeight);
        } else if (pass == 4 && lifted) {
            // The card is raised from its own fanned position, so a 12-pixel step still applies.
            this.get(size - 1).draw(g, x, y + (size - 1) * def.step - e.fadeOffset, world.cellWidth, world.cellHeight);
        }
    }

    public Vector items = new Vector();
    /**
     * Only the stock's entry is set; in every other pile it stays null, which is how call tells
     * the stock apart.
     */
    final ObjectSlot[] links = new ObjectSlot[1];
    private final Callback[] callbacks = new Callback[1];
}
