/*
 * Wraps an InputStream and forwards each call to it, and on close also calls a Releasable so the
 * owner can free whatever backs the stream. When no stream is wrapped, as with the no-argument
 * constructor, it acts as an empty stream: read() returns -1 and the other methods fall back to
 * InputStream's defaults.
 */
package com.bytedance.frameworks.cache;

import com.bytedance.retrofit2.client.Releasable;

import java.io.IOException;
import java.io.InputStream;

public class WrappedInputStream extends InputStream {

    private InputStream stream;

    private Releasable releaser;

    public WrappedInputStream(InputStream stream, Releasable releaser) {
        this.stream = stream;
        this.releaser = releaser;
    }

    /**
     * Leaves stream and releaser null, so reads report end of stream and close releases nothing.
     */
    public WrappedInputStream() {
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (stream != null) {
            return stream.read(buffer);
        }
        // With no stream, InputStream's default calls the overridden three-argument read, which
        // falls through to read() and yields -1.
        return super.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (stream != null) {
            return stream.read(buffer, offset, count);
        }
        return super.read(buffer, offset, count);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (stream != null) {
            return stream.skip(byteCount);
        }
        return super.skip(byteCount);
    }

    @Override
    public int available() throws IOException {
        if (stream != null) {
            return stream.available();
        }
        return super.available();
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (stream != null) {
            stream.mark(readlimit);
        } else {
            super.mark(readlimit);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (stream != null) {
            stream.reset();
        } else {
            // InputStream's default reset throws IOException, matching markSupported being false
            // here.
            super.reset();
        }
    }

    @Override
    public boolean markSupported() {
        if (stream != null) {
            return stream.markSupported();
        }
        return super.markSupported();
    }

    @Override
    public int read() throws IOException {
        if (stream != null) {
            return stream.read();
        }
        // -1 signals end of stream, which also makes InputStream's default bulk reads return -1.
        return -1;
    }

    @Override
    public void close() throws IOException {
        // release runs only if closing the stream did not throw. Any Throwable from either step is
        // printed and not rethrown, so close then continues to super.close.
        try {
            if (stream != null) {
                stream.close();
            }
            if (releaser != null) {
                releaser.release();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        super.close();
    }

}
