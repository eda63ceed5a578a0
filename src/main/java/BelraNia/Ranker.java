package BelraNia;

/**
 * Ranks items; a negative rank rejects an item.
 */
public interface Ranker<T> {
    public int rank(T item);
}
