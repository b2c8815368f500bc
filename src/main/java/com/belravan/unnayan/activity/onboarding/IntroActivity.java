package com.belravan.unnayan.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.SignUpActivity;

/**
 * Short introduction for the role chosen on MainActivity ("intent_key_type": 1 student,
 * 2 teacher, 3 parent); its button moves on to SignUpActivity with the same extra.
 */
public class IntroActivity extends BaseActivity {

    public static final String KEY_TYPE = "intent_key_type";

    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra(KEY_TYPE, 1);
        int text = type == 2 ? R.string.intro_teacher : type == 3 ? R.string.intro_parent : R.string.intro_student;
        ((TextView) findViewById(R.id.intro_text)).setText(text);
        findViewById(R.id.intro_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroActivity.this, SignUpActivity.class);
                intent.putExtra(KEY_TYPE, type);
                startActivity(intent);
            }
        });
    }
}
