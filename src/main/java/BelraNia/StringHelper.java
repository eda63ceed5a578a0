/*
 * Applies a transformation spec to a string by delegating to StringFunctions.apply.
 */
package BelraNia;

class StringHelper {
    public static String transform(String str, String spec)  {
        return StringFunctions.apply(str,spec);
    }
}
