/*
 * Reads contacts through the ContentResolver and returns one ContactDao per phone number that
 * matches MOBILE_PHONE_REG after normalization. Both list methods normalize the same way: they
 * strip whitespace and hyphens, then drop a leading "86" or "+86". getContactListNew makes a
 * single query over phone rows and removes duplicates with a LinkedHashSet that relies on
 * ContactDao's number-only equals and hashCode, keeping the first row per number in display-name
 * order. getContactList queries contacts, then runs one phone query per contact that has a number,
 * and keeps duplicates.
 */
package com.cyvolio.xlgameass.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactUtil {
    /**
     * 只取手机号码
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            Contacts.DISPLAY_NAME,
            Contacts._ID,
            Contacts.HAS_PHONE_NUMBER
    };
    /**
     * Positions in PHONES_PROJECTION, used by getContactListNew; PHONES_ID_INDEX reads Phone._ID,
     * the data row id, so contactId there is the phone row's id rather than the contact's.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_ID_INDEX = 1;
    private static final int PHONES_PHONE_NUMBER = 2;


    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME,
            Phone._ID,
            Phone.NUMBER
    };
    /**
     * Positions in CONTACT_PROJECTION, used by getContactList; index 2 reads HAS_PHONE_NUMBER as
     * an int.
     */
    private static final int CONTACT_DISPLAY_NAME_INDEX = 0;
    private static final int CONTACT_ID_INDEX = 1;
    private static final int CONTACT_PHONE_NUMBER = 2;


    /**
     * Accepts 11 digits: 1, then one of 3, 5, 8 or 7, then nine more. matches() must cover the
     * whole string, so any leftover prefix or symbol rejects the number.
     */
    private static final String MOBILE_PHONE_REG = "^[1][3587]\\d{9}$";


    public static List<ContactDao> getContactListNew(Context ctx) {
        // Insertion-ordered, so the result follows the display-name sort, and a number seen again
        // is dropped because ContactDao equality compares phoneNo only.
        Set<ContactDao> contactSet = new LinkedHashSet<ContactDao>(128);
        ContentResolver cp = ctx.getContentResolver();

        Cursor phoneCur = cp.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
                "display_name"
                        + " COLLATE LOCALIZED ASC");

        if (phoneCur != null) {

            while (phoneCur.moveToNext()) {
                String phoneNo = phoneCur.getString(PHONES_PHONE_NUMBER);
                // Example: "+86 138-0000-0000" loses its spaces and then its hyphens to become
                // "+8613800000000", and the "+86" branch cuts it to "13800000000", which matches.
                if (phoneNo.contains(" ")) {
                    phoneNo = phoneNo.replaceAll("\\s*", "");
                }
                if (phoneNo.contains("-")) {
                    phoneNo = phoneNo.replace("-", "");
                }
                // A number that contains 86 elsewhere, such as "13886000000", is left as is
                // because neither prefix check matches.
                if (phoneNo.contains("86")) {
                    if (phoneNo.startsWith("86")) {
                        phoneNo = phoneNo.substring("86".length());
                    } else if (phoneNo.startsWith("+86")) {
                        phoneNo = phoneNo.substring("+86".length());
                    }
                }

                if (phoneNo.matches(MOBILE_PHONE_REG)) {
                    ContactDao contact = new ContactDao();
                    contact.contactId = phoneCur.getInt(PHONES_ID_INDEX);
                    contact.name = phoneCur.getString(PHONES_DISPLAY_NAME_INDEX);
                    contact.phoneNo = phoneNo;
                    contactSet.add(contact);

                }
            }
            // A failure while closing is printed and swallowed, so the contacts already collected
            // are still returned.
            if (phoneCur != null) {
                try {
                    phoneCur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // An empty list results when the query returns null or no number matches.
        return new ArrayList<ContactDao>(contactSet);
    }


    public static List<ContactDao> getContactList(Context ctx) {

        List<ContactDao> contactList = new ArrayList<ContactDao>(128);
        ContentResolver cp = ctx.getContentResolver();

        Cursor cur = cp.query(Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null,
                Contacts.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC");

        if (cur != null) {
            while (cur.moveToNext()) {
                int contactId = cur.getInt(CONTACT_ID_INDEX);
                String displayName = cur.getString(CONTACT_DISPLAY_NAME_INDEX);

                int phoneCount = cur.getInt(CONTACT_PHONE_NUMBER);

                if (phoneCount > 0) {//可能有多个电话号码,所以当判断到存在电话号码时,

                    // The selection concatenates the integer contact id; a null projection returns
                    // all columns, which is why the number column is looked up by name below.
                    Cursor phoneCur = cp.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = "
                            + contactId, null, null);
                    if (phoneCur != null) {
                        while (phoneCur.moveToNext()) {
                            String phoneNo = phoneCur.getString(phoneCur.getColumnIndex(Phone.NUMBER));
                            if (phoneNo.contains(" ")) {
                                phoneNo = phoneNo.replaceAll("\\s*", "");
                            }
                            if (phoneNo.contains("-")) {
                                phoneNo = phoneNo.replace("-", "");
                            }
                            if (phoneNo.contains("86")) {
                                if (phoneNo.startsWith("86")) {
                                    phoneNo = phoneNo.substring("86".length());
                                } else if (phoneNo.startsWith("+86")) {
                                    phoneNo = phoneNo.substring("+86".length());
                                }
                            }

                            if (phoneNo.matches(MOBILE_PHONE_REG)) {
                                ContactDao contact = new ContactDao();
                                contact.contactId = contactId;
                                contact.name = displayName;
                                contact.phoneNo = phoneNo;
                                // No deduplication here: a contact with the same number stored
                                // twice, or two contacts sharing a number, gives two entries.
                                contactList.add(contact);
                            }
                        }
                        if (phoneCur != null) {
                            phoneCur.close();
                        }
                    }
                }
            }

            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contactList;
    }

    /**
     * Record of one matching number; equality and hashing use phoneNo only, so contactId and name
     * do not affect set membership.
     */
    public static class ContactDao {

        public int contactId;
        public String name;
        public String phoneNo;

        @Override
        public boolean equals(Object o) {

            // An instance whose phoneNo is null is never equal to anything, itself included.
            if (o != null && phoneNo != null && o instanceof ContactDao) {
                ContactDao contact = (ContactDao) o;
                return phoneNo.equals(contact.phoneNo);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Requires phoneNo to be set, since it calls phoneNo.hashCode(); equal numbers give
            // equal hashes, matching equals.
            return phoneNo.hashCode() * 32;
        }
    }
}
