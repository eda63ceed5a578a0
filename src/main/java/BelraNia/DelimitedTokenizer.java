package BelraNia;

import java.util.Enumeration;

/**
 * This Class is used to break up a String into smaller parts called tokens.
 * Whether these tokens are seperated depends on a number of delimiter
 * String's passed to the object.
 *
 * Unlike JCLs StringTokenizer this class can return empty tokens.
 */

class DelimitedTokenizer implements Enumeration {

  private String input;
  private int length;
  private int position;
  private int tokenStart;
  private String delimiters;
  private boolean returnDelimiters;
  private char maxDelimiterChar;
  private boolean tokenPeeked;
  private boolean skipDelimiters = true;

  /**
   * Configures the skipping of delimiters behavior for this tokenizer.
   * {@code true} (the default) causes {@code nextToken}
   * to skip repeated consecutive delimiters.
   * {@code false} leaves empty token results.
   * @param skip {@code true} to skip repeated consecutive delimiters
   * or {@code false} to return the empty string between delimiters or
   * at the beginning or end of the input.
   */
  public void setSkipDelimiters(boolean skip) {
    skipDelimiters = skip;
  }

  /**
   * Construct a DelimitedTokenizer. Use the default delimiter symbol set " \t\n\r\f".
   */
  DelimitedTokenizer() {
    reset();
  }

  public void reset() {
    input = "";
    position = 0;
    tokenStart = -1;
    tokenPeeked = false;
    length = 0;
    delimiters = " \t\n\r\f";
    returnDelimiters = false;
    skipDelimiters = true;
  }

  /**
   * Initializes the tokenizer with data.
   *
   * @param input      the String to parse into tokens.
   * @param delimiters the delimiter String's to use.
   */
  public void setInput(String input, String delimiters) {
    // A null input throws on the length call below; a null delimiter set is tolerated.
    position = 0;
    tokenStart = -1;
    tokenPeeked = false;
    this.input = input;
    this.length = this.input.length();
    this.delimiters = delimiters;
    this.returnDelimiters = false;

    computeMaxDelimiter();
  }

  /**
   * The highest delimiter character lets scans reject most characters by a single comparison
   * before searching the set.
   */
  private void computeMaxDelimiter() {
    // sets the maximum delimter character
    if (delimiters == null) {
      maxDelimiterChar = 0;
    }
    else {
      char c;
      int i, e = delimiters.length();
      char max = 0;
      for (i = 0; i < e; i++) {
	c = delimiters.charAt(i);
	if (max < c) {
	  max = c;
	}
      }
      maxDelimiterChar = max;
    }
  }

  /**
   * This method will skip all delimiters starting at the specified
   * position. It should return either the position of the first
   * non delimiter character, or the size of the String.
   */
  private int skipDelimiters(int startPosition) {
    if (delimiters == null) {
      delimiters = "";
    }

    int current = startPosition;
    int e = length;

    // Skipping is disabled when empty tokens are wanted or when delimiters are returned as tokens.
    while (skipDelimiters &&
           !returnDelimiters &&
	   current < e) {
      // Skip if we're not returning the delimiters them self's
      char ch = input.charAt(current);
      if (ch > maxDelimiterChar || delimiters.indexOf(ch) < 0) {
	break;
      }
      current++;
    }
    return current;
  }

  /**
   * This method will skip over a word until it finds a word separating
   * character. I.e. a character being found in the delimiters variable.
   */
  private int scanTokenEnd(int startPosition) {
    int current = startPosition;
    int e = length;

    while (current < e) {
      // Read the token itself.
      char ch = input.charAt(current);
      if (ch <= maxDelimiterChar &&
        delimiters.indexOf(ch) >= 0) {
        break;
      }
      current++;
    }

    // When delimiters are returned, a delimiter found at the token start is handed back as a
    // one-character token.
    if (returnDelimiters && startPosition == current) {
      // Return the delimiter if we are hitting one
      // and the optional flag is set.
      char ch = input.charAt(current);
      if (ch <= maxDelimiterChar &&
        delimiters.indexOf(ch) >= 0) {
        current++;
      }
    }

    return current;
  }

  /**
   * Returns true if there are more token's available
   * from this tokenizer's string else false is returned
   */
  public boolean hasMoreTokens() {
    /*
    * Remember where the next token starts so that nextToken() can reuse it.
    */
    tokenStart = skipDelimiters(position);
    // The position is cached in tokenStart so that nextToken does not rescan.
    return tokenStart < length ||
      (!skipDelimiters && tokenStart == length && length > 0);
  }

  /**
   * Returns the nextToken from the String as a String, or an empty String
   * if there are no more tokens.
   */
  public String nextToken() {
    // See if we skipped delimiter's calculate new position
    position = tokenStart >= 0 && tokenPeeked == false ? tokenStart : skipDelimiters(position);
    tokenPeeked = false;
    // Reset token peeked, saved start position.
    tokenStart = -1;
    if (position >= length) {
      // No token found return empty.
      position = length + 1;
      return "";
    }

    int start = position;
    // Capture start of the possible token and find its ending
    position = scanTokenEnd(position);
    // Without skipping, position steps over the delimiter after the token, so "a,,b" gives "a",
    // "", "b".
    if (skipDelimiters == false) {
      // Step past the following delimiter.
      position++;
      // Return the token without the following delimiter.
      return input.substring(start, position - 1);
    }

    // Standard behavior without empty tokens skip the delimiter.
    return input.substring(start, position);
  }

  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public Object nextElement() {
    return nextToken();
  }

}
