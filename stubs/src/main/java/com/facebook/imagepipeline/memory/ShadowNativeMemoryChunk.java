package com.facebook.imagepipeline.memory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the memory of Fresco's native library (libimagepipeline), where the image pipeline
 * keeps the bytes of the images it fetches: the host loads it as a Robolectric shadow of the native
 * methods of NativeMemoryChunk, listed in robolectric.properties. Each allocation is a Java array
 * at an address of its own; an address inside it (base plus offset) reaches its bytes.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final ConcurrentSkipListMap<Long, byte[]> blocks = new ConcurrentSkipListMap<>();
    private static final AtomicLong next = new AtomicLong(0x1000);

    /**
     * Copies and reads outside a block throw here, where the native library's memory access checks
     * no bounds.
     */
    private static Map.Entry<Long, byte[]> block(long address) {
        return blocks.floorEntry(address);
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = next.getAndAdd(size + 16L);
        blocks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        blocks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(from);
        System.arraycopy(block.getValue(), (int) (from - block.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(to);
        System.arraycopy(from, offset, block.getValue(), (int) (to - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = block(from);
        Map.Entry<Long, byte[]> target = block(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = block(address);
        return block.getValue()[(int) (address - block.getKey())];
    }
}
