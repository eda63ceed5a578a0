/*
 * Declares a resettable, iterable source yielding ConfigEntry lists of objects and prefixes, plus
 * a ListingMarker continuation.
 */
package BelraNia;

import java.util.List;

public interface ListingSource {
    public void reset() throws Exception;

    public boolean hasMore() throws Exception;

    public List<ConfigEntry> getObjects() throws Exception;

    public List<ConfigEntry> getPrefixes() throws Exception;

    public ListingMarker getContinuation() throws Exception;

}
