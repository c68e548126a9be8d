/*
 * Fills a list with one row per album: a title with the folder name and photo count, and four
 * thumbnail slots for the folder's first four images. Rows are recycled through a ViewHolder kept
 * in each row's tag, so getView resets every slot's visibility for the album the row now shows.
 * Thumbnails come from the shared ImageLoader at a size computed once in the constructor from the
 * display width. Load callbacks set a white placeholder when a load starts and when it fails; the
 * failure case is posted through a Handler.
 */
package com.lanvozo.lockphotos.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.listener.ImageLoadCallback;
import com.lanvozo.lockphotos.image.ImageLoader;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.model.AlbumFolder;
import com.lanvozo.lockphotos.view.TextViewPlus;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<AlbumFolder> {
    private ArrayList<AlbumFolder> albums;
    private Context context;
    /**
     * Created with the adapter, so it posts to the looper of the thread that built the adapter;
     * onLoadFailed uses it to set the placeholder on that thread.
     */
    private Handler handler = new Handler();

    private ImageLoader imageLoader;

    /**
     * Serves both as the fixed height of each slot and as the size passed to displayImage.
     */
    private int thumbSize;

    public AlbumAdapter(Context context, int albumResourceId, ArrayList<AlbumFolder> albums) {
        super(context, albumResourceId, albums);
        this.albums = albums;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance(getContext());
        this.thumbSize = getAlbumThumbnailSize(context);
    }

    /**
     * Takes the display width, subtracts 26 dip and splits the rest into four; for example, a 1080
     * px width with dipToPx returning 78 gives (1080 - 78) / 4 = 250.5, truncated to 250.
     */
    public static int getAlbumThumbnailSize(Context context) {
        return (int) ((Utilities.getDisplaySize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).x - Utilities
                .dipToPx(context, 26)) / 4f);
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor, which is the same list handed to ArrayAdapter,
        // so changes to it show on the next refresh.
        return albums.size();
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        final ViewHolder rowHolder;

        View albumView;

        // A new row is inflated only when there is no view to reuse; only here are the views
        // looked up and the holder attached.
        if (convertView == null) {
            rowHolder = new ViewHolder();
            albumView = LayoutInflater.from(this.context).inflate(R.layout.album_row, parent, false);
            rowHolder.title = (TextViewPlus) albumView.findViewById(R.id.txv_title);

            rowHolder.thumb1 = (ImageView) albumView.findViewById(R.id.imv1);
            // The height is set only at inflation, and a recycled row keeps it.
            rowHolder.thumb1.getLayoutParams().height = thumbSize;

            rowHolder.thumb2 = (ImageView) albumView.findViewById(R.id.imv2);
            rowHolder.thumb2.getLayoutParams().height = thumbSize;

            rowHolder.thumb3 = (ImageView) albumView.findViewById(R.id.imv3);
            rowHolder.thumb3.getLayoutParams().height = thumbSize;

            rowHolder.thumb4 = (ImageView) albumView.findViewById(R.id.imv4);
            rowHolder.thumb4.getLayoutParams().height = thumbSize;

            albumView.setTag(rowHolder);
        } else {
            // Any reused view must be a row inflated above, because its tag is cast to ViewHolder.
            rowHolder = (ViewHolder) convertView.getTag();
            albumView = convertView;
        }

        AlbumFolder folder = this.albums.get(row);
        if (folder != null) {

            // Slot n is filled only when the folder has more than n images; the checks after the
            // title hide the slots past the count.
            if (folder.getImages().size() > 0) {
                rowHolder.thumb1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(folder.getImages().get(0).getSource(), rowHolder.thumb1, new ImageLoadCallback() {

                    @Override
                    public void onLoadStarted() {
                        // Set directly in whatever thread the loader calls back on, unlike the
                        // failure case below, which goes through the handler.
                        rowHolder.thumb1.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));

                    }

                    @Override
                    public void onLoadFinished(boolean isFromCache) {

                    }

                    @Override
                    public void onLoadFailed() {
                        // The placeholder is posted rather than set in place, so it runs on the
                        // handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rowHolder.thumb1.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                            }
                        });

                    }

                }, thumbSize, true);
            }

            if (folder.getImages().size() > 1) {
                rowHolder.thumb2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(folder.getImages().get(1).getSource(), rowHolder.thumb2, new ImageLoadCallback() {

                    @Override
                    public void onLoadStarted() {

                        rowHolder.thumb2.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                    }

                    @Override
                    public void onLoadFinished(boolean isFromCache) {

                    }

                    @Override
                    public void onLoadFailed() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rowHolder.thumb2.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                            }
                        });
                    }

                }, thumbSize, true);
            }

            if (folder.getImages().size() > 2) {
                rowHolder.thumb3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(folder.getImages().get(2).getSource(), rowHolder.thumb3, new ImageLoadCallback() {

                    @Override
                    public void onLoadStarted() {
                        rowHolder.thumb3.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                    }

                    @Override
                    public void onLoadFinished(boolean isFromCache) {

                    }

                    @Override
                    public void onLoadFailed() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rowHolder.thumb3.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                            }
                        });
                    }

                }, thumbSize, true);
            }

            // With four or more images all four slots stay visible, and images past the fourth
            // never appear in the row.
            if (folder.getImages().size() > 3) {
                rowHolder.thumb4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(folder.getImages().get(3).getSource(), rowHolder.thumb4, new ImageLoadCallback() {

                    @Override
                    public void onLoadStarted() {
                        rowHolder.thumb4.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                    }

                    @Override
                    public void onLoadFinished(boolean isFromCache) {

                    }

                    @Override
                    public void onLoadFailed() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rowHolder.thumb4.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
                            }
                        });
                    }

                }, thumbSize, true);
            }

            // For a folder named Camera with 12 images this reads "Camera /12 Pictures".
            rowHolder.title.setText(folder.getName() + " /" + folder.getImages().size() + " Pictures");

            // Rows are reused, so slots made visible for an earlier, larger album must be hidden
            // again; INVISIBLE, unlike GONE, keeps each slot's space in the layout.
            if (folder.getImages().size() == 1) {
                rowHolder.thumb2.setVisibility(View.INVISIBLE);
                rowHolder.thumb3.setVisibility(View.INVISIBLE);
                rowHolder.thumb4.setVisibility(View.INVISIBLE);
            }

            // An empty album hides all four slots, but its title still shows "/0 Pictures".
            if (folder.getImages().size() == 0) {
                rowHolder.thumb1.setVisibility(View.INVISIBLE);
                rowHolder.thumb2.setVisibility(View.INVISIBLE);
                rowHolder.thumb3.setVisibility(View.INVISIBLE);
                rowHolder.thumb4.setVisibility(View.INVISIBLE);

            }

            if (folder.getImages().size() == 2) {
                rowHolder.thumb3.setVisibility(View.INVISIBLE);
                rowHolder.thumb4.setVisibility(View.INVISIBLE);
            }

            if (folder.getImages().size() == 3) {
                rowHolder.thumb4.setVisibility(View.INVISIBLE);
            }
        }

        return albumView;
    }

    /**
     * Holds the title and four slot views found once at inflation, so a reused row skips repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        private TextViewPlus title;
        private ImageView thumb1;
        private ImageView thumb2;
        private ImageView thumb3;
        private ImageView thumb4;
    }
}
