/*
 * Formats an attribute value as Base64 of its UTF-8 bytes and describes its usage in an rsb:info
 * markup block.
 */
package BelraNia;

public class Base64Formatter extends AttributeFormatter implements Describable {
    
    @Override
    public String getDescription(){
        return "<rsb:info title = '[rss:attr | base64encode()]' " +
                "desc='Converts the attribute value to a base 64 encoded string.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<output desc='The result of base 64 encoding.'/>" +
                "</rsb:info>";
    }
    
    @Override
    public String formatValue(String value, String[] args)
            throws JsonException {
        // Null or empty input gives an empty string.
        if (JsonUtil.isNullOrEmpty(value)) return "";
        
        return JsonUtil.base64Encode(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    
}
