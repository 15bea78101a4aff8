/*
 * Gson model of the purchase-check reply; an error of "00" means success, and data appears only in
 * toString.
 */
package com.jalvavan.hokakepay.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseResult {
	@SerializedName("error")
	private String error;
	@SerializedName("data")
	private String data;
	public String getError() {
		return error;
	}
	
	@Override
	public String toString() {
		return "payResult [error=" + error + ", data="+ data + "]\n\n";
	}
}
