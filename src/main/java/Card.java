/*
 * Holds one card code from 0 to 51, which GameWorld saves as one byte and rebuilds on resume. It
 * paints the card as a white face with a black outline and its rank and suit letters.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A playing card; its byte is suit * 13 + rank.
 */
final class Card {

    Card(int code) {
        this.code = code;
    }

    public final byte encode() {
        return (byte) this.code;
    }

    // a white card with its rank and suit letters, hearts and diamonds in red
    final void draw(Graphics g, int x, int y, int width, int height) {
        int suit = this.code / 13;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(suit == 1 || suit == 2 ? 0xD00000 : 0);
        // Code 14 has suit 1 and rank index 1, so it shows "2H" in red.
        g.drawString("" + "A23456789TJQK".charAt(this.code % 13) + "SHDC".charAt(suit), x + 2, y, Graphics.TOP | Graphics.LEFT);
    }

    private final int code;
}
