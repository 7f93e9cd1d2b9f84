/*
 * Keeps the app's local SQLite copy of enrolled students and of each student's circulars,
 * messages, attendance, schedules, reference links and fees. Every method opens a database through
 * the passed helper, runs one query or a fixed series of statements, and hands any exception to
 * UtilityOperations.HandleError; list readers then return null, so null means failure and an empty
 * list means no rows. InsertSyncData writes content rows with Flag 'New' and a caller-chosen
 * NotificationFlag. GetNewCount counts the 'New' rows, the ...Published readers pick rows with
 * NotificationFlag 1, and the ...ByStudentID readers return rows and then reset both markers.
 */
package com.pelvirel.edusprint.DAL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MCampusSchoolSync;
import com.pelvirel.edusprint.SchoolStudent;
import com.pelvirel.edusprint.UtilityOperations;
import com.pelvirel.edusprint.attendance.MA_GetStudentAttendanceResult;
import com.pelvirel.edusprint.circular.MA_GetStudentCircularsResult;
import com.pelvirel.edusprint.fees.MA_GetStudentFeesResult;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;
import com.pelvirel.edusprint.referencelink.MA_GetReferenceLinkResult;
import com.pelvirel.edusprint.schedule.MA_GetStudentScheduleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the log tag, so one instance can serve any caller; every method gets its
 * database afresh from the helper argument rather than keeping a handle.
 */
public class DBFactory 
{
	
	/**
	 * Tag passed with every caught exception to HandleError, so failures from any method here are
	 * reported under the same name.
	 */
	private String Log_Tag = "DBFactory";
	
