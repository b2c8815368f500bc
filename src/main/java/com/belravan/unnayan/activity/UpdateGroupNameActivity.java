/*
 * Edits a group's name and description and sends both in one PUT request. The body holds the
 * profile, the group id, the fields, the current access token and a SHA-512 hash of the account
 * id. The screen checks the network and shows a progress dialog, and OkHttp delivers the reply on
 * a background thread. Success stores the description and closes the screen. An expired access
 * token is refreshed and the whole send repeats. Any other failure shows a snackbar and keeps the
 * screen open.
 */
package com.belravan.unnayan.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lets an admin change the group's name ("title") and description ("description"). The new name
 * reaches the stored groups through the server's group action event (GroupNameChangeEvent); the
 * description is stored here once the server accepts it.
 */
public class UpdateGroupNameActivity extends BaseActivity {

    private EditText nameEditText;
    private EditText descriptionEditText;
    /**
     * Read from the intent under MemberListActivity's key. Only its id is used here.
     */
    private Group group;
    private String profileId;

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_update_group_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The extras use MemberListActivity's keys, so callers must put them under those names.
        profileId = getIntent().getStringExtra(MemberListActivity.ACTIVE_PROFILE_ID);
        group = getIntent().getParcelableExtra(MemberListActivity.GROUP_DETAIL);
        nameEditText = (EditText) findViewById(R.id.update_group_name_edit);
        descriptionEditText = (EditText) findViewById(R.id.update_group_description_edit);
        nameEditText.setText(getIntent().getStringExtra("title"));
        descriptionEditText.setText(getIntent().getStringExtra("description"));
        findViewById(R.id.update_group_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed, so a name of only spaces counts as empty and is refused. The
                // description may be empty.
                String name = nameEditText.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEditText.setError(getString(R.string.update_group_name_empty));
                    return;
                }
                updateOnServer(name, descriptionEditText.getText().toString().trim());
            }
        });
    }

    private void updateOnServer(final String name, final String description) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check runs before the dialog opens, so going offline never leaves a dialog showing.
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found_longer));
            return;
        }
        final MaterialDialog dialog = Belravan.showProgressDialog(this, getString(R.string.update_group_name_title),
                getString(R.string.standard_loading_dialog_text));

        // A new client is built for each send. Its timeouts are read from integer resources in
        // seconds, and the write timeout uses the read-timeout value.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        String url = String.format("%s://%s:%s%s", getString(R.string.API_SERVER_PROTOCOL), getString(R.string.API_SERVER_HOST),
                getString(R.string.API_HOST_PORT), getString(R.string.GROUP_UPDATE_NAME_DESC));
        String aid = SharedPref.getAccountId(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("p_id", profileId);
            json.put("g_id", group.getId());
            json.put("gnam", name);
            json.put("desc", description);
            // The token is read at the time of each call, so a retry after a refresh sends the new
            // one.
            json.put("tokn", TokenSecurityUtility.getAccessToken(getApplicationContext()));
            json.put("ah", SHA512Helper.sha512Generator(aid));
        } catch (JSONException e) {
            dialog.dismiss();
            return;
        }
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
                .build();
        // enqueue calls back on an OkHttp worker thread, so every dialog and snackbar change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(UpdateGroupNameActivity.this, getString(R.string.generic_failed_message));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the body is closed at once to free the
                // connection.
                response.body().close();
                if (response.isSuccessful()) {
                    // The description is stored only once the server has accepted it, and this
                    // runs on the callback thread before the UI work is posted.
                    SharedPref.setGroupDescription(UpdateGroupNameActivity.this, group.getId(), description);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // The dialog is closed first because the retry opens a fresh one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    // After the token refresh succeeds, updateOnServer runs again from the start.
                    // It checks the network again, shows a new dialog and builds a new request
                    // with the same name and description.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            updateOnServer(name, description);
                        }
                    }, UpdateGroupNameActivity.this);
                } else {
                    // Any other status code, for example 500, only reports a generic failure. The
                    // form keeps its text so the user can try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(UpdateGroupNameActivity.this, getString(R.string.generic_failed_message));
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen without saving anything.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
