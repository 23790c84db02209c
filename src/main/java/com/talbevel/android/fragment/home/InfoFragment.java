/*
 * Sets up a screen of four stepped sliders and, while the view is created, fills four shared maps
 * in Constant with fixed lists of InfoBean entries. Each slider starts from a value read through
 * ShareUtils under the keys "seek1" to "seek4". setProgressCode snaps that value to 0 or a
 * multiple of 20 up to 100 and shows a matching icon, and the slider's text changes once the user
 * lets go. A background thread queues four messages to the handler field, so the text and icons
 * for the restored values are set after the views are bound. Pressing the submit view sets
 * Constant.infoIndex and hands all four slider values to the static close listener.
 */
package com.talbevel.android.fragment.home;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.bean.home.InfoBean;
import com.talbevel.android.inter.OnActivityCloseLisener;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields below are bound in initView, which onCreateView calls first. The handler and the
 * listeners use those fields only after that binding, because the thread that feeds the handler is
 * started inside initView.
 */
public class InfoFragment extends BaseFrag {


    private TextView infoSubmit;
    /**
     * The slider, text and icon fields share a suffix from 1 to 4, and the listener and handler
     * case with the same number tie each group together.
     */
    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4;
    private TextView seekText1, seekText2, seekText3, seekText4;
    private ImageView icon1, icon2, icon3, icon4;

