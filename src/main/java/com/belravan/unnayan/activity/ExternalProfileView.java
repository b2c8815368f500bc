/*
 * Read-only profile screen for a profile passed in as Gson JSON under the "gson" intent extra.
 * onCreate binds views with ButterKnife, styles the toolbar and status bar, and decrypts and shows
 * the phone number when one is present. It also shows the child name for parent profiles and loads
 * the picture with Glide. The activity is registered with EventBus only between onStart and
 * onStop.
 */
package com.belravan.unnayan.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.ProfilePicChangeEvent;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.utility.AESHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class ExternalProfileView extends BaseActivity {
    public static final String TAG = "ExternalProfileView";
    public static int REQUEST_IMAGE_FILE = 1;
    String mSavedProfileImage;

    @BindView(R.id.imgProfilePic)
    ImageView mProfileImageView;

    @BindView(R.id.profileViewToolbar)
    Toolbar mProfileViewToolbar;

    @BindView(R.id.etName)
    TextView etName;

    @BindView(R.id.etPhone)
    TextView etPhone;

    @BindView(R.id.childNameCard)
    RelativeLayout nameCard;

    @BindView(R.id.childEtName)
    TextView childEtName;

    @BindView(R.id.phoneCard)
    RelativeLayout mPhoneCard;


    Profile mProfile;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_profile_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every binding is required and throws if its id is missing, so the layout from getLayout
        // must already be inflated here.
        ButterKnife.bind(this);
        mProfileViewToolbar.setTitle("Profile");
        setSupportActionBar(mProfileViewToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mProfileViewToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry the profile as JSON under the "gson" extra.
        mProfile = new Gson().fromJson(extras.getString("gson"), Profile.class);
        // An empty number hides the phone card without attempting decryption.
        if (!mProfile.getPhoneNumber().isEmpty()) {
            mPhoneCard.setVisibility(View.VISIBLE);
            String phone = mProfile.getPhoneNumber();
            // Any decryption failure hides the phone card, so encrypted text is never displayed.
            try {
                // The stored number is encrypted with a key derived from the profile id
                phone = AESHelper.decrypt(Belravan.sha256(mProfile.getId() + "PHONE_KEY_SALT_PLACEHOLDER").trim(), phone);
                etPhone.setText(phone);
            } catch (Exception e) {
                mPhoneCard.setVisibility(View.GONE);
            }
        } else {
            mPhoneCard.setVisibility(View.GONE);
        }
        // Only parent profiles show the child name card; for other roles it keeps the visibility
        // set in the layout.
        if (mProfile.getRoleType().intValue() == Belravan.USER_ROLE.PARENT.intValue()) {
            childEtName.setText(mProfile.getChildName());
            nameCard.setVisibility(View.VISIBLE);
        }
        setPic();
        etName.setText(mProfile.getProfileName());


    }

    /**
     * Loads the picture URL with a white placeholder while loading and a camera icon if the load
     * fails. The MULTIPLY filter with black darkens that icon.
     */
    private void setPic() {
        String pic = mProfile.getPic();
        Drawable image = ContextCompat.getDrawable(this, R.drawable.ic_camera);
        image.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        GlideApp.with(this).load(pic)
                .placeholder(R.color.colorWhite)
                .fitCenter()
                .error(image)
                .into(mProfileImageView);
    }

    /**
     * Registering here and unregistering in onStop limits event delivery to the time the screen is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves the same as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(ProfilePicChangeEvent e) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key "filename"; this class never reads that key back.
        outState.putString("filename", mSavedProfileImage);
    }


}
