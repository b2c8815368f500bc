/*
 * Lists course resources as rows that each show a title and one of three icon buttons, chosen by
 * the resource's type code. The adapter keeps the caller's list and listener. Binding sets the
 * title and the icon visibility for each position. Tapping a row sends its position and the
 * resource at that position to the listener.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.others.Others;

import java.util.ArrayList;

public class CourseResourcesAdapter extends RecyclerView.Adapter<CourseResourcesAdapter.ResourcesViewHolder> {

    private Context context;
    /**
     * Held by reference and never replaced, so edits the caller makes to this list show up only
     * after a notify call.
     */
    private ArrayList<Others> resources;
    private CourseResourceListener listener;

    public CourseResourcesAdapter(Context context, ArrayList<Others> resources, CourseResourceListener listener) {
        this.context = context;
        this.resources = resources;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ResourcesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.course_resource_item, parent, false);
        return new CourseResourcesAdapter.ResourcesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ResourcesViewHolder holder, int position) {
        bindResource(holder, position);
    }

    /**
     * Sets the title and then shows exactly one icon per known type code.
     */
    private void bindResource(ResourcesViewHolder holder, int position) {
        Others res = resources.get(position);
        holder.title.setText(res.getNm());
        // Type 1 shows the PDF icon, 2 the generic icon and 3 the PSD icon. Any other code changes
        // no visibility, so a recycled row keeps whichever icon its previous item showed.
        if (res.getTyp() == 1) {
            holder.icon.setVisibility(View.GONE);
            holder.pdfIcon.setVisibility(View.VISIBLE);
            holder.psdIcon.setVisibility(View.GONE);
        } else if (res.getTyp() == 2) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.pdfIcon.setVisibility(View.GONE);
            holder.psdIcon.setVisibility(View.GONE);
        } else if (res.getTyp() == 3) {
            holder.icon.setVisibility(View.GONE);
            holder.pdfIcon.setVisibility(View.GONE);
            holder.psdIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return resources == null ? 0 : resources.size();
    }

    class ResourcesViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.course_resourse_text)
        TextView title;
        @BindView(R.id.course_resourse_icon)
        ImageButton icon;
        @BindView(R.id.course_resourse_icon_pdf)
        ImageButton pdfIcon;
        @BindView(R.id.course_resourse_icon_psd)
        ImageButton psdIcon;

        public ResourcesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int adapterPosition = getAdapterPosition();
                        // Drops clicks whose position is no longer valid, and clicks made while
                        // the list is null, before indexing the list.
                        if (adapterPosition == RecyclerView.NO_POSITION || resources == null) {
                            return;
                        }
                        listener.onCourseResourceClicked(adapterPosition, resources.get(adapterPosition));
                    }

                }
            });
        }
    }


    /**
     * Receives the position and resource of the tapped row.
     */
    public interface CourseResourceListener {
        void onCourseResourceClicked(int position, Others others);
    }
}
