package org.evlevel.doban;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.evlevel.doban.handler.ExitHandler;
import org.evlevel.doban.ui.fragment.MainFragment;

/**
 * Hosts the app's fragments in R.id.content_main, the home screen (MainFragment) first.
 */
public class MainActivity extends AppCompatActivity {
    private ExitHandler exitHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        exitHandler = new ExitHandler(this);
        if (savedInstanceState == null) {
            // The home screen comes first; it is not on the back stack, so back from it exits.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, new MainFragment())
                    .commit();
        }
    }

    /**
     * Replaces the content; back returns to the earlier screen.
     */
    public void switchContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            exitHandler.onBackPressed();
        }
    }
}
