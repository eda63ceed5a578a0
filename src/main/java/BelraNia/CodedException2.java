/*
 * Exception that carries an integer code next to its message, plus a static mapping from codes to
 * a byte error type. Callers build it with a code and read the code back through getCode.
 */
package BelraNia;

public class CodedException2 extends Exception
{
  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;
  public static final int CODE_4 = 4;
  public static final int CODE_10 = 10;
  public static final int CODE_11 = 11;
  public static final int CODE_13 = 13;
  public static final int CODE_14 = 14;
  public static final int CODE_15 = 15;
  public static final int CODE_16 = 16;
  public static final int CODE_17 = 17;
  public static final int CODE_19 = 19;
  public static final int CODE_20 = 20;
  private int code;

  public CodedException2(int code, String description)
  {
    super(description);
    this.code = code;
  }

  public int getCode()
  {
    return this.code;
  }

  /**
   * Codes 1 and 2 give 16 and code 3 gives 14. Code 0 and every other code, such as 4 or 10, give
   * 20.
   */
  public static byte toErrorType(int code)
  {
    byte errorType = 20;
    switch (code) {
    case 0:
      errorType = 20;
      break;
    case 1:
      errorType = 16;
      break;
    case 2:
      errorType = 16;
      break;
    case 3:
      errorType = 14;
    }

    return errorType;
  }
}
