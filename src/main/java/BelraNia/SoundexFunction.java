/*
 * SQL function that turns one string into a four-character Soundex-style code. The first character
 * is kept, upper-cased; later letters add digits, and the result is padded with zeros.
 */
package BelraNia;

public class SoundexFunction extends SqlFunction
  implements Describable
{
  @Override
  public String getDescription()
  {
    return "<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code, based on how the string sounds when spoken.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The alphanumeric expression of character data.' req=true /><output desc='The four-character Soundex code.'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] parameters)
    throws JsonException
  {
    if (parameters.length != 1) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "You must set one parameter.", new Object[0]);
    }

    // Null or empty input gives 0000 rather than an error.
    if (parameters[0] == null || parameters[0].isEmpty()) {
      return "0000";
    }

    // The upper-cased string is written back into the caller's array.
    parameters[0] = parameters[0].toUpperCase();
    String soundex = "" + parameters[0].charAt(0);
    int i = 1;

    // Characters with no digit, such as vowels, H, W and Y, are skipped, and the scan stops once
    // four characters are built. ROBERT keeps R, then B gives 1, R gives 6 and T gives 3, so the
    // result is R163.
    while ((i < parameters[0].length()) && (soundex.length() < 4))
    {
      switch (parameters[0].charAt(i))
      {
      case 'B':
      case 'F':
      case 'P':
      case 'V':
        soundex = soundex + '1';
        break;
      case 'C':
      case 'G':
      case 'J':
      case 'K':
      case 'Q':
      case 'S':
      case 'X':
      case 'Z':
        soundex = soundex + '2';
        break;
      case 'D':
      case 'T':
        // Adding an int to a String appends its decimal digit, so this adds the character 3 just
        // as the '1' and '2' cases do.
        soundex = soundex + 3;
        break;
      case 'L':
        soundex = soundex + 4;
        break;
      case 'M':
      case 'N':
        soundex = soundex + 5;
        break;
      case 'R':
        soundex = soundex + 6;
        break;
      default:
        break;
      }
      i++;
    }

    // Short results are padded: LEE keeps L and adds nothing, giving L000.
    while (soundex.length() < 4) {
      soundex = soundex + '0';
    }

    return soundex;
  }
}
