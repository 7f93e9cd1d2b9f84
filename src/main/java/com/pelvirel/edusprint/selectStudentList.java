/*
 * Shows the students stored in the local database as a list and opens a MessageDialogFragment when
 * any row is tapped. onCreate reads the rows through DBFactory using the helper created when the
 * activity is built, then hands them to GridViewStudentCustomAdapter.
 */
package com.pelvirel.edusprint;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;

import java.util.List;

public class selectStudentList extends ListActivity {

	ListView listView;
	List<LastSyncInseartRequest> studentData;
	/**
	 * Created with this activity as its context when the activity object is constructed, before
	 * onCreate runs.
	 */
	EduMobileDbHelper dbHelper= new EduMobileDbHelper(this);
	DBFactory factory=new DBFactory();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_select_student_list);
		studentData = factory.GetStudentData(dbHelper);
		
		listView = (ListView) findViewById(R.id.listView2);
		listView.setAdapter(new GridViewStudentCustomAdapter(this, android.R.layout.simple_list_item_1, studentData));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapter, final View v, int position, long id)
			{
				 // The tapped position and view are not used, so every row opens the same dialog.
				 MessageDialogFragment newFragment = new MessageDialogFragment();
		            newFragment.show(getFragmentManager(), "test");	
			}
		});
	}

}
