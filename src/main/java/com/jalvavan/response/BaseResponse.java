/*
 * Gson target for replies that carry only an "error" field; Gson skips other JSON keys.
 */
package com.jalvavan.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
	public BaseResponse() {
		 
    }

   @SerializedName("error")
   private String error;

   public String getError() {
       return error;
   }

   @Override
   public String toString() {
       return "Result [error=" + error+"]\n\n";
   }
}
