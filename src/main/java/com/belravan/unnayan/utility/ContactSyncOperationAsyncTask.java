package com.belravan.unnayan.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.analytics.RemoteLogger;
import com.belravan.unnayan.model.RemoteLogEventData;
import com.belravan.unnayan.model.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's contacts (when the permission is granted) and queues them as one remote log
 * event; once queued the account is marked as having pushed its contacts.
 */
public class ContactSyncOperationAsyncTask extends AsyncTask<String, Void, Boolean> {

    public static final String EVENT_CONTACTS = "contacts";

    @Override
    protected Boolean doInBackground(String... params) {
        Context context = Belravan.getInstance().getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return false;

        JSONArray contacts = new JSONArray();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        try {
            if (cursor == null) return false;
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("n", cursor.getString(0));
                contact.put("p", cursor.getString(1));
                contacts.put(contact);
            }
            JSONObject data = new JSONObject();
            data.put("c", contacts);
            ArrayList<RemoteLogEventData> events = new ArrayList<>();
            events.add(new RemoteLogEventData(EVENT_CONTACTS, System.currentTimeMillis(), SharedPref.getAccountId(context), data));
            return RemoteLogger.trySavingForPush(events) == 1;
        } catch (JSONException e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean pushed) {
        if (pushed) SharedPref.setPushLogContact(Belravan.getInstance().getApplicationContext(), true);
    }
}
