/*
 * Shows sample papers for one exam board in a pull-to-refresh list. Loading is a chain:
 * fetchBoards downloads the board list, then fetchDataAsPerBoardSelected either opens the board
 * picker when no board id is saved in SharedPref or loads that board's papers through
 * fetchPreviousYearData. The paper list is handed to the adapter, and download progress arriving
 * over EventBus is drawn straight onto the visible row of a nested list. The board and paper lists
 * are also marked for saved-state handling with Icepick. The network callbacks, the progress
 * handler and the refresh indicator all use views that are bound in onCreateView.
 */
package com.belravan.unnayan.previousyear.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.previousyear.adapter.PreviousPreYearAdapter;
import com.belravan.unnayan.previousyear.dialog.BoardSelectDialog;
import com.belravan.unnayan.previousyear.event.BoardDialogEvent;
import com.belravan.unnayan.previousyear.event.DownloadPDFProgressEvent;
import com.belravan.unnayan.previousyear.helper.FabricAnswersEvents;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearDataModel;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSubDataModel;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSuccessModel;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardSuccessModel;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import de.greenrobot.event.EventBus;

import icepick.State;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SamplePapersFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SamplePapersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SamplePapersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String TAG = "SamplePapersFragment";
    public static final String BOARD_KEY = "BOARD_KEY";

    @State
    BoardModel boardModel;

    /**
     * Replaced by a new empty list at the start of every fetchBoards and then filled from the
     * response. openBoardDialog does nothing while it is empty.
     */
    @State
    ArrayList<BoardModel> boardModelArrayList;
    /**
     * View fields are filled by SamplePapersFragment_ViewBinding during ButterKnife.bind and set
     * back to null by its unbind.
     */
    @BindView(R.id.idNoInternetLayout)
    FrameLayout noInternetConnection;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.prevYearSol)
    ConstraintLayout noPrevYearSol;
    @BindView(R.id.cardBoardSelector)
    CardView cardBoardSelect;
    @BindView(R.id.txtBoard)
    TextView txtBoard;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    @BindView(R.id.previous_year_board_select_card)
    LinearLayout previousYearBoardCard;

    /**
     * Starts empty and is handed to the adapter in initRecyclerView. fetchPreviousYearData clears
     * and refills it, and the adapter is notified after each change.
     */
    @State
    ArrayList<PreviousYearDataModel> previousYearDataModelArrayList = new ArrayList<>();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Created in initRecyclerView, which runs before any fetch, so the network callbacks can
     * notify it.
     */
    PreviousPreYearAdapter adapter;
    /**
     * Starts as an instance that has not been shown, so getDialog() is null and the first
     * openBoardDialog goes ahead. Each later open replaces it with a new instance.
     */
    BoardSelectDialog dialog = new BoardSelectDialog();

    public SamplePapersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SamplePapersFragment.
     */
    public static SamplePapersFragment newInstance(String param1, String param2) {
        SamplePapersFragment fragment = new SamplePapersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor instead of
        // newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_previous_year, container, false);
        // Binding must come first, because every @BindView field used below is null until it runs.
        ButterKnife.bind(this, rootView);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.feedBlue, R.color.warm_grey, R.color.light_sage);
        noInternetConnection.setVisibility(View.GONE);
        setPaddingTopForRecyclerView();
        // The adapter must exist before fetchBoards, since the fetch callbacks call
        // adapter.notifyDataSetChanged.
        initRecyclerView();
        fetchBoards();
        return rootView;
    }

    /**
     * Uses the board card's measured height as the list's top padding. The height is read in a
     * global layout listener because it is only known after measurement. The listener stays
     * registered, so every layout pass reapplies the padding. The bottom padding is a fixed 50 px.
     */
    private void setPaddingTopForRecyclerView(){
        previousYearBoardCard.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.setPadding(0, previousYearBoardCard.getMeasuredHeight(),0, 50);
                    }
                });
    }

    /**
     * Forwards a Uri to the host, and does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @OnClick(R.id.cardBoardSelector)
    public void onBoardDropDownClick() {
        openBoardDialog();
    }

    private void openBoardDialog() {
        // With no boards loaded, including while fetchBoards is still waiting for its response,
        // the picker is not shown at all.
        if (boardModelArrayList.size() >= 1) {
            // Returns early when the picker is already on screen, so repeated taps do not stack
            // copies of it.
            if(dialog != null
                    && dialog.getDialog() != null
                    && dialog.getDialog().isShowing()) return;
            dialog = BoardSelectDialog.newInstance(boardModelArrayList);
            dialog.setTargetFragment(this, 8080);
            FragmentTransaction dialogTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            dialog.show(dialogTransaction, BoardSelectDialog.TAG);
        }
    }

    @OnClick(R.id.idTryAgainBtnNI)
    void onNoInternetConnectionClick() {
        // Both empty-state layouts are hidden before retrying, because fetchBoards itself hides
        // only the no-internet one.
        hideEmptyStates();
        fetchBoards();
    }

    /**
     * Starts the board request and always returns true; the result arrives later through the
     * listener. On success the boards are appended to the fresh list and the chain continues to
     * fetchDataAsPerBoardSelected. The failure paths show a toast or the no-internet layout and
     * stop the refresh spinner.
     */
    private boolean fetchBoards() {
        String sessionToken = TokenSecurityUtility.getAccessToken(getActivity());
        boardModelArrayList = new ArrayList<>();
        swipeLayout.setRefreshing(true);
        noInternetConnection.setVisibility(View.GONE);
        Call<BoardSuccessModel> call = Belravan.getPreviousYearServer().getBoardSelectDetails("api/usa/boardNames", sessionToken, System.currentTimeMillis());
        ServerInterface.doServerCall(getActivity(), call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // An unsuccessful response only stops the spinner: the boards stay empty and no
                // paper request is made.
                if (response.isSuccessful()) {
                    BoardSuccessModel successModel = (BoardSuccessModel) response.body();
                    boardModelArrayList.addAll(successModel.getData());
                    fetchDataAsPerBoardSelected();
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSpecialSuccess(String message) {
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError());
                Toast.makeText(getActivity(), getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onTokenRefreshed() {

            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onNoNetworkFound() {
                noInternetConnection.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });
        return true;
    }

    /**
     * An empty saved board id means no board has been stored yet, so the picker opens. Otherwise
     * the saved name is shown and papers are loaded for the saved id. This also runs again
     * whenever a BoardDialogEvent arrives.
     */
    private void fetchDataAsPerBoardSelected() {
        if (SharedPref.getPreviousBoardId(getActivity()).isEmpty()) {
            openBoardDialog();
        } else {
            txtBoard.setText(SharedPref.getPreviousBoardName(getActivity()));
            fetchPreviousYearData();
        }

    }

    private void fetchPreviousYearData() {
        // Clearing the list and notifying the adapter first removes the previous board's papers
        // from the screen while the request runs.
        previousYearDataModelArrayList.clear();
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(true);
        noInternetConnection.setVisibility(View.GONE);
        String sessionToken = TokenSecurityUtility.getAccessToken(getActivity());
        // The saved board id becomes the last path segment.
        String url = "api/usa/samplePapers/" + SharedPref.getPreviousBoardId(getActivity());
        Call<PreviousYearSuccessModel> call = Belravan.getPreviousYearServer().getPreviousYearPaperDetails(url, sessionToken, System.currentTimeMillis());
        ServerInterface.doServerCall(getActivity(), call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccessful()) {
                    PreviousYearSuccessModel successModel = (PreviousYearSuccessModel) response.body();
                    // Each group's count is set to its number of papers before the group is added.
                    // For example, groups with 3 and 0 papers get counts 3 and 0, and both are
                    // listed.
                    for (int i = 0; i < successModel.getData().size(); i++) {
                        PreviousYearDataModel previousYearDataModel = successModel.getData().get(i);
                        previousYearDataModel.setCount(previousYearDataModel.getData().size());
                        // Derive each paper's display name from its download URL
                        for (int k = 0; k < previousYearDataModel.getData().size(); k++) {
                            previousYearDataModel.getData().get(k).setName(getNameFromURL(previousYearDataModel.getData().get(k).getDownUrl()));
                        }
                        previousYearDataModelArrayList.add(previousYearDataModel);
                    }
                }
                adapter.notifyDataSetChanged();
                // The no-papers layout shows only when the list is still empty. That includes an
                // unsuccessful response, since the list was cleared before the request.
                noPrevYearSol.setVisibility(previousYearDataModelArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSpecialSuccess(String message) {
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Log.d(TAG, "onFailedCustom: " + e.getError());
                Toast.makeText(getActivity(), getString(R.string.generic_failed_message), Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onTokenRefreshed() {

            }

            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onNoNetworkFound() {
                swipeLayout.setRefreshing(false);
                noInternetConnection.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.keyline_0x)));
        // Rows are drawn inside the padding area, so the top padding set by
        // setPaddingTopForRecyclerView scrolls away with the content instead of clipping rows at
        // its edge.
        recyclerView.setClipToPadding(false);
        adapter = new PreviousPreYearAdapter(previousYearDataModelArrayList, getActivity(), 2222);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed stops calling into an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the boards, then the papers for the saved board.
        fetchBoards();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so board and download events posted while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. It rereads the
     * saved board and either reloads its papers or reopens the picker.
     */
    public void onEventMainThread(BoardDialogEvent mEvent) {
        fetchDataAsPerBoardSelected();
    }

    /**
     * Updates one paper row during a download: position is the group's index in the outer list and
     * itemPosition is the paper's index in that group's nested list. If either row is off screen
     * its ViewHolder is null and the event is dropped, so only rows in view change.
     */
    public void onEventMainThread(DownloadPDFProgressEvent mEvent) {
        int groupPosition = mEvent.position;
        int childPosition = mEvent.itemPosition;
        int progress = mEvent.progress;

        Log.d("ProgressEvent", String.valueOf(progress));

        RecyclerView.ViewHolder holderParent = recyclerView.findViewHolderForAdapterPosition(groupPosition);
        if (holderParent != null && holderParent.itemView != null) {
            // This local variable shadows the recyclerView field and holds the group's nested
            // list.
            RecyclerView recyclerView = holderParent.itemView.findViewById(R.id.expandRecyclerView);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(childPosition);
            if (holder != null && holder.itemView != null) {
                ProgressBar mProgress = holder.itemView.findViewById(R.id.progress_status);
                ImageView statusImage = holder.itemView.findViewById(R.id.img_download_status);
                TextView txtProgress = holder.itemView.findViewById(R.id.txtProgress);

                // A non-empty error resets the row to the download icon, shows an error dialog and
                // reports the URL through the events helper. It then returns before any progress
                // handling.
                if(mEvent.error != null && !mEvent.error.isEmpty()){
                    mProgress.setVisibility(View.GONE);
                    statusImage.setImageResource(R.drawable.ic_prev_download);
                    statusImage.setVisibility(View.VISIBLE);
                    txtProgress.setVisibility(View.GONE);
                    Belravan.showErrorDialog(getActivity(), "Download failed", "File not available at the specified address.", "Dismiss");
                    new FabricAnswersEvents(getActivity()).pushPDFDownloadFailEvent(mEvent.down_url);
                    return;
                }

                // The row is updated only when the paper at these positions has the event's URL,
                // compared ignoring case, so a row that now holds a different paper keeps its
                // state.
                if (previousYearDataModelArrayList.get(groupPosition).getData()
                        .get(childPosition).getDownUrl().equalsIgnoreCase(mEvent.down_url)) {
                    // At 100 or more the row shows the downloaded icon and the success is
                    // reported. Below that, a determinate bar and the number replace the icon; for
                    // example, 42 sets the bar to 42 and the text to 42.
                    if (mEvent.getProgress() >= 100) {
                        mProgress.setVisibility(View.GONE);
                        statusImage.setImageResource(R.drawable.ic_prev_downloaded);
                        statusImage.setVisibility(View.VISIBLE);
                        txtProgress.setVisibility(View.GONE);
                        new FabricAnswersEvents(getActivity()).pushPDFDownloadedEvent(mEvent.down_url);
                    } else {
                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setIndeterminate(false);
                        mProgress.setProgress(progress);
                        statusImage.setVisibility(View.GONE);
                        txtProgress.setVisibility(View.VISIBLE);
                        txtProgress.setText(String.valueOf(progress));
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Turns a download URL into a display name by taking the part after the last slash, turning
     * hyphens into spaces, then dropping everything from the last dot. For papers/math-set-a.pdf
     * this gives math-set-a.pdf, then math set a.pdf, then math set a. With no slash the whole
     * string is used, and with no dot nothing is cut. A null or empty URL gives an empty name.
     */
    private String getNameFromURL(String url) {
        String name = "";
        if (url != null && !url.isEmpty()) {
            name = url.substring(url.lastIndexOf('/') + 1).replaceAll("-", " ");
            int extensionIndex = name.lastIndexOf('.');
            if (extensionIndex >= 0) {
                name = name.substring(0, extensionIndex);
            }
        }
        return name;
    }

    private void hideEmptyStates() {
        noInternetConnection.setVisibility(View.GONE);
        noPrevYearSol.setVisibility(View.GONE);
    }

}
