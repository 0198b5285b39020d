import java.util.Vector;

/**
 * An ordered list, oldest first: the orders waiting at the bottom of the screen, and the table
 * nodes waiting for a station.
 */
public class TicketQueue {
    /** Number of elements in the list. */
    public int size;
    private Vector elements = new Vector();

    /** The argument carries nothing. */
    public TicketQueue(Object unused) {
    }

    public void add(Object element) {
        elements.addElement(element);
        // Every method that changes the vector keeps size equal to its count, because callers read
        // size directly.
        size++;
    }

    public Object get(int index) {
        return elements.elementAt(index);
    }

    public void removeAt(int index) {
        remove(index);
    }

    /** Removes the element at index, moving later ones down, and returns it. */
    public Object remove(int index) {
        // An index outside 0..size-1 throws here, before size is changed.
        Object element = elements.elementAt(index);
        elements.removeElementAt(index);
        size--;
        return element;
    }

    public void clear() {
        elements.removeAllElements();
        size = 0;
    }
}
