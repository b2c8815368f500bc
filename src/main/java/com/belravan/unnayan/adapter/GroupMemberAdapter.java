/*
 * Lists a group's description card followed by its members in one RecyclerView. Position 0 is
 * always the description view type, and positions 1 to n map to member index position - 1. Because
 * of this, getItemCount, onBindViewHolder, clearAdapter and the long-click callback all carry an
 * offset of one. Each member row shows the name, a role icon, an optional admin or banned label, a
 * parent's secondary name and an avatar loaded by Picasso. Clicks go to a listener that must be
 * set with setListener before any row is tapped, since both holders call it directly.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.CircleTransform;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Member;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so addNewMembers and clearAdapter also change the list the caller passed
     * in.
     */
    private ArrayList<Member> mMembers;
    private onClickListener listener;
    private String mDescription;
    /**
     * View-type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    private static final int DESCRIPTION = 0;
    private static final int MEMBERS = 1;
    /**
     * Avatar width read once from an integer resource. In resize, a height of 0 keeps the aspect
     * ratio.
     */
    private final int targetWidth;
    private Context mContext;


    public interface onClickListener {
        void onDescriptionClick();

        void onMemberLongItemClick(int position);
    }

    public GroupMemberAdapter(Context context, ArrayList<Member> myDataset, String groupDescription) {
        mMembers = myDataset;
        mDescription = groupDescription;
        mContext = context;
        targetWidth = mContext.getResources().getInteger(R.integer.group_adapter_profile_pic);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DESCRIPTION) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.description_card, parent, false);

            return new DescriptionViewHolder(v);
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.seen_list_item, parent, false);

            return new GroupViewHolder(v);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        if (holder.getItemViewType() == DESCRIPTION) {
            ((DescriptionViewHolder) holder).description.setText(mDescription);
        } else {
            bindGroup((GroupViewHolder) holder, mMembers.get(position - 1)); // we change to position -1 to account for the description
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mMembers.size() + 1; // we add one because of the description cell
    }

    /**
     * Appends without any notify call, so the caller must notify the adapter before the new rows
     * appear.
     */
    public void addNewMembers(Member[] members) {
        mMembers.addAll(Arrays.asList(members));
    }

    public void clearAdapter() {
        // The size is read before clearing so that the removal notice covers exactly the rows that
        // existed. With three members it removes positions 1 to 3.
        int size = mMembers.size();
        mMembers.clear();
        // members start at position 1, after the description cell
        notifyItemRangeRemoved(1, size);
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.descriptionCardview)
        TextView description;

        DescriptionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onDescriptionClick();
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        @BindView(R.id.primaryName)
        TextView contactName;

        @BindView(R.id.secondaryName)
        TextView contactSecondaryName;

        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;

        @BindView(R.id.memberTypeLabelTextView)
        TextView memberTypeLabel;

        @BindView(R.id.iconIdentifier)
        ImageView iconIdentifier;

        GroupViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The position includes the description row, so member k arrives as k + 1. Returning
            // false leaves the long click unconsumed.
            listener.onMemberLongItemClick(getAdapterPosition());
            return false;
        }
    }

    private void bindGroup(GroupViewHolder holder, Member contact) {
        holder.contactName.setText(contact.getName());
        // Any pending Picasso load for this recycled view is cancelled first, so an older member's
        // picture cannot land after the new one is set.
        Picasso.with(mContext).cancelRequest(holder.avatarImageView);
        holder.avatarImageView.setImageResource(contact.getAvatar());
        String memberTypeLabelText = getMemberTypeLabelText(contact.getMembershipType());
        // Only admin and banned members get a label. For everyone else the view is removed, so a
        // recycled row shows no stale label.
        if (memberTypeLabelText != null) {
            holder.memberTypeLabel.setVisibility(View.VISIBLE);
            holder.memberTypeLabel.setText(memberTypeLabelText);
        } else {
            holder.memberTypeLabel.setVisibility(View.GONE);
        }

        String profileTypeLabel = getProfileTypeLabel(contact.getProfileType());

        // When the profile type is unknown, the background is cleared, so a recycled row does not
        // keep the icon of its previous member.
        if(profileTypeLabel!=null)
        {
            // The text of the role label decides the icon: "T" and "S" get their own drawables,
            // and any other known role's label gets ic_sm_p.
            if(profileTypeLabel.contentEquals("T"))
                holder.iconIdentifier.setBackgroundResource(R.drawable.ic_sm);
            else if(profileTypeLabel.contentEquals("S"))
                holder.iconIdentifier.setBackgroundResource(R.drawable.ic_sm_s);
            else
                holder.iconIdentifier.setBackgroundResource(R.drawable.ic_sm_p);
        }
        else
            holder.iconIdentifier.setBackgroundResource(0);

        // Parents get a second line made of the suffix string followed by their secondary name.
        // Other rows hide that line and blank its text.
        if (contact.getProfileType() == Belravan.USER_ROLE.PARENT.intValue()) {
            holder.contactSecondaryName.setVisibility(View.VISIBLE);
            holder.contactSecondaryName.setText(
                    String.format("%s%s", mContext.getString(R.string.groupmember_parent_profile_name_suffix), contact.getSecondaryName())
            );
        } else {
            holder.contactSecondaryName.setVisibility(View.GONE);
            holder.contactSecondaryName.setText("");
        }

        // A non-empty profile picture replaces the avatar resource set above. While the picture
        // loads, or if loading fails, the avatar_profile drawable shows.
        if (!contact.getProfilePic().equals(""))
            Picasso.with(mContext).load(contact.getProfilePic())
                    .resize(targetWidth, 0).transform(new CircleTransform())
                    .error(R.drawable.avatar_profile).placeholder(R.drawable.avatar_profile)
                    .into(holder.avatarImageView);
    }


    /**
     * Maps a membership key to its label string, or returns null for any type other than admin and
     * banned.
     */
    private String getMemberTypeLabelText(int memberTypeKey) {
        if (memberTypeKey == Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue()) {
            return mContext.getString(R.string.groupmember_type_label_admin);
        } else if (memberTypeKey == Belravan.GROUP_MEMBER_TYPE.BANNED.intValue()) {
            return mContext.getString(R.string.groupmember_type_label_banned);
        } else {
            return null;
        }
    }

    /**
     * Returns null for unknown roles, and the caller then clears the icon.
     */
    private String getProfileTypeLabel(int profileTypeKey) {
        if (profileTypeKey == Belravan.USER_ROLE.TEACHER.intValue()) {
            return mContext.getString(R.string.groupmember_list_label_teacher);
        } else if (profileTypeKey == Belravan.USER_ROLE.PARENT.intValue()) {
            return mContext.getString(R.string.groupmember_list_label_parent);
        } else if (profileTypeKey == Belravan.USER_ROLE.STUDENT.intValue()) {
            return mContext.getString(R.string.groupmember_list_label_student);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the description card, and every other position is a member
        // row.
        if (position == 0) return DESCRIPTION;
        return MEMBERS;
    }
}
