package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider (ContactsContract), which this host does not have.
 * The start runner and the tests register it under the contacts authority. It keeps contacts
 * (_id, display_name) and their data rows (contact_id, mimetype, data1, data2: a phone number, an
 * email address or a website and its type) in an in-memory database, takes new ones through
 * insert, and answers the queries of the contacts search: the contacts, their phones, their emails
 * and their data rows, with the caller's columns, selection and order.
 */
public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    /** The data rows of one kind, or null for the contacts table. */
    private static String kind(Uri uri) {
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI))
            return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        String kind = kind(uri);
        if (kind != null) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "mimetype = ?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = java.util.Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = kind;
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A contact (Contacts.CONTENT_URI: display_name) or a data row of one (any other uri). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean contact = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        ContentValues row = new ContentValues(values);
        String kind = kind(uri);
        if (kind != null) row.put("mimetype", kind);
        long id = db.insert(contact ? "contacts" : "data", null, row);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
