/*
 * JsonException whose message is given directly or taken from another exception through
 * JsonUtil.getMessage.
 */
package BelraNia;

public class JsonWrappedException extends JsonException {

    public JsonWrappedException(String aState, String excps) {
        super(aState, excps);
    }

    public JsonWrappedException(String aState, Exception excp) {
        this(aState, JsonUtil.getMessage(excp));
    }

}