    /**
     * Static, so every instance shares one listener and the last call to the setter wins.
     */
    public static OnItemClickLisener itemClickLisener;
    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        InfoFragment.itemClickLisener = itemClickLisener;
    }

    /**
     * Static like itemClickLisener. The submit click calls it without a null check, so
     * setCloseLisener must have been given a non-null listener before the user presses submit, or
     * the click throws NullPointerException.
     */
    public static OnActivityCloseLisener closeLisener;

    public static void setCloseLisener(OnActivityCloseLisener closeLisener) {
        InfoFragment.closeLisener = closeLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, then binds the views and starts the restore thread before the
        // maps are filled. The map fills touch no views, so their place after initView does not
        // change what the sliders show.
        View view = inflater.inflate(R.layout.frag_info, null);
        initView(view);
        // Each init method writes one list to one map under one key, so these eight calls never
        // overwrite one another. Every view creation builds fresh lists and puts them again.
        initMeibai1();
        initJiankang1();
        initMeibai2();
        initJiankang2();
        initMeibai3();
        initJiankang3();
        initMeibai4();
        initJiankang4();
        return view;
    }

    /**
     * one index bean
     */
    private void initJiankang1(){

        // Builds five entries whose progress runs 20, 40, 60, 80 and 100, with codes 0 to 4 and
        // ids 5 to 9. initMeibai1 reuses the same ids, so both lists for the first slider cover
        // one id range.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 0;
        bean.id = 5;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 1;
        bean1.id = 6;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 2;
        bean2.id = 7;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 3;
        bean3.id = 8;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 4;
        bean4.id = 9;
        beans.add(bean4);

        // Stores the list in Constant.bean1Map under the key "健康"; initMeibai1 fills the other key
        // of the same map.
        Constant.bean1Map.put("健康", beans);
    }
    /**
     * Builds the list for the key "健康+美白" of bean1Map. Its entries hold the same progress, code
     * and id values as initJiankang1, so both keys of bean1Map carry equal content in separate
     * list objects.
     */
    private void initMeibai1(){
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 0;
        bean.id = 5;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 1;
        bean1.id = 6;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 2;
        bean2.id = 7;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 3;
        bean3.id = 8;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 4;
        bean4.id = 9;
        beans.add(bean4);
        Constant.bean1Map.put("健康+美白", beans);
    }

    /**
     * two index bean
     */
    private void initJiankang2(){

        // For the second slider the ids are 10 to 14 instead of 5 to 9, and the codes again rise
        // from 0 to 4 with progress.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 0;
        bean.id = 10;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 1;
        bean1.id = 11;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 2;
        bean2.id = 12;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 3;
        bean3.id = 13;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 4;
        bean4.id = 14;
        beans.add(bean4);

        Constant.bean2Map.put("健康", beans);
    }
    private void initMeibai2(){
        // Here the code falls as progress rises: 20 gives 1, 40 gives 0, and 60, 80 and 100 give
        // -1, -2 and -3, over the same ids 10 to 14 as initJiankang2.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 1;
        bean.id = 10;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 0;
        bean1.id = 11;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = -1;
        bean2.id = 12;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = -2;
        bean3.id = 13;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = -3;
        bean4.id = 14;
        beans.add(bean4);


        Constant.bean2Map.put("健康+美白", beans);
    }

    /**
     * three index bean
     */
    private void initJiankang3(){

        // The third slider uses ids 15 to 19, with codes rising from 0 to 4.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 0;
        bean.id = 15;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 1;
        bean1.id = 16;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 2;
        bean2.id = 17;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 3;
        bean3.id = 18;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 4;
        bean4.id = 19;
        beans.add(bean4);

        Constant.bean3Map.put("健康", beans);
    }
    private void initMeibai3(){
        // The codes follow the same falling pattern as initMeibai2 (1, 0, -1, -2, -3) over ids 15
        // to 19.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 1;
        bean.id = 15;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 0;
        bean1.id = 16;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = -1;
        bean2.id = 17;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = -2;
        bean3.id = 18;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = -3;
        bean4.id = 19;
        beans.add(bean4);


        Constant.bean3Map.put("健康+美白", beans);
    }

    /**
     * four index bean
     */
    private void initJiankang4(){

        // The fourth slider uses ids 20 to 24, with codes rising from 0 to 4.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = 0;
        bean.id = 20;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 1;
        bean1.id = 21;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 2;
        bean2.id = 22;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 3;
        bean3.id = 23;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 4;
        bean4.id = 24;
        beans.add(bean4);

        Constant.bean4Map.put("健康", beans);
    }
    private void initMeibai4(){
        // The codes here run -1, 0, 1, 2, 2 over ids 20 to 24, so the entries at progress 80 and
        // 100 carry the same code.
        List<InfoBean> beans = new ArrayList<>();

        InfoBean bean = new InfoBean();
        bean.progress = 20;
        bean.code = -1;
        bean.id = 20;
        beans.add(bean);

        InfoBean bean1 = new InfoBean();
        bean1.progress = 40;
        bean1.code = 0;
        bean1.id = 21;
        beans.add(bean1);

        InfoBean bean2 = new InfoBean();
        bean2.progress = 60;
        bean2.code = 1;
        bean2.id = 22;
        beans.add(bean2);

        InfoBean bean3 = new InfoBean();
        bean3.progress = 80;
        bean3.code = 2;
        bean3.id = 23;
        beans.add(bean3);

        InfoBean bean4 = new InfoBean();
        bean4.progress = 100;
        bean4.code = 2;
        bean4.id = 24;
        beans.add(bean4);

        Constant.bean4Map.put("健康+美白", beans);
    }

    /**
     * Binds the views, restores the saved slider values, schedules the text and icon updates, and
     * attaches the click and slider listeners, in that order.
     */
    private void initView(View view) {
        infoSubmit = view.findViewById(R.id.info_submit);
        seekBar1 = view.findViewById(R.id.seek1);
        seekBar2 = view.findViewById(R.id.seek2);
        seekBar3 = view.findViewById(R.id.seek3);
        seekBar4 = view.findViewById(R.id.seek4);

        seekText1 = view.findViewById(R.id.seekText1);
        seekText2 = view.findViewById(R.id.seekText2);
        seekText3 = view.findViewById(R.id.seekText3);
        seekText4 = view.findViewById(R.id.seekText4);

        icon1 = view.findViewById(R.id.icon1);
        icon2 = view.findViewById(R.id.icon2);
        icon3 = view.findViewById(R.id.icon3);
        icon4 = view.findViewById(R.id.icon4);

        seekBar1.getThumb().setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC_ATOP);
        seekBar2.getThumb().setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC_ATOP);
        seekBar3.getThumb().setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC_ATOP);
        seekBar4.getThumb().setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC_ATOP);

        // Restores each slider from the value read through ShareUtils, with 0 as the default, cast
        // to int. These calls run before any change listener is attached, so they never reach
        // setProgressCode. That is why the icons and text are left to the handler messages queued
        // below.
        seekBar1.setProgress((int)ShareUtils.getParam(getActivity(),"seek1",0));
        seekBar2.setProgress((int)ShareUtils.getParam(getActivity(),"seek2",0));
        seekBar3.setProgress((int)ShareUtils.getParam(getActivity(),"seek3",0));
        seekBar4.setProgress((int)ShareUtils.getParam(getActivity(),"seek4",0));
        // Sends messages 1 to 4 from one worker thread in that order. The handler processes them
        // in the same order on its own looper thread, so all view work happens there and none on
        // the worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage takes a pooled Message already targeted at handler, so sendMessage
                // delivers it to handleMessage.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);

                Message message1 = handler.obtainMessage();
                message1.what = 2;
                handler.sendMessage(message1);

                Message message2 = handler.obtainMessage();
                message2.what = 3;
                handler.sendMessage(message2);

                Message message3 = handler.obtainMessage();
                message3.what = 4;
                handler.sendMessage(message3);

            }
        }).start();

        infoSubmit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Drops a click that DoubleClickListener.isFastClick reports as coming too soon
                // after the previous one.
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                // Sets the shared Constant.infoIndex before calling the listener, so any code the
                // listener runs already sees the value 5.
                Constant.infoIndex = 5;
                // Passes the four current slider values. setProgressCode keeps them at 0 or a
                // multiple of 20 up to 100 whenever they change through the change listeners.
                closeLisener.setLisener(seekBar1.getProgress(), seekBar2.getProgress(),
                        seekBar3.getProgress(), seekBar4.getProgress());
            }
        });

        // onProgressChanged snaps every change through setProgressCode. The setProgress inside it
        // calls this method again with the snapped value, which maps to itself, so the second
        // round changes nothing and no further call follows.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressCode(progress, seekBar1, icon1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The text changes only when the finger lifts, and it reads the already snapped
                // progress. 0 and 20 show the same string, and any value outside this chain leaves
                // the text as it was.
                if (seekBar.getProgress() == 0){
                    seekText1.setText(R.string.shangyi);
                }else if (20 == seekBar.getProgress()){

                        seekText1.setText(R.string.shangyi);

                    }else if (40 == seekBar.getProgress()){

                        seekText1.setText(R.string.shanger);

                }else if (60 == seekBar.getProgress()){

                    seekText1.setText(R.string.shangsan);

                }else if (80 == seekBar.getProgress()){

                    seekText1.setText(R.string.shangsi);

                }else if (100 == seekBar.getProgress()){

                    seekText1.setText(R.string.shangwu);

                }
            }
        });


        // Same pattern as the first slider, using its own string resources for seekText2.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressCode(progress, seekBar2, icon2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // As with the first slider, 0 and 20 share one string.
                if (seekBar.getProgress() == 0){
                    seekText2.setText(R.string.heiyi);
                }else if (20 == seekBar.getProgress()){

                    seekText2.setText(R.string.heiyi);

                }else if (40 == seekBar.getProgress()){

                    seekText2.setText(R.string.heier);

                }else if (60 == seekBar.getProgress()){

                    seekText2.setText(R.string.heisan);

                }else if (80 == seekBar.getProgress()){

                    seekText2.setText(R.string.heisi);

                }else if (100 == seekBar.getProgress()){
                    seekText2.setText(R.string.heiwu);

                }
            }
        });

        // The third slider uses the same snapping and release handling, writing to seekText3.
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressCode(progress, seekBar3, icon3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() == 0){
                    seekText3.setText(R.string.duoyi);
                }else if (20 == seekBar.getProgress()){

                    seekText3.setText(R.string.duoyi);

                }else if (40 == seekBar.getProgress()){

                    seekText3.setText(R.string.duoer);

                }else if (60 == seekBar.getProgress()){

                    seekText3.setText(R.string.duosan);

                }else if (80 == seekBar.getProgress()){

                    seekText3.setText(R.string.duosi);


                }else if (100 == seekBar.getProgress()){
                    seekText3.setText(R.string.duowu);


                }
            }
        });

        // The fourth slider uses the same snapping and release handling, writing to seekText4.
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressCode(progress, seekBar4, icon4);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (seekBar.getProgress() == 0){
                    seekText4.setText(R.string.minyi);
                }else if (20 == seekBar.getProgress()){

                    seekText4.setText(R.string.minyi);

                }else if (40 == seekBar.getProgress()){

                    seekText4.setText(R.string.miner);

                }else if (60 == seekBar.getProgress()){

                    seekText4.setText(R.string.minsan);

                }else if (80 == seekBar.getProgress()){

                    seekText4.setText(R.string.minsi);

                }else if (100 == seekBar.getProgress()){

                    seekText4.setText(R.string.minwu);

                }
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment instance. Messages from the worker thread started in initView are
     * handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what picks the slider: 1 to 4 map to seekBar1 to seekBar4 with their text and
            // icon, and any other value does nothing.
            switch (msg.what){
                case 1:

                    // Sets the text from the restored progress using the same chain as the release
                    // listener, so the text is correct before the user touches the slider.
                    if (seekBar1.getProgress() == 0){
                        seekText1.setText(R.string.shangyi);
                    }else if (20 == seekBar1.getProgress()){

                        seekText1.setText(R.string.shangyi);

                    }else if (40 == seekBar1.getProgress()){

                        seekText1.setText(R.string.shanger);

                    }else if (60 == seekBar1.getProgress()){

                        seekText1.setText(R.string.shangsan);

                    }else if (80 == seekBar1.getProgress()){

                        seekText1.setText(R.string.shangsi);

                    }else if (100 == seekBar1.getProgress()){

                        seekText1.setText(R.string.shangwu);

                    }

                    // Reads the saved value again instead of the slider's progress and runs it
                    // through setProgressCode, which chooses the icon. A saved 20 keeps progress
                    // 20 and shows seek1. A saved 35 matches no text branch above, so the text
                    // stays, but the slider snaps to 40 and shows seek2.
                    setProgressCode((int)ShareUtils.getParam(getActivity(),"seek1",0), seekBar1, icon1);

                    break;

                // Same steps for the second slider, using its string resources and the key
                // "seek2".
                case 2:
                    if (seekBar2.getProgress() == 0){
                        seekText2.setText(R.string.heiyi);
                    }else if (20 == seekBar2.getProgress()){

                        seekText2.setText(R.string.heiyi);

                    }else if (40 == seekBar2.getProgress()){

                        seekText2.setText(R.string.heier);

                    }else if (60 == seekBar2.getProgress()){

                        seekText2.setText(R.string.heisan);

                    }else if (80 == seekBar2.getProgress()){

                        seekText2.setText(R.string.heisi);

                    }else if (100 == seekBar2.getProgress()){
                        seekText2.setText(R.string.heiwu);

                    }

                    setProgressCode((int)ShareUtils.getParam(getActivity(),"seek2",0), seekBar2, icon2);

                    break;
                // Same steps for the third slider, using the key "seek3".
                case 3:
                    if (seekBar3.getProgress() == 0){
                        seekText3.setText(R.string.duoyi);
                    }else if (20 == seekBar3.getProgress()){

                        seekText3.setText(R.string.duoyi);

                    }else if (40 == seekBar3.getProgress()){

                        seekText3.setText(R.string.duoer);

                    }else if (60 == seekBar3.getProgress()){

                        seekText3.setText(R.string.duosan);

                    }else if (80 == seekBar3.getProgress()){

                        seekText3.setText(R.string.duosi);


                    }else if (100 == seekBar3.getProgress()){
                        seekText3.setText(R.string.duowu);


                    }

                    setProgressCode((int)ShareUtils.getParam(getActivity(),"seek3",0), seekBar3, icon3);

                    break;
                // Same steps for the fourth slider, using the key "seek4".
                case 4:

                    if (seekBar4.getProgress() == 0){
                        seekText4.setText(R.string.minyi);
                    }else if (20 == seekBar4.getProgress()){

                        seekText4.setText(R.string.minyi);

                    }else if (40 == seekBar4.getProgress()){

                        seekText4.setText(R.string.miner);

                    }else if (60 == seekBar4.getProgress()){

                        seekText4.setText(R.string.minsan);

                    }else if (80 == seekBar4.getProgress()){

                        seekText4.setText(R.string.minsi);

                    }else if (100 == seekBar4.getProgress()){

                        seekText4.setText(R.string.minwu);

                    }

                    setProgressCode((int)ShareUtils.getParam(getActivity(),"seek4",0), seekBar4, icon4);

                    break;
            }

        }
    };

    /**
     * Rounds progress up to the next step of 20 within 0 to 100 and shows the drawable for that
     * step, seek0 to seek5. For example, 33 falls in the range above 20 up to 40, so the slider is
     * set to 40 and the icon becomes seek2.
     */
    private void setProgressCode(int progress, SeekBar seekBar, ImageView icon) {
        // Each range excludes its lower bound and includes its upper bound, so exact steps such as
        // 60 stay where they are.
        if (progress > 0 && progress <= 20) {
            seekBar.setProgress(20);
            icon.setImageResource(R.drawable.seek1);
        } else if (progress > 20 && progress <= 40) {
            seekBar.setProgress(40);
            icon.setImageResource(R.drawable.seek2);
        } else if (progress > 40 && progress <= 60) {
            seekBar.setProgress(60);
            icon.setImageResource(R.drawable.seek3);
        } else if (progress > 60 && progress <= 80) {
            seekBar.setProgress(80);
            icon.setImageResource(R.drawable.seek4);
        } else if (progress > 80 && progress <= 100) {
            seekBar.setProgress(100);
            icon.setImageResource(R.drawable.seek5);

        } else if (progress <= 0) {
            seekBar.setProgress(0);
            icon.setImageResource(R.drawable.seek0);
        }
    }
}
