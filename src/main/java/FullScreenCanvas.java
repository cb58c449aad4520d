/*
 * Passes every visibility, key and pointer event of this Canvas straight to an inner GameCanvas on
 * the same engine, so both canvases share one set of input handling. Painting is handled
 * differently: it renders through the inner canvas, and only while the world is not paused. The
 * engine field is kept only for that paused check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas GameCanvas switches to; it hands everything to a GameCanvas of its own.
 */
final class FullScreenCanvas extends Canvas {

    FullScreenCanvas(GameEngine e) {
        this.engine = e;
        this.canvas = new GameCanvas(e);
    }

    protected final void showNotify() {
        this.canvas.showNotify();
    }

    protected final void hideNotify() {
        this.canvas.hideNotify();
    }

    protected final void keyPressed(int keyCode) {
        this.canvas.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.canvas.keyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        this.canvas.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.canvas.pointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.canvas.pointerDragged(x, y);
    }

    // paints like GameCanvas, without switching again
    protected final void paint(Graphics graphics) {
        if (!GameEngine.world(this.engine).isPaused())
            this.canvas.render(graphics);
    }

    private final GameEngine engine;
    private final GameCanvas canvas;
}
