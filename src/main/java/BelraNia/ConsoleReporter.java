/*
 * Writes result items as text to the context's output stream. The default layout is a block of
 * sorted name : value lines per item; table mode gives one row of fixed-width columns, with a
 * header row printed before the first item. configure sets the layout and column width. report
 * builds each item into heading and line, appends them to buffer and writes the buffer at once. In
 * table mode the first item fixes the columns, and later items fill those same columns in order.
 */
package BelraNia;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleReporter implements ResultWriter
{
  /**
   * Column width in characters. configure may change it but never sets it below 10.
   */
  private int max_col_width = 20;
  /**
   * 0 selects the per-item list layout and 1 the table layout.
   */
  private int verbosity = 0;  
  private int nr_items = 0;
  /**
   * Column names chosen from the first item in table mode; null until then.
   */
  private Vector item_names = null; 
  private StringBuffer buffer = new StringBuffer();
  private int item_nr = 0;
  private String heading = "";
  private String line = "";
  
  /**
   * Sorts the item's attribute names before output. In list mode, only names that AttrParser knows
   * are printed.
   */
  private void appendRows(MetaAttributes d) {
    int i;
    Vector vector = d.matchNames((String) null, false);
    String[] elements = new String[vector.size()];
    for (i = 0; i < vector.size(); i++) {
      elements[i] = ((String) vector.elementAt(i));
    }
    Arrays.sort(elements);

    if (verbosity == 0) {
      line += "\n" + "  ##### Item " + item_nr + "#####" + "\n";
      for (i = 0; i < elements.length; i++) {
        String s = elements[i];
        AttrDef m = AttrParser.lookup(s);
        if (m != null)
          line += "\n" + pad(s) + " : " + joinValues(d.lookupVector(s, true));
      }
    } else {
      // On the first table item, columns are the known attributes whose prefix is not rss. If none
      // qualify, every attribute is used, labelled by its own name when it has no definition.
      if (item_names == null) {
        item_names = new Vector();
        for (i = 0; i < elements.length; i++) {
          String s = elements[i];
          AttrDef m = AttrParser.lookup(s);
          if ((m == null) || ((m.prefix != null) && (m.prefix.equals("rss"))))
            continue;
          item_names.add(s);
          heading += pad(m.label);
          line +=  pad(joinValues(d.lookupVector(s, true)));
          nr_items += 1;
        }
        if (nr_items == 0)
        {
          for (i = 0; i < elements.length; i++) {
            String s = elements[i];
            AttrDef m = AttrParser.lookup(s);
            item_names.add(s);
            heading += pad(m != null ? m.label : s);
            line +=  pad(joinValues(d.lookupVector(s, true)));
            nr_items += 1; 
          }
        }
        
      }
      else {
        // For later items, values are looked up by the first item's column names, so an attribute
        // missing from the first item is never shown.
        for (i = 0; i < item_names.size(); i++) {
          String s = (String) item_names.elementAt(i);
          line +=  pad(joinValues(d.lookupVector(s, true)));
        }
      }
    }
  }
  
  @Override
  public void report(ServiceContext sctv, MetaAttributes d) throws JsonException
  {
    nr_items = 0;
    item_nr += 1;
    heading = "";
    line = "";

    appendRows(d);
    // heading is filled only for the first item in table mode, so the header row appears once. In
    // list mode this adds an empty line before the first item.
    if (item_nr == 1) {
      buffer.append(heading + "\n");
    }
    buffer.append(line + "\n");
    writeOutput(sctv);
  }
  
  @Override
  public void flush(ServiceContext sctv) throws JsonException
  {
    writeOutput(sctv);
  }
  
  /**
   * The buffer is emptied after every write attempt that does not throw, so its text is discarded
   * when output is null.
   */
  private void writeOutput(ServiceContext sctv) throws JsonException {
    try {
      byte[] arrayOfByte = JsonUtil.toBytes(buffer.toString());
      if (sctv.output != null) {
        sctv.output.write(arrayOfByte);
        sctv.output.flush();
      }
      buffer = new StringBuffer();
    } catch (Exception e) {
      throw new JsonException("rsb:console_repsonse", 
        "Unable to write to the console." + "The write failed because of the following error." + ExceptionFormatter.format(e));
    }
  }
  
  /**
   * A null vector gives an empty string. A single value is returned unescaped. Several values are
   * joined with commas, each passed through AttrParser.escape with ',' and '/'.
   */
  private String joinValues(Vector paramVector)
  {
    String str = "";
    if (paramVector != null) {
      if (paramVector.size() == 1) {
        str = (String) paramVector.elementAt(0);
      } else {
        for (int i = 0; i < paramVector.size(); i++) {
          if (i != 0)
            str += ',';
          str += AttrParser.escape((String) paramVector.elementAt(i), new char[] { ',' }, '/');
        }
      }
    }
    return str;
  }
  
  /**
   * Example with width 20: a 25-character string is cut to 14 characters plus " ..." (18
   * characters), then given two spaces to reach 20. Padding goes on the right in list mode and on
   * the left in table mode.
   */
  private String pad(String paramString) {
    if (paramString.length() > max_col_width - 1) {
      paramString = paramString.substring(0, max_col_width - 6) + " ...";
    }
    while (max_col_width - paramString.length() > 0)
      if (verbosity == 0) {
        paramString += " ";
      } else {
        paramString = " " + paramString;
      }
    return paramString;
  }
  
  @Override
  public void handleError(ServiceContext sctv, JsonException e) throws JsonException {
    throw e;
  }
  
  @Override
  public void configure(ServiceContext sctv) throws JsonException {
    // If the width converts to 0, the current width is kept; any width below 10 is raised to 10.
    if (sctv.options.tableMode) {
      verbosity = 1;
    }
    String str = sctv.options.columnWidth;
    if (str != null) {
      int k = JsonUtil.toInt(str, 0);
      if (k != 0)
        max_col_width = k;
      if (max_col_width < 10) {
        max_col_width = 10;
      }
    }
  }
}
