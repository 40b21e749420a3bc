package com.bytedance.article.common.network;

import com.bytedance.retrofit2.b_2;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's generic HTTP API, as made by com.bytedance.ttnet.e.d: a GET of a path
 * (with its query) under the base url, or a POST of form fields to it, answered with the body as text.
 * maxLength caps the body read (-1: no cap); addCommonParams is accepted and has no effect.
 */
public interface ICommonApi {
    b_2<String> get(int maxLength, String path, List<com.bytedance.retrofit2.a.b_2> headers, boolean addCommonParams);

    b_2<String> postForm(int maxLength, String path, Map<String, String> fields, List<com.bytedance.retrofit2.a.b_2> headers, boolean addCommonParams);
}
