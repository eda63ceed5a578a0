/*
 * Holds two int values set once in the constructor.
 */
package BelraNia;

class IntPair
{
    private int first = 0;
    private int second = 0;

    IntPair(int firstValue, int secondValue)
    {
        first = firstValue;
        second = secondValue;
    }
}
