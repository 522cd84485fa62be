/*
 * Keeps a scenario's keyword records in a Properties map and moves them between the shared conf
 * and a per-user working copy. getKeyValues loads the map; the add, delete, update and clear
 * methods change it only in memory. Nothing reaches disk until updateKeyValue writes the working
 * copy. The user name is the only state and selects the working copy, so two users editing one
 * scenario keep separate copies until one is copied over the conf.
 */
package pac1.Bean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A scenario's keyword file, one "KEYWORD record" line per record. A record's fields are
 * space-separated and field 0 is its group (test) name. The Properties map a keyword to its
 * records joined by "\n", in file order. The scenario "proj/subproj/scn" is the conf
 * workspace/cavisson/system/proj/subproj/scenarios/scn.conf; edits go to the user's working
 * copy webapps/temp/user/proj/subproj/scn.conf, which copyHottoConf copies over the conf.
 */
public class FileBean
{
  private String className = "FileBean";
  /**
   * Joined into the working-copy path unchecked, so null yields a folder named "null".
   */
  private String userName;

  /**
   * testRun is not part of any path.
   */
  public FileBean(String testRun, String userName)
  {
    this.userName = userName;
  }

  /**
   * Overwrites the working copy from confPath, discarding unpublished edits. An absent source
   * fails as an IOException from Files.copy.
   */
  public void createTempFiles(String confPath, String scnName) throws IOException
  {
    Log.debugLogAlways(className, "createTempFiles", "", "", "Method called. confPath = " + confPath + ", scnName = " + scnName);
    copy(new File(confPath), getHotFile(scnName));
  }

  /**
   * Reads the working copy, or the conf while there is no working copy. Blank and "#" lines are
   * skipped. When neither can be read, an error goes into errMsg and the Properties are empty.
   */
  public Properties getKeyValues(String scnName, StringBuffer errMsg)
  {
    Properties props = new Properties();
    File file = getHotFile(scnName);
    // An existing working copy wins, so unpublished edits are read back rather than the conf.
    if (!file.exists())
      file = getConfFile(scnName);
    Vector lines = rptUtilsBean.readFileInVector(file.getPath());
    if (lines == null) {
      errMsg.append("ERROR - Scenario file of " + scnName + " cannot be read.");
      return props;
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).toString().trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      // Limit 2 splits off only the keyword and keeps the rest intact: "G_RBU T1 ALL" adds record
      // "T1 ALL" under G_RBU. A repeated keyword collects its records in file order.
      String[] keyRecord = line.split("\\s+", 2);
      addKeywordRecord(props, keyRecord[0], keyRecord.length > 1 ? keyRecord[1] : "");
    }
    return props;
  }

  public void clearKeywordValue(Properties props, String keyword)
  {
    props.remove(keyword);
  }

  public void addKeywordRecord(Properties props, String keyword, String record)
  {
    List<String> records = getRecords(props, keyword);
    records.add(record);
    setRecords(props, keyword, records);
  }

  public void addKeywordRecord(Properties props, String keyword, String groupName, String record)
  {
    // An empty group adds the record as is, with no leading space.
    addKeywordRecord(props, keyword, groupName.length() == 0 ? record : groupName + " " + record);
  }

  /**
   * Drops the records of keyword whose field at fieldIndex equals value.
   */
  public void deleteKeywordRecords(Properties props, String keyword, String fieldIndex, String value)
  {
    // fieldIndex must be a decimal number, or NumberFormatException is thrown. Records too short
    // to have that field are kept. Example: index 0 with value "T1" drops "T1 ALL" and keeps "T2
    // ALL".
    int index = Integer.parseInt(fieldIndex);
    List<String> records = getRecords(props, keyword);
    records.removeIf(record -> {
      String[] fields = record.split("\\s+");
      return index < fields.length && fields[index].equals(value);
    });
    setRecords(props, keyword, records);
  }

  /**
   * The record of keyword whose group is groupName becomes the group followed by fields, white
   * space folded; the group alone when fields is empty. It is added when there is none.
   */
  public void updateGroupBasedKeywordFields(Properties props, String keyword, String fields, String groupName)
  {
    // Example: group "T1" with fields " 60  " gives "T1 60".
    String record = (groupName + " " + fields).trim().replaceAll("\\s+", " ");
    List<String> records = getRecords(props, keyword);
    boolean found = false;
    for (int i = 0; i < records.size(); i++) {
      // There is no break, so every record of the group is replaced and duplicates all become the
      // same line.
      if (records.get(i).split("\\s+")[0].equals(groupName)) {
        records.set(i, record);
        found = true;
      }
    }
    if (!found)
      records.add(record);
    setRecords(props, keyword, records);
  }

  /**
   * Writes the working copy, one line per record, keywords sorted.
   */
  public void updateKeyValue(Properties props, String scnName) throws IOException
  {
    Log.debugLogAlways(className, "updateKeyValue", "", "", "Method called. scnName = " + scnName);
    File hotFile = getHotFile(scnName);
    hotFile.getParentFile().mkdirs();
    // Sorting gives a stable line order, since Properties order is unspecified; a keyword's
    // records keep their own order.
    List<String> keywords = new ArrayList<String>(props.stringPropertyNames());
    Collections.sort(keywords);
    StringBuffer content = new StringBuffer();
    for (String keyword : keywords) {
      for (String record : getRecords(props, keyword))
        content.append((keyword + " " + record).trim()).append("\n");
    }
    try (FileOutputStream fos = new FileOutputStream(hotFile)) {
      fos.write(content.toString().getBytes());
    }
  }

  public void copyHottoConf(String scnName) throws IOException
  {
    Log.debugLogAlways(className, "copyHottoConf", "", "", "Method called. scnName = " + scnName);
    copy(getHotFile(scnName), getConfFile(scnName));
  }

  private List<String> getRecords(Properties props, String keyword)
  {
    String value = props.getProperty(keyword);
    // Limit -1 keeps empty records, so an empty record survives being joined and split again.
    return value == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\n", -1)));
  }

  private void setRecords(Properties props, String keyword, List<String> records)
  {
    // An emptied keyword is removed so updateKeyValue writes no line for it.
    if (records.isEmpty())
      props.remove(keyword);
    else
      props.setProperty(keyword, String.join("\n", records));
  }

  private File getConfFile(String scnName)
  {
    // Needs at least three "/"-separated parts; fewer throws ArrayIndexOutOfBoundsException.
    // Further parts are ignored here, though getHotFile keeps them.
    String[] names = scnName.split("/");
    return new File(new TestAssetUtility().getTAPath("cavisson", "system", names[0], names[1]) + "scenarios/" + names[2] + ".conf");
  }

  private File getHotFile(String scnName)
  {
    return new File(Config.getWorkPath() + "/webapps/temp/" + userName + "/" + scnName + ".conf");
  }

  private void copy(File from, File to) throws IOException
  {
    // Creates the target folders so a first copy into a new user or scenario folder succeeds.
    to.getParentFile().mkdirs();
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
