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
 * Posts the data to a server, to store data permanently
 *
 */
public class DataPOST {
	
	public Main plugin;
	
	public DataPOST(Main plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Sends statistics to the website
	 * 
	 * @param area The statistic area
	 * @param type The statistic type
	 * @param bp Optional, only sent when not null
	 * @param player Optional player name, only sent when not null
	 * @param data The data value
	 * @param amount The amount sent to the server
	 */
	public void sendStatisticData(String area, String type, String bp, String player, String data, String amount) {
		// A fresh client per call; the request blocks the calling thread, and response lines go to
		// standard output.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://server.stats.example/api");
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("area", area));
			nameValuePairs.add(new BasicNameValuePair("type", type));
			// bp and player are left out of the form entirely when null.
			if (!(bp == null)) 
				nameValuePairs.add(new BasicNameValuePair("bp", bp));
			if (!(player == null)) 
				nameValuePairs.add(new BasicNameValuePair("player", player));
			nameValuePairs.add(new BasicNameValuePair("data", data));
			nameValuePairs.add(new BasicNameValuePair("amount", amount));
			// Read from the config on every call, so a key changed with the secret command is used
			// on the next send.
			nameValuePairs.add(new BasicNameValuePair("key", plugin.getConfig().getString("settings.secret-key")));
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Only "player-stats" logs the player; bp prints as "null" when absent.
			if ("player-stats".equals(area)) {
				// Logged before the request runs, so the line appears even when the request fails.
				if (plugin.getConfig().getBoolean("settings.debug")) {
					plugin.getLogger().info(area + ":" + type + ":" + player + ":" + data + ":" + amount + ":" + bp);
				}
			} else {
				if (plugin.getConfig().getBoolean("settings.debug")) {
					plugin.getLogger().info(area + ":" + type + ":" + data + ":" + amount + ":" + bp);
				}
			}
			
			HttpResponse response = client.execute(post);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				System.out.println(line);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends statistics to the website without a player name.
	 */
	public void sendStatisticData(String area, String type, String bp, String data, String amount) {
		// Passes a null player, so no player field is sent.
		this.sendStatisticData(area, type, bp, null, data, amount);
	}
	
}
