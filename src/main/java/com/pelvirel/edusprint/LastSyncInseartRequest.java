/*
 * Holds one stored student row; toString prints the name followed by the class in brackets, and
 * the contact lookup returns its link in SchoolLogo.
 */
package com.pelvirel.edusprint;

public class LastSyncInseartRequest {
    public String MoblieNumber,LastSyncTime,SchoolCode,SchoolLogo;
	public String StudentID;
	public String StudentName;
	public String StudentDetailID;
	public String ClassName;
	public String ServerDateTime;
	
	public String toString()
	{
		return StudentName + " ["+ClassName+ "]";
	}
}
