/*
 * Grid of media file paths that shows a thumbnail for each and opens the tapped file in another
 * app. initGridView sets a MediaAdapter over the given paths; each getView tags the cell's
 * ImageView with its path and starts a LoadMediaThumbnailTask, which builds a small bitmap off the
 * main thread and sets it only if the view still carries that path. Image thumbnails come from a
 * two-pass sampled decode, video thumbnails from ThumbnailUtils.
 */
package com.talbevel.android.urgazeaoa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.talbevel.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryGridView extends GridView {

    /**
     * Kept for building the adapter's inflater and for starting the viewer activity on item click.
     */
    private Context context;

    public GalleryGridView(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Returns the largest power of two that keeps both decoded dimensions at or above the
     * requested ones, or 1 when the image already fits. Example: 4000x3000 for 100x100 has halves
     * 2000 and 1500; the factor doubles to 16, where 1500/16 = 93 falls below 100, so the decode
     * is about 250x187.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(final String fileName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(fileName, options);
    }

    private MediaAdapter mediaAdapter;

    public void initGridView(final ArrayList<String> fileList) {
        // Each call replaces the adapter; the list is held by reference, not copied.
        mediaAdapter = new MediaAdapter(context, fileList);
        setAdapter(mediaAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mediaAdapter.getItem(position);
                File file = new File(url);
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, "com.talbevel.android.fileProvider", file);
                    newIntent.setDataAndType(uri, mimeType);
                } else {
                    newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Failures such as no app handling the MIME type are caught and only logged.
                try {
                    context.startActivity(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private static class LoadMediaThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        /**
         * A weak reference lets a discarded cell be collected while its load is still running.
         */
        private WeakReference<ImageView> imageViewWeakReference;

        public LoadMediaThumbnailTask(final String url, final ImageView imageView) {
            this.url = url;
            imageViewWeakReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Only .jpg and .mp4 paths get thumbnails, images sampled toward 100x100 pixels; any
            // other path yields null and the view is left untouched.
            if (url.endsWith(".jpg")) {
                return decodeSampledBitmapFromFile(url, 100, 100);
            } else if (url.endsWith(".mp4")) {
                return ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A recycled view shows another file by now; its tag names the file it is bound to.
            if (result != null && imageViewWeakReference.get() != null && url.equals(imageViewWeakReference.get().getTag()))
                imageViewWeakReference.get().setImageBitmap(result);
        }
    }

    private static class MediaAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> fileNames;

        MediaAdapter(final Context context, final ArrayList<String> file_names) {
            inflater = LayoutInflater.from(context);
            fileNames = file_names;
        }

        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public String getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when none is recycled; the ViewHolder kept in its tag
            // saves repeated view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_gallery_item, null);
                holder.img = convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind starts a fresh load on the shared thread pool, so loads for visible items
            // run in parallel. Only the load for the file last bound to the view may set it.
            holder.img.setTag(getItem(position));
            LoadMediaThumbnailTask task = new LoadMediaThumbnailTask(getItem(position), holder.img);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return convertView;
        }

        static class ViewHolder {
            public ImageView img;
        }
    }
}
