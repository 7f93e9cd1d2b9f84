package com.pelvirel.edusprint;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

import com.pelvirel.edusprint.attendance.MA_GetStudentAttendanceResult;
import com.pelvirel.edusprint.circular.MA_GetStudentCircularsResult;
import com.pelvirel.edusprint.fees.MA_GetStudentFeesResult;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;
import com.pelvirel.edusprint.referencelink.MA_GetReferenceLinkResult;
import com.pelvirel.edusprint.schedule.MA_GetStudentScheduleResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectModelBuilder {
	
	private static final String url=".mobileapi.campus.example/ECampus.svc/";	
	/**
	 * Location label passed to HandleError, which writes it with the stack trace to the log file
	 * when external storage is writable.
	 */
	private String Log_Tag = "SelectModelBuilder";

	//GetSchoolStudentData
	public List<LastSyncInseartRequest> GetSchoolStudentData(String SchoolCode, String MobileNo, String cValidationCode) throws InterruptedException, ExecutionException {
		
		//<URL>GetSchoolStudentFromMobile/{SchoolCode}/{MobileNo}/{ValidationCode}
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(url);
		strBuilder.append("GetSchoolStudentFromMobile/");

		strBuilder.append(SchoolCode.toUpperCase());
		strBuilder.append("/");
		
		strBuilder.append(MobileNo);
		strBuilder.append("/");
		strBuilder.append(cValidationCode);
		
		if (SchoolCode.contains(","))
			strBuilder.insert(0, "http://" + SchoolCode.substring(0, SchoolCode.indexOf(",")).toLowerCase());
		else
			strBuilder.insert(0, "http://" + SchoolCode.toLowerCase());

		AsyncJsonResponse asyncJsonResponse = new AsyncJsonResponse();
		asyncJsonResponse.execute(strBuilder.toString());
		
		// execute starts the fetch and get() waits for its JSON array, so this method blocks the
		// calling thread until the reply is read or the wait is interrupted.
		JSONArray oJSONArray = asyncJsonResponse.get();
		// A null reply returns this list empty, the same as a reply with no entries.
		List<LastSyncInseartRequest> list= new ArrayList<LastSyncInseartRequest>();
		if(oJSONArray != null){			
			// getString throws when a key is missing, and the catch keeps what was already added:
			// if entry 2 lacks ClassName, entries 0 and 1 are returned.
			try {
				for (int i = 0; i < oJSONArray.length(); i++) {
					LastSyncInseartRequest oObject = new LastSyncInseartRequest();
					oObject.SchoolCode = oJSONArray.getJSONObject(i).getString("SchoolCode");
					oObject.StudentID = oJSONArray.getJSONObject(i).getString("StudentID");
					oObject.MoblieNumber = oJSONArray.getJSONObject(i).getString("MoblieNumber");
					oObject.StudentName = oJSONArray.getJSONObject(i).getString("StudentName");
					oObject.ClassName = oJSONArray.getJSONObject(i).getString("ClassName");
					oObject.LastSyncTime = oJSONArray.getJSONObject(i).getString("LastSyncTime");
					oObject.ServerDateTime = oJSONArray.getJSONObject(i).getString("ServerDateTime");
					oObject.SchoolLogo = oJSONArray.getJSONObject(i).getString("SchoolLogoPath");
					list.add(oObject);
				}
			} catch (JSONException e) {
				new UtilityOperations().HandleError(e,Log_Tag);
			}
		}
		return list;
	}
	
	//Get Data From Campus
	@SuppressLint("NewApi")
	public List<MCampusSchoolSync> GetCampusData(List<LastSyncInseartRequest> SyncCriteia) throws InterruptedException, ExecutionException, JSONException {
		//SyncSchoolStudentData/?pParam1={Base64String}
		StringBuilder oStringBuilder = new StringBuilder();
		
		// The payload is a JSON array with one object per entry, holding the upper-cased school
		// code, the student ID, and the entry's LastSyncTime under the key SyncDateTime.
		JSONArray oJSONArray = new JSONArray();
		for(LastSyncInseartRequest SyncInseartRequest : SyncCriteia){
			JSONObject oJSONObject = new JSONObject();
			oJSONObject.put("SchoolCode", SyncInseartRequest.SchoolCode.toUpperCase());
			
			oJSONObject.put("StudentID", SyncInseartRequest.StudentID);
			oJSONObject.put("SyncDateTime", SyncInseartRequest.LastSyncTime);
			oJSONArray.put(oJSONObject);
		}
		
		String jsonString  = oJSONArray.toString();
		byte[] data = null;
		try {
			// UTF-8 is supported on every Java platform, so this catch is not expected to run.
			data = jsonString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			new UtilityOperations().HandleError(e1,Log_Tag);;
		}
		// NO_WRAP leaves out the line breaks that Android's default Base64 mode inserts, so the
		// parameter stays one unbroken token.
		String base64_sync = Base64.encodeToString(data, Base64.NO_WRAP);
		try {
			// Base64's '+', '/' and '=' are percent-encoded, so the query string carries them as they are.
			base64_sync = URLEncoder.encode(base64_sync, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			new UtilityOperations().HandleError(e1,Log_Tag);
		}
		
		oStringBuilder.append(url);
		oStringBuilder.append("SyncSchoolStudentData/?pParam1=");

		oStringBuilder.append(base64_sync);
		
		// The host comes only from the first entry's school code, so SyncCriteia must be
		// non-empty, and all entries go to that one school's server; unlike GetSchoolStudentData,
		// no comma is stripped here.
		oStringBuilder.insert(0, "http://" + SyncCriteia.get(0).SchoolCode.toLowerCase());

		AsyncJsonResponse asyncJsonResponse = new AsyncJsonResponse();
		asyncJsonResponse.execute(oStringBuilder.toString());
		
		// Blocks the same way as GetSchoolStudentData until the reply is read.
		JSONArray oJsonArray = asyncJsonResponse.get();
		// A fetch that failed gives null, not an empty list, so callers can tell it from "nothing new".
		List<MCampusSchoolSync> MCampussyncList = oJsonArray == null ? null : new ArrayList<MCampusSchoolSync>();
		
		if(oJsonArray != null){
			try {
				// Expected reply: an array of schools, each with SchoolCode, SyncDateTime and
				// SchoolStudentList. Each student in that list holds six arrays, which become the
				// student's circulars, attendance, messages, timetable, reference links and fees.
				for (int i = 0; i < oJsonArray.length(); i++) {
					
					MCampusSchoolSync oCampusSchoolSync = new MCampusSchoolSync();
					oCampusSchoolSync.SchoolCode = oJsonArray.getJSONObject(i).getString("SchoolCode");
					oCampusSchoolSync.SyncDateTime = oJsonArray.getJSONObject(i).getString("SyncDateTime");
					
					// org.json's getJSONArray throws rather than returning null when a key is
					// absent or not an array, so each school needs SchoolStudentList.
					JSONArray oJsonArrStudentList = oJsonArray.getJSONObject(i).getJSONArray("SchoolStudentList");
					SchoolStudent oSchoolStudent = new SchoolStudent();
					if(oJsonArrStudentList != null){
						for (int j=0; j < oJsonArrStudentList.length(); j++){
							
							oSchoolStudent = new SchoolStudent();							
							oSchoolStudent.StudentID = oJsonArrStudentList.getJSONObject(j).getString("StudentID");
							
							// All six of these keys must be present in every student, or the
							// exception reaches the catch below and the whole sync is discarded.
							JSONArray oJSONstudentCircularsList = oJsonArrStudentList.getJSONObject(j).getJSONArray("StudentCircularsList");
							JSONArray oJSONstudentStudentAttendanceList = oJsonArrStudentList.getJSONObject(j).getJSONArray("StudentAttendanceList");
							JSONArray oJSONstudentMessengerList = oJsonArrStudentList.getJSONObject(j).getJSONArray("StudentMessengerList");
							// The timetable array fills StudentScheduleList.
							JSONArray oJSONstudentScheduleList = oJsonArrStudentList.getJSONObject(j).getJSONArray("StudentTimeTableList");
							JSONArray oJSONstudentReferenceLinksList = oJsonArrStudentList.getJSONObject(j).getJSONArray("ReferenceLinksList");
							JSONArray oJSONstudentStudentFeesList = oJsonArrStudentList.getJSONObject(j).getJSONArray("StudentFeesList");

							if(oJSONstudentCircularsList != null){
								for (int k=0; k < oJSONstudentCircularsList.length(); k++){
									MA_GetStudentCircularsResult oMA_GetStudentCircularsResult = new MA_GetStudentCircularsResult();
									oMA_GetStudentCircularsResult._NoticeDate = oJSONstudentCircularsList.getJSONObject(k).getString("NoticeDate");
									oMA_GetStudentCircularsResult._Notice = oJSONstudentCircularsList.getJSONObject(k).getString("Notice");
									oMA_GetStudentCircularsResult._Noticepath = oJSONstudentCircularsList.getJSONObject(k).getString("Noticepath");
									oSchoolStudent.StudentCircularsList.add(oMA_GetStudentCircularsResult);
								}								
							}
							
							if(oJSONstudentStudentAttendanceList != null){
								for (int k=0; k < oJSONstudentStudentAttendanceList.length(); k++){
									MA_GetStudentAttendanceResult oMA_GetStudentAttendanceResult = new MA_GetStudentAttendanceResult();									
									oMA_GetStudentAttendanceResult.AttendanceDate = oJSONstudentStudentAttendanceList.getJSONObject(k).getString("AttendanceDate");
									oMA_GetStudentAttendanceResult.AttendanceStatus= oJSONstudentStudentAttendanceList.getJSONObject(k).getString("AttendanceStatus");
									oMA_GetStudentAttendanceResult.AttendanceRemark= oJSONstudentStudentAttendanceList.getJSONObject(k).getString("AttendanceRemark");
									oSchoolStudent.StudentAttendanceList.add(oMA_GetStudentAttendanceResult);
								}								
							}
							
							if(oJSONstudentMessengerList != null){
								for (int k=0; k < oJSONstudentMessengerList.length(); k++){
									MA_GetStudentMessengerResult oMA_GetStudentMessengerResult = new MA_GetStudentMessengerResult();
									oMA_GetStudentMessengerResult._MessageDate = oJSONstudentMessengerList.getJSONObject(k).getString("MessageDate");
									oMA_GetStudentMessengerResult._MessageSubject = oJSONstudentMessengerList.getJSONObject(k).getString("MessageSubject");
									oMA_GetStudentMessengerResult._MessageContent = oJSONstudentMessengerList.getJSONObject(k).getString("MessageContent");
									// The reply's ImagePath is kept as the message's file path.
									oMA_GetStudentMessengerResult._filePath = oJSONstudentMessengerList.getJSONObject(k).getString("ImagePath");
									oSchoolStudent.StudentMessengerList.add(oMA_GetStudentMessengerResult);
								}
							}
							
							if(oJSONstudentScheduleList != null){
								for (int k=0; k < oJSONstudentScheduleList.length(); k++){
									MA_GetStudentScheduleResult oMA_GetStudentScheduleResult = new MA_GetStudentScheduleResult();
									oMA_GetStudentScheduleResult._ScheduleType = oJSONstudentScheduleList.getJSONObject(k).getString("ScheduleType");
									oMA_GetStudentScheduleResult._ScheduleTitle = oJSONstudentScheduleList.getJSONObject(k).getString("Title");
									oMA_GetStudentScheduleResult._filePath = oJSONstudentScheduleList.getJSONObject(k).getString("FilePath");
									oSchoolStudent.StudentScheduleList.add(oMA_GetStudentScheduleResult);
								}
							}
							
							if(oJSONstudentReferenceLinksList != null){
								for (int k=0; k < oJSONstudentReferenceLinksList.length(); k++){
									MA_GetReferenceLinkResult oMA_GetReferenceLinkResult = new MA_GetReferenceLinkResult();
									oMA_GetReferenceLinkResult._LinkDate = oJSONstudentReferenceLinksList.getJSONObject(k).getString("LinkDate");
									oMA_GetReferenceLinkResult._LinkSubject = oJSONstudentReferenceLinksList.getJSONObject(k).getString("LinkSubject");
									oMA_GetReferenceLinkResult._LinkDescription = oJSONstudentReferenceLinksList.getJSONObject(k).getString("LinkDescription");
									// The URL arrives under the lower-case key "link", unlike the
									// other keys.
									oMA_GetReferenceLinkResult._LinkURL = oJSONstudentReferenceLinksList.getJSONObject(k).getString("link");
									oSchoolStudent.ReferenceLinksList.add(oMA_GetReferenceLinkResult);
								}
							}
							
							if(oJSONstudentStudentFeesList != null){
								for (int k=0; k < oJSONstudentStudentFeesList.length(); k++){
									MA_GetStudentFeesResult oMA_GetStudentFeesResult = new MA_GetStudentFeesResult();
									// Fee entries are read with the same MessageDate,
									// MessageSubject, MessageContent and ImagePath keys used for
									// messages.
									oMA_GetStudentFeesResult._MessageDate = oJSONstudentStudentFeesList.getJSONObject(k).getString("MessageDate");
									oMA_GetStudentFeesResult._MessageSubject = oJSONstudentStudentFeesList.getJSONObject(k).getString("MessageSubject");
									oMA_GetStudentFeesResult._MessageContent = oJSONstudentStudentFeesList.getJSONObject(k).getString("MessageContent");
									oMA_GetStudentFeesResult._filePath = oJSONstudentStudentFeesList.getJSONObject(k).getString("ImagePath");
									oSchoolStudent.StudentFeesList.add(oMA_GetStudentFeesResult);
								}
							}
							
							// Each student is added only after all six of its arrays are read.
							oCampusSchoolSync.SchoolStudentList.add(oSchoolStudent);							
						}
					}					
					MCampussyncList.add(oCampusSchoolSync);				
				}				
			} catch( Exception e ){
				new UtilityOperations().HandleError(e,Log_Tag);
				MCampussyncList = null;
			}
		}
		return MCampussyncList;
	}
	
	//Get Student Name and Class Name From Student ID
	public LastSyncInseartRequest GetStudentClassNameFromStudentID(String SchoolCode, String StudentID) throws InterruptedException, ExecutionException {
		// Returns null on any failure, including a null reply, whose NullPointerException from
		// getString is caught here too.
		LastSyncInseartRequest oLastSyncInseartRequest = new LastSyncInseartRequest(); 
		try
		{
			//<URL>GetStudentClassNameFromStudentID/{SchoolCode}/{StudentID}
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(url);
			strBuilder.append("GetStudentClassNameFromStudentID/");
			strBuilder.append(SchoolCode.toUpperCase());
			strBuilder.append("/");
			
			strBuilder.append(StudentID);
			// The host uses the whole lower-cased code, with no comma handling.
			strBuilder.insert(0, "http://" + SchoolCode.toLowerCase());
			
			AsyncJsonResponseSingleObject asyncJsonResponseSingleObject = new AsyncJsonResponseSingleObject();
			asyncJsonResponseSingleObject.execute(strBuilder.toString());
			JSONObject oJSONObject = asyncJsonResponseSingleObject.get();
			
			oLastSyncInseartRequest.StudentID = oJSONObject.getString("StudentID");
			oLastSyncInseartRequest.StudentName = oJSONObject.getString("StudentName");
			oLastSyncInseartRequest.ClassName = oJSONObject.getString("ClassName");
		}
		catch(Exception ex){
			new UtilityOperations().HandleError(ex,Log_Tag);			
			oLastSyncInseartRequest = null;
		}
		return oLastSyncInseartRequest;
	}
	
	//Get URL to Contact Us
	public LastSyncInseartRequest GetStudentContactUsURL(String SchoolCode, String StudentID) throws InterruptedException, ExecutionException {
		// Unlike GetStudentClassNameFromStudentID, a failure still returns this object with
		// SchoolLogo not set, so callers must check that field rather than test for null.
		LastSyncInseartRequest oLastSyncInseartRequest = new LastSyncInseartRequest(); 
		try
		{
		
			//<URL>GetStudentContactUsURL/{SchoolCode}/{StudentID}
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(url);
			strBuilder.append("GetStudentContactUsURL/");
			strBuilder.append(SchoolCode.toUpperCase());
			strBuilder.append("/");
			
			strBuilder.append(StudentID);		
			
			strBuilder.insert(0, "http://" + SchoolCode.toLowerCase());
			
			AsyncJsonResponseSingleObject asyncJsonResponseSingleObject = new AsyncJsonResponseSingleObject();
			asyncJsonResponseSingleObject.execute(strBuilder.toString());
			JSONObject oJSONObject = asyncJsonResponseSingleObject.get();
			
			// The contact URL is returned in the SchoolLogo field, and no other field is set.
			oLastSyncInseartRequest.SchoolLogo = oJSONObject.getString("ContactURL");
		}
		catch(Exception ex){
			new UtilityOperations().HandleError(ex,Log_Tag);			
		}
		return oLastSyncInseartRequest;
	}
	
	//Get URL to Pay Fees
	public LastSyncInseartRequest GetFeesURL(String SchoolCode, String StudentID) throws InterruptedException, ExecutionException {
		// Follows GetStudentContactUsURL: the fees URL goes into SchoolLogo, and a failure returns
		// the object without it.
		LastSyncInseartRequest oLastSyncInseartRequest = new LastSyncInseartRequest(); 
		try
		{
			//<URL>GetFeesURL/{SchoolCode}/{StudentID}
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(url);
			strBuilder.append("GetFeesURL/");
			strBuilder.append(SchoolCode.toUpperCase());
			strBuilder.append("/");
			
			strBuilder.append(StudentID);		
			
			strBuilder.insert(0, "http://" + SchoolCode.toLowerCase());
			
			AsyncJsonResponseSingleObject asyncJsonResponseSingleObject = new AsyncJsonResponseSingleObject();
			asyncJsonResponseSingleObject.execute(strBuilder.toString());
			JSONObject oJSONObject = asyncJsonResponseSingleObject.get();
			
			oLastSyncInseartRequest.SchoolLogo = oJSONObject.getString("MobileFeesURL");
		}
		catch(Exception ex){
			new UtilityOperations().HandleError(ex,Log_Tag);			
		}
		return oLastSyncInseartRequest;
	}
}
