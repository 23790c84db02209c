/*
 * Drives the home screen: it gets a location result, fetches weather and then today's and
 * tomorrow's UV readings, draws them on a line chart, and works out how many minutes remain before
 * a weighted running UV sum reaches a per-user threshold. Control runs through handler: the
 * location callback or a resume sends a weather request tagged arg2 3000, its reply starts the UV
 * request tagged 4000, and that reply builds xyBeans1 with initMakeDate and initMakeDate1 before
 * initData draws the chart and initTimeData starts the count. Picking a scene (onPopClick into
 * setIndex) or a sunscreen (setTextData) reruns the same interpolation loop with a new weight or a
 * higher threshold. getTime, the callback handed to HandlerService, lowers the count by one per
 * call. State is shared through static Constant fields such as minuteStr, startIndex, mtindex and
 * isPoint, and through ShareUtils keys such as "code", "position" and "true".
 */
package com.talbevel.android.fragment.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.talbevel.android.R;
import com.talbevel.android.activity.home.HistoryActivity;
import com.talbevel.android.activity.home.InfoSetActivity;
import com.talbevel.android.activity.home.SelectSkyActivity;
import com.talbevel.android.adapter.home.HomeHistoryAdapter;
import com.talbevel.android.adapter.home.HomeIndexAdapter;
import com.talbevel.android.adapter.home.HomeProtectAdapter;
import com.talbevel.android.adapter.home.HomeRunAdapter;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.bean.home.CityDetailBean;
import com.talbevel.android.bean.home.GetImgBean;
import com.talbevel.android.bean.home.IndexBean;
import com.talbevel.android.bean.home.PopUpBean;
import com.talbevel.android.bean.home.ProtectBean;
import com.talbevel.android.bean.home.SceneBean;
import com.talbevel.android.bean.home.UviBean;
import com.talbevel.android.bean.home.XyBean;
import com.talbevel.android.chart.Entry;
import com.talbevel.android.chart.LineChart;
import com.talbevel.android.chart.LineChartRenderer;
import com.talbevel.android.chart.Utils;
import com.talbevel.android.http.API;
import com.talbevel.android.inter.OnChartIndexListener;
import com.talbevel.android.inter.OnChartXyListener;
import com.talbevel.android.inter.OnPopLisener;
import com.talbevel.android.inter.OnServiceTimeListener;
import com.talbevel.android.inter.OnSetListener;
import com.talbevel.android.inter.OnSetViewXyLisener;
import com.talbevel.android.service.HandlerService;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.AndroidLocationManager;
import com.talbevel.android.utils.ChartUtil;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.DensityUtils;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ImageUtils;
import com.talbevel.android.utils.LoadProgressDialog;
import com.talbevel.android.utils.NavigationBarInfo;
import com.talbevel.android.utils.NotificationTools3;
import com.talbevel.android.utils.NotificationUtile;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.utils.TimeCode;
import com.talbevel.android.utils.Tool;
import com.talbevel.android.view.CircleImageView;
import com.talbevel.android.view.Gradient;
import com.talbevel.android.view.GuideView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for scene taps, chart touches, history actions, chart index reports and
 * service ticks, so much of its state changes from outside calls rather than from its own
 * lifecycle. Methods that redraw the countdown write to views bound in initView, so they can run
 * only after onCreateView.
 */
public class OneFragment extends BaseFrag implements View.OnClickListener, HomeRunAdapter.OnItemClickLisener, OnSetViewXyLisener, OnPopLisener, OnSetListener, OnChartIndexListener, OnServiceTimeListener {

    /**
     * The same code is used for the location request, the phone-state request and the
     * location-settings activity; onRequestPermissionsResult tells the two permission replies
     * apart by permissions[0].
     */
    private static final int REQUEST_CODE = 1;
    private TextView yesterTime,homeAvaText;
    /**
     * Static and set only through setLisener; onClick, before opening HistoryActivity, and setVi
     * call it directly, so setLisener must have run first.
     */
    private static OnPopLisener onPopLisener;
    private TextView yesterWen, yesterSun, yesterWeizhi, viewText;
    private TextView textHours, textMin, textHour, textMins, fsText;
    /**
     * Title of the chosen scene. It is compared with equals against speedMap titles and used as
     * the key into Constant.sceneMap, so it has to be one of the six resource strings built in
     * initPopRunData.
     */
    private String sceneTitle = "";
    private PopupWindow popview;
    private ImageView runIcon, protectIcon, timeWen, bgIcon, yesterDay,yesterTimeIcon;
    /**
     * Today's peak UV as text rounded up to one decimal, written by setChartIndex and placed in
     * the share description; it stays empty until the chart has reported.
     */
    private String high = "";
    private RelativeLayout runLayout, avatorLayout,home_layout;
    /**
     * screenHeight is the full display height in px; viewHeight is viewText's measured height,
     * captured once after the first layout. Both feed the top margin in getViewXy.
     */
    private int screenHeight,viewHeight;
    private int marginHeight;
    private IWXAPI api;
    private LineChart lineChart;

    public static void setLisener(OnPopLisener lisener) {
        onPopLisener = lisener;
    }

    private TextView highLeft;

    private CircleImageView homeAvator;
    private LinearLayout layout1,one_sky,home_share;

    private RecyclerView homeRecycler;

    /**
     * Maps each scene's small icon id to its background image id; initPopRunData fills it, and
     * every lookup in this class goes through popUpBeans.get(n).icon.
     */
    private Map<Integer, Integer> mapImg = new HashMap<>();
    /**
     * Assigned the chart view in initView; message 101 calls its setChartXy with an x offset.
     */
    private static OnChartXyListener chartXyListener;
    private TextView codeType;

    private GuideView guideView, guideView2, guideView3;
    private Gradient fsIcon;
    private List<PopUpBean> popUpBeans;
    private HomeProtectAdapter protectAdapter;
    private List<ProtectBean> protectBeans;
    private RecyclerView protectList;
    private LoadProgressDialog loadProgressDialog;
    /**
     * Wall-clock ms taken when the UV reply is processed; initTimeData compares it with today's
     * sunset point time to decide whether the day's count is over.
     */
    private long startLong;
    /**
     * Selects which speed list in Constant.speedMap shengyu and SPFfanghu read; setTextData
     * overwrites it with the sunscreen's water flag.
     */
    private boolean water = false;
    /**
     * Chart points: today's entries first, then tomorrow's. Constant.mtindex holds the count of
     * today's, and each 4000 reply replaces the list with a new one.
     */
    private List<XyBean> xyBeans1;
    NotificationTools3 notificationTools3;
    /**
     * Position in popUpBeans of the current scene, kept alongside the "position" preference.
     */
    private int index = 0;

    /**
     * Running weighted sum in the accumulation loops of setTimeType, setIndex and setTextData;
     * each of them resets it to 0 first and rounds it to three decimals after every step.
     */
    private double newUvi = 0;

    /**
     * Multiplier for the current scene from Constant.sceneMap; it is 0 until setIndex or
     * initTimeData assigns it.
     */
    private double sceneWeight = 0;
    /**
     * riluoTime is the time of the last today point initMakeDate parsed; riTime is that point's
     * hourTime, found in the 4000 handler. The countdown is shown only while its end falls inside
     * both bounds.
     */
    private long riTime, riluoTime;
    /**
     * Hour string to band-start string, filled by initTimeMap and read when the 4000 reply sets
     * start.
     */
    private Map<String, String> timeMap = new HashMap<>();
    /**
     * Formats point times, the end time and now as HH:mm; the same instance is also handed to
     * TimeCode.initSetTime.
     */
    private SimpleDateFormat sHour = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Now in ms, truncated to the second, taken when the UV reply is processed; each count of
     * steps is added to it as minutes to get the end time.
     */
    private long unixTimestamp;

    /**
     * Band start as "HH:00" from timeMap; passed to ChartUtil.showChart and compared, via
     * TimeCode.initSetTime, with each point to find nowIndex.
     */
    private String start;

    public static void setChartXyListener(OnChartXyListener chartXyListener) {
        OneFragment.chartXyListener = chartXyListener;
    }

    /**
     * Shared across instances; used here only to append location errors to a text file.
     */
    private static Tool tool = new Tool();
    /**
     * Sunscreen title from setTextData. When non-empty, setIndex shows the daojishi badge instead
     * of the force label.
     */
    private String waterName = "";

