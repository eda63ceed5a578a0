/*
 * Stores named attributes, each mapped to a Vector of string values, where a name may carry a
 * namespace prefix in the form "prefix:name". setValue and addValue first parse a name with
 * NameUtil2.parseName under this set's case mode and then write to the map. putValue, putValues
 * and appendValue write raw keys without parsing. getValues and collectMatching read the map back,
 * either by exact name, through the search prefixes, or by an AttributeRef mask. Whether case
 * sensitivity may change depends on whether the map is still empty.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class AttributeSet
{
	/**
	 * Maps each attribute name to a Vector of String values and is read and written by every
	 * method below.
	 */
	private HashMap attributes = new HashMap();
	/**
	 * Prefixes that getValues tries, in order, for a name that has no colon and is not found as
	 * given; null until set or first requested.
	 */
	private Vector searchPrefixes = null;
	/**
	 * Passed to NameUtil2.parseName, so the same text can resolve to different keys depending on
	 * this mode.
	 */
	private boolean caseSensitive = false;

	public AttributeSet(boolean b)  {
		caseSensitive = b;
	}

	/**
	 * Each value Vector is copied into a new Vector, so adding to or removing from a list in the
	 * copy leaves the source's list unchanged. The strings themselves are shared, and search
	 * prefixes are not copied.
	 */
	public static AttributeSet copyOf(AttributeSet as) throws ConnectionException  {
		if (as == null) {
			return null;
		}

		AttributeSet a = new AttributeSet(as.isCaseSensitive());

		Enumeration e = NameUtil2.keys(as.attributes);
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			a.putValues(name, new Vector((Vector) as.attributes.get(name)));
		}

		return a;
	}

	public void addAll(AttributeSet as) throws ConnectionException  {
		if (as == null) {
			return;
		}

		// If both sets use the same case mode, whole value lists are copied in and replace
		// same-named entries. Otherwise each value goes back through setValue so its name is
		// parsed under this set's mode.
		Enumeration e = NameUtil2.keys(as.attributes);
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();

			Vector values = new Vector((Vector) as.attributes.get(name));
			if (as.isCaseSensitive() == this.isCaseSensitive()) {
				this.putValues(name, values);
			} else {
				for (int i = 0; i < values.size(); i++) {
					// Uses the one-based "#n" form, so a name "x" with values ["a","b"] becomes
					// setValue("x#1","a") and then setValue("x#2","b"). Names that will not parse
					// are skipped quietly, because ignoreBadAttributeName is true.
					setValue(name + "#" + (i+1), (String) values.elementAt(i), true);
				}
			}
		}
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean b) throws ConnectionException
	{
		// Turning case sensitivity on is always allowed, but turning it off is refused once any
		// attribute exists.
		if (b == false && attributes.size() > 0) {
			throw new ConnectionException("", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
		}

		this.caseSensitive = b;
	}
	/**
	 * Returns the live map, not a copy, so changes made through it change this set.
	 */
	public HashMap getAttributes()
	{
		return attributes;
	}

	public void setAttributes(HashMap attrs)
	{
		this.attributes = attrs;
	}

	public Vector getSearchPrefixes()
	{
		// Created lazily, so callers can add prefixes to the returned Vector directly.
		if (searchPrefixes == null) {
			searchPrefixes = new Vector();
		}
		return searchPrefixes;
	}

	public void setSearchPrefixes(Vector vector)
	{
		this.searchPrefixes = vector;
	}

	/**
	 * Puts into map one key, with an empty-string value, for each attribute name that matches both
	 * the namespace and the name of the mask. Keys already in map are simply overwritten.
	 */
	public void collectMatching(AttributeRef mask, HashMap map, boolean includeNumEntries)
    {
        boolean m1 = false;
        boolean m2 = false;
		Enumeration e = NameUtil2.keys(attributes);
		while (e.hasMoreElements())
        {
			m1 = m2 = false;

			String attrName = (String) e.nextElement();

			// Check if the name space matches

			String ns = "";
			String nm = "";
			int iColon = attrName.indexOf(':');

			// Only a colon that comes before any '@' splits the name. For example, "ns:a@b" splits
			// into "ns" and "a@b", while "a@b:c" stays whole with no namespace.
			if (iColon != -1) {

				// A colon that follows an '@' does not separate a name space.

				int iAt = attrName.indexOf('@');
				if (iAt >= 0 && iColon > iAt) {
					iColon = -1;
				}
			}

			if (iColon != -1) {
				ns = attrName.substring(0, iColon);
				nm = attrName.substring(iColon + 1);
			} else {
				nm = attrName;
			}

			// A mask without a prefix matches only names that have no namespace. When
			// FeatureFlags.isEnabled(5) is true, a mask name of "*" also matches names in any
			// namespace.
			if (mask.prefix != null) {
				if (PatternMatcher.matches(ns, mask.prefix)) {
					m1 = true;
				}
			} else {
				if (ns.equals("")) {
					m1 = true;
				}
				if (FeatureFlags.isEnabled(5) && "*".equals(mask.name)) {
					m1 = true;
				}
			}

			// Check if the attribute name matches.

			if (mask.name != null) {
				// A null mask name leaves m2 false, so no attribute is collected.
				if (mask.wildcard) {
					if (PatternMatcher.matches(nm, mask.name))
						m2 = true;
				} else {
					if (mask.name.equals(nm))
						m2 = true;
				}
			}

			if (m1 && m2) {

				Vector v = (Vector) attributes.get(attrName);

				// An indexed mask with index -1 expands to one key per stored value, so a name
				// with 3 values yields "name#1", "name#2" and "name#3".
				if (mask.indexed && mask.index == -1)
                {
					for (int i = 0; i < v.size(); i++) {
						map.put(attrName + "#" + (i+1), "");
					}
				}
                else
                {
					map.put(attrName, "");
				}
			}
		}

	}

	/**
	 * Returns the stored Vector itself, or null if nothing matches. With prefixes ["a","b"],
	 * getValues("x") tries "x", then "a:x", then "b:x", and the first hit wins.
	 */
	public Vector getValues(String attrName)
	{
		Vector rv = (Vector) attributes.get(attrName);
		if (rv == null && searchPrefixes != null) {
			if (attrName.indexOf(':') == -1) {
				for (int i = 0; i < searchPrefixes.size(); i++) {
					String prefix = (String) searchPrefixes.elementAt(i);
					rv = (Vector) attributes.get(prefix + ":" + attrName);
					if (rv != null) {
						break;
					}
				}
			}
		}
		return rv;
	}

    /**
     * When ignoreBadAttributeName is true, a rejected name makes this return false instead of
     * throwing. Wildcard names are always rejected because they cannot be assigned.
     */
    public boolean setValue(String attrName, String value, boolean ignoreBadAttributeName) throws ConnectionException
    {
        AttributeRef md = NameUtil2.parseName(attrName, caseSensitive);
        if (md == null) {
            if (ignoreBadAttributeName) {
                return false;
            } else {
                throw new ConnectionException("", "Invalid attribute name: '" + attrName + "'.");
            }
        }

        if (md.wildcard == true) {
            if (ignoreBadAttributeName) {
                return false;
            } else {
                throw new ConnectionException("", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");
            }
        }

        String name;

        if (md.prefix == null) {
            name = md.name;
        } else {
            name = md.prefix + ":" + md.name;
        }

        // An indexed name works on a single one-based slot of the list, and any other name
        // replaces the whole list through putValue.
        if (md.indexed == true) {
            Vector vec = (Vector) attributes.get(name);
            // Clearing a slot of an attribute that does not exist has nothing to remove, so this
            // returns false.
            if (vec == null) {
                if (value == null) {
                    return false;
                } else {
                    vec = new Vector();
                }
            }

            if (value != null) {
                // An index of -1 appends the value.
                if (md.index == -1) {
                    vec.add(value);
                } else {
                    if (md.index > 16384) {
                        if (ignoreBadAttributeName) {
                            return false;
                        } else {
                            throw new ConnectionException("", "An attribute cannot hold more than 16384 values.");
                        }
                    }
                    // Pads the list with empty strings up to the index. For example, a list of
                    // size 1 set at index 3 gets two "" entries, and then element 2 is set to the
                    // value.
                    for (int i = vec.size(); i < md.index; i++) {
                        vec.insertElementAt("", vec.size());
                    }
                    vec.setElementAt(value, md.index - 1);
                }
                attributes.put(name, vec);
            } else {
                // Removing a slot shifts later values down by one, and emptying the list drops the
                // key. An out-of-range index, or -1, leaves the list as it is.
                if (vec.size() >= md.index && md.index > 0) {
                    vec.removeElementAt(md.index - 1);
                    if (vec.size() == 0) {
                        attributes.remove(name);
                    }
                }
            }
        } else {
            putValue(name, value);
        }

        return true;
    }

	/**
	 * The key is stored exactly as given, without parsing, and a null value deletes the attribute.
	 */
	public void putValue(String attrName, String value)
	{
		if (value != null)
        {
			Vector vec = new Vector();
			vec.insertElementAt(value, 0);
			attributes.put(attrName, vec);
		}
        else
        {
			attributes.remove(attrName);
		}
	}

	/**
	 * Stores the caller's Vector itself, so later changes to it show in this set.
	 */
	public void putValues(String attrName, Vector values)
	{
		if (values != null)
        {
			attributes.put(attrName, values);
		}
        else
        {
			attributes.remove(attrName);
		}
	}

    public void addValue(String attrName, String value) throws ConnectionException
    {
        if (value == null) {
            return;
        }

        AttributeRef md = NameUtil2.parseName(attrName, caseSensitive);
        if (md == null) {
            throw new ConnectionException("", "Invalid attribute name: '" + attrName + "'.");
        }

        // Both indexed and wildcard names are refused here, and values are always appended to the
        // end of the parsed name's list.
        if (md.wildcard == true || md.indexed == true) {
            throw new ConnectionException("", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");
        }

        String name;

        if (md.prefix == null) {
            name = md.name;
        } else {
            name = md.prefix + ":" + md.name;
        }

        Vector vec = (Vector) attributes.get(name);
        if (vec == null) {
            vec = new Vector();
        }

        vec.add(value);
        attributes.put(name, vec);
    }

	/**
	 * Like addValue, but the raw key is used without parsing or checks.
	 */
	public void appendValue(String attrName, String value) {
		if (value == null) {
			return;
		}

		Vector vec = (Vector) attributes.get(attrName);
		if (vec == null) {
			vec = new Vector();
		}

		vec.add(value);
		attributes.put(attrName, vec);
	}

	/**
	 * A null argument clears every attribute by installing a new map, so a map obtained earlier
	 * from getAttributes no longer reflects this set. Names that are not present are ignored.
	 */
	public void removeNames(Vector names) throws ConnectionException {
		if (names == null) {
			attributes = new HashMap();
		} else {
			for (int i = 0; i < names.size(); i++) {
				this.attributes.remove(names.elementAt(i));
			}
		}
	}

	/**
	 * Writes one line per key in the form "key=v1, v2 \r\n".
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Enumeration e = NameUtil2.keys(attributes);
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			sb.append(key).append("=");
			Vector vec = getValues(key);
			for (int i = 0; i < vec.size(); i++) {
				sb.append((String) vec.get(i));
				if (i != vec.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" \r\n");
		}
		return sb.toString();
	}
}
