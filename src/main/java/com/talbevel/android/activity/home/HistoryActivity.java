/*
 * Lets the user pick an SPF level and a water yes/no answer, then records each pick as a
 * HistoryBean at the head of a list that is persisted as JSON through ShareUtils under "list". It
 * reports the pick to a static OnSetListener, together with a double looked up from a
 * name-to-value table. onCreate builds the views, then the SPF tables and the stored "title", then
 * the single-choice SPF row, then the history list, so map and title are ready before the history
 * adapter is created. A separate button walks through camera and storage permissions, takes a
 * photo, saves it as a JPEG and opens a WebView popup. uploadImage is a standalone blocking upload
 * helper.
 */
package com.talbevel.android.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbevel.android.R;
import com.talbevel.android.adapter.home.HomeHistoryAdapter;
import com.talbevel.android.adapter.home.HomeSpfAdapter;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.home.HistoryBean;
import com.talbevel.android.bean.home.SpfBean;
import com.talbevel.android.bean.home.SpfPaBean;
import com.talbevel.android.inter.OnPopLisener;
import com.talbevel.android.inter.OnSetListener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, HomeSpfAdapter.OnItemClickLisener {
    private RelativeLayout mPopClose;
    private RelativeLayout mPopWen;
    private RecyclerView mHomeSpf;
    private RadioButton mWaterYes;
    private RadioButton mWaterNo;
    private TextView mHomeSubmit;
    private TextView mHomeReset;
    private HomeSpfAdapter spfAdapter;
    private List<SpfBean> spfBeans;
    private List<HistoryBean> historyBeans;
    private HomeHistoryAdapter historyAdapter;
    private LinearLayout mPopupAi;
    private PopupWindow popview;
    private RecyclerView mHomeHistory;
    /**
     * Maps a title key to an ordered list of SPF names with paired doubles. Submit finds the entry
     * whose name equals the new history title: picking "30" gives "SPF30", which matches the third
     * entry and yields 0.003651.
     */
    private Map<String, List<SpfPaBean>> map = new HashMap<>();
    private String title;
    /**
     * These static listeners are shared by every instance and are set from outside through the two
     * setters. They must be registered before this activity submits, resets or is destroyed, since
     * those paths call them directly.
     */
    private static OnPopLisener onPopLisener;
    private static OnSetListener onSetListener;
    /**
     * Holds the last water answer from submit; it keeps its previous value when neither radio
     * button is checked.
     */
    private boolean water;

    public static void setListener(OnPopLisener onPopLisener) {
        HistoryActivity.onPopLisener = onPopLisener;
    }

    public static void setOnSetListener(OnSetListener onSetListener) {
        HistoryActivity.onSetListener = onSetListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
        initSpfNum();
        initSpfData();
        initHistoryData();
        // Registers this activity as HomeSpfAdapter's static item-click listener, so SPF taps
        // arrive at onClick(int).
        HomeSpfAdapter.setItemClickLisener(this);
    }

    /**
     * The names here are "SPF" followed by the titles used in initSpfData (including the yixia
     * string), so submit can match "SPF" + spfTitle with equals.
     */
    private void initSpfNum() {
        List<SpfPaBean> spfPaBeans = new ArrayList<>();
        SpfPaBean paBean1 = new SpfPaBean();
        paBean1.name = "SPF" + getResources().getString(R.string.yixia);
        paBean1.aDouble = 0.00354;
        spfPaBeans.add(paBean1);

        SpfPaBean paBean2 = new SpfPaBean();
        paBean2.name = "SPF15";
        paBean2.aDouble = 0.00354;
        spfPaBeans.add(paBean2);

        SpfPaBean paBean3 = new SpfPaBean();
        paBean3.name = "SPF30";
        paBean3.aDouble = 0.003651;
        spfPaBeans.add(paBean3);

        SpfPaBean paBean4 = new SpfPaBean();
        paBean4.name = "SPF50+";
        paBean4.aDouble = 0.003714;
        spfPaBeans.add(paBean4);

        map.put("健康", spfPaBeans);

        List<SpfPaBean> beans2 = new ArrayList<>();
        SpfPaBean paBean21 = new SpfPaBean();
        paBean21.name = "SPF" + getResources().getString(R.string.yixia);
        paBean21.aDouble = 0.00354;
        beans2.add(paBean21);

        SpfPaBean paBean22 = new SpfPaBean();
        paBean22.name = "SPF15";
        paBean22.aDouble = 0.00354;
        beans2.add(paBean22);

        SpfPaBean paBean23 = new SpfPaBean();
        paBean23.name = "SPF30";
        paBean23.aDouble = 0.003651;
        beans2.add(paBean23);

        SpfPaBean paBean24 = new SpfPaBean();
        paBean24.name = "SPF50+";
        paBean24.aDouble = 0.003714;
        beans2.add(paBean24);

        map.put("健康+美白", spfPaBeans);
        // title has to be read here, before initHistoryData, because the history adapter is
        // constructed with map.get(title).
        title = (String) ShareUtils.getParam(this, "title", "");
    }

    /**
     * Builds four SPF choices in a horizontal row, with the first one checked at start;
     * onClick(int) keeps exactly one of them checked.
     */
    private void initSpfData() {
        spfBeans = new ArrayList<>();
        SpfBean spfBean = new SpfBean();
        spfBean.spfTitle = getResources().getString(R.string.yixia);
        spfBean.isCheck = true;
        spfBeans.add(spfBean);

        SpfBean spfBeans1 = new SpfBean();
        spfBeans1.spfTitle = "15";
        spfBeans1.isCheck = false;
        spfBeans.add(spfBeans1);

        SpfBean spfBeans2 = new SpfBean();
        spfBeans2.spfTitle = "30";
        spfBeans2.isCheck = false;
        spfBeans.add(spfBeans2);

        SpfBean spfBeans3 = new SpfBean();
        spfBeans3.spfTitle = "50+";
        spfBeans3.isCheck = false;
        spfBeans.add(spfBeans3);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHomeSpf.setLayoutManager(linearLayoutManager);
        spfAdapter = new HomeSpfAdapter(this);
        mHomeSpf.setAdapter(spfAdapter);
        spfAdapter.setBeanList(spfBeans);
    }

    private void initHistoryData() {
        historyBeans = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHomeHistory.setLayoutManager(linearLayoutManager);
        String string = (String) ShareUtils.getParam(HistoryActivity.this, "list", "");
        // The adapter gets the SPF table for the current title together with the history list.
        historyAdapter = new HomeHistoryAdapter(this, map.get(title));
        mHomeHistory.setAdapter(historyAdapter);
        // The anonymous TypeToken subclass keeps the generic List<HistoryBean> type that a plain
        // class literal would lose. When nothing usable is stored, Gson yields null and the else
        // branch substitutes an empty list, so submit can always add to it.
        historyBeans = new Gson().fromJson(string, new TypeToken<List<HistoryBean>>(){}.getType());
        if (historyBeans != null) {
            historyAdapter.setBeanList(historyBeans);
        }else {
            historyBeans = new ArrayList<>();
        }
    }

    private void initView() {
        mPopClose = findViewById(R.id.pop_close);
        mPopClose.setOnClickListener(this);
        mPopWen = findViewById(R.id.pop_wen);
        mPopWen.setOnClickListener(this);
        mHomeSpf = findViewById(R.id.home_spf);
        mWaterYes = findViewById(R.id.waterYes);
        mWaterNo = findViewById(R.id.waterNo);
        mHomeSubmit = findViewById(R.id.homeSubmit);
        mHomeReset = findViewById(R.id.homeReset);
        mHomeSubmit.setOnClickListener(this);
        mHomeReset.setOnClickListener(this);
        mPopupAi = findViewById(R.id.popup_ai);
        mPopupAi.setOnClickListener(this);
        mHomeHistory = findViewById(R.id.homeHistory);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_close:
                finish();
                break;
            case R.id.pop_wen:
                break;
            case R.id.homeSubmit:
                // Takes the title from the checked SPF entry, so with "30" checked the title
                // becomes "SPF30". If no entry were checked, the title would stay at HistoryBean's
                // default.
                HistoryBean historyBean = new HistoryBean();
                for (int i = 0; i < spfBeans.size(); i++) {
                    if (spfBeans.get(i).isCheck) {
                        historyBean.title = "SPF" + spfBeans.get(i).spfTitle;
                    }
                }
                // When neither radio button is checked, msg keeps its default and water keeps the
                // earlier answer.
                if (mWaterYes.isChecked()) {
                    historyBean.msg = true;
                    water = true;
                }else if (mWaterNo.isChecked()){
                    historyBean.msg = false;
                    water = false;
                }

                // Both branches put the new bean at index 0, so the list reads newest first and
                // historyBeans.get(0) below is this submission.
                if (historyBeans.size()<=0){
                    historyBeans.add(historyBean);
                }else {
                    historyBeans.add(0, historyBean);
                }
                historyAdapter.setBeanList(historyBeans);
                // The whole list is rewritten as JSON under "list", the same key that
                // initHistoryData reads, so history survives restarts. "history" is set to 0 here
                // and to -1 by reset.
                ShareUtils.setParam(this, "list", new Gson().toJson(historyBeans));
                ShareUtils.setParam(this,"history",0);
                if (historyBeans.size() > 0){
                    // Looks up the submitted title in the table for the current title key. On a
                    // match, the listener receives the title, the home_time icon, the water answer
                    // and the paired double, and the flags are stored; for example, "SPF50+"
                    // matches the fourth entry and passes 0.003714.
                    for (int i = 0; i < map.get(title).size(); i++) {
                        if (map.get(title).get(i).name.equals(historyBeans.get(0).title)){
                            onSetListener.setTextData(historyBeans.get(0).title, R.mipmap.home_time, water,map.get(title).get(i).aDouble);
                            Toast.makeText(this,getResources().getString(R.string.shiyong),Toast.LENGTH_SHORT).show();
                            ShareUtils.setParam(this,"true","false");
                            ShareUtils.setParam(this,"reset","false");
                            ShareUtils.setParam(this,"timeTitle",historyBeans.get(0).title);
                        }
                    }
                }
                // Both flags are raised after every submit, whether or not a table entry matched;
                // reset lowers isShow again.
                Constant.isClick = true;
                Constant.isShow =true;
                break;
            // Reset leaves the stored list untouched: it only rebinds the adapter, stores -1 under
            // "history", lowers isShow and asks the listener to clear.
            case R.id.homeReset:
                Constant.isShow = false;
                ShareUtils.setParam(this,"history",-1);
                historyAdapter.setBeanList(historyBeans);
                onSetListener.setClear();
                Toast.makeText(this,getResources().getString(R.string.chognzhi),Toast.LENGTH_SHORT).show();
                break;
            case R.id.popup_ai:
                // Camera permission is requested first and storage on a later tap; the capture
                // intent starts only once both are granted. All three steps use request code 1,
                // and each tap advances at most one step.
                if (ContextCompat.checkSelfPermission(HistoryActivity.this,
                        Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HistoryActivity.this,new String[]{Manifest.permission.CAMERA},1);
                }else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(intent,1);
                }
                break;
        }
    }

    /**
     * Gives single-choice behaviour: the tapped position becomes checked, every other entry is
     * unchecked, and then the row is rebound.
     */
    @Override
    public void onClick(int position) {
        for (int i = 0; i < spfBeans.size(); i++) {
            if (i == position) {
                spfBeans.get(i).isCheck = true;
            } else {
                spfBeans.get(i).isCheck = false;
            }
        }
        spfAdapter.setBeanList(spfBeans);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the static OnPopLisener through setVi(true) that this screen is closing.
        onPopLisener.setVi(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled; a cancelled capture returns without saving
        // anything.
        if (resultCode == RESULT_OK) {
            String sdStatus = Environment.getExternalStorageState();
            if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
                Log.i("TestFile","SD card is not avaiable/writeable right now.");
                return;
            }
            // The name follows the yyyyMMdd_HHmmss pattern plus ".jpg", so two captures within the
            // same second share a name and the later file overwrites the earlier.
            String name = new DateFormat().format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Toast.makeText(this, name, Toast.LENGTH_LONG).show();
            // Without EXTRA_OUTPUT, the camera returns only a small thumbnail Bitmap in the "data"
            // extra, and that thumbnail is what gets saved.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            FileOutputStream out = null;
            // If the folder cannot be created, opening the stream below throws
            // FileNotFoundException, which is only logged.
            File file = new File("/sdcard/myImage/");
            file.mkdirs();// 创建文件夹
            String fileName = "/sdcard/myImage/"+name;
            try {
                out = new FileOutputStream(fileName);
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Flush and close run whether or not the write succeeded; the null check covers
                // the case where opening the stream failed.
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File aiImg = new File(fileName);
            // After saving, a full-screen web popup is opened at a fixed address.
            initPopWindow("http://www.baidu.com");
        }
    }

    /**
     * Inflates popup_web into a focusable full-screen PopupWindow shown at the bottom, then loads
     * url with JavaScript and zoom support enabled. The close image dismisses the window held in
     * popview.
     */
    private void initPopWindow(String url) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_web, null);
        //设置PopupWindow的View
        popview = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // Android versions; a transparent colour keeps the look unchanged.
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);

        //显示PopupWindow
        popview.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        WebView web = contentView.findViewById(R.id.pop_web);
        final ImageView close = contentView.findViewById(R.id.close);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setDefaultFontSize(18);
        web.loadUrl(url);
        // Loading the url and returning true keeps every followed link inside this WebView rather
        // than handing it to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });
    }

    /**
     * Posts the file as the multipart part "file", typed image/png, with imgPath as its filename.
     * It returns the response body parsed as JSON and written back to a string, or null when the
     * request fails or the body is no JSON object. execute() blocks
     * until the reply arrives, so this must not run on the main thread.
     */
    public static String uploadImage(String url, String imgPath) {
        // Creates a new client on each call, so each upload gets its own connection pool and
        // dispatcher.
        OkHttpClient client = new OkHttpClient();

        Log.d("imagePath", imgPath);
        File imgFile = new File(imgPath);

        // The part is labelled image/png whatever format the file really has.
        RequestBody fileBodyImg = RequestBody.create(MediaType.parse("image/png"), imgFile);

        // imgPath, the full path rather than only the file name, is sent as the part's filename.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imgPath, fileBodyImg)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;
        try {
            // This is a blocking call; a network failure returns null here before any body is
            // read.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject resultJson = null;

        try {
            // string() reads the whole body into memory. A body that is not a JSON object leaves
            // resultJson null, and only the exception is logged.
            resultJson = new JSONObject(response.body().string());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parsing and re-serialising the JSON can change whitespace and key order compared with
        // the raw body.
        return resultJson == null ? null : resultJson.toString();

    }
}
