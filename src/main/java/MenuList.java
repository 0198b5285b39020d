import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of menu items, one font line per row. The items are kept as given, so callers
 * can compare the chosen item by reference with the strings they passed in.
 */
public class MenuList {
    public int left;
    public int maxWidth;
    public int height;
    public String[] items;
    /** Number of rows shown at once; equal to items.length when every item fits. */
    public int visibleRows;
    public int selected;
    public int top;
    private Font font;
    private int rowHeight;

    public MenuList(int left, int maxWidth, int height, Font font) {
        this.left = left;
        this.maxWidth = maxWidth;
        this.height = height;
        this.font = font;
        this.rowHeight = font.getHeight();
    }

    public void setItems(String[] items) {
        this.items = items;
        // Only as many rows as fit in height are shown. Height 100 with a font height of 16 gives
        // 6 rows.
        visibleRows = Math.min(items.length, height / rowHeight);
    }

    public int visibleHeight() {
        return visibleRows * rowHeight;
    }

    /**
     * Draws the visible rows from y down, the selected one highlighted.
     */
    public void draw(Graphics g, int y) {
        g.setFont(font);
        // row < items.length also stops the loop when top plus visibleRows runs past the end.
        for (int row = top; row < top + visibleRows && row < items.length; row++) {
            if (row == selected) {
                g.setColor(0xFF8953);
                g.fillRect(left, y, maxWidth, rowHeight);
                g.setColor(0x000000);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(items[row], left + (maxWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
            y += rowHeight;
        }
    }

    /**
     * UP and DOWN move the selection and return "", FIRE returns the selected item itself, any
     * other key returns null.
     */
    public String handleKey(int key) {
        if (key == Canvas.UP || key == Canvas.DOWN) {
            // Adding items.length - 1 steps back one row and wraps. With 5 items, UP from 0 gives
            // 4 and DOWN from 4 gives 0.
            selected = (selected + (key == Canvas.UP ? items.length - 1 : 1)) % items.length;
            // Scroll just enough to keep the selection visible: top moves up to it, or down so it
            // becomes the last visible row.
            if (selected < top) {
                top = selected;
            } else if (selected >= top + visibleRows) {
                top = selected - visibleRows + 1;
            }
            // The empty string lets the caller tell a handled move from an unhandled key, which
            // gives null.
            return "";
        }
        if (key == Canvas.FIRE) {
            return items[selected];
        }
        return null;
    }
}
