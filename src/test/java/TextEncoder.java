/*
 * Builds two bit-packed files from a set of texts: a prefix-code tree over their characters and
 * the texts encoded with that tree. The tree pass fills the codes map, which the text pass then
 * reads, so the tree must be written first. Bits collect as '0'/'1' characters and are packed into
 * bytes only when saved.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Test helper: writes texts in TextLoader's format; main builds the game's text resources.
 */
final class TextEncoder {

    private final StringBuilder bits = new StringBuilder();
    private final HashMap<Character, String> codes = new HashMap<>();

    /**
     * Emits the low width bits of value, most significant first; higher bits are silently dropped.
     */
    private void write(int value, int width) {
        for (int i = width - 1; i >= 0; --i)
            bits.append(value >> i & 1);
    }

    // a balanced tree; a node is a flag bit and a field: a leaf's character, or the number of nodes
    // in an inner node's left branch
    private void tree(String chars, int width, String code) {
        // For "abc", half is 1, so "a" is a leaf and "bc" an inner node, giving codes a=0, b=10,
        // c=11; a single character ends the recursion.
        int half = chars.length() / 2;
        write(half == 0 ? 1 : 0, 1);
        if (half == 0) {
            write(chars.charAt(0), width);
            codes.put(chars.charAt(0), code);
        } else {
            // A balanced branch of half leaves holds 2*half-1 nodes.
            write(2 * half - 1, width);
            tree(chars.substring(0, half), width, code + 0);
            tree(chars.substring(half), width, code + 1);
        }
    }

    private void save(String name) throws IOException {
        // Rounds up and packs bits MSB-first, so 10 bits give 2 bytes with six trailing zero bits.
        byte[] bytes = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); ++i)
            bytes[i / 8] |= (bits.charAt(i) - '0') << 7 - i % 8;
        try (FileOutputStream out = new FileOutputStream(name)) {
            out.write(bytes);
        }
    }

    // writes prefix + "tree" + suffix + ".dat" and prefix + "text" + suffix + ".dat"
    static void save(String prefix, String suffix, String... texts) throws IOException {
        StringBuilder chars = new StringBuilder();
        (String.join("", texts) + "\0").chars().distinct().sorted().forEach(c -> chars.append((char) c));
        // Width covers both the largest character and any node count, e.g. max('u'=117, 2*20=40)
        // gives 7 bits.
        int width = 32 - Integer.numberOfLeadingZeros(Math.max(chars.charAt(chars.length() - 1), 2 * chars.length()));
        TextEncoder tree = new TextEncoder(), text = new TextEncoder();
        tree.write(width, 10);
        tree.tree(chars.toString(), width, "");
        text.write(texts.length, 16);
        text.write(16, 16);
        text.write(8, 16);
        StringBuilder data = new StringBuilder();
        for (String s : texts) {
            int start = data.length();
            for (char c : (s + "\0").toCharArray())
                data.append(tree.codes.get(c));
            // Character count is cut to 8 bits and coded bit count to 16.
            text.write(s.length(), 8);
            text.write(data.length() - start, 16);
        }
        // All coded bits follow the per-text headers.
        text.bits.append(data);
        tree.save(prefix + "tree" + suffix + ".dat");
        text.save(prefix + "text" + suffix + ".dat");
    }

    public static void main(String[] args) throws IOException {
        save("src/main/resources/", "", "Menu", "Continue", "New game", "Language", "Exit");
        save("src/main/resources/", "_de", "Men\u00fc", "Weiter", "Neues Spiel", "Sprache", "Ende");
    }
}
