/*
 * Schedules test-design runs from JSON requests by writing a task row and a linked report row
 * through one shared DBSchedulerStat. addTask and editTask read "StartTime" and "EndTime" in
 * "dd/MM/yyyy HH:mm" form. They turn the start into a cron string, store the task, then store a
 * report row under the same task id, and finally run the scheduler's update shell command.
 * deleteTask and enableDisableTask act only when "TaskId" parses to a non-negative number.
 */
package pac1;

import com.cavisson.scheduler.util.DBSchedulerStat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

import pac1.Bean.ExecutionDateTime;
import pac1.Bean.Log;
import pac1.Bean.rptUtilsBean;

public class NVSMTestSchedular
{
	
	private String className = "NVSMTestSchedular";
	/**
	 * Shared by every method, so task and report writes for one request go through the same
	 * helper.
	 */
	private DBSchedulerStat dbSchedulerStat = new DBSchedulerStat();
	
	public int addTask(JSONObject jsonObj){
		
		Log.debugLogAlways(className, "addTask", "", "", "Method called. jsonObj = " + jsonObj.toJSONString());
		// Stays -1 when an exception is thrown before dbSchedulerStat.addTask returns, which
		// callers see as failure.
		int taskId = -1;
		try
		{
			long startTimeMillis = 0, endTimeMillis = 0;
			String startTime = (String)jsonObj.get("StartTime");
			
			// "Immediately" becomes the current time formatted to the minute, so the cron string
			// and startTimeMillis both come from the same text, with seconds dropped.
			if(startTime.equals("Immediately")){
				startTime = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
			}
			
			startTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "dd/MM/yyyy HH:mm", null);
			
			String endTime = (String)jsonObj.get("EndTime");
			
			if(endTime.equals("Run Forever")){
				// 0 marks a task with no end; it is stored as the string "0".
				endTimeMillis = 0;
			}else{
				endTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "dd/MM/yyyy HH:mm", null);
			}
			
