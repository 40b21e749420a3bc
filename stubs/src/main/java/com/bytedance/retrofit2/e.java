package com.bytedance.retrofit2;

/** Stand-in for the vendor HTTP stack's callback: a(call, response) or a(call, failure). */
public interface e<T> {
    void a(b_2<T> call, u<T> response);

    void a(b_2<T> call, Throwable failure);
}
