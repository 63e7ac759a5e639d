package net.bravazo.technews;

import static net.bravazo.technews.StartTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void liveTabShowsTheEventHistoryFromParse() throws Exception {
        Servers.content();
        Servers.parse();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.livePostList);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
    }
}
