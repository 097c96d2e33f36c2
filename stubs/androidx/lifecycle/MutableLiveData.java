// Stand-in for AndroidX's MutableLiveData: j sets and tells, f observes while the owner lives, d gets.
package androidx.lifecycle;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MutableLiveData<T> {

    private final Map<Observer<T>, Activity> observers = new LinkedHashMap<>();
    private T value;

    public void j(T value) {
        this.value = value;
        for (Iterator<Map.Entry<Observer<T>, Activity>> it = observers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Observer<T>, Activity> entry = it.next();
            if (entry.getValue().isDestroyed()) {
                it.remove();
            } else {
                // Notifies any owner that is not destroyed, whereas AndroidX notifies only owners
                // that are at least STARTED.
                entry.getKey().onChanged(value);
            }
        }
    }

    public void f(Activity owner, Observer<T> observer) {
        observers.put(observer, owner);
        if (value != null) {
            observer.onChanged(value);
        }
    }

    public T d() {
        return value;
    }
}
