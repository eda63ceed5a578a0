/*
 * Adapts an Iterator to the Cursor interface: moveNext advances and caches the element that
 * getCurrent returns. Before the first moveNext getCurrent gives null, and after the end it keeps
 * returning the last element.
 */
package BelraNia;

import java.util.Iterator;

class IteratorCursor2 implements Cursor {
    private Iterator iterator = null;
    private Object current = null;

    IteratorCursor2(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean moveNext() {
        if (!this.iterator.hasNext()) {
            return false;
        }
        this.current = this.iterator.next();
        return true;
    }

    public Object getCurrent() {
        return this.current;
    }
}