			String cronTime = createCron(startTime);
			Log.debugLogAlways(className, "addTask", "", "", "going to addTask. taskId = " + taskId);
			// The report insert below needs this returned id, so the task must be added first.
			taskId = dbSchedulerStat.addTask(cronTime, "TestDesign",endTimeMillis + "", "Start At " + startTime, "enabled", (String)jsonObj.get("Description"));
			dbSchedulerStat.insertNVReport(getJSONObjectToInsert(taskId, jsonObj, startTimeMillis)) ;
			// Runs after both DB writes so the scheduler update sees the new rows.
			executeShellCmd();
			Log.debugLogAlways(className, "addTask", "", "", "Method end. taskId = " + taskId);
		}
		catch (Exception e)
		{
			Log.errorLog(className, "addTask", "", "", "Exception in adding report in DB - " + e);
		}
		return taskId;
	}	

	public void editTask(JSONObject jsonObj){
		Log.debugLogAlways(className, "editTask", "", "", "Method called. jsonObj = " + jsonObj.toJSONString());
		long startTimeMillis = 0, endTimeMillis = 0;
		try
		{
			String startTime = (String)jsonObj.get("StartTime");
			
			if(startTime.equals("Immediately")){
				startTime = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
			}
			
			startTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "dd/MM/yyyy HH:mm", null);
			String endTime = (String)jsonObj.get("EndTime");
			
			if(endTime.equals("Run Forever")){
				endTimeMillis =  0;
			}else{
				endTimeMillis = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "dd/MM/yyyy HH:mm", null);
			}
			
			// A missing "TaskId" makes toString throw NullPointerException, which the
			// NumberFormatException handler does not catch.
			int taskId = Integer.parseInt(jsonObj.get("TaskId").toString());
			String cronTime = createCron(startTime);
			// A negative id means no stored task yet, so the else branch creates one instead of
			// updating.
			if(taskId > -1){
				
			// Unlike the add paths, the description argument here is the bare start time without
			// the "Start At " prefix.
			dbSchedulerStat.updateTask(taskId, cronTime, "TestDesign",endTimeMillis + "", startTime, "enabled",(String)jsonObj.get("Description"));
			dbSchedulerStat.updateNVReport(getJSONObjectToInsert(taskId, jsonObj, startTimeMillis)) ;
			}else{
				taskId = dbSchedulerStat.addTask(cronTime, "TestDesign",endTimeMillis + "", "Start At " + startTime, "enabled",(String)jsonObj.get("Description"));
				// Writes the new id back into the caller's JSON object.
				jsonObj.put("TaskId", taskId);
				dbSchedulerStat.insertNVReport(getJSONObjectToInsert(taskId, jsonObj, startTimeMillis)) ;
			}
			executeShellCmd();
			Log.debugLogAlways(className, "editTask", "", "", "Method end. taskId = " + taskId);
		}
		catch (NumberFormatException e)
		{
			Log.errorLog(className, "editTask", "", "", "Exception in edit task in DB- " + e);
		}
	}

	public void deleteTask(JSONObject jsonObj)
	{
		try
		{
			Log.debugLogAlways(className, "deleteTask", "", "", "Method called. jsonObj = " + jsonObj.toJSONString());
			int taskId = Integer.parseInt(jsonObj.get("TaskId").toString());
			// Negative ids are skipped without any error or log beyond the end message.
			if(taskId > -1){
			dbSchedulerStat.deleteTask(taskId, "TestDesign");
			dbSchedulerStat.deleteTaskReport(taskId);
			}			
			Log.debugLogAlways(className, "deleteTask", "", "", "Method end.");
		}
		catch (NumberFormatException e)
		{
			Log.errorLog(className, "deleteTask", "", "", "Number format exception in DB- " + e);
		}
	}

	public void enableDisableTask(JSONObject jsonObj, String enabled)
	{
		try
		{
			Log.debugLogAlways(className, "enableDisableTask", "", "", "Method called. enabledStatus = " + enabled + ", jsonObj = " + jsonObj.toJSONString());
			int taskId = Integer.parseInt(jsonObj.get("TaskId").toString());
			if(taskId > -1){
				dbSchedulerStat.disableEnableTask(taskId, enabled);
			}
			Log.debugLogAlways(className, "enableDisableTask", "", "", "Method end.");
		}
		catch (NumberFormatException e)
		{
			Log.errorLog(className, "enableDisableTask", "", "", "Number format exception in DB- " + e);
		}
		
	}
	
	/**
	 * Maps the request to a report row: both "format" and crqObj's "TestName" take the request's
	 * TestName, "dataTime" holds the start in milliseconds, and mail, bucket and reporttime are
	 * null.
	 */
	private JSONObject getJSONObjectToInsert(int taskId, JSONObject jsonObj, long startTime) {
		 Log.debugLogAlways(className, "getJSONObjectToInsert", "", "", "Method called.");
		
		JSONObject retObj = new JSONObject();
		retObj.put("taskid", taskId);
		retObj.put("reportType", "TestDesign");
		retObj.put("format", jsonObj.get("TestName"));
		retObj.put("dataTime", startTime);
		retObj.put("mail", null);
		JSONObject crqObj = new JSONObject();
		crqObj.put("TestName", jsonObj.get("TestName"));
		retObj.put("crqObj", crqObj);
		retObj.put("bucket", null);
		retObj.put("reporttime", null);
		Log.debugLogAlways(className, "getJSONObjectToInsert", "", "", "Method end taskObj = " + retObj + ", crqobj = " + retObj.get("crqObj") );
		return retObj;
		
		
	}
		
		private void executeShellCmd(){
			try{
				Log.debugLogAlways(className, "executeShellCmd", "", "", "Method called.");
				String instance = rptUtilsBean.getControllerSpecificInfo();
				// An instance of "work", in any case, uses the plain scheduler script; any other
				// value selects "scheduler_" plus that instance name.
				if(instance.toLowerCase().equals("work")){
					dbSchedulerStat.executeShellCmd("/etc/init.d/scheduler update");
				}else{
					dbSchedulerStat.executeShellCmd("/etc/init.d/scheduler_" + instance + " update");
				}
			}catch(Exception e){
				Log.errorLog(className, "executeShellCmd", "", "", "Exception in starting execute shell command - " + e);
				e.printStackTrace();
			}
		}
		
		// Builds "0 <minute> <hour> <day> <month> *" from a "dd/MM/yyyy HH:mm" time
		private String createCron(String startTime){
			
			String cronTime = null;
			Log.debugLogAlways(className, "createCron", "", "", "Method called. Chrone Time = " + startTime);
			
			// Expects exactly one space between date and time; a string without one fails with
			// ArrayIndexOutOfBoundsException.
			String[] dateTime = startTime.split(" ");
			String[] date = dateTime[0].split("/");
			String[] time = dateTime[1].split(":");
				// parseInt drops leading zeros and the year is ignored, so day 7, month 11, hour
				// 09, minute 05 gives "0 5 9 7 11 *", which matches that day and month every year.
				cronTime = "0 " +  Integer.parseInt(time[1]) + " " + Integer.parseInt(time[0]) + " " + Integer.parseInt(date[0]) + " " + Integer.parseInt(date[1]) + " *";
			
			Log.debugLogAlways(className, "createCron", "", "", "Method end. cronFormat = " + cronTime);
			return cronTime;
		}
}
