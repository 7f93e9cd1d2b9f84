/*
 * Holds one circular row from DBFactory for the circular grid; toString joins the notice date and
 * text with one space.
 */
package com.pelvirel.edusprint.circular;

public class MA_GetStudentCircularsResult  {
    public String StudentID;
    public String _NoticeDate;
    public String _Notice;
    public String _id;
    public String _Noticepath;
    public String Flag;
    public String toString() {
        return _NoticeDate + " " + _Notice;
    }
}
