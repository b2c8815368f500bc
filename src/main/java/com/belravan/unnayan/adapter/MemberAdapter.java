/*
 * Builds on GroupMemberAdapter, where row 0 is the description and row n holds members[n-1]; this
 * class wires the taps. An admin's long press on another member opens actions chosen by that
 * member's type, then a confirmation, then the matching MemberListActivity call. The context must
 * therefore be a MemberListActivity. A plain tap on a member row opens that member's profile. The
 * description is held here so setDescription can refresh row 0 and the editor receives the current
 * text.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ExternalProfileView;
import com.belravan.unnayan.activity.MemberListActivity;
import com.belravan.unnayan.activity.UpdateGroupNameActivity;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Member;
import com.belravan.unnayan.model.Profile;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The member list of one group, with the group description as its first row. For admins, a tap on
 * the description opens the name and description editor.
 */
public class MemberAdapter extends GroupMemberAdapter {

    /**
     * Current description, bound into row 0 and handed to the editor. It is replaced through
     * setDescription.
     */
    private String description;
    private final ArrayList<Member> members;

    public MemberAdapter(final Context context, final String profileId, final int memberType, String groupId,
                         ArrayList<Member> members, String description, final Group group) {
        super(context, members, description);
        this.members = members;
        this.description = description;
        setListener(new onClickListener() {
            @Override
            public void onDescriptionClick() {
                // Only admins reach the editor; any other member type returns here with no effect.
                if (!Belravan.GROUP_MEMBER_TYPE.ADMIN.equals(memberType)) {
                    return;
                }
                Intent intent = new Intent(context, UpdateGroupNameActivity.class);
                intent.putExtra(MemberListActivity.ACTIVE_PROFILE_ID, profileId);
                intent.putExtra(MemberListActivity.GROUP_DETAIL, group);
                intent.putExtra(MemberListActivity.MEMBER_TYPE, memberType);
                intent.putExtra("title", group.getName());
                // Reads the field through MemberAdapter.this, not the constructor parameter, so
                // the editor gets text set later by setDescription.
                intent.putExtra("description", MemberAdapter.this.description);
                context.startActivity(intent);
            }

            @Override
            public void onMemberLongItemClick(int position) {
                // Position 0 is the description row, so positions below 1 are ignored. Members are
                // offset by one: position 3 is members.get(2).
                if (!Belravan.GROUP_MEMBER_TYPE.ADMIN.equals(memberType) || position < 1) {
                    return;
                }
                Member member = members.get(position - 1);
                // An admin gets no options for their own row.
                if (member.getProfileId().equals(profileId)) {
                    return;
                }
                showMemberOptions(context, profileId, groupId, member);
            }
        });
    }

    /**
     * The admin's options for another member: make or remove admin, remove and ban, or unban a
     * banned member. Each asks for confirmation, then runs the matching MemberListActivity call.
     */
    private void showMemberOptions(final Context context, final String profileId, final String groupId, final Member member) {
        // A banned member gets only the unban entry. Any other member gets three entries: make
        // admin or remove admin depending on whether they are already admin, then delete, then
        // ban.
        final ArrayList<String> items = new ArrayList<>();
        if (member.getMembershipType() == Belravan.GROUP_MEMBER_TYPE.BANNED) {
            items.add(context.getString(R.string.memberlist_popup_unban_user));
        } else {
            items.add(context.getString(member.getMembershipType() == Belravan.GROUP_MEMBER_TYPE.ADMIN
                    ? R.string.memberlist_popup_remove_admin : R.string.memberlist_popup_make_admin));
            items.add(context.getString(R.string.memberlist_popup_delete_user));
            items.add(context.getString(R.string.memberlist_popup_ban_user));
        }
        new AlertDialog.Builder(context).setTitle(member.getName())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entry is mapped back to its action by comparing it with the
                        // same string resources, so the five entry labels must stay distinct.
                        final String item = items.get(which);
                        // Any label that is not one of the first four falls through to the unban
                        // confirmation. Unban is only listed for banned members.
                        int confirmation = item.equals(context.getString(R.string.memberlist_popup_make_admin)) ? R.string.grant_admin_confirmation
                                : item.equals(context.getString(R.string.memberlist_popup_remove_admin)) ? R.string.remove_admin_confirmation
                                : item.equals(context.getString(R.string.memberlist_popup_delete_user)) ? R.string.delete_user_confirmation
                                : item.equals(context.getString(R.string.memberlist_popup_ban_user)) ? R.string.ban_user_confirmation
                                : R.string.unban_user_confirmation;
                        new MaterialDialog.Builder(context)
                                .title(context.getString(R.string.confirm))
                                .content(context.getString(confirmation))
                                .positiveText(context.getString(R.string.remove_admin_agree_text))
                                .negativeText(context.getString(R.string.grant_admin_disagree_text))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        // The context must be a MemberListActivity, or this cast
                                        // throws ClassCastException when the action is confirmed.
                                        MemberListActivity activity = (MemberListActivity) context;
                                        // The action targets the long-pressed member; profileId is
                                        // the acting admin's own id.
                                        String pid = member.getProfileId();
                                        if (item.equals(context.getString(R.string.memberlist_popup_make_admin))) {
                                            activity.makeGroupAdmin(profileId, pid, groupId);
                                        } else if (item.equals(context.getString(R.string.memberlist_popup_remove_admin))) {
                                            activity.removeGroupAdmin(profileId, pid, groupId);
                                        } else if (item.equals(context.getString(R.string.memberlist_popup_delete_user))) {
                                            activity.deleteUserOnServer(profileId, pid, groupId);
                                        } else if (item.equals(context.getString(R.string.memberlist_popup_ban_user))) {
                                            activity.banUserOnServer(profileId, pid, groupId);
                                        } else {
                                            activity.unbanUserOnServer(profileId, pid, groupId);
                                        }
                                    }
                                })
                                .show();
                    }
                }).show();
    }

    /**
     * Stores the text and rebinds only row 0, the description row, so the member rows are not
     * redrawn.
     */
    public void setDescription(String description) {
        this.description = description;
        notifyItemChanged(0);
    }

    /** A tap on another member's row opens their profile (ExternalProfileView reads it as "gson"). */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Description rows get the stored text. Other holders are bound by the superclass, then
        // given a tap handler.
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).description.setText(description);
        } else {
            super.onBindViewHolder(holder, position);
            // A new listener is set on every bind. It reads the holder's position at tap time, so
            // a row that moved since binding still opens the right member.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Row n maps to members[n-1] because row 0 is the description.
                    Member member = members.get(adapterPosition - 1);
                    // Only the fields copied here reach ExternalProfileView, serialized with Gson
                    // into the "gson" extra.
                    Profile profile = new Profile(member.getProfileId(), member.getName(), member.getProfileType(), member.getProfilePic());
                    profile.setChildName(member.getSecondaryName());
                    profile.setPhoneNumber(member.getPhoneNumber());
                    v.getContext().startActivity(new Intent(v.getContext(), ExternalProfileView.class)
                            .putExtra("gson", new Gson().toJson(profile)));
                }
            });
        }
    }
}
