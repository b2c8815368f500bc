/*
 * Shows a dialog listing the boards passed in its arguments and reports the user's choice.
 * newInstance stores the board list under BOARD_KEY, and onCreate reads it back. onCreateView
 * binds the views and fills a vertical list through BoardSelectAdapter, with this dialog as the
 * selection listener. When a board is picked, its id and name are saved to shared preferences, a
 * BoardDialogEvent is posted on the default EventBus, and the dialog closes. The close icon only
 * dismisses it.
 */
package com.belravan.unnayan.previousyear.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.previousyear.adapter.BoardSelectAdapter;
import com.belravan.unnayan.previousyear.event.BoardDialogEvent;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BoardSelectDialog extends DialogFragment implements BoardSelectAdapter.BoardSelectListener {
    public static String TAG = "BoardSelectDialog";
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.boardRecyclerView)
    RecyclerView boardSelectRecyclerView;

    BoardSelectAdapter selectAdapter;
    View view;
    Context context;

    ArrayList<BoardModel> boardModelArrayList;

    /**
     * Use this factory rather than the constructor, because onCreate reads the list from the
     * arguments that only this method sets.
     */
    public static BoardSelectDialog newInstance(ArrayList<BoardModel> boardModels) {
        BoardSelectDialog fragment = new BoardSelectDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("BOARD_KEY",boardModels);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached context is kept for the layout manager, margin size and adapter built in
        // onCreateView.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PreviousYearDialogStyle);
        // The list comes from the fragment arguments, so it is available again when the fragment
        // is re-created.
        boardModelArrayList = getArguments().getParcelableArrayList("BOARD_KEY");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.preious_year_board_dialog, container, false);
        ButterKnife.bind(this, view);

        // The margin decoration and the adapter both depend on the context stored in onAttach,
        // which runs before this method.
        boardSelectRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        boardSelectRecyclerView.addItemDecoration(new RecyclerViewMargin(context.getResources().getDimensionPixelSize(R.dimen.keyline_0x)));
        selectAdapter = new BoardSelectAdapter(boardModelArrayList,context,this);
        boardSelectRecyclerView.setAdapter(selectAdapter);

        imgClose.setOnClickListener(view1 -> {
            BoardSelectDialog.this.dismiss();
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onBoardSelected(String boardId, String boardName) {
        // The choice is saved before the event is posted, so subscribers that read the stored
        // board see the new value.
        SharedPref.setPreviousBoardSelectedData(getActivity(),boardId,boardName);

        EventBus.getDefault().post(new BoardDialogEvent(boardName,boardId));
        getDialog().dismiss();

    }
}
