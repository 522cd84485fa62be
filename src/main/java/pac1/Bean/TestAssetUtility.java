/*
 * Builds a project folder path by joining the parts; nothing is checked or created on disk.
 */
package pac1.Bean;

public class TestAssetUtility
{
  /**
   * The project folder workspace/owner/group/project/subproject/ under the work directory, ending
   * with "/".
   */
  public String getTAPath(String owner, String group, String projName, String subProjName)
  {
    return Config.getWorkPath() + "/workspace/" + owner + "/" + group + "/" + projName + "/" + subProjName + "/";
  }
}
