package com.belravan.unnayan.adapter;

import android.content.Context;

import java.util.ArrayList;

/** One page per plugin showcase image address. */
public class PluginViewpagerAdapter extends PaymentViewpagerAdapter {

    public PluginViewpagerAdapter(Context context, ArrayList<String> showcaseUrls) {
        super(context, showcaseUrls.toArray(new String[0]));
    }
}
