/*
 * Lets model objects fill themselves from, and write themselves into, a caller-supplied
 * JSONObject.
 */
package com.welvidex.datainterface;

import java.io.Serializable;

import org.json.JSONObject;

public interface JsonSerializable extends Serializable {
	void deserialize(JSONObject jsonObject);

	void serialize(JSONObject jsonObject);
}
