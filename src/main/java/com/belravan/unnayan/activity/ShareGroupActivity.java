/*
 * Displays a group's join code and creates a share link on demand. The link is then either sent
 * through the system share chooser or shown in a QR-code dialog. Both the invite button and the QR
 * icon call generateShareLink, and the isLinkGenerating flag each sets beforehand decides whether
 * shareGroup or showQrCodeDialog runs when the server replies. The group, code and profile id come
 * from intent extras read in onCreate. The server reply is kept in shareModel and shareUrl for the
 * chosen follow-up, and errors open a dialog that either closes the screen or retries.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.QrCodeDialog;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.share.ShareBase;
import com.belravan.unnayan.model.share.ShareModel;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class ShareGroupActivity extends BaseActivity {

    private static final String TAG = "SHARE_GROUP";
    public static final String SHOW_CREATED_POPUP = "show_created_popup";
    public static final String EMIT_JOIN_GROUP = "emit_join_group";

    Toolbar mGroupToolbar;
    TextView groupCode;
    Button shareButton;
    ImageView qrIcon;
    String groupCodeText = null;
    String activeProfileId = null;

    private String shareUrl;
    private ShareModel shareModel;
    Group group;
    /**
     * True when the invite button asked for the link and false when the QR icon did. It is read
     * only in onSuccess.
     */
    private boolean isLinkGenerating = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The toolbar must be found before onCreateToolbar runs, because that method installs it
        // as the action bar.
        mGroupToolbar = (Toolbar) findViewById(R.id.groupToolbar);
        onCreateToolbar();
        // The status bar is coloured only on Lollipop and newer, where these window calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        groupCodeText = intent.getStringExtra("GROUP_CODE");
        activeProfileId = intent.getStringExtra("active_profile_id");
        // The group extra must be present, because generateShareLink and shareGroup both read it.
        group = intent.getParcelableExtra("group_extra");
        shareButton = (Button) findViewById(R.id.inviteButton);
        groupCode = (TextView) findViewById(R.id.groupCode);
        qrIcon = (ImageView) findViewById(R.id.qrCode_Open_Icon);
        groupCode.setText(groupCodeText);

        //listeners
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLinkGenerating = true;
                generateShareLink();
            }
        });
        qrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLinkGenerating = false;
                generateShareLink();
            }
        });
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose subject names the group and whose text adds the
     * group code and the fetched shareUrl, then opens a chooser. Any exception is only logged.
     */
    private void shareGroup() {

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = String.format("Join %s group on Belravan", group.getName());
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            String extra = "Join %s group on Belravan. Group Code: %s. Use %s ";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(extra, group.getName(),
                    group.getCode(), shareUrl));
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Log.d("Exception", "" + e.getMessage().toString());

        }
    }

    /**
     * Removes any existing fragment tagged dialog, so only one QR dialog is shown. The transaction
     * is added to the back stack so that Back removes the dialog.
     */
    void showQrCodeDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        DialogFragment newFragment = QrCodeDialog.newInstance(shareModel);
        newFragment.show(transaction, "dialog");
    }

    /**
     * Shows a progress dialog, then sends the access token, group id and profile id, along with
     * app-identity headers, through ServerInterface.doServerCall. The listener below handles the
     * result, and every path through it dismisses the progress dialog first.
     */
    private void generateShareLink() {
        final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(ShareGroupActivity.this, "Loading", "Generating share link for the group");
        dialog.show();
        String accessToken = TokenSecurityUtility.getAccessToken
                (getApplicationContext());
        Map<String, String> appSecurity = new HashMap<String, String>();
        // Which header set is used depends on whether the installed build is debuggable.
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            appSecurity.put("x-app-id", "DEBUG_APP_ID_PLACEHOLDER");
            appSecurity.put("x-app-vrsn", "7.2.000");
            appSecurity.put("x-app-sec", "DEBUG_APP_SECRET_PLACEHOLDER");
        } else {
            appSecurity.put("x-app-id", "RELEASE_APP_ID_PLACEHOLDER");
            appSecurity.put("x-app-vrsn", "7.4");
            appSecurity.put("x-app-sec", "RELEASE_APP_SECRET_PLACEHOLDER");
        }

        String urlStructure = getString(R.string.GROUP_SHARE_GENERATE_LINK);
        ServerInterface.doServerCall(this, Belravan.getServer().generateGroupShareLink(urlStructure, appSecurity, accessToken, group.getId(), activeProfileId), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                dialog.dismiss();
                // Keeps the model for the QR dialog and the URL for the share text, then branches
                // on isLinkGenerating.
                ShareBase base = (ShareBase) response.body();
                shareModel = base.getData();
                shareUrl = shareModel.getShare_url();
                if (isLinkGenerating) {
                    shareGroup();
                } else {
                    showQrCodeDialog();
                }


            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the whole request is repeated, which opens a new progress
                // dialog.
                dialog.dismiss();
                generateShareLink();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                dialog.dismiss();
                showError(exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException exception) {
                dialog.dismiss();
                showError(getString(R.string.generic_failed_message));
            }

            @Override
            public void onNoNetworkFound() {
                dialog.dismiss();
                showError(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onSpecialSuccess(String response) {
                // This path only dismisses the dialog; neither sharing nor the QR dialog follows.
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows an error dialog. Its Ok button finishes the activity, and its retry button dismisses
     * the dialog and calls generateShareLink again, keeping the previous isLinkGenerating choice.
     */
    private void showError(String message) {
        Belravan.showErrorDialog(ShareGroupActivity.this,
                getString(R.string.generic_error_popup_title),
                message
                , getString(R.string.dialog_ok_button_text),
                getString(R.string.error_dialog_button_retry), new
                        MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                generateShareLink();
                            }
                        });
    }

    /**
     * setSupportActionBar runs before getSupportActionBar so that the title is set on this
     * toolbar. Navigation clicks go back.
     */
    private void onCreateToolbar() {
        mGroupToolbar.hideOverflowMenu();

        setSupportActionBar(mGroupToolbar);
        mGroupToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        getSupportActionBar().setTitle("Share Group");
        mGroupToolbar.setTitleTextColor(Color.WHITE);
        mGroupToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_share_group;
    }


}
