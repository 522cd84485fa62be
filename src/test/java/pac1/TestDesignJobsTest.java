/*
 * Exercises each job of the test-design module end to end against a work directory. The stores
 * involved are the test-management data file, the scenario conf, the task and report tables, the
 * activity log and the run-state file. Each test drives TestDesignUtility, or FileBean for
 * scenario edits. It then reads those stores back to check what the call left behind.
 */
package pac1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import pac1.Bean.FileBean;

/** One test a job, through TestDesignUtility and NVSMTestSchedular as the module joins them. */
class TestDesignJobsTest extends WorkDir
{
  /**
   * Activity log of test run 1, whose lines the schedule test counts before and after its call.
   */
  static final String ACTIVITY = "webapps/logs/TR1/nvsm_activity.log";
  /**
   * Profile folder of project p, subproject s, the project used throughout.
   */
  static final String PROFILES = "workspace/cavisson/system/p/s/scenario_profiles/";

  @Test
  void addStoresTestAndRegistersTask() throws Exception
  {
    // The start time's minute, hour, day and month become the cron fields after a leading 0, with
    // the year dropped. The new task id is stored back into the record.
    td.addTestMgmtData(array(record("T1", "20/12/2026 10:30", "Run Forever", "YES", "g1", "1_a_b")), msg);
    assertEquals("Test Details is Added successfully.", msg.toString());
    assertEquals(1L, ((JSONObject)td.getTestMgmtDataFromFile().get(0)).get("TaskId"));
    // With Active YES the task row is expected enabled, commented "about" plus the test name.
    assertEquals(List.of("1|0 30 10 20 12 *|TestDesign|0|Start At 20/12/2026 10:30|enabled|about T1"), rows("SELECT * FROM task"));
    // The report row links the same task id to the test name and a JSON object holding only
    // TestName.
    assertEquals(List.of("1|T1|{\"TestName\":\"T1\"}"), rows("SELECT task_id, format, crq_obj FROM nv_report"));
  }

  @Test
  void listReadsEveryRecord() throws Exception
  {
    // Seeds the data file directly rather than through add, so no task rows exist. The list keeps
    // file order.
    writeData(record("T1", "Immediately", "Run Forever", "YES", "", null), record("T2", "Immediately", "Run Forever", "NO", "", null));
    JSONArray arr = td.getTestMgmtDataFromFile();
    assertEquals(2, arr.size());
    assertEquals("T2", ((JSONObject)arr.get(1)).get("TestName"));
  }

  @Test
  void editReplacesRecordAndTask() throws Exception
  {
    td.addTestMgmtData(array(record("T1", "20/12/2026 10:30", "Run Forever", "YES", "g1", null)), new StringBuffer());
    JSONObject edited = record("T2", "21/12/2026 11:45", "Run Forever", "YES", "g1", null);
    // Edit finds the record by its old name, so a rename works. The task keeps id 1 while its cron
    // and comment follow the new start time and name.
    td.editTestMgmtData(array(edited), "T1", msg);
    assertEquals("Test Details is Edited successfully.", msg.toString());
    assertEquals("T2", ((JSONObject)td.getTestMgmtDataFromFile().get(0)).get("TestName"));
    assertEquals(List.of("1|0 45 11 21 12 *|about T2"), rows("SELECT task_id, cron, comments FROM task"));
    assertEquals(List.of("T2"), rows("SELECT format FROM nv_report"));

    // Switching to Immediately with Run Forever removes the task instead of updating it.
    td.editTestMgmtData(array(record("T2", "Immediately", "Run Forever", "YES", "g1", null)), "T2", msg);
    assertEquals(List.of(), rows("SELECT * FROM task"));
  }

