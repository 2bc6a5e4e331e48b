/*
 * A fragment base that tells registered LifeCycleListener objects about onCreate, onStart, onStop
 * and onDestroy, each time after the superclass call. It also supplies the image editor layout and
 * takes no action when connectivity changes.
 */
package com.talrabex.price.fragments;

import android.os.Bundle;

import com.talrabex.price.R;

import java.util.ArrayList;

public class MonitoredFragment extends AbstractFragment {
    public interface LifeCycleListener {
        public void onFragmentCreated(MonitoredFragment fragment);

        public void onFragmentDestroyed(MonitoredFragment fragment);

        public void onFragmentPaused(MonitoredFragment fragment);

        public void onFragmentResumed(MonitoredFragment fragment);

        public void onFragmentStarted(MonitoredFragment fragment);

        public void onFragmentStopped(MonitoredFragment fragment);
    }

    /**
     * No-op implementation, so a listener overrides only the events it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener {
        @Override
        public void onFragmentCreated(MonitoredFragment fragment) {
        }

        @Override
        public void onFragmentDestroyed(MonitoredFragment fragment) {
        }

        @Override
        public void onFragmentPaused(MonitoredFragment fragment) {
        }

        @Override
        public void onFragmentResumed(MonitoredFragment fragment) {
        }

        @Override
        public void onFragmentStarted(MonitoredFragment fragment) {
        }

        @Override
        public void onFragmentStopped(MonitoredFragment fragment) {
        }
    }

    /**
     * Listeners are notified in registration order; adding or removing one inside a callback
     * during a loop would throw ConcurrentModificationException.
     */
    private final ArrayList<LifeCycleListener> listeners =
            new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        // A listener already present, by equals, is not added again, so it is notified once per
        // event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifeCycleListener listener : listeners) {
            listener.onFragmentCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : listeners) {
            listener.onFragmentDestroyed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (LifeCycleListener listener : listeners) {
            listener.onFragmentStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifeCycleListener listener : listeners) {
            listener.onFragmentStopped(this);
        }
    }

    @Override
    public void runActionChangeStatusInternet(boolean isCurrentDeviceOnline) {
    }

    @Override
    public int getLayoutFragmentResources() {
        return R.layout.fragment_image_editor;
    }
}
