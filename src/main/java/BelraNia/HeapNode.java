package BelraNia;

/**
 * A weight (kept as distance) and the index of the symbol it belongs to.
 */
class HeapNode {
	int distance;
	int index;

	HeapNode(int distance, int index) {
		this.distance = distance;
		this.index = index;
	}
}