  @Test
  void deleteRemovesTestItsRecordsAndTask() throws Exception
  {
    // The first test has a dated end time and so gets a task; T2, Immediately with Run Forever,
    // gets none.
    td.addTestMgmtData(array(record("My Test", "Immediately", "21/12/2026 10:30", "YES", "g1", null),
        record("T2", "Immediately", "Run Forever", "YES", "g1", null)), new StringBuffer());
    // Conf fields are space-separated, so the spaced name appears as the group "My.Test" under
    // several keywords, and delete has to map it.
    write(CONF, "SGRP My.Test g1 NA NVSM:p 1 u 1\nSGRP T2 g1 NA NVSM:p 1 u 1\nG_RBU My.Test ALL\nG_SESSION_PACING My.Test 2 0 1\n");
    td.deleteTestMgmtData(new FileBean("0", "admin"), "p/s/scn", "My Test", msg);
    assertEquals("Test Details is Deleted successfully.", msg.toString());
    // Only T2's SGRP line remains, so the deleted group's records go from every keyword, not just
    // SGRP, and the conf itself is rewritten.
    assertEquals("SGRP T2 g1 NA NVSM:p 1 u 1\n", read(CONF));
    assertEquals(1, td.getTestMgmtDataFromFile().size());
    // With the dated test deleted, no task or report row is left.
    assertEquals(List.of(), rows("SELECT * FROM task"));
    assertEquals(List.of(), rows("SELECT * FROM nv_report"));
  }

  @Test
  void disableChangesRecordAndTask() throws Exception
  {
    td.addTestMgmtData(array(record("T1", "Immediately", "21/12/2026 10:30", "YES", "g1", null)), new StringBuffer());
    // Disabling flips both Active in the record and the task status; re-enabling turns the task
    // back on.
    td.updateEnableDisableState("T1", "NO", msg);
    assertEquals("Test T1 is disabled successfully.", msg.toString());
    assertEquals("NO", ((JSONObject)td.getTestMgmtDataFromFile().get(0)).get("Active"));
    assertEquals(List.of("disabled"), rows("SELECT status FROM task"));
    td.updateEnableDisableState("T1", "YES", msg);
    assertEquals(List.of("enabled"), rows("SELECT status FROM task"));
  }

  @Test
  void activityLogHoldsFirstRecordOfAdd() throws Exception
  {
    // Two tests added in one call produce one activity entry, built from the first record.
    td.addTestMgmtData(array(record("T1", "Immediately", "Run Forever", "YES", "", null),
        record("T2", "Immediately", "Run Forever", "YES", "", null)), msg);
    JSONArray activity = td.getActivityLogData();
    assertEquals(1, activity.size());
    JSONObject entry = (JSONObject)activity.get(0);
    assertEquals(List.of("T1", "Add", "admin"), List.of(entry.get("TestName"), entry.get("Activity"), entry.get("user")));
  }

  @Test
  void applyWritesActiveTestsAndKeepsOtherKeywords() throws Exception
  {
    // Starts the conf with an unrelated keyword, a comment and a stale SGRP. The expected result
    // keeps STYPE but has neither the comment nor the old group.
    write(CONF, "STYPE MIXED\n# note\nSGRP Old g0 NA NVSM:x 1 u 1\n");
    // A plain test, a spaced name with two generators, and an inactive test.
    writeData(record("T1", "Immediately", "Run Forever", "YES", "g1", null),
        record("My Test", "Immediately", "Run Forever", "YES", "g1;g2", null),
        record("Off", "Immediately", "Run Forever", "NO", "g9", "1_a_b"));
    td.applyKeywordsInScenarioFile(new FileBean("0", "admin"), "p/s/scn", msg);
    // Compared as a set because line order comes from keyword sorting. Generators joined by ";"
    // become "," in SGRP and one NS_GENERATOR line each. The last SGRP field counts the
    // generators. The inactive test contributes no lines, not even its capture clips.
    assertEquals(Set.of("STYPE MIXED", "SGRP T1 g1 NA NVSM:p 1 http://localhost/ 1", "SGRP My.Test g1,g2 NA NVSM:p 1 http://localhost/ 2",
        "G_RBU T1 ALL 1 0 0 1 Chrome 0", "G_RBU My.Test ALL 1 0 0 1 Chrome 0", "G_SESSION_PACING T1 2 0 300000",
        "G_SESSION_PACING My.Test 2 0 300000", "G_RBU_HAR_TIMEOUT T1 60", "G_RBU_HAR_TIMEOUT My.Test 60", "NS_GENERATOR g1",
        "NS_GENERATOR g2", "G_RBU_BROWSER_SETTING ALL 1 /home/appuser/thirdparty/chrome/chrome_93"), Set.copyOf(read(CONF).lines().toList()));
    // Conf and the admin working copy end identical, so apply writes the working copy and copies
    // it over the conf.
    assertEquals(read(CONF), read("webapps/temp/admin/p/s/scn.conf"));
    JSONArray data = td.getTestMgmtDataFromFile();
    // Applied is Y for the active tests and N for the inactive one, in data-file order.
    assertEquals(List.of("Y", "Y", "N"), List.of(((JSONObject)data.get(0)).get("Applied"), ((JSONObject)data.get(1)).get("Applied"), ((JSONObject)data.get(2)).get("Applied")));
  }

