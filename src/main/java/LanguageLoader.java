import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The string table, read from /lang.dat: UTF-8 text, line n holding string id n. The two characters
 * \n in a line stand for a line break inside the string. The same String object is returned for an
 * id on every call, so menus can compare items by reference.
 */
public class LanguageLoader {
    private static String[] strings = new String[221];

    public static void load(DataInputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = stream.read()) != -1) {
            bytes.write(b);
        }
        // All bytes are read before decoding, so a multi-byte UTF-8 character is never split.
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) != -1) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        // The text after the last newline is kept as a line too, so a file ending in a newline
        // gives a last empty string.
        lines.addElement(text.substring(start));
        // Line i of the file becomes id i + 1, so id 0 never gets text. The table never has fewer
        // than 221 slots.
        strings = new String[Math.max(221, lines.size() + 1)];
        for (int i = 0; i < lines.size(); i++) {
            // new String gives every id its own object, even where two texts are equal.
            strings[i + 1] = new String(replace((String) lines.elementAt(i), "\\n", "\n"));
        }
    }

    public static String getString(int id) {
        // An id with no text gets its own empty String, made once, so later calls return the same
        // object.
        if (strings[id] == null) {
            strings[id] = new String("");
        }
        return strings[id];
    }

    /**
     * The string with each {n} replaced by args[n].
     */
    public static String getString(int id, String[] args) {
        String s = getString(id);
        for (int i = 0; i < args.length; i++) {
            // Placeholders are filled in order, so text from args[0] that holds {1} is itself
            // replaced.
            s = replace(s, "{" + i + "}", args[i]);
        }
        return s;
    }

    /** s with every mark replaced by text. */
    private static String replace(String s, String mark, String text) {
        int at;
        // The search restarts from the beginning after each replacement, so text must not contain
        // mark.
        while ((at = s.indexOf(mark)) != -1) {
            s = s.substring(0, at) + text + s.substring(at + mark.length());
        }
        return s;
    }
}
