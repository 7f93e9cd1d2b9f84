package com.pelvirel.edusprint.attendance;

public class MA_GetStudentAttendanceResult   {
    public String AttendanceDetailID;
    public String AttendanceDate;
    public String AttendanceStatus;
    public String AttendanceRemark;
    public String Flag;

    public String toString() {
        String Date = AttendanceDate;
        String Status = AttendanceStatus;
        // A remark that is empty or holds the text "null" prints as blank, giving "date  status  "
        // with trailing spaces.
        String remark_text = !AttendanceRemark.equals("null") && AttendanceRemark.length()!=0 && !AttendanceRemark.isEmpty() ? AttendanceRemark : "";
        String textHtml = Date +"  "+ Status+"  "+ remark_text;
        return textHtml;
    }

}
