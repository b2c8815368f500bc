/*
 * Shows previous-year papers for the board stored in SharedPref, grouped in a RecyclerView under a
 * tappable board selector card. Creating the view, swiping to refresh or tapping retry loads the
 * board list first. Only a successful board response with a stored board id then loads the paper
 * groups, clearing and refilling previousYearDataModelArrayList in place before notifying the
 * adapter. While the fragment is started, it is registered on EventBus: a board event reloads
 * papers for the stored board, and download progress events update the matching nested paper row
 * directly. The host activity must implement OnFragmentInteractionListener.
 */
package com.belravan.unnayan.previousyear.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSuccessModel;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardSuccessModel;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import de.greenrobot.event.EventBus;

import icepick.State;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class PreviousYearFragment extends Fragment   implements SwipeRefreshLayout.OnRefreshListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String TAG = "PreviousYearFragment";
    public static final String BOARD_KEY = "BOARD_KEY";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @BindView(R.id.idNoInternetLayout)
    FrameLayout noInternetConnection;

    @BindView(R.id.prevYearSol)
    ConstraintLayout noPrevYearSol;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.cardBoardSelector)
    CardView cardBoardSelect;

    @BindView(R.id.txtBoard)
    TextView txtBoard;

    @BindView(R.id.previous_year_board_select_card)
    LinearLayout previousYearBoardCard;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @State
    BoardModel boardModel;

    /**
     * Replaced with a new empty list at the start of every fetchBoards call, so it holds only
     * boards from the latest request; the board dialog opens only when it is non-empty.
     */
    @State
    ArrayList<BoardModel> boardModelArrayList;

    /**
     * The adapter is given this list when it is created; code here only clears and appends to it,
     * never reassigns it, and calls notifyDataSetChanged after each change.
     */
    @State
    ArrayList<PreviousYearDataModel> previousYearDataModelArrayList = new ArrayList<>();

    PreviousPreYearAdapter adapter;

    /**
     * Starts as an unshown dialog so openBoardDialog's isShowing check has an object to test
     * before the first real dialog exists; getDialog() stays null until shown.
     */
    BoardSelectDialog dialog = new BoardSelectDialog();

    public PreviousYearFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PreviousYearFragment.
     */
    public static PreviousYearFragment newInstance(String param1, String param2) {
        PreviousYearFragment fragment = new PreviousYearFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // onCreate reads these two strings back from the arguments, which are kept when the
        // fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_previous_year, container, false);
        // Must run before any line below, since every @BindView field is null until binding.
        ButterKnife.bind(this,view);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.feedBlue,
                R.color.warm_grey,
                R.color.light_sage);

        noInternetConnection.setVisibility(View.GONE);
        // Order matters: the adapter must exist before fetchBoards runs, because its callbacks and
        // fetchPreviousYearData call adapter.notifyDataSetChanged.
        setPaddingTopForRecyclerView();
        initRecyclerView();
        fetchBoards();
        SharedPref.setPreviousYearFirstTime(getActivity(),false);
        return view;
    }

    private void setPaddingTopForRecyclerView(){
        // The listener is never removed, so it runs on every layout pass and keeps the top padding
        // equal to the card's current height; e.g. a 140 px card gives padding (0, 140, 0, 50).
        previousYearBoardCard.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            int pxCardHeight = previousYearBoardCard.getMeasuredHeight();
            recyclerView.setPadding(0,pxCardHeight,0,50);
        });
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @OnClick(R.id.cardBoardSelector)
    public void onBoardDropDownClick(){
        openBoardDialog();
    }

    private void openBoardDialog(){
        //Show the board picker only when boards are loaded and it isn't already showing
        if(boardModelArrayList.size() < 1)
            return;

        if(dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing())
            return;

        dialog = BoardSelectDialog.newInstance(boardModelArrayList);
        dialog.setTargetFragment(PreviousYearFragment.this, 8080);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        dialog.show(ft, BoardSelectDialog.TAG);

    }

    @OnClick(R.id.idTryAgainBtnNI)
    void onNoInternetConnectionClick() {
        // Hides both empty-state views first, so the retry shows only the refresh spinner until
        // the new responses decide which state to show.
        hideEmptyStates();
        fetchBoards();
    }

    /**
     * Loads the board list, then chains into the paper fetch on success; each failure callback
     * only stops the spinner and reports, and true is returned in every case.
     */
    private boolean fetchBoards(){
        String token = TokenSecurityUtility.getAccessToken(getActivity());
        // A fresh list per call means a failed request leaves no boards, and openBoardDialog then
        // does nothing until a later load succeeds.
        boardModelArrayList = new ArrayList<>();

        swipeLayout.setRefreshing(true);
        noInternetConnection.setVisibility(View.GONE);

        Call<BoardSuccessModel> boardSuccessModelCall = Belravan.getPreviousYearServer()
                .getBoardSelectDetails("api/usa/boardNames",token,System.currentTimeMillis());

        ServerInterface.doServerCall(getActivity(), boardSuccessModelCall, new ServerCallListener() {
            @Override
            public void onSpecialSuccess(String key) {
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Response response) {

                // A non-2xx response adds no boards and skips the paper fetch; only the spinner is
                // stopped.
                if(response.isSuccessful()){
                    BoardSuccessModel model = (BoardSuccessModel) response.body();
                    boardModelArrayList.addAll(model.getData());

                    // Papers are reloaded only here, after boards arrive, so a failed board
                    // request leaves the paper list as it was.
                    fetchDataAsPerBoardSelected();
                }

                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onTokenRefreshed() {
                // Stops the spinner without retrying the request.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onGenericFailure(GenericException genericException) {
                Log.d(PreviousYearFragment.TAG, "onGenericFailure: "+genericException.getMessage());
                Toast.makeText(getActivity(),genericException.getMessage(),Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                Log.d(PreviousYearFragment.TAG, "onFailedCustom: "+generalException.getError());
                Toast.makeText(getActivity(),getString(R.string.generic_failed_message),Toast.LENGTH_LONG).show();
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
     * Reads the board id and name from SharedPref at call time, not from any event or dialog, so
     * the choice must already be stored there when this runs. With no stored id, the header text
     * and paper list stay as they were and no request is made.
     */
    private void fetchDataAsPerBoardSelected(){
        //check if board is selected
        if(SharedPref.getPreviousBoardId(getActivity()).isEmpty())
            return;

        // update header text with selected board
        txtBoard.setText(SharedPref.getPreviousBoardName(getActivity()));

        //fetch previous year paper data
        fetchPreviousYearData();
    }

    /**
     * The list is cleared before the request, not in the response handler. Any failure leaves the
     * list empty, and the adapter is told of the clear straight away.
     */
    private void fetchPreviousYearData(){
        previousYearDataModelArrayList.clear();
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(true);
        noInternetConnection.setVisibility(View.GONE);
        String token = TokenSecurityUtility.getAccessToken(getActivity());
        // The stored board id is appended to the path; e.g. id 12 gives a path ending in
        // prevYearPapers/12.
        String endPoint = "api/usa/prevYearPapers/"+SharedPref.getPreviousBoardId(getActivity());
        Call<PreviousYearSuccessModel> previousYearSuccessModelCall = Belravan.getPreviousYearServer()
                .getPreviousYearPaperDetails(endPoint,token,System.currentTimeMillis());

        ServerInterface.doServerCall(getActivity(), previousYearSuccessModelCall, new ServerCallListener() {
            @Override
            public void onSpecialSuccess(String key) {
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Response response) {

                if(response.isSuccessful()){
                    PreviousYearSuccessModel model = (PreviousYearSuccessModel) response.body();
                    // For each group, count is set to its number of papers, and each paper's
                    // display name is derived from its download URL before the group is appended.
                    for(int i =0; i < model.getData().size();i++){
                        PreviousYearDataModel item = model.getData().get(i);
                        item.setCount(item.getData().size());

                        for(int j =0; j < item.getData().size();j++){
                            model.getData().get(i)
                                    .getData().get(j).setName(getNameFromURL(model.getData().get(i)
                                    .getData().get(j).getDownUrl()));
                        }
                        previousYearDataModelArrayList.add(item);
                    }

                }

                adapter.notifyDataSetChanged();
                // Because the list was cleared before the request, an unsuccessful response also
                // ends here with an empty list and shows the no-papers view.
                noPrevYearSol.setVisibility(previousYearDataModelArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onTokenRefreshed() {

            }

            @Override
            public void onGenericFailure(GenericException genericException) {
                Log.d(PreviousYearFragment.TAG, "onGenericFailure: "+genericException.getMessage());
                Toast.makeText(getActivity(),genericException.getMessage(),Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                Log.d(PreviousYearFragment.TAG, "onFailedCustom: "+generalException.getError());
                Toast.makeText(getActivity(),getString(R.string.generic_failed_message),Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onNoNetworkFound() {
                // Shows the no-internet layout over the already cleared list; its retry button
                // goes through onNoInternetConnectionClick.
                noInternetConnection.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new RecyclerViewMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.keyline_0x)));
        // Lets rows draw inside the top padding set by setPaddingTopForRecyclerView, so they stay
        // visible while scrolling through it instead of being clipped at the padding edge.
        recyclerView.setClipToPadding(false);
        adapter = new PreviousPreYearAdapter(previousYearDataModelArrayList,getActivity(),1111);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that doesn't implement the listener throws here, at attach
        // time, rather than later in onButtonPressed.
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
        // Cleared so the fragment holds no reference to the activity after detach; onButtonPressed
        // then does nothing.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // A pull reloads boards first, which in turn reloads papers if a board id is stored.
        fetchBoards();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; events posted while stopped are not
        // delivered here, so download progress in that time never reaches the rows.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so views can be touched
     * directly.
     */
    public void onEventMainThread(BoardDialogEvent event){
        fetchDataAsPerBoardSelected();
    }

    /**
     * Updates one nested paper row: position selects the group row in recyclerView, and
     * itemPosition selects the paper row in that group's expandRecyclerView.
     */
    public void onEventMainThread(DownloadPDFProgressEvent event){

        int position = event.getPosition();
        int itemPosition = event.getItemPosition();
        int progress = event.getProgress();

        Log.d("ProgressEvent",String.valueOf(progress));

        RecyclerView.ViewHolder rvParentHolder = recyclerView.findViewHolderForAdapterPosition(position);

        // The rows may not be bound when a progress event arrives
        if(rvParentHolder != null && rvParentHolder.itemView != null){

            RecyclerView expandRecyclerView = rvParentHolder.itemView.findViewById(R.id.expandRecyclerView);
            // findViewHolderForAdapterPosition returns null for rows not currently laid out, so
            // progress for off-screen papers is dropped, and the row shows whatever its adapter
            // binds later.
            RecyclerView.ViewHolder rvChildHolder = expandRecyclerView.findViewHolderForAdapterPosition(itemPosition);

            if(rvChildHolder != null && rvChildHolder.itemView != null){

                ProgressBar progressBar = rvChildHolder.itemView
                        .findViewById(R.id.progress_status);
                ImageView imgDownload = rvChildHolder.itemView
                        .findViewById(R.id.img_download_status);
                TextView txtProgress = rvChildHolder.itemView
                        .findViewById(R.id.txtProgress);

                // Errors are handled before the URL check, so any error event resets the row at
                // those positions to the download icon and shows the failure dialog.
                if(event.getError() != null && !event.getError().isEmpty()){
                    progressBar.setVisibility(View.GONE);
                    imgDownload.setImageResource(R.drawable.ic_prev_download);
                    imgDownload.setVisibility(View.VISIBLE);
                    txtProgress.setVisibility(View.GONE);
                    Belravan.showErrorDialog(getActivity(), "Download failed", "File not available at the specified address."
                            , "Dismiss");

                    FabricAnswersEvents mFabric = new FabricAnswersEvents(getActivity());
                    mFabric.pushPDFDownloadFailEvent(event.getDown_url());

                    return;
                }

                // The event's URL must match, ignoring case, the URL of the paper now at those
                // positions, which covers the list having changed since the download began.
                if (previousYearDataModelArrayList.get(position)
                        .getData().get(itemPosition).getDownUrl().equalsIgnoreCase(event.getDown_url())) {

                    // Anything at or above 100 counts as finished: e.g. 100 shows the downloaded
                    // icon, while 42 shows a determinate bar at 42 with the text 42.
                    if(event.getProgress() >= 100){
                        progressBar.setVisibility(View.GONE);
                        imgDownload.setImageResource(R.drawable.ic_prev_downloaded);
                        imgDownload.setVisibility(View.VISIBLE);
                        txtProgress.setVisibility(View.GONE);

                        FabricAnswersEvents mFabric = new FabricAnswersEvents(getActivity());
                        mFabric.pushPDFDownloadedEvent(event.getDown_url());
                    }else{
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(progress);
                        imgDownload.setVisibility(View.GONE);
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
     * Turns a download URL into a display title: the text after the last '/', with dashes turned
     * into spaces and the last extension cut off; e.g. papers/class-10-maths.pdf gives class 10
     * maths. Null or empty input gives an empty string.
     */
    private String getNameFromURL(String downUrl){

        String filename = "";
        if (downUrl != null && !downUrl.isEmpty()) {
            // With no '/', lastIndexOf returns -1 and the whole string is kept.
            filename = downUrl.substring(downUrl.lastIndexOf('/') + 1);

            filename = filename.replaceAll("-"," ");
            int extensionIndex = filename.lastIndexOf('.');
            // A name with no dot keeps its full text.
            if (extensionIndex >= 0) {
                filename = filename.substring(0, extensionIndex);
            }
        }

        return filename;
    }

    private void hideEmptyStates(){
        noInternetConnection.setVisibility(View.GONE);
        noPrevYearSol.setVisibility(View.GONE);
    }
}
