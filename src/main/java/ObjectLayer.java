/**
 * Holds a fixed array of ObjectSlot entries plus a byte data block, a selected index and a state.
 * The slots are indexed in parallel with the defs and positions of the LevelData passed to draw
 * and hitTest. draw makes five drawing passes: 0, 2 and 3 in index order, then 5 and 4 in reverse,
 * and it updates the engine's fade offset between them. hitTest scans in reverse, so a higher
 * index wins an overlap. save fills a caller-supplied buffer, and getSize reserves count +
 * group*52 + dataSize + 2 bytes for it.
 */
final class ObjectLayer {

	public final int getSize () { return this.count + this.group * 52 + this.dataSize + 2; }

	public final void save (byte[] output) {

		// Layout is one length byte per slot followed by one byte per item, then the data bytes,
		// then selected and state. For example, 2 slots holding 3 and 1 items with 4 data bytes
		// take 2+4+4+2 = 12 bytes.
		int pos = 0;

		for (int i = 0; i < this.count; ++i) {
			output[pos++] = (byte)this.objects[i].items.size();

            for (int j = 0; j < this.objects[i].items.size(); ++j) 
		           	output[pos++] = this.objects[i].get(j).encode();            
	    }

        for (int i = 0; i < this.dataSize; ++i) {
        	output[pos++] = this.data[i];
        }

        // A selected value of -1 is stored as the byte 0xFF.
        output[pos++] = (byte)this.selected;
	    output[pos] = (byte)this.state;
	}

	public final void draw (GameEngine e, LevelData level) {

		// true while the last animation update is less than 250 ms old
		boolean recent = System.currentTimeMillis() - e.anim.lastTime < 250L;

		// passes 0, 2 and 3 run in object order
		for (int i = 0; i < this.count; ++i)
			this.objects[i].drawPass(e, i, level.defs[i], level.getX(i), level.getY(i), 0, false, recent);

		for (int i = 0; i < this.count; ++i)
			this.objects[i].drawPass(e, i, level.defs[i], level.getX(i), level.getY(i), 2, false, recent);

		for (int i = 0; i < this.count; ++i)
			this.objects[i].drawPass(e, i, level.defs[i], level.getX(i), level.getY(i), 3, false, recent);

		// fade offset grows over the first 100 ms of the fade
		if (e.anim.fading) {
			// Elapsed time is clamped to 0..100 ms. For example, fadeLength 400 at 50 ms gives
			// (400>>2)*50/100 = 50.
			int elapsed = (int)(System.currentTimeMillis() - e.anim.fadeStart);
			if (elapsed < 0) elapsed = 0;
			if (elapsed > 100) elapsed = 100;
			e.fadeOffset = (e.anim.fadeLength >> 2) * elapsed / 100;
		}

		// passes 5 and 4 run in reverse object order
		for (int i = this.count - 1; i >= 0; --i)
			this.objects[i].drawPass(e, i, level.defs[i], level.getX(i), level.getY(i), 5, true, recent);

		// Pass 5 is the only pass called with true as its seventh argument.
		for (int i = this.count - 1; i >= 0; --i)
			this.objects[i].drawPass(e, i, level.defs[i], level.getX(i), level.getY(i), 4, false, recent);
	}

	public final void setCallback (int id, int event, Callback action) {
		this.objects[id].setCallback(event, action);
	}

	public final void linkObjects (int id, int slot, int targetId) {
		this.objects[id].link(slot, this.objects[targetId]);
	}

	public final void hitTest (GameWorld world, HitResult result, int x, int y, LevelData level) {
		// searches objects from last to first; item -1 is the object's own cell
		for (int index = this.count - 1; index >= 0; --index) {
			ObjectSlot slot = this.objects[index];
			ObjectDef def = level.defs[index];
			int hitItem;
			// Fixed objects, and removable ones with no items, get -2 and are skipped, so the scan
			// moves to the next lower index.
			if (def.fixed) {
				hitItem = -2;
			} else if (slot.items.size() == 0 && def.removable) {
				hitItem = -2;
			} else {
				// The point is made camera-relative before it is compared with item positions.
				int localX = x - world.view.camera.x;
				int localY = y - world.view.camera.y;
				int item;
				for (item = slot.items.size() - 1; item >= -1; --item) {
					long pos = slot.getPosition(world, index, def, item);
					// getPosition packs x in the high 32 bits and y in the low 32. A hit needs the
					// point inside a cellWidth by cellHeight box, with the right and bottom edges
					// excluded.
					int itemX = (int)(pos >> 32);
					int itemY = (int)pos;
					if (localX >= itemX && localY >= itemY && localX < itemX + world.cellWidth && localY < itemY + world.cellHeight)
						break;
				}
				// If no item matched, the loop leaves item at -2, which also counts as a miss.
				hitItem = item;
			}
			if (hitItem >= -1) {
				result.setHit(index, hitItem);
				return;
			}
		}
		// A miss in every slot is reported as -1, -1.
		result.setHit(-1, -1);
	}

	public final void setData (int index, int value) {
		this.data[index] = (byte)value;
	}

	public ObjectLayer (int count, int dataSize, int group) {
		this.count = count;
		this.dataSize = dataSize;
		this.group = group;
		this.objects = new ObjectSlot[this.count];

		for (int i = 0; i < this.count; ++i)
			this.objects[i] = new ObjectSlot();

		this.data = new byte[this.dataSize];
        
        if (this.data != null) {
            for (int i = 0; i < this.dataSize; ++i)
				this.data[i] = 0;
        }

		this.selected = -1;
		this.state = 0;
	}

	public ObjectSlot[] objects;
	public int count;
	public byte[] data;
	private int group;
	public int dataSize;
	public int state;
	public int selected;
}
