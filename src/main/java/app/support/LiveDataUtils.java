/*
 * Passes only the next value a LiveData delivers to the given observer and then stops observing,
 * with no lifecycle owner needed.
 */
package app.support;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtils {
    public static <T> void observeOnce(final LiveData<T> liveData, final Observer<T> observer) {
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Unregistered before forwarding, so a value set from inside the callback does not
                // reach it again.
                liveData.removeObserver(this);
                observer.onChanged(t);
            }
        });
    }
}
