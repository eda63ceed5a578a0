/*
 * Holds English message texts as public constants and a table that maps each of them to a
 * replacement text, mostly Japanese and some identical English. The constructor fills the table
 * once. translate swaps a message for its table entry only when the category equals
 * Messages.TRANSLATION_CATEGORY, and otherwise returns it unchanged. The shared instance is the
 * resolver that the static format and createError helpers pass to Messages.
 */
package BelraNia;

import java.util.Hashtable;

/**
 * Error message texts together with their translations.
 */
public class ErrorMessages implements MessageResolver {
    /**
     * Each constant is both the English text and the key of its translation entry, so lookup
     * depends on the exact string value. Editing a constant's text moves its key with it. Two
     * constants with equal text would share one entry, and the later put would win.
     */
    public static final String parametersNotNull = "The parameters can't be null.";
    /**
     * The {0} and {1} markers are positional placeholders. format and createError forward their
     * argument arrays for them, so a caller reporting a range such as 1 and 3 passes those two
     * values in that order.
     */
    public static final String paramCountRange = "You must set {0} to {1} parameters.";
    public static final String unsupportedConversion = "It doesn't support to convert the '{0}' to '{1}'.";
    public static final String invalidParameterValue = "The parameter is not a valid value.";
    public static final String oneParameterRequired = "You must set one parameter.";
    public static final String twoParametersRequired = "Two parameters are required.";
    public static final String threeParametersRequired = "You must set three parameters.";
    public static final String fourParametersRequired = "You must set four parameters.";
    public static final String fiveParametersRequired = "You must set five parameters.";
    public static final String sevenParametersRequired = "You must set seven parameters.";
    public static final String eightParametersRequired = "Eight parameters are required.";
    public static final String atLeastOneParameter = "At least one parameter is required.";
    public static final String atLeastTwoParameters = "You must set at least two parameters.";
    public static final String atMostThreeParameters = "You can set at most three parameters.";
    public static final String numberToConvertRequired = "You must provide a number to convert.";
    public static final String lengthMustBePositive = "You must specify a positive number for the length.";
    public static final String decimalMustBePositive = "You must provide a positive number for the decimal parameter.";
    public static final String twoParametersSet = "You must set two parameters.";
    public static final String startPositionNotInteger = "You must specify an integer for the start position.";
    public static final String lengthNotInteger = "You must specify an integer for the length.";
    public static final String repeatCountNotPositive = "You must provide a positive number for the repeat count.";
    public static final String countNotPositive = "The count value requires a positive number.";
    public static final String charsToCountNotPositive = "You must provide a positive number for the characters to count.";
    public static final String noParametersAccepted = "No parameters are accepted.";
    public static final String yearInvalid = "Year is not a valid value.";
    public static final String monthInvalid = "Month is not a valid value.";
    public static final String dayInvalid = "Day is not a valid value.";
    public static final String datePartNull = "The date part cannot be null.";
    public static final String invalidDateTimeString = "Invalid date-time string.";
    public static final String tzOffsetUnsupported = "TZoffset is not yet supported.";
    public static final String invalidDatePartString = "Invalid date-part string.";
    public static final String dateFirstOutOfRange = "The datefirst parameter must be an integer from 1 to 7.";
    public static final String hourInvalid = "Hour is not a valid value.";
    public static final String minutesInvalid = "Minutes is not a valid value.";
    public static final String secondsInvalid = "Seconds is not a valid value.";
    public static final String fractionInvalid = "Fraction is not valid.";
    public static final String precisionInvalid = "Precision parameter is not valid.";
    public static final String millisecondsInvalid = "Milliseconds are not a valid value.";
    public static final String startDateInvalid = "The value for start_date is not a valid date.";
    public static final String monthToAddNotInteger = "The value for month_to_add must be an integer.";
    public static final String hourOutOfRange = "Value of hour does not fall into the valid range.";
    public static final String minuteOutOfRange = "Value of minute does not fall into the valid range.";
    public static final String secondsOutOfRange = "Value of seconds does not fall into the valid range.";
    public static final String precisionOutOfRange = "Value of precision does not fall into the valid range.";
    public static final String invalidDateTimeProvided = "The value is not a valid datetime. Provided [{0}].";
    public static final String yearUnsupported = "Year is not yet supported.";
    public static final String quarterUnsupported = "Quarter is not yet supported.";
    public static final String monthUnsupported = "Month is not yet supported.";
    public static final String dayOfYearUnsupported = "Dayofyear is not yet supported.";
    public static final String weekUnsupported = "Week is not yet supported.";
    public static final String weekdayUnsupported = "Weekday is not yet supported.";
    public static final String microsecondUnsupported = "Microsecond is not yet supported.";
    public static final String nanosecondUnsupported = "Nanosecond is not yet supported.";
    public static final String invalidDatePartFormat = "Invalid date part string [{0}],";
    public static final String wrongInterval = "Wrong interval specified.";
    public static final String invalidExpressionSyntax = "Invalid expression syntax {0}.";
    public static final String valueNotNumeric = "The value {0} is not a numeric.";
    public static final String invalidPath = "Invalid path :{0}, {1}.";
    public static final String xpathError = "{0}  For xpath = {1}.";
    public static final String stringToDateFailed = "Convert String to Date fail.";
    public static final String negateInvalidType = "Invalid dataTypes for Function NEGATE.";
    /**
     * A \' inside a double-quoted literal is just a plain apostrophe, so this text and the value
     * stored for it in the table are the same string.
     */
    public static final String dateFormatUnsupported = "The format \'{0}\' in DATE_FORMAT function is not yet supported.";
    public static final String parameterNotNumeric = "The parameter is not a numeric.";

