/*
 * Table from service interface to the fully qualified name of its implementing class, filled when
 * the class loads. ModuleRouter reads it only after b_2.a returns null and loads the named class
 * by reflection, so each named class must exist at run time and have an accessible no-argument
 * constructor, or getService returns null. ActivityProvider has no entry.
 */
package com.edu.android.common.depend.impl;

import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.FeedBackDepend;
import com.edu.android.common.depend.api.MediaDepend;
import com.edu.android.common.depend.api.PlayerService;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.depend.api.TeachDepend;

import java.util.HashMap;

public class DependRegistry {
    public static HashMap<Class, String> implementations;

    static {
        implementations = new HashMap<>();
        implementations.put(TeachDepend.class, "com.edu.android.aikid.teach.TeachDependImpl");
        implementations.put(ShopService.class, "com.edu.android.aikid.mine.MineDependImpl");
        implementations.put(FeedBackDepend.class, "com.edu.android.aikid.feedback.FeedBackDependImpl");
        implementations.put(PlayerService.class, "com.edu.android.aikid.update.UpdateDependImpl");
        implementations.put(AccountDepend.class, "com.edu.android.aikid.account.AccountDependImpl");
        implementations.put(MediaDepend.class, "com.edu.android.aikid.media.MediaDependImpl");
    }

}
