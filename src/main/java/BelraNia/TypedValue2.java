package BelraNia;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A named value with a JDBC type code and a precision. Strings are returned unchanged when
 * formatted.
 */
public class TypedValue2 {

  /** Constant defining a parameter that should be passed in */
  public static final int PARAM_IN = 0;

  /** Constant defining a parameter that should be passed out */
  public static final int PARAM_OUT = 1;

  /** Constant defining a parameter that should be passed as inout */
  public static final int PARAM_INOUT = 2;

  private String name;
  private int type;
  private int precision;
  private Object value;

  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


  /**
   * Constructs a TypedValue with a string data type,
   * an undefined precision and no formats
   *
   * @param name value name
   * @param value the value itself
   */
  public TypedValue2(String name, Object value) {
    // 12 is the string type code, and 0 means the precision is undefined.
    this(name, 12,0, value);
  }

  /**
   * Constructs a TypedValue with a specified data type,
   * an undefined precision, the passed value and no formats
   *
   * @param name value name
   * @param type the JDBC type of this value
   * @param value the actual value
   */
  public TypedValue2(String name, int type, Object value) {
    this(name,type, 0, value);
  }

  /**
   * Constructs a TypedValue with specified data type, precision,
   * the passed value and no formats
   * @param name value name
   * @param typeInt the JDBC type of this value
   * @param precision	precision
   * @param value the actual value
   */
  public TypedValue2(String name, int typeInt, int precision, Object value) {
    this.name=name;
    this.type=typeInt;
    this.precision = precision;
    this.value = value;
  }

  /** @return the name of this variable */
  public String getName() {
    return name;
  }


  /** @param name the name of this variable */
  public void setName(String name) {
    this.name = name;
  }

  /** @return the data type of the value of this variable */
  public int getType() {
    return type;
  }

  /** @param type the data type of the value of this variable */
  public void setType(int type) {
    this.type = type;
  }

  /** @return the precision of the value of this variable */
  public int getPrecision() {
    return precision;
  }

  /** @return the actual data of the value of this variable */
  public Object getValue() {
    return value;
  }

  /** @param value the actual data of the value of this variable */
  public void setValue(Object value) {
    this.value = value;
  }

  /** @param precision the precision for the value of this variable */
  public void setPrecision(int precision) {
    this.precision = precision;
  }

  /** @param formats the formats used when the value is formatted; the first one is used for dates */
  public void setFormats(String[] formats){
    this.formats = formats;
  }

  /**
   * Formats the value to its String representation following the
   * formats. Formatting will be done using US locale
   *
   * @return String value
   */
  public String formatDefault() {
    return format(Locale.US);
  }

  /**
   * Formats the value to its textual representation following the
   * formats and the provided Locale
   *
   * @param locale Locale
   * @return String value
   */
  public String format(Locale locale) {
    if (value==null) {
    	return null;
    }
    if (value instanceof String) {
    	return (String)value;
    }
    return formatObject(
          value,
          locale,
          (formats!=null && formats.length>0? formats[0] : DATE_FORMAT));
  }

  private String[] formats=null;

  @Override
  public Object clone() {
    // The formats are not carried over to the clone, so it falls back to the default date format.
    return new TypedValue2(name, type, precision, value);
  }

  /**
   * Formats the provided object to its textual representation following the
   * formats and the provided Locale
   * @param obj	object to format
   * @param locale locale to use
   * @return	formatted value
   */
  private static String formatObject(Object obj, Locale locale, String dateFormat) {
  	if (obj == null) {
  		return "";
  	}
  	if (obj instanceof DateTime) {
  		return ((DateTime)obj).format(dateFormat);
  	}
  	if (obj instanceof Date || obj instanceof Timestamp) {
  		// A new formatter is made on each call, and the locale argument is not applied to it.
  		return new SimpleDateFormat(dateFormat).format(obj);
  	}
  	if (obj instanceof byte[]) {
  		return toHex((byte[])obj);
  	}
  	return obj.toString();
  }

  /**
   * Converts the byte array into its Hex representation
   * @param b byte[]
   * @return Hex representation of the input as String
   */
  private static String toHex(byte[] b) {
  	if (b==null) {
  		return "";
  	}
  	StringBuilder sb = new StringBuilder();
  	for (int i = 0; i < b.length; i++) {
  		// Each byte gives two lower-case hex digits, high nibble first, e.g. 0x3F gives "3f".
  		sb.append(HEX_DIGITS[(b[i] & 0xF0) >> 4]);
  		sb.append(HEX_DIGITS[b[i] & 0x0F]);
  	}
  	return sb.toString();
  }
  
}
