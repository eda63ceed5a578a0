/*
 * Callback pair that receives single coded text items and coded counts.
 */
package BelraNia;

public abstract interface CounterListener
{
  public abstract void onItem(int code, String text);
  
  public abstract void onCount(long count, int code);
}
