/*
 * Lists the courses of a bundle that arrive in the Intent and lets the user open or join each
 * course's group. onCreate binds the views, reads the "courses", "groups" and "title" extras and
 * the active profile from SharedPref, and shows the list only when both lists are present. The
 * inner adapter reads the activity's fields directly. A click takes the course's first group id,
 * checks it against the profile's joined groups, and then opens the group chat, shows a join
 * dialog, or offers to email support.
 */
package com.belravan.unnayan.activity.mycourse;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.fragments.Dialogs.GenericDialog;
import com.belravan.unnayan.fragments.Dialogs.GroupJoinDialog;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.model.mycourses.Course;
import com.belravan.unnayan.model.mycourses.Group;
import com.belravan.unnayan.views.ProgressStateView;

import java.util.ArrayList;

public class ComboCourseActivity extends BaseActivity {

    @BindView(R.id.idRecyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.idEmpty)
    FrameLayout emptyLayout;

    @BindView(R.id.idTitle)
    TextView title;

    Typeface fontBold;
    /**
     * Serialized list taken from the Intent. The adapter indexes it by position, and null leads to
     * the empty layout.
     */
    ArrayList<Course> courses;
    /**
     * Course-side group records, a different Group type from the model Group. getGroupData
     * searches them first.
     */
    ArrayList<Group> groups;
    String profileId = "", accountId = "";
    /**
     * Groups the active profile already belongs to. They decide access on click and serve as the
     * second place a group is looked up.
     */
    com.belravan.unnayan.model.Group[] joinedGroups;
    Profile mActiveProfile;
    String titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding looks the views up in the window, so the layout must already be in place here.
        // The binding throws if any required view is missing.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fontBold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        // The cast is unchecked; an absent extra gives null, which sends the screen to the empty
        // layout below.
        courses = (ArrayList<Course>) getIntent().getSerializableExtra("courses");
        groups = (ArrayList<Group>) getIntent().getSerializableExtra("groups");
        // Defaults to an empty string when there is no title extra. The isEmpty check then leaves
        // the layout's own title text in place.
        titleText = getIntent().getExtras().getString("title","");

        profileId = SharedPref.getCurrentProfile(this);
        accountId = SharedPref.getAccountId(this);
        mActiveProfile = SharedPref.getParsedProfileById(this, accountId, profileId);
        joinedGroups = mActiveProfile.getGroups();

