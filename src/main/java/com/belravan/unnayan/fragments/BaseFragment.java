package com.belravan.unnayan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.utility.CrashReporterHelper;

import icepick.Icepick;

public abstract class BaseFragment extends Fragment {

    /**
     * Static and shared by every subclass, so it holds whichever fragment ran onCreate last.
     */
    protected static String TAG;

    private Context fContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(getActivity());
        // Set in onCreate rather than at class load, so it names the concrete subclass.
        TAG = this.getClass().getCanonicalName();
        /**
         * Restore InstanceState after activity is about to paused (Rotated!)
         **/
        Icepick.restoreInstanceState(this, savedInstanceState);

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for hideKeyboard, which casts it to AppCompatActivity; it throws if the host is
        // another kind of Context or if it runs before onAttach.
        fContext = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save Instance State
        Icepick.saveInstanceState(this, outState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }



    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            // Skipped when the fragment is detached, because tracking needs the host activity.
            Belravan.getInstance().trackScreenView(getClass().getName(), getActivity());
        }
    }


    //Hide Key Pad
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) fContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((AppCompatActivity) fContext).getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) view = new View(fContext);
        // A view with no window gives a null token, so the call then hides nothing.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
