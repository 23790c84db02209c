/*
 * Walks the profile questionnaire in InfoSetActivity against the TestHost backend, then covers the
 * goal screen, profile reset and avatar upload. STEPS lists the six step fragments in order, and
 * step reports the index of the one shown, so tests assert progress as numbers 0 to 5. stepView
 * and pick act on whichever fragment is visible. answerAll fills every step and returns the intent
 * for PurposeActivity, which the goal tests start and which saves a code and sends the answers.
 * Gallery answers media-store queries so that the image picker finds a photo the test wrote.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.activity.home.InfoSetActivity;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.home.PurposeActivity;
import com.talbevel.android.activity.home.SettingActivity;
import com.talbevel.android.bean.UserInfoBean;
import com.talbevel.android.bean.home.GetImgBean;
import com.talbevel.android.fragment.home.AgeFragment;
import com.talbevel.android.fragment.home.EyeFragment;
import com.talbevel.android.fragment.home.InfoFragment;
import com.talbevel.android.fragment.home.QuebanFragment;
import com.talbevel.android.fragment.home.SkinFragment;
import com.talbevel.android.fragment.home.ToufaFragment;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.view.WheelView;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The order here is the step number that step() returns.
     */
    private static final Class<?>[] STEPS = {AgeFragment.class, SkinFragment.class, ToufaFragment.class, EyeFragment.class,
            QuebanFragment.class, InfoFragment.class};
    private InfoSetActivity info;

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private InfoSetActivity openProfile() {
        info = Robolectric.buildActivity(InfoSetActivity.class).setup().get();
        // waitFor(() -> true) only lets pending work run. info must be set before step, stepView,
        // pick or back are used.
        TestHost.waitFor(() -> true);
        return info;
    }

    /**
     * The step on show.
     */
    private int step() {
        // -1 means no step fragment is visible; if several are visible, the last one listed wins.
        int shown = -1;
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                for (int i = 0; i < STEPS.length; i++) if (STEPS[i].isInstance(f)) shown = i;
            }
        }
        return shown;
    }

    private View stepView(int id) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            // The view comes from the first visible fragment that contains the id, so the same id
            // in hidden fragments is ignored.
            if (f.isVisible() && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no view on show");
    }

    private void pick(int position) {
        GridView grid = (GridView) stepView(R.id.skin_grid);
        // Item click with the position used as both position and id; queued work then runs so the
        // next step is shown.
        grid.performItemClick(grid.getChildAt(position), position, position);
        TestHost.waitFor(() -> true);
    }

    private void back() {
        // onKeyDown is called directly so that the activity's own back handling runs, which steps
        // back one fragment or finishes at the first.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestHost.waitFor(() -> true);
    }

    /**
     * Answers every step: woman in her 30s, skin 黄色, hair 黑色, eyes 深棕色, freckles 很少,
     * sliders 60/40/80/20; returns the goal screen's intent.
     */
    private Intent answerAll(String gender) {
        openProfile();
        TestHost.tap(stepView("女".equals(gender) ? R.id.age_layout2 : R.id.age_layout1));
        WheelView wheel = (WheelView) stepView(R.id.age_wheel);
        // Wheel rows are 40dp. Converted to pixels, three rows of scroll before the up event
        // select index 3, which the 500 ms wait lets the wheel save as age.
        int row = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, info.getResources().getDisplayMetrics());
        wheel.scrollTo(0, 3 * row);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestHost.later(java.time.Duration.ofMillis(500));
        assertEquals("30s", ShareUtils.getParam(info, "age", ""));
        TestHost.tap(stepView(R.id.age_submit));
        TestHost.waitFor(() -> true);
        // Skin, hair, eye and freckle grids take positions 2, 4, 3 and 1; the server later reports
        // these same numbers.
        pick(2);
        pick(4);
        pick(3);
        pick(1);
        int[] progress = {60, 40, 80, 20};
        int[] seeks = {R.id.seek1, R.id.seek2, R.id.seek3, R.id.seek4};
        for (int i = 0; i < 4; i++) ((SeekBar) stepView(seeks[i])).setProgress(progress[i]);
        TestHost.tap(stepView(R.id.info_submit));
        Intent purpose = shadowOf(info).getNextStartedActivity();
        assertEquals(PurposeActivity.class.getName(), purpose.getComponent().getClassName());
        return purpose;
    }

    @Test
    public void questionnaireStepsBackAndComesBack() {
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "gender", "女");
        openProfile();
        // Because gender is set, the questionnaire opens at step 0, and submitting it moves to
        // step 1 with the matching avatar.
        assertEquals(0, step());
        TestHost.tap(stepView(R.id.age_submit));
        TestHost.waitFor(() -> true);
        assertEquals(1, step());
        assertEquals(R.mipmap.avatoricon1, shadowOf(((ImageView) info.findViewById(R.id.info_avator)).getDrawable()).getCreatedFromResId());
        pick(2);
        pick(4);
        pick(3);
        assertEquals(4, step());
        // Back and the close button each return one step. After tab 0 jumps to step 0, back
        // finishes the activity.
        back();
        assertEquals(3, step());
        back();
        assertEquals(2, step());
        info.findViewById(R.id.info_close).performClick();
        TestHost.waitFor(() -> true);
        assertEquals(1, step());

        RecyclerView tabs = info.findViewById(R.id.info_list);
        tabs.getChildAt(0).performClick();
        TestHost.waitFor(() -> true);
        assertEquals(0, step());
        back();
        assertTrue(info.isFinishing());

        answerAll("女");
        openProfile();
        // After a full run, reopening starts at the last step, and Constant.skin holds the chosen
        // skin value.
        assertEquals(5, step());
        assertEquals("黄色", com.talbevel.android.utils.Constant.skin);

        TestHost.tap(info.findViewById(R.id.info_set));
        assertEquals(SettingActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goalComputesTheCodeAndSendsTheAnswers() {
        Intent purpose = answerAll("女");
        PurposeActivity guest = Robolectric.buildActivity(PurposeActivity.class, purpose).setup().get();
        TestHost.tap(guest.findViewById(R.id.purpose_layout1));
        // Without a uid, the first goal saves code 252 and then sends the user to LoginActivity.
        assertEquals(252, ShareUtils.getParam(guest, "code", 0));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        String uid = TestHost.login("13900000006");
        ShareUtils.setParam(guest, "uid", uid);
        PurposeActivity member = Robolectric.buildActivity(PurposeActivity.class, purpose).setup().get();
        TestHost.tap(member.findViewById(R.id.purpose_set));
        assertEquals(SettingActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        TestHost.tap(member.findViewById(R.id.purpose_layout2));
        // With a uid, the second goal gives 166, finishes with result code 1 and sends the
        // answers. The server returns them as the picked values: sex 2 for a woman, and age 3 for
        // wheel index 3.
        assertEquals(166, ShareUtils.getParam(member, "code", 0));
        assertTrue(TestHost.waitFor(member::isFinishing));
        assertEquals(1, shadowOf(member).getResultCode());
        UserInfoBean.DataBean user = ((UserInfoBean) TestHost.call(m -> API.getUserInfo(m, uid)).obj).data;
        assertEquals("2", user.sex);
        assertEquals("3", user.age);
        assertEquals("2", user.skin);
        assertEquals("4", user.hair);
        assertEquals("3", user.eye);
        assertEquals("1", user.eph);

        ShareUtils.setParam(member, "gender", "男");
        PurposeActivity man = Robolectric.buildActivity(PurposeActivity.class, purpose).setup().get();
        TestHost.tap(man.findViewById(R.id.purpose_layout1));
        // Changing only the gender moves the first goal's code from 252 to 266.
        assertEquals(266, ShareUtils.getParam(man, "code", 0));
    }

    @Test
    public void resettingTheProfileStartsTheStepsAgain() {
        answerAll("女");
        ShareUtils.setParam(info, "code", 252);
        TestHost.tap(info.findViewById(R.id.info_resetting));
        TestHost.popup().getContentView().findViewById(R.id.popup_chongzhi).performClick();
        TestHost.waitFor(() -> true);
        // The defaults -1 and "x" differ from the expected values, so passing proves that reset
        // wrote 0 and an empty list rather than leaving the keys absent.
        assertEquals(0, ShareUtils.getParam(info, "code", -1));
        assertEquals("", ShareUtils.getParam(info, "skinlist", "x"));
        assertEquals(0, step());
        // Constant.selectBeans is shared state, and reset must clear the selection on entry 1.
        assertFalse(com.talbevel.android.utils.Constant.selectBeans.get(1).isSelect);
    }

    @Test
    public void changingTheAvatarUploadsThePickedImage() throws Exception {
        String uid = TestHost.login("13900000007");
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "uid", uid);
        // A 64×64 JPEG in the app's external files folder is the only image the Gallery provider
        // will list.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering Gallery under MediaStore's authority sends the picker's media queries to it.
        // images is static, so it must be set before the picker opens.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.images = new String[]{photo.getPath()};

        openProfile();
        TestHost.tap(info.findViewById(R.id.info_avator));
        TestHost.popup().getContentView().findViewById(R.id.popup_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        // The second list row is clicked; the picker must finish, and its result is handed back to
        // InfoSetActivity as a normal activity result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(TestHost.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        GetImgBean.DataBean face = ((GetImgBean) TestHost.call(m -> API.getUserAva(m, uid)).obj).data;
        // The server's stored avatar must be an uploaded file, and both the profile and a new home
        // screen must load it as a bitmap.
        assertTrue(face.headerimg.startsWith("http://app.backend.example/upload/"));
        ImageView avatar = info.findViewById(R.id.info_avator);
        assertTrue(TestHost.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView onHome = main.findViewById(R.id.home_avator);
        assertTrue(TestHost.waitFor(() -> onHome.getDrawable() instanceof BitmapDrawable));
    }

    /**
     * The phone's media store, holding the images a test puts there.
     */
    public static class Gallery extends ContentProvider {
        static String[] images = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets a cursor with only the DATA column. Rows are added only for the
            // external images URI, so any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String image : images) cursor.addRow(new Object[]{image});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below change
            // nothing and report no rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
