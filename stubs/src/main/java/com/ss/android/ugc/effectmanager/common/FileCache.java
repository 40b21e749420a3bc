package com.ss.android.ugc.effectmanager.common;

import com.ss.android.ugc.effectmanager.common.interfaces.ICache;
import com.ss.android.ugc.effectmanager.common.utils.EffectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the effect platform SDK's cache: a key is a file (a channel's JSON) or folder (an
 * unzipped effect, by its id) in the effect folder.
 */
public class FileCache implements ICache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    @Override
    public InputStream queryToStream(String key) {
        try {
            return new FileInputStream(new File(dir, key));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean has(String key) {
        return new File(dir, key).exists();
    }

    @Override
    public void save(String key, InputStream in) throws IOException {
        EffectUtils.writeStreamToFile(in, new File(dir, key).getPath());
    }
}
