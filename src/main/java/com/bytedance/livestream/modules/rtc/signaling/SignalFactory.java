package com.bytedance.livestream.modules.rtc.signaling;

import com.bytedance.livestream.modules.rtc.signaling.interfaces.ISignalInterface;

/**
 * Creates an object that implements a Signal module.
 * No implementation is available yet, so null is returned for every type.
 */
public class SignalFactory {

    /**
     * Eager singleton, created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static SignalFactory instance = new SignalFactory();

    private SignalFactory() {
    }

    public static SignalFactory getInstance() {
        return instance;
    }

    public ISignalInterface getSignalImpl(SignalImplType type) {
        return getSpecificImpl(type);
    }

    /**
     * The switch has only a default branch, so this always returns null for every type. Callers of
     * getSignalImpl must handle null.
     */
    protected ISignalInterface getSpecificImpl(SignalImplType type) {

        switch (type) {
            default:
                return null;
        }
    }
};
