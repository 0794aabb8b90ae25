/*
 * Keeps the service address, port and a list of typed server addresses in a private
 * SharedPreferences file named from getClass().toString(). The constructor loads them, falling
 * back to the DEFAULT_ constants, and nothing is written back until save() is called. The setters
 * and the list returned by getServerAddresses change only memory. The server list is stored as one
 * JSON array string, with each entry produced by its own serialize and rebuilt by deserialize.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvidex.datainterface.gophar.ServerAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetConfig {
	public static final String DEFAULT_SERVICE_ADDR = "server.example";

	public static final Integer DEFAULT_SERVICE_PORT = 8088;

	public static final String DEBUG_SERVICE_ADDR = "172.20.2.221";

	public static final Integer DEBUG_SERVICE_PORT = 8080;

	private String serviceAddr;
	private Integer servicePort;
	private ArrayList<ServerAddress> serverAddresses = new ArrayList<ServerAddress>();
	private Context context;

	public NetConfig(Context context) {
		this.context = context;
		load();
	}

	private void load() {
		SharedPreferences sp = context.getSharedPreferences(getClass()
				.toString(), Context.MODE_PRIVATE);
		serviceAddr = sp.getString("serviceAddr", DEFAULT_SERVICE_ADDR);
		servicePort = sp.getInt("servicePort", DEFAULT_SERVICE_PORT);
		try {
			serverAddresses.clear();
			// With no stored value the empty default is not a valid JSON array, so the catch below
			// leaves the list empty.
			JSONArray array = new JSONArray(sp.getString("serverAddresses", ""));
			for (int i = 0; i < array.length(); ++i) {
				ServerAddress serverAddress = new ServerAddress();
				serverAddress.deserialize(array.getJSONObject(i));
				serverAddresses.add(serverAddress);
			}
		} catch (JSONException e) {
			// nothing stored or unreadable: keep what was read so far
		}
	}

	public void save() {
		SharedPreferences sp = context.getSharedPreferences(getClass()
				.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("serviceAddr", serviceAddr);
		editor.putInt("servicePort", servicePort);

		JSONArray array = new JSONArray();
		for(ServerAddress serverAddress : serverAddresses)
		{
			JSONObject object = new JSONObject();
			serverAddress.serialize(object);
			array.put(object);
		}
		editor.putString("serverAddresses", array.toString());
		// commit() writes synchronously, so the values are on disk when save() returns.
		editor.commit();
	}

	public String getServiceAddr() {
		return serviceAddr;
	}

	public void setServiceAddr(String serviceAddr) {
		this.serviceAddr = serviceAddr;
	}

	public Integer getServicePort() {
		return servicePort;
	}

	public void setServicePort(Integer servicePort) {
		this.servicePort = servicePort;
	}

	/**
	 * Returns the live list, so a caller's additions or removals are persisted by the next save().
	 */
	public ArrayList<ServerAddress> getServerAddresses() {
		return serverAddresses;
	}
	
	/**
	 * Returns the first entry whose type matches, or null if none matches; with duplicate types
	 * the later entries are never returned.
	 */
	public ServerAddress getServerAddresse(int type)
	{
		for(ServerAddress serverAddress : serverAddresses)
		{
			if(serverAddress.getType() == type)
			{
				return serverAddress;
			}
		}
		return null;
	}
}
