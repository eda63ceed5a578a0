/*
 * Vector-backed string list with lenient reads: getItem returns an empty string for an
 * out-of-range index or a null element, and getInt returns 0 when the item does not parse. The
 * int-returning mutators always return 0; appendInt and setIntItem store decimal text.
 */
package BelraNia;

import java.util.Vector;

/**
 * List provides a simple way to access indexed string lists. It encapsulates a
 * java.util.Vector internally.
 */
public class StringList {
    private Vector items = new Vector(); // contains strings

    public String getItem(int i) {
        if (i >= 0 && i < items.size()) {
            if(items.elementAt(i)==null)
                return "";
            return items.elementAt(i).toString();
        } else
            return "";
    }

    public int appendInt(int i) {
        items.addElement("" + i);
        return 0;
    }

    public int append(String i) {
        items.addElement(i);
        return 0;
    }

    /**
     * Stores at most size characters, e.g. hello with 3 gives hel and hi with 3 gives hi; a
     * negative size makes substring throw.
     */
    public int appendPrefix(String val, int size) {
        int lvl = size;
        if (size > val.length()) {
            lvl = val.length();
        }
        items.addElement(val.substring(0, lvl));
        return 0;
    }

    public int setSize(int i) {
        // Growing pads with null elements, which getItem reports as empty strings.
        items.setSize(i);
        return 0;
    }

    public int setItem(int i, String val) {
        // Unlike getItem, setElementAt throws for an index outside the current size.
        items.setElementAt(val, i);
        return 0;
    }

    public int setIntItem(int i, int val) {
        items.setElementAt("" + val, i);
        return 0;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.setSize(0);
    }

    public int getInt(int i) {
        int res = 0;
        try {
            res = Integer.parseInt(getItem(i));
        } catch (Exception x) {
        }
        return res;
    }

    public int getItemLength(int i) {
        return getItem(i).length();
    }

    public int indexOf(String s) {
        return items.indexOf(s);
    }

    public int removeItem(int i) {
        if (i >= 0 && i < items.size()) {
            items.removeElementAt(i);
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        if (items.size() > 0) {
            b.append(getItem(0));
            for (int i = 1; i < items.size(); i++) {
                b.append(",");
                b.append(getItem(i));
            }
        }
        b.append("]");
        return b.toString();
    }
}
