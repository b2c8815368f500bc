/*
 * Shows a name-and-avatar row for each member who saw a message, backed by a list shared with the
 * caller. addNewMembers appends a batch, after which the caller notifies. clearAdapter removes all
 * rows at once and announces the removal.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Member;

import java.util.ArrayList;
import java.util.Arrays;

/** The members who have seen one message of a group. */
public class SeenListAdapter extends RecyclerView.Adapter<SeenListAdapter.SeenHolder> {

    private final Context context;
    private final ArrayList<Member> members;

    public SeenListAdapter(Context context, String profileId, String groupId, String messageId, ArrayList<Member> members) {
        this.context = context;
        this.members = members;
    }

    /** Adds rows without notifying; the caller notifies. */
    public void addNewMembers(Member[] newMembers) {
        // Arrays.asList wraps the array, and addAll copies its elements into the list. Later
        // writes to the array do not reach the rows.
        members.addAll(Arrays.asList(newMembers));
    }

    public void clearAdapter() {
        // The size is read before clearing so the removal notice covers every former row. Read
        // after clear, it would be zero and the view would keep stale rows.
        int size = members.size();
        members.clear();
        notifyItemRangeRemoved(0, size);
    }

    @NonNull
    @Override
    public SeenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeenHolder(LayoutInflater.from(context).inflate(R.layout.seen_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeenHolder holder, int position) {
        Member member = members.get(position);
        holder.name.setText(member.getName());
        // This list never shows the secondary name or the member-type label, so both are hidden on
        // every bind.
        holder.secondaryName.setVisibility(View.GONE);
        holder.memberType.setVisibility(View.GONE);
        // Clearing cancels any picture load left from the row's earlier member. The member's
        // avatar resource is then shown, and stays unless a non-empty picture address is loaded
        // over it.
        GlideApp.with(context).clear(holder.avatar);
        holder.avatar.setImageResource(member.getAvatar());
        if (member.getProfilePic() != null && !member.getProfilePic().isEmpty()) {
            GlideApp.with(context).load(member.getProfilePic()).circleCrop().into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class SeenHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView secondaryName;
        final TextView memberType;
        final ImageView avatar;

        SeenHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.primaryName);
            secondaryName = (TextView) view.findViewById(R.id.secondaryName);
            memberType = (TextView) view.findViewById(R.id.memberTypeLabelTextView);
            avatar = (ImageView) view.findViewById(R.id.avatarImageView);
        }
    }
}
