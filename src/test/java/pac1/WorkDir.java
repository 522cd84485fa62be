package pac1;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeEach;

/**
 * The tests' work directory (WORK_PATH, set by Surefire): emptied before each test, with the
 * stand-in commands from stubs/bin, test run TR1 and the scenario p/s/scn.
 */
abstract class WorkDir
{
  /**
   * Read once when the class loads; if WORK_PATH is unset this is null and reset fails at
   * Paths.get with a NullPointerException.
   */
  static final String WORK = System.getenv("WORK_PATH");
  static final String CONF = "workspace/cavisson/system/p/s/scenarios/scn.conf";

  TestDesignUtility td = new TestDesignUtility("1", "admin");
  StringBuffer msg = new StringBuffer();

  @BeforeEach
  void reset() throws IOException
  {
    Path work = Paths.get(WORK);
    if (Files.exists(work)) {
      try (Stream<Path> paths = Files.walk(work)) {
        // Reverse order puts every path ahead of its parent directory, because a parent is a
        // prefix of its children and sorts first, so directories are already empty when deleted; a
        // failed delete only returns false and is not reported.
        paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
    Files.createDirectories(work.resolve("webapps/logs/TR1"));
    Files.createDirectories(work.resolve("bin"));
    // stubs/bin is resolved against the process's working directory; Files.copy without
    // REPLACE_EXISTING would throw on an existing target, which cannot happen because bin was just
    // emptied.
    for (File cmd : new File("stubs/bin").listFiles())
      Files.copy(cmd.toPath(), work.resolve("bin/" + cmd.getName()));
  }

  static void write(String relPath, String content) throws IOException
  {
    Path path = Paths.get(WORK, relPath);
    // Creating the parents first lets tests write to nested paths that do not exist yet;
    // writeString then replaces any earlier content.
    Files.createDirectories(path.getParent());
    Files.writeString(path, content);
  }

  static String read(String relPath) throws IOException
  {
    return Files.readString(Paths.get(WORK, relPath));
  }

  /** Rows of a query on the scheduler stand-in's database, fields joined by "|". */
  static List<String> rows(String sql) throws SQLException
  {
    List<String> rows = new ArrayList<String>();
    try (Connection con = DriverManager.getConnection("jdbc:h2:" + new File(WORK, "scheduler/scheduler").getAbsolutePath());
         ResultSet rs = con.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuffer row = new StringBuffer(rs.getString(1));
        // Columns are joined in select order, so a row (1, 'Y') gives "1|Y"; a null in a later
        // column appears as "null".
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
          row.append("|").append(rs.getString(i));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  /**
   * Only the name, times, Active, Generators and RbuCapClip vary between records; Description is
   * derived from the name, and Applied is always "N".
   */
  static JSONObject record(String name, String startTime, String endTime, String active, String generators, String capClip)
  {
    JSONObject obj = new JSONObject();
    obj.put("TestName", name);
    obj.put("Description", "about " + name);
    obj.put("StartTime", startTime);
    obj.put("EndTime", endTime);
    obj.put("type", "Url");
    obj.put("Generators", generators);
    obj.put("ProfileDesc", "p");
    obj.put("ScriptAndUrl", "http://localhost/");
    obj.put("Schedule", "Every 5 Minute");
    obj.put("BrowserType", "Chrome");
    obj.put("LightHouse", "0");
    obj.put("Timeout", "60");
    obj.put("Active", active);
    obj.put("Applied", "N");
    obj.put("RbuCapClip", capClip);
    return obj;
  }

  static JSONArray array(JSONObject... records)
  {
    JSONArray arr = new JSONArray();
    for (JSONObject obj : records)
      arr.add(obj);
    return arr;
  }

  /** Writes the records as test run TR1's data file. */
  static void writeData(JSONObject... records) throws IOException
  {
    StringBuffer lines = new StringBuffer();
    for (JSONObject obj : records)
      lines.append(obj.toJSONString()).append("\n");
    write("webapps/logs/TR1/nvsm_test_details", lines.toString());
  }
}
