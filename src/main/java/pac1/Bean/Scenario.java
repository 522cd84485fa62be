/*
 * Turns command output into one HTML message for the front end.
 */
package pac1.Bean;

import java.util.Vector;

public class Scenario
{
  private String className = "Scenario";

  /**
   * The output of a test run that did not start, as an error message in the markup of the success
   * message: a failure mark, then the lines separated by line breaks.
   */
  public StringBuffer getFormattedTestRunMsg(Vector output, String module)
  {
    Log.debugLogAlways(className, "getFormattedTestRunMsg", "", "", "Method called. module = " + module + ", output = " + output);
    StringBuffer msg = new StringBuffer("<span class='btn btn-xs btn-danger m-right'><i class ='fa fa-times'></i></span>");
    // Example: lines "a" and "b" give the mark then " a<br>b"; an empty Vector gives the mark
    // alone.
    for (int i = 0; i < output.size(); i++)
      msg.append(i == 0 ? " " : "<br>").append(output.get(i));
    return msg;
  }
}
