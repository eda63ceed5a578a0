/*
 * Keeps ints in an array that doubles as soon as a push fills it, so size stays below capacity.
 * pop and peek expect a non-empty stack.
 */
package BelraNia;

/**
 * Implements a growable Stack of ints.
 */
class IntStack2 {
    private int[] values = new int[16];
    private int capacity = 16;
    private int size = 0;

    public void clear() {
        size = 0;
    }

    public void push(int val) {
        values[size++] = val;
        if (size == capacity) {
            capacity *= 2;
            int[] newValues = new int[capacity];
            System.arraycopy(values, 0, newValues, 0, size);
            values = newValues;
        }
    }

    public int pop() {
        return values[--size];
    }

    public int peek() {
        return values[size - 1];
    }

    public int getSize() {
        return size;
    }
}
