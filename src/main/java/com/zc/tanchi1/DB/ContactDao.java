package com.zc.tanchi1.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.common.ContactModel;

import java.util.ArrayList;

/**
 * Singleton access to the table "contact": the phone contacts already sent to the server
 * (addressbook_import.php), keyed by contact id. Built, like FoodDao, from the DataCenter context.
 */
public class ContactDao {
	private static ContactDao instance;
	private DBOpenHelper mHelper;

	private ContactDao() {
		mHelper = new DBOpenHelper(DataCenter.getInstance().getAc());
	}

	public static ContactDao getInstance() {
		if (instance == null) {
			instance = new ContactDao();
		}
		return instance;
	}

	/**
	 * Whether a contact with this contact id is stored.
	 */
	public boolean isExist(ContactModel cm) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id from contact where contactid = ?", new String[] { cm.getContactId() });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return exist;
	}

	/**
	 * Every stored contact.
	 */
	public ArrayList<ContactModel> getAllContacts() {
		ArrayList<ContactModel> list = new ArrayList<ContactModel>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select contactid, contactname, phonenumber from contact", null);
		while (cursor.moveToNext()) {
			ContactModel cm = new ContactModel();
			cm.setContactId(cursor.getString(0));
			cm.setContactName(cursor.getString(1));
			cm.setPhoneNumber(cursor.getString(2));
			list.add(cm);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Stores the contact if its contact id is not stored yet.
	 * @return the new row id, 0 when it already exists, -1 when the insert fails
	 */
	public long addOneContact(ContactModel cm) {
		if (isExist(cm)) {
			return 0;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("contactid", cm.getContactId());
		values.put("contactname", cm.getContactName());
		values.put("phonenumber", cm.getPhoneNumber());
		long index = db.insert("contact", null, values);
		db.close();
		return index;
	}

	/**
	 * Writes the name and number of cm into the row of contact id contactId.
	 * @return the number of rows changed
	 */
	public int updateContact(ContactModel cm, String contactId) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("contactname", cm.getContactName());
		values.put("phonenumber", cm.getPhoneNumber());
		int count = db.update("contact", values, "contactid = ?", new String[] { contactId });
		db.close();
		return count;
	}

}
