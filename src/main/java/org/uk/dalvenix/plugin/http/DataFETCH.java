/*
 * Builds a form-encoded POST to a fixed stats endpoint and sends it with a new Apache HttpClient.
 * The form carries a data type, an amount, an optional block id and the key read from
 * settings.secret-key. The call blocks until the whole response has been read line by line to
 * standard output. sendStatisticData passes a null block id, so the block-id field is left out of
 * the form.
 */
package org.uk.dalvenix.plugin.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.uk.dalvenix.plugin.Main;

/**
 * Posts statistic data to the website and prints the response.
 *
 */
public class DataFETCH {
	
	public Main plugin;
	
	public DataFETCH(Main plugin) {
		this.plugin = plugin;
	}
	
	public void sendBlockStatisticData(String datatype, int amount, String blockID) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://stats.example/api");
		
		try {
			// The capacity of 1 is only an initial size; the list grows to hold three or four
			// pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("data-type", datatype));
			// String concatenation turns the int into form text, so 5 is sent as "5".
			nameValuePairs.add(new BasicNameValuePair("amount", amount + ""));
			if (!(blockID == null))
				nameValuePairs.add(new BasicNameValuePair("block-id", blockID));
			nameValuePairs.add(new BasicNameValuePair("server-key", plugin.getConfig().getString("settings.secret-key")));
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = client.execute(post);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				System.out.println(line);
			}
			
		} catch (IOException e) {
			// IOExceptions are printed and not rethrown, so the caller returns normally whether or
			// not the post succeeded.
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the connection after both success and failure.
			// Each call creates and discards its own client.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends statistic data without a block ID.
	 * 
	 * @param datatype The type of data sent to the server
	 * @param amount The amount sent to the server
	 */
	public void sendStatisticData(String datatype, int amount) {
		this.sendBlockStatisticData(datatype, amount, null);
	}
	
}
