/*
 * Shows the current profile's enrolled courses in one vertical list, served from a per-profile
 * cache and refreshed from the course server. Each resume schedules startProcessing after 500 ms.
 * It draws cached JSON first when the stored fetch time is under a day old or the device is
 * offline, and then always fetches. A successful response is stored with a new timestamp and
 * redrawn, while failures show a toast, a something-wrong panel or a no-internet panel.
 * processData flattens the response into finalList, and the card click handlers rely on that order
 * to open combo screens, group chats, join dialogs or a support email.
 */
package com.belravan.unnayan.fragments.mycourses;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.mycourse.ComboCourseActivity;
import com.belravan.unnayan.adapter.mycourse.MyCourseAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.Dialogs.GenericDialog;
import com.belravan.unnayan.fragments.Dialogs.GroupJoinDialog;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.model.explore.ExploreSectionsItem;
import com.belravan.unnayan.model.mycourses.ComboCourse;
import com.belravan.unnayan.model.mycourses.Course;
import com.belravan.unnayan.model.mycourses.Course_;
import com.belravan.unnayan.model.mycourses.MyCourseResponse;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its adapter's listener; context is only set in onAttach, so the methods that use it rely
 * on onAttach having run first.
 */
public class MyCoursesFragment extends Fragment implements MyCourseAdapter.MyCoursesListener {

  @BindView(R.id.idMyCrsRecyclerView)
  RecyclerView recyclerView;

  @BindView(R.id.loading_progress_bar)
  ProgressBar loading;

  @BindView(R.id.idNoInternetLayout)
  FrameLayout noInternetLayout;

  @BindView(R.id.idSomethingWrong)
  FrameLayout somethingWrong;

  Context context;
  MyCourseAdapter adapter;
  Call<MyCourseResponse> myCrsCall;

  /**
   * Becomes true once cached data has been drawn and is not reset in this class. It lets a later
   * successful fetch skip storing when the JSON is unchanged, and it turns a no-network result
   * into a toast instead of the full no-internet panel.
   */
  private boolean isRegularcall = false;
  /**
   * 86,400,000 ms; a cache stamped 10 hours earlier (36,000,000 ms) counts as fresh.
   */
  private final long ONE_DAY = 1000 * 60 * 60 * 24;

  private View view;
  String savedData = "";
  String profileId = "";
  String accountId = "";
  private Profile profile;

  MyCourseResponse myCourseResponse;

  /**
   * Scratch lists that each processData call rebuilds. comboCourselist holds courses that belong
   * to some combo and feeds onComboCardClick, while finalList is the mixed, ordered list handed to
   * the adapter.
   */
  List<Course_> resumeCourselist;
  List<ComboCourse> comboCourse;
  List<Course> comboCourselist;
  List<Course> individualCourselist;
  List<Object> finalList;
  /**
   * Groups of the saved profile, refreshed on each resume; membership here decides between opening
   * chat and offering to join.
   */
  Group savedGroups[];

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_my_courses, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Read here because onAttach has already set context; both ids key the cache and the profile
    // lookup.
    profileId = SharedPref.getCurrentProfile(context);
    accountId = SharedPref.getAccountId(context);

