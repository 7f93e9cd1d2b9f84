/*
 * Builds an alert showing the student_selected message with one OK button; the null listener means
 * tapping OK only dismisses the dialog.
 */
package com.pelvirel.edusprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The dialog selectStudentList shows when a student is tapped.
 */
public class MessageDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.student_selected)
				.setPositiveButton(R.string.OK_Text, null)
				.create();
	}
}
