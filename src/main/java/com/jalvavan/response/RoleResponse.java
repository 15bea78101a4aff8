/*
 * Gson model of the player profile reply: real name, birth date parts, gender, country code,
 * phone, email and address, all as strings. The profile getters turn a missing field into "", so
 * screens can show them directly. getError and toString give the raw values, and toString prints a
 * missing field as null. GameValue keeps the latest instance passed to setRoleInfo.
 */
package com.jalvavan.response;

import com.google.gson.annotations.SerializedName;

public class RoleResponse {
	   public RoleResponse() {
	 
	    }
	 
	    @SerializedName("error")
	    private String error;
	 
	    @SerializedName("realname")
	    private String realname;
	    
	    @SerializedName("birthdayyear")
	    private String birthdayyear;

	    @SerializedName("birthdaymonth")
	    private String birthdaymonth;
	    
	    @SerializedName("birthdayday")
	    private String birthdayday;
	    
	    @SerializedName("gender")
	    private String gender;

	    @SerializedName("countrycode")
	    private String countrycode;
	    
	    @SerializedName("mobilephone")
	    private String mobilephone;
	    
	    @SerializedName("email")
	    private String email;

	    @SerializedName("address")
	    private String address;
	    
	    
	    public String getError() {
	        return error;
	    }
	    
	    /**
	     * Year, month and day stay separate strings exactly as the JSON gives them; nothing here
	     * parses them as numbers.
	     */
	    public String getBirthDay() {
			if(birthdayday!=null){
				return birthdayday;
			}else{
				return "";
			}
		}
	    
	    public String getBirthMonth() {
			if(birthdaymonth!=null){
				return birthdaymonth;
			}else{
				return "";
			}
	    }
	    
	    public String getBirthYear() {
			if(birthdayyear!=null){
				return birthdayyear;
			}else{
				return "";
			}
		}
	    
	    public String getGender() {
	    	if(gender!=null){
				return gender;
			}else{
				return "";
			}
		}
	    
	    public String getMobilePhone() {
	        if(mobilephone!=null){
				return mobilephone;
			}else{
				return "";
			}
	    }

	    public String getRealName() {
	        if(realname!=null){
				return realname;
			}else{
				return "";
			}
	    }
	    
	    public String getAddress() {
			if(address!=null){
				return address;
			}else{
				return "";
			}
	    }
	    
	    public String getEmail() {
			if(email!=null){
				return email;
			}else{
				return "";
			}
	    }
	 	    
	    /**
	     * Lists every field, including countrycode, which has no getter, with null for any field
	     * missing from the reply.
	     */
	    @Override
	    public String toString() {
	        return "Role [error=" + error+", realname="+realname+", birthdayyear="+birthdayyear+", birthdaymonth="+birthdaymonth+", birthdayday="+birthdayday+", gender="+gender+", countrycode="+countrycode
	        		+", mobilephone="+mobilephone+", email="+email+", address="+address+"]\n\n";
	    }
}
