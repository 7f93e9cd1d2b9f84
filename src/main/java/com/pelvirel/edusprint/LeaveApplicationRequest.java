/*
 * Holds the fields of one leave application, using java.sql.Date for the leave range and the
 * application day.
 */
package com.pelvirel.edusprint;

import java.sql.Date;

public class LeaveApplicationRequest {
	public Date LeaveFrom;
	public Date LeaveTo;
	public String MoblieNumber;
	public String StudentID;
	public String SchoolCode;
	public String Reason;
	public Date  ApplicationDate;
}