	/**
	 * Returns every SchoolStudentEntry row as a LastSyncInseartRequest, in the order SQLite yields
	 * them; null if the query or a column read throws, an empty list if the table has no rows.
	 */
	public List<LastSyncInseartRequest> GetStudentData(EduMobileDbHelper dbHelper)
	{
		// Starts null so that a throw before the list is built still returns null.
		List<LastSyncInseartRequest> studentList = null;
		
		try
		{
			// SELECT * makes the reads below positional: indexes 1, 2, 3, 5, 6 and 7 assume the
			// table's column order, so adding or reordering a SchoolStudentEntry column shifts
			// every field read here and in the overload below.
			String selectQuery = "SELECT * FROM SchoolStudentEntry";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

			studentList =  new ArrayList< LastSyncInseartRequest>();
			// moveToFirst returns false on an empty result, which skips the do-while; without this
			// check the first getString would read from before the first row and throw.
			if (cursor.moveToFirst())
			{
				do
				{
					// A new object per row; fields not read here, such as MoblieNumber, keep
					// whatever default the object is created with.
					LastSyncInseartRequest student =new  LastSyncInseartRequest();
					student.StudentID = cursor.getString(1);
					student.SchoolCode = cursor.getString(2);
					student.StudentName = cursor.getString(3);
					student.ClassName = cursor.getString(5);
					student.LastSyncTime = cursor.getString(6);
					student.SchoolLogo = cursor.getString(7);
					studentList.add(student );
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 // Discards the partly filled list so callers see null for any failure, not a
			 // truncated result.
			 studentList = null;
		}
		
		return studentList;
	}

	/**
	 * Same mapping as the no-argument overload, limited to rows whose StudentId equals the
	 * argument; duplicate entries for one student all come back.
	 */
	public List<LastSyncInseartRequest> GetStudentData(EduMobileDbHelper dbHelper,String StudentId)
	{
		List<LastSyncInseartRequest> studentList = null;
		
		try
		{
			String selectQuery = "SELECT * FROM SchoolStudentEntry WHERE StudentId = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// String.valueOf on a String reference returns it unchanged, but a null reference
			// becomes the text null, which is bound as that text rather than SQL NULL; the same
			// wrapping recurs throughout this class.
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentId) });

			studentList =  new ArrayList< LastSyncInseartRequest>();
			if (cursor.moveToFirst())
			{
				do
				{
					LastSyncInseartRequest student =new  LastSyncInseartRequest();
					student.StudentID = cursor.getString(1);
					student.SchoolCode = cursor.getString(2);
					student.StudentName = cursor.getString(3);
					student.ClassName = cursor.getString(5);
					student.LastSyncTime = cursor.getString(6);
					student.SchoolLogo = cursor.getString(7);
					studentList.add(student );
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 studentList = null;
		}
		
		return studentList;
	}

	/**
	 * Builds the badge counts for one student at one school as nine integers in a fixed order: new
	 * circulars, new messages, new attendance, new schedules, the literals 4, 5 and 6, new
	 * reference links, then new fees. Callers index into it by position, so adding a query or
	 * changing the order moves every later slot. Returns null if any query throws.
	 */
	public ArrayList<Integer> GetNewCount(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		ArrayList<Integer> CountArray=null;
		
		try 
		{
			// Built once and reused by all six counting queries, which filter on the same
			// StudentId and SchoolCode pair; the school code is bound as given, so it must match
			// the stored case exactly.
			String[] selectionArgs = new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) };
			String selectQuery = "SELECT Count(StudentID) FROM StudentCirculars WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

			// The 3 is only an initial capacity hint; the list grows as needed and ends with nine
			// entries.
			CountArray = new ArrayList<Integer>(3);
			// An aggregate COUNT without GROUP BY returns exactly one row even when nothing
			// matches, giving 0, so each of these loops adds exactly one entry.
			if (cursor.moveToFirst()) 
			{
				do 
				{
					int CircularCnt =  cursor.getInt(0);
					CountArray.add(CircularCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			
			//Messages....
			 selectQuery = "SELECT Count(StudentID) FROM StudentMessanger WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			 // The previous cursor was closed just above; each block closes its own cursor before
			 // the next rawQuery replaces it, so no cursor is left open between queries.
			 cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) 
			{
				do 
				{
					int MessageCnt = cursor.getInt(0);
					CountArray.add(MessageCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();

			//Attendance....
			 selectQuery = "SELECT Count(StudentID) FROM StudentAttendance WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			 cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) 
			{
				do 
				{
					int AttendanceCnt = cursor.getInt(0);
					CountArray.add(AttendanceCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		
			//Schedule....
			 selectQuery = "SELECT Count(StudentID) FROM StudentSchedule WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			 cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) 
			{
				do 
				{
					int SchedCnt = cursor.getInt(0);
					CountArray.add(SchedCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			
			//Fixed values for the next three slots
			CountArray.add(4);
			CountArray.add(5);
			CountArray.add(6);
			
			//Ref Links....
			selectQuery = "SELECT Count(StudentID) FROM ReferenceLinks WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) 
			{
				do 
				{
					int RefLinksCnt = cursor.getInt(0);
					CountArray.add(RefLinksCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			
			selectQuery = "SELECT Count(StudentID) FROM StudentFees WHERE StudentId = ? AND SchoolCode = ? AND Flag = 'New' ";
			cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) 
			{
				do 
				{
					int FeesCnt = cursor.getInt(0);
					CountArray.add(FeesCnt);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 CountArray = null;
		}
		
		return CountArray;
	}	
	
	/**
	 * Lists circular notices for all students whose NotificationFlag is 1, that is rows inserted
	 * by InsertSyncData with Flag argument 1 and not yet cleared. It reads without resetting the
	 * flag, so repeated calls return the same rows until an UpdateNotificationFalg method or
	 * GetCircularsByStudentID runs.
	 */
	public List<MA_GetStudentCircularsResult> GetNewCircularsPublished(EduMobileDbHelper dbHelper)
	{   
		List<MA_GetStudentCircularsResult> CircularList = null;
		
		try
		{
			// Compares against the integer InsertSyncData stores; a row inserted with Flag
			// argument 0 is never returned here.
			String selectQuery = "SELECT StudentID, Notice, NoticeDate FROM StudentCirculars WHERE NotificationFlag = 1";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

			CircularList = new ArrayList<MA_GetStudentCircularsResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentCircularsResult Circular = new MA_GetStudentCircularsResult();
					Circular.StudentID = cursor.getString(0);
					Circular._Notice = cursor.getString(1);
					Circular._NoticeDate = cursor.getString(2);
					CircularList.add(Circular);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 CircularList = null;
		}
		
		return CircularList;
	}
	

	/**
	 * Per-student variant of the method above; the match is on StudentID alone, so an ID present
	 * under two schools returns rows from both.
	 */
	public List<MA_GetStudentCircularsResult> GetNewCircularsPublished(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentCircularsResult> CircularList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, Notice, NoticeDate FROM StudentCirculars WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			CircularList = new ArrayList<MA_GetStudentCircularsResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentCircularsResult Circular = new MA_GetStudentCircularsResult();
					Circular.StudentID = cursor.getString(0);
					Circular._Notice = cursor.getString(1);
					Circular._NoticeDate = cursor.getString(2);
					CircularList.add(Circular);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 CircularList = null;
		}
		
		return CircularList;
	}	
	
	/**
	 * Returns schedule type and title for every row still marked NotificationFlag 1, across all
	 * students; like the circulars reader it leaves the flag set.
	 */
	public List<MA_GetStudentScheduleResult> GetNewSchedulePublished(EduMobileDbHelper dbHelper)
	{   
		List<MA_GetStudentScheduleResult> ScheduleList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, SCHEDULEType, SCHEDULETitle FROM StudentSchedule WHERE NotificationFlag = 1";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

			ScheduleList = new ArrayList<MA_GetStudentScheduleResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentScheduleResult Schedule = new MA_GetStudentScheduleResult();
					Schedule.StudentID = cursor.getString(0);
					Schedule._ScheduleType = cursor.getString(1);
					Schedule._ScheduleTitle = cursor.getString(2);
					ScheduleList.add(Schedule);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 ScheduleList = null;
		}
		
		return ScheduleList;
	}

	/**
	 * Same as the previous method, restricted to one StudentID, with no school filter.
	 */
	public List<MA_GetStudentScheduleResult> GetNewSchedulePublished(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentScheduleResult> ScheduleList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, SCHEDULEType, SCHEDULETitle FROM StudentSchedule WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			ScheduleList = new ArrayList<MA_GetStudentScheduleResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentScheduleResult Schedule = new MA_GetStudentScheduleResult();
					Schedule.StudentID = cursor.getString(0);
					Schedule._ScheduleType = cursor.getString(1);
					Schedule._ScheduleTitle = cursor.getString(2);
					ScheduleList.add(Schedule);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 ScheduleList = null;
		}
		
		return ScheduleList;
	}	
	
	/**
	 * Unlike the ...Published readers, selects on Flag = 'New' rather than NotificationFlag, so it
	 * returns messages not yet opened through GetMessagesByStudentID whatever notification value
	 * they were inserted with; the school code is not checked.
	 */
	public List<MA_GetStudentMessengerResult> GetNewMessages(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentMessengerResult> MessageList = null;
		
		try
		{
			String selectQuery = "SELECT MessageDate, MessageSubject, MessageContent, StudentId, Flag FROM StudentMessanger WHERE StudentId = ? AND Flag = 'New'";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			MessageList = new ArrayList<MA_GetStudentMessengerResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentMessengerResult Message = new MA_GetStudentMessengerResult();
					Message._MessageDate = cursor.getString(0);
					Message._MessageSubject = cursor.getString(1);
					Message._MessageContent = cursor.getString(2);
					Message.StudentID = cursor.getString(3);
					Message.Flag = cursor.getString(4);			
					MessageList.add(Message);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 MessageList = null;
		}
		
		return MessageList;
	}	
		
	/**
	 * All messages across students still flagged for notification; columns are read by position in
	 * SELECT order, so index 4 is the read marker, 'New' or 'O'.
	 */
	public List<MA_GetStudentMessengerResult> GetNewMessagesPublished(EduMobileDbHelper dbHelper)
	{   
		List<MA_GetStudentMessengerResult> MessageList = null;
		
		try
		{
			String selectQuery = "SELECT MessageDate, MessageSubject, MessageContent, StudentId, Flag FROM StudentMessanger WHERE NotificationFlag = 1";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, null);

			MessageList = new ArrayList<MA_GetStudentMessengerResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentMessengerResult Message = new MA_GetStudentMessengerResult();
					Message._MessageDate = cursor.getString(0);
					Message._MessageSubject = cursor.getString(1);
					Message._MessageContent = cursor.getString(2);
					Message.StudentID = cursor.getString(3);
					Message.Flag = cursor.getString(4);			
					MessageList.add(Message);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 MessageList = null;
		}
		
		return MessageList;
	}

	/**
	 * Per-student form of the method above, matching StudentID only.
	 */
	public List<MA_GetStudentMessengerResult> GetNewMessagesPublished(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentMessengerResult> MessageList = null;
		
		try
		{
			String selectQuery = "SELECT MessageDate, MessageSubject, MessageContent, StudentId, Flag FROM StudentMessanger WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			MessageList = new ArrayList<MA_GetStudentMessengerResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentMessengerResult Message = new MA_GetStudentMessengerResult();
					Message._MessageDate = cursor.getString(0);
					Message._MessageSubject = cursor.getString(1);
					Message._MessageContent = cursor.getString(2);
					Message.StudentID = cursor.getString(3);
					Message.Flag = cursor.getString(4);			
					MessageList.add(Message);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 MessageList = null;
		}
		
		return MessageList;
	}	
	
	/**
	 * Returns status, date and remark for one student's attendance rows still flagged for
	 * notification, across all schools, without clearing the flag.
	 */
	public List<MA_GetStudentAttendanceResult> GetNewAttendancePublished(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentAttendanceResult> AttendanceList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, AttendanceStatus, AttendanceDate, AttendanceRemark FROM StudentAttendance WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			AttendanceList = new ArrayList<MA_GetStudentAttendanceResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentAttendanceResult Attendance = new MA_GetStudentAttendanceResult();
					Attendance.AttendanceStatus = cursor.getString(1);
					Attendance.AttendanceDate = cursor.getString(2);
					Attendance.AttendanceRemark = cursor.getString(3);
					AttendanceList.add(Attendance);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 AttendanceList = null;
		}
		
		return AttendanceList;
	}	

/**
 * Reference links for one student still flagged for notification, mapped in SELECT order: date,
 * subject, description, then the student ID.
 */
public List<MA_GetReferenceLinkResult> GetNewReferenceLinksPublished(EduMobileDbHelper dbHelper,String StudentID)
	
	{   
		List<MA_GetReferenceLinkResult> RefLinkList = null;
		
		try
		{
			String selectQuery = "SELECT LinkDate, LinkSubject, LinkDescription, StudentId FROM ReferenceLinks WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			RefLinkList = new ArrayList<MA_GetReferenceLinkResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetReferenceLinkResult RefLink = new MA_GetReferenceLinkResult();
					RefLink._LinkDate = cursor.getString(0);
					RefLink._LinkSubject = cursor.getString(1);
					RefLink._LinkDescription = cursor.getString(2);
					RefLink.StudentID = cursor.getString(3);				
					RefLinkList.add(RefLink);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 RefLinkList = null;
		}
		
		return RefLinkList;
	}
	
	/**
	 * Fee notices for one student still flagged for notification; StudentFees uses the same
	 * MessageDate, MessageSubject, MessageContent and Flag columns that InsertSyncData fills for
	 * messages, so the mapping mirrors the message readers.
	 */
	public List<MA_GetStudentFeesResult> GetNewFeesPublished(EduMobileDbHelper dbHelper,String StudentID)
	{   
		List<MA_GetStudentFeesResult> FeesList = null;
		
		try
		{
			String selectQuery = "SELECT MessageDate, MessageSubject, MessageContent, StudentId, Flag FROM StudentFees WHERE NotificationFlag = 1 AND StudentID = ?";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID) });

			FeesList = new ArrayList<MA_GetStudentFeesResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentFeesResult Fees = new MA_GetStudentFeesResult();
					Fees._MessageDate = cursor.getString(0);
					Fees._MessageSubject = cursor.getString(1);
					Fees._MessageContent = cursor.getString(2);
					Fees.StudentID = cursor.getString(3);
					Fees.Flag = cursor.getString(4);			
					FeesList.add(Fees);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 FeesList = null;
		}
		
		return FeesList;
	}
	
	/**
	 * Returns every circular for one student at one school, highest _id first, then marks them all
	 * read by setting Flag to 'O' and NotificationFlag to 0. The returned Flag values are those
	 * from before the update, so a caller can still tell which rows were new on this call; a
	 * second call returns the same rows, all with Flag 'O'.
	 */
	public List<MA_GetStudentCircularsResult> GetCircularsByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		List<MA_GetStudentCircularsResult> CircularList = null;
		
		try
		{
			// ORDER BY _ID DESC puts the largest _id first; SQLite resolves column names
			// case-insensitively, so _ID and _id name the same column.
			String selectQuery = "SELECT _id, Notice, NoticeDate, NoticePath, Flag FROM StudentCirculars WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// The school code is upper-cased before binding, and SQLite's = on text is
			// case-sensitive by default, so only rows stored with an upper-case SchoolCode match
			// here and in the update below.
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

			CircularList = new ArrayList<MA_GetStudentCircularsResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentCircularsResult Circular = new MA_GetStudentCircularsResult();
					Circular._id = cursor.getString(0);
					Circular._Notice = cursor.getString(1);
					Circular._NoticeDate = cursor.getString(2);
					Circular._Noticepath = cursor.getString(3);
					Circular.Flag = cursor.getString(4);
					CircularList.add(Circular);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			//Set Flag to 'O'
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Flag", "O");
			values.put("NotificationFlag", 0);
			// Uses the same filter as the SELECT, so the rows just returned are the ones marked.
			// If the update throws, the catch replaces the already-built list with null, and the
			// caller sees failure even though the read succeeded.
			db.update("StudentCirculars", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 CircularList = null;
		}
		
		return CircularList;
	}
	
	/**
	 * Schedule counterpart of GetCircularsByStudentID: reads one student's schedules for one
	 * school, largest _id first, including the stored file path, then sets Flag 'O' and
	 * NotificationFlag 0 on the same rows.
	 */
	public List<MA_GetStudentScheduleResult> GetScheduleByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		List<MA_GetStudentScheduleResult> ScheduleList = null;
		
		try
		{
			// InsertSyncData writes this column as SCHEDULEPath and it is read here as
			// SchedulePATH; SQLite treats both spellings as one column.
			String selectQuery = "SELECT _id, SCHEDULEType, SCHEDULETitle, SchedulePATH, Flag FROM StudentSchedule WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

			ScheduleList = new ArrayList<MA_GetStudentScheduleResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentScheduleResult Schedule = new MA_GetStudentScheduleResult();
					Schedule._id = cursor.getString(0);
					Schedule._ScheduleType = cursor.getString(1);
					Schedule._ScheduleTitle = cursor.getString(2);
					Schedule._filePath = cursor.getString(3);
					Schedule.Flag = cursor.getString(4);
					ScheduleList.add(Schedule);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			
			// As in the circulars reader, the reset is issued only after the read cursor is
			// closed, so returned Flag values reflect the state before this call.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Flag", "O");
			values.put("NotificationFlag", 0);
			db.update("StudentSchedule", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 ScheduleList = null;
		}
		
		return ScheduleList;
	}
	
	/**
	 * Attendance counterpart of GetCircularsByStudentID; each result carries date, remark, status
	 * and the Flag from before the reset, but no _id.
	 */
	public List<MA_GetStudentAttendanceResult> GetAttendanceByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		List<MA_GetStudentAttendanceResult> AttendanceList = null;
		
		try
		{
			String selectQuery = "SELECT AttendanceDate, AttendanceRemark, AttendanceStatus, Flag FROM StudentAttendance WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

			AttendanceList = new ArrayList<MA_GetStudentAttendanceResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentAttendanceResult Attendance = new MA_GetStudentAttendanceResult();
					Attendance.AttendanceDate = cursor.getString(0);
					Attendance.AttendanceRemark = cursor.getString(1);
					Attendance.AttendanceStatus = cursor.getString(2);
					Attendance.Flag = cursor.getString(3);
					AttendanceList.add(Attendance);
				} 
				while (cursor.moveToNext());
			}		
			cursor.close();
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Flag", "O");
			values.put("NotificationFlag", 0);
			db.update("StudentAttendance", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 AttendanceList = null;
		}
		
		return AttendanceList;
	}
	
	/**
	 * Messages counterpart of GetCircularsByStudentID; each result carries the row's _id and
	 * stored filePath, and Flag shows whether it was 'New' before this call reset it.
	 */
	public List<MA_GetStudentMessengerResult> GetMessagesByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		List<MA_GetStudentMessengerResult> MessageList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, MessageDate, MessageSubject, MessageContent, Flag, _id, filePath FROM StudentMessanger WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

			MessageList = new ArrayList<MA_GetStudentMessengerResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentMessengerResult Message = new MA_GetStudentMessengerResult();
					// Reading starts at index 1 because index 0 in this SELECT is StudentID;
					// indexes follow the column list in the query, not the table's column order.
					Message._MessageDate = cursor.getString(1);
					Message._MessageSubject = cursor.getString(2);
					Message._MessageContent = cursor.getString(3);
					Message.Flag = cursor.getString(4);
					Message._id = cursor.getString(5);
					Message._filePath = cursor.getString(6);
					MessageList.add(Message);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
							
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Flag", "O");
			values.put("NotificationFlag", 0);
			db.update("StudentMessanger", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });		
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 MessageList = null;
		}
		
		return MessageList;
	}


/**
 * Reference-link counterpart of GetCircularsByStudentID, returning LinkURL and _id with each link
 * and then marking all of them read for that student and upper-cased school code.
 */
public List<MA_GetReferenceLinkResult> GetReferenceLinksByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
{   
	List<MA_GetReferenceLinkResult> RefLinksList = null;
	
	try
	{
		String selectQuery = "SELECT StudentID, LinkDate, LinkSubject, LinkDescription, Flag, _id, LinkURL FROM ReferenceLinks WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

		RefLinksList = new ArrayList<MA_GetReferenceLinkResult>();
		if (cursor.moveToFirst()) 
		{
			do 
			{
				MA_GetReferenceLinkResult RefLink = new MA_GetReferenceLinkResult();
				RefLink._LinkDate = cursor.getString(1);
				RefLink._LinkSubject = cursor.getString(2);
				RefLink._LinkDescription = cursor.getString(3);
				RefLink.Flag = cursor.getString(4);
				RefLink._id = cursor.getString(5);
				RefLink._LinkURL = cursor.getString(6);
				RefLinksList.add(RefLink);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("Flag", "O");
		values.put("NotificationFlag", 0);
		db.update("ReferenceLinks", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });
	}
	catch(Exception e)
	{
		 UtilityOperations UtilityOperations = new UtilityOperations();
		 UtilityOperations.HandleError(e, Log_Tag);
		 RefLinksList = null;
	}
	
	return RefLinksList;
}

	/**
	 * Fees counterpart of GetMessagesByStudentID over StudentFees, with the same column layout,
	 * followed by the same Flag and NotificationFlag reset.
	 */
	public List<MA_GetStudentFeesResult> GetFeesByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{   
		List<MA_GetStudentFeesResult> FeesList = null;
		
		try
		{
			String selectQuery = "SELECT StudentID, MessageDate, MessageSubject, MessageContent, Flag, _id, filePath FROM StudentFees WHERE StudentID = ? AND SchoolCode = ? ORDER BY _ID DESC";

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });

			FeesList = new ArrayList<MA_GetStudentFeesResult>();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					MA_GetStudentFeesResult Fees = new MA_GetStudentFeesResult();
					Fees._MessageDate = cursor.getString(1);
					Fees._MessageSubject = cursor.getString(2);
					Fees._MessageContent = cursor.getString(3);
					Fees.Flag = cursor.getString(4);
					Fees._id = cursor.getString(5);
					Fees._filePath = cursor.getString(6);
					FeesList.add(Fees);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Flag", "O");
			values.put("NotificationFlag", 0);
			db.update("StudentFees", values,"StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), SchoolCode.toUpperCase() });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
			 FeesList = null;
		}
		
		return FeesList;
	}
	
	/**
	 * Reports whether any SchoolStudentEntry row has exactly this LastSyncTime string; the
	 * comparison is textual, so the same instant written in another format does not match.
	 */
	public boolean CheckIfDataExistsForSyncTime(EduMobileDbHelper dbHelper,String LastSyncTime)
	{
		Cursor cursor = null;
		
		try
		{
			String selectQuery = "SELECT * FROM SchoolStudentEntry WHERE LastSyncTime = ?";
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(LastSyncTime) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
		
		 // moveToFirst is true only when at least one row matched; the cursor is closed before the
		 // answer is returned.
		 boolean exists = cursor.moveToFirst();
		 cursor.close();
		 return exists;
	}	
	
	/**
	 * Adds one SchoolStudentEntry row from the request's student, school, name, mobile number,
	 * class and logo fields with no check for an existing row, so two calls for the same student
	 * leave two entries that GetStudentData returns together.
	 */
	public void InsertStudentData(EduMobileDbHelper dbHelper,LastSyncInseartRequest LastSyncInseartRequestInstance)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			// LastSyncTime starts as this fixed literal rather than the request's own
			// LastSyncTime, so every new entry begins from the same value until InsertSyncData
			// stores that student's sync time.
			values.put("LastSyncTime", "2014-01-01T19:07:01.633");
			values.put("StudentId", LastSyncInseartRequestInstance.StudentID);
			values.put("SchoolCode", LastSyncInseartRequestInstance.SchoolCode);
			values.put("StudentName", LastSyncInseartRequestInstance.StudentName);
			values.put("MoblieNumber", LastSyncInseartRequestInstance.MoblieNumber);
			values.put("ClassName", LastSyncInseartRequestInstance.ClassName);
			values.put("SchoolLogo", LastSyncInseartRequestInstance.SchoolLogo);			
			
			db.insert("SchoolStudentEntry", null, values);
			// The database is closed after the single insert; later methods obtain one again
			// through dbHelper.
			db.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Applies one sync response: for each non-null student it stamps SchoolStudentEntry with the
	 * response's SyncDateTime, then inserts one row per circular, attendance entry, message,
	 * schedule, reference link and fee, each with Flag 'New' and NotificationFlag set to the Flag
	 * argument. Rows go in one at a time with no transaction and no duplicate check, so an
	 * exception partway leaves earlier rows stored, and applying the same response twice stores
	 * its content twice.
	 */
	public void InsertSyncData(EduMobileDbHelper dbHelper,MCampusSchoolSync mCampusSchoolSync,int Flag)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			ContentValues StudentCircularsValues = new  ContentValues();
			ContentValues StudentAttendanceValues = new  ContentValues();
			ContentValues StudentScheduleValues = new  ContentValues();
			
			String SchoolCode = mCampusSchoolSync.SchoolCode;
			
			// A null student list writes nothing but still reaches the close below.
			if(mCampusSchoolSync.SchoolStudentList!=null)
			{
				for (SchoolStudent student : mCampusSchoolSync.SchoolStudentList) 
				{
					if(student!=null)
					{
						values = new ContentValues();
						values.put("LastSyncTime", mCampusSchoolSync.SyncDateTime);
						// Only the sync time changes; the match is on StudentId alone, so every
						// entry with that ID gets the same time regardless of school.
						db.update("SchoolStudentEntry", values,"StudentId = ?", new String[] { String.valueOf(student.StudentID) });
						
						StudentCircularsValues = new  ContentValues();
						// Each of a student's six lists must be non-null because the for-each
						// dereferences it; a throw here skips the rest of this student and every
						// later one, while rows already inserted stay.
						for (MA_GetStudentCircularsResult circular : student.StudentCircularsList) 
						{
							// A fresh ContentValues per item keeps keys from the previous item out
							// of the next insert; the object created before the loop is replaced
							// before any use.
							StudentCircularsValues = new ContentValues();
							StudentCircularsValues.put("LastSyncTime", mCampusSchoolSync.SyncDateTime);
							StudentCircularsValues.put("StudentId", student.StudentID);
							StudentCircularsValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							StudentCircularsValues.put("Notice", circular._Notice);
							StudentCircularsValues.put("NoticeDate", circular._NoticeDate);
							StudentCircularsValues.put("NoticePath", circular._Noticepath);
							StudentCircularsValues.put("Flag", "New");
							// The Flag argument decides visibility to the ...Published readers: 1
							// makes these rows appear there, any other value leaves them out; Flag
							// 'New' is set regardless and is what GetNewCount counts.
							StudentCircularsValues.put("NotificationFlag", Flag);
							
							db.insert("StudentCirculars", null, StudentCircularsValues );
						}
						
						StudentAttendanceValues = new  ContentValues();
						for (MA_GetStudentAttendanceResult Attendance : student.StudentAttendanceList) 
						{
							StudentAttendanceValues = new ContentValues();
							// Attendance rows carry no LastSyncTime, unlike the circular and
							// schedule rows.
							StudentAttendanceValues.put("StudentId", student.StudentID);
							StudentAttendanceValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							StudentAttendanceValues.put("AttendanceDate", Attendance.AttendanceDate);
							StudentAttendanceValues.put("AttendanceRemark", Attendance.AttendanceRemark);
							StudentAttendanceValues.put("AttendanceStatus", Attendance.AttendanceStatus);
							StudentAttendanceValues.put("Flag", "New");
							StudentAttendanceValues.put("NotificationFlag", Flag);
								
							// Android's insert uses the nullColumnHack only when the values are
							// empty; here they always hold at least StudentId, SchoolCode and the
							// two flags.
							db.insert("StudentAttendance", "AttendanceRemark", StudentAttendanceValues);
						}
												
						ContentValues StudentMessangerValues = new  ContentValues();
						for (MA_GetStudentMessengerResult Message : student.StudentMessengerList) 
						{
							StudentMessangerValues = new ContentValues();
							StudentMessangerValues.put("StudentId", student.StudentID);
							StudentMessangerValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							StudentMessangerValues.put("MessageDate", Message._MessageDate);
							StudentMessangerValues.put("MessageContent", Message._MessageContent);
							StudentMessangerValues.put("MessageSubject", Message._MessageSubject);
							StudentMessangerValues.put("filePath", Message._filePath);
							StudentMessangerValues.put("Flag", "New");
							StudentMessangerValues.put("NotificationFlag", Flag);
												
							db.insert("StudentMessanger", null, StudentMessangerValues);
						}
						
						StudentScheduleValues = new  ContentValues();
						for (MA_GetStudentScheduleResult schedule : student.StudentScheduleList) 
						{
							StudentScheduleValues = new ContentValues();
							StudentScheduleValues.put("LastSyncTime", mCampusSchoolSync.SyncDateTime);
							StudentScheduleValues.put("StudentId", student.StudentID);
							StudentScheduleValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							StudentScheduleValues.put("SCHEDULEType", schedule._ScheduleType);
							StudentScheduleValues.put("SCHEDULETitle", schedule._ScheduleTitle);
							StudentScheduleValues.put("SCHEDULEPath", schedule._filePath);
							StudentScheduleValues.put("Flag", "New");
							StudentScheduleValues.put("NotificationFlag", Flag);
								
							db.insert("StudentSchedule", null, StudentScheduleValues);
						}
						
						ContentValues ReferenceLinksValues = new  ContentValues();
						for (MA_GetReferenceLinkResult RefLink : student.ReferenceLinksList) 
						{
							ReferenceLinksValues = new ContentValues();
							ReferenceLinksValues.put("StudentId", student.StudentID);
							ReferenceLinksValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							ReferenceLinksValues.put("LinkDate", RefLink._LinkDate);
							ReferenceLinksValues.put("LinkDescription", RefLink._LinkDescription);
							ReferenceLinksValues.put("LinkSubject", RefLink._LinkSubject);
							ReferenceLinksValues.put("LinkURL", RefLink._LinkURL);
							ReferenceLinksValues.put("Flag", "New");
							ReferenceLinksValues.put("NotificationFlag", Flag);
												
							db.insert("ReferenceLinks", null, ReferenceLinksValues);
						}
						ContentValues StudentFeesValues = new  ContentValues();
						for (MA_GetStudentFeesResult Fees : student.StudentFeesList) 
						{
							StudentFeesValues = new ContentValues();
							StudentFeesValues.put("StudentId", student.StudentID);
							StudentFeesValues.put("SchoolCode", mCampusSchoolSync.SchoolCode);
							StudentFeesValues.put("MessageDate", Fees._MessageDate);
							StudentFeesValues.put("MessageContent", Fees._MessageContent);
							StudentFeesValues.put("MessageSubject", Fees._MessageSubject);
							StudentFeesValues.put("filePath", Fees._filePath);
							StudentFeesValues.put("Flag", "New");
							StudentFeesValues.put("NotificationFlag", Flag);
												
							db.insert("StudentFees", null, StudentFeesValues);
						}

					}
				}
			}	
			
			db.close();
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Clears NotificationFlag to 0 on every row of five content tables for all students;
	 * StudentFees is not touched, unlike UpdateNotificationFalg below, so fee rows stay visible to
	 * GetNewFeesPublished.
	 */
	public void UpdateNotificationFalgAll(EduMobileDbHelper dbHelper)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentCircularsValues = new ContentValues();
			StudentCircularsValues.put("NotificationFlag", 0);
			// A null where clause updates every row in the table.
			db.update("StudentCirculars", StudentCircularsValues, null, null);
			
			ContentValues StudentMessangerValues = new  ContentValues();
			StudentMessangerValues.put("NotificationFlag", 0);
			db.update("StudentMessanger", StudentMessangerValues, null, null);
			
			ContentValues StudentAttendanceValues = new  ContentValues();
			StudentAttendanceValues.put("NotificationFlag", 0);
			db.update("StudentAttendance", StudentAttendanceValues, null, null);
			
			ContentValues StudentScheduleValues = new  ContentValues();
			StudentScheduleValues.put("NotificationFlag", 0);
			db.update("StudentSchedule", StudentScheduleValues, null, null);
			
			ContentValues ReferenceLinksValues = new  ContentValues();
			ReferenceLinksValues.put("NotificationFlag", 0);
			db.update("ReferenceLinks", ReferenceLinksValues, null, null);
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

		
	/**
	 * Clears NotificationFlag on all six content tables, including StudentFees, for every student;
	 * Flag is left as is, so GetNewCount results do not change.
	 */
	public void UpdateNotificationFalg(EduMobileDbHelper dbHelper)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentCircularsValues = new ContentValues();
			StudentCircularsValues.put("NotificationFlag", 0);
			db.update("StudentCirculars", StudentCircularsValues, null, null);
			
			ContentValues StudentMessangerValues = new  ContentValues();
			StudentMessangerValues.put("NotificationFlag", 0);
			db.update("StudentMessanger", StudentMessangerValues, null, null);
			
			ContentValues StudentAttendanceValues = new  ContentValues();
			StudentAttendanceValues.put("NotificationFlag", 0);
			db.update("StudentAttendance", StudentAttendanceValues, null, null);
			
			ContentValues StudentScheduleValues = new  ContentValues();
			StudentScheduleValues.put("NotificationFlag", 0);
			db.update("StudentSchedule", StudentScheduleValues, null, null);
			
			ContentValues ReferenceLinksValues = new  ContentValues();
			ReferenceLinksValues.put("NotificationFlag", 0);
			db.update("ReferenceLinks", ReferenceLinksValues, null, null);
			
			ContentValues StudentFeesValues = new  ContentValues();
			StudentFeesValues.put("NotificationFlag", 0);
			db.update("StudentFees", StudentFeesValues, null, null);
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

	/**
	 * Clears NotificationFlag on one student's attendance rows across all schools; the methods
	 * that follow do the same for circulars, messages, schedules, reference links and fees.
	 */
	public void UpdateNotificationFalgAtt(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentAttendanceValues = new  ContentValues();
			StudentAttendanceValues.put("NotificationFlag", 0);
			// update returns the number of rows changed, which is not used here; zero matches is
			// not treated as an error.
			db.update("StudentAttendance", StudentAttendanceValues, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

	public void UpdateNotificationFalgCir(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentCircularsValues = new  ContentValues();
			StudentCircularsValues.put("NotificationFlag", 0);			
			db.update("StudentCirculars", StudentCircularsValues, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	
	public void UpdateNotificationFalgMsg(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentMessangerValues = new  ContentValues();
			StudentMessangerValues.put("NotificationFlag", 0);
			db.update("StudentMessanger", StudentMessangerValues, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	public void UpdateNotificationFalgSch(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentScheduleValues = new  ContentValues();
			StudentScheduleValues.put("NotificationFlag", 0);
			db.update("StudentSchedule", StudentScheduleValues, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

		
	public void UpdateNotificationFalgRefLinks(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues ReferenceLinks = new  ContentValues();
			ReferenceLinks.put("NotificationFlag", 0);
			db.update("ReferenceLinks", ReferenceLinks, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

	public void UpdateNotificationFalgFees(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues StudentFees = new  ContentValues();
			StudentFees.put("NotificationFlag", 0);
			db.update("StudentFees", StudentFees, "StudentID = ?", new String[] { String.valueOf(StudentID) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Matches on StudentId and SchoolCode. Returns the number of rows changed, which is 0 when
	 * nothing matched or the update threw.
	 */
	public int UpdateClassByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode,String ClassName)
	{
		int Result = 0;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ClassName", ClassName);
			
			// The school code is bound as given, not upper-cased as in the ...ByStudentID readers,
			// so the caller must pass it in the stored case.
			Result = db.update("SchoolStudentEntry", values,"StudentId = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) });			
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
		
		return Result;
	}
	
	/**
	 * Deletes every SchoolStudentEntry row for all students and schools; the six content tables
	 * are left as they are, and DeleteSyncData empties those.
	 */
	public void DeleteStudentData(EduMobileDbHelper dbHelper)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("SchoolStudentEntry", null, null);
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Empties all six content tables outright, for every student and school; enrolment rows in
	 * SchoolStudentEntry stay.
	 */
	public void DeleteSyncData(EduMobileDbHelper dbHelper,String StudentID)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Each delete is its own statement, so a throw partway leaves the earlier tables
			// emptied and the later ones intact.
			db.delete("StudentCirculars", null, null);
			db.delete("StudentAttendance", null, null);
			db.delete("StudentMessanger", null, null);
			db.delete("StudentSchedule", null, null);
			db.delete("ReferenceLinks", null, null);
			db.delete("StudentFees", null, null);
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Deletes one student's circulars at one school; the school code is bound as given, so it must
	 * match the stored case exactly.
	 */
	public void DeleteCircularsByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("StudentCirculars", "StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Same as DeleteCircularsByStudentID, applied to StudentSchedule.
	 */
	public void DeleteSchedulesByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("StudentSchedule", "StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}
	
	/**
	 * Same as DeleteCircularsByStudentID, applied to StudentAttendance.
	 */
	public void DeleteAttendancesByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("StudentAttendance", "StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}

	/**
	 * Same as DeleteCircularsByStudentID, applied to StudentMessanger; fee rows for the student
	 * are not removed.
	 */
	public void DeleteMessagesByStudentID(EduMobileDbHelper dbHelper,String StudentID,String SchoolCode)
	{
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("StudentMessanger", "StudentID = ? AND SchoolCode = ?", new String[] { String.valueOf(StudentID), String.valueOf(SchoolCode) });
		}
		catch(Exception e)
		{
			 UtilityOperations utilityOperations = new UtilityOperations();
			 utilityOperations.HandleError(e, Log_Tag);
		}
	}	
}
