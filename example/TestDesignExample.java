/*
 * Runs one call of the test-design module from the command line. args[0] picks the call. args[1]
 * and args[2] usually give the test run and user for TestDesignUtility, and later arguments feed
 * the call. Calls that report through strMsg have it printed after the switch; calls that return
 * data print their result directly.
 */
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

import pac1.TestDesignUtility;
import pac1.Bean.FileBean;

/**
 * Plays the module's callers, the front end's pages and the scheduler: takes a command word and
 * its arguments, makes the one call and prints the message buffer or what the call returns.
 * WORK_PATH names the work directory.
 */
public class TestDesignExample
{
  public static void main(String[] args) throws Exception
  {
    StringBuffer strMsg = new StringBuffer();
    // The utility is built from args[1] and args[2] whatever the command. For copy and profiles,
    // args[1] therefore also becomes the test run. Absent slots fall back to the defaults.
    TestDesignUtility td = new TestDesignUtility(args.length > 1 ? args[1] : "0", args.length > 2 ? args[2] : "netstorm");
    switch (args[0]) {
      case "add": td.addTestMgmtData(parse(args[3]), strMsg); break;
      case "list": System.out.println(td.getTestMgmtDataFromFile()); break;
      case "edit": td.editTestMgmtData(parse(args[4]), args[3], strMsg); break;
      case "delete": td.deleteTestMgmtData(new FileBean("0", args[2]), args[3], args[4], strMsg); break;
      case "state": td.updateEnableDisableState(args[3], args[4], strMsg); break;
      case "activity": System.out.println(td.getActivityLogData()); break;
      case "apply": td.applyKeywordsInScenarioFile(new FileBean("0", args[2]), args[3], strMsg); break;
      // Reads its JSON status array from args[1], not args[3], and runs on its own utility built
      // with test run "-1".
      case "schedule": new TestDesignUtility("-1", "netstorm").applyChangesFromSchedule(parse(args[1]), strMsg); break;
      case "restart": System.out.println(td.restartTest(args[2])); break;
      case "copy": td.copyFiles(args[1], args[2], Boolean.parseBoolean(args[3])); break;
      case "profiles": System.out.println(args.length > 1 ? td.getSubProjListSSP(args[1]) : td.getProjSubProjListSSP()); break;
      case "gen-files": System.out.println(td.getGenFileNameList()); break;
      case "ssp": td.isSSPFileExist(args[1]); break;
      default: System.out.println("Unknown command " + args[0]);
    }
    // Printed for every command, so commands that print a result are followed by an empty line.
    System.out.println(strMsg);
  }

  /**
   * The cast means JSON whose top level is an object fails with ClassCastException. Malformed text
   * throws ParseException out of main.
   */
  private static JSONArray parse(String json) throws Exception
  {
    return (JSONArray)new JSONParser().parse(json);
  }
}
