/*
 * Shows hidden photos in a grid and lets the user pick some and restore them through PhotoManager.
 * A single button switches between browse mode, where tapping a photo opens DisplayImageActivity,
 * and selection mode, where taps flip each photo's selected flag. The button's label text is the
 * mode state that the click, item-click and back handlers compare against. In selection mode a
 * second press starts restorePhotos; its callbacks count outcomes in fields, update a progress
 * label and finally show a result dialog, followed by at most one interstitial per created view.
 * Each onResume() reloads the grid through a listener held in a field, and onDestroy() passes null
 * to setHiddenPhotosListener.
 */
package com.lanvozo.lockphotos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lanvozo.lockphotos.DisplayImageActivity;
import com.lanvozo.lockphotos.ImagesAlbumActivity;
import com.lanvozo.lockphotos.MainActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.adapter.SelectablePhotoAdapter;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.listener.ErrorListener;
import com.lanvozo.lockphotos.listener.PhotoLoadListener;
import com.lanvozo.lockphotos.listener.Selectable;
import com.lanvozo.lockphotos.model.ImageEntry;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.view.TextViewPlus;

import java.util.ArrayList;

public class HiddenPhotosFragment extends Fragment implements Selectable{

	/**
	 * Backs the adapter and is indexed by grid position; each load refills it in place.
	 */
	private ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();

    /**
     * Kept in a field because onFinished() builds the dialog and a runOnUiThread runnable shows it
     * later.
     */
    private AlertDialog.Builder resultDialogBuilder;

	private Handler handler = new Handler();
	private GridView gridView;

	/**
	 * The photo most recently tapped or long-pressed in the grid.
	 */
	private ImageEntry selectedPhoto;
    private SelectablePhotoAdapter photoAdapter;
	private RelativeLayout unhideButton;
	private AdView adView;
	private PublisherInterstitialAd interstitialAd;
	private LinearLayout adContainer;
	/**
	 * Limits the interstitial to one showing per view creation; onCreateView() resets it.
	 */
	private boolean adShown;

	private LinearLayout dialogFrame;

	/**
	 * Passed to startActivityForResult on the hosting activity, so DisplayImageActivity's result
	 * goes back to that activity.
	 */
	public static int REQUEST_CODE =1000;

	private TextViewPlus actionText;

	/**
	 * Counters for the running restore, zeroed before each restorePhotos call and read by its
	 * callbacks to build the progress and result text.
	 */
	int successCount, failureCount;
/**
 * Kept in a field so the same listener instance is passed to every loadHiddenPhotos call.
 */
private PhotoLoadListener photosListener = new PhotoLoadListener() {

        @Override
        public void onLoadStart() {
            dialogFrame.setVisibility(View.GONE);
        }

        @Override
        public void onPhotosLoaded(ArrayList<ImageEntry> images) {
            // Clearing first drops entries from the previous load, so a reload on resume does not
            // duplicate photos.
            photos.clear();
            photos.addAll(images);
            photoAdapter.notifyDataSetChanged();
            dialogFrame.setVisibility(View.GONE);

        }

        @Override
        public void onLoadFailed() {
            dialogFrame.setVisibility(View.VISIBLE);
        }
    };

	/**
	 * Does nothing for premium users or once the fragment has detached; otherwise it shows the ad
	 * at most once until onCreateView() resets adShown.
	 */
	private void showInterstitialIfReady() {

		if(getActivity()!=null&&isAdded()) {

			Log.v("debug","showInAds ");
			if(!MyApplication.isPremium&&!adShown){
				showInterstitial();
				adShown=true;
			}
	         }

	}

	/**
	 * Starts loading early so the ad may be ready when a restore finishes; showInterstitial()
	 * shows it only if loading has completed.
	 */
	private void initInterstitialAd() {
		if(getActivity()!=null&&isAdded()) {

			Log.v("debug","initInAds ");
			interstitialAd = new PublisherInterstitialAd(getActivity());
			interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_in_id));

