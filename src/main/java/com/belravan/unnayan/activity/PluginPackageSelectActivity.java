/*
 * Lets the user pick a paid package for a group plugin and starts paying for it. The
 * PaidGroupOrPlugin passed in the intent supplies two things: the promo image URLs, which a pager
 * cycles through every two seconds, and the packages, which are copied into a horizontal list.
 * Tapping a package records its position and updates the total shown. Pay Now sends the chosen
 * package to the wallet call and, on success, opens a payment-mode screen with the amount, the
 * plugin and the package id. The swipe timer is cancelled in onDestroy, and going back reopens the
 * group's chat.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.GroupPluginPackageSelectorAdapter;
import com.belravan.unnayan.adapter.PaymentViewpagerAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.RecyclerItemClickListener;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.PaymentPackageItem;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.robohorse.pagerbullet.PagerBullet;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PluginPackageSelectActivity extends BaseActivity implements RecyclerItemClickListener.OnItemClickListener {

    /**
     * Intent key used twice: to read the incoming plugin in onCreate and to pass the same object
     * on to the payment-mode screen.
     */
    public static final String GROUP_PLUGIN = "group_plugin";
    private Toolbar mPayment_toolbar;
    private TextView payNowTextView, mPayment_TextView;

    private String[] IMAGES = {
    };

    /**
     * Index of the next promo page to show. It is advanced after each show and wraps to 0 once it
     * reaches NUM_PAGES.
     */
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    Timer mSwipeTimer;
    PagerBullet viewPager;
    PaidGroupOrPlugin mGroupPlugin;
    /**
     * Adapter index of the chosen package. It defaults to 0, so the first package drives the
     * initial total and Pay Now until the user taps another.
     */
    int selectedPosition = 0;

    @Override
    public int getLayout() {
        return R.layout.activity_paytm;
    }

    private RecyclerView mGroupPluginPackageSelectorRecyclerView;
    GroupPluginPackageSelectorAdapter mGroupPluginPackageSelectorAdapter;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment_toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        payNowTextView = (TextView) findViewById(R.id.paynowButton);
        viewPager = (PagerBullet) findViewById(R.id.pager);
        mGroupPluginPackageSelectorRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Everything below reads from this object (promo URLs, packages, profile, group and plugin
        // ids), so the launching intent must carry it under GROUP_PLUGIN.
        mGroupPlugin = getIntent().getParcelableExtra(GROUP_PLUGIN);
        IMAGES = mGroupPlugin.getPromoUrls();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams param = viewPager.getLayoutParams();
        // Gives the promo pager 40% of the screen height, truncated to an int; on a 1920 px tall
        // screen that is 768 px.
        param.height = (int)(screenHeight*0.4);

        PaymentViewpagerAdapter adapter = new PaymentViewpagerAdapter(PluginPackageSelectActivity.this, IMAGES);
        viewPager.setAdapter(adapter);

        mPayment_TextView = (TextView) findViewById(R.id.paymentTextView);
        NUM_PAGES = IMAGES.length;

        /*After setting the adapter use the timer */
        final Handler handler = new Handler();
        // Shows currentPage, then advances it. With 3 images the ticks show pages 0, 1, 2, and on
        // the fourth tick currentPage equals 3, so it resets and page 0 is shown again.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++);
            }
        };

        mSwipeTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it only posts Update to the handler created
        // here on the main thread, where the pager may be touched. The first tick comes after 2000
        // ms and then every 2000 ms.
        mSwipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 2000);

        onCreateToolbar();

        mGroupPluginPackageSelectorRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mGroupPluginPackageSelectorRecyclerView.setLayoutManager(new LinearLayoutManager(PluginPackageSelectActivity.this,LinearLayoutManager.HORIZONTAL, false));

        // Starts with an empty list. The packages are added further down, after both click
        // listeners are in place.
        mGroupPluginPackageSelectorAdapter = new GroupPluginPackageSelectorAdapter(PluginPackageSelectActivity.this, new ArrayList<PaymentPackageItem>());
        mGroupPluginPackageSelectorRecyclerView.setAdapter(mGroupPluginPackageSelectorAdapter);


        // Keeps selectedPosition and the total text in step with the package the user taps in the
        // adapter.
        mGroupPluginPackageSelectorAdapter.setOnItemClickListener(new GroupPluginPackageSelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                mPayment_TextView.setText("Your total payment is Rs " + mGroupPluginPackageSelectorAdapter.get(position).getRate());
            }
        });

        mGroupPluginPackageSelectorAdapter.notifyDataSetChanged();

        payNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package is read at click time, so whatever was last tapped (or index 0) is
                // what gets charged.
                PaymentPackageItem selectedPackage = mGroupPluginPackageSelectorAdapter.get(selectedPosition);

                ServerInterface.belravanWalletCall(PluginPackageSelectActivity.this, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), mGroupPlugin.getId(), selectedPackage.getId(), selectedPackage.getRate(), new OnCallbackMethodListener() {
                    @Override
                    public void run(Boolean error, String message) {
                        // The wallet callback is not assumed to run on the main thread, so the
                        // error dialog is shown through runOnUiThread.
                        if (error){
                            PluginPackageSelectActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Belravan.showErrorDialog(
                                            PluginPackageSelectActivity.this, getString(R.string.generic_failed_message_header),
                                            getString(R.string.generic_failed_message),
                                            getString(R.string.error_dialog_button_default_text),
                                            null,
                                            null
                                    );
                                }
                            });

                        }else{
                            // Only devices running exactly API 10 get the legacy payment-mode
                            // screen; every other version gets PaymentModeSelect. Both receive the
                            // same three extras.
                            if(Build.VERSION.SDK_INT== Build.VERSION_CODES.GINGERBREAD_MR1){
                                Intent intent = new Intent(PluginPackageSelectActivity.this, PaymentModeSelectLegacy.class);
                                intent.putExtra("amount", mGroupPluginPackageSelectorAdapter.get(selectedPosition).getRate());
                                intent.putExtra(GROUP_PLUGIN, mGroupPlugin);
                                intent.putExtra("selected_package", mGroupPluginPackageSelectorAdapter.get(selectedPosition).getId());
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(PluginPackageSelectActivity.this, PaymentModeSelect.class);
                                intent.putExtra("amount", mGroupPluginPackageSelectorAdapter.get(selectedPosition).getRate());
                                intent.putExtra(GROUP_PLUGIN, mGroupPlugin);
                                intent.putExtra("selected_package", mGroupPluginPackageSelectorAdapter.get(selectedPosition).getId());
                                startActivity(intent);
                            }

                        }
                    }
                });
            }
        });

        GroupPluginPackage[] packages = mGroupPlugin.getGroupPluginPackages();

        // Converts each server package into a PaymentPackageItem (id, duration unit, duration
        // base, price, lifetime flag) in array order, so adapter positions match the packages
        // array.
        for(int i=0;i<packages.length; i++) {
            GroupPluginPackage item = packages[i];
            mGroupPluginPackageSelectorAdapter.add(new PaymentPackageItem(item.getId(), item.getDurationUnit(), item.getDurationBase(), item.getPrice(), item.getIsLifeTimePackage()));
            mGroupPluginPackageSelectorAdapter.notifyDataSetChanged();
        }

        // Shows the total for the preselected package at index 0 once the list has been filled.
        mPayment_TextView.setText("Your total payment is Rs " + mGroupPluginPackageSelectorAdapter.get(selectedPosition).getRate());
    }


    private void onCreateToolbar() {

        setSupportActionBar(mPayment_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Plugin Payment");
        }

        mPayment_toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mPayment_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Same selection logic as the adapter's own listener, provided for the
     * RecyclerItemClickListener interface this activity implements.
     */
    @Override
    public void onItemClick(View view, int position) {
        selectedPosition = position;
        mPayment_TextView.setText("Your total payment is Rs " + mGroupPluginPackageSelectorAdapter.get(position).getRate());
    }

    @Override
    public void onItemLongPress(View view, int position) {

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The chat for this plugin's group is then rebuilt
        // from the group stored in SharedPref for the profile and group ids, and this screen is
        // finished.
        super.onBackPressed();

        Group group = SharedPref.getSpecificGroup(this, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
        startActivity(GroupChatActivityNew.getIntent(this, mGroupPlugin.getProfileId(), group, false, false));
        finish();
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstance) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotation so no more ticks post page changes to a pager whose activity is gone.
        // The field is nulled so a second call skips the cancel.
        if (mSwipeTimer != null) {
            mSwipeTimer.cancel();
            mSwipeTimer = null;
        }
    }
}
