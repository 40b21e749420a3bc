package com.edu.android.aikid.launch;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The device's media decoder behind Robolectric's MediaPlayer: it reads the media the app plays
 * (an http URL, streamed as the player does, or a file), takes the duration from the MP4 header
 * (mvhd) and reports the first frame rendered as playback starts. Media it cannot read or parse
 * fails setDataSource, as a stream the player cannot open does. Each source is read once.
 */
final class MediaDecoder {
    private MediaDecoder() {
    }

    static void install() {
        Map<DataSource, ShadowMediaPlayer.MediaInfo> decoded = new HashMap<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> decoded.computeIfAbsent(source, MediaDecoder::decode));
    }

    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration(read(location(source))), 0);
            // once per player: Robolectric's player can run an event of the same moment twice
            Set<MediaPlayer> rendered = Collections.newSetFromMap(new WeakHashMap<>());
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                if (rendered.add(player)) {
                    shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static String location(DataSource source) throws ReflectiveOperationException {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    private static byte[] read(String location) throws Exception {
        try (InputStream in = location.startsWith("http") ? new URL(location).openStream() : new FileInputStream(location)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Milliseconds, from the movie header box: version, flags, times, then timescale and duration. */
    private static int duration(byte[] mp4) {
        String text = new String(mp4, java.nio.charset.StandardCharsets.ISO_8859_1);
        int box = text.indexOf("mvhd");
        ByteBuffer header = ByteBuffer.wrap(mp4, box + 4, mp4.length - box - 4);
        boolean longTimes = header.get() == 1;
        header.position(header.position() + 3 + (longTimes ? 16 : 8));
        long timescale = header.getInt() & 0xffffffffL;
        long duration = longTimes ? header.getLong() : header.getInt() & 0xffffffffL;
        return (int) (duration * 1000 / timescale);
    }
}
