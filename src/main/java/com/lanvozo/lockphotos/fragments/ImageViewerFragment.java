/*
 * Shows the hidden photos in a swipeable pager and lets the user unhide, delete or open the
 * current one. PhotoManager loads the list asynchronously into loadListener, which refills the
 * shared images list, rebuilds the adapter and jumps the pager to the photo whose path the hosting
 * DisplayImageActivity reported. The unhide, delete and full-view buttons go through
 * actionListener, and onResume registers that same listener with the activity as its
 * StateListener, so every action reads the pager's current item. The full-view action opens a
 * context menu whose two item ids are created in onCreateContextMenu and handled in
 * onContextItemSelected.
 */
package com.lanvozo.lockphotos.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvozo.lockphotos.DisplayImageActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.ShowFullImage;
import com.lanvozo.lockphotos.adapters.PhotoPagerAdapter;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.PhotoLoadListener;
import com.lanvozo.lockphotos.listener.StateListener;
import com.lanvozo.lockphotos.model.ImageEntry;
import com.lanvozo.lockphotos.view.CirclePageIndicator;
import com.lanvozo.lockphotos.view.PageIndicator;
import com.lanvozo.lockphotos.view.TextViewPlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends Fragment{

    TextView nameView;

    private TextViewPlus deleteView;

    private TextViewPlus unhideView;

    private TextViewPlus fullscreenView;

    private ViewPager pager;

    PageIndicator indicator;

    private FrameLayout dialogFrame;

    /**
     * Index of currentPath in images, recorded by findCurrentIndex when it finds a match and left
     * unchanged otherwise.
     */
    private int selectedIndex;


    /**
     * Filled in place by onPhotosLoaded and handed to each PhotoPagerAdapter, so pager positions
     * are indexes into this list.
     */
    List<ImageEntry> images = new ArrayList<>();

    /**
     * Set true on a move gesture while handler is non-null, and cleared on touch-up when images is
     * non-empty.
     */
    boolean scrolling = false;

    private PhotoPagerAdapter adapter;

    DisplayImageActivity activity;

    /**
     * Path of the photo the pager should show after the next load; it starts as the activity's
     * current image, and onUnhide moves it to the previous photo.
     */
    String currentPath = null;


    private AlertDialog.Builder deleteDialog;

    private Handler handler;

    /**
     * Linear search by path: for paths [a, b, c], a currentPath of b returns 1 and sets
     * selectedIndex to 1, while d returns 0 and leaves selectedIndex as it was.
     */
    private int findCurrentIndex() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getPath().equals(currentPath)) {
                selectedIndex = i;
                return i;
            }
        }
        return 0;
    }

    private void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        nameView = (TextView) view.findViewById(R.id.img_name);
        dialogFrame = (FrameLayout) view.findViewById(R.id.frm_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        // activity is assigned in onCreate, which the Fragment lifecycle runs before onCreateView,
        // so it is set by this point.
        currentPath = activity.getCurrentImagePath();

        // The indicator and the pager each get their own listener instance; both only update the
        // name label once scrolling settles.
        indicator.setOnPageChangeListener(new PageChangeListener());
        pager.setOnPageChangeListener(new PageChangeListener());
        pager.setOffscreenPageLimit(1);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from taking over horizontal swipes; returning false leaves
                // the event to the pager's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (handler != null && !scrolling) {
                            scrolling = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (images != null && images.size() != 0) {
                            scrolling = false;
                        }
                        break;
                }

                return false;
            }
        });

        // Built once per view and shown by actionListener.onDelete; with cancelable off, only the
        // two buttons close it.
        deleteDialog = new AlertDialog.Builder(getActivity());

        deleteDialog.setTitle(getResources().getString(R.string.warning));
        deleteDialog.setMessage(getResources().getString(R.string.delete_video_confirm));
        deleteDialog.setCancelable(false);
        // The negative button carries the OK label and performs the delete, while the neutral
        // button is an empty cancel.
        deleteDialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utilities.isStorageReadable() && Utilities.isExternalStorageMounted()) {
                    //delete the photo
                    if (images.size() == 0) return;

                    // Deletes whichever photo the pager shows when OK is pressed; on success the
                    // activity is finished rather than the pager being refreshed.
                    ImageEntry selected = images.get(pager.getCurrentItem());

                    if (PhotoManager.getInstance(getActivity()).deletePhoto(selected)) {
                        Utilities.showToast(getResources().getString(R.string.deleted_successfully), getActivity());
                        getActivity().finish();
                    }
                } else {
                    Utilities.showToast(getResources().getString(R.string.sdcard_notready), getActivity());
                }
            }
        });

        deleteDialog.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Starts the asynchronous load; results arrive in loadListener, which uses the pager,
        // indicator and frame bound above.
        PhotoManager.getInstance(getActivity()).loadHiddenPhotos(loadListener);

        unhideView = (TextViewPlus) view.findViewById(R.id.txv_unhide);
        unhideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onUnhide();
                }
            }
        });

        deleteView = (TextViewPlus) view.findViewById(R.id.txv_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onDelete();
                }
            }
        });

        fullscreenView = (TextViewPlus) view.findViewById(R.id.txv_view_fullscreen);
        fullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onViewFull();
                }
            }
        });
        // Registering the fullscreen button lets onViewFull open the two-choice context menu
        // anchored to it.
        registerForContextMenu(fullscreenView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a DisplayImageActivity, because onCreateView and
        // onResume call its methods.
        activity = (DisplayImageActivity) getActivity();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {
            // Item 0 passes the current entry as a Parcelable extra; only the six parcelled fields
            // reach ShowFullImage, not extra or selected.
            case 0:
                ImageEntry selected_ = images.get(pager.getCurrentItem());
                intent = new Intent(getActivity(), ShowFullImage.class);
                intent.putExtra("singleProduct", selected_);
                startActivity(intent);
                break;
            case 1:
                ImageEntry selected = images.get(pager.getCurrentItem());
                intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(selected.getPath());

                // From Android N, apps targeting it cannot expose a file Uri to another app, so a
                // FileProvider content Uri with read permission is used; its authority is the
                // package name plus ".provider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intent);
                        // Returns right after launching, so the file Uri branch below is skipped;
                        // if anything in the try throws, control falls through to that branch.
                        return super.onContextItemSelected(item);
                    }catch (Exception e){
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        builder.detectFileUriExposure();
                    }
                }

                intent.setDataAndType(Uri.fromFile(file), "image/*");

                startActivity(intent);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Ids 0 and 1 added here are the cases matched in onContextItemSelected, so changing one
        // side means changing the other.
        menu.setHeaderTitle(getResources().getString(R.string.view_full));
        menu.add(0, 0, 0, getResources().getString(R.string.view_with_ads));
        menu.add(0, 1, 1, getResources().getString(R.string.view_no_ads));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Updates the title only once a swipe comes to rest, reading the pager's current item
            // rather than the page argument.
            if (i == ViewPager.SCROLL_STATE_IDLE) {
                if (images != null) {
                    nameView.setText("" + images.get(pager.getCurrentItem()).getTitle());
                }
            }

        }
    }

    @Override
    public void onResume() {
        // Registered on every resume so the activity's own controls trigger the same actions as
        // this fragment's buttons.
        activity.setStateListener(actionListener);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private PhotoLoadListener loadListener = new PhotoLoadListener() {
        @Override
        public void onLoadStart() {
            dialogFrame.setVisibility(View.GONE);
        }

        @Override
        public void onPhotosLoaded(ArrayList<ImageEntry> imageEntries) {

            // Copies into the existing list object, which is also the list the new adapter below
            // receives.
            images.clear();
            images.addAll(imageEntries);

            // Both branches rebuild the adapter and indicator; only a non-empty list jumps to a
            // page and sets the name, since an empty list has no item to read.
            if (images.size() == 0) {

                adapter = new PhotoPagerAdapter(activity, images, ImageViewerFragment.this);
                pager.setAdapter(adapter);
                dialogFrame.setVisibility(View.VISIBLE);
                indicator.setViewPager(pager);
                adapter.refresh();
            } else {
                adapter = new PhotoPagerAdapter(activity, images, ImageViewerFragment.this);
                pager.setAdapter(adapter);
                dialogFrame.setVisibility(View.VISIBLE);
                indicator.setViewPager(pager);
                adapter.refresh();
                // findCurrentIndex returns either a matching index or 0, so a non-empty list lands
                // on the photo at currentPath or else on the first photo.
                pager.setCurrentItem(findCurrentIndex() < images.size() ? findCurrentIndex() : 0);
                // Set after the jump, so it names the photo the pager now shows.
                nameView.setText("" + images.get(pager.getCurrentItem()).getTitle());
            }
            // Whichever branch ran, the load ends with the frame hidden.
            dialogFrame.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed() {
            // On failure the frame is left visible.
            dialogFrame.setVisibility(View.VISIBLE);
        }
    };

    private StateListener actionListener = new StateListener() {
        @Override
        public void onViewFull() {
            // With no photos there is no current item, so the menu is not opened.
            if(images.size() == 0) return;
            getActivity().openContextMenu(fullscreenView);
            Log.v("debug", "onSelectViewImage");
        }

        @Override
        public void onUnhide() {

            if (Utilities.isStorageReadable() && Utilities.isExternalStorageMounted()) {
                if (images.size() == 0) return;
                // Unhides only the current photo by wrapping it in a one-element list for
                // restorePhotos, passing no callback.
                ArrayList<ImageEntry> selected = new ArrayList<>();
                selected.add(images.get(pager.getCurrentItem()));

                PhotoManager.getInstance(getActivity()).restorePhotos(selected, null);

                dialogFrame.setVisibility(View.VISIBLE);

                // Points currentPath at the photo before the unhidden one so a later load can land
                // there; at position 0 currentPath is kept unchanged.
                if (pager.getCurrentItem() > 0) {
                    currentPath = images.get(pager.getCurrentItem() - 1).getPath();
                }
            } else {
                Utilities.showToast(getResources().getString(R.string.sdcard_notready), getActivity());
            }
        }

        @Override
        public void onDelete() {
            deleteDialog.show();
        }
    };

}
