/*
 * Runs an external program and hands back its combined output lines, logging the call and its exit
 * value. The exit status itself never reaches the caller.
 */
package pac1.Bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class CmdExec
{
  private String className = "CmdExec";

  /**
   * Runs a command and returns its output lines, standard error merged in, once it has ended.
   * Type 0 is a controller command in the work directory's bin/, any other type is looked up on
   * the PATH. args is split on white space. The command runs as the current user; userName is only
   * logged. When the command cannot be started, the one line returned is the error.
   */
  public Vector getResultByCommand(String command, String args, int type, String userName, String unused)
  {
    Log.debugLogAlways(className, "getResultByCommand", "", "", "Method called. command = " + command + ", args = " + args + ", type = " + type + ", user = " + userName);
    Vector<String> output = new Vector<String>();
    ArrayList<String> cmdList = new ArrayList<String>();
    // With WORK_PATH unset, the type-0 path becomes "null/bin/" plus the command.
    cmdList.add(type == 0 ? Config.getWorkPath() + "/bin/" + command : command);
    // Blank args add no arguments, and quotes do not group words.
    if (args != null && args.trim().length() > 0)
      cmdList.addAll(Arrays.asList(args.trim().split("\\s+")));
    try {
      // One merged stream lets a single reader drain everything, so the child cannot stall on a
      // full error pipe.
      Process process = new ProcessBuilder(cmdList).redirectErrorStream(true).start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        String line;
        while ((line = reader.readLine()) != null)
          output.add(line);
      }
      // A nonzero exit is only logged, so a failing command still returns its lines like a
      // successful one.
      int exitValue = process.waitFor();
      Log.debugLogAlways(className, "getResultByCommand", "", "", "Method end. exit value = " + exitValue + ", output = " + output);
    } catch (IOException e) {
      output.add("Error: cannot run " + command + " - " + e.getMessage());
      Log.errorLog(className, "getResultByCommand", "", "", output.lastElement());
    } catch (InterruptedException e) {
      // Keeps the interrupt flag set; lines already read are still returned.
      Thread.currentThread().interrupt();
      Log.errorLog(className, "getResultByCommand", "", "", "Interrupted while waiting for " + command);
    }
    return output;
  }
}
