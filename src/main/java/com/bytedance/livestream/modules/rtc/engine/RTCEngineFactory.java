/*
 * Single process-wide factory, created eagerly when the class loads and reached through
 * getInstance, that maps an RTCEngineImplType to an Engine. getRTCEngine delegates to
 * getRTCEngineImpl, where a switch on the type selects the implementation; a null type makes that
 * switch throw NullPointerException.
 */
package com.bytedance.livestream.modules.rtc.engine;

import com.bytedance.livestream.modules.rtc.engine.interfaces.Engine;

public class RTCEngineFactory {
    private static RTCEngineFactory instance = new RTCEngineFactory();

    private RTCEngineFactory(){

    }

    public static RTCEngineFactory getInstance() {
        return instance;
    }

    public Engine getRTCEngine(RTCEngineImplType type) {
        return getRTCEngineImpl(type);
    }

    protected Engine getRTCEngineImpl(RTCEngineImplType type){
        Engine engine = null;
        switch (type){
            case AGARO:
                break;
            default:
                break;
        }

        return engine;
    }
}
