/*
 * Gson model of the order-serial reply. It holds an error code, "00" on success, and the money ID
 * that is passed to the caller as code.
 */
package com.jalvavan.hokakepay.model;

import com.google.gson.annotations.SerializedName;

public class SerialResult {
	@SerializedName("error")
	private String error;
	@SerializedName("moneyid")
	private String moneyId;
	public String getError() {
		return error;
	}
	public String getMoneyId() {
		return moneyId;
	}
	
	@Override
	public String toString() {
		return "payResult [error=" + error + ", moneyid="
				+ moneyId+ "]\n\n";
	}
}
