/*
 * Keeps the browser tests of one test run as one JSON object per line in a data file under that
 * run's log directory, and appends an audit line to an activity log beside it for each add, edit,
 * delete, enable, disable and apply. The edit, delete and enable/disable operations read the whole
 * data file, change the record whose TestName matches, call the shared scheduler unless the test
 * starts "Immediately" and ends "Run Forever", and rewrite the file. Applying turns every active
 * record into scenario keyword records (SGRP, G_RBU, G_SESSION_PACING and others) through
 * FileBean, saves the scenario and then marks each record applied or not. The scheduler path runs
 * init to resolve the current run and scenario, patches only the groups named in a status list,
 * updates the stored statuses and restarts the test. Most failures are reported by appending text
 * to a caller's StringBuffer rather than by throwing.
 */
package pac1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.DashboardConfigProperties;
import pac1.Bean.FileBean;
import pac1.Bean.Log;
import pac1.Bean.Scenario;
import pac1.Bean.TestAssetUtility;
import pac1.Bean.rptUtilsBean;

/**
 * Instances are bound to one test run number, which picks the directory of both files; init can
 * rebind it along with the user and scenario name.
 */
public class TestDesignUtility
{
  private String className = "TestDesignUtility";
  /**
   * scnFileName is set only by init, and updateKeysInScenFile reads it, so
   * applyChangesFromSchedule must run init before that method.
   */
  private String trNumber, userName, scnFileName;
  /**
   * writeTestMgmtDataInFile appends only when its mode equals APPEND_MODE; any other byte,
   * OVERWRITE_MODE included, truncates the file first.
   */
  byte APPEND_MODE = 0;
  byte OVERWRITE_MODE = 1;
  /**
   * Records keep "Active" as YES or NO and "Applied" as Y or N; every comparison in the class uses
   * these exact strings.
   */
  private String APPLIED_STATUS = "Y";
  private String NOT_APPLIED_STATUS = "N";
  private String ENABLE_STATUS = "YES";
  private String DISABLE_STATUS = "NO";
  /**
   * Both file names resolve under <work path>/webapps/logs/TR<trNumber>/ through the two path
   * helpers at the end of the class.
   */
  private String TEST_DATA_FILE_NAME = "nvsm_test_details" ;
  private String ACTIVITY_LOG_FILE_NAME = "nvsm_activity.log" ;
  private String SUMMARY_FILE = "summary.top";
  
  /**
   * The scheduler object is shared by all operations, and the task id it returns is stored in each
   * record's "TaskId" so later edits, deletes and enable/disable calls can find the task.
   */
  private NVSMTestSchedular nvsmTestSchObj = new NVSMTestSchedular();

  public TestDesignUtility(String trNumber, String userName) 
  {
    this.trNumber = trNumber;
    this.userName = userName;
  }

  /**
   * Each incoming record gets a TaskId before the batch is appended to the file, and only the
   * first record is written to the activity log. An empty array writes nothing; get(0) then
   * throws, and the catch appends the error text after the success text the write already added. A
   * record without StartTime or EndTime throws at the comparison and ends up in the same catch.
   */
  public void addTestMgmtData(JSONArray jsnArrForWrite, StringBuffer strMsg) 
  {
    Log.debugLogAlways(className, "addTestMgmtData", "", "", "Method called.");
    try {
      for(int j = 0; j < jsnArrForWrite.size(); j++) 
      {
        JSONObject objT = (JSONObject)jsnArrForWrite.get(j);

        // -1 marks a test with no scheduler task; delete and enable/disable test the same two
        // strings to skip the scheduler for such records.
        if ((objT.get("StartTime").toString()).equals("Immediately") && (objT.get("EndTime").toString()).equals("Run Forever")){
          objT.put("TaskId", -1);
        }else{
          // Add task in scheduler 
          objT.put("TaskId", nvsmTestSchObj.addTask(objT));
        }
      }

      // Appending keeps the existing lines; no check is made for a TestName already in the file.
      writeTestMgmtDataInFile(jsnArrForWrite, APPEND_MODE, strMsg, "Add");

      writeActivityLog((JSONObject)jsnArrForWrite.get(0), "Add");

      Log.debugLogAlways(className, "addTestMgmtData", "", "", "Method End. errMsg - " + strMsg.toString());
    }catch(Exception ex) {
      strMsg.append("ERROR - while adding test." );
      Log.errorLog(className, "addTestMgmtData", "", "", "Exception in adding Test."+ex);
    }
  }

  /**
   * Replaces the first stored record whose TestName equals oldTestName with the first element of
   * jsnArrForEdit, so a rename works by passing the new name inside the record. The activity line
   * is written before the scheduler is called or the file is rewritten, and an exception from
   * either of those still leaves that line in the log.
   */
  public void editTestMgmtData(JSONArray jsnArrForEdit, String oldTestName, StringBuffer strMsg) 
  {
    try {

      Log.debugLogAlways(className, "editTestMgmtData", "", "", "Method called. oldTestName - " + oldTestName);
      JSONArray jsnArrFromFile = getTestMgmtDataFromFile();
      boolean isChanged = false;
      for(int i = 0; i < jsnArrFromFile.size(); i++) {
        JSONObject jsonObjFromFile = (JSONObject)jsnArrFromFile.get(i);
        if(jsonObjFromFile.get("TestName").toString().equals(oldTestName)) 
        {
          JSONObject jsonObjForEdit = (JSONObject)jsnArrForEdit.get(0);
          writeActivityLog(jsonObjForEdit, "Edit");

          if ((jsonObjForEdit.get("StartTime").toString()).equals("Immediately") && (jsonObjForEdit.get("EndTime").toString()).equals("Run Forever")){
            // The stored test's task, if it has one, is no longer needed
            nvsmTestSchObj.deleteTask(jsonObjFromFile);
            jsonObjForEdit.put("TaskId", -1);
          }else{
            // Change task in scheduler
            jsonObjForEdit.put("TaskId", Integer.parseInt(jsonObjFromFile.get("TaskId").toString()));
            nvsmTestSchObj.editTask(jsonObjForEdit);
          }

          // The whole stored object is replaced, so any field absent from the edited record is
          // dropped from the file.
          jsnArrFromFile.set(i, jsonObjForEdit);
          isChanged = true;
          break;
        }
      }

      // Finding no match means the record was renamed or removed since the caller read it; the
      // file is left untouched in that case.
      if(isChanged){
        writeTestMgmtDataInFile(jsnArrFromFile, OVERWRITE_MODE, strMsg, "Edit");
      }else{
        strMsg.append("ERROR - Test '"+ oldTestName +"' is already deleted or updated by other user.");
      }

      Log.debugLogAlways(className, "editTestMgmtData", "", "", "Method End. errMsg - " + strMsg.toString());
    }catch(Exception ex) {
      strMsg.append("ERROR - Error while editing test.");
      Log.errorLog(className, "addTestMgmtData", "", "", "Exception in editing Test."+ex);
    }
  }

