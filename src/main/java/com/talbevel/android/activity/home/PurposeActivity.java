/*
 * Lets the user choose one of two goals, "健康" or "健康+美白", then turns the stored answers into one
 * score and uploads them. onCreate builds the views, fills codeMap and picks an avatar from the
 * stored gender. A tap on an option sets title, highlights that option and runs initCode. initCode
 * looks up codes for the title, stores a mapped "code" preference, and then either opens
 * LoginActivity or fires nine upload requests whose replies all come back to handler. handler
 * counts those replies in index and closes the screen with result 1 once nine have arrived.
 */
package com.talbevel.android.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.android.R;
import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.home.AgeBean;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurposeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes and ids filled by initCode. They start at 0 and are never reset, so a lookup that
     * finds no match keeps the value from an earlier pick.
     */
    public int skinCode;
    public int tfCode;
    public int eyeCode;
    public int qbCode;
    public int seek1Code;
    public int seek2Code;
    public int seek3Code;
    public int seek4Code;
    public int seek1id;
    public int seek2id;
    public int seek3id;
    public int seek4id;
    /**
     * The chosen goal, used by initCode as the key into every Constant lookup map and for the 0.8
     * scaling test.
     */
    public String title;

    private RelativeLayout mPurposeClose;
    private RelativeLayout mPurposeSet;
    private ImageView mPurposeAvator;
    private TextView mPurposeMsg;
    private ImageView mPurposeType1;
    private TextView mPurposeText1;
    private RelativeLayout mPurposeLayout1;
    private ImageView mPurposeType2;
    private TextView mPurposeText2;
    private RelativeLayout mPurposeLayout2;

    /**
     * Maps the floored score from initCode to the value saved as the "code" preference.
     */
    private Map<Integer, Integer> codeMap = new HashMap<>();
    private String gender = "男";
    /**
     * Stays "1" when the stored gender is neither "男" nor "女", since onCreate only overwrites it
     * for those two values or an empty string.
     */
    private String genderValue = "1";
    /**
     * Count of upload replies handled so far, successes and failures alike, compared against 9 in
     * handler.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purpose);
        // initView overwrites this with the stored "title" preference, which may be empty or match
        // neither option.
        title = "健康";
        initView();
        initCodeMap();

        // An empty or "男" gender gives value "1" and the first avatar, and "女" gives "2" and the
        // second. Any other string leaves genderValue at "1" and the avatar as the layout set it.
        gender = (String) ShareUtils.getParam(this, "gender", "");
        if (gender.equals("男") || TextUtils.isEmpty(gender)) {
            genderValue = "1";
            mPurposeAvator.setImageResource(R.mipmap.avatoricon);
        } else {
            if (gender.equals("女")) {
                genderValue = "2";
                mPurposeAvator.setImageResource(R.mipmap.avatoricon1);
            }
        }
    }

    /**
     * Keys run from 0 to 32, and keys 0 to 5 all give 166. A floored score outside 0..32 has no
     * key, so HashMap.get returns null for it.
     */
    private void initCodeMap() {
        codeMap.put(0, 166);
        codeMap.put(1, 166);
        codeMap.put(2, 166);
        codeMap.put(3, 166);
        codeMap.put(4, 166);
        codeMap.put(5, 166);
        codeMap.put(6, 174);
        codeMap.put(7, 183);
        codeMap.put(8, 192);
        codeMap.put(9, 200);
        codeMap.put(10, 213);
        codeMap.put(11, 226);
        codeMap.put(12, 239);
        codeMap.put(13, 252);
        codeMap.put(14, 266);
        codeMap.put(15, 277);
        codeMap.put(16, 288);
        codeMap.put(17, 299);
        codeMap.put(18, 310);
        codeMap.put(19, 321);
        codeMap.put(20, 333);
        codeMap.put(21, 366);
        codeMap.put(22, 399);
        codeMap.put(23, 432);
        codeMap.put(24, 466);
        codeMap.put(25, 500);
        codeMap.put(26, 533);
        codeMap.put(27, 610);
        codeMap.put(28, 687);
        codeMap.put(29, 765);
        codeMap.put(30, 843);
        codeMap.put(31, 921);
        codeMap.put(32, 1000);
    }

    /**
     * Computes the score for the current title from the answers in Constant and the slider extras,
     * and saves the mapped code. It then routes to login or starts the nine uploads.
     */
    private void initCode() {
        // If any of the eight maps lacks the current title, the screen simply closes with nothing
        // stored or uploaded.
        if (Constant.skinMap.containsKey(title) && Constant.toufaMap.containsKey(title) &&
                Constant.eyeMap.containsKey(title) && Constant.queMap.containsKey(title) &&
                Constant.bean1Map.containsKey(title) && Constant.bean2Map.containsKey(title) &&
                Constant.bean3Map.containsKey(title) && Constant.bean4Map.containsKey(title)) {
            // Each scan has no break, so the last entry whose title equals the stored answer wins.
            for (int i = 0; i < Constant.skinMap.get(title).size(); i++) {
                if (Constant.skinMap.get(title).get(i).title.equals(Constant.skin))
                    skinCode = Constant.skinMap.get(title).get(i).code;
            }

            for (int i = 0; i < Constant.toufaMap.get(title).size(); i++) {
                if (Constant.toufaMap.get(title).get(i).title.equals(Constant.toufa))
                    tfCode = Constant.toufaMap.get(title).get(i).code;
            }

            for (int i = 0; i < Constant.eyeMap.get(title).size(); i++) {
                if (Constant.eyeMap.get(title).get(i).title.equals(Constant.eye))
                    eyeCode = Constant.eyeMap.get(title).get(i).code;
            }

            for (int i = 0; i < Constant.queMap.get(title).size(); i++) {
                if (Constant.queMap.get(title).get(i).title.equals(Constant.que))
                    qbCode = Constant.queMap.get(title).get(i).code;
            }

            for (int i = 0; i < Constant.bean1Map.get(title).size(); i++) {
                // The slider lookups match an entry's progress against the intent extras "seek1"
                // to "seek4", which read as 0 when absent, and take both its code and its id.
                if (Constant.bean1Map.get(title).get(i).progress == getIntent().getIntExtra("seek1", 0)) {
                    seek1Code = Constant.bean1Map.get(title).get(i).code;
                    seek1id = Constant.bean1Map.get(title).get(i).id;
                }
            }

            for (int i = 0; i < Constant.bean2Map.get(title).size(); i++) {
                if (Constant.bean2Map.get(title).get(i).progress == getIntent().getIntExtra("seek2", 0)) {
                    seek2Code = Constant.bean2Map.get(title).get(i).code;
                    seek2id = Constant.bean2Map.get(title).get(i).id;
                }
            }

            for (int i = 0; i < Constant.bean3Map.get(title).size(); i++) {
                if (Constant.bean3Map.get(title).get(i).progress == getIntent().getIntExtra("seek3", 0)) {
                    seek3Code = Constant.bean3Map.get(title).get(i).code;
                    seek3id = Constant.bean3Map.get(title).get(i).id;
                }
            }

            for (int i = 0; i < Constant.bean4Map.get(title).size(); i++) {
                if (Constant.bean4Map.get(title).get(i).progress == getIntent().getIntExtra("seek4", 0)) {
                    seek4Code = Constant.bean4Map.get(title).get(i).code;
                    seek4id = Constant.bean4Map.get(title).get(i).id;
                }
            }

            // Plain sum of the eight codes. For example, codes 2, 3, 1, 4, 3, 2, 3 and 2 give 20.
            int code = skinCode + tfCode + eyeCode + qbCode + seek1Code + seek2Code + seek3Code + seek4Code;
            Double a = 0.0;
            String param = (String) ShareUtils.getParam(this, "gender", "");
            // The age table is picked by the raw stored gender string, not by genderValue.
            List<AgeBean> list = Constant.ageMap.get(param);

            // If no entry's age equals the stored "age" preference, a stays 0.0, the floor is 0
            // and codeMap yields 166.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).age.equals(ShareUtils.getParam(this, "age", ""))) {
                    // For example, code 20 with number 1.5 gives 30.0. "健康+美白" scales that to
                    // 24.0.
                    a = (code * list.get(i).number);
                    if ("健康+美白".equals(title)) {
                        a = a * 0.8;
                    }
                }
            }
            // Continuing the example, 30.0 floors to 30 and codeMap gives 843, while 24.0 floors
            // to 24 and gives 466.
            int floor = (int) Math.floor(a);   //向下取整数
            ShareUtils.setParam(this, "code", codeMap.get(floor));
            // The score is saved before this check, so it is kept even when the user is sent to
            // LoginActivity.
            if (TextUtils.isEmpty(String.valueOf(ShareUtils.getParam(this, "uid", "")))) {
                ActivityTools.goNextActivity(this, LoginActivity.class);
                finish();
            } else {
                // The nine requests all target handler, and each reply adds one to index whatever
                // order the replies arrive in.
                uploadAge();
                uploadSkin();
                uploadHair();
                uploadEye();
                uploadFreckles();
                uploadSlider1();
                uploadSlider2();
                uploadSlider3();
                uploadSlider4();
            }
        } else {
            finish();
        }
    }

    /**
     * Sends seek4id as item "4". uploadSlider1 to uploadSlider3 send seek1id to seek3id as items
     * "1" to "3".
     */
    private void uploadSlider4() {
        Message msg = handler.obtainMessage();
        // arg2 tags the request so that handler's switch can tell the replies apart.
        msg.arg2 = 9000;
        msg.setTarget(handler);
        API.setUserInfoMSG(msg, (String) ShareUtils.getParam(this, "uid", ""), "4", "" + seek4id);
    }

    private void uploadSlider3() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 8000;
        msg.setTarget(handler);
        API.setUserInfoMSG(msg, (String) ShareUtils.getParam(this, "uid", ""), "3", "" + seek3id);
    }

    private void uploadSlider2() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 7000;
        msg.setTarget(handler);
        API.setUserInfoMSG(msg, (String) ShareUtils.getParam(this, "uid", ""), "2", "" + seek2id);
    }

    private void uploadSlider1() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 6000;
        msg.setTarget(handler);
        API.setUserInfoMSG(msg, (String) ShareUtils.getParam(this, "uid", ""), "1", "" + seek1id);
    }

    /**
     * Sends type "1" with uid, genderValue and the "ageItem" preference, which defaults to 0 and
     * is turned into text by string concatenation.
     */
    private void uploadAge() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 1000;
        msg.setTarget(handler);
        API.setUserAge(msg, "1", (String) ShareUtils.getParam(this, "uid", ""), genderValue, "" + ShareUtils.getParam(this, "ageItem", 0));   //年龄
    }

    /**
     * uploadSkin, uploadHair, uploadEye and uploadFreckles share one shape. They send types "2" to
     * "5" with skinCode, tfCode, eyeCode and qbCode, tagged 2000 to 5000.
     */
    private void uploadSkin() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 2000;
        msg.setTarget(handler);
        API.setUserInfo(msg, "2", (String) ShareUtils.getParam(this, "uid", ""), "" + skinCode);   //肌肤
    }

    private void uploadHair() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 3000;
        msg.setTarget(handler);
        API.setUserInfo(msg, "3", (String) ShareUtils.getParam(this, "uid", ""), "" + tfCode);  //头发
    }

    private void uploadEye() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 4000;
        msg.setTarget(handler);
        API.setUserInfo(msg, "4", (String) ShareUtils.getParam(this, "uid", ""), "" + eyeCode);   //眼睛
    }

    private void uploadFreckles() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 5000;
        msg.setTarget(handler);
        API.setUserInfo(msg, "5", (String) ShareUtils.getParam(this, "uid", ""), "" + qbCode);  //雀斑
    }

    // Counts finished requests; closes the screen once all nine have answered
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On success, only the nine known arg2 tags are counted. A failure is counted
            // whatever its arg2. index is never reset, so answers from a second pick add to those
            // of the first. The >= check still closes the screen past 9.
            switch (msg.what) {
                case API.REQUEST_SUCCESS:   //设置用户信息
                    switch (msg.arg2) {
                        case 1000://年龄
                            index++;
                            if (index >= 9) {
                                // Returns result code 1 to the calling screen along with the
                                // intent that started this one.
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 2000://肌肤
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 3000://头发
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 4000:  //眼睛
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 5000://雀斑
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 6000:
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 7000:
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 8000:
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                        case 9000:
                            index++;
                            if (index >= 9) {
                                setResult(1, getIntent());
                                finish();
                            }
                            break;
                    }

                    break;
                case API.REQUEST_FAIL:
                    // A failed request still counts toward the nine, so the screen closes even
                    // when some uploads fail.
                    index++;
                    if (index >= 9) {
                        setResult(1, getIntent());
                        finish();
                    }
                    break;

            }
        }
    };

    /**
     * Binds the views and click listeners, then restores the highlight from the stored "title". A
     * title matching neither option leaves both options unhighlighted and mPurposeMsg unchanged.
     */
    private void initView() {
        //关闭
        mPurposeClose = findViewById(R.id.purpose_close);
        mPurposeClose.setOnClickListener(this);
        //设置
        mPurposeSet = findViewById(R.id.purpose_set);
        mPurposeSet.setOnClickListener(this);
        //头像
        mPurposeAvator = findViewById(R.id.purpose_avator);
        //提示
        mPurposeMsg = findViewById(R.id.purpose_msg);
        //type1
        mPurposeType1 = findViewById(R.id.purpose_type1);
        mPurposeText1 = findViewById(R.id.purpose_text1);
        mPurposeLayout1 = findViewById(R.id.purpose_layout1);
        mPurposeLayout1.setOnClickListener(this);
        //type2
        mPurposeType2 = findViewById(R.id.purpose_type2);
        mPurposeText2 = findViewById(R.id.purpose_text2);
        mPurposeLayout2 = findViewById(R.id.purpose_layout2);
        mPurposeLayout2.setOnClickListener(this);
        //标题
        title = (String) ShareUtils.getParam(this, "title", "");
        if ("健康".equals(title)) {
            mPurposeMsg.setText(R.string.healthy);
            setLayoutCheck(mPurposeLayout1, mPurposeType1, mPurposeText1, mPurposeLayout2, mPurposeType2, mPurposeText2);
        } else if ("健康+美白".equals(title)) {
            setLayoutCheck(mPurposeLayout2, mPurposeType2, mPurposeText2, mPurposeLayout1, mPurposeType1, mPurposeText1);
            mPurposeMsg.setText(R.string.jianmei);
        }
    }

    @Override
    public void onClick(View view) {
        // The two option cases must assign title before initCode, because initCode reads the field
        // for every lookup.
        switch (view.getId()) {
            case R.id.purpose_close:  //关闭
                finish();
                break;
            case R.id.purpose_layout1:  //健康
                title = "健康";
                setLayoutCheck(mPurposeLayout1, mPurposeType1, mPurposeText1, mPurposeLayout2, mPurposeType2, mPurposeText2);
                // initCode may call finish(), but finish only schedules closing, so the next line
                // still runs and saves title.
                initCode();
                ShareUtils.setParam(this, "title", title);
                break;
            case R.id.purpose_layout2:  //健康+美白
                title = "健康+美白";
                setLayoutCheck(mPurposeLayout2, mPurposeType2, mPurposeText2, mPurposeLayout1, mPurposeType1, mPurposeText1);
                initCode();
                ShareUtils.setParam(this, "title", title);
                break;
            case R.id.purpose_set:  //设置
                ActivityTools.goNextActivity(this, SettingActivity.class);
                break;
        }
    }

    /**
     * Highlights the first layout, image and text as selected and styles the second set as
     * unselected. The caller decides which option goes first.
     */
    public void setLayoutCheck(RelativeLayout relativeLayout, ImageView imageView, TextView textView, RelativeLayout relativeLayout1,
                               ImageView imageView1, TextView textView1) {
        relativeLayout.setBackgroundResource(R.drawable.bg_tian_f65);
        imageView.setImageResource(R.drawable.xuanze);
        textView.setTextColor(getResources().getColor(R.color.color333));

        relativeLayout1.setBackgroundResource(R.drawable.bg_small_eee);
        imageView1.setImageResource(R.drawable.grayyuan);
        textView1.setTextColor(getResources().getColor(R.color.color666));
    }
}
