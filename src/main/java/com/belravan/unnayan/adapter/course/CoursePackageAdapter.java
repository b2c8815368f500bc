/*
 * Shows a horizontal list of course packages, each as a unit count and a duration word, with a
 * tick on the one selected item. The selected position lives in the adapter and is shared by the
 * click handler and both bind paths. A tap re-renders the old and the new selected rows, then
 * reports the package to the listener. Payload-carrying change notices take a lighter path that
 * updates only the tick.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.course.CoursePackage;

import java.util.ArrayList;
import java.util.List;

public class CoursePackageAdapter extends RecyclerView.Adapter<CoursePackageAdapter.PackageViewHolder> {

    private ArrayList<CoursePackage> coursePackages;
    private Context context;
    private OnCoursePackageItemClickListener listener;
    /**
     * Starts at 0, so the first package shows the tick before any tap. A single int means at most
     * one row is selected.
     */
    private int selectedPos=0;

    public CoursePackageAdapter(Context context, ArrayList<CoursePackage> list, OnCoursePackageItemClickListener listener) {
        this.context = context;
        this.coursePackages = list;
        this.listener = listener;
    }

    @Override
    public CoursePackageAdapter.PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's own context rather than the parent's.
        ViewGroup v = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.payment_recyclerview_horizontallist_item, parent, false);


        return new PackageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position, List<Object> payloads) {
        // Only a non-empty payload takes the tick-only path. notifyItemChanged(int), which the
        // click handler calls, passes no payload, so those notices reach the full bind.
        if (payloads != null && !payloads.isEmpty()) {
            holder.bindTick(position);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return coursePackages == null ? 0 : coursePackages.size();
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView mDayCount, mDurationType;
        public ImageView tickImage;

        public PackageViewHolder(View v) {
            super(v);
            mDayCount =  v.findViewById(R.id.daycount);
            mDurationType = v.findViewById(R.id.subTitle);
            tickImage=v.findViewById(R.id.tickImage);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matters: notifying the old position while selectedPos still holds
                    // it lets that row rebind with its tick hidden. The new position is then
                    // stored and notified so that its row shows the tick.
                    notifyItemChanged(selectedPos);
                    // The layout position decides the tick, while the adapter position below
                    // decides the callback.
                    selectedPos = getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    int adapterPos = getAdapterPosition();
                    if (listener != null && adapterPos != RecyclerView.NO_POSITION)
                        listener.onCoursePackageClick(v, adapterPos, coursePackages.get(adapterPos));
                }
            });

        }

        /**
         * Sets the tick for the selection and then the labels. The unit text is shown as is, and
         * the base code chooses the duration word.
         */
        public void bind(Integer position) {
            CoursePackage coursePackage = coursePackages.get(position);
            if(selectedPos==position){
                tickImage.setVisibility(View.VISIBLE);
            }
            else{
                tickImage.setVisibility(View.INVISIBLE);
            }
            mDayCount.setText(coursePackage.getUnit());
            // A unit of exactly "1" takes the singular words. For example, unit "1" with base "m"
            // gives "1 Month", and unit "3" with base "w" gives "3 Weeks".
            if (coursePackage.getUnit().equals("1")) {

                switch (coursePackage.getBase()) {
                    case "m":
                        mDurationType.setText("Month");
                        break;
                    case "d":
                        mDurationType.setText("Day");
                        break;
                    case "w":
                        mDurationType.setText("Week");
                        break;
                    case "y":
                        mDurationType.setText("Year");
                        break;
                    // An unrecognised base code leaves the duration word empty rather than keeping
                    // the old text from a recycled row.
                    default:
                        mDurationType.setText("");
                        break;

                }
            } else {
                switch (coursePackage.getBase()) {
                    case "m":
                        mDurationType.setText("Months");
                        break;
                    case "d":
                        mDurationType.setText("Days");
                        break;
                    case "w":
                        mDurationType.setText("Weeks");
                        break;
                    case "y":
                        mDurationType.setText("Years");
                        break;
                    default:
                        mDurationType.setText("");
                        break;

                }
            }

        }


        /**
         * Touches only the tick visibility and leaves the labels as they were.
         */
        public void bindTick(Integer position) {

            if(selectedPos==position){
                tickImage.setVisibility(View.VISIBLE);
            }
            else{
                tickImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Receives the tapped view, its adapter position and the package at that position.
     */
    public interface OnCoursePackageItemClickListener {
        void onCoursePackageClick(View view, int adapterPosition,CoursePackage coursePackage);
    }
}