  /**
   * The scenario keywords are loaded before the search, but they are saved back only when a record
   * was found, so a missing test changes neither file.
   */
  public void deleteTestMgmtData(FileBean fileBeanObj, String scnFileName, String testName, StringBuffer strMsg) 
  {
    try {
      Properties props = fileBeanObj.getKeyValues(scnFileName, strMsg);
      Log.debugLogAlways(className, "deleteTestMgmtData","", "", "Method called. testName - "+ testName);
      JSONArray jsnArrFromFile = getTestMgmtDataFromFile();
      boolean isEffected = false;

      for(int i = 0; i < jsnArrFromFile.size(); i++) {
        JSONObject jOb = (JSONObject)jsnArrFromFile.get(i);

        if(jOb.get("TestName").toString().equals(testName)) 
        {
          writeActivityLog(jOb, "Delete");

          // The scheduler is called for every test that addTestMgmtData registered, i.e. unless the
          // start is "Immediately" and the end is "Run Forever".
          if (!((jOb.get("StartTime").toString()).equals("Immediately")) || !((jOb.get("EndTime").toString()).equals("Run Forever")))
            nvsmTestSchObj.deleteTask(jOb);

          // Delete entry from keyword file; its records carry the dotted name
          String tName = testName.replaceAll(" ",".");
          // Only the SGRP, G_SESSION_PACING and G_RBU records of the group are removed here; the
          // other RBU keywords of that group stay in the scenario.
          fileBeanObj.deleteKeywordRecords(props, "SGRP","0", tName);
          fileBeanObj.deleteKeywordRecords(props, "G_SESSION_PACING","0", tName);
          fileBeanObj.deleteKeywordRecords(props, "G_RBU","0", tName);
          isEffected = true;
          // Removing at i is only sound because the loop breaks right after; a second record with
          // the same name is left in place.
          jsnArrFromFile.remove(i);
          break;
        }
      }

      if(isEffected){
        fileBeanObj.updateKeyValue(props, scnFileName);
        fileBeanObj.copyHottoConf(scnFileName);
        // The state text is followed by "ed" in the message, so "Delet" reads as "Deleted".
        writeTestMgmtDataInFile(jsnArrFromFile, OVERWRITE_MODE, strMsg, "Delet");
      }else{
        strMsg.append("ERROR - Test '"+ testName +"' is already deleted or updated by other user.");
      }
      Log.debugLogAlways(className, "deleteTestMgmtData","", "", "Method End. errMsg - "+ strMsg.toString());
    }catch(Exception ex) {
      strMsg.append("ERROR - Error while deleting test.");
      Log.errorLog(className, "addTestMgmtData", "", "", "Exception in deleting Test."+ex);
    }
  }

  /**
   * Any isActive other than exactly "YES" disables the test, so "yes" or null-free garbage both
   * disable.
   */
  public void updateEnableDisableState(String testName, String isActive, StringBuffer strMsg) 
  {
    try {
      Log.debugLogAlways(className, "updateEnableDisableState","" ,"", "Method called. testName =" + testName + ", activeState = "+ isActive);
      JSONArray jsnArr = getTestMgmtDataFromFile();
      boolean isChanged = false;

      for(int i = 0; i < jsnArr.size(); i++) 
      {
        JSONObject jObTemp = (JSONObject)jsnArr.get(i);

        if(jObTemp.get("TestName").toString().equals(testName)) 
        {
          if (!isActive.equals(ENABLE_STATUS))
          {
            // Disable test
            if (!((jObTemp.get("StartTime").toString()).equals("Immediately")) || !((jObTemp.get("EndTime").toString()).equals("Run Forever")))
              nvsmTestSchObj.enableDisableTask(jObTemp, "disabled");
            // The Active flag is changed in the array read from the file, which is then rewritten
            // in full; Applied is not touched here and only changes on the next apply.
            jObTemp.put("Active", DISABLE_STATUS);

            writeActivityLog(jObTemp, "Disable");
            strMsg.append("Test "+ testName +" is disabled successfully.");
          } else {
            // Enable test
            if (!((jObTemp.get("StartTime").toString()).equals("Immediately")) || !((jObTemp.get("EndTime").toString()).equals("Run Forever")))
              nvsmTestSchObj.enableDisableTask(jObTemp, "enabled");
            jObTemp.put("Active", ENABLE_STATUS);

            writeActivityLog(jObTemp, "Enable");
            strMsg.append("Test "+ testName +" is enabled successfully.");
          }
          isChanged = true;
          break;
        }
      }

      if(isChanged) {
        // A throwaway buffer keeps the write's own success text out of strMsg, which already holds
        // the enabled or disabled message.
        writeTestMgmtDataInFile(jsnArr, OVERWRITE_MODE, new StringBuffer(), "Updat");
      }else{
        strMsg.append("ERROR - Test '"+ testName +"' is already deleted or updated by other user.");
      }

      Log.debugLogAlways(className, "updateEnableDisableState", "", "", "Method End. errMsg =" + strMsg.toString());
    }catch(Exception ex) {
      strMsg.append("ERROR - Error while updating test.");
      Log.errorLog(className, "addTestMgmtData", "", "", "Exception in updating Test."+ex);
    }
  }

