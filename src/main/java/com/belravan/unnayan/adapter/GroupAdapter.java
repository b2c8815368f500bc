/*
 * Binds an array of Group objects to the rows of a RecyclerView list and handles the actions a
 * user can take on a row. The adapter keeps its own Group array. The constructor builds it from
 * the profile, and the public update methods later replace, trim or patch it in place; every row
 * lookup reads from that array. A tap may first fetch pop-up data and plugin data, then opens the
 * group chat screen. A long press offers leave or delete and mute or unmute. Deleting posts JSON
 * with OkHttp, clears local records and then drops the row on the UI thread, while leaving goes
 * through ServerInterface. Most dialogs and UI calls cast the context to GroupActivityMain, so the
 * adapter expects that activity as its host.
 */
package com.belravan.unnayan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.groups.GroupsFragment;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.share.ShareReceivedData;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.GroupChatUtility.GroupMessageLoadAndSeenHandler;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row count and row content come only from mGroups. setGroups, updateGroups, updateGroupsNull and
 * removeGroup do not notify, so a caller that uses them must call a notify method for the list to
 * redraw. updateGroupInfos and updateGroup notify on their own.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    private final static String TAG = GroupAdapter.class.getName();
    /**
     * Sentinel stored in the shared GROUP_POSITION map when a tap must fetch plugin data first.
     * onClickItem then sees it and stores 0 rather than the first visible row.
     */
    private static final int GROUP_NOT_CACHED = -2;
    /**
     * Backing array for the list; its length is the item count. The methods here read it without
     * null checks. setGroups stores the caller's array as it is, while the constructor and
     * updateGroups copy entries into a freshly sized array.
     */
    private Group[] mGroups;
    /**
     * Besides plain Context calls, this is cast to GroupActivityMain or Activity for dialogs,
     * runOnUiThread, finish and startActivity.
     */
    private Context mContext;
    /**
     * The profile id keys the SharedPref lookups, the server calls and the GROUP_POSITION map
     * entry.
     */
    private Profile mProfile;
    /**
     * Used to refresh the list after mute changes and to read the RecyclerView's layout manager
     * when saving the scroll position.
     */
    GroupsFragment groupsFragment;
    /**
     * When false, showDefaultErrorDialog and showBannedErrorDialog only dismiss the progress
     * dialog and show no error dialog.
     */
    private boolean active = false;
    /**
     * Passed to GroupChatActivityNew.getIntent each time a group is opened; null when there is
     * nothing to pass.
     */
    private ShareReceivedData shareExtraData;

    /**
     * Sizes the array to the profile's group count and copies the entries in by index. A null
     * profile or a null group list gives a zero-length array, so getItemCount returns 0 instead of
     * failing.
     */
    public GroupAdapter(Context context, Profile profile, boolean active, GroupsFragment groupsFragment) {
        this.mContext = context;
        mProfile = profile;
        this.groupsFragment = groupsFragment;
        int count = 0;
        if (mProfile != null && mProfile.getGroups() != null)
            count = mProfile.getGroups().length;
        this.mGroups = new Group[count];
        if (count > 0) {
            fillGroups(mProfile.getGroups());
        }
        this.active = active;
    }

    /**
     * Returns the backing array itself, so entries the caller writes into it change what the rows
     * show.
     */
    public Group[] getGroups() {
        return mGroups;
    }

    // Adapter methods
    public boolean removeGroup(String gId) {
        // Builds an array one slot shorter and copies in every group whose id differs from gId;
        // mGroups is replaced only when a match was found. Example: ids [a,b,c] with gId b give
        // [a,c] and return true. With duplicate ids every match is skipped, but the new array is
        // still only one shorter, so [a,b,b] becomes [a,null]. An empty list returns false at
        // once.
        if (mGroups.length > 0) {
            Group[] groups = new Group[mGroups.length - 1];
            Boolean found = false;
            int pos = 0;
            for (int i = 0; i < mGroups.length; i++) {
                if (mGroups[i].getId().contentEquals(gId)) {
                    found = true;
                } else if (pos < groups.length) {
                    groups[pos++] = mGroups[i];
                }
            }
            if (found)
                mGroups = groups;
            return found;
        }
        return false;
    }

    /**
     * Stores the caller's array without copying and without notifying the RecyclerView.
     */
    public void setGroups(Group[] mGroups) {
        this.mGroups = mGroups;
    }

    /**
     * Allocates a fresh array sized to newGroups and copies the references in, so the adapter no
     * longer shares that array object with the caller. No notify is sent here.
     */
    public void updateGroups(Group[] newGroups) {
        this.mGroups = new Group[newGroups.length];
        fillGroups(newGroups);
    }

    /**
     * Empties the list with a zero-length array instead of null, so getItemCount and the loops
     * over mGroups still work.
     */
    public void updateGroupsNull() {
        this.mGroups = new Group[0];
    }

    /**
     * Copies by index into the existing mGroups, which must be at least groups.length long. The
     * constructor and updateGroups size it first. A longer input throws
     * ArrayIndexOutOfBoundsException.
     */
    public void fillGroups(Group[] groups) {
        for (int i = 0; i < groups.length; i++) {
            this.mGroups[i] = groups[i];
        }
    }

    /**
     * Merges fresh state into existing rows. It indexes the incoming groups by id, then for each
     * current row with a matching id copies the mute flag, pending count, last message and its
     * time onto that existing Group object. Other fields and the row order stay as they were.
     * Incoming groups with no current row are not added. Example: rows [a,b] with input [b,c]
     * update b only and return 1.
     */
    public Integer updateGroupInfos(Group[] groups) {
        Integer size = 0;
        // For duplicate ids in the input, the later entry wins, because put overwrites the earlier
        // one.
        ArrayMap groupIdMap = new ArrayMap<String, Group>();
        for (int i = 0; i < groups.length; i++) {
            Group k = groups[i];
            groupIdMap.put(k.getId(), k);
        }
        for (int i = 0; i < mGroups.length; i++)
            if (groupIdMap.containsKey(mGroups[i].getId())) {
                Group tmp = (Group) groupIdMap.get(mGroups[i].getId());
                mGroups[i].setIsMute(tmp.getIsMute());
                mGroups[i].setPendingNotificationCount(tmp.getPendingNotificationCount());
                mGroups[i].setLastMessage(tmp.getLastMessage());
                mGroups[i].setLastMessageTime(tmp.getLastMessageTime());
                size = size + 1;
                // The notify call sits inside the loop, so the list is told to redraw once per
                // matched row, and not at all when nothing matched.
                notifyDataSetChanged();
            }
        return size;
    }

    /**
     * Replaces the first row whose id equals g's id with g itself and redraws. When no row has
     * that id it returns false without notifying, so g is not appended.
     */
    public Boolean updateGroup(Group g) {
        for (int i = 0; i < mGroups.length; i++)
            if (mGroups[i].getId().contentEquals(g.getId())) {
                mGroups[i] = g;
                notifyDataSetChanged();
                return true;
            }
        return false;
    }

    public ShareReceivedData getShareExtraData() {
        return shareExtraData;
    }

    public void setShareExtraData(ShareReceivedData shareExtraData) {
        this.shareExtraData = shareExtraData;
    }

    /**
     * Inflates one row without attaching it to parent, because RecyclerView attaches the view
     * itself.
     */
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.group_chat_adapter_item, parent, false);
        return new GroupViewHolder(view);
    }

    /**
     * A position past the end of mGroups is skipped, and that holder keeps whatever it was last
     * bound to.
     */
    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        if (position < mGroups.length)
            holder.bindGroup(mGroups[position]);
    }

    @Override
    public int getItemCount() {
        return mGroups.length;
    }

    /**
     * Asks for confirmation. On agree it records the analytics event, deletes the group's stored
     * messages and media rows locally, and then calls ServerInterface to leave. The local deletion
     * happens before the server replies. In the callback, the row is removed and the list redrawn
     * only when result is false.
     */
    private void leaveGroupOnServer(final Group g) {
        MaterialDialog alert = new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.confirm))
                .content("Are you sure you want to leave '" + g.getName() + "' group?")
                .positiveText(mContext.getString(R.string.leave_group_agree_text))
                .negativeText(mContext.getString(R.string.leave_group_disagree_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        GoogleAnalytics.trackLeaveGroup(mContext);
                        leaveGroupDataClear(g.getId());
                        mediaDataClear(g.getId());
                        ServerInterface.leaveGroupOnServer(mContext, g.getId(), mProfile.getId(), new OnCallbackMethodListener() {
                            @Override
                            public void run(Boolean result, String extraMessage) {
                                if (result) return;
                                removeGroup(g.getId());
                                notifyDataSetChanged();
                                // When the list is now empty, GroupActivityMain is started from
                                // this context, and the current activity is not finished, unlike
                                // in the delete path.
                                if (mGroups.length == 0) {
                                    Intent intent = new Intent(mContext, GroupActivityMain.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The negative callback takes no action.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();
    }

    /**
     * Same confirmation layout as leaving, with delete wording and the same button labels. On
     * agree it logs the analytics event and hands off to delGroup, which does the request and all
     * local cleanup.
     */
    private void deleteGroupdialog(final Group g){
        MaterialDialog alert = new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.confirm))
                .content("Are you sure you want to delete '" + g.getName() + "' group?")
                .positiveText(mContext.getString(R.string.leave_group_agree_text))
                .negativeText(mContext.getString(R.string.leave_group_disagree_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        GoogleAnalytics.trackDeleteGroup(mContext);
                        delGroup(mProfile.getId(), g.getId());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();
    }

    /**
     * Deletes the group's stored messages through GroupMessageContract. A result below 1 is only
     * logged and skips the reset. Otherwise the group's fetch marker in SharedPref is set to
     * PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET.
     */
    private void leaveGroupDataClear(String gId) {
        long v = GroupMessageContract.removeGroupMessages(MessageDbHelper.getInstance()
                .getMyWritableDataBase(), gId);
        if (v < 1) {
            Log.e(GroupsFragment.TAG, "Unable to delete the mData from database");
        } else {
            SharedPref.setFetchUpdate(mContext, gId, GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET);
        }
    }

    /**
     * Deletes the group's rows from the media download table. Both outcomes are only logged, at
     * error level, and nothing else reads the result.
     */
    private void mediaDataClear(String gId) {
        long v = MediaDownloadContract.removeMediaDatabase(MessageDbHelper.getInstance().getMyWritableDataBase(), gId);
        if (v < 1) {
            Log.e(GroupsFragment.TAG, "Unable to delete the mData from database");
        } else {
            Log.e(GroupsFragment.TAG, "Deleted the mData from database");
        }
    }

    /**
     * Builds a progress dialog through Belravan.showProgressDialog with the leaving-group title
     * and returns it, so the caller can dismiss it.
     */
    public MaterialDialog showLeaveGroupNotification() {
        MaterialDialog waitingDialog;
        waitingDialog = Belravan.showProgressDialog((GroupActivityMain) mContext,
                mContext.getString(R.string.leave_group_processing_title),
                mContext.getString(R.string.standard_loading_dialog_text));
        return waitingDialog;
    }

    /**
     * Always dismisses the given progress dialog first. The error dialog, using the delete-group
     * title, appears only while active is true.
     */
    private void showDefaultErrorDialog(MaterialDialog dialog) {
        dialog.dismiss();
        if (active) {
            Belravan.showErrorDialog((GroupActivityMain) mContext, mContext.getString(R.string.del_group_title),
                    mContext.getString(R.string.compressed_size_error),
                    this.mContext.getString(R.string.error_dialog_button_default_text), null, null);
        }
    }

    /**
     * Same pattern as showDefaultErrorDialog, using the banned title and body strings.
     */
    private void showBannedErrorDialog(MaterialDialog dialog) {
        dialog.dismiss();
        if (active) {
            Belravan.showErrorDialog((GroupActivityMain) mContext, mContext.getString(R.string.banned_error_dialog_title),
                    mContext.getString(R.string.banned_error_dialog_body),
                    this.mContext.getString(R.string.error_dialog_button_default_text), null, null);
        }
    }

    /**
     * Offers three mute durations as a single-choice list with nothing preselected, shown by the
     * -1 initial index. When the callback runs, which is the chosen index, or -1 if no choice was
     * made. A -1 saves nothing and shows no snackbar, but still refreshes the list. The callback
     * returns false, and the Mute and Cancel buttons have no callbacks of their own.
     */
    private void showMuteGroupPopup(final String groupId) {
        new MaterialDialog.Builder(mContext)
                .title("Mute Group for")
                .items("8 Hours", "1 Week", "1 Month")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The indexes follow the items order: 0 is eight hours, 1 is one week, 2
                        // is one month. Each option stores the current time as the mute start,
                        // together with the SHOW notification setting.
                        if (which == 0) {
                            // 8 Hours
                            SharedPref.setGroupMuteSettings(mContext, mProfile.getId(), groupId, System.currentTimeMillis(), Belravan.GROUP_MUTE_TYPE.EIGHT_HOURS, Belravan.GROUP_SHOW_NOTIF.SHOW);
                        } else if (which == 1) {
                            // 1 Week = 7 days
                            SharedPref.setGroupMuteSettings(mContext, mProfile.getId(), groupId, System.currentTimeMillis(), Belravan.GROUP_MUTE_TYPE.ONE_WEEK_MUTE, Belravan.GROUP_SHOW_NOTIF.SHOW);
                        } else if (which == 2) {
                            // 1 Month
                            SharedPref.setGroupMuteSettings(mContext, mProfile.getId(), groupId, System.currentTimeMillis(), Belravan.GROUP_MUTE_TYPE.ONE_MONTH_MUTE, Belravan.GROUP_SHOW_NOTIF.SHOW);
                        }
                        if (which != -1) {
                            Belravan.showErrorSnackBar((GroupActivityMain) mContext, "Group muted successfully for " + text + "!");
                        }
                        // Reloads the fragment's list from the profile so the mute icon updates;
                        // this is skipped for any other host context.
                        if (mContext instanceof GroupActivityMain) {
                            groupsFragment.refreshGroups(mProfile);
                        }
                        return false;
                    }
                })
                .positiveText("Mute")
                .negativeText("Cancel")
                .show();
    }

    /**
     * Clears the stored mute settings by passing null. The snackbar appears only when SharedPref
     * reports the change was saved, so a failed update shows nothing.
     */
    private void unMuteGroup(String groupId) {
        boolean updated = SharedPref.setGroupMuteSettings(mContext, mProfile.getId(), groupId, null);
        if (updated) {
            Belravan.showErrorSnackBar((GroupActivityMain) mContext, "Group unmuted successfully!");
            return;
        }
    }

    /**
     * Deletes the group on the server and, on success, removes it locally. Steps: check the
     * network, build an OkHttp client, hash the account id with SHA-512 as ah, read the access
     * token, then post JSON with g_id, p_id, tokn and ah. The response arrives on OkHttp's
     * background thread, and each UI step is posted with runOnUiThread. A token-expired status
     * fetches a new token and calls delGroup again with the same ids.
     */
    private void delGroup(final String profile_id, final String group_id) {
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        // With no network, the user sees a snackbar and no dialog or request is made.
        if (!Belravan.isNetworkAvailable((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar((GroupActivityMain) mContext,
                    mContext.getString(R.string.no_internet_found));
            return;
        }

        // A new client is built on every call. The connect and read timeouts come from integer
        // resources in seconds, and the write timeout reuses the read value.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect),
                TimeUnit.SECONDS)
                .readTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS)
                .writeTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS).build();
        //DEL GROUP VARIABLES
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(mContext));
        String token = TokenSecurityUtility.getAccessToken(mContext);
        String serverProtocol = mContext.getString(R.string.API_SERVER_PROTOCOL);
        String serverHost = mContext.getString(R.string.API_SERVER_HOST);
        String serverPortNumber = mContext.getString(R.string.API_HOST_PORT);
        String serverApiVersion = mContext.getString(R.string.API_VERSION);
        String suffixPath = mContext.getString(R.string.DELETE_GROUP);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(mProfile.getAccountId());
        String serverHostPath = String.format("%s://%s:%s%s"
                , serverProtocol, serverHost, serverPortNumber, suffixPath);
        // The body is assembled with String.format, so the ids, token and hash appear verbatim
        // inside the quoted JSON strings.
        String jsonStrDelGroup = String.format("{\"g_id\":\"%s\",\"p_id\":\"%s\",\"tokn\":\"%s\",\"ah\":\"%s\"}", group_id, profile_id, token, ah);

        final MaterialDialog dialog;
        // The progress dialog is shown before the request is enqueued; each response branch below
        // dismisses it on the UI thread.
        dialog = showLoadingNotification();

        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonStrDelGroup);

        Request request = new Request.Builder()
                .url(serverHostPath)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showDefaultErrorDialog(dialog);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed as JSON before the status is checked. A non-JSON body with
                // any status, including success, therefore ends in the JSONException branch and
                // shows the error dialog.
                String responseBody = response.body().string();
                response.body().close();
                JSONObject json;
                try {
                    json = new JSONObject(responseBody);
                    if (response.isSuccessful()) {
                        ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // Local cleanup runs on the background thread. The stored group record and
                        // then the member-type record are deleted only if present. If a delete
                        // fails, the error dialog is shown and the method returns before the row
                        // is removed.
                        if (SharedPref.getSpecificGroup(mContext, profile_id, group_id) != null) {
                            if (!SharedPref.deleteGroup(mContext, profile_id, group_id)) {
                                ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDefaultErrorDialog(dialog);
                                    }
                                });
                                return;
                            }
                        }
                        // getGroupMemberType returning -1 is treated as no member record, so no
                        // delete is attempted.
                        if (SharedPref.getGroupMemberType(mContext, profile_id, group_id) != -1) {
                            if (!SharedPref.deleteGroupMember(mContext, profile_id, group_id)) {
                                ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDefaultErrorDialog(dialog);
                                    }
                                });
                                return;
                            }
                        }
                        ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal, dismissal and redraw run together on the UI thread, so
                                // mGroups changes on the same thread that the RecyclerView reads
                                // it from. If this was the last group, the current activity is
                                // finished and a new GroupActivityMain is started.
                                removeGroup(group_id);
                                dialog.dismiss();
                                notifyDataSetChanged();
                                if (mGroups.length == 0) {
                                    Intent intent = new Intent(mContext, GroupActivityMain.class);
                                    ((GroupActivityMain) mContext).finish();
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                        // A BAD_REQUEST body carries a numeric code. 1200 shows the not-admin
                        // dialog, 6700 shows the members dialog, and any other value shows the
                        // default error. A body without a code field throws JSONException and
                        // reaches the default dialog through the catch.
                        int code = json.getInt("code");
                        if (code == 1200) {
                            ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(mContext, mContext.getString(R.string.not_admin_header),
                                            mContext.getString(R.string.not_a_group_admin),
                                            mContext.getString(R.string.not_admin_positive_button),
                                            null, null);
                                }
                            });
                        } else if (code == 6700) {
                            ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(mContext, "Members exist",
                                            mContext.getString(R.string.del_group_members),
                                            mContext.getString(R.string.del_members_positive_but),
                                            null, null);
                                }
                            });
                        } else {
                            ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDefaultErrorDialog(dialog);
                                }
                            });
                        }
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // After the old dialog is dismissed, a new token is fetched and delGroup
                        // starts over. The retry repeats the network check, reads the new token
                        // and shows its own progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                delGroup(profile_id, group_id);
                            }
                        }, mContext);
                    } else {
                        ((GroupActivityMain) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                showDefaultErrorDialog(dialog);
                            }
                        });
                    }
                } catch (JSONException e) {
                    ((GroupActivityMain) mContext).runOnUiThread( new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            showDefaultErrorDialog(dialog);
                        }
                    });
                }
            }
        });
    }

    /**
     * Progress dialog used by delGroup, with the standard loading title and the deleting-group
     * body text.
     */
    public MaterialDialog showLoadingNotification() {
        MaterialDialog waitingDialog;
        waitingDialog = Belravan.showProgressDialog((GroupActivityMain) mContext,
                mContext.getString(R.string.standard_loading_dialog_title),
                mContext.getString(R.string.del_group));
        return waitingDialog;
    }

    /**
     * Hides the soft keyboard attached to view's window; the call is skipped when the input
     * service is null.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Row holder that remembers the Group last bound to it, so the click and long-press handlers
     * act on that group. As an inner class it reads the adapter's context, profile, fragment and
     * share data directly.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, View.OnLongClickListener,
            DialogInterface.OnKeyListener {
        public ImageView avatarImageView;
        public TextView titleTextView;
        public TextView messagePreviewTextView;
        public TextView messageTimePreviewTextView;
        public TextView notificationCountTextView;
        public ImageView muteStatusImageView;
        /**
         * Set by bindGroup. The handlers read it without a null check, so they rely on the holder
         * having been bound.
         */
        private Group mGroup;

        public GroupViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.avatarImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            messagePreviewTextView = itemView.findViewById(R.id.messagePreviewTextView);
            messageTimePreviewTextView = itemView.findViewById(R.id.messageTimePreviewTextView);
            notificationCountTextView = itemView.findViewById(R.id.notificationCountTextView);
            muteStatusImageView = itemView.findViewById(R.id.muteStatusImageView);
            // A typeface is created from the bundled asset for every holder the RecyclerView
            // creates, then applied to the title only.
            titleTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro_SemiBold.ttf"));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Fills one row: the avatar with a circular crop and the group icon as placeholder and
         * error image, the capitalised name, the last message, a time label, the pending count and
         * the mute icon.
         */
        void bindGroup(Group group) {
            this.mGroup = group;
            // The picture URL is looked up in SharedPref by group id rather than read from the
            // Group object.
            String gUrl = SharedPref.getGroupPictureUrl(mContext, group.getId());
            GlideApp.with(mContext).load(gUrl)
                    .placeholder(R.drawable.ic_cr_group_new)
                    .circleCrop().error(R.drawable.ic_cr_group_new)
                    .into(avatarImageView);

            String groupName = group.getName();
            // Upper-cases only the first character, so 'team' becomes 'Team'. An empty name throws
            // StringIndexOutOfBoundsException from substring(0, 1).
            String capGName = groupName.substring(0, 1).toUpperCase() + groupName.substring(1);
            // The first character and the rest are passed as arguments, not as the pattern, so
            // braces or quotes in the name are not interpreted. The text equals capGName.
            titleTextView.setText(MessageFormat.format("{0}{1}", capGName.substring(0, 1), capGName.substring(1)));
            messagePreviewTextView.setText(group.getLastMessage());
            // The sort timestamp is stored as a string of milliseconds and parsed here; a null or
            // non-numeric value throws NumberFormatException. A value of 0 or less hides the time
            // label.
            long lastMessageTs = Long.parseLong(SharedPref.getGroupSortingTimestamp(mContext, group.getId()));

            // There are three label forms: a relative span for today, the weekday within the last
            // seven days, and the date otherwise. Example: a message two days old shows its
            // weekday; one eight days old shows its date.
            if (lastMessageTs > 0) {
                CharSequence relativeDateString;
                if (DateUtils.isToday(lastMessageTs)) {
                    relativeDateString = DateUtils.getRelativeTimeSpanString(lastMessageTs);
                    // Swaps in 'few sec ago' when the relative span equals the text '0 minutes
                    // ago'.
                    if (relativeDateString.equals("0 minutes ago"))
                        relativeDateString = "few sec ago";
                } else if ((System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 7)) < lastMessageTs)
                    relativeDateString = DateUtils.formatDateTime(mContext, lastMessageTs, DateUtils.FORMAT_SHOW_WEEKDAY);
                else
                    relativeDateString = DateUtils.formatDateTime(mContext, lastMessageTs, DateUtils.FORMAT_SHOW_DATE);
                messageTimePreviewTextView.setText(relativeDateString);
                messageTimePreviewTextView.setVisibility(View.VISIBLE);
            } else {
                // hiding TextView, if Time is not available
                messageTimePreviewTextView.setVisibility(View.INVISIBLE);
            }

            // The count text is set only when it is non-zero; a zero count hides the view instead,
            // so a recycled row never shows an old count.
            if (group.getPendingNotificationCount() != 0) {
                notificationCountTextView.setText(String.format(Locale.getDefault(), "%d", group.getPendingNotificationCount()));
            }
            if (group.getPendingNotificationCount() == 0) {
                notificationCountTextView.setVisibility(View.GONE);
            } else {
                notificationCountTextView.setVisibility(View.VISIBLE);
            }
            // A null mute flag shows as not muted. INVISIBLE keeps the icon's space in the layout
            // so the row does not shift.
            if (group.getIsMute() != null && group.getIsMute()) {
                muteStatusImageView.setVisibility(View.VISIBLE);
            } else {
                muteStatusImageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Hides the keyboard, then looks up a pop-up entry for the group. With no entry, or with
         * an entry whose id (the text before the first colon) already has cached data, the group
         * opens at once. Otherwise a progress dialog is shown and showPopUpWindow fetches the data
         * first. Example: entry 'p7:x' gives pop id 'p7'.
         */
        @Override
        public void onClick(View v) {
            hideKeyboard(mContext, v);
            String str = SharedPref.getPopUpWindow(mContext, mGroup.getId());
            if (str == null) {
                onClickItem();
                return;
            }
            String[] arr = str.split(":");
            String popId = arr[0];
            str = SharedPref.getPopUpWindowCache(mContext, popId);
            if (str != null) {
                onClickItem();
                return;
            }
            final MaterialDialog dialog = Belravan.showProgressDialog((Activity) mContext, mContext.getResources().getString(R.string.setting_up_plugins_title), mContext.getResources().getString(R.string.setting_up_plugins_body));
            dialog.show();
            showPopUpWindow(dialog);
        }

        /**
         * Re-reads the pop-up entry and fetches its data through ServerInterface with a Retrofit
         * call. Every callback except onTokenRefreshed dismisses the dialog and opens the group,
         * so a failed fetch never blocks entry. A success with non-null popup data caches the
         * response as JSON under the pop id, which lets a later tap skip the fetch. A refreshed
         * token repeats the whole call with the same dialog.
         */
        private void showPopUpWindow(final MaterialDialog dialog) {
            // onClick only reaches here after finding an entry, and this re-read relies on it
            // still existing; a null would throw on split.
            String str = SharedPref.getPopUpWindow(mContext, mGroup.getId());
            String popId = str.split(":")[0];
            String token = TokenSecurityUtility.getAccessToken(mContext.getApplicationContext());
            retrofit2.Call<PopUpResponse> call = Belravan.getServer().fetchPopUpWindowData(token, popId, mGroup.getId(), mProfile.getId());
            ServerInterface.doServerCall(mContext, call, new ServerCallListener() {
                @Override
                public void onSuccess(retrofit2.Response response) {
                    dialog.dismiss();
                    PopUpResponse popUpResponse = (PopUpResponse) response.body();
                    if (popUpResponse != null && popUpResponse.getPopupData() != null) {
                        String serverData = null;
                        // If serialising or storing fails, the exception is swallowed and the
                        // group still opens without a cache entry.
                        try {
                            serverData = (new Gson()).toJson(popUpResponse, PopUpResponse.class);
                            SharedPref.setPopUpWindowCache(mContext, popId, serverData);
                        } catch (Exception e) {
                        }
                        onClickItem();
                    } else {
                        onClickItem();
                    }
                }

                @Override
                public void onTokenRefreshed() {
                    // Call this event again
                    showPopUpWindow(dialog);
                }

                @Override
                public void onGenericFailure(GenericException Exc) {
                    Exc.fillInStackTrace();
                    dialog.dismiss();
                    onClickItem();
                }

                @Override
                public void onFailedCustom(GeneralException Exc) {
                    Exc.fillInStackTrace();
                    dialog.dismiss();
                    onClickItem();
                }

                @Override
                public void onNoNetworkFound() {
                    // Handle no network
                    Log.d(TAG, "onNoNetworkFound: ");
                    dialog.dismiss();
                    onClickItem();
                }

                @Override
                public void onSpecialSuccess(String eventText) {
                    dialog.dismiss();
                    onClickItem();
                }
            });
        }


        /**
         * Opens GroupChatActivityNew. When the group has plugins enabled and nothing is cached for
         * this profile, it first builds a non-cancelable progress dialog and runs
         * silentGroupPluginCall with two callbacks. Both dismiss the dialog and open the chat, and
         * the first also logs a failure message. In every other case the chat opens at once.
         * Afterwards it stores a scroll position in the shared GROUP_POSITION map under the
         * profile id.
         */
        private void onClickItem() {
            if (SharedPref.getIsGroupPluginEnabled(mContext, mGroup.getId())) {
                // Check data
                String data = SharedPref.getGroupPluginCache(mContext, mProfile.getId(), mGroup.getId());
                if (data == null) {
                    final MaterialDialog dialog = Belravan.buildProgressDialog((Activity) mContext, mContext.getResources().getString(R.string.setting_up_plugins_title), mContext.getResources().getString(R.string.setting_up_plugins_body));
                    dialog.setCancelable(false);
                    ServerInterface.silentGroupPluginCall(mContext, mProfile.getId(), mGroup.getId(), new GenericMethodCallback() {
                        @Override
                        public void run(Object... objects) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            CustomLog.getInstance().d(TAG, "Failed to load G_PL for opening group");
                            Intent intent = GroupChatActivityNew.getIntent(mContext, mProfile.getId(), mGroup, shareExtraData);
                            mContext.startActivity(intent);
                        }
                    }, new GenericMethodCallback() {
                        @Override
                        public void run(Object... objects) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            Intent intent = GroupChatActivityNew.getIntent(mContext, mProfile.getId(), mGroup, shareExtraData);
                            mContext.startActivity(intent);
                        }
                    });
                    // Puts the sentinel right after starting the plugin call, so the check below
                    // stores 0 for this tap rather than the first visible row.
                    Belravan.GENERIC_STATIC_VARIABLES.GROUP_POSITION.put(mProfile.getId(), GROUP_NOT_CACHED);
                } else {
                    Intent intent = GroupChatActivityNew.getIntent(mContext, mProfile.getId(), mGroup, shareExtraData);
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = GroupChatActivityNew.getIntent(mContext, mProfile.getId(), mGroup, shareExtraData);
                mContext.startActivity(intent);
            }
            // Stores the first visible row only when an entry already exists and is not
            // GROUP_NOT_CACHED; otherwise it stores 0. Example: the first tap for a profile finds
            // no entry and stores 0, and a later tap with row 5 at the top stores 5.
            if (Belravan.GENERIC_STATIC_VARIABLES.GROUP_POSITION.containsKey(mProfile.getId())
                    && Belravan.GENERIC_STATIC_VARIABLES.GROUP_POSITION.get(mProfile.getId()) != GROUP_NOT_CACHED) {
                RecyclerView.LayoutManager layoutManager = groupsFragment.getRecyclerView().getLayoutManager();
                // The cast requires the fragment's RecyclerView to use a LinearLayoutManager or a
                // subclass of it.
                int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                Belravan.GENERIC_STATIC_VARIABLES.GROUP_POSITION.put(mProfile.getId(), position);
            } else {
                Belravan.GENERIC_STATIC_VARIABLES.GROUP_POSITION.put(mProfile.getId(), 0);
            }
        }

        /**
         * For each menu item, logs its title, inflates the context_item layout, copies the title
         * into its text view, and sets the result as the item's action view on a light grey
         * background.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            for (int i = 0; i < menu.size(); i++) {
                Log.d(TAG, "onCreateContextMenu: " + menu.getItem(i).getTitle());
                MenuItem menuItem = menu.getItem(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    View actionView = LayoutInflater.from(mContext).inflate(R.layout.context_item, null);
                    TextView textView = (TextView) actionView.findViewById(R.id.context_item_text);
                    textView.setText(menuItem.getTitle());
                    menuItem.setActionView(actionView);
                    menuItem.getActionView().setBackgroundColor(Color.LTGRAY);
                }
            }
        }


        @Override
        public boolean onLongClick(View v) {
            // Builds a two-entry list from the group_menu array, which must hold at least four
            // strings. Entry 0 is items[1] for admins and items[0] otherwise; entry 1 is items[3]
            // when muted and items[2] otherwise. Choosing 0 opens the delete dialog for admins or
            // the leave dialog for others. Choosing 1 unmutes and refreshes at once, or opens the
            // duration picker. Mute and admin state are read when the menu opens, not when an
            // entry is picked.
            final boolean isMute = Belravan.isGroupMute(mContext, mProfile.getId(), mGroup.getId());
            final int currentMemberType = SharedPref.getGroupMemberType(mContext, mProfile.getId(), mGroup.getId());
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String[] items = mContext.getResources().getStringArray(R.array.group_menu);
            String[] newItems = new String[2];
            if (currentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue())
                newItems[0] = items[1];
            else
                newItems[0] = items[0];
            if (isMute)
                newItems[1] = items[3];
            else
                newItems[1] = items[2];
            items = newItems;
            builder.setTitle("Options").setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {
                            if (position == 0) {
                                if (currentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue())
                                    deleteGroupdialog(mGroup);
                                else
                                leaveGroupOnServer(mGroup);
                            }
                            if (position == 1) {
                                String id = mGroup.getId();
                                if (isMute) {
                                    // Prompt for unmute
                                    GoogleAnalytics.trackUnMuteGroup(mContext);
                                    unMuteGroup(id);
                                    if (mContext instanceof GroupActivityMain) {
                                        groupsFragment.refreshGroups(mProfile);
                                    }
                                } else {
                                    // Prompt for new mute
                                    GoogleAnalytics.trackMuteGroup(mContext);
                                    showMuteGroupPopup(id);
                                }
                            }

                            // Redraws after any choice, including before the dialogs or server
                            // calls it started have finished.
                            notifyDataSetChanged();
                        }
                    });

            builder.create().show();
            // Returning false leaves the long press unconsumed, so the view continues with its own
            // long-click handling.
            return false;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Redraws on back key events, for both key down and key up, and returns false so the
            // dialog still handles the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                notifyDataSetChanged();
            }
            return false;
        }
    }
}
