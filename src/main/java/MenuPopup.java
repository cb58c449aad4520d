/*
 * Shows the menu as a centred box: a title row from the first item's text and one row for each
 * item that is not hidden, with counter as the highlighted row. Keys and pointer events change
 * counter or call setState, with a chosen item's id, -1 to close or 0 to keep the state, and only
 * while active. Sizes come from the default font: each row is its height plus 4, and the width
 * fits the longest text of any item in 'W' widths, which left and top use to centre the box on the
 * current screen.
 */
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu: a title and a row for each item that is not hidden.
 */
final class MenuPopup extends Popup {

    MenuPopup(GameEngine e, MenuItem[] items) {
        super(e);
        this.items = items;
        for (int i = 0; i < items.length; ++i) {
            // Rows keep the items' order, so row 0 is the table's item and row 3 is item 5.
            if (!items[i].hidden)
                this.rows.addElement(items[i]);
        }
    }

    /**
     * Returns null when no item has that id.
     */
    protected final MenuItem findItem(int menuId) {
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].id == menuId)
                return this.items[i];
        }
        return null;
    }

    // up and down move the highlight, fire chooses, back and the right soft key close
    public final void onKeyPress(int keyCode) {
        if (!this.active)
            return;

        int count = this.rows.size();
        if (keyCode == 10 || keyCode == 11) {
            // Up adds count - 1, so with four rows counter 0 wraps to 3, and down takes 3 back to
            // 0.
            this.counter = (this.counter + (keyCode == 10 ? count - 1 : 1)) % count;
            // State 0 keeps the shown item; as GameTest checks, input then waits until the timer
            // makes the popup active again.
            this.setState(0);
        } else if (keyCode == 1) {
            // The chosen row's id becomes the popup state, which opens that item.
            this.setState(this.row(this.counter).id);
        } else if (keyCode == 2 || keyCode == 4) {
            // 2 is back and 4 is the right soft key; -1 closes the menu.
            this.setState(-1);
        }
    }

    // press (0) and drag (2) highlight the row under the pointer, release (1) chooses it
    public final void onPointer(int eventType, int x, int y) {
        int height = this.getRowHeight(0, false, 0, 0, 0);
        // The title takes the first row height, so a point in the title gives -1 and is ignored.
        int row = (y - this.top()) / height - 1;
        if (!this.active || x < this.left() || x >= this.left() + this.width() || row < 0 || row >= this.rows.size())
            return;

        this.counter = row;
        // Press and drag only move the highlight.
        if (eventType == 1)
            this.setState(this.row(row).id);
    }

    // the menu takes no text
    public final void onTextInput(int id, StringBuffer buffer) {
    }

    public final void draw() {
        Graphics g = this.engine.graphics;
        int height = this.getRowHeight(0, false, 0, 0, 0);
        int width = this.width();
        int x = this.left();
        int y = this.top();
        g.setFont(this.font);
        g.setColor(0x000060);
        // The background is one row taller than the rows, to hold the title.
        g.fillRect(x, y, width, height * (this.rows.size() + 1));
        g.setColor(0xFFFFFF);
        g.drawString(this.engine.textLoader.decodeString(0, this.items[0].text), x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.rows.size(); ++i) {
            y += height;
            g.setColor(0xFFFFFF);
            // The highlighted row is drawn inverted: a white bar with dark text.
            if (i == this.counter) {
                g.fillRect(x, y, width, height);
                g.setColor(0x000060);
            }
            StringBuffer label = new StringBuffer();
            this.engine.textLoader.decodeInto(label, 0, this.row(i).text);
            g.drawString(label.toString(), x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Every row has the same height; the arguments are not used.
     */
    public final int getRowHeight(int index, boolean isSelected, int y, int row, int maxWidth) {
        return this.font.getHeight() + 4;
    }

    private MenuItem row(int i) {
        return (MenuItem) this.rows.elementAt(i);
    }

    // as wide as the longest text
    private int width() {
        int length = 0;
        // The hidden title counts too, so the box is always wide enough for it.
        for (int i = 0; i < this.items.length; ++i)
            length = Math.max(length, this.engine.textLoader.getEntryLength(0, this.items[i].text));

        // Counting every character as a 'W' gives an upper bound, plus 4 pixels of margin on each
        // side.
        return length * this.font.charWidth('W') + 8;
    }

    // the menu is centred on the screen
    private int left() {
        return (this.screen().getWidth() - this.width()) / 2;
    }

    private int top() {
        return (this.screen().getHeight() - this.getRowHeight(0, false, 0, 0, 0) * (this.rows.size() + 1)) / 2;
    }

    private Displayable screen() {
        // Centring follows whichever canvas is shown at the moment.
        return Display.getDisplay(this.engine).getCurrent();
    }

    private final MenuItem[] items;
    private final Vector rows = new Vector();
    private final Font font = Font.getDefaultFont();
}
