/*
 * Holds one attendance row; toString joins date, status and remark with two spaces, and a remark
 * stored as the text "null" or left empty prints as nothing.
 */
package com.pelvirel.edusprint.attendance;

public class MA_GetStudentAttendanceResult   {
    public String AttendanceDetailID;
    public String AttendanceDate;
    public String AttendanceStatus;
    public String AttendanceRemark;
    public String Flag;

    public String toString() {
        String remark_text = !AttendanceRemark.equals("null") && AttendanceRemark.length()!=0 && !AttendanceRemark.isEmpty() ? AttendanceRemark : "";
        return AttendanceDate +"  "+ AttendanceStatus+"  "+ remark_text;
    }

}
