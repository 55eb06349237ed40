/*
 * Robolectric tests of the Pager picture books and the ImageViewActivity a tapped page opens, with
 * CATEGORY "0" for hanggong-do and "1" for gyeongrak-do. NATIVE graphics mode decodes the asset
 * PNGs into real pixels. This lets the tests match a page to its asset by the colour of its
 * top-left pixel. tapPage selects a tab, finds the page fragment by its pager tag, checks its
 * image and taps it. It then builds the viewer from the queued intent. fling sends a quick touch
 * gesture so the tests can see whether the viewer moves to the next or previous image.
 */
package org.evlevel.doban;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import org.evlevel.doban.ui.pager.ImageViewActivity;
import org.evlevel.doban.ui.pager.Pager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture books, opened the way MainFragment opens them (CATEGORY "0" or "1"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest {

    private static Pager open(String category) {
        Intent it = new Intent(ApplicationLoader.applicationContext, Pager.class).putExtra("CATEGORY", category);
        // setup() runs the Pager through create, start and resume, so its tabs exist when this
        // returns.
        return Robolectric.buildActivity(Pager.class, it).setup().get();
    }

    private static TabLayout tabs(Pager pager) {
        return pager.findViewById(R.id.tabs);
    }

    /** Selects the tab and taps its page; returns the viewer the tap started. */
    private static ImageViewActivity tapPage(Pager pager, int position, String path, String asset) throws Exception {
        // Selecting a tab only schedules the page change, so the main looper is idled before the
        // page's fragment is looked up.
        tabs(pager).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        // The page's first child is expected to be its ImageView, showing the asset for that
        // position.
        assertEquals(colour(asset), shown((ImageView) ((ViewGroup) page).getChildAt(0)));
        page.performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        // The viewer receives the book's folder in "PATH", such as "hanggong", rather than the
        // image's file name.
        assertEquals(path, next.getStringExtra("PATH"));
        return Robolectric.buildActivity(ImageViewActivity.class, next).setup().get();
    }

    private static int colour(String asset) throws Exception {
        // Pages are compared by one pixel, the top-left, so two assets that share that colour
        // would read as equal.
        return BitmapFactory.decodeStream(ApplicationLoader.applicationContext.getAssets().open(asset)).getPixel(0, 0);
    }

    private static int shown(ImageView view) {
        // This only works when the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** A quick horizontal swipe on the viewer's image. */
    private static void fling(ImageView view, float fromX, float toX) {
        // The three events are 10 ms apart. Going 250 to 50 moves 200 px left in 20 ms, which the
        // tests treat as a fling to the next image; 50 to 250 goes back.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void guestSeesTwoHanggongPagesAndAllGyeongrakPagesWithFling() throws Exception {
        Pager pager = open("0");
        assertEquals(pager.getString(R.string.hanggongdo), pager.getSupportActionBar().getTitle());
        // As a guest, hanggong-do shows only 2 tabs, and the second is labelled "Hanggong 12".
        assertEquals(2, tabs(pager).getTabCount());
        assertEquals("Hanggong 12", tabs(pager).getTabAt(1).getText());
        ImageView image = tapPage(pager, 1, "hanggong", "hanggong/12.png").findViewById(R.id.image);
        assertEquals(colour("hanggong/12.png"), shown(image));
        fling(image, 250, 50);   // swiping is off for a guest's hanggong-do
        assertEquals(colour("hanggong/12.png"), shown(image));

        pager = open("1");
        assertEquals(pager.getString(R.string.gyeongrakdo), pager.getSupportActionBar().getTitle());
        // Gyeongrak-do shows all 3 of its pages to a guest.
        assertEquals(3, tabs(pager).getTabCount());
        image = tapPage(pager, 0, "gyeongrak", "gyeongrak/01.png").findViewById(R.id.image);
        assertEquals(colour("gyeongrak/01.png"), shown(image));
        fling(image, 250, 50);
        assertEquals(colour("gyeongrak/02.png"), shown(image));
        // From 02, the first backward fling returns to 01, and the second wraps around to 03.
        fling(image, 50, 250);
        fling(image, 50, 250);   // back past the first wraps to the last
        assertEquals(colour("gyeongrak/03.png"), shown(image));
    }

    @Test
    public void memberSeesEveryHanggongPage() throws Exception {
        TestSupport.login();
        Pager pager = open("0");
        // A logged-in member sees all 12 hanggong-do tabs.
        assertEquals(12, tabs(pager).getTabCount());
        // Position 4 is the fifth page, 05.png, and a forward fling moves on to 06.png.
        ImageView image = tapPage(pager, 4, "hanggong", "hanggong/05.png").findViewById(R.id.image);
        fling(image, 250, 50);
        assertEquals(colour("hanggong/06.png"), shown(image));
    }
}
