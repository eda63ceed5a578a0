/*
 * Holds one attribute's name, namespace URI, prefix and value, matches it against plain or
 * prefixed name strings, and renders it as prefix:name="value" text. Equality with another
 * Attribute compares only namespace URI and local name.
 */
package BelraNia;

public class Attribute extends EdmPropertyBase {
  
  
  String name, namespaceUri, prefix, value;
  
  public Attribute(String name, String namespaceUri, String prefix, String value) {

    this.name = name;
    this.namespaceUri = namespaceUri;
    this.prefix = prefix;
    this.value = value;
  }
  
  /**
   * Empty strings instead of nulls let toString and matches call length, indexOf and equals on
   * every field.
   */
  public Attribute() {
    this.name = "";
    this.namespaceUri = "";
    this.prefix = "";
    this.value = "";
  }

  public String getName() {

    return name;
  }
  
  public void setNamespaceUri(String namespaceUri) {
    this.namespaceUri = namespaceUri;
  }

  public String getPrefix() {

    return prefix;
  }

  public String getValue() {

    return value;
  }

  public boolean matches(String name) {
    
    // A colon after the first character marks a prefixed name: "x:id" is compared with prefix x
    // plus name id, while ":id" goes to the bare-name branch.
    if (name.indexOf(":") > 0) {
      return name.equals(this.prefix + ":" + this.name);
    } else {
      return (name.equals(this.name));
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    
    if (obj instanceof String) {
      return matches((String)obj);
    } else if (obj instanceof Attribute) {
      Attribute attr = (Attribute)obj;
      return namespaceUri.equals(attr.namespaceUri) && name.equals(attr.name);
    } else {
      return super.equals(obj);
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }


  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    // With an empty prefix no colon is written, e.g. name id and value 5 give id="5".
    if (prefix.length() > 0) {
      buffer.append(prefix + ":");
    }

    // Single quotes are chosen when the value contains a double quote at any position, including
    // the first character.
    int quote = (value.indexOf("\"") >= 0 ? '\'' : '"');

    // Add the value.
    buffer.append(name + "=" + (char) quote + value + (char) quote);

    return buffer.toString();
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    
    return super.clone();
  }
  
} // end of class
