package com.bytedance.retrofit2.c;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the vendor HTTP stack's request body: b() is its length, a(out) writes it. */
public interface g {
    long b();

    void a(OutputStream out) throws IOException;
}
