/*
 * Shows the result of a submitted answer in a dialog the user cannot cancel: a correct or
 * incorrect status, the question, the correct answers and one explanation per correct answer, plus
 * the user's own answers when the answer was wrong. onCreateDialog restores its inputs after
 * re-creation and turns the server's correct answers into display text. It then builds either the
 * correct or the incorrect layout and wires Continue. Continue tells the hosting
 * CourseDetailActivity to resume the video and dismisses the dialog.
 */
package com.belravan.unnayan.fragments.ivqs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CourseDetailActivity;
import com.belravan.unnayan.model.ivqUserResponse.CorrectAnswer;
import com.belravan.unnayan.model.ivqUserResponse.IVQResponse;
import com.belravan.unnayan.model.ivqs.Option;
import com.belravan.unnayan.model.ivqs.Que;
import com.google.gson.Gson;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class IVQResponseDialog extends DialogFragment {

    TextView statusText, question;
    ImageView statusImage;
    IVQResponse ivqResponse;
    ArrayList<String> respText;
    Button continueBtn;
    Que que;
    /**
     * Number of correct answers in the server reply, and therefore the length of actualAnswerArr.
     */
    int answerSize;
    Typeface fontBold, fontRegular;
    View view;
    String source = "";
    /**
     * Display text of each correct answer, in server order, filled in onCreateDialog and shown by
     * setActualAnswer.
     */
    String[] actualAnswerArr;
    /**
     * Used when the system re-creates the dialog; onCreateDialog then reads the response, question
     * and answers back from the state that onSaveInstanceState stored.
     */
    public IVQResponseDialog(){

    }

    public IVQResponseDialog(IVQResponse ivqResponse, Que que, ArrayList<String> respText, String source) {
        this.ivqResponse = ivqResponse;
        this.que = que;
        this.respText = respText;
        this.source = source;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null ivqResponse with a saved state means the no-argument constructor was used, so all
        // four inputs are read back under the keys onSaveInstanceState writes.
        if (ivqResponse == null && savedInstanceState != null) {
            ivqResponse = new Gson().fromJson(savedInstanceState.getString("ivqResponse"), IVQResponse.class);
            que = new Gson().fromJson(savedInstanceState.getString("que"), Que.class);
            respText = savedInstanceState.getStringArrayList("respText");
            source = savedInstanceState.getString("source");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ivq_response_dialog, null);
        builder.setView(view);
        this.setCancelable(false);

        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_Regular.ttf");

        statusText = (TextView) view.findViewById(R.id.idStatusText);
        question = (TextView) view.findViewById(R.id.idQuestion);
        continueBtn = (Button) view.findViewById(R.id.idContinue);
        statusImage = (ImageView) view.findViewById(R.id.idStatusImage);

        statusText.setTypeface(fontBold);
        question.setTypeface(fontBold);

        answerSize = ivqResponse.getData().getCorrectAnswer().size();
        actualAnswerArr = new String[answerSize];

        // For option-based types, each correct answer's text is an option id in string form. For
        // example, "3" is parsed to 3 and mapped to the label of option 3.
        if(que.getType() != 2) {
            for (int i = 0; i < answerSize; i++) {
                int id = Integer.parseInt(ivqResponse.getData().getCorrectAnswer().get(i).getText());
                String actualText = getActualAnswerText(id);
                actualAnswerArr[i] = actualText;
            }
        }
        else{
            // For free-text questions, only the first correct answer's text is copied, and it is
            // shown as written.
            actualAnswerArr[0] = ivqResponse.getData().getCorrectAnswer().get(0).getText();
        }

        if(ivqResponse.getData().getIsCorrect()){
            setCorrectView();
        }else{
            setIncorrectView();
        }

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact value "Exo" calls the Exo resume method; any other source,
                // including the empty default, calls ivqResumeVideo.
                if(source.equals("Exo"))
                    ((CourseDetailActivity) getActivity()).ivqResumeVideoExo();
                else
                    ((CourseDetailActivity) getActivity()).ivqResumeVideo();

                getDialog().dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both model objects are stored as JSON strings and parsed back with Gson; respText is
        // stored as a string list.
        outState.putString("ivqResponse", new Gson().toJson(ivqResponse));
        outState.putString("que", new Gson().toJson(que));
        outState.putStringArrayList("respText", respText);
        outState.putString("source", source);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A correct answer hides the given-answer section, since it would only repeat the correct
     * answer.
     */
    public void setCorrectView(){

        statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ivq_correct));
        statusText.setText("Well Done");

        question.setText(que.getText());

        LinearLayout givenAnswerLL = (LinearLayout) view.findViewById(R.id.idGivenAnswerLL);
        givenAnswerLL.setVisibility(View.GONE);

        setActualAnswer();
        setExplaination();

    }

    /**
     * Unlike the correct view, this one also lists the user's answers, tinted with the
     * incorrect-answer colour.
     */
    public void setIncorrectView(){

        statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ivq_incorrect));
        statusText.setText("Incorrect Answer");
        statusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivqIncorrectText));

        question.setText(que.getText());
        setGivenAnswer();
        setActualAnswer();
        setExplaination();

    }

    /**
     * Adds one centred TextView per entry of respText, in the order the answers were submitted.
     */
    public void setGivenAnswer(){

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.idGivenAnswerLL);

        LinearLayout.LayoutParams ansParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for(String resp : respText) {
            TextView ta = new TextView(view.getContext());
            ta.setText(resp);
            ta.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivqIncorrectText));
            ta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ta.setLayoutParams(ansParams);
            ta.setTypeface(fontRegular);
            ta.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            ll.addView(ta);
        }
    }

    /**
     * Reads actualAnswerArr, so onCreateDialog must fill that array before either view method
     * runs.
     */
    public void setActualAnswer(){

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.idActualAnswerLL);

        LinearLayout.LayoutParams ansParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for(String ans : actualAnswerArr) {
            TextView ta = new TextView(view.getContext());
            ta.setText(ans);
            ta.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivqTextColorCA));
            ta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ta.setLayoutParams(ansParams);
            ta.setTypeface(fontRegular);

            ll.addView(ta);
        }

    }

    /**
     * Appends, below the existing content, a bold heading with a 16-pixel top margin followed by
     * the explanation texts.
     */
    public void setExplaination(){

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.idMainLayoutInner);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 16, 0, 0);

        //Heading Explanation
        TextView heading = new TextView(view.getContext());
        heading.setText("Explanation: ");
        heading.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivqTextColorExp));
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        heading.setLayoutParams(params);
        heading.setTypeface(fontBold);

        ll.addView(heading);

        //One explanation per correct answer
        params.setMargins(0, 0, 0, 0);
        // Uses the server's order, so explanations line up with the correct answers listed by
        // setActualAnswer.
        for(CorrectAnswer ans : ivqResponse.getData().getCorrectAnswer()){
            TextView expText = new TextView(view.getContext());
            expText.setText(ans.getExplanation());
            expText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivqTextColorExpText));
            expText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            expText.setLayoutParams(params);
            expText.setTypeface(fontRegular);

            ll.addView(expText);

        }


    }

    /**
     * Linear search over the question's options that returns the first matching label, or the
     * empty string when no option has that id.
     */
    public String getActualAnswerText(int id){
        for(Option op : que.getOptions()){
            if(op.getId() == id){
                return op.getText();
            }
        }
        return "";
    }

}
