/*
 * Plays a move, picks the fourth menu row to exit, and checks that the record written on exit
 * equals the layer's own save. It also checks that a new GameWorld resumes into exactly those
 * bytes. It calls GameTest.start itself, so a fresh emulator and the shared static fields serve
 * this class alone.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Exit from the menu saves the table; the next start resumes it. Exit ends the MIDlet, so this
 * test has an emulator of its own.
 */
public class ExitTest {

    @Test
    public void exit_savesAndNextStartResumes() throws Exception {
        GameTest.start();
        GameTest.c.keyPressed('1');
        GameTest.c.keyPressed('7');
        GameTest.c.keyPressed(-6);
        GameTest.paint();
        // Row 3 is item 5, which saves and ends the MIDlet.
        GameTest.e.popup.counter = 3;
        GameTest.until(() -> GameTest.e.popup.active);
        GameTest.c.keyPressed(-5);
        // Waits until the emulator no longer runs this engine.
        GameTest.until(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameTest.e);

        ObjectLayer saved = GameTest.w.layer;
        byte[] bytes = new byte[saved.getSize()];
        saved.save(bytes);
        RecordStore store = RecordStore.openRecordStore("game", false);
        assertArrayEquals(bytes, store.getRecord(1));

        // A new world resumes from record 1, so saving it must give the same bytes, with the waste
        // card and pile 6's selection included.
        byte[] resumed = new byte[bytes.length];
        new GameWorld(GameTest.e).layer.save(resumed);
        assertArrayEquals(bytes, resumed);
    }
}
