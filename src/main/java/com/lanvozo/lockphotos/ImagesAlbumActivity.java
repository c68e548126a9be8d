/*
 * Hosts the two-tab main screen. A TabHost shows only the tab indicators, and a ViewPager holds
 * the album and hidden-photo fragments; the inner TabsAdapter keeps the two in step. A left
 * SlidingMenu carries exit, rate, change-passcode and menu-button actions. onCreate inflates the
 * layout, then setupTabs builds the menu and tabs and registers the PhotoManager receiver, which
 * onDestroy unregisters. The back key is filtered through the open menu, a fragment's handler and
 * a press-twice-to-exit window. The current tab tag is saved and restored across recreation, and
 * registered ResultCallbacks are relayed pause and resume.
 */
package com.lanvozo.lockphotos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanvozo.lockphotos.fragments.AlbumsFragment;
import com.lanvozo.lockphotos.fragments.HiddenPhotosFragment;
import com.lanvozo.lockphotos.image.ActivityTracker;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.listener.ResultCallback;
import com.lanvozo.lockphotos.listener.Selectable;

import java.util.ArrayList;

public class ImagesAlbumActivity extends FragmentActivity {
    public static int REQUEST_CODE = 1000;
    TabHost tabHost;
     SlidingMenu slidingMenu;
    private LinearLayout exitButton;
    private RelativeLayout rateButton,changePasswordButton;
    /**
     * Callbacks relayed by onPause and onResume; created in onCreate after setupTabs, so the list
     * exists before the first onPause or onResume.
     */
    private ArrayList<ResultCallback> resumables;
    /**
     * Set by a fragment through setBackHandler; onKeyDown calls it without a null check, so it
     * must be set before any back press the open menu does not take.
     */
    private Selectable backHandler;
    ViewPager viewPager;
    TabsAdapter tabsAdapter;
    private Handler handler = new Handler();
    /**
     * True from the first back press until the 6-second timeout or any touch on the activity;
     * while it is true, the next back press goes to super.
     */
    private boolean exitPending;
    private ImageButton menuButton;

