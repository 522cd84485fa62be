/*
 * Small helpers that read a file into lines, split on a literal delimiter and name the controller
 * from the work directory.
 */
package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

public class rptUtilsBean
{
  private static String className = "rptUtilsBean";

  /**
   * The file's lines, or null when it cannot be read.
   */
  public static Vector readFileInVector(String filePath)
  {
    try {
      // readAllLines decodes as UTF-8, so bytes invalid in UTF-8 raise an IOException and also
      // yield null.
      return new Vector<String>(Files.readAllLines(new File(filePath).toPath()));
    } catch (IOException e) {
      Log.errorLog(className, "readFileInVector", "", "", "Cannot read file " + filePath + " - " + e);
      return null;
    }
  }

  /**
   * Splits on the literal delimiter and keeps empty fields, so "a||b" on "|" gives "a", "", "b".
   */
  public static String[] split(String str, String delim)
  {
    ArrayList<String> fields = new ArrayList<String>();
    int start = 0, end;
    // Unlike String.split, the delimiter is not a regular expression and trailing empty fields are
    // kept: "a|" gives "a" and "".
    while ((end = str.indexOf(delim, start)) != -1) {
      fields.add(str.substring(start, end));
      start = end + delim.length();
    }
    fields.add(str.substring(start));
    return fields.toArray(new String[0]);
  }

  /**
   * The controller instance, which is the name of the work directory ("/x/work" gives "work").
   */
  public static String getControllerSpecificInfo()
  {
    return new File(Config.getWorkPath()).getName();
  }
}
