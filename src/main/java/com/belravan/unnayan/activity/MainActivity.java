/*
 * Shows the start screen where the user picks a role from a spinner of Student, Parent, Teacher
 * and Other, next to a terms-and-conditions link. The chosen role is saved through SharedPref and
 * mapped to a numeric type that is passed to the next screen. MyAdapter draws every spinner row,
 * both closed and in the dropdown, from the parallel category and images arrays, so those two
 * arrays must keep the same length and order. removeUnderlines is applied to the HTML link text so
 * it keeps its link color without an underline.
 */
package com.belravan.unnayan.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.URLSpanNoUnderline;
import com.belravan.unnayan.activity.onboarding.IntroActivity;
import com.belravan.unnayan.model.RequestPermissionForMarshmallow;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.CrashReporterHelper;

public class MainActivity extends AppCompatActivity {

    int sdk;
    TextView terms;
    TextView conditions;
    Spinner mySpinner;
    Button getStart;

    /**
     * Parallel to images by index; the text of the selected row is what the start button compares
     * against "Other" and saves as the role.
     */
    String[] category = {"Student", "Parent", "Teacher", "Other"};
    /**
     * Other reuses the students icon, so index 3 shows the same picture as index 0.
     */
    Integer[] images = {R.mipmap.students, R.mipmap.parent, R.mipmap.teachers, R.mipmap.students};
    String defaultTextForSpinner = "Student";
    Integer image_default = R.mipmap.choosecategory;
    public static final int MY_PERMISSIONS_REQUEST = 1;

    @Override
    protected void onStart() {
        super.onStart();
        Belravan.getInstance().trackScreenView(getClass().getName(), this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(this);
        setContentView(R.layout.activity_main);

        // Reads the SDK level from the string field; the status bar color call below exists only
        // from level 21 on.
        sdk = new Integer(android.os.Build.VERSION.SDK);
        if (sdk >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorblack));
        }
        terms = (TextView) findViewById(R.id.termsTextView);
        conditions = (TextView) findViewById(R.id.conditionTextView);
        mySpinner = (Spinner) findViewById(R.id.spinner);
        getStart = (Button) findViewById(R.id.getStartButton);
        MyAdapter adapter;
        adapter = new MyAdapter(MainActivity.this, R.layout.custom, category, images, defaultTextForSpinner, image_default);
        mySpinner.setAdapter(adapter);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        new RequestPermissionForMarshmallow(currentapiVersion, MainActivity.this);
        getStart.setText(R.string.get_started);
        getStart.setTransformationMethod(null);
        getStart.setTextColor(Color.WHITE);
        terms.setText(R.string.terms);
        // Appended after setText so the possessive follows the terms string resource.
        terms.append("'s");
        terms.setTextColor(getResources().getColor(R.color.termsAndConditionGrayTextColor));
        // The anchor only gives the text its span and look. Taps are handled by the click listener
        // below, which opens TermsAndHelpActivity with an address in the "URL" extra.
        Spannable spannable = removeUnderlines(Spannable.Factory.getInstance()
                .newSpannable(Html.fromHtml("<a href='http://stackoverflow.com'>Terms and Conditions</a> ")));
        conditions.setText(spannable);
        conditions.setTextColor(getResources().getColor(R.color.termsAndConditionGrayTextColor));
        conditions.setLinkTextColor(getResources().getColor(R.color.termsAndConditionBlueTextColor));
        conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TermsAndHelpActivity.class);
                intent.putExtra("URL", "http://www.app-site.example/tos/");
                startActivity(intent);
            }
        });


        getStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the role from the row view the spinner is currently showing, not from the
                // adapter data, so it gets whatever text getCustomView put into that row.
                TextView selectedView = (TextView) mySpinner.getSelectedView().findViewById(R.id.spinnerTextView);

                if (selectedView.getText().toString().equals("Other")) {
                    SharedPref.setSignupProfileRole(MainActivity.this.getApplicationContext(), "Student");

                } else {
                    SharedPref.setSignupProfileRole(MainActivity.this.getApplicationContext(), selectedView.getText().toString());
                }
                // Maps the stored role to a type: Teacher gives 2, Student gives 1, and anything
                // else, here only Parent, gives 3. For example, choosing Other stores Student, so
                // the type is 1 and SignUpActivity opens; choosing Parent gives 3 and opens
                // IntroActivity.
                int status = SharedPref.getSignupProfileRole(MainActivity.this).contentEquals("Teacher") ? 2 :
                        SharedPref.getSignupProfileRole(MainActivity.this).contentEquals("Student") ? 1 : 3;


                Intent intent;
                if (selectedView.getText().toString().equals("Other")) {
                    intent = new Intent(MainActivity.this, SignUpActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, IntroActivity.class);
                }
                intent.putExtra("intent_key_type", status);
                startActivity(intent);

            }
        });

    }

    /**
     * Replaces every URLSpan in the text with a URLSpanNoUnderline over the same range and with
     * the same URL. It returns the same Spannable it was given, now changed. The span array is
     * taken before the loop, so adding new spans while iterating does not affect it.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            // Start and end are read before removeSpan, because a span that is no longer attached
            // reports -1 for both.
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }

        return p_Text;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }


    /**
     * Spinner adapter that renders each position as an icon and a label taken from its own arrays.
     */
    public class MyAdapter extends ArrayAdapter {

        Context context;
        String[] objects;
        Integer[] images;
        boolean isFirstTime;
        String firstElementText;
        Integer firstElementImg;

        public MyAdapter(Context context, int textViewResourceId,
                         String[] objects, Integer[] images, String defaultTextForSpinner, int defaultImageForSpinner) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
            this.images = images;
            isFirstTime = true;


        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {


            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            notifyDataSetChanged();
            return getCustomView(position, convertView, parent);
        }

        /**
         * Overwrites index 0 of both arrays, which are the same arrays the activity passed in,
         * after saving the old values in the firstElement fields.
         */
        public void setDefaultTextImg(String txt, int drawable) {

            firstElementText = objects[0];
            firstElementImg = images[0];
            objects[0] = txt;
            images[0] = drawable;

        }

        /**
         * Builds a new row from R.layout.custom on each call instead of reusing convertView. It
         * sets the icon and text for the position and gives every row the same selected-category
         * color. A position past the end of either array throws.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView label = (TextView) row.findViewById(R.id.spinnerTextView);
            ImageView icon = (ImageView) row.findViewById(R.id.spinnerImageView);
            icon.setImageResource(images[position]);
            label.setText(objects[position]);
            label.setTextColor(getResources().getColor(R.color.chooseCategorySelectedColor));
            return row;
        }


    }


}