        title.setTypeface(fontBold);
        if (!titleText.isEmpty() ){
            title.setText(titleText);
        }
        // Both lists are needed: the adapter takes its count and rows from courses and looks up
        // group details in groups.
        if (courses != null && groups != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is an inner class, so it works from this activity's courses, groups,
            // joinedGroups and profile fields rather than from copies.
            adapter = new ComboCourseAdapter(this);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    ComboCourseAdapter adapter;

    public ComboCourseActivity() {
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState){}

    @Override
    public int getLayout() {
        return R.layout.activity_combo_course;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish runs after the superclass handling, so the activity closes even when that handling
     * only pops something else.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Adapter for the courses recycler view
     */
    public class ComboCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the activity itself; showGroupJoinError casts it to AppCompatActivity to reach
         * the fragment manager.
         */
        Context context;

        public ComboCourseAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView;
            // Inflating with the parent but without attaching gives the card the RecyclerView's
            // layout params; the RecyclerView attaches it itself.
            itemView = LayoutInflater.from(context).inflate(R.layout.individual_course_item, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // There is only one row type, so the default type is kept.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final Course course = courses.get(position);
            GlideApp.with(context)
                    .load(course.getCrsThumbUrl())
                    .placeholder(R.drawable.ic_empty_thumbnail)
                    .into(((MyViewHolder) holder).imageView);

            ((MyViewHolder) holder).courseName.setText(course.getName());

            // Drops everything from the first "(" onwards: "6 months (24 weeks)" becomes "6 months
            // " with its trailing space kept, and "(24 weeks)" becomes an empty string.
            String fullDuration = course.getDuration();
            String durationCheck = fullDuration;
            if (fullDuration.contains("(")){
                durationCheck = fullDuration.split("\\(")[0];
            }
            ((MyViewHolder) holder).duration.setText(durationCheck);
            ((MyViewHolder) holder).coursePercentageText.setText(course.getCourseCompletion() + "%");
            ((MyViewHolder) holder).coursePercentage.setValues(course.getCourseCompletion(), 0, 100);


            ((MyViewHolder) holder).item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasAccess = false;
                    // Only the first group id of a course is used; an empty gids list returns
                    // here.
                    if (course.getGids().isEmpty() || course.getGids().get(0)==null){
                        return;
                    }
                    String gID = course.getGids().get(0);
                    // Access is true exactly when a joined group's id equals the course's first
                    // group id.
                    for (com.belravan.unnayan.model.Group gItem : joinedGroups) {
                        if (gItem.getId().equals(gID)) {
                            hasAccess = true;
                            break;
                        }
                    }

                    String groupId = course.getGids().get(0);
                    if (groupId != null && !groupId.isEmpty()){
                        // The group is looked up first in the passed course groups, rebuilt as a
                        // model Group, and then among the profile's joined groups.
                        com.belravan.unnayan.model.Group selectedGroup = getGroupData(groupId);
                        if (selectedGroup==null){
                            selectedGroup = getJoinedGroupData(groupId);
                            // The course's group is unknown: nothing to open or join
                            if (selectedGroup==null){
                                return;
                            }
                        }

                        // A member goes straight to the group chat for this profile.
                        if (hasAccess){
                            Intent intent =
                                    GroupChatActivityNew.getIntent(context, profileId, selectedGroup);
                            startActivity(intent);
                        }else{

                            // A join dialog needs the group code and the course name. Without
                            // either, the user gets the error dialog that can lead to an email to
                            // support.
                            if (selectedGroup.getCode() != null && course.getName() != null) {
                                ExploreDataItem dataItem = new ExploreDataItem();
                                dataItem.setCode(selectedGroup.getCode());
                                dataItem.setName(course.getName());
                                // The course's getNenl value is shown as the group size in the
                                // join dialog.
                                dataItem.setSize(course.getNenl().toString());
                                dataItem.setGpic(course.getCrsThumbUrl());

                                GroupJoinDialog.getInstance(profileId, dataItem).show(getSupportFragmentManager(), "asd");

                            } else {
                                showGroupJoinError(course.getName());
                            }
                        }

                    }
                }
            });
        }

        /**
         * A null course name becomes an empty string in the email text. The right button opens the
         * email and closes the dialog; the left button only closes it.
         */
        private void showGroupJoinError(String courseName) {
            String name = courseName == null ? "" : courseName;
            GenericDialog genericDialog = GenericDialog.newDoubleButtonDialog(context.getString(R.string.generic_failed_message_header),
                    context.getString(R.string.group_not_joined), "No", "Yes");
            genericDialog.setButtonClickListener(new GenericDialog.OnDualButtonClickListener() {
                @Override
                public void genericRightButtonClick(Dialog dialog) {
                    goToEmail(name);
                    dialog.dismiss();
                }

                @Override
                public void genericLeftButtonClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            genericDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Error");
        }


        /**
         * Builds an ACTION_SEND email to support with the type "message/rfc822". Its HTML body,
         * converted with Html.fromHtml, names the course, the app version and the student, and a
         * chooser lets the user pick the app.
         */
        private void goToEmail(String crsName) {
            String[] TO = {"support@mail.example"};
            String[] CC = {""};

            // Empty when there is no active profile or the profile has no name.
            String studentName = mActiveProfile != null ? mActiveProfile.getProfileName()==null?"":mActiveProfile.getProfileName() :"";
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Courses | Course Subscribed but Group not joined");

            String referralMessage = "Please help me in joining the group associated with " + crsName + ". ";
            String referral = "I have subscribed to this course and it is being shown in 'My Courses' section in my app. But I am not a part of the group.<br>";
            String version = "Android application version: " + Belravan.getVersionName() + "<br><br>";
            String studentNameFinal = "Student Name: " + studentName + "<br>";

            String emailContent = "Hi," + "<br><br>" + referralMessage + referral + version + studentNameFinal;
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailContent));

            try {
                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns a model Group rebuilt from the first course group with a matching id, passing
         * null, null and false for the remaining arguments, or null when no id matches.
         */
        private com.belravan.unnayan.model.Group getGroupData(String groupId) {

            for (Group group : groups) {
                if (group.getId().equals(groupId)) {

                    return new com.belravan.unnayan.model.Group(group.getId(),
                            group.getCode(), group.getName(), group.getAct(), null, null, false);

                }
            }
            return null;
        }

        /**
         * Returns the profile's own Group object for the first id match, or null when none
         * matches.
         */
        private com.belravan.unnayan.model.Group getJoinedGroupData(String groupId) {

            for (com.belravan.unnayan.model.Group group : joinedGroups) {
                if (group.getId().equals(groupId)) {
                    return group;
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // The adapter exists only when courses is non-null, so the size is always available
            // here.
            return courses.size();
        }

        /**
         * ViewHolder class for the course item
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private Typeface fontBold;
            public TextView courseName;
            public TextView accessText;
            public TextView coursePercentageText;
            public AppCompatTextView duration;
            public ImageView imageView;
            public CardView item;
            public ProgressStateView coursePercentage;

            public MyViewHolder(View view) {
                super(view);
                // Each holder loads its own Typeface from assets.
                fontBold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
                courseName = view.findViewById(R.id.idIndividualCourceName);
                courseName.setTypeface(fontBold);
                coursePercentage = view.findViewById(R.id.indi_course_card_completion_bar);
                coursePercentageText = view.findViewById(R.id.indi_course_percentage);
                accessText = view.findViewById(R.id.idAccessText);
                duration = view.findViewById(R.id.idDuration);
                imageView = view.findViewById(R.id.idCrsImgIndividual);
                item = view.findViewById(R.id.idIndividualCourceItem);
            }
        }
    }


}
