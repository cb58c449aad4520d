/**
 * Loads up to three slots of string tables and decodes entries from them. loadFile reads a
 * per-slot file used as a decoding tree. loadEntries reads an entry table whose header gives the
 * count and field widths, and records each entry's bit position and length. decodeString and
 * decodeInto then walk the tree picked by fileIndex, steered by the entry's bits, until a zero
 * character. init must run first. Every name gets the suffix plus ".dat", and setSuffix calls
 * loadFile and loadEntries on engine.textLoader for each slot already loaded.
 */
final class TextLoader {
    public final void init(GameEngine e) {
        this.engine = e;
        this.counts = new short[3];
        this.fileIndex = new short[3];
        this.fileNames = new String[3];

        this.positions = new int[3][];
        this.widths = new short[3][];
        this.blobs = new byte[3][];
        this.textNames = new String[3];
        this.files = new byte[3][];

        for (int i = 0; i < 3; ++i) {
            this.counts[i] = 0;
            this.positions[i] = null;
            this.widths[i] = null;
            this.blobs[i] = null;
        }
    }

    public final void setSuffix(String str) {
        this.suffix = str;
        for (int i = 0; i < 3; ++i) {
            if (this.files[i] != null)
                this.engine.textLoader.loadFile(i, this.fileNames[i]);
        }

        for (int i = 0; i < 3; ++i) {
            if (this.blobs[i] != null)
                this.engine.textLoader.loadEntries(i, this.fileIndex[i], this.textNames[i]);
        }

    }

	public final boolean loadFile (int slot, String filename) {

		if (this.files[slot] != null) {
			this.files[slot] = null;
			this.files[slot] = null;
		}

		// If the file is missing, the slot's file stays null and false is returned, while
		// fileNames keeps the previous name.
		if (this.engine.fileExists(filename + this.suffix + ".dat")) {
			this.fileNames[slot] = null;
			this.fileNames[slot] = filename;
			this.files[slot] = this.engine.readFile(this.fileNames[slot] + this.suffix + ".dat", 0);
		    return true;
        }

		return false;
	}

	public final boolean loadEntries (int slot, int fileIndex, String filename) {

		// The slot is emptied first, so a missing file leaves it with zero entries and null
		// tables.
		this.counts[slot] = 0;
		this.positions[slot] = null;
		this.widths[slot] = null;
		this.blobs[slot] = null;
		this.blobs[slot] = null;

		if (this.engine.fileExists(filename + this.suffix + ".dat")) {
			this.textNames[slot] = null;
			this.textNames[slot] = filename;
			this.blobs[slot] = this.engine.readFile(this.textNames[slot] + this.suffix + ".dat", 0);
			this.fileIndex[slot] = (short)fileIndex;

			this.reader.setData(this.blobs[slot]);
			// header: entry count, then the bit widths of the two per-entry fields
			this.counts[slot] = (short)this.reader.readBits(16);
			this.positions[slot] = new int[this.counts[slot]];
			this.widths[slot] = new short[this.counts[slot]];

			int skipBits = this.reader.readBits(16);

			int stringWidth = this.reader.readBits(16);

			// entry data starts right after the per-entry table
			int position = this.reader.position() + (skipBits + stringWidth) * this.counts[slot];

			// Each table row holds a stringWidth-bit length, then a skipBits-bit size, and
			// positions add up the sizes. For example, with the reader at bit 48, 2 entries,
			// skipBits 8 and stringWidth 8, data starts at 48 + 16*2 = 80; sizes 12 and 20 give
			// positions 80 and 92.
			for (int i = 0; i < this.counts[slot]; ++i) {
				this.positions[slot][i] = position;
				this.widths[slot][i] = (short)this.reader.readBits(stringWidth);
				position += this.reader.readBits(skipBits);
			}

			return true;
		}

		return false;
	}

    public final String decodeString(int slot, int entry) {
        // fileIndex[slot] picks which loaded file holds this slot's tree, and engine.dataBuffer is
        // left pointing at that file.
        this.engine.dataBuffer = this.files[this.fileIndex[slot]];
        this.reader.setData(this.blobs[slot]);
        this.reader.seek(this.positions[slot][entry]);

        StringBuffer buffer = new StringBuffer(this.widths[slot][entry]);
        // walk the decoding tree in the engine's data buffer, steered by the entry's bits
        this.engine.textReader.setData(this.engine.dataBuffer);
        // The tree's first 10 bits give charBits, the width of each character and offset field.
        int charBits = this.engine.textReader.readBits(10);
        char ch;
        do {
            // Each character restarts at bit 10, the root. A 0 flag marks an inner node: an entry
            // bit of 1 reads an offset and skips offset*(charBits+1) bits, while 0 just skips the
            // offset field. A 1 flag marks a leaf whose value is the character.
            this.engine.textReader.seek(10);
            while (this.engine.textReader.readBits(1) == 0) {
                if (this.reader.readBits(1) != 0) {
                    int offset = this.engine.textReader.readBits(charBits);
                    this.engine.textReader.skip(offset * (charBits + 1));
                    continue;
                }
                this.engine.textReader.skip(charBits);
            }
            // Character 0 ends the string and is not appended.
            if ((ch = (char) this.engine.textReader.readBits(charBits)) != '\0') {
                buffer.append(ch);
            }
        } while (ch != '\0');
        return buffer.toString();
    }

	/**
	 * Returns the stored length field, which decodeString also uses as the starting buffer
	 * capacity.
	 */
	public final int getEntryLength (int slot, int entry) {
		return this.widths[slot][entry];
	}

	/**
	 * Decodes the same way as decodeString, but appends to the caller's buffer instead of building
	 * a new one.
	 */
	public final void decodeInto (StringBuffer buffer, int slot, int entry) {
		this.engine.dataBuffer = this.files[this.fileIndex[slot]];
		this.reader.setData(this.blobs[slot]);
		this.reader.seek(this.positions[slot][entry]);

		this.engine.textReader.setData(this.engine.dataBuffer);
		int charBits = this.engine.textReader.readBits(10);
		char ch;
		do {
			this.engine.textReader.seek(10);
			while (this.engine.textReader.readBits(1) == 0) {
				if (this.reader.readBits(1) != 0) {
					int offset = this.engine.textReader.readBits(charBits);
					this.engine.textReader.skip(offset * (charBits + 1));
					continue;
				}
				this.engine.textReader.skip(charBits);
			}
			if ((ch = (char) this.engine.textReader.readBits(charBits)) != '\0') {
				buffer.append(ch);
			}
		} while (ch != '\0');
	}

	private GameEngine engine;
	private String[] textNames;
	private BitReader reader = new BitReader();
	private String suffix;
	private short[] counts;
	private short[][] widths;
	private int[][] positions;
	private byte[][] blobs;
	private byte[][] files;
	private short[] fileIndex;
	private String[] fileNames;
}
