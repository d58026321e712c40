/*
 * Holds one user's profile and account fields and moves them between processes and to and from
 * JSON text. writeToParcel and the private Parcel constructor carry the same 17 fields in the same
 * order. toString writes those fields as a JSON object, and from reads them back into this
 * instance, so toString output fed to from restores them. Getters and setters do no checks.
 */
package com.talvorix.videochat.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ClientUser
 * Entity mapping
 */
public class ClientUser implements Parcelable {

	/**
	 * Field names match the JSON keys used by toString and from; for example, UID is written and
	 * read as "UID".
	 */
	private int UID;
	private int STATUS;
	private int USERNUM;
	private String HEADPICTHUMB;
	private String HEADPIC;
	private String PHONE;
	private String BIRTHDAY;
	private String DES;
	private String VOIPACCOUNT;
	private String SEX;
	private String USERNAME;
	private String VOIPPWD;
	private String APPKEY;
	private String APPTOKEN;
	private String USERPASSWORD;
	private int TYPE;
	private String REMARKNAME;
	

	public String getREMARKNAME() {
		return REMARKNAME;
	}

	public void setREMARKNAME(String rEMARKNAME) {
		REMARKNAME = rEMARKNAME;
	}

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}

	public void setHEADPICTHUMB(String hEADPICTHUMB) {
		this.HEADPICTHUMB = hEADPICTHUMB;
	}

	public void setHEADPIC(String hEADPIC) {
		this.HEADPIC = hEADPIC;
	}

	public void setPHONE(String pHONE) {
		this.PHONE = pHONE;
	}

	public void setBIRTHDAY(String bIRTHDAY) {
		this.BIRTHDAY = bIRTHDAY;
	}

	public void setDES(String dES) {
		this.DES = dES;
	}

	public void setVOIPACCOUNT(String vOIPACCOUNT) {
		this.VOIPACCOUNT = vOIPACCOUNT;
	}

	public void setUID(int uID) {
		this.UID = uID;
	}

	public void setSEX(String sEX) {
		this.SEX = sEX;
	}

	public void setUSERNAME(String uSERNAME) {
		this.USERNAME = uSERNAME;
	}

	public void setVOIPPWD(String vOIPPWD) {
		this.VOIPPWD = vOIPPWD;
	}

	public void setSTATUS(int sTATUS) {
		this.STATUS = sTATUS;
	}

	public void setUSERNUM(int uSERNUM) {
		this.USERNUM = uSERNUM;
	}

	public String getHEADPICTHUMB() {
		return HEADPICTHUMB;
	}

	public String getHEADPIC() {
		return HEADPIC;
	}

	public String getPHONE() {
		return PHONE;
	}

	public String getBIRTHDAY() {
		return BIRTHDAY;
	}

	public String getDES() {
		return DES;
	}

	public String getVOIPACCOUNT() {
		return VOIPACCOUNT;
	}

	public int getUID() {
		return UID;
	}

	public String getSEX() {
		return SEX;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getVOIPPWD() {
		return VOIPPWD;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public int getUSERNUM() {
		return USERNUM;
	}
	

	public String getAPPKEY() {
		return APPKEY;
	}

	public void setAPPKEY(String aPPKEY) {
		APPKEY = aPPKEY;
	}

	public String getAPPTOKEN() {
		return APPTOKEN;
	}

	public void setAPPTOKEN(String aPPTOKEN) {
		APPTOKEN = aPPTOKEN;
	}

	public String getUSERPASSWORD() {
		return USERPASSWORD;
	}

	public void setUSERPASSWORD(String uSERPASSWORD) {
		USERPASSWORD = uSERPASSWORD;
	}
	
	
	
	/**
	 * These three fields are left out of writeToParcel, toString and from, so a user rebuilt from
	 * a Parcel has them at 0 and null, and from leaves them as they were.
	 */
	private int FRIENDID;
	private int ISFRIEND;
	private String THIRDPARTYNAME;
	public int getFRIENDID() {
		return FRIENDID;
	}

	public void setFRIENDID(int fRIENDID) {
		FRIENDID = fRIENDID;
	}

	public int getISFRIEND() {
		return ISFRIEND;
	}

	public void setISFRIEND(int iSFRIEND) {
		ISFRIEND = iSFRIEND;
	}

	public String getTHIRDPARTYNAME() {
		return THIRDPARTYNAME;
	}

	public void setTHIRDPARTYNAME(String tHIRDPARTYNAME) {
		THIRDPARTYNAME = tHIRDPARTYNAME;
	}

	/**
	 * Ints start at 0 and strings at null; call from to fill fields from JSON.
	 */
	public ClientUser() {
		super();
	}
	
	/**
	 * Rebuilds a user from a parcel written by writeToParcel.
	 * @param in
	 */
	private ClientUser(Parcel in){
		  // Reads must follow writeToParcel's order exactly because a Parcel is read by position.
		  // Swapping two reads of the same kind silently mixes fields, and an int or string
		  // mismatch misaligns every read after it.
		  UID = in.readInt();
		  USERNAME = in.readString();
		  USERPASSWORD =in.readString();
		  SEX =in.readString();
		  BIRTHDAY =in.readString();
		  PHONE =in.readString();
		  STATUS=in.readInt();
		  DES =in.readString();
		  HEADPICTHUMB =in.readString();
		  HEADPIC =in.readString();
		  VOIPACCOUNT =in.readString();
		  VOIPPWD =in.readString();
		  APPKEY=in.readString();
		  APPTOKEN=in.readString();
		  USERNUM=in.readInt();
		  TYPE = in.readInt();
		  REMARKNAME =in.readString();
		 }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		// JSONObject removes a key whose value is null, so unset strings are simply absent from
		// the text, and from then leaves those fields unchanged when the text is read back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UID", UID);
			jsonObject.put("STATUS", STATUS);
			jsonObject.put("USERNUM", USERNUM);
			jsonObject.put("HEADPICTHUMB", HEADPICTHUMB);
			jsonObject.put("HEADPIC", HEADPIC);
			jsonObject.put("PHONE", PHONE);
			jsonObject.put("BIRTHDAY", BIRTHDAY);
			jsonObject.put("DES", DES);
			jsonObject.put("VOIPACCOUNT", VOIPACCOUNT);
			jsonObject.put("SEX", SEX);
			jsonObject.put("USERNAME", USERNAME);
			jsonObject.put("VOIPPWD", VOIPPWD);
			jsonObject.put("APPKEY", APPKEY);
			jsonObject.put("APPTOKEN", APPTOKEN);
			jsonObject.put("USERPASSWORD", USERPASSWORD);
			jsonObject.put("TYPE",  TYPE);
			jsonObject.put("REMARKNAME", REMARKNAME);
			
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This is reached only when a put throws JSONException, and it gives a readable
		// key='value' text instead of JSON.
		return "ClientUser{" +
				"UID='" + UID + '\'' +
				", STATUS='" + STATUS + '\'' +
				", USERNUM='" + USERNUM + '\'' +
				", HEADPICTHUMB='" + HEADPICTHUMB + '\'' +
				", HEADPIC='" + HEADPIC + '\'' +
				", PHONE='" + PHONE + '\'' +
				", BIRTHDAY='" + BIRTHDAY + '\'' +
				", DES='" + DES + '\'' +
				", VOIPACCOUNT='" + VOIPACCOUNT + '\'' +
				", SEX='" + SEX + '\'' +
				", USERNAME='" + USERNAME + '\'' +
				", VOIPPWD='" + VOIPPWD + '\'' +
				", APPKEY='" + APPKEY + '\'' +
				", APPTOKEN='" + APPTOKEN + '\'' +
				", USERPASSWORD='" + USERPASSWORD + '\'' +
				", TYPE='" +  TYPE + '\'' +
				", REMARKNAME='" + REMARKNAME + '\'' +
				'}';
	}

	/**
	 * Fills this user from a JSON string; keys that are missing are left unchanged.
	 * @param source
	 * @return ClientUser
	 */
	public ClientUser from(String source) {
		// Fields are assigned in order, so if a later key fails, for example a getInt on
		// non-numeric text, the earlier ones stay set. Malformed or failing input is printed and
		// this is returned as it stands, which lets callers write new ClientUser().from(json).
		try {
			JSONObject jsonObject = new JSONObject(source);
			if(jsonObject.has("HEADPICTHUMB"))
			HEADPICTHUMB = jsonObject.getString("HEADPICTHUMB");
			if(jsonObject.has("HEADPIC"))
			HEADPIC = jsonObject.getString("HEADPIC");
			if(jsonObject.has("PHONE"))
			PHONE = jsonObject.getString("PHONE");
			if(jsonObject.has("BIRTHDAY"))
			BIRTHDAY = jsonObject.getString("BIRTHDAY");
			if(jsonObject.has("DES"))
			DES = jsonObject.getString("DES");
			if(jsonObject.has("VOIPACCOUNT"))
			VOIPACCOUNT = jsonObject.getString("VOIPACCOUNT");
			if(jsonObject.has("SEX"))
			SEX = jsonObject.getString("SEX");
			if(jsonObject.has("USERNAME"))
			USERNAME = jsonObject.getString("USERNAME");
			if(jsonObject.has("VOIPPWD"))
			VOIPPWD = jsonObject.getString("VOIPPWD");
			if(jsonObject.has("UID"))
			UID = jsonObject.getInt("UID");
			if(jsonObject.has("STATUS"))
			STATUS = jsonObject.getInt("STATUS");
			if(jsonObject.has("USERNUM"))
			USERNUM = jsonObject.getInt("USERNUM");
			if(jsonObject.has("USERPASSWORD"))
			USERPASSWORD = jsonObject.getString("USERPASSWORD");
			if(jsonObject.has("APPKEY"))
			APPKEY = jsonObject.getString("APPKEY");
			if(jsonObject.has("APPTOKEN"))
			APPTOKEN = jsonObject.getString("APPTOKEN");
			if(jsonObject.has("TYPE"))
			TYPE = jsonObject.getInt("TYPE");
			if(jsonObject.has("REMARKNAME"))
			REMARKNAME = jsonObject.getString("REMARKNAME");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return this;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // The order and types here define the parcel layout read by the private constructor, so a
		 // new field must go at the same position in both.
		 dest.writeInt(UID);
		 dest.writeString(USERNAME);
		 dest.writeString(USERPASSWORD);
		 dest.writeString(SEX);
		 dest.writeString(BIRTHDAY);
		 dest.writeString(PHONE);
		 dest.writeInt(STATUS);
		 dest.writeString(DES);
		 dest.writeString(HEADPICTHUMB);
		 dest.writeString(HEADPIC);
		 dest.writeString(VOIPACCOUNT);
		 dest.writeString(VOIPPWD);
		 dest.writeString(APPKEY);
		 dest.writeString(APPTOKEN);
		 dest.writeInt(USERNUM);
		 dest.writeInt(TYPE);
		 dest.writeString(REMARKNAME);
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild a ClientUser from a Parcel. createFromParcel
	 * delegates to the private constructor, and newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<ClientUser> CREATOR = new Parcelable.Creator<ClientUser>() {
		 
		     public ClientUser createFromParcel(Parcel in) {
		      return new ClientUser(in);
		     }
		  
		     public ClientUser[] newArray(int size) {
		      return new ClientUser[size];
		     } 
	};
}
