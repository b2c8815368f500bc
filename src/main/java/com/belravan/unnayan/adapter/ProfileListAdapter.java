/*
 * Lists profiles with a name and a round picture. Tapping a row switches to that profile: its id
 * is saved as the current profile, then the main screen is started. The id must be stored first,
 * because the old task is cleared as the new screen starts.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;

import java.util.List;

/**
 * The account's other profiles. Tapping one makes it the current profile and reopens the main
 * screen for it as a fresh task.
 */
public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ProfileHolder> {

    private final Context context;
    private final List<Profile> profiles;

    public ProfileListAdapter(Context context, List<Profile> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileHolder(LayoutInflater.from(context).inflate(R.layout.item_profile_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, int position) {
        Profile profile = profiles.get(position);
        holder.name.setText(profile.getProfileName());
        // A non-empty picture address is loaded and cropped to a circle. A null or empty one falls
        // back to the default avatar.
        if (profile.getPic() != null && !profile.getPic().isEmpty()) {
            GlideApp.with(context).load(profile.getPic()).circleCrop().into(holder.picture);
        } else {
            // Clearing first cancels any load still running for the profile this recycled row
            // showed before. Without it, that load could land over the default avatar.
            GlideApp.with(context).clear(holder.picture);
            holder.picture.setImageResource(R.drawable.avatar_profile);
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    class ProfileHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView picture;

        ProfileHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.profile_list_name);
            picture = (ImageView) view.findViewById(R.id.profile_list_picture);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with no adapter position, such as one being removed, ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SharedPref.setCurrentProfile(context, profiles.get(getAdapterPosition()).getId());
                    Intent intent = new Intent(context, GroupActivityMain.class);
                    // CLEAR_TASK with NEW_TASK finishes every activity in the current task and
                    // starts the main screen as the root of a fresh one. Back then cannot return
                    // to screens built for the previous profile.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
