/*
 * Keeps contacts and their phone numbers in two SQLite tables that are made when the provider is
 * created. table maps each of the two content URIs to its table, and query, insert, update and
 * delete pass projections, selections and arguments straight to SQLite. add writes the contact
 * first and then uses the id from the returned URI as the phone row's contact id, which links the
 * two tables. install must run before add, because add reaches the provider only through the
 * content resolver.
 */
package standin.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's contacts provider (Robolectric has none): contacts with their phone
 * numbers in an in-memory SQLite database, queried through Contacts.CONTENT_URI and
 * Phone.CONTENT_URI with the columns and selections apps use.
 */
public final class DeviceContacts extends ContentProvider {
    /**
     * Set only in onCreate, so every other method needs onCreate to have run first.
     */
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority. */
    static void install() {
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
    }

    /** A contact with one phone number, as the user saved it on the phone. */
    static void add(Context device, String name, String phone) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        // parseId reads the trailing id from the URI that insert returns; a URI ending in /3 gives
        // 3.
        long id = ContentUris.parseId(device.getContentResolver().insert(Contacts.CONTENT_URI, contact));
        ContentValues number = new ContentValues();
        number.put(Phone.CONTACT_ID, id);
        number.put(Phone.NUMBER, phone);
        device.getContentResolver().insert(Phone.CONTENT_URI, number);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the data lasts only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contacts.DISPLAY_NAME + " TEXT)");
        db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    /**
     * Matches only the two exact URIs; a URI with an id appended, or any other URI, throws.
     */
    private static String table(Uri uri) {
        if (uri.equals(Contacts.CONTENT_URI)) return "contacts";
        if (uri.equals(Phone.CONTENT_URI)) return "phones";
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, and that number is appended to the
        // caller's URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
