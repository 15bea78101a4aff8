/*
 * Gson target for a reply with an error string and a login id. The class has no setters, so the
 * values come from the parsed JSON.
 */
package com.jalvavan.response;

import com.google.gson.annotations.SerializedName;

public class AccountResponse {
	   public AccountResponse() {
	 
	    }
	 
	    @SerializedName("error")
	    private String error;
	 
	    @SerializedName("loginid")
	    private String loginid;
	    
	    public String getError() {
	        return error;
	    }
	    
		public String getLoginid() {
			return loginid;
		}
		
		@Override
	    public String toString() {
	        return "Account [error=" + error+", loginid="+loginid+"]\n\n";
	    }
}
