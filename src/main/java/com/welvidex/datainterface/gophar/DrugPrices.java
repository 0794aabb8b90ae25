/*
 * Pairs a drug id with its selling price read from JSON, with missing values read as 0; it is
 * read-only in JSON terms, since serialize throws UnsupportedOperationException.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class DrugPrices implements JsonSerializable{
	
	private long drugId;				// 药品ID
	private double price;				// 药品售价
	
	@Override
	public void deserialize(JSONObject json) {
		this.drugId = json.optLong("drugId", 0 );
		this.price 	= json.optDouble("price", 0 );
	}

	@Override
	public void serialize(JSONObject json) {
		throw new UnsupportedOperationException();
	}

	public long getDrugId() {
		return drugId;
	}

	public void setDrugId(long drugId) {
		this.drugId = drugId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	
}
