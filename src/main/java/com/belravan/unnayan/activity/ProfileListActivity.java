/*
 * Shows the current profile of the stored account in a header and the account's other profiles in
 * a list, all read from SharedPref, with a button for creating another profile. populate runs once
 * from onCreate. It finds the views, fills the header from the current profile, loads the other
 * profiles into mProfileList through getAllProfiles, and hands that list to a ProfileListAdapter.
 * The create button opens ProfileCreateActivity with the current profile as its reference, which
 * that screen uses to prefill a parent's name.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.Belravan.USER_ROLE;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.ProfileListAdapter;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ProfileListActivity extends BaseActivity {
    public static final String TAG = "ProfileListActivity";
    /**
     * Profiles other than the current one. getAllProfiles replaces this object, so the adapter
     * must be built after that call to receive the loaded list.
     */
    private List<Profile> mProfileList = new ArrayList<>();
    private RecyclerView listProfiles;
    Typeface fontBold;
    ImageView circleImageView;
    TextView currentProfileName;
    TextView currentProfileType;
    TextView activeLabel;
    TextView othersLabel;
    Button createProfile;
    LinearLayout noMoreProfileLayout;
    /**
     * Current profile read from SharedPref, or null when the stored id has no match; also passed
     * to ProfileCreateActivity as REFERENCE_PROFILE.
     */
    Profile currentProfile;



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_profile_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only from onCreate, since onResume does nothing extra; the screen reflects the
        // stored profiles as they were when it was created.
        populate();
    }

    private void populate() {
        listProfiles =  findViewById(R.id.listProfiles);
        circleImageView = findViewById(R.id.imgProfilePic);
        currentProfileName = findViewById(R.id.currentProfileName);
        currentProfileType = findViewById(R.id.currentProfileType);
        activeLabel = findViewById(R.id.idLabel1);
        othersLabel = findViewById(R.id.idOthersLabel);
        createProfile = findViewById(R.id.idCreateProfile);
        noMoreProfileLayout = findViewById(R.id.idNoMoreProfileLayout);

        // The font is loaded from assets before setTypeface, which applies it to the two labels
        // and the current name.
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        setTypeface();

        changeTitle("Switch Profiles");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // load current profile details
        String accountId = SharedPref.getAccountId(ProfileListActivity.this);
        String currentProfileId = SharedPref.getCurrentProfile(ProfileListActivity.this);
        // The current profile is looked up by both the account id and the stored current-profile
        // id.
        currentProfile = SharedPref.getParsedProfileById(this, accountId, currentProfileId);

        // When no current profile is found, the header keeps its layout defaults and the create
        // button gets no click listener.
        if(currentProfile!=null){
            // Circle-cropped picture, with the empty-profile drawable shown while loading and on
            // error.
            GlideApp.with(this)
                    .load(currentProfile.getPic())
                    .placeholder(R.drawable.ic_empty_profile)
                    .circleCrop()
                    .error(R.drawable.ic_empty_profile)
                    .into(circleImageView);
            currentProfileName.setText(currentProfile.getProfileName());
            currentProfileType.setText(getProfileTypeLabel(currentProfile.getRoleType()));

            createProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProfileListActivity.this, ProfileCreateActivity.class);
                    intent.putExtra(ProfileCreateActivity.IS_MODE_ADD_PROFILE, true);
                    // Profile is sent as an extra and read back in ProfileCreateActivity with
                    // getParcelableExtra.
                    intent.putExtra(ProfileCreateActivity.REFERENCE_PROFILE, currentProfile);
                    startActivity(intent);
                }
            });
        }

        // Must run before the size check and the adapter setup, which both depend on the list it
        // builds.
        getAllProfiles();

        // The empty-state layout is shown when there are no other profiles, including when none
        // could be read.
        if (mProfileList.size() == 0) {
            noMoreProfileLayout.setVisibility(View.VISIBLE);
        } else {
            noMoreProfileLayout.setVisibility(View.GONE);
        }

        listProfiles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each item gets a margin taken from the keyline_16x dimension.
        listProfiles.addItemDecoration(new RecyclerViewMargin(getResources().getDimensionPixelSize(R.dimen.keyline_16x)));
        OverScrollDecoratorHelper.setUpOverScroll(listProfiles, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        ProfileListAdapter adapter = new ProfileListAdapter(ProfileListActivity.this, mProfileList);
        listProfiles.setAdapter(adapter);
    }

    private void setTypeface() {
        activeLabel.setTypeface(fontBold);
        othersLabel.setTypeface(fontBold);
        currentProfileName.setTypeface(fontBold);
    }

    /**
     * Maps a role code to its label string; a role matching none of the three returns null.
     */
    private String getProfileTypeLabel(Integer role) {
        if (role == USER_ROLE.TEACHER) {
            return getString(R.string.groupmember_list_label_teacher);
        } else if (role == USER_ROLE.PARENT) {
            return getString(R.string.groupmember_list_label_parent);
        } else if (role == USER_ROLE.STUDENT) {
            return getString(R.string.groupmember_list_label_student);
        }
        return null;
    }

    /**
     * Rebuilds mProfileList from the stored profiles, skipping the one whose id equals the current
     * profile id. For example, stored ids A, B and C with B current give [A, C]. When
     * getParsedProfiles returns null, the list is left as it was.
     */
    private void getAllProfiles() {
        String accountId = SharedPref.getAccountId(ProfileListActivity.this);
        String currentProfileId = SharedPref.getCurrentProfile(ProfileListActivity.this);
        Profile[] tempList = SharedPref.getParsedProfiles(ProfileListActivity.this, accountId);

        // load all of the user's profiles except the current one
        if (tempList != null) {
            mProfileList = new ArrayList<>();
            for (int i = 0; i < tempList.length; i++) {
                if (!tempList[i].getId().equals(currentProfileId)) {
                    mProfileList.add(tempList[i]);
                }
            }
        }
    }

    /**
     * Only writes the given position to the debug log.
     */
    private void editProfile(int pos) {
        Log.d("log", pos + "");
    }
}