  @Test
  void scheduleStatusChangeUpdatesRecordsAndRestarts() throws Exception
  {
    // Makes run 1 the configured run; its summary.top names p/s/scn, the scenario the scheduler
    // call is expected to change.
    write("etc/config.properties", "nde.testRunNum=1\n");
    write("webapps/logs/TR1/summary.top", "1|p/s/scn|admin\n");
    write(CONF, "STYPE MIXED\n");
    JSONObject spaced = record("My Test", "Immediately", "Run Forever", "YES", "g1", "2_a_b_c_d");
    writeData(record("T1", "Immediately", "Run Forever", "YES", "g1", null), spaced);
    // Apply first so the conf holds both tests, then change the stored data: T1 goes inactive and
    // My Test's timeout becomes 90.
    td.applyKeywordsInScenarioFile(new FileBean("0", "admin"), "p/s/scn", new StringBuffer());
    spaced.put("Timeout", "90");
    writeData(record("T1", "Immediately", "Run Forever", "NO", "g1", null), spaced);
    // Counted before the scheduler call so exactly one new activity line can be checked.
    int activityLines = read(ACTIVITY).split("\n").length;

    JSONArray status = (JSONArray)org.json.simple.JSONValue.parse("[{\"TestName\":\"T1\",\"Status\":\"enabled\",\"Operation\":\"Applied\"},"
        + "{\"TestName\":\"My Test\",\"Status\":\"enabled\",\"Operation\":\"Applied\"}]");
    // Built with test run -1 and user x, so the run and scenario must come from the files written
    // above.
    new TestDesignUtility("-1", "x").applyChangesFromSchedule(status, msg);

    List<String> conf = read(CONF).lines().toList();
    // The Applied status keeps T1 in the conf despite its stored NO. My Test picks up timeout 90
    // while T1 keeps 60.
    assertEquals(List.of("G_RBU My.Test ALL 1 0 0 1 Chrome 0", "G_RBU T1 ALL 1 0 0 1 Chrome 0"), conf.stream().filter(l -> l.startsWith("G_RBU ")).sorted().toList());
    assertEquals(List.of("G_RBU_HAR_TIMEOUT My.Test 90", "G_RBU_HAR_TIMEOUT T1 60"), conf.stream().filter(l -> l.startsWith("G_RBU_HAR_TIMEOUT")).sorted().toList());
    // "2_a_b_c_d" becomes the count followed by the underscore-separated parts.
    assertEquals(List.of("G_RBU_CAPTURE_CLIPS My.Test 2 a b c d"), conf.stream().filter(l -> l.startsWith("G_RBU_CAPTURE_CLIPS")).toList());
    assertEquals(2, conf.stream().filter(l -> l.startsWith("SGRP ")).count());
    // The scheduler path also adds the default settings profile line while keeping STYPE.
    assertTrue(conf.containsAll(List.of("NS_GENERATOR g1", "SCENARIO_SETTINGS_PROFILE default/default/nvsm.ssp", "STYPE MIXED")));
    String[] activity = read(ACTIVITY).split("\n");
    assertEquals(activityLines + 1, activity.length);
    // One activity line covers both tests, their names joined by a comma.
    assertTrue(activity[activity.length - 1].contains("\"TestName\":\"T1,My Test\""));
    // The enabled status writes T1's Active back to YES.
    assertEquals("YES", ((JSONObject)td.getTestMgmtDataFromFile().get(0)).get("Active"));
    // The call ends with a restart that records p/s/scn as running.
    assertEquals("1001 p/s/scn running\n", read(".test_run_state"));
  }

