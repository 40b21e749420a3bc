package com.bytedance.retrofit2.c;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the vendor HTTP stack's response body: c_() opens it as a stream. */
public interface TypedInput {
    InputStream c_() throws IOException;
}
