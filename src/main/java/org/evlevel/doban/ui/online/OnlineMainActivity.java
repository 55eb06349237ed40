/*
 * Hosts the online section by swapping the home, rooms, videos and manage-rooms fragments inside
 * frameLayout in response to the bottom navigation and the top menu. currentPage records which one
 * is shown, so back can step from manage to rooms, from the other pages to home, and from home out
 * of the activity. At start it also places a web view fragment, loaded with the login URL, in a
 * separate hidden container. Every swap is committed with commitAllowingStateLoss, which does not
 * throw if the activity state was already saved.
 */
package org.evlevel.doban.ui.online;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;

import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.webview.HiddenWebViewFragment;

public class OnlineMainActivity extends BaseActivity {
    final String LOGTAG = "OnlineMainActivity";
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * The three tab fragments are created once and reused on every switch. ManageRoomsFragment, by
     * contrast, is created anew each time it is chosen.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private RoomsFragment roomsFragment = new RoomsFragment();
    private VideosFragment videosFragment = new VideosFragment();
    /**
     * Page codes: 0 home, 1 rooms, 2 videos, 4 manage. The lecture item leaves the value
     * unchanged.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        // The home fragment is tagged "home", which is the tag goBack looks up to decide whether
        // to finish.
        transaction.replace(R.id.frameLayout, homeFragment, "home").commitAllowingStateLoss();

        String loginUrl = "https://app.dojang.example/api/online/login";
        // The login page is loaded in its own fragment in hiddenLayout, apart from the visible
        // frameLayout.
        HiddenWebViewFragment hiddenWebViewFragment = HiddenWebViewFragment.newInstance(loginUrl);

        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.hiddenLayout, hiddenWebViewFragment).commitAllowingStateLoss();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.OnlineActionBar1)));

        BottomNavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setOnNavigationItemSelectedListener(new ItemSelectedListener());
        navigationView.setItemIconTintList(null);
    }

    @Override
    public void onBackPressed() {
        Log.e(LOGTAG, "onBackPressed");
        goBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_top, menu);
        // Clearing the menu right after inflating it leaves none of the online_top entries in it,
        // while returning true still lets the menu be shown.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final HashMap<String, Integer> mapKey = new HashMap<>();
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow goes through the same goBack logic as the system back key.
                goBack();
                break;
            case R.id.manage:
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameLayout, new ManageRoomsFragment(), "manage").commitAllowingStateLoss();
                currentPage = 4;
                break;
        }

        return true;
    }

    public void goBack() {
        Log.e(LOGTAG, "current : " + currentPage);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
        // When the home fragment is the one on screen, back closes the activity.
        if (fragment != null && fragment.isVisible()) {
            finish();
        }

        transaction = fragmentManager.beginTransaction();
        // Example trace: from manage (4), back shows rooms and sets the page to 1. A second back
        // shows home but leaves currentPage at 1. A third back then finds home visible and
        // finishes the activity.
        if (currentPage == 4) {
            transaction.replace(R.id.frameLayout, roomsFragment, "rooms").commitAllowingStateLoss();
            currentPage = 1;
        } else {
            if (currentPage != 0) {
                transaction.replace(R.id.frameLayout, homeFragment, "home").commitAllowingStateLoss();
            } else {
                finish();
            }
        }
    }

    class ItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            transaction = fragmentManager.beginTransaction();

            switch (item.getItemId()){
                case R.id.online_bottom_rooms:
                    transaction.replace(R.id.frameLayout, roomsFragment, "rooms").commitAllowingStateLoss();
                    currentPage = 1;
                    break;
                case R.id.online_bottom_videos:
                    // The category is reset to 0 every time the videos tab is chosen, before the
                    // fragment is shown.
                    videosFragment.setCategory(0);
                    transaction.replace(R.id.frameLayout, videosFragment, "videos").commitAllowingStateLoss();
                    currentPage = 2;
                    break;
                case R.id.online_bottom_lecture:
                    // The lessons site opens in another app through ACTION_VIEW, so the current
                    // fragment and currentPage stay as they were.
                    Intent intentLiveLecture = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lessons.dojang.example/"));
                    startActivity(intentLiveLecture);
                    break;
            }

            // Returning true for every item lets the bottom bar mark the tapped item as selected.
            return true;
        }
    }
}
