/*
 * Looks up one dashboard setting, using the caller's default when the key or the file is absent.
 */
package pac1.Bean;

/**
 * Dashboard settings from etc/dashboard.properties in the work directory.
 */
public class DashboardConfigProperties
{
  public static String getKeyWordValue(String key, String defaultValue)
  {
    String value = Config.getValue("etc/dashboard.properties", key);
    return value == null ? defaultValue : value;
  }
}
