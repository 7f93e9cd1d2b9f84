/*
 * Creates and migrates the app's SQLite file through Android's SQLiteOpenHelper, building every
 * CREATE TABLE and ALTER TABLE statement by concatenating the names in DBSchemaModel. On the first
 * open, SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file. It then
 * calls onCreate for a new file, or onUpgrade or onDowngrade for an older or newer one. onCreate
 * creates seven tables and then adds SchoolCode and NotificationFlag to three of them by ALTER
 * TABLE, so those statements must run after their CREATEs. Exceptions in these hooks are passed to
 * UtilityOperations.HandleError instead of being thrown.
 */
package com.pelvirel.edusprint.DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvirel.edusprint.UtilityOperations;

public class EduMobileDbHelper extends SQLiteOpenHelper {
    /**
     * Tag passed to HandleError with each caught exception.
     */
    private String Log_Tag = EduMobileDbHelper.class.getSimpleName();
    /**
     * SQLiteOpenHelper stores this in the file's user_version. Raising it makes SQLiteOpenHelper
     * call onUpgrade with the old number, so each raise needs a matching oldVersion branch there.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "EduSprint.db";
    /**
     * The leading space separates type from name, so "SchoolCode" + TEXT_TYPE gives "SchoolCode
     * TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists, so each of these statements can
     * succeed only once per table.
     */
    private static String SQL_Update_Attendance="ALTER TABLE " + DBSchemaModel.StudentAttendance.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentAttendance.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE;
    private static String SQL_Update_Circular="ALTER TABLE " + DBSchemaModel.StudentCirculars.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentCirculars.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE;
    private static String SQL_Update_MEssanger="ALTER TABLE " + DBSchemaModel.StudentMessanger.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentMessanger.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE;
    /**
     * DEFAULT 0 fills this column in existing rows and in any insert that omits it.
     */
    private static final String INT_TYPE = " INTEGER DEFAULT 0";
    private static final String COMMA_SEP = ",";
    /**
     * _ID comes from BaseColumns. As INTEGER PRIMARY KEY it aliases SQLite's rowid, so an insert
     * without it gets the next id automatically.
     */
    private static final String SQL_CREATE_SchoolStudentEntry = "CREATE TABLE " + DBSchemaModel.SchoolStudentEntry.TABLE_NAME + " (" +
            DBSchemaModel.SchoolStudentEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_STUDENTNAME + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_MoblieNumber + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_CLASSNAME + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_LastSyncTime + TEXT_TYPE + COMMA_SEP +
        DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_SchoolLogo + TEXT_TYPE + COMMA_SEP +
        DBSchemaModel.SchoolStudentEntry.COLUMN_NAME_ServerDateTime + TEXT_TYPE
            + " )";
    /**
     * Built without SchoolCode and NotificationFlag, which onCreate adds right after all the
     * tables exist.
     */
    private static final String SQL_CREATE_Circular = "CREATE TABLE " + DBSchemaModel.StudentCirculars.TABLE_NAME + " (" +
            DBSchemaModel.StudentCirculars._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_NOTICE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_NOTICEDATE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_NOTICEPATH + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentCirculars.COLUMN_NAME_LastSyncTime + TEXT_TYPE
            + " )";
    private static final String SQL_CREATE_Att = "CREATE TABLE " + DBSchemaModel.StudentAttendance.TABLE_NAME + " (" +
            DBSchemaModel.StudentAttendance._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.StudentAttendance.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentAttendance.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentAttendance.COLUMN_NAME_ATTENDANCEREMARK + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentAttendance.COLUMN_NAME_ATTENDANCESTATUS + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentAttendance.COLUMN_NAME_ATTENDANCEDATE + TEXT_TYPE
            + " )";
    private static final String SQL_CREATE_Messanger = "CREATE TABLE " + DBSchemaModel.StudentMessanger.TABLE_NAME + " (" +
            DBSchemaModel.StudentMessanger._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_MESSAGECONTENT + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_MESSAGEDATE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_FILEPATH + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentMessanger.COLUMN_NAME_MESSAGESUBJECT + TEXT_TYPE
            + " )";
    /**
     * This CREATE already includes SchoolCode and NotificationFlag (as TEXT), so no ALTER applies
     * to this table.
     */
    private static final String SQL_CREATE_Schedule = "CREATE TABLE " + DBSchemaModel.StudentSchedule.TABLE_NAME + " (" +
            DBSchemaModel.StudentSchedule._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_NOTIFICATIONFLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_SCHEDULEType + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_SCHEDULETITLE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_SCHEDULEDATE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_SCHEDULEPATH + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentSchedule.COLUMN_NAME_LastSyncTime + TEXT_TYPE
            + " )";
    /**
     * onUpgrade also runs this for stored versions below 3, so fresh and upgraded files get the
     * same table shape.
     */
    private static final String SQL_CREATE_ReferenceLinks = "CREATE TABLE " + DBSchemaModel.ReferenceLinks.TABLE_NAME + " (" +
            DBSchemaModel.ReferenceLinks._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_NOTIFICATIONFLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_LinkSubject + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_LinkURL + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_LinkDate + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_LinkDescription + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.ReferenceLinks.COLUMN_NAME_LastSyncTime + TEXT_TYPE
            + " )";
    /**
     * onUpgrade also runs this for stored versions below 4.
     */
    private static final String SQL_CREATE_Fees = "CREATE TABLE " + DBSchemaModel.StudentFees.TABLE_NAME + " (" +
            DBSchemaModel.StudentFees._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_StudentId + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_FLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_NOTIFICATIONFLAG + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_SCHOOL_CODE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_MESSAGECONTENT + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_MESSAGEDATE + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_FILEPATH + TEXT_TYPE + COMMA_SEP +
            DBSchemaModel.StudentFees.COLUMN_NAME_MESSAGESUBJECT + TEXT_TYPE
            + " )";

