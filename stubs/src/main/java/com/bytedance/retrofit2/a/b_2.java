package com.bytedance.retrofit2.a;

/** Stand-in for the vendor HTTP stack's header: a() is the name, b() the value. */
public class b_2 {
    private final String name;
    private final String value;

    public b_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
