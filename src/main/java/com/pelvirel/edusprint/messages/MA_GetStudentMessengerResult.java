/*
 * Holder for one student message, with public fields that the grid adapter and the activity read
 * directly.
 */
package com.pelvirel.edusprint.messages;

public class MA_GetStudentMessengerResult {

    public String StudentID;
    public String _id;
    public String _MessageDate;
    public String _MessageSubject;
    public String _MessageContent;
    public String _filePath;
    public String Flag;

    @Override
    public String toString() {
        String ret = "";

        // Joins date, subject and content with line breaks; a null field prints as null.
        ret += this._MessageDate;
        ret += "\n" + this._MessageSubject;
        ret += "\n" + this._MessageContent;

        return ret;
    }
}