  /**
   * Appends one JSON line holding TestName, Activity, a local MM/dd/yyyy HH:mm:ss time, the user
   * and Description. Only IO errors are caught here; a record lacking TestName or Description
   * throws a NullPointerException out to the caller.
   */
  private void writeActivityLog(JSONObject jsonObject, String activityMode)
  {
    Log.debugLogAlways(className, "writeActivityLog", "", "", "Method called. action ="+ activityMode);
    try {
      String filePath = getActivityLogFilePath();
      File f = new File(filePath);

      if(!f.exists()) {
        f.createNewFile();
      }

      FileOutputStream fos = new FileOutputStream(f, true);
      JSONObject jOb = new JSONObject();
      jOb.put("TestName",jsonObject.get("TestName").toString());
      jOb.put("Activity",activityMode);
      jOb.put("ActivityTime", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
      jOb.put("user", this.userName);
      jOb.put("Description", jsonObject.get("Description").toString());

      fos.write(jOb.toString().getBytes());
      fos.write("\n".getBytes());
      fos.close();

      Log.debugLogAlways(className, "writeActivityLog", "", "", "Method End.");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes each element's JSON text followed by a newline, so the file stays one record per line
   * for getTestMgmtDataFromFile. On success strMsg gets "Test Details is " + state + "ed
   * successfully.", e.g. "Edit" gives "Edited"; on an IO error it gets the error text instead.
   */
  public void writeTestMgmtDataInFile(JSONArray jarr, byte mode, StringBuffer strMsg, String state) 
  {
    Log.debugLogAlways(className, "writeTestMgmtDataInFile", "", "", "writingMode =" + mode + ",state =" + state);
    try 
    {
      String filePath = getTestDesignFilePath();
      Log.debugLogAlways(className, "writeTestMgmtDataInFile", "", "", "filePath =" + filePath);
      File f = new File(filePath);
      
      if(!f.exists()) 
      {
        Log.errorLog(className, "writeTestMgmtDataInFile", "", "", "file path = " + f.getAbsolutePath());
        f.createNewFile();
      }

      FileOutputStream fos;
      if(mode == APPEND_MODE) 
        fos = new FileOutputStream(f, true);
      else 
        fos = new FileOutputStream(f);

      try {
        for(int i = 0; i < jarr.size(); i++) 
        {
          fos.write(jarr.get(i).toString().getBytes());
          fos.write("\n".getBytes());
        }
      } finally {
        fos.close();
      }

      strMsg.append("Test Details is "+ state + "ed successfully." );
    } 
    catch (IOException e) 
    {
      strMsg.append("ERROR - in "+ state +" monitor design data");
      e.printStackTrace();
    }
  }

  /**
   * Returns one object per line and never null. A line that fails to parse is skipped, and the
   * records before and after it are returned.
   */
  public JSONArray getTestMgmtDataFromFile() {
    Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "Method called.");
    JSONArray jsnArr = new JSONArray();

    String filePath = getTestDesignFilePath();
    Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "filePath =" + filePath);

    try {
      // A null vector leaves the returned array empty, which callers then treat as "no tests".
      Vector vecMgmtData = rptUtilsBean.readFileInVector(filePath);

      JSONObject jsonObj = null;
      JSONParser jsonParser = new JSONParser();
      if (vecMgmtData != null) {
        System.out.println("vecMgmtData =" + vecMgmtData.size());
        for (int i = 0; i < vecMgmtData.size(); i++) {
          try {
            // A line that is valid JSON but not an object fails the cast, and the inner catch
            // skips it like a parse error.
            jsonObj = (JSONObject) jsonParser.parse(vecMgmtData.get(i).toString());
            jsnArr.add(jsonObj);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        System.out.println("ERROR in getting data");
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
    Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "Method End.");
    return jsnArr;
  }

  /**
   * Unlike getTestMgmtDataFromFile there is no per-line catch, so the first unreadable line stops
   * the loop and only the lines read before it are returned.
   */
  public JSONArray getActivityLogData() {
    Log.debugLogAlways(className, "getActivityLogData", "", "", "Method called.");
    JSONArray jsnArr = new JSONArray();

    String filePath = getActivityLogFilePath();
    Log.debugLogAlways(className, "getActivityLogData", "", "", "filePath =" + filePath);

    try {
      Vector vecMgmtData = rptUtilsBean.readFileInVector(filePath);

      JSONObject jsonObj = null;
      JSONParser jsonParser = new JSONParser();

      if (vecMgmtData != null) {
        System.out.println("vecMgmtData =" + vecMgmtData.size());
        for (int i = 0; i < vecMgmtData.size(); i++) {
          jsonObj = (JSONObject) jsonParser.parse(vecMgmtData.get(i).toString());
          jsnArr.add(jsonObj);
        }
      } else {
        System.out.println("ERROR in getting data");
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
    Log.debugLogAlways(className, "getActivityLogData", "", "", "Method End.");
    return jsnArr;
  }

  /**
   * Rebuilds the scenario's test keywords from scratch: clears eight keywords, adds records for
   * each active test, adds one NS_GENERATOR per distinct generator and the browser setting, saves
   * and copies the scenario, then marks each record applied or not. Inactive tests get no records,
   * so disabling a test and re-applying removes it from the scenario.
   */
  public void applyKeywordsInScenarioFile(FileBean fileBeanObj, String scenarioFileName, StringBuffer strMsg) 
  {
    Log.debugLogAlways(className, "applyKeywordsInScenarioFile", "", "", "Method called. scenrioFileName = "+ scenarioFileName);
    try 
    {
      JSONArray arrTData = getTestMgmtDataFromFile();

      // getTestMgmtDataFromFile never returns null, so this branch always runs, even for an empty
      // file, which then leaves all eight keywords cleared.
      if(arrTData != null) 
      {
        String sgrpValue = "";
        Set<String> rbu_generator = new HashSet<String>();
        System.out.println("arrRecordFields = " + scenarioFileName);
        Properties props = fileBeanObj.getKeyValues(scenarioFileName, strMsg);

        // clear keyword values
        fileBeanObj.clearKeywordValue(props, "NS_GENERATOR");
        fileBeanObj.clearKeywordValue(props, "SGRP");
        fileBeanObj.clearKeywordValue(props, "G_SESSION_PACING");
        fileBeanObj.clearKeywordValue(props, "G_RBU");
        fileBeanObj.clearKeywordValue(props, "G_RBU_CAPTURE_CLIPS");
        fileBeanObj.clearKeywordValue(props, "G_RBU_SETTINGS");
        fileBeanObj.clearKeywordValue(props, "G_RBU_HAR_TIMEOUT");

        fileBeanObj.clearKeywordValue(props, "G_RBU_BROWSER_SETTING");

        for(int j = 0; j < arrTData.size(); j++) 
        {
          JSONObject jObTVal = (JSONObject)arrTData.get(j);
          // Script mode is "1 " for a "Url" test and "0 " for anything else; the trailing space
          // separates it from ScriptAndUrl in SGRP.
          String type = "0 ";
          if(jObTVal.get("type").toString().equals("Url"))
            type = "1 ";

          // Generators are ";"-separated: "g1;g2" gives genName "g1,g2" and a count of 2. An empty
          // value splits to one empty token, so genName becomes "NA" while the count written at
          // the end of SGRP is still 1.
          String[] generatorsName = jObTVal.get("Generators").toString().split(";");
          String genName = "NA";
          for(int l = 0; l < generatorsName.length; l++) 
          {
            // Only active tests feed the set, and the HashSet drops duplicates, so a generator
            // used by three tests yields one NS_GENERATOR record, in no fixed order.
            if(jObTVal.get("Active").toString().equals(ENABLE_STATUS) && generatorsName[l].length() > 0)
              rbu_generator.add(generatorsName[l]);

            if(l == 0)
              genName = generatorsName[l];
            else
              genName = genName + "," + generatorsName[l]; 
          }

          // if no generators selected
          if(genName.length() == 0){
            genName = "NA";
          }

          String testName = jObTVal.get("TestName").toString().replaceAll(" ",".");
          // Spaces in the name become dots so the name is one token. For "My Test", generators
          // "g1;g2", ProfileDesc "P", type "Url" and ScriptAndUrl "S" the value is "My.Test g1,g2
          // NA NVSM:P 1 S 2".
          sgrpValue = testName + " " + genName + " NA "
            + "NVSM:" + jObTVal.get("ProfileDesc").toString() + " "
            + type + jObTVal.get("ScriptAndUrl").toString() + " " + generatorsName.length;

          // Format SGRP: <SourceIP> <LoadGroupName> <ScenarioListName> <ScenarioName> <Scriptmode> <Gen_ips> <is_percent> 
          // Format G_RBU: <test> <Browser Proxy (Optional)> <Idle time> <useXvfb> <NoScriptLog> <enableTsCorrelation> <ScriptName> <BrowserType> <LightHouse>

          // Test01 ALL 1000 1 0 0 Chrome 0

          // Format G_SESSION_PACING: <Type> <Pacing Id> <value>
          String sessionPacingValue = "2 0 " 
            + getScheduleTimeInMillies(jObTVal.get("Schedule").toString()); 

          // With BrowserType "Chrome" and LightHouse "0" this gives "My.Test ALL 1 0 0 1 Chrome
          // 0". The pacing value above is prefixed with the dotted name further down, so Schedule
          // "Every 5 Minute" becomes "My.Test 2 0 300000".
          String rbuValue = testName + " ALL 1 0 0 1 "  
            + jObTVal.get("BrowserType").toString() + " "  
            + jObTVal.get("LightHouse").toString(); 

          // Timeout is copied as stored, e.g. "My.Test 30".
          String harTimeout = testName + " "  
            + jObTVal.get("Timeout").toString();

          String capClips = "";
          String G_RBU_SETTINGS = "";
          // $<TestName> <Normal JSON Flag> <Number of Retries> <Failure Text> <Header Size Check (in KBytes)> <Content Size Check (in KBytes)> <JSON Size Check (in KBytes)> <Harvest Size Check (in KBytes)>
          if(jObTVal.get("RbuCapClip") != null) {
            // RbuCapClip is "_"-separated, and the first token picks the layout. "1" uses tokens
            // 1-2, "2" uses tokens 1-4, and "3" uses only token 1, for G_RBU_SETTINGS. Fewer
            // tokens than the layout needs throws, and the outer catch then reports an error and
            // abandons the whole apply before anything is saved.
            String[] retVal = jObTVal.get("RbuCapClip").toString().split("_");

            // For RbuCapClip "1_5_10" capClips is "My.Test 1 5 10"; a first token other than 1, 2
            // or 3 leaves both strings empty and no clip or settings record is written.
            if(retVal[0].equals("1")) //  custom script
              capClips = testName + " " + retVal[0] + " " + retVal[1] + " " + retVal[2]; 
            else if(retVal[0].equals("2")) // click script
              capClips = testName + " " + retVal[0] + " "  + retVal[1] + " " + retVal[2] 
                + " " + retVal[3] + " " + retVal[4]; 
            else if(retVal[0].equals("3")) // click script | threshold
              G_RBU_SETTINGS = testName + " " + retVal[1]; 
          }
          //G_RBU_CUSTOMIZATION - click script             : <Testname> <Click/Custom Script flag> <Normal JSON Flag> <Number of Retries> <Failure Text>
          //G_RBU_CUSTOMIZATION_THRESHOLD - threshold      : <Testname> <Enable/Disable(Y/N) harvest size> <Harvest Size to Capture> <Enable/Disable(Y/N) content size> <Content Size to Capture> <Enable/Disable(Y/N) header size> <Header Size to Capture> <Enable/Disable(Y/N) json size> <JSON Size to Capture>
          //G_RBU_CUSTOMIZATION_SETTINGS - normal settings : <Testname> <Normal Script/Normal JSON Flag>

          if(testName != null && !testName.equals("")) // prefix pacing value with the group name
            sessionPacingValue = testName + " " + sessionPacingValue;
          else 
            sessionPacingValue = (String)jObTVal.get("value");

          // Format G_RBU_CAPTURE_CLIPS - <Testname> <Priority> <Idle Time> <Timeout (in Minutes)> 
          if(jObTVal.get("Active").toString().equals(ENABLE_STATUS))
          {
            // Values are built for every test but written only for active ones. The dotted name is
            // never empty here unless TestName is "", in which case the record's raw "value" field
            // is used as the pacing value.
            fileBeanObj.addKeywordRecord(props, "SGRP", sgrpValue);
            fileBeanObj.addKeywordRecord(props, "G_RBU", rbuValue);
            fileBeanObj.addKeywordRecord(props, "G_SESSION_PACING", sessionPacingValue);
            fileBeanObj.addKeywordRecord(props, "G_RBU_HAR_TIMEOUT", harTimeout);

            // Only one of the two can be non-empty, since the first RbuCapClip token picks one
            // branch.
            if(capClips.length() != 0)
              fileBeanObj.addKeywordRecord(props, "G_RBU_CAPTURE_CLIPS", capClips);
            else if(G_RBU_SETTINGS.length() != 0)
              fileBeanObj.addKeywordRecord(props, "G_RBU_SETTINGS", G_RBU_SETTINGS);
          }
        }

        // fill generators after checking loop
        Object[] genNames = rbu_generator.toArray();
        // NS_GENERATOR records use the four-argument overload with an empty second argument and
        // the generator name as the value.
        for(int i = 0; i < genNames.length; i++) 
          fileBeanObj.addKeywordRecord(props,"NS_GENERATOR","",genNames[i].toString());

        //G_RBU_BROWSER_SETTING values
        fileBeanObj.addKeywordRecord(props, "G_RBU_BROWSER_SETTING", "", "ALL 1 " +"/home/appuser/thirdparty/chrome/chrome_93");

        // Saving comes before copyHottoConf and before the Applied flags are written, so an
        // exception in any earlier step leaves the data file's Applied flags as they were.
        fileBeanObj.updateKeyValue(props, scenarioFileName);
        fileBeanObj.copyHottoConf(scenarioFileName);
        updateAppliedStatus(arrTData, strMsg);
      }
    }catch(Exception e) {
      strMsg.append("ERROR - Error while applying tests.");
      e.printStackTrace();
    }
  }

  /**
   * Sets Applied to Y for every active record and N for the rest, rewrites the whole file and logs
   * one "Apply" activity naming the applied tests joined by commas, e.g. "A,B". With no active
   * tests the logged name is empty.
   */
  public void updateAppliedStatus(JSONArray arrTData, StringBuffer strMsg) {
    try 
    {
      String appliedTName = "";
      for(int i = 0; i < arrTData.size(); i++) 
      {
        JSONObject jOb = (JSONObject)arrTData.get(i);
        if(jOb.get("Active").toString().equals(ENABLE_STATUS)) 
        {
          jOb.put("Applied", APPLIED_STATUS);
          if(appliedTName.equals("")) 
            appliedTName = (String)jOb.get("TestName");
          else 
            appliedTName = appliedTName + "," + jOb.get("TestName");
        } else {
          jOb.put("Applied", NOT_APPLIED_STATUS);
        }
      }

      writeTestMgmtDataInFile(arrTData, OVERWRITE_MODE, strMsg, "Apply");

      // Write activity update log 
      JSONObject jOb = new JSONObject();
      jOb.put("TestName",appliedTName);
      jOb.put("Description","Tests applied in scenario.");
      writeActivityLog(jOb,"Apply");
    } catch(Exception ex) {
      Log.errorLog(className, "updateAppliedStatus", "", "", "Exception in update applied status.");
      ex.printStackTrace();
    }
  }

  /**
   * Updates only the groups named in the scheduler status list, in the scenario named by
   * scnFileName. Records are matched per group by the dotted TestName ("My Test" is "My.Test"), as
   * applyKeywordsInScenarioFile writes them. The values are built without the name, which
   * updateGroupBasedKeywordFields puts in front.
   */
  private boolean updateKeysInScenFile(JSONArray arrTStatus, JSONArray arrTData) {
    try 
    {
      Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Method called.");
      // userName here is "netstorm" once init found a valid run; the scenario named by scnFileName
      // is loaded once and saved once after all status entries.
      FileBean fileBeanObj = new FileBean("0", userName);
      Properties props = fileBeanObj.getKeyValues(scnFileName, new StringBuffer());

      Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "TS size - "+arrTStatus.size()+", normal arr - "+arrTData.size());

      for(int i = 0; i < arrTStatus.size(); i++) 
      {
        JSONObject jsonT = (JSONObject)arrTStatus.get(i);
        // A status entry missing TestName, Status or Operation throws here, the outer catch
        // returns false and nothing is saved, so applyChangesFromSchedule also skips the status
        // change and restart.
        String testName = jsonT.get("TestName").toString();
        String testStatus = jsonT.get("Status").toString();
        String testApplyStatus = jsonT.get("Operation").toString();
        ArrayList<String> rbu_generator_list = new ArrayList<String>();

        if(testName != null && testStatus != null && testApplyStatus != null) {
          for(int j = 0; j < arrTData.size(); j++) 
          {
            try {
              JSONObject jObTVal = (JSONObject)arrTData.get(j);

              Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Test Name ="+testName+", Test Status ="+testStatus+", Test Apply Status ="+testApplyStatus);
              // Only status entries with Operation "Applied" or "Stopped" match a record; any
              // other Operation changes nothing in the scenario.
              if(testApplyStatus.equals("Applied") && !testName.equals("") && jObTVal.get("TestName").toString().equals(testName))
              {
                String temp_type = "0 ";
                if(jObTVal.get("type").toString().equals("Url"))
                  temp_type = "1 ";

                // Generators are split as in applyKeywordsInScenarioFile, but here they are
                // collected whatever the record's Active flag is.
                String[] generators = jObTVal.get("Generators").toString().split(";");
                String sgrpGen = "NA";
                for(int k = 0; k < generators.length; k++) 
                {
                  if(generators[k].length() > 0) {
                    rbu_generator_list.add(generators[k]);
                  }

                  if(k == 0)
                    sgrpGen = generators[k];
                  else
                    sgrpGen = sgrpGen + "," + generators[k]; 
                }

                // if no generators selected
                if(sgrpGen.length() == 0){
                  sgrpGen = "NA";
                }

                String tName = jObTVal.get("TestName").toString().replaceAll(" ",".");
                // Format: <Load Group Name> <Scenario List Name> <Scenario Name> <Scriptmode> <Gen_ips> <is_percent>
                String sgrpValue =  sgrpGen + " NA "
                            + "NVSM:" + jObTVal.get("ProfileDesc").toString() + " "
                            + temp_type + jObTVal.get("ScriptAndUrl").toString() + " " + generators.length;

                // G_RBU <ALL> 1000 0 0 0 Chrome 0
                String rbuValue = "ALL 1 0 0 1 "
                            + jObTVal.get("BrowserType").toString() + " "
                            + jObTVal.get("LightHouse").toString();

                // Format: <Load <Type> <Pacing Id> <value> 
                String sessionPacingValue = "2 0 " + getScheduleTimeInMillies(jObTVal.get("Schedule").toString());  

                String harTimeout = jObTVal.get("Timeout").toString();
                
                String capClips = "";
                String G_RBU_SETTINGS = "";
                // $<TestName> <Normal JSON Flag> <Number of Retries> <Failure Text> <Header Size Check (in KBytes)> <Content Size Check (in KBytes)> <JSON Size Check (in KBytes)> <Harvest Size Check (in KBytes)>
               
                if(jObTVal.get("RbuCapClip") != null) {
                  // An RbuCapClip with too few tokens throws before any update call; the inner
                  // catch logs it and moves to the next data record, so that group's keywords stay
                  // as they were.
                  String[] retVal = jObTVal.get("RbuCapClip").toString().split("_");

                if(retVal[0].equals("1")) // Customize for threshold settings 
                  capClips = " " + retVal[0] + " " + retVal[1] + " " + retVal[2]; 
                else if(retVal[0].equals("2")) //for script
                  capClips = " " + retVal[0] + " "  + retVal[1] + " " + retVal[2] 
                    + " " + retVal[3] + " " + retVal[4]; 
                else if(retVal[0].equals("3")) // for normal setting
                  G_RBU_SETTINGS = " " + retVal[1]; 
              }
              //G_RBU_CUSTOMIZATION - click script             : <Testname> <Click/Custom Script flag> <Normal JSON Flag> <Number of Retries> <Failure Text>
              //G_RBU_CUSTOMIZATION_THRESHOLD - threshold      : <Testname> <Enable/Disable(Y/N) harvest size> <Harvest Size to Capture> <Enable/Disable(Y/N) content size> <Content Size to Capture> <Enable/Disable(Y/N) header size> <Header Size to Capture> <Enable/Disable(Y/N) json size> <JSON Size to Capture>
              //G_RBU_CUSTOMIZATION_SETTINGS - normal settings : <Testname> <Normal Script/Normal JSON Flag>

                // update value by accepted value
                if(tName == null || tName.equals("")) 
                  sessionPacingValue = (String)jObTVal.get("value");

               // Test01 ALL 1000 1 0 0 Chrome 0

                Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "SGRP - "+sgrpValue+"\n G_SESSION_PACING - "+sessionPacingValue
                    +"\n G_RBU - "+rbuValue +"\n gen list = "+rbu_generator_list.toString());

                // Each call matches the group by the dotted name, so a record whose name changed
                // after its last apply finds no existing record to update.
                fileBeanObj.updateGroupBasedKeywordFields(props,"SGRP",sgrpValue, tName);
                fileBeanObj.updateGroupBasedKeywordFields(props,"G_SESSION_PACING",sessionPacingValue, tName);
                fileBeanObj.updateGroupBasedKeywordFields(props,"G_RBU",rbuValue, tName);

                fileBeanObj.updateGroupBasedKeywordFields(props,"G_RBU_HAR_TIMEOUT",harTimeout, tName);
                if(capClips.length() != 0)
                  fileBeanObj.updateGroupBasedKeywordFields(props, "G_RBU_CAPTURE_CLIPS", capClips, tName);

                if(G_RBU_SETTINGS.length() != 0)
                  fileBeanObj.updateGroupBasedKeywordFields(props, "G_RBU_SETTINGS", G_RBU_SETTINGS, tName);

                // Add the generators
                for(int k = 0; k < rbu_generator_list.size(); k++) 
                  fileBeanObj.updateGroupBasedKeywordFields(props,"NS_GENERATOR","",rbu_generator_list.get(k));
                // Only the first data record with the matching name is used for each status entry.
                break;
              } else if(testApplyStatus.equals("Stopped") && !testName.equals("") && jObTVal.get("TestName").toString().equals(testName))  {

                // delete keywords recored for same group
                String tName = testName.replaceAll(" ",".");
                // Stopping removes five group keywords, two more than deleteTestMgmtData removes,
                // but leaves G_RBU_HAR_TIMEOUT in place.
                fileBeanObj.deleteKeywordRecords(props, "SGRP","0",tName);
                fileBeanObj.deleteKeywordRecords(props, "G_SESSION_PACING","0",tName);
                fileBeanObj.deleteKeywordRecords(props, "G_RBU","0",tName);
                fileBeanObj.deleteKeywordRecords(props, "G_RBU_CAPTURE_CLIPS","0",tName);
                fileBeanObj.deleteKeywordRecords(props, "G_RBU_SETTINGS","0",tName);

                // Generators not removed from kt file so will not delete them here
                break;
              }
            }catch(Exception ex) {
              Log.errorLog(className, "updateKeysInScenFile", "", "", "Test Name = "+ testName+", Exception - "+ex);
              ex.printStackTrace();
            }
          }
        }else{
          Log.errorLog(className, "updateKeysInScenFile", "", "", "Test Name = "+ testName+", Test Status = "+testStatus+", Test Apply Status = "+testApplyStatus);
        }
      }

      // The scenario is saved and copied even when no status entry matched, and the method still
      // returns true.
      fileBeanObj.updateKeyValue(props, scnFileName);
      fileBeanObj.copyHottoConf(scnFileName);
      Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Method end. + scnFileName - "+ scnFileName);
      return true;
    }catch(Exception ex) {
      Log.errorLog(className, "updateKeysInScenFile","" ,"", "Exception - " + ex);
      return false;
    }
  }

  /**
   * Order matters: init sets the run number, user and scenario, the data file is read from that
   * run's directory, the scenario is patched, the stored statuses are updated, and the test is
   * restarted. When the scenario update fails, statuses and the running test are left alone;
   * restartTest's message is not added to strMsg.
   */
  public void applyChangesFromSchedule(JSONArray arrTStatus, StringBuffer strMsg) 
  {
    Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "Method called. arrTStatus - "+ arrTStatus.toJSONString());
    init();
    JSONArray arr = getTestMgmtDataFromFile();
    if(updateKeysInScenFile(arrTStatus, arr)) {
      changeTestStatusAfterSchedule(arrTStatus, arr, strMsg);
      Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "changes applied successfully. Going to restart test.");
      restartTest(scnFileName);
    }
    Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "Method ecd. strMsg - " + strMsg.toString());
  }

  /**
   * isChanged and tName gather all status entries. The file is rewritten and one activity entry is
   * logged after the loop, so entries A then B log "A,B" once.
   */
  public void changeTestStatusAfterSchedule(JSONArray arrTStatus, JSONArray arrTData, StringBuffer strMsg)
  {
    try 
    {
      Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "Method called.");
      boolean isChanged = false;
      String tName = "";

      for(int i = 0; i < arrTStatus.size(); i++) 
      {
        JSONObject jsonT = (JSONObject)arrTStatus.get(i);
        String testName = jsonT.get("TestName").toString();
        String testStatus = jsonT.get("Status").toString();
        String testApplyStatus = jsonT.get("Operation").toString();

        for(int j = 0; j < arrTData.size(); j++) 
        {
          JSONObject jObTVal = (JSONObject)arrTData.get(j);

          // The name is collected for every matching record, even when the status combination
          // below leaves that record unchanged.
          if(!testName.equals("") && jObTVal.get("TestName").toString().equals(testName)) 
          {
              if(tName.equals(""))
                tName = tName + testName;
              else 
                tName = tName + "," + testName;

              // "enabled" with "Applied" sets YES/Y. "Stopped" sets NO/N whatever the status is.
              // Any other combination leaves the record untouched and does not set isChanged.
              if(testStatus != null && testApplyStatus != null && testStatus.equals("enabled") && testApplyStatus.equals("Applied")){
                jObTVal.put("Active",ENABLE_STATUS);
                jObTVal.put("Applied",APPLIED_STATUS);
                isChanged = true;
              }else if(testStatus != null && testApplyStatus != null && testApplyStatus.equals("Stopped")){
                jObTVal.put("Active",DISABLE_STATUS);
                jObTVal.put("Applied",NOT_APPLIED_STATUS);
                isChanged = true;
              }
            break;
          }
        }
      }

      Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "arr JSON data after update status \n "+ arrTData.toJSONString());

      if(isChanged) {
        // The whole array is rewritten once, after all status entries.
        writeTestMgmtDataInFile(arrTData, OVERWRITE_MODE, new StringBuffer(), "Updat");

        // Write activity update log 
        JSONObject jOb = new JSONObject();
        jOb.put("TestName",tName);
        jOb.put("Description","Changed Status from Scheduler");
        writeActivityLog(jOb,"Apply");
      }else{
        // No record changed, so the file and activity log are left alone and the caller only gets
        // this message.
        strMsg.append("ERROR - Test is already updated.");
      }

      Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "Method end.");
    }catch(Exception e) {
      Log.errorLog(className, "changeTestStatusAfterSchedule", "", "", "Exception in updating data "+e);
    }
  }

  /**
   * Parses a schedule such as "Every 5 Minute": the token at index 1 is the count and the token at
   * index 2 is the unit. "Every 5 Minute" gives 5 * 60 * 1000 = 300000, "Every 2 Hour" gives
   * 7200000, and any other unit counts as days, so "Every 3 Day" gives 259200000. With fewer than
   * three tokens, or an empty third one, no duration is computed. A non-numeric count, or a
   * single word, is caught and yields 0.
   */
  public long getScheduleTimeInMillies(String val) {
    long schTime = 0;
    try {
      String[] arr = val.split(" ");

      if(arr.length > 2 && !arr[2].equals("")) {
        int m = Integer.parseInt(arr[1]);

        // The unit is compared after trim, so "Every 5 Minute " still counts as minutes, while
        // "minute" in lower case falls through to days.
        if((arr[2].trim()).equals("Minute"))
          schTime = m * 60 * 1000;
        else if((arr[2].trim()).equals("Hour"))
          schTime = m * 60 * 60 * 1000;
        else 
          schTime = m * 24L * 60 * 60 *1000;
      }
      //Format: < pacing type> <Pacing Id> <value>
      // 2 0 interval in millis 
      Log.debugLogAlways(className, "getScheduleTimeInMillies", "", "", "schedule key = " + val + ", schedule time = " + schTime+", arrLength = "+arr.length +", time in min = "+arr[1]);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return schTime;
  }

  /**
   * Stops the run named by trNumber, polls the process list until the stop shows or the attempt
   * limit is passed, then starts scenarioName. It returns an HTML success fragment, the formatted
   * start output on failure, or "" when the sleep is interrupted.
   */
  public String restartTest(String scenarioName) {
    try
    {
      CmdExec cmdExec = new CmdExec();
      // The stop command's output is only printed; whether the stop worked is judged by the
      // polling loop below.
      Vector stopStatus = cmdExec.getResultByCommand("nsu_stop_test", " -f " + trNumber, 0, "ndeadmin", null); 
      System.out.println("nsu_stop_test command output -- " + stopStatus.toString());
      // The limit is parsed as a byte (-128..127), and a missing or unparsable one is 15. The
      // loop exits once attempCount exceeds the limit, so a limit of 15 allows up to 16 polls and
      // about 150 seconds of sleep.
      String maxAttemptTime = DashboardConfigProperties.getKeyWordValue("maxAttempCountToStopTest", "15");
      byte maxAttempCount = 0; 
      byte attempCount = 0; 
      try {
         maxAttempCount = Byte.parseByte(maxAttemptTime);
      }  catch (Exception e) {
        maxAttempCount = 15;
      }  
      
      do {
        attempCount++;
        stopStatus = cmdExec.getResultByCommand("nsu_show_netstorm", "", 0, "netstorm", null);
        System.out.println("Test Stop log -- " + stopStatus.get(0) + ", attempCount = " + attempCount + ", maxAttempCount = " + maxAttempCount);
        // The loop ends as soon as the first output line lacks that header text, which lets the
        // start proceed immediately.
        if(!stopStatus.get(0).toString().contains("TestRun   Status    Owner")) {
          System.out.println("break");
          break;
        } 
        
        if (attempCount > maxAttempCount) {
          System.out.println("Warning : Stop test is taking more time so estimated time");
          break;
        } 
   
        // Each unfinished check waits ten seconds before polling again.
        Thread.sleep(10000);
      } while(true);
      
      // The scenario is started even when the wait ended on the attempt limit rather than on a
      // finished stop.
      Vector restartVect = cmdExec.getResultByCommand("nsu_start_test", " -n "+ scenarioName +" -S gui -u appuser -r admin -W admin/system", 0, "ndeadmin", null);
      System.out.println("nsu_start_test command output = "+restartVect.toString());
      String responseMsg;
      // Success is judged only by the first output line containing "started successfully".
      if (!restartVect.get(0).toString().contains("started successfully")) {
        StringBuffer mesgBuff = new Scenario().getFormattedTestRunMsg(restartVect, "nvsm");
        return mesgBuff.toString();
      } else { 
        responseMsg = "<span class='btn btn-xs btn-success m-right'><i class ='fa fa-check'></i></span> Applied last configuration successfully."; 
      }
      return responseMsg;
    }catch(InterruptedException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Copies filePath to filePath + "_" + ext with cp run as "netstorm", e.g. "a.conf" and "rbu"
   * give "a.conf_rbu". Without isOverWrite an existing copy is kept; failures are only logged.
   */
  public void copyFiles(String filePath, String ext, boolean isOverWrite) {
    try {
      Log.debugLogAlways(className, "copyFiles", "", "", "Method called.");
      String scnFilePathRBU = filePath + "_" + ext;
      File f = new File(scnFilePathRBU);
      CmdExec cmdExec = new CmdExec();
      String arg = filePath + " " +scnFilePathRBU;
      if(isOverWrite) {
        Log.debugLogAlways(className, "copyFiles","", "", "Overwriting file - " + filePath+", with --> "+ scnFilePathRBU);
        cmdExec.getResultByCommand("cp", arg, 1, "netstorm", null);
      }else{
        if(!f.exists()) {
          Log.debugLogAlways(className, "copyFiles", "", "", "Copying file - " + filePath+", with --> "+ scnFilePathRBU);
          cmdExec.getResultByCommand("cp", arg , 1, "netstorm", null);
        }
      }
    }catch(Exception e) {
      Log.errorLog(className, "copyFiles", "", "", "Exception in copyFiles. " + e);
    }
  }

  private String getTestDesignFilePath() {
    Log.debugLogAlways(className, "getTestDesignFilePath", "", "", "Method called.");
    return Config.getWorkPath() + "/webapps/logs/TR" + trNumber + "/" + TEST_DATA_FILE_NAME;
  }

  private String getActivityLogFilePath(){
    Log.debugLogAlways(className, "getActivityLogFilePath", "", "", "Method called.");
    return Config.getWorkPath() + "/webapps/logs/TR" + trNumber + "/" + ACTIVITY_LOG_FILE_NAME;
  }

  /**
   * A positive nde.testRunNum becomes trNumber; zero, a negative number or an unparsable value
   * leaves "-1". For a valid run the first line of that run's summary.top is split on "|", and its
   * second field, such as "P/S/Scn", gives the scenario P/S/scenarios/Scn.conf, whose profile and
   * browser keywords are reset and saved.
   */
  private void init(){
    Log.debugLogAlways(className, "init", "", "", "Method called.");
    String testRunNoInConfFile = Config.getValue("nde.testRunNum");
    try
    {
      if(Integer.parseInt(testRunNoInConfFile) > 0) {
        trNumber = testRunNoInConfFile;
      }else {
        trNumber = "-1";
      }

      if(!trNumber.equals("-1"))
      {
        userName = "netstorm";
        Vector vectSummary = rptUtilsBean.readFileInVector (Config.getWorkPath() + "/webapps/logs/TR"+ trNumber + "/"+ SUMMARY_FILE);
        if(vectSummary != null)
        {
          // A summary field with fewer than three "/" parts throws here, and the catch sets
          // trNumber to "-1" after userName has already become "netstorm".
          String[] arrSummaryLine = rptUtilsBean.split(vectSummary.get(0).toString(), "|");
          TestAssetUtility tao = new TestAssetUtility(); // created object
          String rtcName = arrSummaryLine[1].trim();
          String[] arrRTCName = rtcName.split("/");
          String projName = arrRTCName[0];
          String subProjName = arrRTCName[1];
          String scnNewName = arrRTCName[2];
          String projectPath = tao.getTAPath("cavisson", "system", projName, subProjName);
          String scenarioFilePath = projectPath+"/scenarios/"+scnNewName+".conf";
          // scnFileName takes the summary field as read, while the path is built from its trimmed
          // parts; the same untrimmed field names the temporary scenario below.
          if(!scenarioFilePath.equals(""))
            scnFileName = arrSummaryLine[1];

          FileBean fb = new FileBean("0", userName);
          // The temporary files must exist before getKeyValues reads the scenario under the
          // summary field's name.
          fb.createTempFiles(scenarioFilePath, arrSummaryLine[1]); // work dir
          //Clear and re-add SCENARIO_SETTINGS_PROFILE, G_RBU_BROWSER_SETTING and ENABLE_NS_FIREFOX
          Properties props = fb.getKeyValues(arrSummaryLine[1], new StringBuffer()); 
          fb.clearKeywordValue(props, "SCENARIO_SETTINGS_PROFILE");
          //Save ssp file name
          fb.addKeywordRecord(props, "SCENARIO_SETTINGS_PROFILE", "", "default/default/nvsm.ssp");

          fb.clearKeywordValue(props, "G_RBU_BROWSER_SETTING");
          fb.clearKeywordValue(props, "ENABLE_NS_FIREFOX"); 

          fb.addKeywordRecord(props, "G_RBU_BROWSER_SETTING", "", "ALL 1 " +"/home/appuser/thirdparty/chrome/chrome_93"); 
          fb.addKeywordRecord(props, "ENABLE_NS_FIREFOX", "", "1 "+"/home/appuser/thirdparty/firefox/ffx_43");
          fb.updateKeyValue(props, arrSummaryLine[1]);
          fb.copyHottoConf(arrSummaryLine[1]);
        }
      }
      Log.debugLogAlways(className, "init","" ,"", "Method end. trNumber = "+trNumber+", userName = "+userName+", scnFileName = "+scnFileName);
    }catch(Exception e) {
      trNumber = "-1";
      Log.debugLogAlways(className, "init" ,"","", "Exception - "+e);
    }
  }

  /**
   * Lists the profile directories two levels under the default/default project's
   * scenario_profiles. Each pair is added to both arrays at once, so index i of PROJ_SSP_LIST and
   * SUBPROJ_SSP_LIST together name one profile directory.
   */
  public JSONObject getProjSubProjListSSP() {
    String projName, subProjName;
    TestAssetUtility tao = new TestAssetUtility(); // created object
    projName = "default";
    subProjName = "default";
    String projectPath = tao.getTAPath("cavisson", "system", projName, subProjName);
    String path = projectPath+"scenario_profiles/";
    String fileNames[] = new File(path).list();
    JSONArray jsonArrProj = new JSONArray();
    JSONArray jsonArrSubProj = new JSONArray();
    JSONObject jsonObjFields = new JSONObject();
    for(int i = 0; i < fileNames.length; i++) {
      File dir = new File(path+ "/" +fileNames[i]);
      if(dir.isDirectory()) {
        String subDirPath[] = dir.list();
        for(int j = 0; j < subDirPath.length; j++) {
          dir = new File(path+ "/" + fileNames[i] + "/" + subDirPath[j]);
          if(dir.isDirectory()) {
            jsonArrProj.add(fileNames[i]);
            jsonArrSubProj.add(subDirPath[j]);
          }
        }
      }    
    } 
    jsonObjFields.put("PROJ_SSP_LIST", jsonArrProj);
    jsonObjFields.put("SUBPROJ_SSP_LIST", jsonArrSubProj);
    return jsonObjFields;
  }

  /**
   * Takes "project/subproject/profile" and lists the directories under that profile. A part that
   * fails isPlainName returns an empty list, and fewer than three parts throws an
   * ArrayIndexOutOfBoundsException.
   */
  public JSONObject getSubProjListSSP(String projSubProjssp) {
    String projSubProjSSPArr[] = projSubProjssp.split("/");
    if(!isPlainName(projSubProjSSPArr[0]) || !isPlainName(projSubProjSSPArr[1]) || !isPlainName(projSubProjSSPArr[2])) {
      JSONObject emptyFields = new JSONObject();
      emptyFields.put("SUBPROJ_SSP_LIST", new JSONArray());
      return emptyFields;
    }
    TestAssetUtility tao = new TestAssetUtility(); // created object
    String projectPath = tao.getTAPath("cavisson", "system", projSubProjSSPArr[0] , projSubProjSSPArr[1]);
    String path = projectPath+"scenario_profiles/" + projSubProjSSPArr[2];
    String fileNames[] = new File(path).list();
    JSONObject jsonObjFields = new JSONObject(); 
    JSONArray jsonArrSubProj = new JSONArray();
    for(int i = 0; i < fileNames.length; i++) {
      File dir = new File(path+ "/" +fileNames[i]);
      if(dir.isDirectory()) {
       jsonArrSubProj.add(fileNames[i]);
      }
    }
    jsonObjFields.put("SUBPROJ_SSP_LIST", jsonArrSubProj);
    return jsonObjFields;
  }

  /**
   * Returns only the names ending in ".dat" in <work path>/etc/.netcloud/, in the order File.list
   * gives them.
   */
  public JSONObject getGenFileNameList() {
    String path = Config.getWorkPath() + "/etc/.netcloud/";
    String fileNames[] = new File(path).list();
    JSONObject jsonObjFields = new JSONObject();
    JSONArray jsonArrGenFile = new JSONArray();
    for(int i = 0; i < fileNames.length; i++) {
      if(fileNames[i].endsWith(".dat"))
        jsonArrGenFile.add(fileNames[i]);
    } 
    jsonObjFields.put("GEN_FILE_LIST", jsonArrGenFile);
    return  jsonObjFields;
  }

  /**
   * Rejects any part that fails isPlainName with an IOException. If nothing exists at the profile
   * path, createNewFile makes an empty regular file there; an existing file or directory is left
   * alone.
   */
  public void isSSPFileExist(String projSubProjSSP) throws IOException {
    String projSubProjSSPArr[] = projSubProjSSP.split("/");
    if(!isPlainName(projSubProjSSPArr[0]) || !isPlainName(projSubProjSSPArr[1]) || !isPlainName(projSubProjSSPArr[2])) {
      throw new IOException("Invalid profile name - " + projSubProjSSP);
    }
    TestAssetUtility tao = new TestAssetUtility(); // created object
    String projectPath = tao.getTAPath("cavisson", "system", projSubProjSSPArr[0], projSubProjSSPArr[1]);
    String path = projectPath+"scenario_profiles/"+ projSubProjSSPArr[2];
    File dir = new File(path);
    if(!dir.exists()) {
      dir.createNewFile(); 
    }
  }

  /**
   * A name is plain when File.getName returns it unchanged, so any name with a path separator is
   * rejected: "a/b" gives "b". "." and ".." are rejected separately because getName keeps them.
   */
  private boolean isPlainName(String name) {
    return name != null && !name.equals(".") && !name.equals("..") && new File(name).getName().equals(name);
  }
 
  // Main method for test
  public static void main(String[] args) {
    // Reads the data file of run 101135 and registers only its first record with the scheduler; an
    // empty file registers nothing.
    TestDesignUtility td = new TestDesignUtility("101135","netstorm");
    JSONArray arr = td.getTestMgmtDataFromFile();
    for(int i = 0; i < arr.size(); i++) {
      JSONObject jsonObj = (JSONObject)arr.get(i);
      if(i == 0 ){
        td.nvsmTestSchObj.addTask(jsonObj);
        break;
      }
    }

  }
}
