/*
 * Shows the list of groups that belong to the active profile and lets the user search them, open a
 * sheet to join or create a group, and receive content shared from other apps. After the views are
 * bound, handleOnCreate picks the active profile, builds the GroupAdapter and wires the list, the
 * empty state and the floating button, in that order. The adapter's list is refreshed from stored
 * data in onResume and by EventBus events between onStart and onStop. Searching filters a snapshot
 * of the adapter's groups and later restores either that snapshot or mGroups.
 */
package com.belravan.unnayan.fragments.groups;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.CreateGroupActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.JoinGroupActivity;
import com.belravan.unnayan.activity.onboarding.SplashScreenActivity;
import com.belravan.unnayan.adapter.GroupAdapter;
import com.belravan.unnayan.eventbus.GroupListUpdated;
import com.belravan.unnayan.eventbus.GroupNotificationUpdatedEvent;
import com.belravan.unnayan.eventbus.GroupPicChangeEvent;
import com.belravan.unnayan.interfaces.ActivityStateManager;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.share.ShareReceivedData;
import com.belravan.unnayan.utility.DiskUtils;
import com.belravan.unnayan.utility.NotificationUtility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class GroupsFragment extends Fragment implements ActivityStateManager, GroupActivityMain.OnBackPressedListener, GroupActivityMain.OnSearchControlListener {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 1;
    public static final String TAG = "GroupsFragment";
    /**
     * Marker value for a list position that does not exist.
     */
    private static final int INVALID_POSITION_LIST = -1;
    /**
     * Intent extra holding a notification id; handleOnCreate reports that notification as opened.
     */
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";
    public final static String GROUP_NOTIF_DATA = "group_notif_content";
    public final static String GROUP_NOTIF_UPDATED = "com.belravan.unnayan.GROUP_NOTIF_UPDATED";
    /**
     * Set once in handleOnCreate and stays null when no profile can be resolved.
     */
    GroupAdapter mGroupAdapter = null;
    @BindView(R.id.fab_menu)
    FloatingActionButton floatingActionButton;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.firstTimeLayout)
    FrameLayout firstTimeLayout;
    @BindView(R.id.firstTimeCreateButton)
    Button firstTimeCreateButton;
    @BindView(R.id.feed_empty_text)
    TextView firstScreenText;
    /**
     * Copy of the adapter's groups, taken by fillGroups and refreshed in onResume and after
     * notification events; onSearchBack restores the list from it.
     */
    Group[] mGroups;
    @BindView(R.id.error_text)
    TextView errorWarningTextView;
    @BindView(R.id.imageView_empty_state)
    ImageView emptyImageView;
    @BindView(R.id.idEmptyStateBackground)
    FrameLayout emptyStateBackground;
    Bitmap bitmap;
    Profile mActiveProfile;
    String account_id = null;
    /**
     * Passed to each new GroupAdapter; set true in onStart and false in onStop.
     */
    boolean mActive = true;
    private Context context;
    private View view;
    /**
     * Full list captured by the first search; null means the next search takes a fresh snapshot.
     */
    private Group[] mSearchGroupSuperArray = null;
    private EventBus mEventBus = EventBus.getDefault();
    /**
     * Assigned in setupFloatingButton, so doBack and the FAB handler depend on that having run.
     */
    BottomSheetBehavior sheetBehavior;

    public GroupsFragment() {
        // Empty Constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in a field because setupFloatingButton later looks up the bottom sheet
        // inside it.
        view = inflater.inflate(R.layout.fragment_groups, container, false);
        // Binding must come before handleOnCreate, which uses the bound views at once.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((GroupActivityMain) getActivity()).setOnBackPressedListener(this);
        ((GroupActivityMain) getActivity()).setOnSearchControlListener(this);
        // A null transformation shows the button text exactly as set, without a case transform.
        firstTimeCreateButton.setTransformationMethod(null);
        // This runs in onViewCreated, so the layout exists before the adapter and the listeners
        // are attached.
        handleOnCreate();
    }

    /***
     * @param groupId
     * @return refreshGroup returns false, if the updated group is not found in the stored data, else true
     */
    private boolean refreshGroup(String groupId) {
        // Reloads one group from stored data. The mute flag is read separately and copied onto it
        // before the adapter replaces its entry.
        Group group = SharedPref.getParsedGroupAlongwithTinyGroup(context, mActiveProfile.getId(), groupId);
        if (group == null) {
            return false;
        } else {
            group.setIsMute(Belravan.isGroupMute(context, mActiveProfile.getId(), groupId));
            mGroupAdapter.updateGroup(group);
        }
        return true;
    }

    /**
     * Refresh all groups of the given profile
     *
     * @param profile
     * @return false if the profile has no groups, else true
     */
    public boolean refreshGroups(Profile profile) {
        if (profile.getGroups() == null) {
            return false;
        } else {
            // Sorts the groups by message time and shows them. It then fetches the stored updates
            // for the same ids, in the same sorted order, and merges them into the adapter with
            // their mute flags.
            Group[] groups = profile.getGroups();
            String[] group_ids = new String[groups.length];
            groups = Belravan.sortGroupsByMessageTimestamp(context, groups);

            for (int i = 0; i < groups.length; i++) {
                group_ids[i] = groups[i].getId();
            }
            mGroupAdapter.setGroups(groups);
            mGroupAdapter.notifyDataSetChanged();

            groups = SharedPref.getUpdatedGroups(context, profile.getId(), group_ids);
            if (groups != null) {
                for (int i = 0; i < groups.length; i++) {
                    groups[i].setIsMute(Belravan.isGroupMute(context, profile.getId(), groups[i].getId()));
                }
                mGroupAdapter.updateGroupInfos(groups);
            }
            return true;
        }
    }

    public void handleOnCreate() {

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();

        // With CURRENT_PROFILE in the extras, the profile it holds is the active one.
        if (bundle != null && bundle.containsKey("CURRENT_PROFILE")) {
            // The adapter is built from this same parcelled profile.
            mActiveProfile = bundle.getParcelable("CURRENT_PROFILE");
            mGroupAdapter = new GroupAdapter(context, mActiveProfile, mActive, this);
        } else {
            account_id = SharedPref.getAccountId(context);
            // Check whether any profile has been created yet or not
            if (!SharedPref.getCurrentProfile(context).equals("0")) {
                mGroupAdapter = new GroupAdapter(context, SharedPref.getParsedProfileById(context, account_id, SharedPref.getCurrentProfile(context)), mActive, this);
                mActiveProfile = SharedPref.getParsedProfileById(context, account_id, SharedPref.getCurrentProfile(context));
            } else {
                Profile[] profiles = SharedPref.getParsedProfiles(context, account_id);
                if (profiles == null) {
                    signOutAndRestart();
                    return;
                } else {
                    // The last profile in the stored array is used as the default.
                    Profile profile = profiles[profiles.length - 1];
                    if (profile == null) {
                        signOutAndRestart();
                        return;
                    } else {
                        mGroupAdapter = new GroupAdapter(context, profile, mActive, this);
                        mActiveProfile = SharedPref.getParsedProfileById(context, account_id, profile.getId());
                        // Saving the choice means later launches take the "current profile"
                        // branch.
                        SharedPref.setCurrentProfile(context, profile.getId());
                    }
                }
            }
        }
        // Every branch that reaches here without returning has set the adapter.
        if (mGroupAdapter != null) {
            mRecyclerView.setAdapter(mGroupAdapter);
        }

        registerForContextMenu(mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The overscroll bounce is applied only from API level 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }

        // Check and hide show list
        checkAndHideShowList();
        // Must follow the adapter setup, because it copies the adapter's groups into mGroups.
        fillGroups(mGroupAdapter);

        setupFloatingButton();

        boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        try {
            // Free space as a whole percentage, rounded up. For example, 3 GB free of 64 GB gives
            // 4.6875, which rounds up to 5, so the warning shows.
            int storageInPercentage = (int) Math.ceil(((float) DiskUtils.freeSpace(true) / DiskUtils.totalSpace(true)) * 100.0f);
            if (storageInPercentage <= 5) {
                errorWarningTextView.setVisibility(View.VISIBLE);
                errorWarningTextView.setText(R.string.storage_low_error);
            }
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e.getLocalizedMessage());
        }

        // Reads the EXTRA_STREAM URI of a share intent; it is null when nothing was attached.
        Uri imageUri = ShareCompat.IntentReader.from(getActivity()).getStream(); // Uri of the shared stream
        // Only ACTION_SEND is handled. An image stream is passed with code 2, plain text from
        // EXTRA_TEXT with code 1, and a Word, PowerPoint, Excel or PDF stream with code 3. Any
        // other type is ignored.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
            String sharedType = intent.getType();
            if (sharedType != null && imageUri != null && sharedType.contains("image/")) {
                Log.d(TAG, "handleOnCreate: Some image: " + imageUri);
                mGroupAdapter.setShareExtraData(new ShareReceivedData(2, imageUri.toString()));
            } else if (sharedType != null && sharedType.equals("text/plain")) {
                String sharedData = null;
                // Text shares need no stream, so sharedData can stay null when there are no
                // extras.
                if (bundle != null) {
                    CharSequence sharedText = bundle.getCharSequence(Intent.EXTRA_TEXT);
                    sharedData = sharedText != null ? sharedText.toString() : null;
                }
                mGroupAdapter.setShareExtraData(new ShareReceivedData(1, sharedData));
            } else if (sharedType != null && imageUri != null && (sharedType.equals("application/msword") ||
                    sharedType.equals("application/vnd.ms-powerpoint") || sharedType.equals("application/vnd.ms-excel") || sharedType.equals("application/pdf"))) {
                mGroupAdapter.setShareExtraData(new ShareReceivedData(3, imageUri.toString()));
            }
        }

        String read_notification_id = getActivity().getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (read_notification_id != null) {
            NotificationUtility.sendNotificationOpenStatusIfAvailable(context, read_notification_id, true);
        }
    }

    private void signOutAndRestart() {
        // Clears stored data and sends the user back through the splash screen. The host activity
        // is finished so it cannot be returned to.
        Belravan.clearApplicationData();
        startActivity(new Intent(context, SplashScreenActivity.class));
        getActivity().finish();
    }

    private void setupFloatingButton() {
        // The sheet's click targets are attached only once it has expanded. Collapsing hides the
        // dim background again, so tapping it dismisses the sheet.
        sheetBehavior = BottomSheetBehavior.from(((LinearLayout) view.findViewById(R.id.bottom_sheet_groups)));
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {

                        emptyStateBackground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeJoinCreateBottomSheet();
                            }
                        });

                        // Here view is the callback's bottom-sheet view, not the fragment's root,
                        // so the join and create buttons are found inside the sheet.
                        view.findViewById(R.id.fab_join).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeJoinCreateBottomSheet();
                                Intent intent = new Intent(context, JoinGroupActivity.class);
                                // The profile id is added only when present; the join and create
                                // screens get no PROFILE_ID otherwise.
                                if (mActiveProfile.getId() != null) {
                                    intent.putExtra(JoinGroupActivity.PROFILE_ID,
                                            mActiveProfile.getId());
                                }
                                startActivity(intent);
                            }
                        });

                        view.findViewById(R.id.fab_create).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeJoinCreateBottomSheet();
                                Intent intent = new Intent(context, CreateGroupActivity.class);
                                if (mActiveProfile.getId() != null) {
                                    intent.putExtra(CreateGroupActivity.PROFILE_ID,
                                            mActiveProfile.getId());
                                }
                                startActivity(intent);
                            }
                        });

                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Collapse hides the dim background.
                        emptyStateBackground.setOnTouchListener(null);
                        emptyStateBackground.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB toggles the sheet, and its icon shows the action the next tap will take.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    closeJoinCreateBottomSheet();
                } else {
                    openJoinCreateBottomSheet();
                }
            }
        });
    }

    private void closeJoinCreateBottomSheet() {
        // The background is hidden by the sheet callback once the state reaches collapsed.
        floatingActionButton.setImageResource(R.drawable.ic_add_white_24dp);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void openJoinCreateBottomSheet() {
        floatingActionButton.setImageResource(R.drawable.ic_close_white_24dp);
        // The background is shown before expanding so it can take the dismissing tap.
        emptyStateBackground.setVisibility(View.VISIBLE);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    private void checkAndHideShowList() {

        // With no groups, students and parents are offered joining a group, while every other role
        // gets a "Create Group" button and prompt.
        if (mActiveProfile.getGroups().length == 0) {
            showEmptyStateView();
            if (getRoleType(mActiveProfile).equals("Student") || getRoleType(mActiveProfile).equals("Parent")) {
                firstTimeCreateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The join screen opens 100 ms after the tap rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, JoinGroupActivity.class);
                                if (mActiveProfile.getId() != null) {
                                    intent.putExtra(JoinGroupActivity.PROFILE_ID,
                                            mActiveProfile.getId());
                                }
                                startActivity(intent);
                            }
                        }, 100);
                    }
                });
            } else {
                firstTimeCreateButton.setText("Create Group");
                firstScreenText.setText("Create a group to get started");
                firstTimeCreateButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CreateGroupActivity.class);

                        if (mActiveProfile.getId() != null) {
                            intent.putExtra(CreateGroupActivity.PROFILE_ID, mActiveProfile.getId());
                        }
                        Log.e("Active Id", mActiveProfile.getId());
                        startActivity(intent);
                    }
                });
            }

            boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        } else {
            hideEmptyStateAndShowList();

        }
    }

    private void hideEmptyStateAndShowList() {
        mRecyclerView.setVisibility(View.VISIBLE);
        firstTimeLayout.setVisibility(View.GONE);
        // Lets the host activity rebuild its options menu for the new state.
        getActivity().invalidateOptionsMenu();
    }

    private void showEmptyStateView() {
        mRecyclerView.setVisibility(View.GONE);
        firstTimeLayout.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Delivered while registered, between onStart and onStop. The work is posted to the UI thread
     * because it changes the adapter.
     */
    public void onEvent(final GroupNotificationUpdatedEvent event) {
        final String gid = event.getGroupId();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean refreshed = refreshGroup(gid);
                if (!refreshed) {
                    Log.e(TAG, "Unexpected, but, I was not able to update the notification preview");
                }
                // The whole list is re-sorted so the updated group moves to its place by message
                // time.
                mGroups = mGroupAdapter.getGroups();
                mGroups = Belravan.sortGroupsByMessageTimestamp(context, mGroups);
                mGroupAdapter.setGroups(mGroups);
                mGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onEvent(final GroupPicChangeEvent pEvent) {
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Any change to the group list rebuilds the screen by finishing the activity and starting it
     * again with the same intent.
     */
    public void onEvent(GroupListUpdated groupListUpdated) {
        // re create activity
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only while it is started.
        mEventBus.register(this);
        mActive = true;
        if (getActivity() != null) {
            Belravan.getInstance().trackScreenView(getClass().getName(), getActivity());
        }
    }

    @Override
    public void onStop() {
        mEventBus.unregister(this);
        mActive = false;
        GroupsFragment.super.onStop();
    }

    public void fillGroups(GroupAdapter groupAdapter) {
        // A new array holds the same Group objects, so later reassignment of the adapter's array
        // does not change mGroups.
        Group[] tinyGroups = groupAdapter.getGroups();
        mGroups = new Group[tinyGroups.length];
        System.arraycopy(tinyGroups, 0, mGroups, 0, tinyGroups.length);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetch from memory and set the updated groups to the list.
        if (mActiveProfile != null) {
            // Reloads groups from stored data on every resume; a null result is treated as an
            // empty list.
            Group[] array = SharedPref.getParsedGroupsOnly(context, mActiveProfile.getId());
            if (array == null) {
                array = new Group[0];
            }

            // Leaves the empty state once groups exist. The opposite switch is not made here.
            if (firstTimeLayout.getVisibility() == View.VISIBLE && array.length > 0) {
                hideEmptyStateAndShowList();
            }
            mActiveProfile.setGroups(array);
            if (refreshGroups(mActiveProfile)) {

                // After a reload the old search snapshot is out of date, so it is dropped.
                mGroups = mGroupAdapter.getGroups();
                mSearchGroupSuperArray = null;
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's memory if one was kept and is still live.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void openKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Case-insensitive substring match on group names, always over the snapshot. For example,
     * "math" matches "Class 7 Mathematics". An empty query matches every group. Returns 1 if any
     * group matched; otherwise it returns 0 and the adapter's list is cleared.
     */
    public int searchAndRenderGroups(String toSearch) {
        // The full list is captured on the first search after a reload or cancel, and every later
        // query filters that same set.
        if (mSearchGroupSuperArray == null) {
            mSearchGroupSuperArray = mGroupAdapter.getGroups();
        }
        Group[] groups = mSearchGroupSuperArray;
        List<Group> result;
        result = new ArrayList<>();

        for (Group group : groups) {
            if (group.getName().toLowerCase().indexOf(toSearch.toLowerCase()) >= 0) {
                result.add(group);
            }
        }

        int countGroups = result.size();
        if (countGroups > 0) {
            Group[] update = result.toArray(new Group[countGroups]);
            mGroupAdapter.updateGroups(update);
            mGroupAdapter.notifyDataSetChanged();
            return 1;
        } else {
            mGroupAdapter.updateGroupsNull();
            mGroupAdapter.notifyDataSetChanged();
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted

                } else {
                    // Permission denied
                }
                break;
            }
        }
    }

    /**
     * Any role other than TEACHER or PARENT maps to "Student".
     */
    public String getRoleType(Profile mProfile) {
        int role_type = mProfile.getRoleType();
        String mRole = "Student";
        if (role_type == Belravan.USER_ROLE.TEACHER) {
            mRole = "Teacher";
        } else if (role_type == Belravan.USER_ROLE.PARENT) {
            mRole = "Parent";
        }
        return mRole;
    }

    @Override
    public boolean getActive() {
        return mActive;
    }

    @Override
    public boolean setActive(Boolean active) {
        mActive = active;
        // Returns false whatever value is passed.
        return false;
    }

    @Override
    public void doBack() {
        // Back closes an open sheet first. Otherwise the task moves to the background instead of
        // finishing the activity.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            closeJoinCreateBottomSheet();
        } else {
            getActivity().moveTaskToBack(true);
        }
    }

    public void onContextMenuClosed() {
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchBack() {
        // Restores the list kept in mGroups; the search snapshot is left as it is.
        mGroupAdapter.updateGroups(mGroups);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchCancel() {
        // Restores the pre-search list and drops the snapshot, so the next search takes a new one.
        if (mSearchGroupSuperArray != null) {
            mGroupAdapter.updateGroups(mSearchGroupSuperArray);
            mSearchGroupSuperArray = null;
        }
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditorAction(String query) {
        searchAndRenderGroups(query);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change filters the snapshot again from scratch.
        searchAndRenderGroups(s.toString());
    }
}
