/*
 * Downloads a URL with HTTP GET and returns the response body as one string, or an empty string
 * when the final status is not 200.
 */
package com.pelvirel.edusprint;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReadJsonUtility {

	private String Log_Tag = "ReadJsonUtility";

	public String readJSONFeed(String pURL) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
        try {
            URL url = new URL(pURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

        	// read the response
        	int statusCode = conn.getResponseCode();

        	// A 307 answer is followed once, by hand, to its Location header. A second redirect is
        	// not followed.
        	if(statusCode == 307)
        	{
        		conn.setInstanceFollowRedirects(false);
                URL secondURL = new URL(conn.getHeaderField("Location"));

                conn = (HttpURLConnection) secondURL.openConnection();
                statusCode = conn.getResponseCode();

        	}
        	int i = 0;
        	// Reads the status up to five more times from the same connection object without
        	// sending a new request.
        	while(statusCode != HttpURLConnection.HTTP_OK && i<5)
        	{
        		statusCode = conn.getResponseCode();
        		i = i+1;
        	}
        	// For any other final status, the body is not read and the method returns an empty
        	// string instead of throwing.
        	if(statusCode == HttpURLConnection.HTTP_OK)
        	{
        		InputStream in = new BufferedInputStream(conn.getInputStream());
				BufferedReader reader =
				new BufferedReader(new InputStreamReader(in));
        		String line;
            	// readLine drops line endings, so the lines are joined with no separator.
            	while ((line = reader.readLine()) != null) {
            	   stringBuilder.append(line);
            	}
            	in.close();
			}
		} catch (Exception ex)
        {
			new UtilityOperations().HandleError(ex, Log_Tag);
			// Rethrows with only the message, so callers lose the original exception type and
			// stack trace.
			throw new Exception(ex.getMessage());
		}
		return stringBuilder.toString();
	}


}
