/*
 * Follows the same flow as AsyncJsonResponse, but parses the fetched text as a single JSON object.
 * Any fetch or parse failure goes to HandleError, and the task result is then null.
 */
package com.pelvirel.edusprint;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJsonResponseSingleObject extends AsyncTask<String, Void, JSONObject>
{
	//ReadJsonUtility object to fetch data from URL
	ReadJsonUtility jsonUtility= new ReadJsonUtility();
	private String Log_Tag="AsyncJsonResponseSingleObject";
	
	@Override
	protected JSONObject doInBackground(String... params) 
	{
		JSONObject returnJSON=null;
		try
		{	
			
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
	
	private JSONObject ConvertToObject(String response) throws Exception
	{
		try
		{
			// Text that is valid JSON but holds an array rather than an object also fails here
			// with a JSONException.
			JSONObject json= new JSONObject(response);
			return json;
		}
		catch(JSONException jsex)
		{
			UtilityOperations utilityObject = new UtilityOperations();
			utilityObject.HandleError(jsex,Log_Tag);
			
			// The error is logged here and again by the outer catch, which then returns null.
			throw new Exception(jsex.getMessage());
		}
		
	}	

}
