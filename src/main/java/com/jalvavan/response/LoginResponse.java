/*
 * Gson model of the login reply: error, login id, token, red point counters and the gift, action
 * and vip arrays. The array getters return a new {0} when the reply lacked the array, so GameValue
 * can loop over them without null checks. GameValue writes the login id and cleared red points
 * back into the stored instance.
 */
package com.jalvavan.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	   public LoginResponse() {
	 
	    }
	   
	   
	    @SerializedName("error")
	    private String error;
	    
	    @SerializedName("loginid")
	    private String loginid;

	    @SerializedName("allgiftdata")
	    private int[] allgiftdata;
	    
	    @SerializedName("dataredpoint")
	    private int dataredpoint;
	    
	    @SerializedName("qaredpoint")
	    private int qaredpoint;
	    
	    @SerializedName("actionredpoint")
	    private int[] actionredpoint;
	    
	    @SerializedName("token")
	    private String token;

	    @SerializedName("vip")
	    private int[] vip;
	    
	    public String getError() {
	        return error;
	    }

		public void setLoginid(String loginid){
			this.loginid=loginid;
		}
	    
		public String getLoginid() {
			return loginid;
		}

		
	    public int[] getAllGiftData() {
	    	if(allgiftdata!=null){
	        	return allgiftdata;
	        }else{
	        	return new int[]{0};
	        }
	    }

	    public void setDataRedPoint(int dataRedPoint) {
	        this.dataredpoint=dataRedPoint;
	    }
		    
	    public int getDataRedPoint() {
	    	return dataredpoint;
	    }
	    
	    public void setQaRedPoint(int qaRedPoint) {
	        this.qaredpoint=qaRedPoint;
	    }
	    
	    public int getQaRedPoint() {
	    	return qaredpoint;
	    }
	    
	    public void setActionRedPoint(int[] actionRedPoint) {
	        this.actionredpoint=actionRedPoint;
	    }
	    
	    /**
	     * Returns the stored array itself, so GameValue.clearActionRedPoint can zero it in place.
	     * When the reply had none, each call builds a new {0}, which is why that method stores its
	     * array back.
	     */
	    public int[] getActionRedPoint() {
	    	if(actionredpoint!=null){
	        	return actionredpoint;
	        }else{
	        	return new int[]{0};
	        }

	    }
	    
	    public String getToken() {
	    	return token;
	    }
	    
	    @Override
	    public String toString() {
	        // Missing arrays print as [0] through the same fallbacks; vip has no getter, so its
	        // fallback is written inline. Elements are joined with commas and no trailing comma,
	        // so {1, 2} prints as [1,2].
	        int[] allgiftdata = getAllGiftData(), actionredpoint = getActionRedPoint(), vip = this.vip != null ? this.vip : new int[]{0};
	        String result="Account [error=" + error+", loginid="+loginid+", allgiftdata=[";
	        for(int i=0;i<allgiftdata.length;i++){
	        	if(i==allgiftdata.length-1){
	        		result+=allgiftdata[i];
	        	}else{
	        		result+=allgiftdata[i]+",";
	        	}
	        }
	        result+="], dataredpoint="+dataredpoint+", qaredpoint="+qaredpoint+", actionredpoint=[";
	        
	        for(int i=0;i<actionredpoint.length;i++){
	        	if(i==actionredpoint.length-1){
	        		result+=actionredpoint[i];
	        	}else{
	        		result+=actionredpoint[i]+",";
	        	}
	        }
	        result+="], token="+token+", vip=[";
	        
	        for(int i=0;i<vip.length;i++){
	        	if(i==vip.length-1){
	        		result+=vip[i];
	        	}else{
	        		result+=vip[i]+",";
	        	}
	        } 
	        
	        return result+="]]\n\n";
	    }
}
