package scroll;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EndlessScrollListenerTest {

    private int lastVisible;
    private int total;
    private int loads;

    @Test
    public void asksOncePerPageAndStopsWhenNothingIsAdded() {
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }

            @Override
            public int getItemCount() {
                return total;
            }
        };
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore() {
                loads++;
            }
        };
        total = 22;
        listener.setItemCount(20);
        lastVisible = 10;
        listener.onScrolled(null, 0, 10);
        assertEquals(0, loads);

        lastVisible = 18;
        listener.onScrolled(null, 0, 10);
        listener.onScrolled(null, 0, 10);
        assertEquals(1, loads);

        // The page arrived: the next approach to the end asks again.
        listener.setItemCount(40);
        total = 42;
        lastVisible = 39;
        listener.onScrolled(null, 0, 10);
        assertEquals(2, loads);

        // That page added nothing: no more asking, until the list starts over.
        listener.setItemCount(40);
        listener.onScrolled(null, 0, 10);
        assertEquals(2, loads);
        listener.reset();
        listener.setItemCount(20);
        lastVisible = 18;
        total = 22;
        listener.onScrolled(null, 0, 10);
        assertEquals(3, loads);
    }
}
