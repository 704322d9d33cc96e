package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the crash-report service's stand-in (see io.fabric.sdk.android.Fabric): an event. */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final String m_name;
    private final Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();

    AnswersEvent(String name) {
        m_name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        m_attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return m_name + " " + m_attributes;
    }
}
