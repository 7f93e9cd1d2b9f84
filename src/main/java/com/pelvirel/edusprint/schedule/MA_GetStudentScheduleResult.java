/*
 * Holds one schedule entry's text fields for the grid adapter and the activity; toString joins
 * date, type and title with spaces.
 */
package com.pelvirel.edusprint.schedule;

public class MA_GetStudentScheduleResult {

	public String StudentID ; 
	public String _ScheduleDate ; 
	public String _ScheduleType ; 
	public String _ScheduleTitle ; 
	public String _filePath ; 
	public String _id;
	public String Flag;

	@Override
	public String toString()
	{
	return _ScheduleDate + " " + _ScheduleType + " "+ _ScheduleTitle  ;
	}
}