    /**
     * Builds the view used as a tab's label from the tab_indicator layout, setting the title text
     * and the icon view's background resource.
     */
    private View createTabIndicator(String title, int icon, String message, int color) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        final TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(title);
        final ImageView iconView = (ImageView) v.findViewById(R.id.icon);
        iconView.setBackgroundResource(icon);
        return v;
    }

    /**
     * Creates the sliding menu, attaches it and wires its buttons; the menu button is looked up in
     * the activity layout, so setContentView must already have run.
     */
    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        // left menu, opened by dragging from the margin
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.menu_frame);
        // These buttons live in the menu_frame layout, so they can only be found after setMenu.
        exitButton = (LinearLayout) slidingMenu.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit only finishes this activity; it does not stop other components.
                ImagesAlbumActivity.this.finish();
            }
        });

        rateButton = (RelativeLayout) slidingMenu.findViewById(R.id.btn_rate_for_us);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's store page through the market: scheme.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
                		.parse("market://details?id="
                        + "com.lanvozo.lockphotos"));
                startActivity(marketIntent);
            }
        });
        
        changePasswordButton = (RelativeLayout) slidingMenu.findViewById(R.id.btn_pro_version);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(ImagesAlbumActivity.this,PassCodeActivity.class);
            	// The mode is passed under pass_code_action as the enum constant's toString text.
            	intent.putExtra("pass_code_action",PassCodeActivity.PassCodeMode.CHANGE_PASSWORD_ACTION.toString());
            	startActivity(intent);
            	overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });

        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    /**
     * Order matters: the menu is attached first, the TabHost must be setup() before any tab is
     * added, and the adapter must exist before addTab. Tab tags are the localized tab titles,
     * which onTabChanged and the saved state compare against.
     */
    public void setupTabs() {
        setupSlidingMenu();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        viewPager = (ViewPager) findViewById(R.id.pager);

        tabsAdapter = new TabsAdapter(this, tabHost, viewPager);

        // Tab 0 shows the albums; its tag and title are both the all_photos string.
        tabsAdapter.addTab(tabHost.newTabSpec(getResources().getString(R.string.all_photos)).setIndicator(createTabIndicator(getResources().getString(R.string.all_photos), 0, getResources().getString(R.string.all_photos), R.color.white)),
                AlbumsFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec(getResources().getString(R.string.hidden_photos)).setIndicator(createTabIndicator(getResources().getString(R.string.hidden_photos), 0, getResources().getString(R.string.hidden_photos), R.color.white)),
                HiddenPhotosFragment.class, null);
      
        // Paired with the unregister in onDestroy.
        PhotoManager.getInstance(this).registerReceiver();
        ActivityTracker.track(this);

    }

    public void setBackHandler(Selectable backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Animates the menu open; used by the menu button.
     */
    public void showMenu() {
        slidingMenu.showMenu(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("debug", "onActivityResult " + requestCode + "--------" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the back transition after the default back handling.
        overridePendingTransition(R.anim.f_in_preview, R.anim.f_out_preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupTabs();
        // Reselects the tab whose tag was saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        resumables = new ArrayList<ResultCallback>();
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped so that a failure to unregister is only printed and super.onDestroy still
            // runs.
            PhotoManager.getInstance(this).unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order. The sliding-menu check comes first, then backHandler
        // may consume the press when handleBackPressed() returns true. Otherwise the first press arms
        // exitPending and is consumed. A second press inside the window falls through to super and
        // finishes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
                return true;
            } else if (backHandler.handleBackPressed()) {
                return true;
            } else if (!exitPending) {
                // a second back press within the delay closes the app
                Utilities.showToast("Press again to close application !", this);
                exitPending = true;
                // Clears the flag after 6000 ms, which closes the window for the second press.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 6000);
                return true;
            }

        }
        // Non-back keys, key-up events and a back press while exitPending is set all reach the
        // default handling here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Every non-null callback gets onPause on pause and onResume on resume. Null entries
        // are skipped.
        for (ResultCallback cb : resumables) {
            if (cb != null) {
                cb.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ResultCallback cb : resumables) {
            if (cb != null) {
                cb.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved tag is read back in onCreate.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity cancels a pending exit, so the next back press shows
        // the prompt again.
        exitPending = false;
        return super.onTouchEvent(event);
    }

    /**
     * Links TabHost and ViewPager: a tab change moves the pager and a swipe selects the tab. It
     * also keeps, per position, the fragment class to build, in addTab order.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements
            TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context context;
        private final TabHost tabHost;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
        private ArrayList<TabHost.TabSpec> tabSpecs;

        /**
         * Registers itself as the tab listener, the pager's adapter and the page listener, so
         * constructing it is enough to link the two views.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            this.context = activity;
            this.tabHost = tabHost;
            this.viewPager = pager;
            this.tabHost.setOnTabChangedListener(this);
            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
            tabSpecs = new ArrayList<TabHost.TabSpec>();
        }

        @Override
        public Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet;
            // it builds a new instance of the tab's class with that tab's args, which are null for
            // both tabs here.
            TabInfo tabInfo = this.tabInfos.get(index);
            return Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.args);
        }

        @Override
        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            // The tab's content is an empty placeholder view; the visible page comes from the
            // pager.
            tabSpec.setContent(new DummyTabFactory(context));
            String tag = tabSpec.getTag();

            tabSpecs.add(tabSpec);
            TabInfo info = new TabInfo(tag, clss, args);
            // The index in tabInfos equals the tab index, which getItem and onTabChanged both rely
            // on.
            this.tabInfos.add(info);
            this.tabHost.addTab(tabSpec);
            // Tells the pager the page count has grown.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.tabInfos.size();
        }


        @Override
        public void onPageSelected(int pos) {
            // Blocks focus on the tab widget while switching, so a swipe-driven tab change does
            // not pull focus onto the tabs; the old setting is put back afterwards.
            TabWidget widget = this.tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            this.tabHost.setCurrentTab(pos);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onTabChanged(String tag) {
            // The pager follows the TabHost index; when the change came from onPageSelected, the
            // pager is already at that index.
            int position = this.tabHost.getCurrentTab();
            this.viewPager.setCurrentItem(position);
            // On the all-photos tab the menu uses touch mode 1; on the other tab it returns to
            // mode 0, as set in setupSlidingMenu.
            if (tag.equals(getResources().getString(R.string.all_photos))) {
                slidingMenu.setTouchModeAbove(1);
            } else {
	           Log.v("debug","onTabChanged");
                slidingMenu.setTouchModeAbove(0);
            }
            Log.v("debug", position + "       " + tabSpecs.size());
        }


        /**
         * Supplies zero-sized empty views so the TabHost needs no real tab content.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Holds one tab's tag, fragment class and arguments for getItem.
         */
        final class TabInfo {
            private final String tag;
            private final Class<?> fragmentClass;
            private final Bundle args;

            TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
                this.tag = tag;
                this.fragmentClass = fragmentClass;
                this.args = args;
            }
        }

    }

}
