/*
 * Lists the device's photo albums in a ListView and opens ListPhotosActivity for the album that is
 * tapped. onCreateView() builds the list, its click handler and the banner once. Each onResume()
 * asks the PhotoManager singleton to load albums, and its callbacks refill the shared list in
 * place, notify the adapter and toggle the loading frame. The banner container is shown only for
 * non-premium users with a network connection. The AdView is resumed, paused and destroyed
 * alongside the fragment's own lifecycle.
 */
package com.lanvozo.lockphotos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lanvozo.lockphotos.ListPhotosActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.adapter.AlbumAdapter;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.listener.AlbumListener;
import com.lanvozo.lockphotos.model.AlbumFolder;
import com.lanvozo.lockphotos.image.Utilities;

import java.util.ArrayList;

/**
 * Shows the album list with an optional banner ad. The list is reloaded every time onResume() runs.
 */
public class AlbumsFragment extends Fragment {

    /**
     * Passed to the adapter at setup and later refilled in place rather than replaced; the click
     * handler indexes into it by list position.
     */
    private ArrayList<AlbumFolder> albums = new ArrayList<AlbumFolder>();

	private Handler handler = new Handler();

	private ListView albumListView;
    private AlbumAdapter albumAdapter;
	/**
	 * Stays null unless setupAd() took the ad branch, which is why the lifecycle methods check it
	 * before use.
	 */
	private AdView adView;
	/**
	 * Loading overlay, shown when an album load starts and hidden when the load ends either way.
	 */
	private FrameLayout dialogFrame;

	/**
	 * Picks a banner height in dp from the screen height in dp: above 720 gives 90, above 400
	 * gives 50, otherwise 32. For example, 1920 px at density 3.0 is 640 dp, so 50 is returned.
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
	 * For premium users or when offline, only the container is hidden and adView is never assigned
	 * here.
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
			    	Log.d("debug", "onAdLoaded");
			        super.onAdLoaded();
			    }

			    @Override
			    public void onAdFailedToLoad(int i) {
			    	Log.d("debug", "onerror1"+i);
			        super.onAdFailedToLoad(i);
			        // The failure callback can arrive after the fragment has detached, so the view
			        // is hidden only while the fragment is still added.
			        if(getActivity()!=null&&isAdded()) {
			            adView.setVisibility(View.GONE);
			        }
			    }
			}); 

			AdRequest adRequest=null;
			// When Utilities.useTestDevices is set, the request also lists the test devices.
			if(Utilities.useTestDevices){
				adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getResources().getString(R.string.test_devices_id)).build();
			}else{
				adRequest = new AdRequest.Builder().build();
			}
			adView.loadAd(adRequest);
		}else{adContainer.setVisibility(View.GONE);}
	}

	/**
	 * Stores the given position in the arguments bundle under "position".
	 */
	public static AlbumsFragment newInstance(int position) {
		AlbumsFragment fragment = new AlbumsFragment();
		Bundle bundle=new Bundle();
       bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setupViews(View v) {
    albumListView=(ListView)v.findViewById(R.id.liv_albums);
	albumAdapter = new AlbumAdapter(getActivity(), 0, albums);
	albumListView.setAdapter(albumAdapter);
	albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ListPhotosActivity.class);
            // ListPhotosActivity receives the album's name under the "album_url" extra.
            intent.putExtra("album_url", albums.get(position).getName());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        }
    });
		// dialogFrame is looked up here, before onResume() can run, so the load callbacks always
		// find it set.
		setupAd(v);
		dialogFrame = (FrameLayout)v.findViewById(R.id.frm_dialog);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.albums_layout, container, false);
		setupViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Premium may have been turned on since the banner was set up, so the banner is hidden
		// here instead of resumed.
		if(adView!=null){
			if(MyApplication.isPremium){
				adView.setVisibility(View.GONE);
			}else{
				adView.resume();
			}
		}

		// Loading starts on every onResume(), so coming back to this screen refreshes the albums. The
		// loading frame is hidden on both success and failure.
		PhotoManager.getInstance(getActivity()).startAlbumLoad(new AlbumListener() {
            @Override
            public void onLoadStart() {
                dialogFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders) {

                // Clearing before adding drops the albums from the previous load, so repeated
                // resumes do not duplicate entries.
                albums.clear();
                albums.addAll(albumFolders);
                albumAdapter.notifyDataSetChanged();
                dialogFrame.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {

                dialogFrame.setVisibility(View.GONE);
            }
        });

	}

	/**
	 * The banner is told before super.onPause(), mirroring onDestroy() and onResume().
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

}
