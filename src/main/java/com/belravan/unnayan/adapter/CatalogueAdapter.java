/*
 * Shows a list of Course items as cards in a RecyclerView, each with a thumbnail, a bold title, a
 * rating, a trimmed duration and an enrollment count. The list starts empty and is replaced as a
 * whole by updateData or addData, and each of these redraws every row. Tapping a card gives the
 * listener a course address built from a fixed prefix and the course's UTag.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.CatalogueViewHolder;
import com.belravan.unnayan.model.ExploreNew.Course;

import java.util.ArrayList;
import java.util.List;

public class CatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Course> list;
    private Context context;

    public interface CatalogueItemClickListener {
        void onCatalogueItemClick(String courseUrl);
    }

    private CatalogueItemClickListener listener;
    /**
     * Loaded once from the app's assets in the constructor and reused for every title, so the font
     * file is not read on each bind.
     */
    private Typeface fontBold;

    @Override
    public int getItemCount() {
        return list.size();
    }

    public CatalogueAdapter(Context context, CatalogueItemClickListener l) {
        this.context = context;
        list = new ArrayList<>();
        listener = l;
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to that list show only after
     * another notify call.
     */
    public void updateData(List<Course> newList) {
        list = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Course course = list.get(position);
        if (course != null) {
            // The cast holds because onCreateViewHolder only ever creates CatalogueViewHolder
            // instances.
            CatalogueViewHolder cHolder = (CatalogueViewHolder) holder;
            GlideApp.with(context).load(course.getCrsThumbUrl()).placeholder(R.drawable.ic_empty_thumbnail).into(cHolder.groupPic);
            cHolder.title.setText(course.getName());
            cHolder.title.setTypeface(fontBold);
            cHolder.rating.setText(course.getRtg());
            // A rating that is not a number, such as "N/A", falls back to zero stars, while "4.5"
            // gives 4.5 stars.
            try {
                cHolder.ratingBar.setRating(Float.parseFloat(String.valueOf(course.getRtg())));
            } catch (NumberFormatException e) {
                cHolder.ratingBar.setRating(0F);
            }
            String dur = course.getDuration();
            // Drops everything from the first parenthesis on, so "6 weeks (3 hrs/week)" shows as
            // "6 weeks " with its trailing space.
            if (dur.contains("(")) {
                dur = dur.split("\\(")[0];
            }
            cHolder.duration.setText(dur);
            cHolder.enrollments.setText(course.getNenl() + " Enrollments");
            cHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCatalogueItemClick("https://www.courses.example/course/" + course.getUTag());
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_list_item, parent, false);
        CatalogueViewHolder holder = new CatalogueViewHolder(v);
        return holder;
    }

    /**
     * This does not append: like updateData, it replaces the whole list and redraws every row.
     */
    public void addData(List<Course> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
