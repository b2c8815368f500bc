package com.belravan.unnayan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.CatalogueAdapter;

/**
 * The course catalogue: a course list (CatalogueAdapter) with a search bar and a filter panel
 * (skills, free courses only). A course opens as a web page.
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

    private CatalogueAdapter adapter;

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
        adapter = new CatalogueAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        skillRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loading.setVisibility(View.GONE);
        noCourseFound.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        filtersAppliedDot.setVisibility(View.GONE);

        filterBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setVisibility(View.GONE);
            }
        });
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeCourseCheckbox.setChecked(false);
                filtersAppliedDot.setVisibility(View.GONE);
            }
        });
        applyFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtersAppliedDot.setVisibility(freeCourseCheckbox.isChecked() ? View.VISIBLE : View.GONE);
                filters.setVisibility(View.GONE);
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
                mSearchLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
            }
        });
    }

    @Override
    public void onCatalogueItemClick(String courseUrl) {
        startActivity(GeneralWebViewActivity.newInstance(this, courseUrl, null, null));
    }

    @Override
    public void onBackPressed() {
        if (filters.getVisibility() == View.VISIBLE) {
            filters.setVisibility(View.GONE);
        } else if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchBack.performClick();
        } else {
            super.onBackPressed();
        }
    }
}
