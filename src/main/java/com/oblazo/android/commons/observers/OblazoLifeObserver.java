/*
 * Records the app's lifecycle state in preferences while registered as a lifecycle observer.
 * ON_CREATE, ON_START, ON_STOP and ON_DESTROY map to CREATE, FOREGROUND, BACKGROUND and DESTROY
 * through CorePreferenceUtils.setObserverState, and each transition is logged. Other lifecycle
 * events are not handled. All handlers share the constructor's context; when it is null, the
 * create, stop and destroy handlers only log.
 */
package com.oblazo.android.commons.observers;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.oblazo.android.commons.models.ObserverState;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OblazoLifeObserver implements LifecycleObserver {
    /**
     * May be null; each handler checks it before storing a state.
     */
    @Nullable
    private final Context context;
    @NotNull
    private final Log log;

    @Nullable
    public final Context getContext() {
        return this.context;
    }

    @OnLifecycleEvent(
            Lifecycle.Event.ON_STOP
    )
    public final void onEnterBackground() {
        log.d("app is on background").writeLog();
        if(context!=null)
            CorePreferenceUtils.setObserverState(context, ObserverState.BACKGROUND);
    }

    @OnLifecycleEvent(
            Lifecycle.Event.ON_CREATE
    )
    public final void onEnterCreate() {
        log.d("app is on create").writeLog();
        if(context!=null){
            CorePreferenceUtils.setObserverState(context, ObserverState.CREATE);
        }
    }

    @OnLifecycleEvent(
            Lifecycle.Event.ON_DESTROY
    )
    public final void onEnterDestroy() {
        log.d("app is on destroy").writeLog();
        if(context!=null)
            CorePreferenceUtils.setObserverState(context, ObserverState.DESTROY);
    }

    @OnLifecycleEvent(
            Lifecycle.Event.ON_START
    )
    public final void onEnterForeground() {
        log.d("app is on foreground").writeLog();
        if(context!=null)
            CorePreferenceUtils.setObserverState(context, ObserverState.FOREGROUND);
        else{
            log.d("there is no context").writeLog();
            // Unlike the other handlers, a missing context here still reaches the preference
            // store, passing null with BACKGROUND rather than FOREGROUND.
            CorePreferenceUtils.setObserverState(null, ObserverState.BACKGROUND);
        }
    }

    public OblazoLifeObserver(@Nullable Context context) {
        this.context = context;
        this.log = new Log("OblazoLifeObserver");
    }
}
