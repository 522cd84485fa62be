/*
 * STAND-IN: replaces the scheduler's task store, which is outside code and not available here.
 * Only the members that NVSMTestSchedular calls, on an embedded H2 database under
 * <work>/scheduler/. Tables are created when missing; every statement takes its values as
 * parameters. A failed statement is logged.
 */
package com.cavisson.scheduler.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.simple.JSONObject;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class DBSchedulerStat
{
  private String className = "DBSchedulerStat";

  /**
   * Adds an enabled or disabled task and returns its new id, -1 when it cannot be stored.
   */
  public int addTask(String cron, String type, String endTime, String description, String status, String comments)
  {
    try (Connection con = getConnection();
         PreparedStatement ps = con.prepareStatement("INSERT INTO task (cron, type, end_time, description, status, comments) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
      setValues(ps, cron, type, endTime, description, status, comments);
      ps.executeUpdate();
      try (ResultSet rs = ps.getGeneratedKeys()) {
        rs.next();
        return rs.getInt(1);
      }
    } catch (SQLException e) {
      Log.errorLog(className, "addTask", "", "", "Cannot add task - " + e);
      return -1;
    }
  }

  public void updateTask(int taskId, String cron, String type, String endTime, String description, String status, String comments)
  {
    execute("UPDATE task SET cron = ?, type = ?, end_time = ?, description = ?, status = ?, comments = ? WHERE task_id = ?",
        cron, type, endTime, description, status, comments, taskId);
  }

  public void deleteTask(int taskId, String type)
  {
    execute("DELETE FROM task WHERE task_id = ? AND type = ?", taskId, type);
  }

  public void disableEnableTask(int taskId, String status)
  {
    execute("UPDATE task SET status = ? WHERE task_id = ?", status, taskId);
  }

  /**
   * Stores the report row of the task "taskid", with crqObj as JSON text.
   */
  public void insertNVReport(JSONObject report)
  {
    execute("INSERT INTO nv_report (report_type, format, data_time, mail, crq_obj, bucket, report_time, task_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
        reportValues(report));
  }

  public void updateNVReport(JSONObject report)
  {
    execute("UPDATE nv_report SET report_type = ?, format = ?, data_time = ?, mail = ?, crq_obj = ?, bucket = ?, report_time = ? WHERE task_id = ?",
        reportValues(report));
  }

  public void deleteTaskReport(int taskId)
  {
    execute("DELETE FROM nv_report WHERE task_id = ?", taskId);
  }

  /**
   * Runs the line with sh -c and logs its output and exit status.
   */
  public void executeShellCmd(String cmdLine) throws Exception
  {
    Process process = new ProcessBuilder("sh", "-c", cmdLine).redirectErrorStream(true).start();
    StringBuffer output = new StringBuffer();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      String line;
      while ((line = reader.readLine()) != null)
        output.append(line).append("\n");
    }
    Log.debugLogAlways(className, "executeShellCmd", "", "", "'" + cmdLine + "' exit status = " + process.waitFor() + ", output = " + output);
  }

  private Object[] reportValues(JSONObject report)
  {
    Object crqObj = report.get("crqObj");
    return new Object[] {report.get("reportType"), report.get("format"), report.get("dataTime"), report.get("mail"),
        crqObj == null ? null : ((JSONObject)crqObj).toJSONString(), report.get("bucket"), report.get("reporttime"), report.get("taskid")};
  }

  private void execute(String sql, Object... values)
  {
    try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
      setValues(ps, values);
      ps.executeUpdate();
    } catch (SQLException e) {
      Log.errorLog(className, "execute", "", "", "Cannot run '" + sql + "' - " + e);
    }
  }

  private void setValues(PreparedStatement ps, Object... values) throws SQLException
  {
    for (int i = 0; i < values.length; i++)
      ps.setObject(i + 1, values[i]);
  }

  private Connection getConnection() throws SQLException
  {
    Connection con = DriverManager.getConnection("jdbc:h2:" + new File(Config.getWorkPath(), "scheduler/scheduler").getAbsolutePath());
    try (Statement st = con.createStatement()) {
      st.execute("CREATE TABLE IF NOT EXISTS task (task_id INT AUTO_INCREMENT PRIMARY KEY, cron VARCHAR(255), type VARCHAR(64),"
          + " end_time VARCHAR(64), description VARCHAR(1024), status VARCHAR(32), comments VARCHAR(4096))");
      st.execute("CREATE TABLE IF NOT EXISTS nv_report (task_id INT PRIMARY KEY, report_type VARCHAR(64), format VARCHAR(1024),"
          + " data_time BIGINT, mail VARCHAR(1024), crq_obj VARCHAR(4096), bucket VARCHAR(255), report_time VARCHAR(64))");
    }
    return con;
  }
}
