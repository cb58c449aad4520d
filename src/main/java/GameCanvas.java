/*
 * Connects an MIDP Canvas to a GameEngine. showNotify and hideNotify start and stop the engine.
 * Key and pointer events are passed on to the engine, and paint draws through render. Key codes go
 * through translateKey, which stores the raw code in engine.lastKey and maps it to a game code.
 * Key, pointer and render work all hold the lock of the object returned by GameEngine.world while
 * they touch the engine. When a menu is open and the canvas width is not 640, paint gives the
 * display to a FullScreenCanvas instead of drawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that forwards key, pointer and paint events to the game engine.
 */
public final class GameCanvas extends Canvas {

    public GameCanvas(GameEngine e) {
        this.engine = e;
    }

    /**
     * MIDP calls this when the canvas becomes visible, and hideNotify when it stops being visible,
     * so the engine runs only while shown.
     */
    protected final void showNotify() {
        this.engine.start();
    }

    protected final void hideNotify() {
        this.engine.stop();
    }

    // converts a device key code to the game's key code
    private int translateKey(int keyCode) {

        // record the last key sent by the device
        this.engine.lastKey = keyCode;
        // In MIDP, KEY_NUM0 to KEY_NUM9 equal '0' to '9', KEY_STAR is '*' and KEY_POUND is '#', so
        // each of these branches returns its input unchanged.
        if (keyCode == KEY_NUM0) {
            return '0';
        }

        if (keyCode == KEY_NUM1) {
            return '1';
        }

        if (keyCode == KEY_NUM2) {
            return '2';
        }

        if (keyCode == KEY_NUM3) {
            return '3';
        }

        if (keyCode == KEY_NUM4) {
            return '4';
        }

        if (keyCode == KEY_NUM5) {
            return '5';
        }

        if (keyCode == KEY_NUM6) {
            return '6';
        }

        if (keyCode == KEY_NUM7) {
            return '7';
        }

        if (keyCode == KEY_NUM8) {
            return '8';
        }

        if (keyCode == KEY_NUM9) {
            return '9';
        }

        if (keyCode == KEY_STAR) {
            return '*';
        }

        if (keyCode == KEY_POUND) {
            return '#';
        }

        // translate QWERTY letter keys to keypad keys
        if (keyCode == 'q' || keyCode == 'Q') {
            // The top-row letters q to o give '1' to '9' in order, and j and h give '*' and '#',
            // in either case; for example 'T' returns '5'.
            return '1';
        }

        if (keyCode == 'w' || keyCode == 'W') {
            return '2';
        }

        if (keyCode == 'e' || keyCode == 'E') {
            return '3';
        }

        if (keyCode == 'r' || keyCode == 'R') {
            return '4';
        }

        if (keyCode == 't' || keyCode == 'T') {
            return '5';
        }

        if (keyCode == 'y' || keyCode == 'Y') {
            return '6';
        }

        if (keyCode == 'u' || keyCode == 'U') {
            return '7';
        }

        if (keyCode == 'i' || keyCode == 'I') {
            return '8';
        }

        if (keyCode == 'o' ||keyCode == 'O') {
            return '9';
        }

        if (keyCode == 'j' || keyCode == 'J') {
            return '*';
        }

        if (keyCode == 'h' || keyCode == 'H') {
            return '#';
        }

        // The remaining codes map as follows: -6 gives 3, -7 gives 4, -5 or newline gives 1, and 8
        // gives 2. Negative codes whose game action is LEFT, RIGHT, UP or DOWN give 12, 13, 10 or
        // 11. Anything else gives 0.
        if (!(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_POUND || keyCode == KEY_STAR)) {
            if (keyCode == -6) {
                return 3;
            }

            if (keyCode == -7) {
                return 4;
            }

            if (keyCode != -5 && keyCode != '\n') {
                if (keyCode == 8) {
                    return 2;
                }

                if (keyCode < 0) {
                    // map the game action of other negative key codes
                    int action;
                    // getGameAction throws IllegalArgumentException for an invalid key code, and
                    // any exception here makes the result 0.
                    try {
                        if ((action = this.getGameAction(keyCode)) == LEFT) {
                            return 12;
                        }
                    } catch (Exception ex) {
                        return 0;
                    }

                    if (action == RIGHT) {
                        return 13;
                    }

                    if (action == UP) {
                        return 10;
                    }

                    if (action == DOWN) {
                        return 11;
                    }
                }

                return 0;
            } else {
                return 1;
            }
        } else {
            return keyCode;
        }
    }
    
