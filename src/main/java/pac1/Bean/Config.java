/*
 * Resolves paths under the work directory and looks up single keys in properties files there.
 * getValue(key) is the etc/config.properties shortcut for the two-argument form.
 */
package pac1.Bean;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The work directory is the WORK_PATH environment variable. Settings are read from
 * etc/config.properties at each call, since values such as the running test run change.
 */
public class Config
{
  private static String className = "Config";

  public static String getWorkPath()
  {
    return System.getenv("WORK_PATH");
  }

  public static String getValue(String key)
  {
    return getValue("etc/config.properties", key);
  }

  /**
   * Value of key in the properties file at relPath under the work directory, null when the key is
   * absent or the file cannot be read.
   */
  static String getValue(String relPath, String key)
  {
    Properties props = new Properties();
    // An absent or unreadable file is logged and leaves props empty, so the lookup returns null
    // rather than throwing.
    try (FileInputStream fis = new FileInputStream(getWorkPath() + "/" + relPath)) {
      props.load(fis);
    } catch (IOException e) {
      Log.errorLog(className, "getValue", "", "", "Cannot read " + relPath + " - " + e);
    }
    return props.getProperty(key);
  }
}
