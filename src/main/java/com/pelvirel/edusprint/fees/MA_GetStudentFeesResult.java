/*
 * Holds one fee record as public string fields; toString joins its date, subject and content with
 * newlines.
 */
package com.pelvirel.edusprint.fees;

public class MA_GetStudentFeesResult {
    public String _MessageDate;
    public String _filePath;
    public String _MessageSubject;
    public String _MessageContent;
    public String _id;
    public String Flag;
    public String StudentID;


    public String toString(){
        String string = this._MessageDate +"\n"+this._MessageSubject +"\n" + this._MessageContent;
        return string;

    }
}
