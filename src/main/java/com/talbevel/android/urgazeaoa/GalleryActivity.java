/*
 * Shows a full-screen screen with two tabs, one a grid of the .jpg files and one a grid of the
 * .mp4 files found directly in CameraVideoActivity's default folder. The folder is scanned once in
 * onCreate, so files added later appear only when the activity is created again.
 */
package com.talbevel.android.urgazeaoa;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talbevel.android.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initialize the tab
        final TabHost tabHost = findViewById(R.id.tabhost);
        // setup() must come before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
        tabSpec.setIndicator(getString(R.string.snapshot));
        tabSpec.setContent(R.id.tab01);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tab2");
        tabSpec.setIndicator(getString(R.string.record));
        tabSpec.setContent(R.id.tab02);
        tabHost.addTab(tabSpec);

        // Tabs given a plain string indicator hold a TextView with id android.R.id.title, which
        // this loop restyles.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
        }

        final ArrayList<String> fileList1 = new ArrayList<>();
        final ArrayList<String> fileList2 = new ArrayList<>();
        final String defaultFolder = CameraVideoActivity.getDefaultFolder();
        final File folder = new File(defaultFolder);
        final File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable; both lists then stay
        // empty and the grids show nothing.
        if (files != null) {
            for (final File file: files)
                if (file.isFile() && file.getName().endsWith(".jpg")) {
                    fileList1.add(file.getPath());
                }
            for (final File file: files)
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    fileList2.add(file.getPath());
                }
        }

        final GalleryGridView gridview1 = findViewById(R.id.gallery_view_snapshot);
        gridview1.initGridView(fileList1);

        final GalleryGridView gridview2 = findViewById(R.id.gallery_view_video);
        gridview2.initGridView(fileList2);
    }
}
