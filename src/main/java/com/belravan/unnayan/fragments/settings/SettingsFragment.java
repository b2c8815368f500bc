/*
 * Builds the settings tab: each row or card opens another screen or an outside app, and the header
 * shows the current profile. The click handlers are set once in onViewCreated. The profile name
 * and picture are reloaded in onResume from SharedPref, looked up by account id and current
 * profile id. context comes from onAttach and is used for every intent and SharedPref read, so
 * these run only once the fragment is attached.
 */
package com.belravan.unnayan.fragments.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.MediaSettingsActivity;
import com.belravan.unnayan.activity.PassbookActivity;
import com.belravan.unnayan.activity.ProfileView;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.google.gson.Gson;

/**
 * Settings tab of the main screen: the current profile, media download settings, the passbook,
 * rating the app and sending feedback.
 */
public class SettingsFragment extends Fragment {

    @BindView(R.id.profile_settings)
    FrameLayout profileSettings;
    @BindView(R.id.general_settings)
    FrameLayout generalSettings;
    @BindView(R.id.wallet)
    FrameLayout wallet;
    @BindView(R.id.playstore)
    CardView playstore;
    @BindView(R.id.feedback)
    CardView feedback;
    @BindView(R.id.idProfileName)
    TextView profileName;
    @BindView(R.id.playstor_text)
    TextView ps_text;
    @BindView(R.id.feedback_text)
    TextView feedback_text;
    @BindView(R.id.profileImage)
    ImageView profileImage;

    /**
     * Set in onAttach and used for intents, the package name and SharedPref lookups.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rate-app text is formatted with the app's version name.
        ps_text.setText(getString(R.string.settings_rate_app, Belravan.getVersionName()));
        feedback_text.setText(R.string.settings_feedback);

        profileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileView.class);
                Profile profile = getCurrentProfile();
                // The profile goes to ProfileView as JSON under "gson". With no profile the screen
                // opens without that extra.
                if (profile != null) {
                    intent.putExtra("gson", new Gson().toJson(profile));
                }
                startActivity(intent);
            }
        });
        generalSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MediaSettingsActivity.class));
            }
        });
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PassbookActivity.class));
            }
        });
        playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market URI needs an app that handles it. Without one, the
                    // ActivityNotFoundException is caught and an error snackbar is shown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Belravan.showErrorSnackBar(getActivity(), getString(R.string.generic_failed_message));
                }
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI lets only email apps answer. The subject comes
                // from the same string as the row's label.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Belravan.showErrorSnackBar(getActivity(), getString(R.string.generic_failed_message));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return, since the profile screen can change the name and picture.
        Profile profile = getCurrentProfile();
        // With no stored profile the header keeps whatever the layout or an earlier resume put
        // there.
        if (profile == null) {
            return;
        }
        profileName.setText(profile.getProfileName());
        // The picture loads only when present and is cropped to a circle. A null picture leaves
        // the image view as it was.
        if (profile.getPic() != null) {
            GlideApp.with(this).load(profile.getPic()).circleCrop().into(profileImage);
        }
    }

    @Nullable
    private Profile getCurrentProfile() {
        // This returns null when no profile matches the account and current profile ids, and both
        // callers check for that.
        return SharedPref.getParsedProfileById(context, SharedPref.getAccountId(context), SharedPref.getCurrentProfile(context));
    }
}
