package net.lanlemex.viewer.ui.journal.elements.video;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes the close of the full-screen video activity on to the inline players that opened it.
 * Observers are held weakly, so a player of a destroyed page is not kept alive.
 */
public class FullScreenObservable {

    private static FullScreenObservable instance;

    private final List<WeakReference<IFullScreenObserver>> observers = new ArrayList<WeakReference<IFullScreenObserver>>();

    public static synchronized FullScreenObservable getInstance() {
        if (instance == null) {
            instance = new FullScreenObservable();
        }
        return instance;
    }

    public void addObserver(IFullScreenObserver observer) {
        observers.add(new WeakReference<IFullScreenObserver>(observer));
    }

    public void clearObservers() {
        observers.clear();
    }

    public void notifyActivityClosed() {
        for (WeakReference<IFullScreenObserver> reference : new ArrayList<WeakReference<IFullScreenObserver>>(observers)) {
            IFullScreenObserver observer = reference.get();
            if (observer != null) {
                observer.onActivityClosed();
            }
        }
    }
}