  @Test
  void restartStopsAndStartsScenario() throws Exception
  {
    write(".test_run_state", "1001 p/s/old running\n");
    // Restart stops the old scenario and starts the given one; the run number in the state file
    // goes up by one.
    String reply = td.restartTest("p/s/scn");
    assertTrue(reply.contains("fa-check'></i></span> Applied last configuration successfully."), reply);
    assertEquals("1002 p/s/scn running\n", read(".test_run_state"));

    // Without a configured limit, a stop that is still shown on the first poll is polled again
    write("bin/nsu_show_netstorm", "#!/bin/sh\necho >> \"$WORK_PATH/polls\"\n"
        + "[ $(wc -l < \"$WORK_PATH/polls\") -gt 1 ] && echo 'No test is running' || echo 'TestRun   Status    Owner'\n");
    // Made executable so it can be started in place of the bin/ command.
    new File(WORK, "bin/nsu_show_netstorm").setExecutable(true);
    td.restartTest("p/s/scn");
    // Two newline characters mean the restart polled exactly twice before seeing the stop.
    assertEquals(2, read("polls").length());
  }

  @Test
  void copyKeepsOrOverwritesBackup() throws Exception
  {
    write("a.conf", "one");
    String path = new File(WORK, "a.conf").getPath();
    // The backup is the path plus "_" plus the suffix. false keeps an existing backup, so "one"
    // survives the change to "two" until true replaces it.
    td.copyFiles(path, "bak", false);
    write("a.conf", "two");
    td.copyFiles(path, "bak", false);
    assertEquals("one", read("a.conf_bak"));
    td.copyFiles(path, "bak", true);
    assertEquals("two", read("a.conf_bak"));
  }

  @Test
  void profileProjectsListSubprojectFolders() throws Exception
  {
    write("workspace/cavisson/system/default/default/scenario_profiles/p1/s1/x.ssp", "");
    write("workspace/cavisson/system/default/default/scenario_profiles/p1/f", "");
    // Only folders count: p1 is listed as a project and s1 as its subproject, while the plain file
    // f is left out.
    assertEquals("{\"SUBPROJ_SSP_LIST\":[\"s1\"],\"PROJ_SSP_LIST\":[\"p1\"]}", td.getProjSubProjListSSP().toJSONString());
  }

  @Test
  void profilesOfProjectListFolders() throws Exception
  {
    write(PROFILES + "prof/a/x", "");
    write(PROFILES + "prof/f", "");
    // For "p/s/prof" the folders under p/s's scenario_profiles/prof are listed, so "a" appears and
    // the file "f" does not.
    assertEquals("{\"SUBPROJ_SSP_LIST\":[\"a\"]}", td.getSubProjListSSP("p/s/prof").toJSONString());
  }

  @Test
  void generatorFilesListDatFiles() throws Exception
  {
    write("etc/.netcloud/g1.dat", "");
    write("etc/.netcloud/g2.txt", "");
    // Only names ending in .dat are listed.
    assertEquals("{\"GEN_FILE_LIST\":[\"g1.dat\"]}", td.getGenFileNameList().toJSONString());
  }

  @Test
  void missingProfileFileIsCreated() throws Exception
  {
    // Only the profile folder exists beforehand; the call itself creates the named .ssp file.
    new File(WORK, PROFILES).mkdirs();
    td.isSSPFileExist("p/s/new.ssp");
    assertTrue(new File(WORK, PROFILES + "new.ssp").isFile());
  }

  @Test
  void mainRegistersFirstTestOfRun101135() throws Exception
  {
    // main with no arguments reads run 101135's data file. Minute 05 and hour 08 appear as 5 and 8
    // in the cron, without leading zeros.
    write("webapps/logs/TR101135/nvsm_test_details", record("M1", "24/12/2026 08:05", "Run Forever", "YES", "g1", null).toJSONString() + "\n");
    TestDesignUtility.main(new String[0]);
    assertEquals(List.of("0 5 8 24 12 *|M1"), rows("SELECT cron, format FROM task JOIN nv_report USING (task_id)"));
  }
}
