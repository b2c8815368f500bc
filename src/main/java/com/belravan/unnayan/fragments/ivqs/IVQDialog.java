/*
 * Shows one question in a dialog that the user cannot cancel, lets the user answer it, and sends
 * the answer to the course server. onCreateDialog builds the inputs for the question type: type 0
 * gets radio buttons, type 1 gets checkboxes and type 2 gets a text field. Listeners on those
 * inputs keep Submit enabled only while an answer exists. onStart replaces Submit's click handling
 * with showLoader followed by submitIVQ, which builds the request from the current input. On a
 * successful reply, submitIVQ opens IVQResponseDialog with the question, the chosen answer texts
 * and the source, then dismisses itself. On failure it hides the loader and shows a snackbar.
 */
package com.belravan.unnayan.fragments.ivqs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.ivqUserResponse.IVQResponse;
import com.belravan.unnayan.model.ivqs.Option;
import com.belravan.unnayan.model.ivqs.Que;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class IVQDialog extends DialogFragment {
    /**
     * Static, so every instance shares it; onCreateDialog overwrites it with the host activity's
     * canonical class name and the failure callbacks log under it.
     */
    protected static String TAG;
    /**
     * Passed unchanged to IVQResponseDialog, which uses it to pick how video resumes; the
     * four-argument constructor leaves it as the empty string.
     */
    String source = "";
    View view;
    ProgressBar loader;
    Typeface fontBold;
    RadioGroup radioGroup;
    /**
     * Question type read from que in onCreateDialog; 0, 1 and 2 select the input kind, and any
     * other value shows only the question text.
     */
    int type;
    Que que;
    EditText ed;
    /**
     * Created only for type 1; it holds the boxes in option order, and both the uncheck scan and
     * submitIVQ walk it.
     */
    ArrayList<CheckBox> checkboxes;
    String questionId;
    /**
     * Display texts of the submitted answer, rebuilt on each submitIVQ call and handed to
     * IVQResponseDialog.
     */
    ArrayList<String> respText;
    String profileId, courseToken,lectureId;
    /**
     * Used when the system re-creates the dialog; onCreateDialog then reads the question and ids
     * back from the state that onSaveInstanceState stored.
     */
    public IVQDialog(){

    }

    public IVQDialog(Que que, String courseToken, String profileId, String lectureId, String source){
        this.que = que;
        this.courseToken = courseToken;
        this.profileId = profileId;
        this.lectureId = lectureId;
        this.source = source;
    }

    public IVQDialog(Que que, String courseToken, String profileId, String lectureId) {
        this.que = que;
        this.courseToken = courseToken;
        this.profileId = profileId;
        this.lectureId = lectureId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null que with a saved state means the system re-created the fragment through the
        // no-argument constructor, so the fields are read back under the same keys that
        // onSaveInstanceState writes.
        if (que == null && savedInstanceState != null) {
            que = new Gson().fromJson(savedInstanceState.getString("que"), Que.class);
            courseToken = savedInstanceState.getString("courseToken");
            profileId = savedInstanceState.getString("profileId");
            lectureId = savedInstanceState.getString("lectureId");
            source = savedInstanceState.getString("source");
        }

        TAG = getActivity().getClass().getCanonicalName();
        questionId = que.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ivq_dialog, null);
        builder.setView(view);
        // The null listener only makes the button exist; onStart attaches the real handler, which
        // leaves the dialog open on click.
        builder.setPositiveButton("Submit", null);
        // With cancel disabled, back presses and outside taps do not close it, so the dialog ends
        // only through a successful submit.
        this.setCancelable(false);

        loader = (ProgressBar) view.findViewById(R.id.progressBar_cyclic);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");

        type = que.getType();
        Log.d("Type: ", type+"");

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.idDialogLayout);

        //Question Text
        TextView questionText = new TextView(view.getContext());
        questionText.setText(que.getText());
        questionText.setTextSize(15);
        questionText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        questionText.setTypeface(fontBold);

        ll.addView(questionText);

        if(type == 0){
            radioGroup = new RadioGroup(view.getContext());

            // One params object is shared by every radio button, so each gets the same 16-pixel
            // top margin.
            LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioGroupParams.setMargins(0, 16, 0, 0);

            for(Option o : que.getOptions()){
                RadioButton r = new RadioButton(view.getContext());

                r.setText(o.getText());
                // Each button's view id is the option id, so getCheckedRadioButtonId later returns
                // the option id that is sent to the server.
                r.setId(o.getId());
                r.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey_text, null));
                r.setLayoutParams(radioGroupParams);

                radioGroup.addView(r);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 35, 0, 0);
            radioGroup.setLayoutParams(params);

            // Any check enables Submit; a radio group gives the user no way to clear its
            // selection, so no disabling path is needed.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            });

            ll.addView(radioGroup);

        }else if(type == 1){
            checkboxes = new ArrayList<>();
            int i = 0;
            for(Option o : que.getOptions()){

                CheckBox c = new CheckBox(view.getContext());
                c.setText(o.getText());
                c.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grey_text, null));
                c.setId(o.getId());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // i serves only as a first-box flag: the first checkbox gets a 25-pixel top margin
                // and every later one gets 16.
                if(i==0){
                   params.setMargins(0, 25, 0, 0);
                   i++;
                }
                else{
                    params.setMargins(0, 16, 0, 0);
                }

                c.setLayoutParams(params);

                // Checking enables Submit; unchecking rescans every box, so with A and B checked,
                // clearing A leaves Submit enabled and then clearing B disables it.
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(!isChecked) {

                            boolean noneChecked = true;
                            for(CheckBox checkBox : checkboxes){
                                if(checkBox.isChecked()){
                                    noneChecked = false;
                                }
                            }

                            if(noneChecked){
                                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }else{
                                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            }

                        }
                        else{
                            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                });

                checkboxes.add(c);
                ll.addView(c);
            }

        }else if(type==2){
            ed = new EditText(view.getContext());
            ed.setHint("Answer");
            ed.setTextSize(16);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 25, 0, 0);

            ed.setLayoutParams(params);

            ed.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on each edit, so clearing the field back to zero characters disables
                    // Submit again.
                    if(s.length() == 0){
                        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                    else{
                        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ll.addView(ed);

        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The question is stored as a JSON string and parsed back with Gson in onCreateDialog;
        // what the user had selected or typed is not written here.
        outState.putString("que", new Gson().toJson(que));
        outState.putString("courseToken", courseToken);
        outState.putString("profileId", profileId);
        outState.putString("lectureId", lectureId);
        outState.putString("source", source);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons are looked up here because an AlertDialog creates them only once it is
        // shown, which happens before onStart.
        AlertDialog dialog = (AlertDialog) getDialog();
        // Submit starts disabled while there is no answer; a restart with an answer leaves it as it
        // was, and the input listeners enable it once an answer exists.
        if (!hasAnswer()) {
            // Submit starts disabled for a new dialog; if an answer already exists, its current
            // state is kept.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        // Setting the listener directly on the button replaces the default handling, so the dialog
        // is not dismissed automatically when Submit is tapped.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLoader();
                submitIVQ();
            }
        });

    }

    /**
     * For type 1 it returns true at the first checked box, and for an unknown type it always
     * returns false.
     */
    private boolean hasAnswer(){
        if(type == 0){
            return radioGroup.getCheckedRadioButtonId() != View.NO_ID;
        }else if(type == 1){
            for(CheckBox c : checkboxes){
                if(c.isChecked()){
                    return true;
                }
            }
        }else if(type == 2){
            return ed.getText().length() > 0;
        }
        return false;
    }

    /**
     * hideLoader re-enables Submit so the user can retry; any exception while showing the message
     * is swallowed.
     */
    private void showErrorState() {
        try {
            hideLoader();
            Snackbar.make(view, getString(R.string.generic_failed_message), Snackbar.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    private void showErrorState(String msg) {
        try {
            hideLoader();
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    private void showNoNetworkState() {
        try {
            hideLoader();
            Snackbar.make(view, getString(R.string.no_internet_found_longer), Snackbar.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Disabling Submit while the request runs stops a second tap from sending the answer twice.
     */
    private void showLoader(){
        loader.setVisibility(View.VISIBLE);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    private void hideLoader(){
        loader.setVisibility(View.GONE);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    /**
     * Collects the answer as a JSON array with its display texts in the same order. For checkboxes
     * with ids 7 and 9 checked, response holds 7 and 9 and respText holds their two labels; type 2
     * sends the typed text itself.
     */
    private void submitIVQ(){

        JSONArray response = new JSONArray();
        respText = new ArrayList<>();
        if(type == 0){
            int radioButtonID = radioGroup.getCheckedRadioButtonId();
            // Repeats the checks done by the enable listeners, so an empty answer stops here with
            // a snackbar and the loader hidden.
            if(radioButtonID == View.NO_ID){
                hideLoader();
                Snackbar.make(view, "Please select an option", Snackbar.LENGTH_SHORT).show();
                return;
            }
            JsonPrimitive id = new JsonPrimitive(radioButtonID);
            response.put(id);

            // The checked id is the option id given in onCreateDialog, so this finds the matching
            // button to read its label.
            RadioButton r = radioGroup.findViewById(radioButtonID);
            String text = r.getText().toString();
            respText.add(text);

        }else if(type == 1){

            for(CheckBox c : checkboxes){
                if(c.isChecked()){
                    int id = c.getId();
                    JsonPrimitive ans = new JsonPrimitive(id);
                    response.put(ans);
                    respText.add(c.getText().toString());
                }
            }
            if(respText.size() == 0){
                hideLoader();
                Snackbar.make(view, "Please select atleast one option", Snackbar.LENGTH_SHORT).show();
                return;
            }

        }else if(type == 2){
            String s = ed.getText().toString();
            if(s.isEmpty()){
                hideLoader();
                Snackbar.make(view, "Please enter some answer", Snackbar.LENGTH_SHORT).show();
                return;
            }
            response.put(s);
            respText.add(ed.getText().toString());
        }

        Log.d("ResponseSubmit: ", response.toString());
        // The token is read on each call, so a retry after a refresh uses the new token.
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String url = getString(R.string.COURSE_USER_RESPONSE_IVQ);
        String accountId = SharedPref.getAccountId(getActivity());
        Call<IVQResponse> call = Belravan.getCourseServer().ivqUserResponse(url, accessToken, questionId, profileId,
                accountId, response, lectureId
        );
        // Exactly one callback below is expected per call; every path except a success with a true
        // flag, a token refresh and a special success goes through hideLoader.
        ServerInterface.doServerCall(getActivity(), call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoader();
                IVQResponse iv = (IVQResponse) response.body();
                // When the success flag is false, the loader is already hidden and the dialog
                // stays open with no message.
                if(iv.getSuccess()){
                    IVQResponseDialog ivqRD = new IVQResponseDialog(iv, que, respText, source);
                    ivqRD.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "IVQResponse");
                    // Dismissed only after the result dialog is shown, so the user never sees a
                    // gap between the two dialogs.
                    getDialog().dismiss();
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Rebuilds and resends the whole request from the current input, leaving the
                // loader visible.
                submitIVQ();
            }

            @Override
            public void onGenericFailure(GenericException ex) {
                Log.d(TAG, "onGenericFailure: " + ex.getMessage());
                showErrorState(ex.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException ex) {
                Log.d(TAG, "onFailedCustom: " + ex.getMessage());
                showErrorState();
            }

            @Override
            public void onNoNetworkFound() {
                showNoNetworkState();
            }

            @Override
            public void onSpecialSuccess(String message) {

            }
        });

    }
}
