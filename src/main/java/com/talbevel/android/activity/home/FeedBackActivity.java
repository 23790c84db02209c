/*
 * Collects a suggestion and a contact string from two text fields and sends them, with the stored
 * uid, through API.submitSuggestion, reporting the outcome with toasts. A submit tap passes a
 * fast-click guard and two non-empty checks before submitSuggestion builds a Message aimed at the
 * handler field. The handler then reacts to that message's what code, API.REQUEST_SUCCESS or
 * API.REQUEST_FAIL. The close button just finishes the activity.
 */
package com.talbevel.android.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout btnClose;
    private TextView btnSubmit;
    private EditText userInput;
    private EditText userContact;
    /**
     * Receives the reply Message built in submitSuggestion. On success it clears both fields only
     * when arg2 is 1, the marker submitSuggestion sets; other success replies show nothing.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case API.REQUEST_SUCCESS:
                    if (msg.arg2 == 1){
                        userInput.setText("");
                        userContact.setText("");
                        Toast.makeText(FeedBackActivity.this,R.string.submitSuccess, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case API.REQUEST_FAIL:
                    // The failure branch casts obj to BaseEntity without a check, so whatever
                    // delivers REQUEST_FAIL must put a BaseEntity there.
                    BaseEntity entity = (BaseEntity) msg.obj;
                    String desc = entity.desc;
                    Toast.makeText(FeedBackActivity.this, desc, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    /**
     * Must run after setContentView, because every lookup resolves against the activity_feedback
     * layout; the activity itself handles both clicks.
     */
    private void initView() {
        btnClose = findViewById(R.id.set_close);
        btnSubmit = findViewById(R.id.feedback_submit);
        userInput = findViewById(R.id.fee_back_edit);
        userContact = findViewById(R.id.feedback_contact);
        btnClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_close:
                finish();
                break;
            case R.id.feedback_submit:
                // When isFastClick reports a rapid repeat tap, the click is dropped, so one tap
                // burst sends at most one suggestion.
                if (DoubleClickListener.isFastClick())return;

                // The suggestion is checked before the contact, so when both are empty only the
                // null_suggestion message appears.
                if (TextUtils.isEmpty(userInput.getText().toString())){
                    Toast.makeText(this,R.string.null_suggestion,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(userContact.getText().toString())){
                    Toast.makeText(this,R.string.null_phone,Toast.LENGTH_SHORT).show();
                    return;
                }
                submitSuggestion();
                break;
        }
    }

    private void submitSuggestion(){
        String info = userInput.getText().toString();
        String contact = userContact.getText().toString();
        // When no usable uid is stored, no request is sent and a fixed toast is shown instead.
        String id = String.valueOf(ShareUtils.getParam(this, "uid", ""));
        if (!TextUtils.isEmpty(id)){
            Message message = new Message();
            // arg2 = 1 tags this as a submission, which the success branch of handler requires
            // before clearing the fields.
            message.arg2 = 1;
            message.setTarget(handler);
            API.submitSuggestion(message, id ,info, contact);
        }else {
            Toast.makeText(this,"请先登录后再提交",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
