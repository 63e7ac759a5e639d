/*
 * Checks the cold start. LauncherActivity forwards to MainActivity and finishes, and MainActivity
 * opens on the News tab with its list filled from the content server. The test then prints every
 * visible text on screen and saves a PNG of the window. The class also holds waitFor, the polling
 * helper the other tests share.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Asks check up to 100 times, 100 ms apart, about ten seconds in all. Any non-null value other
     * than Boolean false is returned at once, so one helper serves both yes-or-no conditions and
     * fetching an object. On time-out it returns null, which makes assertTrue(waitFor(...)) throw
     * rather than pass.
     */
    static <T> T waitFor(java.util.function.Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Idling first lets callbacks posted to the main thread, such as network results, run
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void launcherOpensMainOnNewsTabFilledFromTheContentServer() throws Exception {
        Servers.content();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        ViewPager pager = main.get().findViewById(R.id.mainViewPager);
        assertEquals("News", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        RecyclerView list = main.get().findViewById(R.id.news_list_recyclerview);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Measured and laid out by hand so that the first row exists as a child view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = list.getChildAt(0).findViewById(R.id.news_list_title);
        assertEquals("Open Source Licence Debate Heats Up", title.getText().toString());

        // What the start shows: its visible text on standard output and a picture of the screen.
        View screen = main.get().getWindow().getDecorView();
        printText(screen);
        // Drawing into a bitmap gives real pixels only because the class runs in native graphics
        // mode.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printText(View view) {
        // A view with no visible area on screen is skipped together with its whole subtree.
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("[screen] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
    }
}
