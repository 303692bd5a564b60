package app.support;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtils {
    public static <T> void observeOnce(final LiveData<T> liveData, final Observer<T> observer) {
        liveData.h(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                liveData.l(this);
                observer.onChanged(t);
            }
        });
    }
}
