/*
 * Checks the module's edge rules one at a time. It covers how start and end times decide whether a
 * task exists, how schedule text becomes pacing milliseconds, and how capture-clip text maps to
 * keywords. It also covers how scheduler operations and unknown test names are reported, and the
 * failure values of the helper classes.
 */
package pac1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

import pac1.Bean.CmdExec;
import pac1.Bean.ExecutionDateTime;
import pac1.Bean.FileBean;
import pac1.Bean.rptUtilsBean;

/** The rules, branches and error paths that the jobs rest on. */
class TestDesignRulesTest extends WorkDir
{
  @Test
  void immediateStartIsScheduledNowUnlessItRunsForever() throws Exception
  {
    // Taken before and after the call, so a minute rolling over during add still matches.
    String before = new SimpleDateFormat("m H d M").format(new Date());
    td.addTestMgmtData(array(record("T1", "Immediately", "31/12/2026 10:30", "YES", "", null)), msg);
    String after = new SimpleDateFormat("m H d M").format(new Date());
    assertTrue(List.of("0 " + before + " *", "0 " + after + " *").contains(rows("SELECT cron FROM task").get(0)));

    // Immediately with Run Forever gets TaskId -1 and no task row.
    td.addTestMgmtData(array(record("T2", "Immediately", "Run Forever", "YES", "", null)), msg);
    assertEquals(-1L, ((JSONObject)td.getTestMgmtDataFromFile().get(1)).get("TaskId"));
    assertEquals(1, rows("SELECT * FROM task").size());
  }

  @Test
  void scheduleUnitsGivePacingMillis()
  {
    // Value times unit: 5 minutes is 5*60*1000 = 300000. Text without a unit or without a number
    // gives 0.
    assertEquals(300000, td.getScheduleTimeInMillies("Every 5 Minute"));
    assertEquals(7200000, td.getScheduleTimeInMillies("Every 2 Hour"));
    assertEquals(259200000, td.getScheduleTimeInMillies("Every 3 Day"));
    assertEquals(0, td.getScheduleTimeInMillies("Every 5"));
    assertEquals(0, td.getScheduleTimeInMillies("Daily"));
  }

  @Test
  void capClipLayoutsAndGeneratorFields() throws Exception
  {
    // Count 1 with two fields and count 2 with four become G_RBU_CAPTURE_CLIPS. Count 3 with one
    // field becomes G_RBU_SETTINGS with the field alone.
    writeData(record("T1", "Immediately", "Run Forever", "YES", "g1;g2", "1_a_b"),
        record("T2", "Immediately", "Run Forever", "YES", "", "2_a_b_c_d"),
        record("T3", "Immediately", "Run Forever", "YES", "g3", "3_x"));
    td.applyKeywordsInScenarioFile(new FileBean("0", "admin"), "p/s/scn", msg);
    List<String> conf = read(CONF).lines().toList();
    // An empty generator list becomes NA in SGRP with a count of 1.
    assertTrue(conf.containsAll(List.of("G_RBU_CAPTURE_CLIPS T1 1 a b", "G_RBU_CAPTURE_CLIPS T2 2 a b c d", "G_RBU_SETTINGS T3 x",
        "SGRP T1 g1,g2 NA NVSM:p 1 http://localhost/ 2", "SGRP T2 NA NA NVSM:p 1 http://localhost/ 1")), conf.toString());
    assertEquals(3, conf.stream().filter(l -> l.startsWith("G_RBU_CAPTURE_CLIPS") || l.startsWith("G_RBU_SETTINGS")).count());

    writeData(record("T4", "Immediately", "Run Forever", "YES", "g1", "1_a"));
    td.applyKeywordsInScenarioFile(new FileBean("0", "admin"), "p/s/scn", msg);
    // "1_a", a field short for count 1, fails the whole apply.
    assertTrue(msg.toString().endsWith("ERROR - Error while applying tests."), msg.toString());
  }