    /**
     * Order matters. initView binds the views that initGetScreenXy and initPopRunData use, and
     * initScene and initSpeed fill the shared maps before any countdown runs. Listeners go to
     * static setters, so each new instance replaces the previous one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not resolved against
        // container.
        View view = LinearLayout.inflate(getActivity(), R.layout.fragment_one, null);
        notificationTools3 = NotificationTools3.getInstance(getActivity().getApplicationContext());
        initView(view);
        HomeRunAdapter.setItemClickLisener(this);
        Utils.setLisener(this);
        HistoryActivity.setListener(this);
        HistoryActivity.setOnSetListener(this);
        HomeHistoryAdapter.setOnSetListener(this);
        HandlerService.setServiceTimeListener(this);
        LineChartRenderer.setIndexListener(this);
        Log.e("devlog", "开始绘制图表");
        initTimeMap();
        // Below API 23 location permission is granted at install time, so location can start
        // without asking.
        if (isVersionM()) {
            Log.e("devlog", "开始检查权限");
            checkLocationPermission();
        } else {
            try {
                Log.e("devlog", "开始定位");
                initLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initGetScreenXy();
        initPopRunData();

        initScene();
        initSpeed();
        initSceneData();
        Log.e("devlog", "开始获取小贴士列表");
        initIndexData();

        // api is created and registered here; initShareType reads it later on its worker thread.
        api = WXAPIFactory.createWXAPI(getActivity(), Constant.APP_ID, true);
        api.registerApp(Constant.APP_ID);
        // The three-step guide runs on each creation until its last step stores "start" as true.
        if (!(boolean) ShareUtilss.getParam(getActivity(), "start", false)) {
            setGuideView();
        }
        // The dialog is closed by whichever comes first: the 100 ms post after UV data, a failed
        // location result, or message 100, which runnable sends 5 s from now.
        loadProgressDialog = new LoadProgressDialog(getActivity(), false);
        loadProgressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadProgressDialog.show();
        handler.postDelayed(runnable, 5000);

        return view;
    }

    //判断当前系统是否大于23,判断当前系统是否是6.0
    private boolean isVersionM() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * When permission is missing the request is asynchronous: location starts in
     * onRequestPermissionsResult on grant, and the permission dialog shows on denial.
     */
    private void checkLocationPermission() {
        int i = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (i != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        } else {
            try {
                initLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown on denial or when a tap needs location; the positive button opens this app's page in
     * system settings, and both buttons then dismiss the dialog.
     */
    private void showPermissionDialog(String permissionName) {
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle("缺少权限")
                .setMessage("使用当前功能缺少相应权限 \r\n请到设置 -> 权限中打开 [" + permissionName + "] 权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用详情设置页
                        Intent mIntent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null));
                        startActivity(mIntent);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request can come back with empty arrays, which the length checks turn into a
        // no-op. Only permissions[0] is read, as each request here asks for a single permission.
        if (requestCode == REQUEST_CODE && permissions.length > 0) {
            switch (permissions[0]) {
                case Manifest.permission.ACCESS_FINE_LOCATION: //申请定位权限的返回
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            initLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showPermissionDialog(getResources().getString(R.string.location_permission));
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE: //申请分享的权限的返回
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initShareDialog();
                    } else {
                        showPermissionDialog(getResources().getString(R.string.phone_permission));
                    }
                    break;
            }
        }
    }

    private void setGuideView() {
        View view = LinearLayout.inflate(getActivity(), R.layout.guideview_layout, null);
        // The three layouts are detached from the inflated parent below; a view that still has a
        // parent cannot be added to another ViewGroup.
        LinearLayout guideLayout1 = view.findViewById(R.id.guideLayout1);
        LinearLayout guideLayout2 = view.findViewById(R.id.guideLayout2);
        LinearLayout guideLayout3 = view.findViewById(R.id.guideLayout3);
        ((ViewGroup) guideLayout1.getParent()).removeView(guideLayout1);
        ((ViewGroup) guideLayout2.getParent()).removeView(guideLayout2);
        ((ViewGroup) guideLayout3.getParent()).removeView(guideLayout3);

        // Each guide hides itself on tap and shows the next; the third also stores "start" so
        // onCreateView skips the guide next time. Only the first is shown here.
        guideView = GuideView.Builder.newInstance(getActivity())
                .setTargetView(avatorLayout)//设置目标
                .setCustomGuideView(guideLayout1)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                    }
                })
                .build();

        guideView2 = GuideView.Builder.newInstance(getActivity())
                .setTargetView(runLayout)//设置目标
                .setCustomGuideView(guideLayout2)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)// 设置矩形显示区域
                .setBgColor(getResources().getColor(R.color.shadow))
                .setRadius(10)
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        guideView3.show();
                    }
                })
                .build();

        //Gradient
        guideView3 = GuideView.Builder.newInstance(getActivity())
                .setTargetView(fsIcon)//设置目标
                .setCustomGuideView(guideLayout3)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)// 设置矩形显示区域
                .setRadius(10)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView3.hide();
                        ShareUtilss.setParam(getActivity(), "start", true);
                    }
                })
                .build();
        guideView.show();
    }

    /**
     * Asks for the avatar of the stored "uid"; the reply is matched by arg2 9999. Called on every
     * onResume.
     */
    private void initInfoImg() {
        Message message = handler.obtainMessage();
        message.arg2 = 9999;
        message.setTarget(handler);
        API.getUserAva(message, (String) ShareUtils.getParam(getActivity(), "uid", ""));
    }

    /**
     * Writes the waichu string as the stored scene when none exists, so sceneName holds a value
     * after this.
     */
    private void initSceneData() {
        sceneName = (String) ShareUtils.getParam(getActivity(), "scene", "");
        if (TextUtils.isEmpty(sceneName)) {
            ShareUtils.setParam(getActivity(), "scene", getActivity().getResources().getString(R.string.waichu));
            sceneName = getActivity().getResources().getString(R.string.waichu);
        } else {
            sceneName = (String) ShareUtils.getParam(getActivity(), "scene", "");
        }
    }

    /**
     * Maps each two-digit hour to the start of its band: 00–09 give "00", 10–12 give "05", 13–17
     * give "06", 18–23 give "07". All 24 keys that HH formatting can produce are present.
     */
    private void initTimeMap() {
        timeMap.put("00", "00");
        timeMap.put("01", "00");
        timeMap.put("02", "00");
        timeMap.put("03", "00");
        timeMap.put("04", "00");
        timeMap.put("05", "00");
        timeMap.put("06", "00");
        timeMap.put("07", "00");
        timeMap.put("08", "00");
        timeMap.put("09", "00");
        timeMap.put("10", "05");
        timeMap.put("11", "05");
        timeMap.put("12", "05");
        timeMap.put("13", "06");
        timeMap.put("14", "06");
        timeMap.put("15", "06");
        timeMap.put("16", "06");
        timeMap.put("17", "06");
        timeMap.put("18", "07");
        timeMap.put("19", "07");
        timeMap.put("20", "07");
        timeMap.put("21", "07");
        timeMap.put("22", "07");
        timeMap.put("23", "07");
    }

    /**
     * From API 19 getRealSize includes any navigation bar in screenHeight.
     */
    private void initGetScreenXy() {
        WindowManager wm = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        screenHeight = outPoint.y;

        viewText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so viewHeight is measured once after the first
                // layout.
                viewText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewHeight = viewText.getMeasuredHeight();
            }
        });

        // 7 dp gap in px between viewText and the touched point, subtracted in getViewXy.
        marginHeight = DensityUtils.dip2px(getActivity(), 7);
    }

    private void initLocation() throws Exception {
        // The two privacy calls come before the client is constructed, the order the AMap SDK
        // requires.
        AMapLocationClient.updatePrivacyShow(getActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getActivity(), true);
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // Asks for one high-accuracy result, the newest available, with address fields and no
        // cached result; the 3000 reply then unregisters the listener.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        // Network timeout of 1000 ms for the location request.
        mLocationOption.setHttpTimeOut(1000);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(true);
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        try {
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for HandlerService. Above 1 it drops Constant.minuteStr by one and redraws; at 1 or
     * below it stops the service, shows a full-screen notification when Constant.isShow is set and
     * notifications are enabled, recomputes through setTimeType and switches the panel back to the
     * animated icon.
     */
    @Override
    public void getTime() {
        if (Constant.minuteStr <= 1) {
            Intent intent = new Intent(getActivity(), HandlerService.class);
            getActivity().stopService(intent);
            if (Constant.isShow) {
                if (NotificationUtile.isNotifacationEnabled(getActivity())) {
                    notificationTools3.fullScreenNotification(2);
                }
            }
            setTimeType();
            yesterTimeIcon.setVisibility(View.GONE);
            fsIcon.setTime(3000);
            fsIcon.setVisibility(View.VISIBLE);
            fsText.setText(R.string.fangshai);
            yesterTime.setVisibility(View.GONE);
            codeType.setText(R.string.force);
            codeType.setBackground(null);
            Log.e("通知栏", Constant.isShow + "," + Constant.minuteStr);
        } else {
            Constant.minuteStr = Constant.minuteStr - 1;
            // Counts below 100 get a leading "0": 5 shows "05", 45 shows "045", 120 shows "120".
            if (Constant.minuteStr < 100) {
                yesterTime.setText("0" + Constant.minuteStr);
            } else {
                yesterTime.setText("" + Constant.minuteStr);
            }
            formatTime1(Constant.minuteStr);
        }
    }

    /**
     * Stops the countdown service, resets the stored timeTitle to fangshai and redraws the panel
     * through setView.
     */
    @Override
    public void setOnClear() {
        Intent intent = new Intent(getActivity(), HandlerService.class);
        getActivity().stopService(intent);
        ShareUtils.setParam(getActivity(), "timeTitle", getActivity().getResources().getString(R.string.fangshai));
        setView();
    }

    private AlertDialog.Builder builder;

    /**
     * Shown for location error codes 12 and 13; isDialogShow stops a second copy while one is
     * open. Settings opens location settings and sets isNetWork so onResume requests weather
     * again; cancel requests weather right away with the current lat and lng.
     */
    private void openGPSDialog() {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请打开应用定位权限");
        builder.setMessage("定位失败，请开启定位或手动切换城市");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE);// 设置完成后返回到原来的界面
                dialog.dismiss();
                isDialogShow = false;
                isNetWork = true;
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isDialogShow = false;
                Message message = handler.obtainMessage();
                message.arg2 = 3000;
                message.setTarget(handler);
                API.getCitySky(message, lat, lng);
            }
        }).show();
        isDialogShow = true;
    }

    /**
     * arg2 5000 routes the reply to the tip list setup in handler, which then starts runList.
     */
    private void initIndexData() {
        Message message = new Message();
        message.arg2 = 5000;
        message.setTarget(handler);
        API.getIndexList(message);
    }

    //获取今天
    private void initMakeDate(String dateTime, List<XyBean> xyBeans, int in, List<UviBean.DataBean.ResultBean.TodayBean> list) {
        // Appends one chart point for today's entry `in`. xTime is comma-separated
        // "day,HH:mm,flag[,label]", and other code splits it on "," and reads fields 0–3. Entry 0
        // keeps its exact time and the "(日出)" label; all others are floored to ten minutes by
        // setUvTime. "是,不是" marks a whole hour and "否" the rest. The last entry gets "(日落)".
        // A date that fails to parse is logged and skipped; a non-numeric uv throws out.
        long time = 00;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = null;
        try {
            dt = formatter.parse(dateTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
            Date date = calendar.getTime();
            time = date.getTime();
            XyBean xyBean = new XyBean();
            if (in % 6 == 0 || in == list.size() - 1) {
                if (in == 0) {
                    xyBean.xTime = "今天," + sHour.format(time) + ",是,(日出)";
                } else if (in == (list.size() - 1)) {
                    xyBean.xTime = "今天," + setUvTime(sHour.format(time)) + ",是,(日落)";
                } else {
                    if (setUvTime(sHour.format(time)).contains(":00")) {
                        xyBean.xTime = "今天," + setUvTime(sHour.format(time)) + ",是,不是";
                    } else {
                        xyBean.xTime = "今天," + setUvTime(sHour.format(time)) + ",否";
                    }
                }
            } else {
                if (setUvTime(sHour.format(time)).contains(":00")) {
                    xyBean.xTime = "今天," + setUvTime(sHour.format(time)) + ",是,不是";
                } else {
                    xyBean.xTime = "今天," + setUvTime(sHour.format(time)) + ",否";
                }
            }
            xyBean.time = time;

            xyBean.code = Double.parseDouble(list.get(in).uv);
            xyBeans.add(xyBean);
            // riluoTime ends as the time of the last entry that parsed; the 4000 handler reads it
            // as today's sunset point.
            riluoTime = time;
            if (in == list.size() - 1) {
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Floors minutes to a multiple of ten: "14:37" gives 37 % 10 = 7 and 37 − 7 = 30, so "14:30";
     * "09:05" gives 0, so "09:00". Input without a colon throws ArrayIndexOutOfBoundsException,
     * and non-numeric minutes throw NumberFormatException.
     */
    public String setUvTime(String uvTime) {
        String[] strs = uvTime.split(":");
        String string;
        int n = Integer.parseInt(strs[1]) % 10;
        int result = Integer.parseInt(strs[1]) - n;
        if (result == 0) {
            string = strs[0] + ":00";
        } else {
            string = strs[0] + ":" + result;
        }
        return string;
    }

    /**
     * Defaults used until a location result arrives. initView and onResume overwrite lat and lng
     * from preferences, with "" as the default there.
     */
    private String sheng = "北京市";
    private String shi = "北京市";
    private String xian = "海淀区";
    private String lat = "40.046928";
    private String lng = "116.286987";

    /**
     * Tomorrow's counterpart of initMakeDate: same xTime layout with "明天" as the day field,
     * appended after today's points. It leaves riluoTime alone, so the countdown window is bounded
     * by today.
     */
    private void initMakeDate1(String dateTime, List<XyBean> xyBeans, int in, List<UviBean.DataBean.ResultBean.TomorrowBean> list, int  size) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = null;
        try {
            dt = formatter.parse(dateTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
            Date date = calendar.getTime();
            long time = date.getTime();
            XyBean xyBean = new XyBean();
            if (in % 6 == 0 || in == list.size() - 1) {
                if (in == 0) {
                    xyBean.xTime = "明天," + sHour.format(time) + ",是,(日出)";
                } else if (in == (list.size() - 1)) {
                    xyBean.xTime = "明天," + setUvTime(sHour.format(time)) + ",是,(日落)";
                } else {
                    if (setUvTime(sHour.format(time)).contains(":00")) {
                        xyBean.xTime = "明天," + setUvTime(sHour.format(time)) + ",是,不是";
                    } else {
                        xyBean.xTime = "明天," + setUvTime(sHour.format(time)) + ",否";
                    }
                }
            } else {
                if (setUvTime(sHour.format(time)).contains(":00")) {
                    xyBean.xTime = "明天," + setUvTime(sHour.format(time)) + ",是,不是";
                } else {
                    xyBean.xTime = "明天," + setUvTime(sHour.format(time)) + ",否";
                }
            }
            xyBean.time = time;
            xyBean.code = Double.parseDouble(list.get(in).uv);
            xyBeans.add(xyBean);
            if (in == list.size() - 1) {
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds two scene lists keyed by the water flag; lookups match by title because the orders
     * differ. true: waichu 1, yundong 1.333, youyong 3, travel 1.333, home 1, bangong 1. false:
     * travel 2, yundong 2, youyong 6, waichu 1.333, home 1, bangong 1. Each call replaces both
     * entries in the static map.
     */
    private void initSpeed() {
        List<SceneBean> list = new ArrayList<>();
        SceneBean sceneBean = new SceneBean();
        sceneBean.title = getActivity().getResources().getString(R.string.waichu);
        sceneBean.code = 1;
        list.add(sceneBean);

        SceneBean sceneBean1 = new SceneBean();
        sceneBean1.title = getActivity().getResources().getString(R.string.yundong);
        sceneBean1.code = 1.333;
        list.add(sceneBean1);

        SceneBean sceneBean2 = new SceneBean();
        sceneBean2.title = getActivity().getResources().getString(R.string.youyong);
        sceneBean2.code = 3;
        list.add(sceneBean2);

        SceneBean sceneBean3 = new SceneBean();
        sceneBean3.title = getActivity().getResources().getString(R.string.travel);
        sceneBean3.code = 1.333;
        list.add(sceneBean3);

        SceneBean sceneBean4 = new SceneBean();
        sceneBean4.title = getActivity().getResources().getString(R.string.home);
        sceneBean4.code = 1;
        list.add(sceneBean4);

        SceneBean sceneBean5 = new SceneBean();
        sceneBean5.title = getActivity().getResources().getString(R.string.bangong);
        sceneBean5.code = 1;
        list.add(sceneBean5);

        Constant.speedMap.put(true, list);

        List<SceneBean> list1 = new ArrayList<>();
        SceneBean sceneBean6 = new SceneBean();
        sceneBean6.title = getActivity().getResources().getString(R.string.travel);
        sceneBean6.code = 2;
        list1.add(sceneBean6);

        SceneBean sceneBean7 = new SceneBean();
        sceneBean7.title = getActivity().getResources().getString(R.string.yundong);
        sceneBean7.code = 2;
        list1.add(sceneBean7);

        SceneBean sceneBean8 = new SceneBean();
        sceneBean8.title = getActivity().getResources().getString(R.string.youyong);
        sceneBean8.code = 6;
        list1.add(sceneBean8);

        SceneBean sceneBean9 = new SceneBean();
        sceneBean9.title = getActivity().getResources().getString(R.string.waichu);
        sceneBean9.code = 1.333;
        list1.add(sceneBean9);

        SceneBean sceneBean10 = new SceneBean();
        sceneBean10.title = getActivity().getResources().getString(R.string.home);
        sceneBean10.code = 1;
        list1.add(sceneBean10);

        SceneBean sceneBean11 = new SceneBean();
        sceneBean11.title = getActivity().getResources().getString(R.string.bangong);
        sceneBean11.code = 1;
        list1.add(sceneBean11);

        Constant.speedMap.put(false, list1);
    }

    /**
     * Weight per scene title, used as sceneWeight in every accumulation step. Keys are localized
     * strings and must equal the popUpBeans titles exactly.
     */
    private void initScene() {
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.home), 0.2);
        // Example: with the bangong weight 0.3, a step interpolated at 5 adds 1.5 to newUvi.
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.bangong), 0.3);
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.travel), 1.1);
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.yundong), 1d);
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.youyong), 1.3);
        Constant.sceneMap.put(getActivity().getResources().getString(R.string.waichu), 1d);
    }

    /**
     * Finds today's highest uv, rounds it up to one decimal, then builds seven icons. Icon i uses
     * its highlighted variant when max is above 2.2, 3, 3.5, 4, 5 or 6 in turn, or, for the last,
     * reaches 8. Example: peak 3.41 becomes 3.5, so the first two are highlighted and the third is
     * not, as 3.5 is not above 3.5. An empty list throws at get(0).
     */
    private void initProtectData(List<UviBean.DataBean.ResultBean.TodayBean> list) {
        protectBeans = new ArrayList<>();
        double a = Double.parseDouble(list.get(0).uv);
        for (int i = 0; i < list.size(); i++) {
            double b = Double.parseDouble(list.get(i).uv);
            if (b > a) {
                a = Double.parseDouble(list.get(i).uv);
            }
        }
        NumberFormat nf2 = NumberFormat.getNumberInstance();
        nf2.setMaximumFractionDigits(1);
        nf2.setRoundingMode(RoundingMode.UP);
        double max = Double.parseDouble(nf2.format(a));
        for (int i = 0; i < 7; i++) {
            ProtectBean protectBean = new ProtectBean();
            if (i == 0) {
                if (max > 2.2) {
                    protectBean.icon = R.mipmap.icon11;
                } else {
                    protectBean.icon = R.mipmap.icon1;
                }
            } else if (i == 1) {
                if (max > 3) {
                    protectBean.icon = R.mipmap.icon22;
                } else {
                    protectBean.icon = R.mipmap.icon2;
                }
            } else if (i == 2) {
                if (max > 3.5) {
                    protectBean.icon = R.mipmap.icon33;
                } else {
                    protectBean.icon = R.mipmap.icon3;
                }
            } else if (i == 3) {
                if (max > 4) {
                    protectBean.icon = R.mipmap.icon44;
                } else {
                    protectBean.icon = R.mipmap.icon4;
                }
            } else if (i == 4) {
                if (max > 5) {
                    protectBean.icon = R.mipmap.icon55;
                } else {
                    protectBean.icon = R.mipmap.icon5;
                }
            } else if (i == 5) {
                if (max > 6) {
                    protectBean.icon = R.mipmap.icon66;
                } else {
                    protectBean.icon = R.mipmap.icon6;
                }
            } else if (i == 6) {
                if (max >= 8) {
                    protectBean.icon = R.mipmap.icon77;
                } else {
                    protectBean.icon = R.mipmap.icon7;
                }
            }
            protectBeans.add(protectBean);
        }

        // A new layout manager and adapter are attached on each UV reply.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        protectList.setLayoutManager(layoutManager);
        protectAdapter = new HomeProtectAdapter(getActivity());
        protectList.setAdapter(protectAdapter);
        protectAdapter.setBeanList(protectBeans);
    }

    /**
     * 运动
     */
    private void initPopupWindowRun() {
        // measure(0, 0) uses UNSPECIFIED specs, giving the content's natural height before
        // showing. The window goes to x = 1.5 × runLayout width and y = runLayout top minus twice
        // that height: width 200, top 1200 and height 150 give (300, 900). Each call assigns a new
        // window to popview.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_run, null);
        popview = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        int[] location = new int[2];
        runLayout.getLocationOnScreen(location);
        popview.showAtLocation(runIcon, Gravity.NO_GRAVITY, runLayout.getWidth() + runLayout.getWidth() / 2, location[1] - height * 2);

        RecyclerView recyclerView = view.findViewById(R.id.pop_run_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        HomeRunAdapter runAdapter = new HomeRunAdapter(getActivity());
        recyclerView.setAdapter(runAdapter);
        runAdapter.setBeanList(popUpBeans);
    }

    /**
     * 防晒
     */
    private void initPopupWindowShai() {
        // setManage 1 shows china_img, any other value us_img. The window is placed 50 dp from the
        // left with its bottom at protectIcon's top: top 800 and height 300 give y 500.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_shai, null);
        popview = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.measure(0, 0);

        ImageView imageView = view.findViewById(R.id.speekImg);
        int language = (int) ShareUtilss.getParam(getActivity(), "setManage", 1);
        if (language == 1) {
            imageView.setImageResource(R.mipmap.china_img);
        } else {
            imageView.setImageResource(R.mipmap.us_img);
        }
        int popupHeight = view.getMeasuredHeight();
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        int[] location = new int[2];
        protectIcon.getLocationOnScreen(location);
        int offsetX = DensityUtils.dip2px(getActivity(), 50);
        popview.showAtLocation(protectIcon, Gravity.NO_GRAVITY, offsetX, location[1] - popupHeight);
    }


    /**
     * The list order defines the meaning of the "position" preference and of onPopClick's
     * argument, so reordering changes which scene a saved position picks. The default position 2
     * is travel; a stored value of 6 or more throws.
     */
    private void initPopRunData() {
        popUpBeans = new ArrayList<>();
        PopUpBean popUpBean1 = new PopUpBean();
        popUpBean1.title = getActivity().getResources().getString(R.string.home);
        popUpBean1.icon = R.mipmap.home1;
        popUpBeans.add(popUpBean1);

        PopUpBean popUpBean2 = new PopUpBean();
        popUpBean2.title = getActivity().getResources().getString(R.string.bangong);
        popUpBean2.icon = R.mipmap.office1;
        popUpBeans.add(popUpBean2);

        PopUpBean popUpBean3 = new PopUpBean();
        popUpBean3.title = getActivity().getResources().getString(R.string.travel);
        popUpBean3.icon = R.mipmap.travel1;
        popUpBeans.add(popUpBean3);

        PopUpBean popUpBean4 = new PopUpBean();
        popUpBean4.title = getActivity().getResources().getString(R.string.yundong);
        popUpBean4.icon = R.mipmap.sport1;
        popUpBeans.add(popUpBean4);

        PopUpBean popUpBean5 = new PopUpBean();
        popUpBean5.title = getActivity().getResources().getString(R.string.youyong);
        popUpBean5.icon = R.mipmap.swim1;
        popUpBeans.add(popUpBean5);

        PopUpBean popUpBean6 = new PopUpBean();
        popUpBean6.title = getActivity().getResources().getString(R.string.waichu);
        popUpBean6.icon = R.mipmap.tm_waichu;
        popUpBeans.add(popUpBean6);

        mapImg.put(R.mipmap.home1, R.mipmap.jiaju);
        mapImg.put(R.mipmap.office1, R.mipmap.bangong);
        mapImg.put(R.mipmap.travel1, R.mipmap.lvxing);
        mapImg.put(R.mipmap.sport1, R.mipmap.yundong);
        mapImg.put(R.mipmap.swim1, R.mipmap.youyong);
        mapImg.put(R.mipmap.tm_waichu, R.mipmap.waichubg);

        int nums = (int) ShareUtils.getParam(getActivity(), "position", 2);
        ImageUtils.loadImageNormal(getActivity(), popUpBeans.get(nums).icon, runIcon);
        ImageUtils.loadImageNormal(getActivity(), mapImg.get(popUpBeans.get(nums).icon), bgIcon);
    }

    /**
     * Binds views and wires listeners; the other init methods and the redraw methods depend on
     * these fields.
     */
    private void initView(View view) {
        textHours = view.findViewById(R.id.yester_hour);
        textMin = view.findViewById(R.id.yester_min);
        textHour = view.findViewById(R.id.yester_hours);
        textMins = view.findViewById(R.id.yester_mins);
        yesterTime = view.findViewById(R.id.yester_fs_time);
        fsIcon = view.findViewById(R.id.yester_fs_icon);
        fsText = view.findViewById(R.id.yester_fs_text);
        layout1 = view.findViewById(R.id.one_layout1);
        codeType = view.findViewById(R.id.code_type);
        highLeft = view.findViewById(R.id.high_left);
        runIcon = view.findViewById(R.id.home_run_icon);
        runLayout = view.findViewById(R.id.home_run_layout);
        protectList = view.findViewById(R.id.home_protect_list);
        protectIcon = view.findViewById(R.id.home_protect_wen);
        timeWen = view.findViewById(R.id.home_time_wen);
        avatorLayout = view.findViewById(R.id.home_avator_layout);
        yesterWeizhi = view.findViewById(R.id.yester_weizhi);
        bgIcon = view.findViewById(R.id.bgIcon);
        homeAvator = view.findViewById(R.id.home_avator);
        homeRecycler = view.findViewById(R.id.home_recycler);
        yesterSun = view.findViewById(R.id.yester_sun);
        yesterWen = view.findViewById(R.id.yester_wendu);
        yesterDay = view.findViewById(R.id.yester_day);
        lineChart = view.findViewById(R.id.chart1);
        // The chart becomes the static chartXyListener, so message 101 goes to this chart.
        setChartXyListener(lineChart);
        viewText = view.findViewById(R.id.viewText);
        homeAvaText=view.findViewById(R.id.home_ava_text);
        yesterTimeIcon=view.findViewById(R.id.yester_time_icon);
        one_sky=view.findViewById(R.id.one_sky);
        home_share=view.findViewById(R.id.home_share);
        home_layout=view.findViewById(R.id.home_layout);

        fsIcon.setOnClickListener(this);
        home_share.setOnClickListener(this);
        protectIcon.setOnClickListener(this);
        timeWen.setOnClickListener(this);
        avatorLayout.setOnClickListener(this);
        one_sky.setOnClickListener(this);
        yesterTimeIcon.setOnClickListener(this);
        // The empty-chart text tells a missing permission apart from a missing location.
        int p = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (p != PackageManager.PERMISSION_GRANTED) {
            lineChart.setNoDataText(getActivity().getResources().getString(R.string.no_permission));
        } else {
            lineChart.setNoDataText(getActivity().getResources().getString(R.string.no_location));
        }
        // Every global layout of home_layout dismisses the window popview currently holds.
        home_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popview!=null){
                    popview.dismiss();
                }
            }
        });

        // 抬起时通过handler弹出场景选择
        runLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the whole gesture; only ACTION_UP posts message 90,
                // which checks permission and opens the scene window.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Message message = handler.obtainMessage();
                    message.what = 90;
                    handler.sendMessage(message);
                }
                return true;
            }
        });
        xmlHeight = home_layout.getHeight();
        lat = (String) ShareUtils.getParam(getActivity(), "lat", "");
        lng = (String) ShareUtils.getParam(getActivity(), "lng", "");

        // Two images from layout_action_icon are handed to fsIcon with time 3000, the same value
        // getTime and setView set again.
        View view1 = LinearLayout.inflate(getActivity(),R.layout.layout_action_icon,null);
        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add((ImageView) view1.findViewById(R.id.home1));
        imageViews.add((ImageView) view1.findViewById(R.id.home2));
        fsIcon.setImageViews(imageViews);
        fsIcon.setTime(3000);
    }


    /**
     * Every case except share is debounced through DoubleClickListener.isFastClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yester_fs_icon:
            case R.id.yester_time_icon:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                // code 0 means no personal setting is stored, so the user goes to InfoSetActivity.
                // Otherwise the chart area and label are hidden, onPopLisener gets setVi(false)
                // and HistoryActivity opens; setVi on this fragment shows them again.
                int code = (int) ShareUtils.getParam(getActivity(), "code", 0);

                int p = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (p != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(getResources().getString(R.string.location_permission));
                } else {
                    if (code == 0) {
                        ActivityTools.goNextActivity(getActivity(), InfoSetActivity.class);
                    } else {
                        layout1.setVisibility(View.GONE);
                        viewText.setVisibility(View.GONE);
                        onPopLisener.setVi(false);
                        ActivityTools.goNextActivity(getActivity(), HistoryActivity.class);
                    }
                }

                break;
            case R.id.home_run_layout:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                int p1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (p1 != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(getResources().getString(R.string.location_permission));
                } else {
                    initPopupWindowRun();
                }
                break;
            case R.id.home_protect_wen:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                initPopupWindowShai();
                break;
            case R.id.home_time_wen:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                initPopupWindowTime();
                break;
            case R.id.home_avator_layout:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                // 个人基本信息
                ActivityTools.goNextActivity(getActivity(), InfoSetActivity.class);
                break;
            case R.id.one_sky:
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                // 选择城市
                ActivityTools.goNextActivity(getActivity(), SelectSkyActivity.class);
                break;
            case R.id.home_share:
                // Phone-state permission is asked before sharing; on grant
                // onRequestPermissionsResult opens the same dialog.
                int p2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
                if (p2 != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
                } else {
                    initShareDialog();
                }
                break;
        }
    }

    /**
     * Full-width bottom window with cancel and two share targets. Both targets send the same link,
     * title and description, and differ only in the WeChat scene.
     */
    private void initShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share, null);
        popview = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        popview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popview.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView shareCancel = view.findViewById(R.id.share_cancel);
        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });

        // 分享给微信好友
        LinearLayout wxLayout = view.findViewById(R.id.share_wx);
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // high is read at tap time; before the chart reports it is empty.
                initShareType("http://app.sunshade.example/" + Constant.HOME_SHARE, getString(R.string.homeShare_title), "今日最高UVI：" + high + "，防晒措施：防晒霜、室内、眼镜   你的呢？", SendMessageToWX.Req.WXSceneSession);
            }
        });

        // 分享到朋友圈
        LinearLayout pyqLayout = view.findViewById(R.id.share_pyq);
        pyqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShareType("http://app.sunshade.example/" + Constant.HOME_SHARE, getString(R.string.homeShare_title), "今日最高UVI：" + high + "，防晒措施：防晒霜、室内、眼镜   你的呢？", SendMessageToWX.Req.WXSceneTimeline);
            }
        });

    }

    /**
     * Builds a web-page message with a thumbnail and sends it through api. Decoding, scaling and
     * JPEG compression run on a new thread, off the main one; getActivity() is read there, so the
     * fragment must still be attached. Any exception is printed and the share is dropped.
     */
    private void initShareType(String url, String title, String desc, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    // Thumbnail is the ycmj image scaled to a Constant.THUMB_SIZE square.
                    Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ycmj);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constant.THUMB_SIZE, Constant.THUMB_SIZE, true);
                    //回收bmp并不显示
                    bmp.recycle();
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // transaction is the current millis as text.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = type;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }


    /**
     * Compresses to JPEG at quality 100 into memory. With needRecycle the bitmap is recycled after
     * compression, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);

        if (needRecycle) {

            bmp.recycle();

        }


        byte[] result = output.toByteArray();

        try {

            output.close();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;

    }

    /**
     * Places the window with its right edge at timeWen's left and its top at timeWen's bottom:
     * timeWen at (600, 400) with height 40 and a popup width of 250 give (350, 440).
     */
    private void initPopupWindowTime() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_time, null);
        popview = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.measure(0, 0);

        int popupWidth = view.getMeasuredWidth();
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        int[] location = new int[2];
        timeWen.getLocationOnScreen(location);

        int offsetX = location[0] - popupWidth;
        popview.showAtLocation(timeWen, Gravity.NO_GRAVITY, offsetX, location[1] + timeWen.getHeight());
    }

    /**
     * Fixed 240 used by consumePerMin, shengyu and SPFfanghu; with baseProtect's 30 the divisor in
     * consumePerMin is 210.
     */
    public double baseHealth() {
        return 240;
    }

    public double baseProtect() {
        return 30;
    }

    /**
     * Set when the user leaves for location settings; the next onResume requests weather once and
     * clears it.
     */
    private boolean isNetWork = false;

    /**
     * 单位分钟消耗减少的红斑
     */
    public double consumePerMin(double code, double spf) {
        // Example: code 100 and spf 30 give 70 / 210 ≈ 0.333.
        return (code - spf) / (baseHealth() - baseProtect());
    }

    /**
     * Example: spf 30 gives 1 − 1/30 ≈ 0.967; spf 0 gives negative infinity.
     */
    public double maxSPF(double spf) {
        return 1 - 1 / spf;
    }

    /**
     * 20 percent of element: 50 gives 10.
     */
    public double invalidSPF(double element) {
        return element * 0.2;
    }

    /**
     * 计算消耗后剩余的
     */
    public double shengyu() {
        // Returns 240 minus the code of the scene titled sceneTitle, looked up in speedMap for the
        // current water flag; 0 when nothing matches. Code 1.333 gives 238.667.
        double daoji = 0;
        for (int i = 0; i < Constant.minuteStr; i++) {
            if (sceneTitle.equals(Constant.speedMap.get(water).get(i).title)) {
                double code = Constant.speedMap.get(water).get(i).code;
                daoji = baseHealth() - code;
            }
        }
        return daoji;
    }


    /**
     * 按当前场景的速度扣减30分钟的消耗后剩余的
     */
    public double SPFfanghu(double code, double spf, double headHealth) {
        double bb = 0;
        // bb ends as the code of the last scene titled sceneTitle, or 0 when none matches.
        for (int i = 0; i < Constant.speedMap.get(water).size(); i++) {
            if (sceneTitle.equals(Constant.speedMap.get(water).get(i).title)) {
                bb = Constant.speedMap.get(water).get(i).code;
            }
        }
        // times is (int)(30 / bb + 1), 23 for bb 1.333; the loop runs 30 times and subtracts
        // consumePerMin(code, spf) × bb each time. Example: code 100, spf 30, bb 1 and headHealth
        // 240 give 240 − 30 × 0.333 ≈ 230. With bb 0, 30 / 0.0 is infinity, times becomes
        // Integer.MAX_VALUE, times + 30 overflows negative and headHealth comes back unchanged.
        int times = (int) (baseProtect() / bb + 1);
        for (int a = times; a < times + 30; a++) {
            headHealth = headHealth - consumePerMin(code, spf) * bb;
        }
        return headHealth;
    }


    /**
     * Recomputes the count for the current scene against the stored "code" and shows it when the
     * end falls in today's window. Called from getTime when the count runs out and from
     * initTimeData once sceneWeight is restored. With no UV data loaded it only performs the
     * resets.
     */
    private void setTimeType() {
        newUvi = 0;
        Constant.minuteStr = 0;
        int code = (int) ShareUtils.getParam(getActivity(), "code", 0);
        if (xyBeans1 != null) {
            // Walks today's points from Constant.startIndex and splits each gap to the next point
            // into 10 one-minute steps. Each step adds the interpolated value times sceneWeight to
            // newUvi, and minuteStr counts the steps whose total stays under the stored "code".
            // Example: points 2 and 3, sceneWeight 1, code 20 give totals 2.1, 4.3, 6.6, 9.0, 11.5,
            // 14.1, 16.8, 19.6, 22.5 …, so minuteStr ends at 8.
            for (int i = Constant.startIndex; i < xyBeans1.size(); i++) {
                if ((int) newUvi < code) {
                    // Only today's points start a step; at the last of them i + 1 reads the first
                    // of tomorrow's points.
                    if (i < Constant.mtindex) {
                        if (xyBeans1.get(i).code < xyBeans1.get(i + 1).code) {
                            double c = (xyBeans1.get(i + 1).code - xyBeans1.get(i).code) / 10;
                            // Step size and running total are each rounded half-up to three
                            // decimals.
                            double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            for (int j = 1; j < 11; j++) {
                                newUvi = newUvi + ((xyBeans1.get(i).code + j * d) * sceneWeight);
                                newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                if (newUvi < code) {
                                    Constant.minuteStr++;
                                }
                            }
                        } else {
                            double c = (xyBeans1.get(i).code - xyBeans1.get(i + 1).code) / 10;
                            double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            for (int j = 1; j < 11; j++) {
                                newUvi = newUvi + ((xyBeans1.get(i).code - j * d) * sceneWeight);
                                newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                if (newUvi < code) {
                                    Constant.minuteStr++;
                                }
                            }
                        }
                    }
                }
            }
            // Example: unixTimestamp at 10:00:00 and a count of 8 give 10:08 as Constant.endTime.
            long endtime = unixTimestamp + Constant.minuteStr * 60000;
            Constant.endTime = sHour.format(endtime);
            // temp is what TimeCode.initSetTime returns for the end time, less
            // TimeCode.getTimeCode(endTime, richuTime) minutes. endIndex becomes the last today
            // point whose hourTime equals temp.
            int timeCode = TimeCode.getTimeCode(Constant.endTime, Constant.richuTime);
            String time = Constant.endTime;
            long startTime = TimeCode.initSetTime(sHour, time);
            long temp = startTime - timeCode * 60000;
            // The count is shown only when temp is at or before riTime and the end is at or before
            // riluoTime; otherwise the panel shows anquan and setView redraws it.
            if (temp <= riTime && endtime <= riluoTime) {
                Constant.isPoint = true;
                for (int j = 0; j < xyBeans1.size(); j++) {
                    String day = xyBeans1.get(j).xTime.split(",")[0];
                    if (temp == xyBeans1.get(j).hourTime && "今天".equals(day)) {
                        Constant.endIndex = j;
                    }
                }
                if (Constant.minuteStr < 100) {
                    yesterTime.setText("0" + Constant.minuteStr);
                } else {
                    yesterTime.setText("" + Constant.minuteStr);
                }
                formatTime1(Constant.minuteStr);
                codeType.setText(R.string.force);
            } else {
                Constant.isPoint = false;
                textHours.setText(R.string.anquan);
                textMin.setText("");
                textHour.setText("");
                textMins.setText("");
                ShareUtils.setParam(getActivity(), "true", "false");
                setView();
            }
        }
    }

    /**
     * Copies the view's params into margins (left x, top y, right x + width, bottom y + height)
     * and sets them as RelativeLayout params, keeping width and height.
     */
    public static void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, y, x + margin.width, y + margin.height);
        view.setLayoutParams(new RelativeLayout.LayoutParams(margin));
    }

    /**
     * Read from home_layout in initView.
     */
    private int xmlHeight = 0;

    /**
     * From API 12 to 18 it clears system UI flags; from 19 it sets FULLSCREEN, which hides the
     * status bar; below 12 it does nothing.
     */
    public void visibleSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void getViewXy(float X, float y, String day) {
        NavigationBarInfo.getNavigationBarHeight(getActivity());
        viewText.setBackgroundResource(R.drawable.bg_trans_30);
        // day is the first field of a point's xTime; any other value leaves the text as it was.
        if (day.equals("今天")) {
            viewText.setText(R.string.today1);
        } else if (day.equals("明天")) {
            viewText.setText(R.string.mingtian1);
        }
        // Example: screenHeight 2000, y 1500, viewHeight 60, marginHeight 21 give a top margin of
        // 419. The left margin is a fixed 132 px.
        int upDown = screenHeight - (int) y - viewHeight - marginHeight;
        setLayout(viewText, 132, upDown);
    }

    /**
     * Shows the chart area and label that onClick hid before HistoryActivity, then passes isClick
     * on to onPopLisener.
     */
    @Override
    public void setVi(boolean isClick) {
        layout1.setVisibility(View.VISIBLE);
        viewText.setVisibility(View.VISIBLE);
        onPopLisener.setVi(isClick);
    }

    /**
     * Order matters: setIndex recomputes the count before invalidate redraws the chart, then the
     * scene icon and background change and the window closes. poistion indexes popUpBeans.
     */
    @Override
    public void onPopClick(int poistion) {
        setIndex(poistion);
        lineChart.invalidate();
        ImageUtils.loadImageNormal(getActivity(), popUpBeans.get(poistion).icon, runIcon);
        ImageUtils.loadImageNormal(getActivity(), mapImg.get(popUpBeans.get(poistion).icon), bgIcon);
        popview.dismiss();
    }

    /**
     * Stores the chosen scene, then runs the same accumulation as setTimeType against "code". With
     * no UV data it stops after the resets. Inside the window the badge depends on waterName:
     * empty shows force, otherwise the daojishi badge.
     */
    private void setIndex(int position) {
        ShareUtils.setParam(getActivity(), "position", position);
        sceneTitle = popUpBeans.get(position).title;
        index = position;
        // Unboxing throws NullPointerException if sceneMap has no entry for sceneTitle.
        sceneWeight = Constant.sceneMap.get(sceneTitle);
        int code = (int) ShareUtils.getParam(getActivity(), "code", 0);
        newUvi = 0;
        Constant.minuteStr = 0;
        if (xyBeans1 == null || xyBeans1.size() == 0) {
            return;
        }
        for (int i = Constant.startIndex; i < xyBeans1.size(); i++) {
            if ((int) newUvi < code) {
                if (i < Constant.mtindex) {
                    if (xyBeans1.get(i).code < xyBeans1.get(i + 1).code) {
                        double c = (xyBeans1.get(i + 1).code - xyBeans1.get(i).code) / 10;
                        double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                        for (int j = 1; j < 11; j++) {
                            newUvi = newUvi + ((xyBeans1.get(i).code + j * d) * sceneWeight);
                            newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (newUvi < code) {
                                Constant.minuteStr++;
                            }
                        }
                    } else {
                        double c = (xyBeans1.get(i).code - xyBeans1.get(i + 1).code) / 10;
                        double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                        for (int j = 1; j < 11; j++) {
                            newUvi = newUvi + ((xyBeans1.get(i).code - j * d) * sceneWeight);
                            newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (newUvi < code) {
                                Constant.minuteStr++;
                            }
                        }
                    }
                }

            }
        }
        long time = unixTimestamp + Constant.minuteStr * 60000;
        Constant.endTime = sHour.format(time);
        int timeCode = TimeCode.getTimeCode(Constant.endTime, Constant.richuTime);
        String time1 = Constant.endTime;
        long startTime = TimeCode.initSetTime(sHour, time1);
        long temp = startTime - timeCode * 60000;
        if (temp <= riTime && time <= riluoTime) {
            Constant.isPoint = true;
            for (int j = 0; j < xyBeans1.size(); j++) {
                String day = xyBeans1.get(j).xTime.split(",")[0];
                if (temp == xyBeans1.get(j).hourTime && "今天".equals(day)) {
                    Constant.endIndex = j;
                }
            }
            if (Constant.minuteStr < 100) {
                yesterTime.setText("0" + Constant.minuteStr);
            } else {
                yesterTime.setText("" + Constant.minuteStr);
            }
            formatTime1(Constant.minuteStr);
            if (TextUtils.isEmpty(waterName)) {
                codeType.setText(R.string.force);
                codeType.setBackground(null);
            } else {
                codeType.setText(R.string.daojishi);
                codeType.setBackgroundResource(R.drawable.bg_righttop);
            }
        } else {
            Constant.isPoint = false;
            textHours.setText(R.string.anquan);
            textMin.setText("");
            textHour.setText("");
            textMins.setText("");
            ShareUtils.setParam(getActivity(), "true", "false");
            setView();
        }


    }


    /**
     * Raises the threshold by the sunscreen: spfend = code + (int)(spf × 7000), or × 24000 when
     * water is true. Example: code 20, spf 0.5 and water false give 20 + 3500 = 3520. It then runs
     * the same accumulation against spfend and, inside the window, starts HandlerService, the
     * service this fragment registered for getTime.
     */
    @Override
    public void setTextData(String title, int icon, boolean water, Double spf) {
        Constant.isPoint = true;
        this.water = water;
        this.waterName = title;
        double spfNum;
        if (!water) {
            spfNum = 7000;
        } else {
            spfNum = 24000;
        }
        double setspf = spf * spfNum;
        int code = (int) ShareUtils.getParam(getActivity(), "code", 0);
        int spfend = code + (int) setspf;
        newUvi = 0;
        Constant.minuteStr = 0;
        if (xyBeans1 == null || xyBeans1.size() == 0) {
            return;
        }
        for (int i = Constant.startIndex; i < xyBeans1.size(); i++) {
            if ((int) newUvi < spfend) {
                if (i < Constant.mtindex) {
                    if (xyBeans1.get(i).code < xyBeans1.get(i + 1).code) {
                        double c = (xyBeans1.get(i + 1).code - xyBeans1.get(i).code) / 10;
                        double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                        for (int j = 1; j < 11; j++) {
                            newUvi = newUvi + ((xyBeans1.get(i).code + j * d) * sceneWeight);
                            newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (newUvi < spfend) {
                                Constant.minuteStr++;
                            }
                        }
                    } else {
                        double c = (xyBeans1.get(i).code - xyBeans1.get(i + 1).code) / 10;
                        double d = new BigDecimal(c).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                        for (int j = 1; j < 11; j++) {
                            newUvi = newUvi + ((xyBeans1.get(i).code - j * d) * sceneWeight);
                            newUvi = new BigDecimal(newUvi).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (newUvi < spfend) {
                                Constant.minuteStr++;
                            }
                        }
                    }
                }
            }
        }
        long time = unixTimestamp + Constant.minuteStr * 60000;
        Constant.endTime = sHour.format(time);
        int timeCode = TimeCode.getTimeCode(Constant.endTime, Constant.richuTime);
        String time1 = Constant.endTime;
        long startTime = TimeCode.initSetTime(sHour, time1);
        long temp = startTime - timeCode * 60000;
        if (temp <= riTime && time <= riluoTime) {
            Constant.isPoint = true;
            for (int j = 0; j < xyBeans1.size(); j++) {
                String day = xyBeans1.get(j).xTime.split(",")[0];
                if (temp == xyBeans1.get(j).hourTime && "今天".equals(day)) {
                    Constant.endIndex = j;
                }
            }
            if (Constant.minuteStr < 100) {
                yesterTime.setText("0" + Constant.minuteStr);
            } else {
                yesterTime.setText("" + Constant.minuteStr);
            }
            formatTime1(Constant.minuteStr);
            codeType.setText(R.string.daojishi);
            codeType.setBackgroundResource(R.drawable.bg_righttop);
            Intent intent = new Intent(getActivity(), HandlerService.class);
            getActivity().startService(intent);
        } else {
            Constant.isPoint = false;
            textHours.setText(R.string.anquan);
            textMin.setText("");
            textHour.setText("");
            textMins.setText("");
            ShareUtils.setParam(getActivity(), "true", "false");
            setView();
        }
    }

    /**
     * Passes the activity to setClear on a newly constructed HandlerService object.
     */
    @Override
    public void setClear() {

        HandlerService service = new HandlerService();
        service.setClear(getActivity());
    }

    /**
     * Stores the day field of the last label in Constant.day and shows the value at
     * Constant.index, which the 4000 handler sets to the last today point with the peak. Rounding
     * is up to one decimal: 6.73 shows "6.8". xyBeans1 must be loaded before this is called.
     */
    @Override
    public void setChartIndex(List<String> xDataList) {
        Constant.day = xDataList.get(xDataList.size() - 1).split(",")[0];
        NumberFormat nf2 = NumberFormat.getNumberInstance();
        nf2.setMaximumFractionDigits(1);
        nf2.setRoundingMode(RoundingMode.UP);
        high = nf2.format(xyBeans1.get(Constant.index).code);
        highLeft.setText(getActivity().getResources().getString(R.string.high) + ":" + nf2.format(xyBeans1.get(Constant.index).code));
    }

    /**
     * Read from preferences by initSceneData.
     */
    private String sceneName = "";
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            // The nested switch runs only on REQUEST_SUCCESS and picks the reply by the arg2 set
            // before each API call: 3000 getCitySky, 4000 getCitySkyUvi, 5000 getIndexList, 9999
            // getUserAva. The other what values are local: 90 from runLayout touches, 100 from the
            // 5 s fallback, 101 after UVI data.
            switch (msg.what) {
                case API.REQUEST_SUCCESS:
                    switch (msg.arg2) {
                        case 3000:
                            Log.e("devlog", "case:3000 被调用");
                            // A null client is created before the listener is removed below; after
                            // removal, later location results no longer reach this listener.
                            if (mLocationClient == null) {
                                try {
                                    initLocation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mLocationClient.unRegisterLocationListener(mLocationListener);
                            Date date = new Date();
                            CityDetailBean.DataBean dataBean = ((CityDetailBean) msg.obj).data;
                            CityDetailBean.DataBean.ConditionBean condition = dataBean.condition;
                            CityDetailBean.DataBean.CityBean city = dataBean.city;
                            // setManage 1 shows the plain fields, 3 the _en fields; any other
                            // value leaves the texts as they were.
                            int setManage = (int) ShareUtilss.getParam(getActivity(), "setManage", 1);
                            if (setManage == 1) {
                                yesterSun.setText(condition.condition);
                                yesterWeizhi.setText(city.pname + " " + city.name);
                            } else if (setManage == 3) {
                                yesterSun.setText(condition.condition_en);
                                yesterWeizhi.setText(city.pname_en + " " + city.name_en);
                            }
                            Log.e("devlog", "condition:" + condition.condition);
                            Log.e("devlog", "temp:" + condition.temp);
                            String msg1 = condition.temp + "";
                            yesterWen.setText(msg1 + "℃");
                            // shi and xian become city.pname and city.name and are joined as the
                            // first argument of the UV request, whose reply is tagged 4000.
                            shi = city.pname;
                            xian = city.name;
                            //获取天气的图标
                            ImageUtils.loadImageNormal(getActivity(), condition.icon_img, yesterDay);
                            Message message = handler.obtainMessage();
                            message.arg2 = 4000;
                            message.setTarget(handler);
                            API.getCitySkyUvi(message, shi + xian, dateFormat.format(date), lat, lng,city.ianatimezone);
                            break;
                        case 4000:
                            Log.e("devlog", "case:4000 被调用");
                            AndroidLocationManager.getInstance(getActivity()).stop();
                            // The list is replaced rather than cleared, so each reply rebuilds
                            // today's and tomorrow's points from scratch.
                            xyBeans1 = new ArrayList<>();
                            List<UviBean.DataBean.ResultBean.TodayBean> list = ((UviBean) msg.obj).data.result.today;
                            List<UviBean.DataBean.ResultBean.TomorrowBean> list1 = ((UviBean) msg.obj).data.result.tomorrow;

                            long tsLong = System.currentTimeMillis();
                            if (list != null) {

                                for (int i = 0; i < list.size(); i++) {
                                    initMakeDate(list.get(i).uv_time, xyBeans1, i, list);
                                }
                                // mtindex is the count of today's points; the accumulation loops
                                // start steps only below it.
                                Constant.mtindex = xyBeans1.size();
                                // Constant.index becomes the last position holding the maximum:
                                // codes 1, 5, 5 give 2. An empty today list throws at get(0).
                                double a = xyBeans1.get(0).code;

                                for (int i = 0; i < xyBeans1.size(); i++) {
                                    double b = xyBeans1.get(i).code;
                                    if (b > a) {
                                        a = xyBeans1.get(i).code;
                                    }
                                }
                                for (int i = 0; i < xyBeans1.size(); i++) {
                                    if (xyBeans1.get(i).code == a) {
                                        Constant.index = i;
                                    }
                                }

                                initProtectData(list);
                            }
                            if (list1 != null) {
                                for (int i = 0; i < list1.size(); i++) {
                                    initMakeDate1(list1.get(i).uv_time, xyBeans1, i, list1,list1.size());
                                }
                            }
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date1 = new Date(tsLong);
                            Date dt2 = null;
                            try {
                                // Formatting and parsing at second precision drops the
                                // milliseconds, so unixTimestamp ends up truncated to the second.
                                dt2 = formatter.parse(formatter.format(date1));
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTime(dt2);
                                calendar1.set(Calendar.HOUR, calendar1.get(Calendar.HOUR));
                                Date dt3 = calendar1.getTime();
                                unixTimestamp = dt3.getTime();
                                startLong = System.currentTimeMillis();
                                // newStartTime has the layout "今天,HH:mm,开始"; field 1 is now as
                                // HH:mm.
                                Constant.newStartTime = "今天," + sHour.format(tsLong) + ",开始";
                                Constant.endTime = sHour.format(unixTimestamp + Constant.minuteStr * 60000);
                                String time1 = Constant.newStartTime.split(",")[1];
                                String[] s1 = time1.split(":");
                                // Example: at 14:25 the hour "14" maps to "06", so start is
                                // "06:00".
                                start = timeMap.get(s1[0]) + ":00";
                                long startTime = TimeCode.initSetTime(sHour, start);
                                for (int i = 0; i < xyBeans1.size(); i++) {
                                    String day = xyBeans1.get(i).xTime.split(",")[0];
                                    if ("今天".equals(day)) {
                                        // richuTime takes the HH:mm of the point at position 8
                                        // when that point is a today point; otherwise it keeps its
                                        // earlier value.
                                        if (i == 8)
                                            Constant.richuTime = xyBeans1.get(i).xTime.split(",")[1];
                                    }
                                    // Every point, today or tomorrow, gets hourTime from its HH:mm
                                    // field, so equal clock times on both days give equal
                                    // hourTime; the loops that match on hourTime also check the
                                    // day field.
                                    xyBeans1.get(i).hourTime = TimeCode.initSetTime(sHour, xyBeans1.get(i).xTime.split(",")[1]);
                                }
                                // nowIndex ends as the last today point whose hourTime is before
                                // startTime, and riTime as the hourTime of the point whose time
                                // equals riluoTime.
                                for (int i = 0; i < xyBeans1.size(); i++) {
                                    if (xyBeans1.get(i).hourTime < startTime) {
                                        String day = xyBeans1.get(i).xTime.split(",")[0];
                                        if (day.equals("今天")) {
                                            nowIndex = i;
                                        }
                                    }
                                    if (riluoTime == xyBeans1.get(i).time) {
                                        riTime = xyBeans1.get(i).hourTime;
                                    }
                                }

                                // Chart and count are built 100 ms later; message 101, sent with
                                // no delay right after, is handled before that runnable.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("devlog", " 331行 Handler().postDelayed被调用");
                                        loadProgressDialog.dismiss();
                                        if (xyBeans1 != null && xyBeans1.size() > 0) {
                                            initData(xyBeans1, lineChart);
                                            /**
                                             * 初始化防护时间
                                             */
                                            initTimeData(xyBeans1, TimeCode.initSetTime(sHour, sHour.format(tsLong)));
                                        } else {
                                            Toast.makeText(getActivity(), "暂未获取到当前数据", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, 100);
                                Message msg12 = handler.obtainMessage();
                                msg12.what = 101;
                                handler.sendMessage(msg12);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5000:
                            Log.e("devlog", "case:5000 被调用");
                            List<IndexBean.DataBean> beans = ((IndexBean) msg.obj).data;
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            homeRecycler.setLayoutManager(layoutManager);
                            HomeIndexAdapter recyclerAdapter = new HomeIndexAdapter(getActivity(), beans);
                            homeRecycler.setAdapter(recyclerAdapter);
                            // runList then scrolls the tips 2 px every 100 ms.
                            handler.postDelayed(runList, 100);

                            break;
                        case 9999:
                            Log.e("devlog", "case:9999 被调用");
                            GetImgBean.DataBean data = ((GetImgBean) msg.obj).data;
                            // With an empty headerimg the gender image set in onResume stays.
                            if (!TextUtils.isEmpty(data.headerimg)) {
                                Glide.with(getActivity()).load(data.headerimg).into(homeAvator);
                            }
                            break;
                    }
                    break;
                case 90:
                    /**
                     * 判断定位权限
                     */
                    int p = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (p != PackageManager.PERMISSION_GRANTED) {//没有权限
                        showPermissionDialog(getResources().getString(R.string.location_permission));
                    } else {
                        initPopupWindowRun();
                    }
                    break;
                case 100:
                    // Message 100 comes from runnable 5 s after onCreateView and closes the dialog
                    // if nothing else has.
                    if (loadProgressDialog != null || loadProgressDialog.isShowing()) {
                        loadProgressDialog.dismiss();
                    }
                    break;
                case 101:
                    // Passes −130 px per point before now to setChartXy: nowIndex 6 gives −780.
                    chartXyListener.setChartXy(-(nowIndex * 130), 0);
                    break;
            }
        }
    };

    Runnable runList = new Runnable() {
        @Override
        public void run() {
            // Reposts itself on every run, so the scroll continues until onDestroy removes it.
            homeRecycler.scrollBy(0, 2);
            handler.postDelayed(runList, 100);
        }
    };
    private boolean isDialogShow = false;
    /**
     * Sends message 100 once; removeCallbacks drops any other pending post of itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg12 = handler.obtainMessage();
            msg12.what = 100;
            handler.sendMessage(msg12);
            handler.removeCallbacks(runnable);
        }
    };

    /**
     * Set in the 4000 handler and read by message 101.
     */
    private int nowIndex = 0;

    /**
     * Turns a count into the two number fields and unit labels: minute holds s / 60, shown as
     * hours, and second or se holds s % 60, shown as minutes. Examples: 135 gives 2 and 15, 120
     * gives 2 and 00, 45 gives 00 and 45, 0 gives 00 and 00.
     */
    private void formatTime1(int s) {
        String time = s + "";
        if (TextUtils.isEmpty(time)) {
            textHours.setText("00");
            textMin.setText("00");
            textHour.setText(getActivity().getResources().getString(R.string.hour));
            textMins.setText(getActivity().getResources().getString(R.string.fenz));
            return;
        }
        if (s == 0) {
            textHours.setText("00");
            textMin.setText("00");
            textHour.setText(getActivity().getResources().getString(R.string.hour));
            textMins.setText(getActivity().getResources().getString(R.string.fenz));
        } else {
            int minute = s / 60;
            if (minute == 0) {
                int second = s % 60;
                String secondstr = second + "";
                textHours.setText("00");
                textHour.setText(getActivity().getResources().getString(R.string.hour));
                textMin.setText(secondstr);
                textMins.setText(getActivity().getResources().getString(R.string.fenz));
            } else {
                int se = s % 60;
                if (se == 0) {
                    String mih = minute + "";
                    textHours.setText(mih);
                    textHour.setText(getActivity().getResources().getString(R.string.hour));
                    textMin.setText("00");
                    textMins.setText(getActivity().getResources().getString(R.string.fenz));
                } else {
                    textHours.setText(minute + "");
                    textMin.setText(se + "");
                    textHour.setText(getActivity().getResources().getString(R.string.hour));
                    textMins.setText(getActivity().getResources().getString(R.string.fenz));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown service, the tip scroll and the location client stop together with the fragment.
        Intent intent = new Intent(getActivity(), HandlerService.class);
        getActivity().stopService(intent);
        handler.removeCallbacks(runList);
        if (mLocationClient != null) mLocationClient.onDestroy();
    }

    /**
     * Refreshes the avatar, label and location from preferences on each resume, then requests
     * weather when a city name is pending or the user came back from location settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        initInfoImg();
        String title = (String) ShareUtils.getParam(getActivity(), "title", "");
        setView();
        if (TextUtils.isEmpty(title)) {
            homeAvaText.setText(R.string.click);
        } else {
            // "健康" selects the healthy text; any other non-empty title selects jianmei.
            if ("健康".equals(title)) {
                homeAvaText.setText(R.string.healthy);
            } else {
                homeAvaText.setText(R.string.jianmei);
            }
        }
        String gender = (String) ShareUtils.getParam(getActivity(), "gender", "");
        // "男" or no gender shows home_avator, "女" shows home_avator1; any other value keeps the
        // current image.
        if ("男".equals(gender) || TextUtils.isEmpty(gender)) {
            homeAvator.setImageResource(R.mipmap.home_avator);
        } else if ("女".equals(gender)) {
            homeAvator.setImageResource(R.mipmap.home_avator1);
        }
        lat = (String) ShareUtils.getParam(getActivity(), "lat", "");
        lng = (String) ShareUtils.getParam(getActivity(), "lng", "");
        // A non-empty Constant.cityName triggers one weather request with the stored lat and lng
        // and is then cleared, so each change is fetched once.
        if (!TextUtils.isEmpty(Constant.cityName)) {
            Message message = handler.obtainMessage();
            message.arg2 = 3000;
            message.setTarget(handler);
            API.getCitySky(message, lat, lng);
            Constant.cityName = "";
        }
        if (isNetWork) {
            Message message = handler.obtainMessage();
            message.arg2 = 3000;
            message.setTarget(handler);
            API.getCitySky(message, lat, lng);
            isNetWork = false;
        }
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new MyAMapLocationListener();
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Handles the single location result asked for by initLocation.
     */
    private class MyAMapLocationListener implements AMapLocationListener {

        /**
         * 定位请求回调接口
         */
        @Override
        public void onLocationChanged(final AMapLocation amapLocation) {
            Log.e("devlog", "OneFragment:onLocationChanged被调用");
            if (amapLocation != null) {
                // Error code 0 is success: province, city, district and coordinates are stored and
                // the weather chain starts with arg2 3000.
                if (amapLocation.getErrorCode() == 0) {
                    sheng = amapLocation.getProvince();//省
                    shi = amapLocation.getCity();
                    xian = amapLocation.getDistrict();
                    lat = amapLocation.getLatitude() + "";
                    lng = amapLocation.getLongitude() + "";
                    Message message = handler.obtainMessage();
                    message.arg2 = 3000;
                    message.setTarget(handler);
                    API.getCitySky(message, lat, lng);
                } else {
                    Log.e("devlog", "定位失败");
                    if (loadProgressDialog != null || loadProgressDialog.isShowing()) {
                        loadProgressDialog.dismiss();
                    }
                    //定位失败
                    StringBuilder sb = new StringBuilder();
                    sb.append("错误,location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // The error text goes to z1.txt in a "z" folder under the external storage
                    // directory.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/z/";
                    String path1 = "z1" + ".txt";
                    Log.e("devlog", sb.toString());
                    tool.writeTxtToFile(sb.toString(), path, path1);
                    // Codes 12 and 13 open the location dialog unless one is showing; code 4 shows
                    // internet_error; other codes are only logged.
                    if (amapLocation.getErrorCode() == 12 || amapLocation.getErrorCode() == 13) {
                        if (!isDialogShow) {
                            openGPSDialog();
                        }
                    } else if (amapLocation.getErrorCode() == 4) {
                        Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Chart x is each point's position and y its code; xDataList keeps the xTime labels in the
     * same order for ChartUtil.showChart, which also gets start.
     */
    private void initData(List<XyBean> list, LineChart lineChart) {
        xDataList = new ArrayList<>();
        List<Entry> yDataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            yDataList.add(new Entry((float) list.get(i).code, i));
            xDataList.add(list.get(i).xTime);
        }
        ChartUtil.showChart(getActivity(), lineChart, xDataList, yDataList, "", "", "", start);
    }

    private List<String> xDataList;

    /**
     * Picks where the count starts and what the panel shows. startIndex indexes newList, which
     * holds only today's points; since those come first in xyBeans1, it is valid there too. code 0
     * shows nosetting; code 1 or more after today's sunset point shows anquan; otherwise the saved
     * scene is restored and setTimeType runs.
     */
    private void initTimeData(List<XyBean> list, long now) {
        List<XyBean> newList = new ArrayList<>();
        // startTime is now less TimeCode.getTimeCode(now as HH:mm, richuTime) minutes; startIndex
        // becomes the last today point whose hourTime equals it.
        long startTime = now - TimeCode.getTimeCode(Constant.newStartTime.split(",")[1], Constant.richuTime) * 60000;
        long newRiluo = 0;
        for (int i = 0; i < list.size(); i++) {
            String day = list.get(i).xTime.split(",")[0];
            if ("今天".equals(day)) {
                newList.add(list.get(i));
                // Field 2 is checked first, so entries with three fields ending in "否" never reach
                // index 3.
                if ("是".equals(list.get(i).xTime.split(",")[2]) && "(日落)".equals(list.get(i).xTime.split(",")[3])) {
                    newRiluo = list.get(i).time;
                }
            }
        }
        for (int i = 0; i < newList.size(); i++) {
            if (startTime == newList.get(i).hourTime) {
                Constant.startIndex = i;
            }
        }
        if (((int) ShareUtils.getParam(getActivity(), "code", 0) >= 1)) {
            if (startLong > newRiluo) {
                int nums = (int) ShareUtils.getParam(getActivity(), "position", 2);
                ImageUtils.loadImageNormal(getActivity(), mapImg.get(popUpBeans.get(nums).icon), bgIcon);
                textHours.setText(R.string.anquan);
                textMin.setText("");
                textHour.setText("");
                textMins.setText("");
                ShareUtils.setParam(getActivity(), "true", "false");
                setView();
            } else {
                // Restores the saved scene and its weight before setTimeType, which reads sceneWeight.
                int nums = (int) ShareUtils.getParam(getActivity(), "position", 2);
                sceneTitle = popUpBeans.get(nums).title;
                index = nums;
                sceneWeight = Constant.sceneMap.get(sceneTitle);
                ImageUtils.loadImageNormal(getActivity(), mapImg.get(popUpBeans.get(index).icon), bgIcon);
                setTimeType();
            }
        } else {
            int nums = (int) ShareUtils.getParam(getActivity(), "position", 2);
            ImageUtils.loadImageNormal(getActivity(), mapImg.get(popUpBeans.get(nums).icon), bgIcon);
            textHours.setText(R.string.nosetting);
            textMin.setText("");
            textHour.setText("");
            textMins.setText("");
        }
    }

    /**
     * Chooses between two panel states using the stored "true" flag, which is first rewritten from
     * "reset" (default "true"). "true" shows the animated fsIcon with fangshai; anything else
     * shows the countdown with minuteStr, padded as in getTime, and the stored timeTitle.
     */
    public void setView() {
        if ("true".equals(ShareUtils.getParam(getActivity(), "reset", "true"))) {
            ShareUtils.setParam(getActivity(), "true", "true");
        } else {
            ShareUtils.setParam(getActivity(), "true", "false");
        }
        String video = (String) ShareUtils.getParam(getActivity(), "true", "true");
        String timeTitle = (String) ShareUtils.getParam(getActivity(), "timeTitle", getActivity().getResources().getString(R.string.fangshai));
        if ("true".equals(video)) {
            yesterTimeIcon.setVisibility(View.GONE);
            fsIcon.setTime(3000);
            fsIcon.setVisibility(View.VISIBLE);
            fsText.setText(R.string.fangshai);
            yesterTime.setVisibility(View.GONE);
        } else {
            yesterTimeIcon.setVisibility(View.VISIBLE);
            fsIcon.end();
            fsIcon.setVisibility(View.GONE);
            yesterTime.setVisibility(View.VISIBLE);
            if (Constant.minuteStr < 100) {
                yesterTime.setText("0" + Constant.minuteStr);
            } else {
                yesterTime.setText("" + Constant.minuteStr);
            }
            fsText.setText(timeTitle);
        }
    }
}