    /**
     * Singleton instance used to resolve messages.
     */
    public static ErrorMessages instance = new ErrorMessages();

    /**
     * Map with message translations.
     */
    private Hashtable<String, String> translations = null;

    /**
     * Default constructor, fills the translation table.
     */
    protected ErrorMessages() {
        // The table is written only here in the constructor, and translate only reads it
        // afterwards.
        translations = new Hashtable<String, String>();
        // These first entries map messages to text equal to their keys, so translating them yields
        // the same English wording in either category.
        translations.put(invalidParameterValue, "The parameter is not a valid value.");
        translations.put(stringToDateFailed, "Convert String to Date fail.");
        translations.put(xpathError, "{0}  For xpath = {1}.");
        translations.put(invalidPath, "Invalid path :{0}, {1}.");
        translations.put(invalidExpressionSyntax, "Invalid expression syntax {0}.");
        translations.put(valueNotNumeric, "The value {0} is not a numeric.");
        translations.put(parametersNotNull, "The parameters can't be null.");
        // This is the one English entry whose value differs from its key. In the translation
        // category the wording changes from {0} to {1} into {0} - {1}, so with the arguments 1 and
        // 3 it would read 1 - 3 instead of 1 to 3.
        translations.put(paramCountRange, "You must set {0} - {1} parameters.");
        translations.put(unsupportedConversion, "It doesn't support to convert the \'{0}\' to \'{1}\'.");
        // From here the parameter-count messages map to Japanese text. Because the Japanese is
        // keyed by the English constant, callers pass the English constant and receive Japanese
        // only through translate.
        translations.put(oneParameterRequired, "1つのパラメータを設定する必要があります。");
        translations.put(twoParametersRequired, "2つのパラメータを設定する必要があります。");
        translations.put(threeParametersRequired, "3つのパラメータを設定する必要があります。");
        translations.put(fourParametersRequired, "4つのパラメータを設定する必要があります。");
        translations.put(fiveParametersRequired, "5つのパラメータを設定する必要があります。");
        translations.put(sevenParametersRequired, "7つのパラメータを設定する必要があります。");
        translations.put(eightParametersRequired, "8つのパラメータを設定する必要があります。");
        translations.put(atLeastOneParameter, "少なくとも1つのパラメータを設定する必要があります。");
        translations.put(atLeastTwoParameters, "少なくとも2つのパラメータを設定する必要があります。");
        // This key reads "You must set two parameters." and its translation states the same
        // rule, so the two languages agree.
        translations.put(twoParametersSet, "2つのパラメータを設定する必要があります。");
        translations.put(atMostThreeParameters, "最大で3つのパラメータを設定することができます。");
        translations.put(numberToConvertRequired, "変換する数値を設定する必要があります。");
        translations.put(lengthMustBePositive, "長さの値に正数を設定する必要があります。");
        translations.put(decimalMustBePositive, "小数のパラメータの値に正数を設定する必要があります。");
        translations.put(startPositionNotInteger, "開始位置の値に整数を指定する必要があります。");
        translations.put(lengthNotInteger, "長さの値に整数を指定する必要があります。");
        translations.put(repeatCountNotPositive, "繰り返して集計するために正数を設定する必要があります。");
        translations.put(countNotPositive, "集計する値に正数を設定する必要があります。");
        translations.put(charsToCountNotPositive, "集計する文字の値に正数を設定する必要があります。");
        translations.put(yearInvalid, "年の値が無効です。");
        translations.put(monthInvalid, "月の値が無効です。");
        translations.put(dayInvalid, "日付の値が無効です。");
        translations.put(datePartNull, "datepartの値をnullにすることはできません。");
        translations.put(invalidDateTimeString, "値は有効な日時文字列ではありません！");
        translations.put(tzOffsetUnsupported, "TZoffsetはまだサポートされていません。");
        // lengthMustBePositive was already put above. Hashtable.put replaces the earlier value, so
        // this wording is the one translate returns.
        translations.put(lengthMustBePositive, "長さの値に正数を指定する必要があります。");
        translations.put(noParametersAccepted, "引数はありません。"); 
        translations.put(invalidDatePartString, "datepartの文字列が無効です！");
        translations.put(dateFirstOutOfRange, "datefirstパラメータの値は、1～7間の整数値である必要があります。");
        translations.put(hourInvalid, "時間の値が無効です。");
        translations.put(secondsInvalid, "秒の値が無効です。");
        translations.put(minutesInvalid, "分の値が無効です。");
        translations.put(fractionInvalid, "小数部分の値が無効です。");
        translations.put(precisionInvalid, "有効桁数の値が無効です。");
        // hourInvalid is put a second time with the same text as before, so the replacement leaves
        // the mapping unchanged.
        translations.put(hourInvalid, "時間の値が無効です。");
        translations.put(millisecondsInvalid, "ミリ秒の値が無効です！");
        translations.put(startDateInvalid, "start_dateは有効な日付ではありません。");
        translations.put(monthToAddNotInteger, "month_to_addは整数値である必要があります。");
        // The out-of-range messages map to their own English text, so they stay English in the
        // translation category too.
        translations.put(hourOutOfRange, "Value of hour does not fall into the valid range.");
        translations.put(minuteOutOfRange, "Value of minute does not fall into the valid range.");
        translations.put(secondsOutOfRange, "Value of seconds does not fall into the valid range.");
        translations.put(precisionOutOfRange, "Value of precision does not fall into the valid range.");
        translations.put(invalidDateTimeProvided, "値は有効な日時文字列ではありません。[{0}]が提供されています。");
        
        // The unsupported date-part messages are translated, while the entries just below for
        // intervals, NEGATE and DATE_FORMAT again map to their own English text.
        translations.put(yearUnsupported, "年はまだサポートされていません。");
        translations.put(quarterUnsupported, "四半期はまだサポートされていません。");
        translations.put(monthUnsupported, "月はまだサポートされていません。");
        translations.put(dayOfYearUnsupported, "年間積算日はまだサポートされていません。");
        translations.put(weekUnsupported, "週はまだサポートされていません。");
        translations.put(weekdayUnsupported, "曜日はまだサポートされていません。");
        translations.put(microsecondUnsupported, "マイクロ秒はまだサポートされていません。");
        translations.put(nanosecondUnsupported, "ナノ秒はまだサポートされていません。");
        translations.put(invalidDatePartFormat, "datepartの文字列が無効です。[{0}]。");
        translations.put(wrongInterval, "Wrong interval specified.");
        translations.put(negateInvalidType, "Invalid dataTypes for Function NEGATE.");
        translations.put(dateFormatUnsupported, "The format \'{0}\' in DATE_FORMAT function is not yet supported.");
        
        
        // With this entry every constant declared above has a non-null table entry. In the
        // translation category, translate therefore returns the mapped text for any constant's
        // exact text and falls back only for other strings.
        translations.put(parameterNotNumeric, "The parameter is not a numeric.");
    }

