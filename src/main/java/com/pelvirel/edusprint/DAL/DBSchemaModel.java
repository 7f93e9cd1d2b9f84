/*
 * Holds the table and column names for the app's local SQLite database, with one nested holder per
 * table. Each holder implements BaseColumns, so it inherits the _ID constant that
 * EduMobileDbHelper uses as every table's INTEGER PRIMARY KEY column. EduMobileDbHelper
 * concatenates these strings into its CREATE TABLE and ALTER TABLE statements. Changing a value
 * here changes the SQL for newly created databases only, while files already on a device keep the
 * old column name.
 */
package com.pelvirel.edusprint.DAL;

import android.provider.BaseColumns;

public final class DBSchemaModel {

    /**
     * Has no fields to set, because the constants are reached statically through the nested
     * classes.
     */
    public DBSchemaModel() { }

    /**
     * EduMobileDbHelper creates every column of this table as TEXT, so MoblieNumber, LastSyncTime
     * and ServerDateTime are stored and compared as text.
     */
    public static abstract class SchoolStudentEntry implements BaseColumns {
        public static final String TABLE_NAME = "SchoolStudentEntry";
        /**
         * The values are the literal SQL column names, so their spelling, MoblieNumber included,
         * must match the columns that already exist on disk.
         */
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_STUDENTNAME = "StudentName";
        public static final String COLUMN_NAME_MoblieNumber = "MoblieNumber";
        public static final String COLUMN_NAME_CLASSNAME = "ClassName";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";
        public static final String COLUMN_NAME_SchoolLogo = "SchoolLogo";
        public static final String COLUMN_NAME_ServerDateTime = "ServerDateTime";

    }

    /**
     * SchoolCode and NotificationFlag are not in this table's CREATE statement. onCreate adds them
     * afterwards with ALTER TABLE, and NotificationFlag is added as INTEGER DEFAULT 0.
     */
    public static abstract class StudentCirculars implements BaseColumns {
        public static final String TABLE_NAME = "StudentCirculars";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_NOTICE = "Notice";
        public static final String COLUMN_NAME_NOTICEDATE = "NoticeDate";
        public static final String COLUMN_NAME_NOTICEPATH = "NoticePath";
        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";

    }

    /**
     * As with StudentCirculars, onCreate adds SchoolCode and NotificationFlag to this table by
     * ALTER TABLE after creating it.
     */
    public static abstract class StudentAttendance implements BaseColumns {
        public static final String TABLE_NAME = "StudentAttendance";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_ATTENDANCEREMARK = "AttendanceRemark";
        public static final String COLUMN_NAME_ATTENDANCESTATUS = "AttendanceStatus";
        public static final String COLUMN_NAME_ATTENDANCEDATE = "AttendanceDate";
        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";
    }
    /**
     * SchoolCode and NotificationFlag also reach this table through onCreate's ALTER TABLE
     * statements rather than through its CREATE.
     */
    public static abstract class StudentMessanger implements BaseColumns {
        public static final String TABLE_NAME = "StudentMessanger";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_MESSAGECONTENT = "MessageContent";
        /**
         * SQLite matches column names case-insensitively, so this lower-case-first name resolves
         * whatever casing a query uses.
         */
        public static final String COLUMN_NAME_FILEPATH = "filePath";
        public static final String COLUMN_NAME_MESSAGEDATE = "MessageDate";
        public static final String COLUMN_NAME_MESSAGESUBJECT = "MessageSubject";
        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";

    }

    /**
     * Uses the same column name strings as StudentMessanger, so the same keys fit both tables. Its
     * CREATE lists SchoolCode and NotificationFlag directly, and onUpgrade creates the table when
     * the stored version is below 4.
     */
    public static abstract class StudentFees implements BaseColumns {
        public static final String TABLE_NAME = "StudentFees";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_MESSAGECONTENT = "MessageContent";
        public static final String COLUMN_NAME_FILEPATH = "filePath";
        public static final String COLUMN_NAME_MESSAGEDATE = "MessageDate";
        public static final String COLUMN_NAME_MESSAGESUBJECT = "MessageSubject";
        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";

    }
    /**
     * Its CREATE lists SchoolCode and NotificationFlag directly, both as TEXT, so no ALTER step
     * touches this table.
     */
    public static abstract class StudentSchedule implements BaseColumns {
        public static final String TABLE_NAME = "StudentSchedule";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_SCHEDULETITLE = "SCHEDULETitle";
        public static final String COLUMN_NAME_SCHEDULEPATH = "SCHEDULEPath";
        public static final String COLUMN_NAME_SCHEDULEDATE = "SCHEDULEDate";
        public static final String COLUMN_NAME_SCHEDULEType = "SCHEDULEType";
        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";
    }
    /**
     * Created in onCreate for new files and in onUpgrade when the stored version is below 3. Here
     * NotificationFlag is TEXT, not INTEGER.
     */
    public static abstract class ReferenceLinks implements BaseColumns {
        public static final String TABLE_NAME = "ReferenceLinks";
        public static final String COLUMN_NAME_StudentId = "StudentId";
        public static final String COLUMN_NAME_SCHOOL_CODE = "SchoolCode";
        public static final String COLUMN_NAME_LinkURL = "LinkURL";
        public static final String COLUMN_NAME_LinkDate = "LinkDate";
        public static final String COLUMN_NAME_LinkSubject = "LinkSubject";
        public static final String COLUMN_NAME_LinkDescription = "LinkDescription";

        public static final String COLUMN_NAME_NOTIFICATIONFLAG= "NotificationFlag";
        public static final String COLUMN_NAME_FLAG = "Flag";
        public static final String COLUMN_NAME_LastSyncTime = "LastSyncTime";


    }
}
