/*
 * Holds an int start and end plus a long offset, passing -2 to the Span constructor.
 */
package BelraNia;

final class BoundedSpan extends Span {
	
	public final int start;
    public final int end;
    public final long offset;
  
public BoundedSpan(int start, int end, long offset) 
{
    
    super((byte) -2);
    this.start = start;
    this.end = end;
    this.offset = offset;
}
  
}