    /**
     * Returns the translation of a message for the given category.
     * 
     * @param category
     *            Category of the error message
     * @param message
     *            Message to translate
     * @return Translated message, or the message itself when there is no translation
     */
    @Override
    public String translate(String category, String message) {
        // Starting from the input gives both fallbacks: a category other than the translation one,
        // or a message absent from the table, returns the message as given. For example,
        // translate(TRANSLATION_CATEGORY, yearInvalid) returns the Japanese entry, while any other
        // category returns the English text.
        String result = message;

        // Only this category is translated
        if (category.equals(Messages.TRANSLATION_CATEGORY)) {
            // Hashtable.get matches by exact string equality and rejects a null key with
            // NullPointerException. A null message therefore throws here, and a message that
            // differs only in case or spacing, or one already filled with arguments, finds no
            // entry.
            String value = translations.get(message);
            if (value != null) {
                result = value;
            }
        }

        return result;
    }
    
    /**
     * Formats a message with the given arguments using the singleton instance.
     */
    public static String format(String pattern, Object... arguments) {
        // The static helper passes the shared instance as the resolver to Messages.format, so
        // patterns given here are resolved against this table. To use another resolver, call
        // Messages.format directly with it.
        return Messages.format(instance, pattern, arguments);
    }
    /**
     * Create JsonException from template from ErrorMessages. 
     * 
     * @param pattern the message key
     * @param errorCode the error code
     * @param args the arguments for the message
     * @return JsonException with given message
     */
    public static JsonException createError(String pattern, String errorCode, Object... args) {
      // createError resolves through the same shared instance, forwarding errorCode unchanged to
      // Messages.createError together with the pattern and arguments.
      return Messages.createError(instance, pattern,errorCode, args);   
    }
    
}
