package com.belravan.unnayan.activity;

/** Shows the terms or help page passed as "URL". */
public class TermsAndHelpActivity extends GeneralWebViewActivity {

    public static final String URL = "URL";

    @Override
    protected String getUrlToLoad() {
        return getIntent().getStringExtra(URL);
    }
}
