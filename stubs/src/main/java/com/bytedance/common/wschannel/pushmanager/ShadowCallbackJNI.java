package com.bytedance.common.wschannel.pushmanager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stand-in for the callback half of the native long connection, libPushManager (see
 * {@link ShadowPJNI}, whose handle table it shares): the JNI entry points in {@link CallbackJNI}.
 * A native Callee calls its Java director (held weakly, as the native one is); a received frame
 * is a CallbackObject, handed to each observer inside a CallbackObjectPointerWrapper and freed
 * after. The base Callee's own callbacks do nothing.
 */
@Implements(className = "com.bytedance.common.wschannel.pushmanager.CallbackJNI", isInAndroidSdk = false)
public class ShadowCallbackJNI {
    /** A native Callee: its Java director. */
    static class NativeCallee {
        WeakReference<Callee> director = new WeakReference<>(null);
    }

    static Callee director(long callee) {
        NativeCallee target = ShadowPJNI.get(callee);
        return target == null ? null : target.director.get();
    }

    /** Hands a received frame to every observer of the manager's callbacks. */
    static void deliver(ShadowPJNI.Manager manager, byte[] frame) {
        long object = ShadowPJNI.put(frame);
        long wrapper = ShadowPJNI.put(object);
        List<Long> observers = ShadowPJNI.get(manager.callbackManager);
        for (long callee : observers == null ? java.util.Collections.<Long>emptyList() : observers) {
            Callee target = director(callee);
            if (target != null) {
                CallbackJNI.SwigDirector_Callee_onCallback(target, wrapper);
            }
        }
        ShadowPJNI.objects.remove(wrapper);
        ShadowPJNI.objects.remove(object);
    }

    @Implementation
    protected static void swig_module_init() {
    }

    @Implementation
    protected static long new_Callee() {
        return ShadowPJNI.put(new NativeCallee());
    }

    @Implementation
    protected static void Callee_director_connect(Callee obj, long cptr, boolean memOwn, boolean weakGlobal) {
        ShadowPJNI.<NativeCallee>get(cptr).director = new WeakReference<>(obj);
    }

    @Implementation
    protected static void delete_Callee(long ptr) {
        ShadowPJNI.objects.remove(ptr);
    }

    @Implementation
    protected static void CallbackManager_addObserver(long ptr, CallbackManager self, long calleePtr, Callee callee) {
        ShadowPJNI.<List<Long>>get(ptr).add(calleePtr);
    }

    @Implementation
    protected static void CallbackManager_removeObserver(long ptr, CallbackManager self, long calleePtr, Callee callee) {
        List<Long> observers = ShadowPJNI.get(ptr);
        if (observers != null) {
            observers.remove(Long.valueOf(calleePtr));
        }
    }

    @Implementation
    protected static long CallbackObjectPointerWrapper_getPtr(long ptr, CallbackObjectPointerWrapper self) {
        Long object = ShadowPJNI.get(ptr);
        return object == null ? 0 : object;
    }

    @Implementation
    protected static byte[] CallbackObject_payload(long ptr, CallbackObject self) {
        return ShadowPJNI.get(ptr);
    }

    @Implementation
    protected static void delete_CallbackObject(long ptr) {
        ShadowPJNI.objects.remove(ptr);
    }

    @Implementation
    protected static void Callee_onCallbackSwigExplicitCallee(long ptr, Callee self, long wrapperPtr, CallbackObjectPointerWrapper wrapper) {
    }

    @Implementation
    protected static void Callee_onConnectionErrorSwigExplicitCallee(long ptr, Callee self, int state, String url, String error) {
    }

    @Implementation
    protected static void Callee_onConnectionStateChangedSwigExplicitCallee(long ptr, Callee self, int state, String url) {
    }
}
