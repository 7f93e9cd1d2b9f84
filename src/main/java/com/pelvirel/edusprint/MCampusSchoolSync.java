/*
 * Bundles one school's sync payload: the student, photo album and album category lists, plus the
 * sync time and the school code.
 */
package com.pelvirel.edusprint;

import java.util.ArrayList;
import java.util.List;

public class MCampusSchoolSync {
	public List<SchoolStudent> SchoolStudentList;
	public List<MA_GetPhotoAlbumResult> PhotoAlbumList;
	public List<MA_GetPhotoAlbumCategoryResult> PhotoAlbumCategoryList;
	public String SyncDateTime;
	public String SchoolCode;
	
	/**
	 * Starts every list empty so callers can add items directly; SyncDateTime and SchoolCode stay
	 * null until they are set.
	 */
	public MCampusSchoolSync()
	{
		SchoolStudentList = new ArrayList<SchoolStudent>();
		PhotoAlbumList = new ArrayList<MA_GetPhotoAlbumResult>();
		PhotoAlbumCategoryList = new ArrayList<MA_GetPhotoAlbumCategoryResult>();
	}

}
