/*
 * Binds seventeen views of CatalogueActivity by id when constructed and sets them all to null on
 * unbind. The lookups cover the course list, category button, filter panel (skills list,
 * load-more, apply, clear-all, free-course checkbox), empty-state text, progress bar and search
 * bar. Each findRequiredViewAsType call throws if the layout lacks the id or the view is of
 * another type, so the layout in use must contain all seventeen ids. unbind may be called only
 * once; a second call throws IllegalStateException because target is already null.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CatalogueActivity_ViewBinding implements Unbinder {
  private CatalogueActivity target;

  @UiThread
  public CatalogueActivity_ViewBinding(CatalogueActivity target) {
    // The one-argument form searches the whole window's decor view, so it must run after the
    // activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogueActivity_ViewBinding(CatalogueActivity target, View source) {
    this.target = target;

    // Field names and id names differ, for example field recyclerView comes from id
    // idRecyclerView. Renaming an id in the layout means changing it here as well.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.idRecyclerView, "field 'recyclerView'", RecyclerView.class);
    // catagoryButton is typed as AppCompatTextView, so the view with this id must be of that class
    // or a subclass of it.
    target.catagoryButton = Utils.findRequiredViewAsType(source, R.id.idCatagoryButton, "field 'catagoryButton'", AppCompatTextView.class);
    target.filters = Utils.findRequiredViewAsType(source, R.id.idFilters, "field 'filters'", RelativeLayout.class);
    target.filtersAppliedDot = Utils.findRequiredViewAsType(source, R.id.idFilterApplied, "field 'filtersAppliedDot'", ImageView.class);
    target.filterBtnText = Utils.findRequiredViewAsType(source, R.id.filterBtnText, "field 'filterBtnText'", TextView.class);
    target.noCourseFound = Utils.findRequiredViewAsType(source, R.id.idNoCourseFound, "field 'noCourseFound'", TextView.class);
    // The field loading takes the view with id loading_progress_bar and must be a ProgressBar.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar, "field 'loading'", ProgressBar.class);
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.linearLayoutSearch, "field 'mSearchLayout'", LinearLayout.class);
    target.mSearchBack = Utils.findRequiredViewAsType(source, R.id.search_back, "field 'mSearchBack'", ImageView.class);
    target.mSearchCancel = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'mSearchCancel'", ImageView.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_Edit_Text, "field 'mSearchEditText'", EditText.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.idCloseButton, "field 'closeButton'", ImageButton.class);
    target.skillRecyclerView = Utils.findRequiredViewAsType(source, R.id.idSkillsRecyclerView, "field 'skillRecyclerView'", RecyclerView.class);
    target.loadMoreSkills = Utils.findRequiredViewAsType(source, R.id.idLoadMoreSkills, "field 'loadMoreSkills'", TextView.class);
    target.applyFilters = Utils.findRequiredViewAsType(source, R.id.idApplyFilters, "field 'applyFilters'", TextView.class);
    target.clearAll = Utils.findRequiredViewAsType(source, R.id.idClearAll, "field 'clearAll'", TextView.class);
    target.freeCourseCheckbox = Utils.findRequiredViewAsType(source, R.id.idFreeCourseCheckbox, "field 'freeCourseCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogueActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call fails at once instead of
    // clearing the fields a second time.
    this.target = null;

    // Setting every field to null drops the activity's references to the views it was bound to.
    target.recyclerView = null;
    target.catagoryButton = null;
    target.filters = null;
    target.filtersAppliedDot = null;
    target.filterBtnText = null;
    target.noCourseFound = null;
    target.loading = null;
    target.mSearchLayout = null;
    target.mSearchBack = null;
    target.mSearchCancel = null;
    target.mSearchEditText = null;
    target.closeButton = null;
    target.skillRecyclerView = null;
    target.loadMoreSkills = null;
    target.applyFilters = null;
    target.clearAll = null;
    target.freeCourseCheckbox = null;
  }
}
