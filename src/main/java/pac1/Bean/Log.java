/*
 * Writes timestamped debug and error lines to one shared log file under the work directory. Both
 * public methods ignore their two middle arguments.
 */
package pac1.Bean;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends "time|DEBUG|class|method|message" (or ERROR) lines to webapps/logs/debug.log in the work
 * directory. A line that cannot be written goes to standard error instead.
 */
public class Log
{
  public static void debugLogAlways(String className, String methodName, String unused1, String unused2, String msg)
  {
    write("DEBUG", className, methodName, msg);
  }

  public static void errorLog(String className, String methodName, String unused1, String unused2, String msg)
  {
    write("ERROR", className, methodName, msg);
  }

  /**
   * synchronized keeps lines from concurrent callers from interleaving. The file is opened and
   * closed for every line.
   */
  private static synchronized void write(String level, String className, String methodName, String msg)
  {
    StringBuffer line = new StringBuffer();
    line.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format(new Date())).append("|").append(level)
      .append("|").append(className).append("|").append(methodName).append("|").append(msg).append("\n");
    try (FileWriter fw = new FileWriter(Config.getWorkPath() + "/webapps/logs/debug.log", true)) {
      fw.write(line.toString());
    } catch (IOException e) {
      // The fallback covers only this line; the next call tries the file again.
      System.err.print(line);
    }
  }
}
