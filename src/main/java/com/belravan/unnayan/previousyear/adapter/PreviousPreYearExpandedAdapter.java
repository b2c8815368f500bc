/*
 * Shows a list of previous-year papers inside an expanded row and decides, per item, whether to
 * offer a download or open the stored PDF. Binding takes the last path segment of each item's
 * download URL, looks for that name in the PDF storage directory, and sets either the downloaded
 * or the download icon. Both click handlers read that icon back. If it is not the downloaded icon
 * they start a download for the item. Otherwise a tap on the row opens the preview activity with
 * the file name and a file URI.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.previousyear.activity.PreviousYearPDFPreviewActivity;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSubDataModel;
import com.belravan.unnayan.previousyear.network.DownloadFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviousPreYearExpandedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The adapter holds the caller's list itself; the empty lists created here and in the
     * constructor are replaced at once.
     */
    private List<PreviousYearSubDataModel> list = new ArrayList<>();
    /**
     * Index supplied by the constructor, distinct from any adapter position, and forwarded to each
     * DownloadFileTask along with the tapped item's position.
     */
    private int position;
    Typeface fontBold;


    public PreviousPreYearExpandedAdapter(List<PreviousYearSubDataModel> list, Context context, int position) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list = list;
        this.position = position;

        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches the early return in onBindViewHolder.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (list == null)
            return;

        ((PreviousPreYearExpandedViewHolder)holder).txtSub.setText(list.get(position).getName());

        // The file name is everything after the last slash, so a download URL ending in
        // /files/paper.pdf checks for paper.pdf. With no slash, lastIndexOf gives -1 and the whole
        // URL is used.
        if(checkIfFileDownloaded(list.get(position).getDownUrl().substring(list.get(position).getDownUrl().lastIndexOf('/') + 1))){
            ((PreviousPreYearExpandedViewHolder)holder).imgStatus.setImageResource(R.drawable.ic_prev_downloaded);
        }
        else {
            ((PreviousPreYearExpandedViewHolder)holder).imgStatus.setImageResource(R.drawable.ic_prev_download);
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.previous_year_board_select_item_expand, parent, false);
        return new PreviousPreYearExpandedViewHolder(view);
    }

    public class PreviousPreYearExpandedViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content_holder)
        ConstraintLayout contentHolder;
        @BindView(R.id.txt_sub)
        TextView txtSub;
        @BindView(R.id.img_download_status)
        public ImageView imgStatus;
        @BindView(R.id.progress_status)
        public ProgressBar progressStatus;

        public PreviousPreYearExpandedViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.img_download_status)
        void onImageDownloadClick() {
            // NO_POSITION means the holder is not tied to a current item, so list.get cannot be
            // used.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Binding sets one of two resources, so comparing constant states with a freshly
            // loaded downloaded drawable tells which one the icon shows right now.
            Drawable downDraw = context.getResources().getDrawable(R.drawable.ic_prev_downloaded);

            // Start a download only when the icon doesn't already show the downloaded state
            if(imgStatus.getDrawable().getConstantState() != downDraw.getConstantState()){
                startPDFDownload();
            }

        }

        private void startPDFDownload() {
            // getAdapterPosition is read again here, so the item is the one the holder shows at
            // click time.
            new DownloadFileTask(context,list.get(getAdapterPosition()).getDownUrl(),position,getAdapterPosition());
        }


        @OnClick(R.id.content_holder)
        void onHolderClick() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            PreviousYearSubDataModel model = list.get(getAdapterPosition());

            Drawable downDraw = context.getResources().getDrawable(R.drawable.ic_prev_downloaded);

            // This is the same icon test as the download button: a row whose paper is not yet
            // downloaded starts the download instead of opening a preview.
            if(imgStatus.getDrawable().getConstantState() != downDraw.getConstantState()){
                startPDFDownload();
            }
            else {
                Intent intent = new Intent(context, PreviousYearPDFPreviewActivity.class);

                // Uses the same name rule as onBindViewHolder, so the preview gets the file that
                // the bind-time check found.
                String fileName = model.getDownUrl().substring(model.getDownUrl().lastIndexOf('/') + 1);
                File file = null;
                try {
                    file = new File(Belravan.getPDFStorageDirectory(),fileName);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The preview activity receives the bare name and a file URI string under these
                // two keys.
                intent.putExtra("fileName", fileName);
                intent.putExtra("filePath", Uri.fromFile(file).toString());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns true when any entry in the storage directory matches fileName, ignoring case. A
     * failed directory lookup, a null directory or a directory that cannot be listed all count as
     * not downloaded.
     */
    private boolean checkIfFileDownloaded(String fileName) {
        File directory;
        try {
            directory = Belravan.getPDFStorageDirectory();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        if(directory == null || directory.listFiles() == null){
            return false;
        }

        boolean isDownloaded = false;

        File [] arrayFiles = directory.listFiles();
        if(arrayFiles == null){
            return false;
        }

        // The loop does not stop at a match; the result only depends on whether at least one name
        // matched.
        for(File downFile : arrayFiles){
            String name = downFile.getName();
            if(name.equalsIgnoreCase(fileName)){
                isDownloaded = true;
            }
        }
        return isDownloaded;
    }

}
