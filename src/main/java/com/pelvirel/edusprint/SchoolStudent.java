/*
 * Holds one student's sync results from a school, with one list per kind of record. Every list
 * starts empty rather than null, so callers can check size() without a null check.
 */
package com.pelvirel.edusprint;

import com.pelvirel.edusprint.attendance.MA_GetStudentAttendanceResult;
import com.pelvirel.edusprint.circular.MA_GetStudentCircularsResult;
import com.pelvirel.edusprint.fees.MA_GetStudentFeesResult;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;
import com.pelvirel.edusprint.referencelink.MA_GetReferenceLinkResult;
import com.pelvirel.edusprint.schedule.MA_GetStudentScheduleResult;

import java.util.ArrayList;
import java.util.List;

public class SchoolStudent {
	
 	/**
 	 * Identifies the student these lists belong to.
 	 */
 	public String StudentID ;
 	/**
 	 * The manual sync treats a school as having new data when any of these lists, from attendance
 	 * through reference links, is non-empty.
 	 */
 	public List<MA_GetStudentAttendanceResult> StudentAttendanceList = new ArrayList<MA_GetStudentAttendanceResult>();
 	public List<MA_GetStudentCircularsResult> StudentCircularsList = new ArrayList<MA_GetStudentCircularsResult>();
 	public List<MA_GetStudentMessengerResult> StudentMessengerList = new ArrayList<MA_GetStudentMessengerResult>();
 	public List<MA_GetStudentScheduleResult> StudentScheduleList = new ArrayList<MA_GetStudentScheduleResult>();
 	public List<MA_GetReferenceLinkResult> ReferenceLinksList = new ArrayList<MA_GetReferenceLinkResult>();
    public List<MA_GetStudentFeesResult> StudentFeesList = new ArrayList<MA_GetStudentFeesResult>();
}
