/*
 * Lets the user choose, separately for images, audio and documents, whether media may download
 * over Wi-Fi and over mobile data, using six switches. Each choice is stored through SharedPref as
 * the string "1" for allowed or "0" for denied. onCreate first sets each switch from the stored
 * value, then attaches a listener that writes back on every change, and then sets up the toolbar
 * and status bar.
 */
package com.belravan.unnayan.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;

public class MediaSettingsActivity extends BaseActivity {


    Switch audio_wifi_checkbox;
    Switch audio_data_checkbox;
    Switch image_data_checkbox;
    Switch image_wifi_checkbox;
    Switch doc_data_checkbox;
    Switch doc_wifi_checkbox;
    Toolbar mSettingsToolbar;
    Typeface fontBold;
    TextView mediaDownloadsLabel;

    /**
     * These are stored as strings, not booleans; only an exact "1" turns a switch on when the
     * screen opens.
     */
    public static final String PERMISSION_ALLOWED = "1";
    public static final String PERMISSION_DENIED = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up right after super.onCreate, which must already have set the
        // content view, since getLayout names the layout but nothing in this class inflates it.
        mSettingsToolbar = (Toolbar) findViewById(R.id.groupToolbar);
        audio_wifi_checkbox = (Switch) findViewById(R.id.audio_wifi_checkbox);
        audio_data_checkbox = (Switch) findViewById(R.id.audio_data_checkbox);
        image_data_checkbox = (Switch) findViewById(R.id.image_data_checkbox);
        image_wifi_checkbox = (Switch) findViewById(R.id.image_wifi_checkBox);
        doc_data_checkbox = (Switch) findViewById(R.id.doc_data_checkbox);
        doc_wifi_checkbox = (Switch) findViewById(R.id.doc_wifi_checkbox);
        mediaDownloadsLabel=(TextView)findViewById(R.id.idMediaDownloads);

        // Any stored value other than "1" leaves the switch as the layout sets it. The state is
        // restored here, before any listener exists, so restoring it does not write the same
        // values back.
        if(SharedPref.getImageWifiConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            image_wifi_checkbox.setChecked(true);
        }
        if(SharedPref.getImageDataConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            image_data_checkbox.setChecked(true);
        }
        if(SharedPref.getAudioWifiConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            audio_wifi_checkbox.setChecked(true);
        }
        if(SharedPref.getAudioDataConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            audio_data_checkbox.setChecked(true);
        }
        if(SharedPref.getDocWifiConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            doc_wifi_checkbox.setChecked(true);
        }
        if(SharedPref.getDocDataConnectivityCheck(this).contentEquals(PERMISSION_ALLOWED)){
            doc_data_checkbox.setChecked(true);
        }



        // All six listeners follow one pattern: checked writes "1" and unchecked writes "0" for
        // their media type and network. For example, turning off the image Wi-Fi switch stores "0"
        // through setImageWifiConnectivityCheck.
        image_wifi_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setImageWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setImageWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });
        audio_wifi_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setAudioWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setAudioWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });
        doc_wifi_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setDocWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setDocWifiConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });
        image_data_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setImageDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setImageDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });
        audio_data_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setAudioDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setAudioDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });
        doc_data_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPref.setDocDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_ALLOWED);
                }
                else{
                    SharedPref.setDocDataConnectivityCheck(MediaSettingsActivity.this,PERMISSION_DENIED);
                }
            }
        });




        // Must run before bindToolbar, which calls getSupportActionBar and would get no
        // toolbar-backed action bar without this call.
        setSupportActionBar(mSettingsToolbar);
        // Loads the semi-bold font from the app assets each time the screen is created; only the
        // media downloads label uses it.
        fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro_SemiBold.ttf");
        mediaDownloadsLabel.setTypeface(fontBold);
        bindToolbar();

    }

    /**
     * Styles the toolbar that was installed as the action bar, makes its back arrow close this
     * screen, and colors the status bar on Lollipop and later.
     */
    private void bindToolbar() {
        // The title is set through the action bar, while the title color and the icon are set on
        // the toolbar itself.
        getSupportActionBar().setTitle("General Settings");
        mSettingsToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mSettingsToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));
        mSettingsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaSettingsActivity.this.finish();
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The system-bar-backgrounds flag must be on and the translucent status flag off for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle mSavedInstanceState) {

    }

    /**
     * Layout resource this screen reports to BaseActivity.
     */
    @Override
    public int getLayout() {
        return R.layout.media_settings;
    }
}
