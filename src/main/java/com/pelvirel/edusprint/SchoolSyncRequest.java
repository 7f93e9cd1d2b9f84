/*
 * Carries one student's ID, school code and last sync time for a sync request.
 */
package com.pelvirel.edusprint;

public class SchoolSyncRequest {

	public String StudentID;
	public String SchoolCode;
	public String SyncDateTime;
}
