/*
 * Checks the menu list, order queue, order patience, string table, word wrap and image cache
 * directly, outside any screen flow. The game is started once so that fonts, tables and resources
 * are loaded. The tests then build objects or call static methods. The string-table test swaps the
 * private table and puts it back in a finally block.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The helper classes the screens rest on: menus, order queue, orders, strings, text wrap, images. */
public class PartsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.startToMenu("src/main/jad/diner.jad");
    }

    @Test
    public void menuListMovesWrapsScrollsAndReturnsTheGivenItem() {
        Font font = GameMIDletDINER.textFont;
        int row = font.getHeight();
        // A height of exactly three rows gives three visible rows for five items.
        MenuList menu = new MenuList(0, 100, 3 * row, font);
        // new String makes each item a distinct object, so assertSame shows that FIRE returns the
        // array element itself.
        String[] items = {new String("a"), new String("b"), new String("c"), new String("d"), new String("e")};
        menu.setItems(items);
        assertEquals(3, menu.visibleRows);
        assertEquals(3 * row, menu.visibleHeight());

        // A move returns the empty string, an unhandled key returns null, and FIRE returns the
        // selected item.
        assertSame("", menu.handleKey(Canvas.UP));
        assertEquals("UP wraps to the last item", 4, menu.selected);
        // UP from 0 wraps to 4, and top becomes 2 so rows 2 to 4 are shown. DOWN then wraps to 0
        // and top follows.
        assertEquals(2, menu.top);
        assertSame("", menu.handleKey(Canvas.DOWN));
        assertEquals(0, menu.selected);
        assertEquals(0, menu.top);
        menu.handleKey(Canvas.DOWN);
        menu.handleKey(Canvas.DOWN);
        menu.handleKey(Canvas.DOWN);
        // Three DOWNs from 0 reach 3, which scrolls top to 1 so that row 3 is the last of the
        // three visible rows.
        assertEquals(3, menu.selected);
        assertEquals(1, menu.top);
        assertNull(menu.handleKey(Canvas.LEFT));
        assertEquals(3, menu.selected);
        assertSame(items[3], menu.handleKey(Canvas.FIRE));

        // With fewer items than rows, visibleRows shrinks to the item count, 2.
        menu.setItems(new String[]{"x", "y"});
        assertEquals(2, menu.visibleRows);
        assertEquals(2 * row, menu.visibleHeight());
    }

    @Test
    public void ticketQueueKeepsOrderAndShiftsOnRemoval() {
        TicketQueue q = new TicketQueue(null);
        Object a = new Object(), b = new Object(), c = new Object(), d = new Object();
        q.add(a);
        q.add(b);
        q.add(c);
        q.add(d);
        assertEquals(4, q.size);
        assertSame(a, q.get(0));
        assertSame(d, q.get(3));
        // Removing index 1 (b) shifts c into slot 1. remove(0) also returns the removed a.
        q.removeAt(1);
        assertEquals(3, q.size);
        assertSame(c, q.get(1));
        assertSame(a, q.remove(0));
        assertSame(c, q.get(0));
        assertEquals(2, q.size);
        q.clear();
        assertEquals(0, q.size);
    }

    @Test
    public void ticketPatienceRunsDownToZeroAndBackUpToTen() {
        // A new ticket starts with 10 patience, and its length equals the item array's length, 2.
        Ticket t = new Ticket((byte) 1, (byte) 0, new byte[]{1, 2});
        assertEquals(10, t.patience);
        assertEquals(2, t.length);
        assertTrue(t.losePatience(3));
        assertEquals(7, t.patience);
        // Losing 20 from 7 clamps at 0 and still returns true. At 0 it returns false and patience
        // stays 0.
        assertTrue(t.losePatience(20));
        assertEquals(0, t.patience);
        assertFalse("nothing left to take", t.losePatience(1));
        assertEquals(0, t.patience);
        // update brings patience to 4, and then a request for 20 is capped at 10.
        t.update(4);
        assertEquals(4, t.patience);
        t.update(20);
        assertEquals(10, t.patience);

        Ticket untimed = new Ticket((byte) 3, (byte) 1, new byte[]{1});
        // A 0 in itemTable[3][8] gives type 3 no timers, so losePatience changes nothing and
        // returns false.
        assertEquals(0, GameLevel.itemTable[3][8]);
        assertFalse(untimed.losePatience(1));
        assertEquals("type 3 has no timers, so no patience is lost", 10, untimed.patience);
    }

    @Test
    public void languageLoaderGivesOneStableObjectPerId() throws Exception {
        // The private strings table is replaced by one loaded from a test stream and restored in
        // finally, so later tests see the shipped strings.
        Field table = LanguageLoader.class.getDeclaredField("strings");
        table.setAccessible(true);
        Object shipped = table.get(null);
        try {
            StringBuilder text = new StringBuilder();
            for (int id = 1; id <= 40; id++) {
                // One string per line. Ids 33 and 35 are both "On", 34 is empty, 36 holds {0} and
                // {1} placeholders, 37 a non-ASCII letter and 38 an escaped \n.
                text.append(id == 33 || id == 35 ? "On" : id == 34 ? "" : id == 36 ? "Hi {0}, {1}{0}"
                        : id == 37 ? "Caf\u00e9" : id == 38 ? "\\nA\\nB" : "s" + id).append('\n');
            }
            LanguageLoader.load(new DataInputStream(new ByteArrayInputStream(text.toString().getBytes("UTF-8"))));
            assertEquals("s1", LanguageLoader.getString(1));
            assertEquals("s40", LanguageLoader.getString(40));
            assertEquals("Caf\u00e9", LanguageLoader.getString(37));
            assertEquals("\nA\nB", LanguageLoader.getString(38));
            assertEquals("On", LanguageLoader.getString(33));
            assertEquals("On", LanguageLoader.getString(35));
            // Equal texts still map to separate objects per id, and each id returns the same
            // object on every call.
            assertNotSame(LanguageLoader.getString(33), LanguageLoader.getString(35));
            assertSame(LanguageLoader.getString(33), LanguageLoader.getString(33));
            // An empty line (34) and ids past the 40 loaded ones still return a non-null object
            // that differs from the "" literal and is the same on each call.
            for (int id : new int[]{34, 41, 220}) {
                String s = LanguageLoader.getString(id);
                assertNotNull(s);
                assertNotSame("id " + id, "", s);
                assertSame(s, LanguageLoader.getString(id));
            }
            // Each {n} is replaced by argument n wherever it appears, which gives "Hi A, BA".
            // Without arguments the text comes back unchanged.
            assertEquals("Hi A, BA", LanguageLoader.getString(36, new String[]{"A", "B"}));
            assertEquals("Hi {0}, {1}{0}", LanguageLoader.getString(36));
        } finally {
            table.set(null, shipped);
        }
    }

    /**
     * Flattens the wrapped lines into words and drops the empty pieces left by repeated spaces.
     */
    private static List<String> words(String[] lines) {
        List<String> out = new ArrayList<String>();
        for (String line : lines) {
            for (String w : line.split(" ")) {
                if (w.length() > 0) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    @Test
    public void wrapTextKeepsWordsWholeBreaksAtNewlineAndFitsTheWidth() {
        // splitWords drops extra spaces, ends a word after '_' and keeps the '_' on it, and makes
        // '\n' a word of its own.
        assertArrayEquals(new String[]{"ab", "cd_", "ef", "\n", "gh"}, GameMIDletDINER.splitWords("ab  cd_ef\ngh"));

        Font font = GameMIDletDINER.textFont;
        String text = "The grill is hot and the customers are hungry today\nServe them quickly";
        // The width of "customers are" forces several lines while any single word still fits.
        int width = font.stringWidth("customers are");
        String[] lines = GameMIDletDINER.wrapText(text, width);
        // Wrapping must neither lose nor split any word.
        assertEquals(Arrays.asList(text.replace('\n', ' ').split(" ")), words(lines));
        int serve = 0;
        while (!lines[serve].startsWith("Serve")) {
            serve++;
        }
        assertTrue("'\\n' breaks the line", lines[serve - 1].endsWith("today"));
        for (String line : lines) {
            assertTrue("'" + line + "' wider than " + width, font.stringWidth(line) <= width);
        }
    }

    @Test
    public void imageCacheKeepsFlaggedImagesPerIdAndColour() {
        // Flag 0x20 marks image 2 as cacheable. Entries are keyed by id and colour, including the
        // colour's high bits.
        assertTrue((ResourceTable.flags[2] & 0x20) != 0);
        assertFalse(ImageCache.isCached(2, 4321));
        Image first = ImageCache.getImage(2, 4321);
        assertNotNull(first);
        assertTrue(ImageCache.isCached(2, 4321));
        assertFalse(ImageCache.isCached(2, 4322));
        assertFalse("colours that differ in the high bits", ImageCache.isCached(2, 4321 + 0x10000));
        assertSame(first, ImageCache.getImage(2, 4321));
        // An id outside 0 to flags.length-1 returns null rather than throwing.
        assertNull(ImageCache.getImage(ResourceTable.flags.length, 0));
        assertNull(ImageCache.getImage(-1, 0));
    }
}
