package com.belravan.unnayan.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.adapter.CountryCodeAdapter;

/**
 * Lists R.array.CountryCodes ("Name (+code)") and returns the tapped entry as RESULT_OK under
 * "countryCodes". Back returns RESULT_CANCELED.
 */
public class CountryCodeActivity extends BaseActivity implements CountryCodeAdapter.CountrySelectListener {

    public static final String RESULT_COUNTRY_CODE = "countryCodes";

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_country_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.country_code_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CountryCodeAdapter(getResources().getStringArray(R.array.CountryCodes), this));
    }

    @Override
    public void onCountrySelected(int pos, String code) {
        Intent result = new Intent();
        result.putExtra(RESULT_COUNTRY_CODE, code);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