    /**
     * Nothing is opened here. The file is created or migrated on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public EduMobileDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs when the file has no stored version. A failed statement skips every statement after it,
     * and because the exception is caught, SQLiteOpenHelper still commits what ran and records
     * DATABASE_VERSION, so onCreate is not called again for this file.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_SchoolStudentEntry);
            db.execSQL(SQL_CREATE_Circular);
            db.execSQL(SQL_CREATE_Att);
            db.execSQL(SQL_CREATE_Schedule);
            db.execSQL(SQL_CREATE_ReferenceLinks);
            db.execSQL(SQL_CREATE_Fees);
            db.execSQL(SQL_CREATE_Messanger);
            // These ALTERs depend on the CREATEs above having run; they add SchoolCode as TEXT to
            // the Attendance, Circulars and Messanger tables.
            db.execSQL(SQL_Update_Attendance);
            db.execSQL(SQL_Update_Circular);
            db.execSQL(SQL_Update_MEssanger);
            // second pass adds the notification flag columns, in locals so that the static first-pass
            // statements stay intact for the next database this process creates
            String SQL_Update_Attendance_Flag="ALTER TABLE " + DBSchemaModel.StudentAttendance.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentAttendance.COLUMN_NAME_NOTIFICATIONFLAG + INT_TYPE;
            String SQL_Update_Circular_Flag="ALTER TABLE " + DBSchemaModel.StudentCirculars.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentCirculars.COLUMN_NAME_NOTIFICATIONFLAG + INT_TYPE;
            String SQL_Update_MEssanger_Flag="ALTER TABLE " + DBSchemaModel.StudentMessanger.TABLE_NAME + " ADD COLUMN " + DBSchemaModel.StudentMessanger.COLUMN_NAME_NOTIFICATIONFLAG + INT_TYPE;
            // NotificationFlag is added here as INTEGER DEFAULT 0, whereas the Schedule, Fees and
            // ReferenceLinks CREATEs make it TEXT.
            db.execSQL(SQL_Update_Attendance_Flag);
            db.execSQL(SQL_Update_Circular_Flag);
            db.execSQL(SQL_Update_MEssanger_Flag);
        } catch (Exception ex) {
            // A new UtilityOperations is made for each failure and receives the exception with
            // this class's tag.
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(ex,Log_Tag);
        }
    }

    /**
     * The branches are independent and checked in ascending order, so a multi-version jump skips
     * none. For example, from stored version 2 both tables are created, and from version 3 only
     * StudentFees is. Only oldVersion is tested, never newVersion.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if(oldVersion<3){
                db.execSQL(SQL_CREATE_ReferenceLinks);
            }
            if(oldVersion<4){
                db.execSQL(SQL_CREATE_Fees);
            }
        } catch (Exception ex) {
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(ex,Log_Tag);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Delegating avoids that, and since a downgrade
     * means oldVersion is above 4 (at least 5), neither branch runs and the schema stays as it is.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