    loading.setVisibility(View.VISIBLE);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    adapter = new MyCourseAdapter(context, this);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
    ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);
    // Allocated once per view; processData clears and refills them rather than replacing them.
    resumeCourselist = new ArrayList<>();
    comboCourse = new ArrayList<>();
    comboCourselist = new ArrayList<>();
    individualCourselist = new ArrayList<>();
    finalList = new ArrayList<>();
  }


  @Override
  public void onResume() {
    super.onResume();

    // If no saved profile is found, savedGroups keeps its previous value, which is null on the
    // first resume.
    profile = SharedPref.getParsedProfileById(context, accountId, profileId);
    if (profile != null) {
      savedGroups = profile.getGroups();
    }

    // The delay defers cache loading and the network call until 500 ms after resume; the inner
    // post keeps startProcessing, which touches views, on the UI thread.
    final Handler h = new Handler();
    h.postDelayed(new Runnable() {

      @Override
      public void run() {
        Belravan.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            startProcessing();
          }
        });
      }

    }, 500);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @OnClick(R.id.idTryAgainBtnNI)
  public void tryAgainNI() {
    // With no connection the click does nothing and the panel stays visible.
    if (isInternetAvailable()) {
      loading.setVisibility(View.VISIBLE);
      noInternetLayout.setVisibility(View.GONE);
      fetchMyCourseData();
    }
  }

  @OnClick(R.id.idTryAgainSWW)
  public void tryAgainSWW() {
    loading.setVisibility(View.VISIBLE);
    somethingWrong.setVisibility(View.GONE);
    fetchMyCourseData();
  }

  private boolean isInternetAvailable() {
    ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return Belravan.isNetworkAvailable(cManager);
  }

  private void startProcessing() {

    // An empty stored time means nothing was fetched for this profile yet, so the cache is
    // skipped.
    String time = SharedPref.getMyCoursesDataFetchTime(context, profileId);
    if (!time.isEmpty()) {
      long curr = System.currentTimeMillis();
      // Offline, even a stale cache is shown; online, only a cache younger than ONE_DAY is. The
      // network fetch below runs in every case.
      if (curr - Long.parseLong(time) < ONE_DAY || !isInternetAvailable()) {
        savedData = SharedPref.getMyCoursesData(context, profileId);
        if (!savedData.isEmpty()) {
          myCourseResponse = new Gson().fromJson(savedData, MyCourseResponse.class);
          isRegularcall = true;
          processData();
        }
      }
    }
    fetchMyCourseData();
  }

  private void fetchMyCourseData() {

    // Stops work once the fragment is detached, since getString and the views need it attached;
    // each callback repeats the check because the response can arrive later.
    if (!isAdded() || getActivity() == null) {
      return;
    }
    String token = TokenSecurityUtility.getAccessToken(context);

    myCrsCall = Belravan.getCourseServer().fetchMyCourses(getString(R.string.MY_COURSES), token, profileId);
    ServerInterface.doServerCall(context, myCrsCall, new ServerCallListener() {
      @Override
      public void onSuccess(Response response) {
        if (!isAdded() || getActivity() == null) {
          return;
        }
        // The response is serialized again with Gson so it can be compared with, and stored in,
        // the same form as the cache.
        myCourseResponse = (MyCourseResponse) response.body();
        if (myCourseResponse.getSuccess()) {
          String networkCallValue = new Gson().toJson(myCourseResponse);
          String cachedJson = SharedPref.getMyCoursesData(context, profileId);
          // Stores and redraws unless cached data is showing and the fresh JSON string equals the
          // stored one; then the same data is only drawn again, which also ends the loading. The
          // fetch time is stamped only on the storing path, so an unchanged response keeps the old
          // timestamp.
          if (!isRegularcall || cachedJson.isEmpty() || (!cachedJson.isEmpty() && !cachedJson.equals(networkCallValue)))
            proceedThroughNetworkCall(networkCallValue);
          else
            processData();
        } else {
          // A response with success false keeps whatever is drawn and only ends the spinner.
          Belravan.showToast(context, getString(R.string.generic_failed_message));
          stopLoading();
        }
      }

      @Override
      public void onSpecialSuccess(String response) {
      }

      @Override
      public void onTokenRefreshed() {
        if (!isAdded() || getActivity() == null) {
          return;
        }
        // After the token is refreshed, the same request is issued again with the new token.
        fetchMyCourseData();
      }

      @Override
      public void onGenericFailure(GenericException ex) {
        if (!isAdded() || getActivity() == null) {
          return;
        }
        Belravan.showToast(context, ex.getMessage());
        stopLoading();
      }

      @Override
      public void onFailedCustom(GeneralException e) {
        if (!isAdded() || getActivity() == null) {
          return;
        }
        somethingWrong.setVisibility(View.VISIBLE);
        stopLoading();
      }

      @Override
      public void onNoNetworkFound() {
        if (!isAdded() || getActivity() == null) {
          return;
        }
        // With cached courses on screen, only a toast is shown so the list stays visible.
        if (isRegularcall) {
          Belravan.showToast(context, getString(R.string.no_internet_found_longer));
          stopLoading();
        } else {
          noInternetLayout.setVisibility(View.VISIBLE);
          stopLoading();
        }
      }
    });
  }

  /**
   * Stamps the fetch time before storing, so the next resume within a day reads this cache.
   */
  private void proceedThroughNetworkCall(String networkCallValue) {
    long time = System.currentTimeMillis();
    SharedPref.setMyCoursesDataFetchTime(context, String.valueOf(time), profileId);
    if (networkCallValue != null) {
      SharedPref.setMyCoursesData(context, networkCallValue, profileId);
      processData();
    } else {
      Belravan.showErrorSnackBar(getActivity(), getString(R.string.generic_failed_message));
    }
  }

  /**
   * Builds finalList in a fixed order: resume courses, then a "Combo Courses" header and the
   * combos, then an "Individual Courses" header and the courses not part of any combo. Example: 1
   * resume course, 2 combos and 5 courses of which 3 belong to a combo give 1 + 1 + 2 + 1 + 2 = 7
   * entries. With no response the lists are emptied but the adapter is not called and the spinner
   * keeps running.
   */
  private void processData() {

    resumeCourselist.clear();
    comboCourse.clear();
    comboCourselist.clear();
    individualCourselist.clear();
    finalList.clear();

    if (myCourseResponse != null) {

      if (myCourseResponse.getData().getResumeCourse() != null) {
        List<Course_> resumeCourses = myCourseResponse.getData().getResumeCourse().getCourse();
        if (resumeCourses.size() != 0) {
          for (Course_ c : resumeCourses) {
            resumeCourselist.add(c);
          }
          finalList.addAll(resumeCourselist);
        }
      }

      List<ComboCourse> comboCourses = myCourseResponse.getData().getComboCourses();
      // A null or empty combo list skips the header and lets every course count as individual.
      boolean hasCombo = !(comboCourses == null || comboCourses.size() == 0);
      if (hasCombo) {
        for (ComboCourse c : comboCourses) {
          comboCourse.add(c);
        }
        ExploreSectionsItem item = new ExploreSectionsItem();
        item.setName("Combo Courses");
        finalList.add(item);
        finalList.addAll(comboCourse);
      }

      // The individual header is added whenever courses exist, even if all of them fall into
      // combos.
      List<Course> individualCourses = myCourseResponse.getData().getCourses();
      if (individualCourses.size() != 0) {
        for (Course c : individualCourses) {
          if (hasCombo) {
            if (isComboCourse(c.getId())) {
              comboCourselist.add(c);
            } else {
              individualCourselist.add(c);
            }
          } else {
            individualCourselist.add(c);
          }
        }

        ExploreSectionsItem item = new ExploreSectionsItem();
        item.setName("Individual Courses");
        finalList.add(item);
        finalList.addAll(individualCourselist);

      }
      // An empty list is not passed to the adapter at all.
      if (finalList.size() > 0) {
        adapter.addData(finalList);
      }
      stopLoading();
    }

  }

  /**
   * A course belongs to a combo when its id equals the combo's own id or any of its child ids; the
   * search stops at the first match.
   */
  private boolean isComboCourse(String id) {
    for (ComboCourse combo : comboCourse) {
      if (combo.getId().equals(id)) {
        return true;
      } else
        for (String child : combo.getChildCourses()) {
          if (child.equals(id)) {
            return true;
          }
        }
    }
    return false;
  }

  private void stopLoading() {
    loading.setVisibility(View.GONE);
  }

  @Override
  public void onComboCardClick(int position) {
    // Without groups in the response the click is ignored. position indexes finalList directly, so
    // it must point at a ComboCourse entry as laid out by processData.
    ArrayList<com.belravan.unnayan.model.mycourses.Group> groups = new ArrayList<>();
    if (myCourseResponse.getData().getGroups() == null) {
      return;
    }
    groups.addAll(myCourseResponse.getData().getGroups());
    Intent intent = new Intent(context, ComboCourseActivity.class);
    ComboCourse combo = (ComboCourse) finalList.get(position);
    List<String> childIds = combo.getChildCourses();

    // Children are gathered in the combo's child order, taking the first matching course for each
    // id; ids with no match in comboCourselist are dropped.
    ArrayList<Course> childCourses = new ArrayList<>();
    for (String childId : childIds) {
      for (Course course : comboCourselist) {
        if (course.getId().equals(childId)) {
          childCourses.add(course);
          break;
        }
      }
    }
    intent.putExtra("courses", childCourses);
    intent.putExtra("groups", groups);
    intent.putExtra("title", combo.getName());
    startActivity(intent);
  }

  @Override
  public void onJoinCourse() {
    Intent intent = new Intent(context, GroupActivityMain.class);
    intent.putExtra("active_profile", "explore");
    startActivity(intent);
  }

  @Override
  public void onResumeCardClick(String groupId, String groupName, Integer size, String groupPic) {
    // Any missing card field is treated as a group the user cannot reach, so the support dialog is
    // offered instead.
    if (groupId == null || groupName == null || size == null || groupPic == null)
      showGroupJoinError(groupName);
    else
      openGroupScreen(groupId, groupName, size, groupPic);
  }

  @Override
  public void onIndividualCardClick(String groupId, String groupName, Integer size, String groupPic) {
    if (groupId == null || groupName == null || size == null || groupPic == null)
      showGroupJoinError(groupName);
    else
      openGroupScreen(groupId, groupName, size, groupPic);
  }

  /**
   * Resolves the group from the response first, then from the saved profile groups. If the profile
   * already lists it, the chat opens; otherwise a join dialog is built from its code and the
   * card's name, size and picture. With no match, or with no saved groups at all, the error dialog
   * is shown.
   */
  private void openGroupScreen(String groupId, String groupName, Integer size, String groupPic) {
    Group data = getGroupData(groupId);
    if (data == null) {
      data = getJoinedGroupData(groupId);
    }
    if (data != null && savedGroups != null) {
      boolean foundGroup = false;
      for (Group group : savedGroups) {
        if (group.getId().equals(groupId)) {
          foundGroup = true;
          break;
        }
      }
      if (foundGroup) {
        startActivity(GroupChatActivityNew.getIntent(context, profileId, data));
      } else {
        ExploreDataItem item = new ExploreDataItem();
        item.setCode(data.getCode());
        item.setName(groupName);
        item.setSize(size.toString());
        item.setGpic(groupPic);
        GroupJoinDialog dialog = GroupJoinDialog.getInstance(profileId, item);
        dialog.show(getActivity().getSupportFragmentManager(), "asd");
      }
    } else {
      showGroupJoinError(groupName);
    }
  }

  private Group getGroupData(String groupId) {
    // With no group list in the response, the saved profile groups are looked up instead.
    if (myCourseResponse.getData().getGroups() == null) {
      return null;
    }
    for (com.belravan.unnayan.model.mycourses.Group group : myCourseResponse.getData().getGroups()) {
      if (group.getId().equals(groupId)) {
        // Only id, code, name and act are known from the response; the remaining fields are left
        // null or false.
        return new Group(group.getId(), group.getCode(), group.getName(), group.getAct(), null, null,
            false);
      }
    }
    return null;
  }

  private Group getJoinedGroupData(String groupId) {
    if (savedGroups == null) {
      return null;
    }
    for (Group group : savedGroups) {
      if (group.getId().equals(groupId)) {
        return group;
      }
    }
    return null;
  }

  /**
   * Null names become empty so the email text never contains "null". The right button ("Yes")
   * opens the email and the left one only closes the dialog; context must be an AppCompatActivity
   * for the fragment manager cast.
   */
  private void showGroupJoinError(String groupName) {
    if (groupName == null) {
      groupName = "";
    }
    final String finalGroupName = groupName;

    final GenericDialog dialog = GenericDialog.newDoubleButtonDialog(
        context.getString(R.string.generic_failed_message_header),
        context.getString(R.string.group_not_joined), "No", "Yes");
    dialog.setButtonClickListener(new GenericDialog.OnDualButtonClickListener() {
      @Override
      public void genericRightButtonClick(Dialog dialog) {
        goToEmail(finalGroupName);
        dialog.dismiss();
      }

      @Override
      public void genericLeftButtonClick(Dialog dialog) {
        dialog.dismiss();
      }
    });
    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Error");
  }

  /**
   * Builds an HTML body with the group name, app version and profile name, converts it with
   * Html.fromHtml, and lets the user pick a mail app through a chooser.
   */
  private void goToEmail(String groupName) {
    String[] TO = {"support@helpdesk.example"};
    String[] CC = {""};
    // profile is null if none was found in onResume; the name is then left empty.
    String studentName = profile == null || profile.getProfileName() == null ? "" : profile.getProfileName();
    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    emailIntent.putExtra(Intent.EXTRA_CC, CC);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Courses | Course Subscribed but Group not joined");
    String introduction = "Please help me in joining the group associated with " + groupName + ". I have subscribed to this course and it is being shown in 'My Courses' section in my app. But I am not a part of the group." + "<br>";
    String appVersion = "Android application version: " + Belravan.getVersionName() + "<br><br>";
    String studentNameString = "Student Name: " + studentName + "<br>";
    String body = "Hi,<br><br>" + introduction + appVersion + studentNameString;
    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

    try {
      // When no app can handle the chooser, a short toast is shown instead of a crash.
      context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the course request still in flight when the fragment is destroyed.
    if (myCrsCall != null)
      myCrsCall.cancel();
  }
}
