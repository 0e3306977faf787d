package com.ixnobex.feature.contactshare;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the contacts provider into one entry per phone number.
 */
public class ContactReader {

    private String[] contactProjection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };

    private String[] phoneProjection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};


    /**
     * Returns null only when the context is null. Otherwise it returns a list, which is empty when
     * there are no contacts or the first query throws, and partial if a later step throws.
     */
    public List<LocalContactEntity> queryContacts(Context context){
        if(context == null){
            return null;
        }
        Cursor cursor = null;
        List<LocalContactEntity> idAndNameList = new ArrayList<LocalContactEntity>();
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    contactProjection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int columnDisplayNameIndex = cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                do {
                    Long id = cursor.getLong(columnIdIndex);
                    String name = cursor.getString(columnDisplayNameIndex);
                    // One phone query runs per contact, so the cost grows with the number of
                    // contacts.
                    queryPhones(context, id, name, idAndNameList);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException("LocalContactPresenter", "query contact name err", e);
        } finally {
            closeQuietly(cursor);
        }
        return idAndNameList;
    }

    /**
     * Each number becomes its own entity with the same id and name. A contact with two numbers
     * gives two entries; a contact with no number gives none.
     */
    private void queryPhones(Context context, Long contactId, String contactName, List<LocalContactEntity> contactsList) {
        Cursor phoneCursor = null;
        try {
            // The id is a long, so concatenating it into the selection yields a plain numeric
            // comparison.
            phoneCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                final int columnPhoneNumberIndex = phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                do {
                    LocalContactEntity contactEntity = new LocalContactEntity();
                    String phoneNumber = phoneCursor.getString(columnPhoneNumberIndex);
                    contactEntity.setId(contactId);
                    contactEntity.setN(contactName);
                    contactEntity.setP(phoneNumber);
                    contactsList.add(contactEntity);

                } while (phoneCursor.moveToNext());
            }
        } catch (Exception e) {

            Logger.logException("LocalContactPresenter", "query contact phone err", e);

        } finally {
            closeQuietly(phoneCursor);
        }
    }

    /**
     * Close failures are printed and swallowed, so they never replace the query result.
     */
    private void closeQuietly(Cursor cursor) {
        if(cursor == null){
            return;
        }
        try{
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
