import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: writes texts in TextLoader's format. main builds the game's text resources.
 */
final class TextEncoder {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int bits;
    private int count;

    private void write(int value, int width) {
        for (int i = width - 1; i >= 0; --i) {
            bits = bits << 1 | value >> i & 1;
            if (++count % 8 == 0)
                out.write(bits);
        }
    }

    private byte[] bytes() {
        write(0, 7 - (count + 7) % 8);
        return out.toByteArray();
    }

    // the characters of the texts and the '\0' that ends each, sorted
    private static String chars(String[] texts) {
        StringBuilder chars = new StringBuilder("\0");
        for (String text : texts)
            for (char c : text.toCharArray())
                if (chars.indexOf("" + c) < 0)
                    chars.append(c);
        char[] sorted = chars.toString().toCharArray();
        java.util.Arrays.sort(sorted);
        return new String(sorted);
    }

    private static int width(String chars) {
        int max = Math.max(chars.charAt(chars.length() - 1), 2 * chars.length());
        return 32 - Integer.numberOfLeadingZeros(max);
    }

    // a balanced tree: a node is a flag bit and a field, the field of an inner node counting the
    // nodes of its left branch
    private void tree(String chars, int width) {
        if (chars.length() == 1) {
            write(1, 1);
            write(chars.charAt(0), width);
        } else {
            int half = chars.length() / 2;
            write(0, 1);
            write(2 * half - 1, width);
            tree(chars.substring(0, half), width);
            tree(chars.substring(half), width);
        }
    }

    // the bits that lead from the root to c
    private static String code(String chars, char c) {
        if (chars.length() == 1)
            return "";
        int half = chars.length() / 2;
        return chars.indexOf(c) < half ? "0" + code(chars.substring(0, half), c) : "1" + code(chars.substring(half), c);
    }

    static byte[] tree(String[] texts) {
        TextEncoder e = new TextEncoder();
        String chars = chars(texts);
        e.write(width(chars), 10);
        e.tree(chars, width(chars));
        return e.bytes();
    }

    static byte[] entries(String[] texts) {
        String chars = chars(texts);
        String[] codes = new String[texts.length];
        TextEncoder e = new TextEncoder();
        e.write(texts.length, 16);
        e.write(16, 16);
        e.write(8, 16);
        for (int i = 0; i < texts.length; ++i) {
            StringBuilder code = new StringBuilder();
            for (char c : (texts[i] + "\0").toCharArray())
                code.append(code(chars, c));
            codes[i] = code.toString();
            e.write(texts[i].length(), 8);
            e.write(codes[i].length(), 16);
        }
        for (String code : codes)
            for (char bit : code.toCharArray())
                e.write(bit - '0', 1);
        return e.bytes();
    }

    public static void main(String[] args) throws IOException {
        String[][] texts = {
            { "Menu", "Continue", "New game", "Language", "Exit" },
            { "Men\u00fc", "Weiter", "Neues Spiel", "Sprache", "Ende" } };
        String[] suffixes = { "", "_de" };
        for (int i = 0; i < 2; ++i) {
            try (FileOutputStream tree = new FileOutputStream("src/main/resources/tree" + suffixes[i] + ".dat");
                    FileOutputStream text = new FileOutputStream("src/main/resources/text" + suffixes[i] + ".dat")) {
                tree.write(tree(texts[i]));
                text.write(entries(texts[i]));
            }
        }
    }
}
