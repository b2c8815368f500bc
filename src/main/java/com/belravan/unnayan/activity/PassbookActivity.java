/*
 * Shows a passbook screen that lists payment transactions, all built in memory when the activity
 * is created. onCreate builds a list of Transaction rows in three groups. The groups share the
 * same description and amount text and differ only in their date. It then sets up a toolbar whose
 * back arrow closes the screen and hands the list to PassbookAdapter inside a vertical
 * RecyclerView. The list and adapter are locals, so nothing outlives onCreate and the rows are
 * rebuilt every time the activity is created.
 */
package com.belravan.unnayan.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PassbookAdapter;
import com.belravan.unnayan.model.Transaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PassbookActivity extends BaseActivity {

    /**
     * Left empty because nothing has to happen before the layout from getLayout is inflated.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        // The findViewById calls in onCreate rely on this layout containing the toolbar and
        // recyclerView ids.
        return R.layout.activity_passbook;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The superclass call comes first, as the Android lifecycle requires, before any view
        // lookups.
        super.onCreate(savedInstanceState);

        // First group: eight rows stamped with the current time. Each new Date() reads the clock
        // separately, so their times may differ by a few milliseconds.
        List<Transaction> transactions = new ArrayList<Transaction>();

        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", new Date(), "-₹50"));


        // The pattern expects a full month name, an unpadded day and a four-digit year.
        // Locale.ENGLISH makes the month name parse the same whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        // Starts as the current time so that, if parsing fails, date is never null and the next
        // group falls back to now.
        Date date = new Date();
        try {
            date = sdf.parse("March 2, 2010");
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // Second group: seven rows that all share one Date instance. The next block assigns the
        // new object returned by parse instead of changing this one, so these rows keep their
        // date.
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));

        try {
            // If this parse fails, date keeps the second group's value, so the third group shows
            // that date rather than the current time.
            date = sdf.parse("April 2, 2010");
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));
        transactions.add(new Transaction("Paid for Order", "Acme Order #2671408138", date, "-₹50"));


        Toolbar passbookToolbar = findViewById(R.id.toolbar);
        // findViewById returns null when the layout has no such id. In that case the whole toolbar
        // setup, including setSupportActionBar and the back arrow, is skipped.
        if (passbookToolbar != null) {
            passbookToolbar.setTitle(getString(R.string.passbook_toolbar_title));
            setSupportActionBar(passbookToolbar);
            passbookToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            passbookToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));
            passbookToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow only finishes this activity, which reveals whatever screen
                    // lies below it in the task.
                    finish();
                }
            });
        }

        RecyclerView transaction_recyclerview = findViewById(R.id.recyclerView);
        PassbookAdapter transaction_adapter = new PassbookAdapter(this, transactions);
        // The list is never changed after this point, so declaring a fixed size lets RecyclerView
        // skip relayout of itself when items update.
        transaction_recyclerview.setHasFixedSize(true);
        transaction_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        transaction_recyclerview.setAdapter(transaction_adapter);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without calling super.onBackPressed, so the back key behaves exactly
        // like the toolbar arrow.
        finish();
    }

}
