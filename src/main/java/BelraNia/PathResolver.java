package BelraNia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Resolves the settings text of a driver URL. The text is either the settings themselves
 * (name=value pairs) or the path of a configuration file that holds them; a file is read and its
 * content returned, its lines joined as ';'-separated pairs.
 */
public class PathResolver {
  public static String resolve(String settings) throws Exception {
    if (settings == null) {
      return "";
    }
    String path = settings.trim();
    if (path.startsWith("file://")) {
      path = path.substring("file://".length());
    }
    if (path.length() > 0) {
      File file = new File(path);
      if (file.isFile()) {
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
          line = line.trim();
          if (line.length() == 0) {
            continue;
          }
          if (text.length() > 0) {
            text.append(';');
          }
          text.append(line);
        }
        return text.toString();
      }
    }
    return settings;
  }
}
