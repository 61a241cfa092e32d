package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One thumbnail per evidence Uri: a small decoded image for an image file, a placeholder icon for
 * anything else (audio, remote files).
 */
public class HorizontalListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Uri> uris;
    private Activity activity;

    public HorizontalListAdapter(Context context, ArrayList<Uri> uris, Activity activity) {
        this.context = context;
        this.uris = uris;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return null != uris ? uris.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return uris.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView image = (ImageView) view;
        if (image == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    context.getResources().getDisplayMetrics());
            image = new ImageView(activity);
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(4, 4, 4, 4);
        }
        Bitmap bitmap = decodeThumbnail(uris.get(i));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(android.R.drawable.ic_btn_speak_now);
        }
        return image;
    }

    /**
     * Decodes a local image file at a reduced size, or returns null when the Uri is no local image.
     */
    private Bitmap decodeThumbnail(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 100 && options.outHeight / (sample * 2) >= 100) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void refreshList(ArrayList<Uri> list) {
        this.uris = list;
        notifyDataSetChanged();
    }
}