  @Test
  void schedulerStopRemovesRecordsAndUnknownOperationIsReported() throws Exception
  {
    write("etc/config.properties", "nde.testRunNum=1\n");
    write("webapps/logs/TR1/summary.top", "1|p/s/scn|admin\n");
    write(CONF, "SGRP My.Test g1 NA NVSM:p 1 u 1\nG_RBU My.Test ALL\nSGRP T1 g1 NA NVSM:p 1 u 1\n");
    writeData(record("My Test", "Immediately", "Run Forever", "YES", "g1", null), record("T1", "Immediately", "Run Forever", "YES", "g1", null));
    // A Stopped operation removes every record of the dotted group and marks the test inactive.
    new TestDesignUtility("-1", "x").applyChangesFromSchedule((JSONArray)JSONValue.parse("[{\"TestName\":\"My Test\",\"Status\":\"disabled\",\"Operation\":\"Stopped\"}]"), msg);
    assertFalse(read(CONF).contains("My.Test"), read(CONF));
    assertEquals("NO", ((JSONObject)td.getTestMgmtDataFromFile().get(0)).get("Active"));

    // An operation other than Applied or Stopped is reported as already updated.
    new TestDesignUtility("-1", "x").applyChangesFromSchedule((JSONArray)JSONValue.parse("[{\"TestName\":\"T1\",\"Status\":\"enabled\",\"Operation\":\"Other\"}]"), msg);
    assertEquals("ERROR - Test is already updated.", msg.toString());
  }

  @Test
  void unknownNamesAndEmptyAddAreReported() throws Exception
  {
    writeData(record("T1", "Immediately", "Run Forever", "YES", "", null));
    td.addTestMgmtData(new JSONArray(), msg);
    assertTrue(msg.toString().endsWith("ERROR - while adding test."), msg.toString());
    // Edit, delete and state change report the same error for a name absent from the data file and
    // leave its one record untouched.
    for (String method : List.of("edit", "delete", "state")) {
      msg.setLength(0);
      if (method.equals("edit"))
        td.editTestMgmtData(array(record("X", "Immediately", "Run Forever", "YES", "", null)), "X", msg);
      else if (method.equals("delete"))
        td.deleteTestMgmtData(new FileBean("0", "admin"), "p/s/scn", "X", msg);
      else
        td.updateEnableDisableState("X", "NO", msg);
      assertTrue(msg.toString().endsWith("ERROR - Test 'X' is already deleted or updated by other user."), method + ": " + msg);
    }
    assertEquals(1, td.getTestMgmtDataFromFile().size());
  }

  @Test
  void failedStartIsReportedAsError()
  {
    // An empty scenario cannot start, so the reply is Scenario's failure markup followed by the
    // start error.
    String reply = td.restartTest("");
    assertTrue(reply.startsWith("<span class='btn btn-xs btn-danger m-right'><i class ='fa fa-times'></i></span> Error: no scenario is named"), reply);
  }

  @Test
  void invalidProfileNameIsRejected()
  {
    // A ".." profile name is refused with IOException, and a project path climbing with ".." lists
    // nothing.
    assertThrows(IOException.class, () -> td.isSSPFileExist("p/s/.."));
    assertEquals("{\"SUBPROJ_SSP_LIST\":[]}", td.getSubProjListSSP("p/../x").toJSONString());
  }

  @Test
  void dataLineThatDoesNotParseIsSkipped() throws Exception
  {
    // A line that is not JSON is skipped, so both valid records still load.
    write("webapps/logs/TR1/nvsm_test_details", "{\"TestName\":\"T1\"}\nnot json\n{\"TestName\":\"T2\"}\n");
    assertEquals(2, td.getTestMgmtDataFromFile().size());
  }

  @Test
  void ownCodeErrorPaths()
  {
    // Failure values: split keeps the empty middle field and ignores "/", an unreadable file gives
    // null, non-date text gives -1, an unknown bin/ command gives one Error line, and an absent
    // scenario gives empty Properties with an ERROR message.
    assertArrayEquals(new String[] {"a", "", "b/c"}, rptUtilsBean.split("a||b/c", "|"));
    assertNull(rptUtilsBean.readFileInVector(WORK + "/missing"));
    assertEquals(-1, ExecutionDateTime.convertFormattedDateToMilliscond("Run Forever", "dd/MM/yyyy HH:mm", null));
    Vector out = new CmdExec().getResultByCommand("no_such_command", "", 0, "u", null);
    assertEquals(1, out.size());
    assertTrue(out.get(0).toString().startsWith("Error"));
    StringBuffer err = new StringBuffer();
    assertTrue(new FileBean("0", "admin").getKeyValues("p/s/missing", err).isEmpty());
    assertTrue(err.toString().startsWith("ERROR - "));
  }
}