			interstitialAd.setAdListener(new AdListener() {
			      @Override
			    public void onAdClosed() {
			    	 super.onAdClosed();
			    }

			});
			  // Load ads into Interstitial Ads
			  loadInterstitialRequest();
	         }
	}

	/**
	 * When Utilities.useTestDevices is set, the request also lists the test devices.
	 */
	private void loadInterstitialRequest() {
		PublisherAdRequest request=null;
		if(Utilities.useTestDevices){
			request = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getResources().getString(R.string.test_devices_id)).build();
		}else{
				request = new PublisherAdRequest.Builder().build();
		}
		interstitialAd.loadAd(request);

    }

	/**
	 * Uses the same dp thresholds as the album banner: a 2560 px screen at density 3.5 is about
	 * 731 dp, which is above 720, so 90 dp is used.
	 */
	private float getAdHeight() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float height=32f;
		 if(dpHeight > 720){ height=90f;}
		 else if(dpHeight > 400){
			 height=50f;
			}
		 return height;
	}
	/**
	 * Unlike the album list, a failed banner load here also hides the surrounding container, so no
	 * empty strip is left behind.
	 */
	private void setupAd(View v) {
		final RelativeLayout adContainer = (RelativeLayout)v.findViewById(R.id.adViewContainer);
		if(!MyApplication.isPremium&&Utilities.isNetworkAvailable(getActivity())){
			adContainer.setVisibility(View.VISIBLE);
			adView=(AdView)v.findViewById(R.id.adView);
			ViewGroup.LayoutParams params = adView.getLayoutParams();
			// Changes the height and width to the specified *pixels*
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdHeight(), getResources().getDisplayMetrics());
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			adView.setLayoutParams(params);
			adView.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			        super.onAdLoaded();
			    }

			    @Override
			    public void onAdFailedToLoad(int i) {

			        super.onAdFailedToLoad(i);
			        if(getActivity()!=null&&isAdded()) {
			        	 Log.d("debug", "onerror1"+i);
			            adView.setVisibility(View.GONE);
			            adContainer.setVisibility(View.GONE);
			         }
			    }
			}); 

			AdRequest adRequest=null;
			if(Utilities.useTestDevices){
				adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getResources().getString(R.string.test_devices_id)).build();
			}else{
			    adRequest = new AdRequest.Builder().build();
		    }
			adView.loadAd(adRequest);
		}else{adContainer.setVisibility(View.GONE);}
	}

	public static HiddenPhotosFragment newInstance(int position) {
		HiddenPhotosFragment fragment = new HiddenPhotosFragment();
		Bundle bundle=new Bundle();
       bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setupViews(View v) {
		gridView = (GridView) v.findViewById(R.id.grd_photos);
	 photoAdapter=new SelectablePhotoAdapter(getActivity(),0,photos);

		unhideButton=(RelativeLayout)v.findViewById(R.id.btn_hide);
		 actionText=(TextViewPlus)v.findViewById(R.id.txv_action);

		unhideButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			// We un hide the selected photos
				if (actionText.getText().toString().equals(getResources().getString(R.string.select_to_unhide))){

					actionText.setText(getResources().getString(R.string.un_hide));

					Utilities.showLongToast(getActivity().getResources().getString(R.string.please_select_photo), getActivity());
					if (photoAdapter!=null) {

						photoAdapter.setSelectionMode(true);
						photoAdapter.notifyDataSetChanged();
					}

				} else {

					// On the second press selection mode ends whether or not any photo was picked.
					if (photoAdapter!=null) {
						photoAdapter.setSelectionMode(false);
						photoAdapter.notifyDataSetChanged();
					}

					// With nothing selected, the label returns to the browse text and no restore
					// starts.
					if (photoAdapter.getSelectedPhotos()==null||photoAdapter.getSelectedPhotos().size()==0) {
						actionText.setText(getResources().getString(R.string.select_to_unhide));
						return;
					}

					// A restore needs external storage that is readable and mounted; otherwise a
					// toast is shown and the label is reset below.
					if (Utilities.isStorageReadable()&&Utilities.isExternalStorageMounted()) {

                        ArrayList<ImageEntry> entries = photoAdapter.getSelectedPhotos();
                        // The total is fixed before the restore, so the progress and result text
                        // compare against the number originally selected.
                        final int selectedCount = entries.size();
                        // Held for the callbacks: once the fragment detaches, getActivity() is
                        // null and getResources() throws, while the restore goes on.
                        final Activity activity = getActivity();
                        // Both counters must be zeroed before the restore starts, or a second
                        // restore would add to the previous run's counts.
                        failureCount = successCount = 0;
						PhotoManager photoManager = PhotoManager.getInstance(getActivity());
						// onFinished builds the finished dialog; the other two callbacks only count
						// items and update the progress.
						photoManager.restorePhotos(photoAdapter.getSelectedPhotos(), new ErrorListener() {
                            @Override
                            public void onFinished() {
                                resultDialogBuilder = new AlertDialog.Builder(activity);
                                // Any failed photo turns the dialog into an error with the counts.
                                resultDialogBuilder.setTitle(activity.getResources().getString(failureCount > 0 ? R.string.error_occured : R.string.unhide_succeed));
                                // For example, with 5 selected, 3 moved and 2 failed, the message
                                // is formatted with 5, 5, 3 and 2; with no failures, the success
                                // string is used for both the title and the message.
                                resultDialogBuilder.setMessage(failureCount > 0 ? activity.getResources().getString(R.string.hidding_progress, successCount + failureCount, selectedCount, successCount, failureCount)
                                        : activity.getResources().getString(R.string.unhide_succeed));
                                resultDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                               activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // AlertDialog.Builder.setOnDismissListener needs API 17, so
                                       // from there on the interstitial waits for the result
                                       // dialog to be dismissed; on older versions no dialog is
                                       // shown and the interstitial is tried at once.
                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                           resultDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                               @Override
                                               public void onDismiss(DialogInterface dialog) {
                                                   showInterstitialIfReady();
                                               }
                                           });
                                           // Any exception from show() is printed and swallowed,
                                           // so the restore callback does not crash the app.
                                           try {
                                               resultDialogBuilder.show();
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       }else{
                                           activity.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   showInterstitialIfReady();
                                               }
                                           });
                                       }
                                   }
                               });
                            }

                            @Override
						public void onErrorCode(int errorCode) {
                                // Failures are only counted here; they appear in the progress text
                                // at the next moved photo and in the final dialog.
                                failureCount++;
						}

						@Override
						public void onPhotoMoved(String newPath) {

                            // Each moved photo raises the count, and the progress redraw (done,
                            // total, successes, failures) is posted to the UI thread.
                            successCount++;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setText(activity.getResources().getString(R.string.hidding_progress,
                                            successCount + failureCount,
                                            selectedCount,
                                            successCount,
                                            failureCount));
                                }
                            });

						}
					});
						// The overlay with the progress label is shown right after the restore
						// starts.
						dialogFrame.setVisibility(View.VISIBLE);

					} else {
						Utilities.showToast(getResources().getString(R.string.sdcard_notready),getActivity());
					}

					// Reached both after a restore starts and when storage is unavailable, so the
					// screen returns to browse mode either way.
					actionText.setText(getResources().getString(R.string.select_to_unhide));

				}
			}
			});

		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped photo is remembered before the label decides whether the tap opens it
				// full screen or flips its selected flag.
				selectedPhoto = photos.get(position);

                	//show photo
				if (actionText.getText().toString().equals(getResources().getString(R.string.select_to_unhide)))
                {

                    Intent intent = new Intent(getActivity(), DisplayImageActivity.class);
                    intent.putExtra("url_key", selectedPhoto.getPath());
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);

                }else {

				  photos.get(position).setSelected(!photos.get(position).isSelected());
				  refreshItem(position);
				}

			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPhoto=photos.get(position);

				// Returning false leaves the long press unconsumed, so the context menu registered
				// on the grid can open.
				return false;
			}

		});

		setupAd(v);

		registerForContextMenu(gridView);
		dialogFrame = (LinearLayout)v.findViewById(R.id.frm_dialog);
        progressText = (TextViewPlus)v.findViewById(R.id.txv_progress);

	}
    private TextViewPlus progressText;

	/**
	 * Rebinds a single cell: the child index is the adapter position minus the first visible
	 * position, so position 14 with 12 first visible is child 2. For a cell scrolled out of view
	 * getChildAt gives null, and getView receives no view to reuse.
	 */
	private void refreshItem(final int position){
	handler.post(new Runnable() {
	    @Override
	    public void run() {
	        int firstPosition = gridView.getFirstVisiblePosition();
	        View view = gridView.getChildAt(position - firstPosition);
	        gridView.getAdapter().getView(position, view, gridView);
	    }
	});}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.grid_hidden_photos_layout, container, false);
		setupViews(v);

        // The hosting activity is cast by SDK level, so the fragment must sit in MainActivity on
        // API 14 and later and in ImagesAlbumActivity below that, where it registers itself as the
        // back handler.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((MainActivity) getActivity()).setBackHandler(this);
        }else{
            ((ImagesAlbumActivity) getActivity()).setBackHandler(this);

        }
        // Resetting the flag here allows one interstitial per created view.
        adShown=false;
        if(!MyApplication.isPremium){
            initInterstitialAd();
        }
		return v;
	}

    /**
     * Relies on initInterstitialAd() having run. isLoaded() gates the show, so an ad that is still
     * loading is skipped, not queued.
     */
    public void showInterstitial() {
		// Show the ad if it's ready.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();

		} 
	}

	@Override
	public boolean handleBackPressed() {

		if (actionText.getText().toString().equals(getResources().getString(R.string.un_hide))){

			actionText.setText(getResources().getString(R.string.select_to_unhide));

			if (photos!=null&&photoAdapter!=null) {

				for (ImageEntry photo : photos) {

					photo.setSelected(false);

				}
                photoAdapter.setSelectionMode(false);
                photoAdapter.notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}


	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}
		// Clears the hidden-photos listener on the PhotoManager singleton as the fragment goes
		// away.
		PhotoManager.getInstance(getActivity()).setHiddenPhotosListener(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.v("debug", "onload onresume");
		super.onResume();
		if(adView!=null){
		 if(MyApplication.isPremium){
			adView.setVisibility(View.GONE);
			}else{
			adView.resume();
		}
		}
        if(adContainer!=null&&MyApplication.isPremium){adContainer.setVisibility(View.GONE);}

		// In debug mode no load is started and only the overlay is hidden.
		if(!MyApplication.isDebugMode){
            PhotoManager.getInstance(getActivity()).loadHiddenPhotos(photosListener);
		}else{
			dialogFrame.setVisibility(View.GONE);

		}

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

}
