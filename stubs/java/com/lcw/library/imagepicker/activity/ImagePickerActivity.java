/*
 * Stand-in for the image picker library's screen (com.lcw.library.imagepicker), which no registry
 * serves. It lists the device's images (and videos when asked) from MediaStore, newest first, with
 * a "拍照" row first when the camera is on; tapping rows selects them and, once maxCount are
 * chosen, the paths go back under "selectItems".
 */
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final String CAMERA = "拍照";
    private final List<String> rows = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImagePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        setTitle(picker.getTitle());
        if (picker.isShowCamera()) rows.add(CAMERA);
        if (picker.isShowImage()) query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (picker.isShowVideo()) query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(ImagePickerActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView image = new ImageView(ImagePickerActivity.this);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(ImagePickerActivity.this);
                String path = rows.get(position);
                name.setText(CAMERA.equals(path) ? CAMERA : new File(path).getName());
                name.setPadding(size / 4, 0, 0, 0);
                row.addView(name);
                row.setBackgroundColor(selected.contains(path) ? 0xFFFFE0D2 : 0);
                if (!CAMERA.equals(path) && picker.getImageLoader() != null) {
                    picker.getImageLoader().loadImage(image, path);
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = rows.get(position);
            if (CAMERA.equals(path)) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                return;
            }
            if (!selected.remove(path)) select(path);
            ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
        });
        setContentView(list);
    }

    private void query(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
    }

    /**
     * Returns the paths as soon as maxCount are chosen, with no confirm step, whereas the
     * library's screen hands back its selection from its commit button.
     */
    private void select(String path) {
        selected.add(path);
        if (selected.size() >= picker.getMaxCount()) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, selected));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only the small preview bitmap the camera app puts in the "data" extra, because no
        // output file is given to the capture intent; the library gives the camera a file to write
        // the full photo into.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            select(file.getPath());
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
