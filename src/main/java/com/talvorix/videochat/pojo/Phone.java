/*
 * Holds one contact phone number with its type, optional custom label and contact row ids. Every
 * constructor and setPhoneNum store the number after passing it through Util.filterUnNumber.
 * equals and hashCode compare only that stored number, so entries with different types, labels or
 * ids but the same filtered number are equal and collapse into one in a HashSet. The label-taking
 * constructors always set type to CUSTOM_TYPE.
 */
package com.talvorix.videochat.pojo;

import com.talvorix.videochat.util.Util;

/**
 * 电话本联系人的电话号码实体
 * 
 */
public class Phone {
    private static final long serialVersionUID = -1086069361640884784L;
    private String phoneNum;
    // In some case, type may be CUSTOM_TYPE.
    public int type;

    /**
     * The value is 0, so an int constructor given 0 yields the same type as the label
     * constructors.
     */
    public static final int CUSTOM_TYPE = 0;
    public String customLabel;
    public long rawContactId;
    public long id;
    public Phone(final int type, final String phoneNum) {
        final String phone= Util.filterUnNumber(phoneNum);
        this.type = type;
        this.phoneNum = phone;
    }

    public Phone(final String phoneNum, final String customLabel) {
        final String phone=Util.filterUnNumber(phoneNum);
        this.type = Phone.CUSTOM_TYPE;
        this.phoneNum = phone;
        this.customLabel = customLabel;
    }
    
    public Phone(final long rawContactId,final long id,final int type, final String phoneNum) {
        final String phone= Util.filterUnNumber(phoneNum);
        this.rawContactId=rawContactId;
        this.id=id;
        this.type = type;
        this.phoneNum = phone;
    }
    
    public Phone(final long rawContactId,final long id,final String phoneNum, final String customLabel) {
        final String phone=Util.filterUnNumber(phoneNum);
        this.rawContactId=rawContactId;
        this.id=id;
        this.type = Phone.CUSTOM_TYPE;
        this.customLabel = customLabel;
        this.phoneNum = phone;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public void setPhoneNum(final String phoneNum) {
        this.phoneNum = Util.filterUnNumber(phoneNum);
    }
    /**
     * This nulls the number and the label, after which this object equals any other Phone whose
     * number is null.
     */
    public void releaseResources(){
    	phoneNum=null;
    	customLabel=null;
    }
    /**
     * From the stored number only, as equals. Example: with a null number, 31 * 1 + 0 = 31.
     */
    @Override
   public int hashCode() {
	   final int prime = 31;
	   int result = 1;
	   result = prime * result + ((phoneNum == null) ? 0 : phoneNum.hashCode());
	   return result;
    }
   @Override
   public boolean equals(final Object obj) {
	   if (this == obj) {
	    return true;
	   }
	   if (obj == null) {
	    return false;
	   }
	   // The classes must match exactly, so a subclass instance is never equal to a Phone even
	   // when the numbers match.
	   if (getClass() != obj.getClass()) {
	    return false;
	   }
	   final Phone other = (Phone) obj;
	   if (phoneNum == null) {
		   if (other.phoneNum != null) {
			   return false;
		   }
	   } else if (!phoneNum.equals(other.phoneNum)) {
		   return false;
	   }
	   return true;
   }

}
