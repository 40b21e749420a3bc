package com.edu.android.aikid.feedback;

import com.edu.android.common.depend.api.FeedBackDepend;

/**
 * The feedback module's service, as DependRegistry names it. FeedBackDepend has no methods: the
 * feedback screens open through their route, //setting/feedback.
 */
public class FeedBackDependImpl implements FeedBackDepend {
}
