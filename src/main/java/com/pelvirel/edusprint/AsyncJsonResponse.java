/*
 * Fetches text from the URL in params[0] on a background thread and parses it as a JSON array. Any
 * fetch or parse failure goes to HandleError, and the task then yields null instead of throwing.
 */
package com.pelvirel.edusprint;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AsyncJsonResponse extends AsyncTask<String, Void, JSONArray>
{
	//ReadJsonUtility object to fetch data from URL
	ReadJsonUtility jsonUtility= new ReadJsonUtility();
	private String Log_Tag= "AsyncJsonResponse";
	
	@Override
	protected JSONArray doInBackground(String... params) 
	{
		
		JSONArray returnJSON=null;
		try
		{	
			
			// Only params[0] is read, so calling execute with no arguments lands in the catch and
			// returns null.
			String response = jsonUtility.readJSONFeed(params[0]);
			returnJSON = ConvertToObject(response);
			
		}
		catch (Exception e) 
		{
			UtilityOperations utilityObject = new UtilityOperations();
			utilityObject.HandleError(e,Log_Tag);
			
		}
		
		return returnJSON;
	}
	
	private JSONArray ConvertToObject(String response) throws Exception
	{
		try
		{
			JSONArray json= new JSONArray(response);
			return json;
		}
		catch(JSONException jsex)
		{
			UtilityOperations utilityObject = new UtilityOperations();
			utilityObject.HandleError(jsex,Log_Tag);
			
			// Rethrown as a plain Exception, so the outer catch reports the error a second time.
			throw new Exception(jsex.getMessage());
		}
		
	}	

}
