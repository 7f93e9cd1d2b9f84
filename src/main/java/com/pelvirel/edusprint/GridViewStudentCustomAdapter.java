package com.pelvirel.edusprint;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the stored students, each row showing LastSyncInseartRequest.toString, "Name [Class]".
 * MainActivity's click listener reads the rows back through data.
 */
public class GridViewStudentCustomAdapter extends ArrayAdapter<LastSyncInseartRequest> {
	public List<LastSyncInseartRequest> data;

	public GridViewStudentCustomAdapter(Context context, int layoutResourceId, List<LastSyncInseartRequest> studentData) {
		super(context, layoutResourceId, studentData);
		this.data = studentData;
	}
}
