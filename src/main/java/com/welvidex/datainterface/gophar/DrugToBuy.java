/*
 * Adds a unit price to the recommended-drug record and can be filled either from JSON, where the
 * price travels as "price", or from a single pipe-separated text line.
 */
package com.welvidex.datainterface.gophar;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugToBuy extends RecommendDrug {
	
	private double unitPrice;

	/**
	 * Fields are id, name, specification, company, count and price; indexes 6, 7 and 9 add the
	 * picture URL, OTC flag and approval number, and index 8 is skipped.
	 */
	public void deserialize(String advice) {
		if (advice == null || advice.length() == 0) {
			return;
		}
		// The bar is escaped because split takes a regular expression; split also drops trailing
		// empty strings, so "1|a|b|c|2|" gives five tokens and changes nothing.
		String[] tokens = advice.split("\\|");
		if (tokens != null && tokens.length >= 6) {
			this.id = parseLong(tokens[0]);
			this.cnName = tokens[1];
			this.specification = tokens[2];
			this.companyName = tokens[3];
			this.count = parseInt(tokens[4]);
			// Parsed as double, so "12.1" is stored as 12.1.
			this.unitPrice = parseDouble(tokens[5]);
			if (tokens.length > 6) {
				this.pictureUrl = tokens[6];
			}
			if (tokens.length > 7) {
				this.isOtc = parseInt(tokens[7]);
			}
			if (tokens.length > 9) {
				this.apprNumber = tokens[9];
			}
		}
	}
	
	/**
	 * Each parse helper returns 0 for null or malformed text instead of throwing, so one bad field
	 * still lets the rest of the line be read.
	 */
	int parseInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		}
		catch (Exception e) {
			
		}
		return i;
	}
	
	double parseDouble(String str) {
		double d = 0;
		try {
			d = Double.parseDouble(str);
		}
		catch (Exception e) {
			
		}
		return d;
	}
	
	long parseLong(String str) {
		long l = 0;
		try {
			l = Long.parseLong(str);
		}
		catch (Exception e) {
			
		}
		return l;
	}
	
	@Override
	public void deserialize(JSONObject json) {
		super.deserialize(json);
		this.unitPrice = json.optDouble("price", 0);
	}

	@Override
	public void serialize(JSONObject json) {
		try {
			super.serialize(json);
			json.put("price", this.unitPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
}
