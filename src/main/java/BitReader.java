/**
 * Reads bits from a byte array, most significant bit first.
 */
final class BitReader {

    /**
     * A new array always reads from its first bit again.
     */
    public final void setData(byte[] data) {
        this.data = data;
        this.bit = 0;
    }

    public final int readBits(int n) {
        int value = 0;
        // Each step appends bit (bit & 7) of byte bit >> 3, counted from the byte's high end;
        // reading 3 bits of 0xA0 from position 0 gives binary 101, which is 5.
        for (; n > 0; --n, ++this.bit)
            value = value << 1 | this.data[this.bit >> 3] >> 7 - (this.bit & 7) & 1;

        return value;
    }

    public final int position() {
        return this.bit;
    }

    public final void seek(int bit) {
        this.bit = bit;
    }

    public final void skip(int bits) {
        this.bit += bits;
    }

    private byte[] data;
    private int bit;
}
