/*
 * Loads the catalogue from the server, keeps its courses and skills in memory, and refilters the
 * shown list locally whenever the search text or the applied filters change. The filter panel
 * edits pending state, the ticked skills, and only the apply button copies them and the free check
 * box into the applied state that showCourses reads. Search bar and filter panel sit over the list
 * as layers that Back closes one at a time before leaving the screen. A tapped course opens in
 * GeneralWebViewActivity with no profile or group.
 */
package com.belravan.unnayan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.CatalogueAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.ExploreNew.Course;
import com.belravan.unnayan.model.ExploreNew.ExploreNew;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * The course catalogue: a course list (CatalogueAdapter) with a search bar and a filter panel
 * (skills, free courses only), all from the catalogue call. A course opens as a web page.
 */
public class CatalogueActivity extends BaseActivity implements CatalogueAdapter.CatalogueItemClickListener {

    @BindView(R.id.idRecyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.idCatagoryButton)
    AppCompatTextView catagoryButton;
    @BindView(R.id.idFilters)
    RelativeLayout filters;
    @BindView(R.id.idFilterApplied)
    ImageView filtersAppliedDot;
    @BindView(R.id.filterBtnText)
    TextView filterBtnText;
    @BindView(R.id.idNoCourseFound)
    TextView noCourseFound;
    @BindView(R.id.loading_progress_bar)
    ProgressBar loading;
    @BindView(R.id.linearLayoutSearch)
    LinearLayout mSearchLayout;
    @BindView(R.id.search_back)
    ImageView mSearchBack;
    @BindView(R.id.search_cancel)
    ImageView mSearchCancel;
    @BindView(R.id.search_Edit_Text)
    EditText mSearchEditText;
    @BindView(R.id.idCloseButton)
    ImageButton closeButton;
    @BindView(R.id.idSkillsRecyclerView)
    RecyclerView skillRecyclerView;
    @BindView(R.id.idLoadMoreSkills)
    TextView loadMoreSkills;
    @BindView(R.id.idApplyFilters)
    TextView applyFilters;
    @BindView(R.id.idClearAll)
    TextView clearAll;
    @BindView(R.id.idFreeCourseCheckbox)
    CheckBox freeCourseCheckbox;

    /** Skills listed before "load more" shows the rest. */
    private static final int SKILLS_SHOWN = 5;

    private CatalogueAdapter adapter;
    /**
     * Filled only by a successful catalogue call; showCourses reads it without changing it.
     */
    private final List<Course> courses = new ArrayList<>();
    private final List<String> skills = new ArrayList<>();
    /**
     * Skills ticked in the panel but not yet applied; the skill check boxes write here directly.
     */
    private final Set<String> checkedSkills = new HashSet<>();
    /**
     * Skills the list is filtered by, copied from checkedSkills on apply; an empty set means no
     * skill filter.
     */
    private final Set<String> appliedSkills = new HashSet<>();
    /**
     * The free check box only counts once copied here on apply.
     */
    private boolean freeOnly;
    /**
     * Reads the activity's skills and checkedSkills lists directly, so it needs
     * notifyDataSetChanged after either changes.
     */
    private final SkillAdapter skillAdapter = new SkillAdapter();

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_catalogue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The adapter is given this activity as its click listener, which routes taps to
        // onCatalogueItemClick.
        adapter = new CatalogueAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        skillRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        skillRecyclerView.setAdapter(skillAdapter);
        noCourseFound.setVisibility(View.GONE);
        filtersAppliedDot.setVisibility(View.GONE);
        fetchCatalogue();

        loadMoreSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising the limit to the full size makes getItemCount return every skill; the
                // button is hidden for good after that.
                skillAdapter.shown = skills.size();
                skillAdapter.notifyDataSetChanged();
                loadMoreSkills.setVisibility(View.GONE);
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the whole in-memory list; no server call is made.
                showCourses();
            }
        });

        filterBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without applying keeps the ticked skills pending; they take effect at
                // the next apply.
                filters.setVisibility(View.GONE);
            }
        });
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the pending state, redraws the boxes from the now empty set, then
                // applies, so the list drops its filters at once.
                freeCourseCheckbox.setChecked(false);
                checkedSkills.clear();
                skillAdapter.notifyDataSetChanged();
                applyFilters.performClick();
            }
        });
        applyFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeOnly = freeCourseCheckbox.isChecked();
                appliedSkills.clear();
                appliedSkills.addAll(checkedSkills);
                // The dot shows whenever any filter is applied, e.g. free-only off with applied
                // skills {java} gives VISIBLE.
                filtersAppliedDot.setVisibility(freeOnly || !appliedSkills.isEmpty() ? View.VISIBLE : View.GONE);
                filters.setVisibility(View.GONE);
                showCourses();
            }
        });
        catagoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchEditText.requestFocus();
            }
        });
        mSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is kept, so the list stays filtered by it while the bar is hidden.
                mSearchLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which shows the filtered list without a
                // search term.
                mSearchEditText.setText("");
            }
        });
    }

    /**
     * Shows the spinner and asks the server for the catalogue with the current access token.
     */
    private void fetchCatalogue() {
        loading.setVisibility(View.VISIBLE);
        ServerInterface.doServerCall(this, Belravan.getServer().fetchExploreNew(getString(R.string.EXPLORE_NEW_CATALOGUE),
                TokenSecurityUtility.getAccessToken(getApplicationContext())), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                loading.setVisibility(View.GONE);
                ExploreNew catalogue = (ExploreNew) response.body();
                // Appended to lists that start empty; this is the only place they are filled.
                courses.addAll(catalogue.getCourses());
                skills.addAll(catalogue.getSkills());
                // Example: 8 skills with SKILLS_SHOWN at 5 show the button; 5 or fewer hide it.
                loadMoreSkills.setVisibility(skills.size() > SKILLS_SHOWN ? View.VISIBLE : View.GONE);
                skillAdapter.notifyDataSetChanged();
                showCourses();
            }

            @Override
            public void onTokenRefreshed() {
                // A refreshed token repeats the whole request, so the call goes out again with the
                // new token.
                fetchCatalogue();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                failed(e.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                failed(getString(R.string.generic_failed_message));
            }

            @Override
            public void onNoNetworkFound() {
                failed(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onSpecialSuccess(String serverError) {
                // A special success only stops the spinner; nothing is added to the lists.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every failure path ends here: spinner off, the empty message shown and the reason in a
     * snackbar.
     */
    private void failed(String message) {
        loading.setVisibility(View.GONE);
        noCourseFound.setVisibility(View.VISIBLE);
        Belravan.showErrorSnackBar(this, message);
    }

    /** The courses whose name holds the search text and that pass the applied filters. */
    private void showCourses() {
        // An empty query matches every name, since every string contains the empty string.
        String query = mSearchEditText.getText().toString().trim().toLowerCase();
        List<Course> shown = new ArrayList<>();
        for (Course course : courses) {
            // A course passes when its name holds the query, free-only is off or the course is
            // free, and it shares at least one skill with the applied set; applied {a, b} keeps a
            // course with skills {b, c}.
            if (course.getName().toLowerCase().contains(query) && (!freeOnly || course.getFree())
                    && (appliedSkills.isEmpty() || !Collections.disjoint(appliedSkills, course.getSkills()))) {
                shown.add(course);
            }
        }
        adapter.updateData(shown);
        // The empty message doubles as the no-match message for search and filters.
        noCourseFound.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The skills of the filter panel, one check box each. */
    private class SkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row limit, raised to the full count by load more.
         */
        int shown = SKILLS_SHOWN;

        @Override
        public int getItemCount() {
            // Example: 12 skills with the limit at 5 give 5 rows; after load more they give 12.
            return Math.min(shown, skills.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain check boxes; the anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new CheckBox(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position indexes skills directly, valid because getItemCount never exceeds
            // skills.size().
            final String skill = skills.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // The old listener is removed before setChecked, or rebinding a recycled box would
            // fire the previous row's listener and add or remove the wrong skill.
            box.setOnCheckedChangeListener(null);
            box.setText(skill);
            box.setChecked(checkedSkills.contains(skill));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        checkedSkills.add(skill);
                    } else {
                        checkedSkills.remove(skill);
                    }
                }
            });
        }
    }

    @Override
    public void onCatalogueItemClick(String courseUrl) {
        startActivity(GeneralWebViewActivity.newInstance(this, courseUrl, null, null));
    }

    @Override
    public void onBackPressed() {
        // Back closes the filter panel first, then the search bar, and only then leaves the
        // screen.
        if (filters.getVisibility() == View.VISIBLE) {
            filters.setVisibility(View.GONE);
        } else if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchBack.performClick();
        } else {
            super.onBackPressed();
        }
    }
}
