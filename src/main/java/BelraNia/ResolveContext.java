package BelraNia;

import java.util.List;

/**
 * What expressions are bound to before they are evaluated: the layout of the rows they read and
 * the parameters of the query. A named parameter (@name) takes the value of that name; a "?" marker
 * takes the value at its position among the markers of the statement text.
 */
public class ResolveContext {
  private final Schema schema;
  private final QueryParams params;
  private final List<TypedValue> markers;

  public ResolveContext(Schema schema, QueryParams params, List<TypedValue> markers) {
    this.schema = schema;
    this.params = params;
    this.markers = markers;
  }

  public Schema getSchema() {
    return schema;
  }

  /** The same parameters over rows of another layout. */
  public ResolveContext withSchema(Schema other) {
    return new ResolveContext(other, params, markers);
  }

  /** The parameter the marker stands for, or null when the query was given none for it. */
  public TypedValue2 getParameter(TypedValue marker) {
    if (params == null) {
      return null;
    }
    String name = marker.getName();
    if (name != null && !name.equals("?")) {
      String key = stripMarker(name);
      for (TypedValue2 p : params) {
        if (p.getName() != null && JsonUtil.equalsIgnoreCase(stripMarker(p.getName()), key)) {
          return p;
        }
      }
    }
    if (markers != null) {
      for (int i = 0; i < markers.size(); i++) {
        if (markers.get(i) == marker) {
          return i < params.size() ? params.get(i) : null;
        }
      }
    }
    return null;
  }

  private static String stripMarker(String name) {
    return name.startsWith("@") || name.startsWith(":") ? name.substring(1) : name;
  }
}
