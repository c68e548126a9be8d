/*
 * Shows the photos of one folder, named by the album_url extra, in a selectable grid, and hides
 * the selected ones through PhotoManager. onCreate builds the views and starts the folder load,
 * whose PhotoBatchListener fills the shared photos list. It then prepares the error dialog and,
 * for non-premium users, an interstitial ad. The hide button starts a run whose ErrorListener
 * counts moved photos and failure codes and updates the progress text. On finish it shows a
 * failure summary, or a success dialog followed by the once-per-process interstitial; a banner ad,
 * sized to the screen height, follows the activity lifecycle.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lanvozo.lockphotos.adapter.PhotoAdapter;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.image.StorageUtils;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.ErrorListener;
import com.lanvozo.lockphotos.listener.PhotoBatchListener;
import com.lanvozo.lockphotos.model.ImageEntry;
import com.lanvozo.lockphotos.view.TextViewPlus;

import java.io.File;
import java.util.ArrayList;

public class ListPhotosActivity extends Activity {
    private GridView photoGrid;
    private PhotoAdapter photoAdapter;
    /**
     * Backing list handed to PhotoAdapter; it is changed in place so the adapter sees updates.
     */
    private ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();
    private String albumName;
    private RelativeLayout hideButton;
    private Handler handler = new Handler();
    private LinearLayout progressFrame;
    private TextViewPlus progressText;
    private AlertDialog.Builder errorDialogBuilder,hideFailedDialog;
    private AdView adView;
    /**
     * Photos moved in the current hide run; reset before each run.
     */
    int processedCount;
    /**
     * Static, so the interstitial is tried at most once per process, across all instances of this
     * activity.
     */
    private static boolean interstitialShown;
    private PublisherInterstitialAd interstitialAd;
    /**
     * Drives the progress overlay during the folder load. It uses progressFrame and photoAdapter,
     * so initViews must run before loadFolderPhotos.
     */
    private PhotoBatchListener albumListener = new PhotoBatchListener() {
        @Override
        public void onBatchStart() {
            progressFrame.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBatchLoaded(ArrayList<ImageEntry> data) {
            // Replaces the list's contents rather than the field, because the adapter was built
            // with this list.
            photos.clear();
            photos.addAll(data);
            photoAdapter.notifyDataSetChanged();
            progressFrame.setVisibility(View.GONE);
        }

        @Override
        public void onBatchFailed() {
            progressFrame.setVisibility(View.GONE);
        }
    };

    /**
     * Rebinds the grid cell for the given path, but only if it is visible. Posted to the handler
     * so it runs after the current click event. Cells off screen get the new state when the
     * adapter draws them on scroll.
     */
    private void refreshPhotoView(final String path) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                int firstVisPos = photoGrid.getFirstVisiblePosition();
                int lastVisPos = photoGrid.getLastVisiblePosition();

                for (int i = firstVisPos; i <= lastVisPos; i++) {
                    ImageEntry e = (ImageEntry) photoGrid.getItemAtPosition(i);
                    String p = e.getSource();
                    if (p != null) {
                        if (p.equals(path)) {
                            // Children are indexed from the first visible position. With first
                            // visible 12 and the match at 15, the child is index 3; passing it as
                            // convertView lets the adapter update that view in place.
                            View v = photoGrid.getChildAt(i - firstVisPos);
                            photoGrid.getAdapter().getView(i, v, photoGrid);
                            break;
                        }
                    }
                }

            }
        });

    }

    /**
     * Picks a banner height in dp from the screen height in dp. Example: 1920 px at density 3.0
     * gives 640 dp, which is in the band above 400 and up to 720, so the result is 50.
     */
    private float getAdHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dh = metrics.heightPixels/metrics.density;
        if(dh>720){
            return 90;
        }else if(dh>400){
            return 50;

        }else{
            return 32;
        }
    }

    /**
     * Shows a banner only for non-premium users with a network. Otherwise the container is hidden
     * and adView stays null, which the lifecycle methods check.
     */
    private void setupBannerAd() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.adViewContainer);
        if (MyApplication.isPremium || !Utilities.isNetworkAvailable(this)) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        adView = (AdView) findViewById(R.id.adView);

        ViewGroup.LayoutParams params = adView.getLayoutParams();
        // Converts the chosen dp height to pixels for the layout params.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdHeight(), getResources().getDisplayMetrics());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        adView.setLayoutParams(params);
        // The listener only logs load results.
        AdListener listener = new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("debug", "ongAdLoaded---");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int err) {
                Log.d("debug", "onerror1---" + err);
                super.onAdFailedToLoad(err);
            }

        };
        
        AdRequest adRequest = null;
		// When Utilities.useTestDevices is set, the request also carries the two device ids.
		if (Utilities.useTestDevices) {
			adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice(getResources().getString(R.string.test_devices_id)).build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}

        adView.setAdListener(listener);
        adView.loadAd(adRequest);
    }

    /**
     * The flag is set even when the ad has not loaded yet, so only one attempt is made per
     * process.
     */
    private void maybeShowInterstitial() {
        Log.v("debug", "showInAds ");
        if (!MyApplication.isPremium) {
            if (!interstitialShown) {
                showInterstitialAd();
                interstitialShown = true;
            }
        }
    }
    
    /**
     * Adds the test devices when useTestDevices is set, the same way as for the banner.
     */
    private void requestInterstitialAd() {
    	PublisherAdRequest adRequest = null;
		if (Utilities.useTestDevices) {
			adRequest = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice(getResources().getString(R.string.test_devices_id)).build();
		} else {
			adRequest = new PublisherAdRequest.Builder().build();
		}

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-premium users; maybeShowInterstitial checks isPremium before it touches
     * interstitialAd.
     */
    private void initInterstitialAd() {
        Log.v("debug", "initInAds ");
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_in_id));
        AdListener listener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        };
        interstitialAd.setAdListener(listener);
        requestInterstitialAd();
    }

    private void initViews() {
    	// One builder serves both the failure and the success dialog; its title and message are
    	// overwritten before each show.
    	hideFailedDialog = new AlertDialog.Builder(this);
    	hideFailedDialog.setTitle(getResources().getString(R.string.hiding_photo_failed));
    	hideFailedDialog.setMessage(getResources().getString(R.string.error_in_api19));
    	hideFailedDialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
    	
       photoGrid = (GridView) findViewById(R.id.grd_photos);

       photoAdapter = new PhotoAdapter(this, 0, photos);
        
        hideButton = (RelativeLayout) findViewById(R.id.btn_hide);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection there is no run; a toast asks for one instead.
                if (photoAdapter.getSelectedPhotos() == null || photoAdapter.getSelectedPhotos().size() == 0) {
                    Utilities.showToast(getResources().getString(R.string.please_select_photo), ListPhotosActivity.this);
                    return;
                }

                // A run starts only when external storage is both mounted and readable.
                if (Utilities.isStorageReadable() && Utilities.isExternalStorageMounted()) {
                	// Captured before the run and used by the progress and summary texts.
                	final int selectedCount	 = photoAdapter.getSelectedPhotos().size();
                    // Counters are reset for each run. onPhotoMoved counts processed photos,
                    // onErrorCode records failures, and onFinished ends the run.
                    processedCount = 0;
                    failedIds.clear();
                    // UI work in these callbacks goes through runOnUiThread, so the callbacks need
                    // not arrive on the main thread.
                    PhotoManager.getInstance(ListPhotosActivity.this).hidePhotos(photoAdapter.getSelectedPhotos(), albumName, new ErrorListener() {
                        @Override
                        public void onFinished() {
                            Log.v("debug", "onHideFinish");
                            // Any failure code makes the run count as failed, and the return below
                            // then skips the success dialog.
                            if(failedIds.size()>0){
                            	hideFailedDialog.setTitle(getResources().getString(R.string.hiding_photo_failed));
                            	// error code 3: writing to secondary storage failed (API 19+)
                            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && failedIds.contains(Utilities.ERROR_SECONDARY_STORAGE)){
                            		hideFailedDialog.setMessage(getResources().getString(R.string.error_in_api19));
                            		runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
												try {
													hideFailedDialog.create().show();
												}
												catch (Exception e) {
													e.printStackTrace();
												}
										}
									});
                            		
                            	}
                            	else{
                            		// The summary takes the selected, moved and failed counts, for
                            		// example 5, 3 and 2.
                            		hideFailedDialog.setMessage(getResources().getString(R.string.hide_failed_message,selectedCount,processedCount,failedIds.size()));
                            		runOnUiThread(new Runnable() {
    										
    										@Override
    										public void run() {
    											try {
    												hideFailedDialog.create().show();
    											}
    											catch (Exception e) {
    												e.printStackTrace();
    											}
    										}
    									});
                            	}
                            	return;
                            }
                            // Success reuses the same builder, with the success string as both
                            // title and message.
                            hideFailedDialog.setTitle(getResources().getString(R.string.hide_photo_succeed));
                            hideFailedDialog.setMessage(getResources().getString(R.string.hide_photo_succeed));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Builder.setOnDismissListener needs API 17, so there the
									// interstitial waits until the dialog is dismissed. On older
									// versions no dialog is shown and the interstitial is tried at
									// once.
									if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
										hideFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface arg0) {
												maybeShowInterstitial();
										}
									});
										try {
											hideFailedDialog.create().show();
										} catch (Exception e) {
											 e.printStackTrace();
										}
									}
									else{
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												maybeShowInterstitial();
											}
										});
									}
																
								}
							});

                        }

                        @Override
                        public void onErrorCode(int errCode) {
                            // Every code is kept, duplicates included, so size() is the failed
                            // count.
                            failedIds.add(errCode);
                        }

                        @Override
                        public void onPhotoMoved(final String newPath) {
                            processedCount++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Arguments: done so far (moved plus failed), selected, moved,
                                    // failed. Example: 5 selected, 3 moved and 1 failed gives 4
                                    // done of 5.
                                    progressText.setText(getResources().getString(R.string.hidding_progress,processedCount+failedIds.size(),selectedCount,processedCount,failedIds.size()));
                                }
                            });

                        }
                    });
                    // The overlay appears once the run has been started.
                    progressFrame.setVisibility(View.VISIBLE);
                } else {
                    Utilities.showToast(getResources().getString(R.string.sdcard_notready), ListPhotosActivity.this);
                }
            }
        });
        
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// On API 19 and later, a photo on secondary storage cannot be selected; the error
            	// dialog built in onCreate is shown instead.
            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT
            			&&StorageUtils.isInSecondaryStorage(new File(photos.get(position).getSource()))){
            		errorDialogBuilder.create().show();
            	}else{
            		// Toggles the entry's own selected flag, then redraws just its cell.
            		photos.get(position).setSelected(!photos.get(position).isSelected());
                    refreshPhotoView(photos.get(position).getSource());
            	}
            }
        });
        setupBannerAd();
        // Assigned last, but the listeners that use these views only run after initViews returns.
        progressFrame = (LinearLayout) findViewById(R.id.frm_dialog);
        progressText=(TextViewPlus)findViewById(R.id.txv_progress);
    }

    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.f_in_preview, R.anim.f_out_preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_photos_layout);
        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        // Without the extra, albumName stays null and no photos are loaded.
        if (getIntent() != null && getIntent().getStringExtra("album_url") != null) {
            albumName = getIntent().getStringExtra("album_url");
        }
        initViews();
        if (albumName != null) {
            PhotoManager.getInstance(this).loadFolderPhotos(albumListener, albumName);
        }
 
        // Built after initViews; it is only used from grid clicks, which come later.
        errorDialogBuilder=new AlertDialog.Builder(this);
        errorDialogBuilder.setTitle(getResources().getString(R.string.error_occured));
        errorDialogBuilder.setMessage(getResources().getString(R.string.error_in_api19));
        errorDialogBuilder.setCancelable(false);
        errorDialogBuilder.setNegativeButton(getResources().getString(R.string.ok), null);
        if (!MyApplication.isPremium) {
            initInterstitialAd();
        }

    }

    @Override
    protected void onDestroy() {
        // adView is set only when a banner was shown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    /**
     * Failure codes of the current hide run. They are cleared before each run and read in
     * onFinished.
     */
    ArrayList<Integer> failedIds=new ArrayList<Integer>();
    

}
