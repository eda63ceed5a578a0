/*
 * Array-backed binary min-heap of HeapNode ordered by distance. The constructor makes a node from
 * each nonzero weight and its index, then heapifies bottom-up. extractMin and insert keep every
 * parent no larger than its children.
 */
package BelraNia;

class MinHeap {
    public static int INFINITY_DISTANCE = 50000000;

    HeapNode[] nodes;
    public int size = 0;

    private void siftDown(int parent) {

        // A missing child counts as INFINITY_DISTANCE, so it loses the comparisons below while
        // real distances stay under that value.
        int leftValue = ((2 * parent + 1) < size)? nodes[2 * parent + 1].distance: INFINITY_DISTANCE;
        int rightValue = ((2 * parent + 2) < size)? nodes[2 * parent + 2].distance: INFINITY_DISTANCE;

        int smallest = parent;
        if(leftValue < nodes[smallest].distance) smallest = 2 * parent + 1;
        if(rightValue < nodes[smallest].distance) smallest = 2 * parent + 2;

        if(smallest != parent) {
            // Swap them
            HeapNode tmp = nodes[parent];
            nodes[parent] = nodes[smallest];
            nodes[smallest] = tmp;
            siftDown(smallest);
        }
    }

    public MinHeap(short[] weights, int size) throws DecompressException {
        // size is only the array capacity and must be at least the number of nonzero weights.
        nodes = new HeapNode[size];
        this.size = 0;
        int i = 0;
        for(i = 0; i < weights.length; i++) if(weights[i] != 0) {
            nodes[this.size++] = new HeapNode(weights[i], i);
        }

        if(this.size < 2) {
            //Fewer than two non-zero weights make the heap trivial
            throw new DecompressException(132,"Trivial heap exception.");
        }
        // Bottom-up heapify starts at the last parent: with 5 nodes it sifts index 1, then index
        // 0.
        for(i = (this.size/2) - 1; i >=0; --i) {
            siftDown(i);
        }
    }

    public HeapNode extractMin() throws DecompressException {
        if(size < 1) throw new DecompressException(199, "extract attempted of empty heap");
        HeapNode rv = nodes[0];
        nodes[0] = nodes[size-1];
        --size;
        siftDown(0);
        return rv;
    }

    public void insert(HeapNode elem) throws DecompressException {
        if(size == nodes.length) {
            throw new DecompressException(199, "heap too large");
        }
        int i = size;
        int parent = (i-1)/2;
        ++size;
        // For i = 0 the loop stops at once, and (0-1)/2 is 0 under Java integer division.
        while(i > 0 && nodes[parent].distance > elem.distance) {
            //shift parent down
            nodes[i] = nodes[parent];
            i = parent;
            parent = (i-1)/2;
        }
        nodes[i] = elem;
    }
}
