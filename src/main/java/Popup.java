/*
 * Base for popups bound to a GameEngine. Subclasses supply findItem and the pointer, text, key and
 * draw handlers. setState stores a nonzero state and pushes the deadline 10 s ahead. It then
 * closes the engine on -1 or opens the item that findItem returns. If the popup was active, it
 * clears the flag and schedules the engine timer.
 */
import javax.microedition.lcdui.Image;

abstract class Popup {
    protected GameEngine engine;
    public long deadline;
    public int state;
    public boolean active;
    public int counter;
    public Image image;

    public Popup(GameEngine e) {
        this.engine = e;
        // the popup starts inactive
        this.active = false;
    }

    public final void setState(int newState) {
        // State 0 keeps the current state and only renews the deadline.
        if (newState != 0)
            this.state = newState;

        // set the deadline to 10 sec from now
        this.deadline = System.currentTimeMillis() + 10000L;
        if (newState == -1) {
            this.active = false;
            this.engine.close();
        } else if (newState != 0) {

            MenuItem item;
            if ((item = this.findItem(newState)) != null) {
                this.engine.openItem(item);
            } else {
                // With no matching item, the image is dropped only while a pending item exists and
                // is not hidden.
                if (this.engine.pendingItem != null && !this.engine.pendingItem.hidden)
                    this.image = null;
            }    
        }
        // For -1, active was already cleared above, so no timer is scheduled.
        if (this.active) {
            this.active = false;
            // reschedule the timer
            this.engine.timer.schedule(this.engine.timerId, 50, 0L);
        }
    }
    
    protected abstract MenuItem findItem(int menuId);

    public abstract void onPointer(int eventType, int x, int y);
    
    public abstract void onTextInput(int id, StringBuffer buffer);

    public abstract void onKeyPress(int keyCode);

    public abstract void draw();
	
	public int getRowHeight(int index, boolean isSelected, int y, int row, int maxWidth) {
		return 0;
	}

}
