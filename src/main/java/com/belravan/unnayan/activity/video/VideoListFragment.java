/*
 * Shows a group plugin's list of video tutorial chapters, lets admins create, rename and delete
 * chapters, and keeps the last fetched list in SnappyDB so it can be shown before the network
 * answers. Loading is a chain: fetchPluginIdentifier resolves mIdentifier, registerUserForVideo
 * stores userBundle, initiateUser adds a video access token to that bundle, and getTutorials
 * fetches the chapters. The result is cached by addTopicsToDatabase and reaches the adapter only
 * through listenTopicsFromDatabase. Add, edit and delete requests reuse userBundle's data and
 * refetch the list on success. Pending calls are kept in fields so they can be cancelled when the
 * view is destroyed.
 */
package com.belravan.unnayan.activity.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.VideoAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.helper.SnappyDBHelper;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import icepick.State;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives row clicks and long presses from VideoAdapter and pull-to-refresh events from the
 * SwipeRefreshLayout; the listeners are attached in initRecyclerView and onViewCreated.
 */
public class VideoListFragment extends BaseFragment implements VideoAdapter
        .ClickListener,
        SwipeRefreshLayout
                .OnRefreshListener {
	
	/*=================================================================================================================
	                                              Constants
	 =================================================================================================================*/
	public static final  String KEY_TOPIC   = "key_topic";
	/**
	 * Argument keys shared by newInstance and getValuesFromArguments; renaming a key on only one
	 * side leaves the matching field null.
	 */
	public static final  String PROFILE_ID  = "profile_id";
	public static final  String PLUGIN_ID   = "plugin_id";
	public static final  String GROUP_ID    = "group_id";
	public static final  String GROUP_PARCEL    = "group_parcel";
	
	/*=================================================================================================================
	                                            State Variables
	 =================================================================================================================*/
	@State String     mIdentifier;
	@State String     mActiveGroupId;
	@State String     mActiveProfileId;
	@State String     mPluginId;
	@State String     mTopic;
	@State GroupPlugin mGroupPlugin;
	/**
	 * Response of registerUserForVideo. initiateUser later overwrites the access token in its
	 * data, and every chapter request reads gid, id and that token from it.
	 */
	@State VideoRegister userBundle;
	/**
	 * Group member type read from SharedPref in onViewCreated. Only the ADMIN value keeps the add
	 * button visible and enables the long-press edit and delete menu.
	 */
	@State int        memberType;
	/*=================================================================================================================
                                                         Views
 =================================================================================================================*/
	@BindView(R.id.recycler_view_video_tuts)       RecyclerView         recyclerView;
	@BindView(R.id.progressBar_quiz_topic)         ProgressBar          loader;
	@BindView(R.id.button_refresh_content)         Button               buttonRefresh;
	@BindView(R.id.button_subscription_ended)      Button               buttonSubscribe;
	@BindView(R.id.imageView_no_content)           ImageView            imageNoContent;
	@BindView(R.id.textView_no_content)            TextView             textNoContent;
	@BindView(R.id.swiperefresh)                   SwipeRefreshLayout   swipeRefreshLayout;
	@BindView(R.id.add_new_tutorial)               FloatingActionButton addNewTutorialButton;
	/**
	 * One field per kind of request, so onBackPressed can cancel whichever is still pending; each
	 * field is replaced when a new request of that kind starts.
	 */
	private   Call<VideoRegister>                  videoRegisterCall;
	private   Call<VideoRegister>                  initiateUserCall;
	private   Call<ResponseBody>                   addNewTutsCall;
	private   Call<ResponseBody>                   editTutsCall;
	private   Call<ResponseBody>                   deleteTutCall;
	private   Call<Tutorials>                      getTutCall;
	
	private   VideoAdapter       adapter;
	
	/**
	 * Packs the plugin's profile, plugin and group ids, its name as the topic, and the whole
	 * GroupPlugin parcel into the arguments; onCreate reads them back. groupPlugin must be
	 * non-null.
	 */
	public static VideoListFragment newInstance(GroupPlugin groupPlugin) {
		VideoListFragment videoListFragment = new VideoListFragment();
		Bundle           args               = new Bundle();
		args.putString(PROFILE_ID, groupPlugin.getProfileId());
		args.putString(PLUGIN_ID, groupPlugin.getId());
		args.putString(GROUP_ID, groupPlugin.getGroupId());
		args.putParcelable(GROUP_PARCEL, groupPlugin);
		args.putString(KEY_TOPIC, groupPlugin.getName());
		videoListFragment.setArguments(args);
		return videoListFragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so these five fields end up holding the argument values over
		// anything set before this line.
		getValuesFromArguments();
	}
	
	/**
	 * Method to get the values from the arguments
	 */
	private void getValuesFromArguments() {
		
		// Without arguments the fields keep their current values, and later requests send whatever
		// ids they hold.
		if (getArguments() != null) {
			mActiveProfileId = getArguments().getString(PROFILE_ID);
			mActiveGroupId = getArguments().getString(GROUP_ID);
			mPluginId = getArguments().getString(PLUGIN_ID);
			mTopic = getArguments().getString(KEY_TOPIC);
			mGroupPlugin = getArguments().getParcelable(GROUP_PARCEL);
		}
	}
	
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once the views are gone, cancels whichever stored requests cancelNetworkCall still
		// treats as pending.
		onBackPressed();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		view.findViewById(R.id.toolbar).setVisibility(View.GONE); // Hide the layout's own toolbar
		// The adapter must exist before listenTopicsFromDatabase below calls swapData on it.
		initRecyclerView();
		
		// memberType is reread here on every view creation, replacing any restored value.
		memberType = SharedPref.getGroupMemberType(getActivity(), mActiveProfileId, mActiveGroupId);
		if (memberType != Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue()) {
			addNewTutorialButton.setVisibility(View.GONE);
		}
		addNewTutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlertForAddingNewTutorial(null, null);
			}
		});
		
		// Cached chapters are shown first. The network load then fetches the list directly when
		// identity and registration are already known, or else runs the full chain starting at the
		// identifier step.
		listenTopicsFromDatabase();
		if (mIdentifier != null && userBundle != null) {
			getTutorials();
		} else {
			fetchPluginIdentifier();
		}
		
		swipeRefreshLayout.setOnRefreshListener(this);
		// Unlike onRefresh, which always restarts at fetchPluginIdentifier, this button reuses a
		// known identifier and registration.
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click to refresh
				showLoadingState();
				if (mIdentifier != null && userBundle != null) {
					getTutorials();
				} else {
					fetchPluginIdentifier();
				}
			}
		});
		
	}
	
	/**
	 * Empties the list and shows the loader before reloading, using the same shortcut as the
	 * refresh button.
	 */
	private void refreshCompleteData() {
		adapter.deleteAllData();
		loader.setVisibility(View.VISIBLE);
		if (mIdentifier != null && userBundle != null) {
			getTutorials();
		} else {
			fetchPluginIdentifier();
		}
	}
	
	/**
	 * Shared create and rename dialog. A null previousValue means create and labels the button
	 * Create; otherwise the field is prefilled and the button reads Edit. Submitting an unchanged
	 * name, for example previousValue "Intro" with input "Intro", only closes the dialog. When
	 * creating, an empty name does not equal null, so it is still sent to addNewTutorial.
	 */
	private void showAlertForAddingNewTutorial(final String previousValue, final String chapterId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final View          v     = LayoutInflater.from(getActivity())
		                                          .inflate(R.layout.dialog_add_edit_video_chapter, null);
		final TextInputEditText edittext = (TextInputEditText) v.findViewById(R.id.edit_text_video_chapter_name);
		if (previousValue != null) {
			edittext.setText(previousValue);
		}
		alert.setView(v);
		alert.setPositiveButton(previousValue == null ? "Create" : "Edit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String name = edittext.getText().toString();
				dialog.dismiss();
				if (name.equals(previousValue)) {
					return;
				}
				if (previousValue == null) {
					addNewTutorial(name);
				} else {
					editNewTutorial(name, chapterId);
				}
			}
		});
		alert.show();
	}
	
	/**
	 * setItemAnimator(null) turns off item animations when swapData replaces the list. The adapter
	 * is created with null data and given addTuts(null) before any cache or network data arrives.
	 */
	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setHasFixedSize(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(null);
		adapter = new VideoAdapter(null, getActivity());
		adapter.setOnItemClickListener(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		adapter.addTuts(null);
	}
	
	/**
	 * Cancels every stored request; it is called from onDestroyView and, being public, can also be
	 * called from outside.
	 */
	public void onBackPressed() {
		cancelNetworkCall(videoRegisterCall);
		cancelNetworkCall(initiateUserCall);
		cancelNetworkCall(addNewTutsCall);
		cancelNetworkCall(editTutsCall);
		cancelNetworkCall(deleteTutCall);
		cancelNetworkCall(getTutCall);
	}
	
	/**
	 * Skips null calls and calls that are already cancelled or already executed. Retrofit reports
	 * a call as executed once it has been enqueued or run.
	 */
	private void cancelNetworkCall(Call call) {
		if (call != null && !call.isCanceled() && !call.isExecuted()) {
			call.cancel();
		}
	}
	
	@Override
	public void onItemClick(int position, View v) {
		// Ignores the click when detached, when mPluginId is unset, or when the position falls
		// outside the adapter's list, for example position 5 in a list of 5.
		if (getActivity() == null)
			return;
		if (mPluginId != null) {
			if (position < 0 || position >= adapter.getVideoTut().size())
				return;
			Tutorials.DataEntity.ItemsEntity tutorials =
					(Tutorials.DataEntity.ItemsEntity) adapter.getVideoTut().get(position);
			if (tutorials == null)
				return;
			// Opens the chapter's topic list with the plugin, the clicked chapter and the
			// registration bundle, which is still null if loading has not reached registration.
			startActivity(VideoTopicListActivity.newInstance(getActivity(),mGroupPlugin,tutorials,userBundle));
		}
	}
	
	/**
	 * Returns the video home fragment only when the host is a VideoListActivity or a
	 * GroupChatActivityNew, and null for any other host or when detached.
	 */
	private VideoHomeFragment getVideoHomeFragment() {
		if (getActivity() instanceof VideoListActivity) {
			return (((VideoListActivity) getActivity()).getVideoHomeFragment());
		} else if (getActivity() instanceof GroupChatActivityNew) {
			return (((GroupChatActivityNew) getActivity()).getVideoHomeFragment());
		}
		return null;
	}
	
	@Override
	public void onItemLongClick(final int position, View v) {
		// Only admins get the menu; long presses by other members do nothing.
		if (memberType != Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("");
		builder.setIcon(null);
		// This local adapter shadows the field, which is why the list data below is read through
		// VideoListFragment.this.adapter.
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
		                                                        android.R.layout.simple_list_item_1);
		adapter.add("Edit Chapter");
		adapter.add("Delete Chapter");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Name and id are read when an option is chosen, using the position captured at
				// the long press, so the list must not change while the menu is open.
				final String name = ((Tutorials.DataEntity.ItemsEntity) VideoListFragment.this.adapter.getVideoTut()
				                                                                 .get(position)).getChapter().getName();
				final String chapterId = ((Tutorials.DataEntity.ItemsEntity) VideoListFragment.this.adapter.getVideoTut()
				                                                                      .get(position)).getChapter()
				                                                                                     .getId();
				// Option 0 reopens the name dialog in edit mode with the current name. Option 1
				// asks for confirmation and runs the delete from the dialog's onNegative callback.
				if (which == 0) {
					showAlertForAddingNewTutorial(name, chapterId);
				} else if (which == 1) {
					Belravan.showErrorDialog(getActivity(), "Confirm",
					                           "Delete " + name, getString(R.string.cancelPopupText),
					                           getString(R.string.dialog_delete_button_text),
					                           new MaterialDialog.ButtonCallback() {
						                           @Override
						                           public void onNegative(MaterialDialog dialog) {
							                           super.onNegative(dialog);
							                           dialog.dismiss();
							                           deleteTutorial(chapterId);
						                           }
					                           });
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Hides every empty and error widget; the visibility of the loader and the list is left to the
	 * caller.
	 */
	private void hideEmptyState() {
		imageNoContent.setVisibility(View.GONE);
		textNoContent.setVisibility(View.GONE);
		buttonSubscribe.setVisibility(View.GONE);
		buttonRefresh.setVisibility(View.GONE);
	}
	
	/*
	 * Method to show empty state of when data is not available
	 */
	private void showNoContentState() {
		// The empty view is shown only when the adapter reports no rows; otherwise the current
		// list stays on screen.
		if (adapter.getItemCount() > 0)
			return;
		try {
			loader.setVisibility(View.GONE);
			textNoContent.setText(getString(R.string.no_tutorials_found));
			imageNoContent.setVisibility(View.VISIBLE);
			textNoContent.setVisibility(View.VISIBLE);
			buttonSubscribe.setVisibility(View.GONE);
			buttonRefresh.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		
		}
		
	}
	
	/**
	 * Also hides the list; only the success path of getTutorials makes recyclerView visible again.
	 */
	private void showLoadingState() {
		loader.setVisibility(View.VISIBLE);
		imageNoContent.setVisibility(View.GONE);
		textNoContent.setVisibility(View.GONE);
		buttonSubscribe.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		buttonRefresh.setVisibility(View.GONE);
	}
	
	/*
	* Method to show that a subscription is needed for the user
	 */
	private void showSubscriptionEnded(String message) {
		// Shows the given message with a subscribe button. Tapping it opens
		// PluginPackageSelectActivity with the plugin for a paid plugin, and the default error
		// dialog otherwise.
		try {
			loader.setVisibility(View.GONE);
			textNoContent.setText(message);
			imageNoContent.setVisibility(View.VISIBLE);
			textNoContent.setVisibility(View.VISIBLE);
			buttonSubscribe.setVisibility(View.VISIBLE);
			buttonRefresh.setVisibility(View.GONE);
			
			buttonSubscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mGroupPlugin.getIsPaidPlugin()) {
						
						Intent intent = new Intent(getActivity(), PluginPackageSelectActivity.class);
						intent.putExtra("group_plugin", mGroupPlugin);
						startActivity(intent);
						
					} else {
						Belravan.showDefaultErrorDialog(getActivity());
					}
				}
			});
			
		} catch (Exception e) {
		
		}
		
	}
	
	/*
	 * Method to show error state of the screen
	 */
	private void showErrorState() {
		// This overload also stops the swipe spinner and shows the generic failure text; the
		// String overload below leaves the spinner to its caller.
		swipeRefreshLayout.setRefreshing(false);
		if (adapter.getItemCount() > 0)
			return;
		try {
			loader.setVisibility(View.GONE);
			textNoContent.setText(getString(R.string.generic_failed_message));
			imageNoContent.setVisibility(View.VISIBLE);
			textNoContent.setVisibility(View.VISIBLE);
			buttonSubscribe.setVisibility(View.GONE);
			buttonRefresh.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		
		}
		
	}
	
	/*
	 * Method to show error state of the screen
	 */
	private void showErrorState(String message) {
		// Shows the server's message instead of the generic text, with a refresh button, and only
		// when the list is empty.
		if (adapter.getItemCount() > 0)
			return;
		try {
			loader.setVisibility(View.GONE);
			textNoContent.setText(message);
			imageNoContent.setVisibility(View.VISIBLE);
			textNoContent.setVisibility(View.VISIBLE);
			buttonSubscribe.setVisibility(View.GONE);
			buttonRefresh.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		
		}
		
	}
	
	/*
	 * Method to show no network state of the screen
	 */
	private void showNoNetworkState() {
		// Same rules as the other empty views, but with the no-internet text and a refresh button.
		if (adapter.getItemCount() > 0)
			return;
		try {
			loader.setVisibility(View.GONE);
			textNoContent.setText(getString(R.string.no_internet_found_longer));
			imageNoContent.setVisibility(View.VISIBLE);
			textNoContent.setVisibility(View.VISIBLE);
			buttonSubscribe.setVisibility(View.GONE);
			buttonRefresh.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
		
		}
		
	}
	
	/**
	 * First step of the load chain: resolves the plugin identifier from the server or a cache. On
	 * failure the identifier argument carries the error text. The exact text "Connection offline!"
	 * selects the no-network view, and any other text shows the generic error.
	 */
	private void fetchPluginIdentifier() {
		if (checkContextNull()) return;
		ServerInterface.fetchPluginIdentifierFromSeverOrCache(getActivity(), mPluginId, mActiveProfileId,
																 mActiveGroupId,
																 new OnCallbackMethodListener() {
																	 @Override
																	 public void run(Boolean success, String identifier) {
																		 if (success) {
																			 mIdentifier = identifier;
																			 registerUserForVideo();
																		 } else {
																			 if (checkContextNull()) return;
																			 // Views are updated through runOnUiThread here
																			 // rather than directly from the callback.
																			 getActivity().runOnUiThread(new Runnable() {
																				 @Override
																				 public void run() {
																					 loader.setVisibility(View.INVISIBLE);
																					 swipeRefreshLayout.setRefreshing(false);
																					 if (identifier.contentEquals("Connection offline!")) {
																						 showNoNetworkState();
																					 } else {
																						 showErrorState();
																					 }
																				 }
																			 });
																		 }
																	 }
																 });
	}
	
	/**
	 * Returns true when detached and also tries to show the error state, so callers must return
	 * immediately on true.
	 */
	private boolean checkContextNull() {
		if (getActivity() == null) {
			showErrorState();
			return true;
		}
		return false;
	}
	
	/**
	 * Second step: registers for video with mIdentifier and stores the response body as userBundle
	 * before continuing with initiateUser. A refreshed token restarts the chain from
	 * fetchPluginIdentifier.
	 */
	private void registerUserForVideo() {
		if (checkContextNull()) return;
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		videoRegisterCall = Belravan.getVideoServer()
		                              .registerUserForVideo(accessToken, mIdentifier, "8999");
		
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
			
			}
			
			@Override
			public void onSuccess(Response response) {
				// A null body still moves on; initiateUser then finds userBundle null and shows
				// the error state.
				userBundle = (VideoRegister) response.body();
				initiateUser();
			}
			
			@Override
			public void onTokenRefreshed() {
				fetchPluginIdentifier();
			}
			
			@Override
			public void onGenericFailure(GenericException e) {
				swipeRefreshLayout.setRefreshing(false);
				showErrorState(e.getMessage());
			}
			
			@Override
			public void onFailedCustom(GeneralException e) {
				swipeRefreshLayout.setRefreshing(false);
				showErrorState();
			}
			
			@Override
			public void onNoNetworkFound() {
				swipeRefreshLayout.setRefreshing(false);
				showNoNetworkState();
			}
		};
		ServerInterface.doServerCall(getActivity(), videoRegisterCall, listener);
	}
	
	/**
	 * Third step: sends the registration's srvId, gid and id. On success it copies only the
	 * returned access token into userBundle's data and then fetches the chapters.
	 */
	private void initiateUser() {
		if (checkContextNull()) return;
		if (userBundle == null) {
			swipeRefreshLayout.setRefreshing(false);
			showErrorState();
			return;
		}
		VideoRegister.DataEntity data = userBundle.getData();
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		initiateUserCall = Belravan.getVideoServer()
		                             .initiateUserForVideo(accessToken, mIdentifier, data.getSrvId(), data.getGid(),
		                                                   data.getId());
		
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
				Log.d(TAG, "onSpecialSuccess() called with: " + "json = [" + responseData + "]");
			}
			
			@Override
			public void onSuccess(Response response) {
				VideoRegister initiated = (VideoRegister) response.body();
				// A response without data leaves userBundle unchanged and shows the generic error.
				if (initiated != null && initiated.getData() != null) {
					userBundle.getData().setAccessToken(initiated.getData().getAccessToken());
					getTutorials();
				} else {
					showErrorState();
				}
			}
			
			@Override
			public void onTokenRefreshed() {
				fetchPluginIdentifier();
			}
			
			@Override
			public void onGenericFailure(GenericException t) {
				swipeRefreshLayout.setRefreshing(false);
				showErrorState(t.getMessage());
			}
			
			@Override
			public void onFailedCustom(GeneralException e) {
				swipeRefreshLayout.setRefreshing(false);
				// HTTP code 350 shows the subscription-required text and 399 the
				// subscription-expired text through handleSubscriptionCases; any other failure
				// shows the generic error.
				if (e.getError().getHttpCode() == 350) {
					handleSubscriptionCases(getString(R.string.user_video_subscription_required));
				} else if (e.getError().getHttpCode() == 399) {
					handleSubscriptionCases(getString(R.string.user_video_subscription_expired));
				} else {
					showErrorState();
				}
			}
			
			@Override
			public void onNoNetworkFound() {
				swipeRefreshLayout.setRefreshing(false);
				showNoNetworkState();
			}
		};
		ServerInterface.doServerCall(getActivity(), initiateUserCall, listener);
	}
	
	/**
	 * Removes the cached chapter list and the group plugin cache in SharedPref before showing the
	 * subscription view, so the list is emptied as well.
	 */
	private void handleSubscriptionCases(String message) {
		if (checkContextNull()) return;
		addTopicsToDatabase(null);
		SharedPref.removeGroupPluginCache(getActivity(), mActiveProfileId,
		                                  mActiveGroupId);
		
		showSubscriptionEnded(message);
	}
	
	/**
	 * Creates a chapter named tutName under mPluginId using the registration data, then refetches
	 * the list. A refreshed token retries this same request. Error code 2300 shows the server's
	 * own message, and other custom failures show the default dialog. Failures use dialogs and
	 * leave the list as it is.
	 */
	private void addNewTutorial(String tutName) {
		if (checkContextNull()) return;
		if (userBundle == null) {
			Belravan.showDefaultErrorDialog(getActivity());
			return;
		}
		final VideoRegister.DataEntity data = userBundle.getData();
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		addNewTutsCall = Belravan.getVideoServer()
		                           .addVideoTutorials(accessToken, data.getAccessToken(), data.getGid(), data.getId(),
		                                              tutName, mPluginId);
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
			
			}
			
			@Override
			public void onSuccess(Response response) {
				getTutorials();
			}
			
			@Override
			public void onTokenRefreshed() {
				addNewTutorial(tutName);
			}
			
			@Override
			public void onGenericFailure(GenericException t) {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           t.getMessage(),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
			
			@Override
			public void onFailedCustom(GeneralException ex) {
				if (checkContextNull()) return;
				if (ex.getError().getCode() == 2300) {
					Belravan.showErrorDialog(getActivity(),
					                           getString(R.string.generic_failed_message_header),
					                           ex.getError().getMessage(),
					                           getString(R.string.generic_failed_dialog_button_default_text),
					                           null,
					                           null);
				} else {
					Belravan.showDefaultErrorDialog(getActivity());
				}
			}
			
			@Override
			public void onNoNetworkFound() {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           getString(R.string.no_internet_found_longer),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
		};
		ServerInterface.doServerCall(getActivity(), addNewTutsCall, listener);
	}
	
	/**
	 * Renames chapterId to tutName with the same retry and refetch pattern as addNewTutorial,
	 * except that every custom failure shows the default dialog.
	 */
	private void editNewTutorial(String tutName, String chapterId) {
		if (checkContextNull()) {
			return;
		}
		if (userBundle == null) {
			Belravan.showDefaultErrorDialog(getActivity());
			return;
		}
		final VideoRegister.DataEntity data = userBundle.getData();
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		editTutsCall = Belravan.getVideoServer()
		                         .editVideoTutorials(accessToken, data.getAccessToken(), data.getGid(), data.getId(),
		                                             chapterId, tutName, mPluginId);
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
			
			}
			
			@Override
			public void onSuccess(Response response) {
				getTutorials();
			}
			
			@Override
			public void onTokenRefreshed() {
				editNewTutorial(tutName, chapterId);
			}
			
			@Override
			public void onGenericFailure(GenericException t) {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           t.getMessage(),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
			
			@Override
			public void onFailedCustom(GeneralException ex) {
				if (checkContextNull()) return;
				Belravan.showDefaultErrorDialog(getActivity());
			}
			
			@Override
			public void onNoNetworkFound() {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           getString(R.string.no_internet_found_longer),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
		};
		ServerInterface.doServerCall(getActivity(), editTutsCall, listener);
	}
	
	/**
	 * Deletes chapterId; success refetches the list and a refreshed token retries the delete with
	 * the same id.
	 */
	private void deleteTutorial(String chapterId) {
		if (checkContextNull()) return;
		if (userBundle == null) {
			Belravan.showDefaultErrorDialog(getActivity());
			return;
		}
		final VideoRegister.DataEntity data = userBundle.getData();
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		deleteTutCall = Belravan.getVideoServer()
		                          .deleteVideoTutorials(accessToken, data.getAccessToken(), data.getGid(), data.getId(),
		                                                chapterId, mPluginId);
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
			
			}
			
			@Override
			public void onSuccess(Response response) {
				getTutorials();
			}
			
			@Override
			public void onTokenRefreshed() {
				deleteTutorial(chapterId);
			}
			
			@Override
			public void onGenericFailure(GenericException t) {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           t.getMessage(),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
			
			@Override
			public void onFailedCustom(GeneralException ex) {
				if (checkContextNull()) return;
				Belravan.showDefaultErrorDialog(getActivity());
			}
			
			@Override
			public void onNoNetworkFound() {
				if (checkContextNull()) return;
				Belravan.showErrorDialog(getActivity(),
				                           getString(R.string.generic_failed_message_header),
				                           getString(R.string.no_internet_found_longer),
				                           getString(R.string.generic_failed_dialog_button_default_text),
				                           null,
				                           null);
			}
		};
		ServerInterface.doServerCall(getActivity(), deleteTutCall, listener);
	}
	
	/**
	 * Final step of the chain, and the direct path for later reloads. It needs userBundle to be
	 * set; without it the error state is shown. It sends the access token that initiateUser stored
	 * in the bundle's data.
	 */
	private void getTutorials() {
		if (checkContextNull()) return;
		if (userBundle == null) {
			swipeRefreshLayout.setRefreshing(false);
			showErrorState();
			return;
		}
		
		VideoRegister.DataEntity data = userBundle.getData();
		String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
		getTutCall = Belravan.getVideoServer()
		                       .getVideoTutorials(accessToken, data.getAccessToken(), data.getGid(), data.getId(),
		                                          mPluginId);
		
		ServerCallListener listener = new ServerCallListener() {
			@Override
			public void onSpecialSuccess(String responseData) {
			
			}
			
			@Override
			public void onSuccess(Response response) {
				swipeRefreshLayout.setRefreshing(false);
				hideEmptyState();
				loader.setVisibility(View.GONE);
				Tutorials tutorials = (Tutorials) response.body();
				// A null body counts as no chapters: the cache entry is removed and the empty view
				// is shown.
				if (tutorials == null) {
					addTopicsToDatabase(null);
					showNoContentState();
					return;
				}
				recyclerView.setVisibility(View.VISIBLE);
				// The list reaches the adapter only through the cache: addTopicsToDatabase stores
				// it and then reloads it via listenTopicsFromDatabase.
				addTopicsToDatabase(tutorials);
			}
			
			@Override
			public void onTokenRefreshed() {
				// Here a refreshed token restarts the whole chain rather than retrying only this
				// request.
				fetchPluginIdentifier();
			}
			
			@Override
			public void onGenericFailure(GenericException ex) {
				if (checkContextNull()) return;
				swipeRefreshLayout.setRefreshing(false);
				showErrorState(ex.getMessage());
			}
			
			@Override
			public void onFailedCustom(GeneralException ex) {
				if (checkContextNull()) return;
				swipeRefreshLayout.setRefreshing(false);
				loader.setVisibility(View.GONE);
				if (ex.getError().getHttpCode() == 900) { // Empty result
					addTopicsToDatabase(null);
					showNoContentState();
				} else {
					showErrorState();
				}
			}
			
			@Override
			public void onNoNetworkFound() {
					if (checkContextNull()) return;
				swipeRefreshLayout.setRefreshing(false);
				loader.setVisibility(View.GONE);
				showNoNetworkState();
			}
		};
		ServerInterface.doServerCall(getActivity(), getTutCall, listener);
	}
	
	/*
	 * This method is used to add the video tutorials topic  in the database
	 */
	private void addTopicsToDatabase(Tutorials responseBody) {
		if (getActivity() == null) {
			return;
		}
		// The key is the Tutorials canonical class name followed by mPluginId and mActiveGroupId;
		// for example, plugin p1 in group g2 gives the class name with p1g2 appended, and a null
		// id is appended as the text null. The old entry is always deleted first, so a null body
		// leaves no cache and the reload empties the list.
		String uniqueKey = Tutorials.class.getCanonicalName() + this.mPluginId + this.mActiveGroupId;
		SnappyDBHelper.delete(uniqueKey);
		
		if (responseBody != null) {
			// Stamps the current plugin id on the object before it is stored.
			responseBody.setPluginId(mPluginId);
			SnappyDBHelper.put(uniqueKey, responseBody);
		}
		listenTopicsFromDatabase();
	}
	
	
	/*
	 * This method loads the cached video tutorials from the database into the adapter
	 */
	private void listenTopicsFromDatabase() {
		if (getActivity() == null) {
			return;
		}
		// Must build exactly the same key as addTopicsToDatabase, or cached chapters are never
		// found.
		String          uniqueKey = Tutorials.class.getCanonicalName() + this.mPluginId + this.mActiveGroupId;
// Reads mGroupPlugin, so the GroupPlugin argument must have been set by this point.
Log.d(TAG,"listenTopicsFromDatabase: "+mGroupPlugin.getId()+" : mPluginId:"+mPluginId+" : Name:"+mGroupPlugin.getName());
		Tutorials cachedTutorials = (Tutorials) SnappyDBHelper.getObject(uniqueKey, Tutorials.class);
		
		// The loader is hidden only when cached data exists; with no cache it keeps showing until
		// the network path settles, while swapData still receives null.
		if (cachedTutorials != null) {
			loader.setVisibility(View.GONE);
		}
		adapter.swapData(cachedTutorials);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from the identifier step and re-registers, even when
		// mIdentifier and userBundle are already set.
		fetchPluginIdentifier();
	}
}