    protected final void keyPressed(int keyCode) {
        int key;

        // While the world is paused the key is dropped before the lock is taken.
        if (GameEngine.world(this.engine).isPaused()) {
            return;
        }

        synchronized(GameEngine.world(this.engine)) {
            // refresh(true) runs both before and after the key is handed over, all inside the
            // world lock. Unmapped keys still reach pressKey, as code 0.
            this.engine.refresh(true);
            if ((key = this.translateKey(keyCode)) != -1)
                this.engine.pressKey(key);

            this.engine.refresh(true);
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        if (GameEngine.world(this.engine).isPaused()) {
            return;
        }
                
        synchronized(GameEngine.world(this.engine)) {
            this.engine.refresh(true);
            // A release is not forwarded to pressKey. Translating it only sets engine.lastKey to
            // the released code.
            this.translateKey(keyCode);                
            this.engine.refresh(true);
        }        
    }

    public final void pointerPressed(int x, int y) {
        synchronized(GameEngine.world(this.engine)) {
            // Pointer events make no paused check and go straight to the engine under the world
            // lock.
            GameEngine.press(this.engine, x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        synchronized(GameEngine.world(this.engine)) {
            GameEngine.release(this.engine, x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        synchronized(GameEngine.world(this.engine)) {
            GameEngine.drag(this.engine, x, y);
        }
    }

    protected final void paint(Graphics graphics) {
        if (GameEngine.world(this.engine).isPaused())
            return;

        // switch to a full-screen canvas unless the width is 640
        if (this.engine.currentMenu != null && this.getWidth() != 640) {
			FullScreenCanvas fullScreenCanvas = new FullScreenCanvas(this.engine);
			fullScreenCanvas.setFullScreenMode(true);
			// Display.getDisplay takes a MIDlet, so the engine is the MIDlet here. Replacing this
			// canvas makes MIDP call hideNotify, which stops the engine.
			Display.getDisplay(this.engine).setCurrent(fullScreenCanvas);
        } else {
            this.render(graphics);
        }
    }

    /**
     * Runs the current item on graphics; FullScreenCanvas paints through it too.
     */
    final void render(Graphics graphics) {
        synchronized(GameEngine.world(this.engine)) {
            // engine.graphics is set back to null at the end, so any engine code that draws must
            // run inside this lock.
            this.engine.graphics = graphics;
            this.engine.refresh(false);
            
            if (this.engine.currentMenu != null) {
                // With a menu open, the timer is updated and the menu item runs once. world.frames
                // counts down by one per run and stops at 0.
                GameEngine.world(this.engine).timer.update();
                GameEngine.runItem(this.engine, this.engine.currentMenu);
                if (GameEngine.world(this.engine).frames != 0)
                    GameEngine.world(this.engine).frames--;
            }                

            // The second run needs both a pending item and a true result from refresh(false). It
            // runs currentMenu again, not pendingItem, and uses up another frame.
            if (this.engine.pendingItem != null && this.engine.refresh(false)) {
                GameEngine.runItem(this.engine, this.engine.currentMenu);
                if (GameEngine.world(this.engine).frames != 0)
                    GameEngine.world(this.engine).frames--;
            }

            // pendingFrames also counts down only to 0.
            if (this.engine.pendingFrames > 0)
                this.engine.pendingFrames--;

            this.engine.graphics = null;
        }
    }

    private final GameEngine engine;
}
