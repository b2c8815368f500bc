package com.belravan.unnayan.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.activity.MemberListActivity;
import com.belravan.unnayan.activity.UpdateGroupNameActivity;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Member;

import java.util.ArrayList;

/**
 * The member list of one group, with the group description as its first row. For admins, a tap on
 * the description opens the name and description editor.
 */
public class MemberAdapter extends GroupMemberAdapter {

    private String description;

    public MemberAdapter(final Context context, final String profileId, final int memberType, String groupId,
                         ArrayList<Member> members, String description, final Group group) {
        super(context, members, description);
        this.description = description;
        setListener(new onClickListener() {
            @Override
            public void onDescriptionClick() {
                if (!Belravan.GROUP_MEMBER_TYPE.ADMIN.equals(memberType)) {
                    return;
                }
                Intent intent = new Intent(context, UpdateGroupNameActivity.class);
                intent.putExtra(MemberListActivity.ACTIVE_PROFILE_ID, profileId);
                intent.putExtra(MemberListActivity.GROUP_DETAIL, group);
                intent.putExtra(MemberListActivity.MEMBER_TYPE, memberType);
                intent.putExtra("title", group.getName());
                intent.putExtra("description", MemberAdapter.this.description);
                context.startActivity(intent);
            }

            @Override
            public void onMemberLongItemClick(int position) {
            }
        });
    }

    public void setDescription(String description) {
        this.description = description;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).description.setText(description);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
