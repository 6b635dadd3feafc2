/*
 * Plain bean for one phone-book contact. ContactDao stores it in the contact table and matches
 * rows by contactId alone, so two models with the same id count as one stored contact.
 */
package com.zc.tanchi1.common;

/**
 * A contact read from the phone book.
 */
public class ContactModel {
	
	private String contactId = "";
	private String contactName = "";
	private String phoneNumber = "";

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
