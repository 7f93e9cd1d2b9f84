/*
 * Adds nothing to ArrayAdapter, so each row is inflated from the given layout resource, which must
 * then be a TextView, and shows its item's toString.
 */
package com.pelvirel.edusprint.attendance;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Attendance rows, each showing MA_GetStudentAttendanceResult.toString, "date  status  remark".
 */
public class GridViewAttendanceCustomAdapter extends ArrayAdapter<MA_GetStudentAttendanceResult> {

    public GridViewAttendanceCustomAdapter(Context context, int layoutResourceId, List<MA_GetStudentAttendanceResult> listAttendance) {
        super(context, layoutResourceId, listAttendance);
    }
}
