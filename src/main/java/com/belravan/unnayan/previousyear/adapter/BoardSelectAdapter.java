/*
 * Shows a list of boards, each row with a short name, a full name and a radio button, and reports
 * the tapped board to a listener. onBindViewHolder fills a row and checks its radio button only
 * when the board id matches the id stored in SharedPref, ignoring case; an empty stored id leaves
 * every row unchecked. A tap on the row or on its radio button reaches
 * BoardSelectViewHolder.onBoardSelected through the binding. That handler checks the row and
 * passes its id and name to BoardSelectListener. The adapter keeps the caller's list by reference,
 * not as a copy.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;

import java.util.ArrayList;
import java.util.List;

public class BoardSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BoardModel> list=new ArrayList<>();
    BoardSelectListener listener;
    Typeface fontBold;

    /**
     * Receives the id and display name of the board at the tapped row.
     */
    public interface BoardSelectListener{
        void onBoardSelected(String boardId, String boardName);
    }

    public BoardSelectAdapter(List<BoardModel> list, Context context,BoardSelectListener l){
        this.context=context;
        this.listener=l;
        this.list=list;
        // The typeface is read from assets once per adapter rather than once per row.
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if(list==null){
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(list==null){
            return;
        }
        BoardModel data=list.get(position);
        BoardSelectViewHolder itemHolder=(BoardSelectViewHolder)holder;
        itemHolder.txtHead.setText(data.getName());
        itemHolder.txtSubhead.setText(data.getFullName());

        // The divider under the last row is hidden. For a list of 3, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE.
        if(position==list.size()-1){
            itemHolder.view.setVisibility(View.GONE);
        }else{
            itemHolder.view.setVisibility(View.VISIBLE);
        }


        // Every branch sets the check state explicitly because holders are recycled and would
        // otherwise keep a previous row's state.
        if(!SharedPref.getPreviousBoardId(context).isEmpty()){
            if(data.getId().equalsIgnoreCase(SharedPref.getPreviousBoardId(context))){
                itemHolder.radioButton.setChecked(true);
            }else{
                itemHolder.radioButton.setChecked(false);
            }
        }else{
            itemHolder.radioButton.setChecked(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.previous_board_select_item, parent, false);
        return new BoardSelectViewHolder(viewGroup);
    }

     public class BoardSelectViewHolder extends RecyclerView.ViewHolder{
         @BindView(R.id.layoutHolder)
         ConstraintLayout layoutHolder;
         @BindView(R.id.txt_head)
         public TextView txtHead;
         @BindView(R.id.txt_subhead)
         public TextView txtSubhead;
         @BindView(R.id.radioButton)
         public RadioButton radioButton;
         @BindView(R.id.view)
         public View view;

         public BoardSelectViewHolder(@NonNull View itemView) {
             super(itemView);
             ButterKnife.bind(this, itemView);
         }

         @OnClick({R.id.layoutHolder,R.id.radioButton})
         void onBoardSelected(){
             // A holder that is being removed, or is not yet laid out, reports NO_POSITION (-1),
             // which would fail as a list index, so the tap is ignored.
             if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                 return;
             }
             radioButton.setChecked(true);
             // Id and name are both read from the list at the current adapter position, so they
             // always describe the same board.
             listener.onBoardSelected(list.get(getAdapterPosition()).getId(),list.get(getAdapterPosition()).getName());

         }
     }
}
