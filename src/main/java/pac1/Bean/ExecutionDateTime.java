/*
 * Turns a formatted date into epoch milliseconds, with -1 standing for text that is not a date.
 */
package pac1.Bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ExecutionDateTime
{
  private static String className = "ExecutionDateTime";

  /**
   * Milliseconds of a date in the given pattern, read in timeZone or, when it is null, in the
   * machine's zone. -1 when the date does not parse.
   */
  public static long convertFormattedDateToMilliscond(String date, String pattern, String timeZone)
  {
    // SimpleDateFormat is lenient by default, so an out-of-range field such as day 32 rolls into
    // the next month instead of failing.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    if (timeZone != null)
      sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
    try {
      return sdf.parse(date).getTime();
    } catch (ParseException e) {
      Log.errorLog(className, "convertFormattedDateToMilliscond", "", "", "Date '" + date + "' does not match pattern '" + pattern + "' - " + e);
      return -1;
    }
  }
}
