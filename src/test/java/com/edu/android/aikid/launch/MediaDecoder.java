package com.edu.android.aikid.launch;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's media decoder behind Robolectric's MediaPlayer: it reads the media the app plays
 * (an http URL, streamed as the player does, a file or a raw resource), takes the duration from
 * the MP4 header (mvhd) or the WAV header and reports the first frame rendered as playback starts. Media it cannot read or parse
 * fails setDataSource, as a stream the player cannot open does. Each source is read once; each
 * opening is listed ({@link #opened}).
 */
public final class MediaDecoder {
    private static final List<String> opened = new CopyOnWriteArrayList<>();

    private MediaDecoder() {
    }

    static void install() {
        // A new cache for each install: each source is decoded once per run, but every opening is
        // still listed.
        Map<DataSource, ShadowMediaPlayer.MediaInfo> decoded = new HashMap<>();
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                opened.add(location(source));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // When decode returns null, computeIfAbsent stores nothing, so a source that failed is
            // read again on its next opening.
            return decoded.computeIfAbsent(source, MediaDecoder::decode);
        });
    }

    /** The media the players opened, in order (a URL, a file path, android.resource://package/id). */
    public static List<String> opened() {
        return opened;
    }

    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            byte[] media = read(location(source));
            // Taken as WAV when it is longer than a 44-byte header and has 'R' at 0 and 'W' at 8
            // (RIFF…WAVE); anything else is parsed as MP4. The 0 is the preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(media.length > 44 && media[0] == 'R' && media[8] == 'W' ? wavDuration(media) : duration(media), 0);
            // once per player: Robolectric's player can run an event of the same moment twice
            Set<MediaPlayer> rendered = Collections.newSetFromMap(new WeakHashMap<>());
            // One millisecond into playback.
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
        // The location lives in DataSource's private field.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    private static byte[] read(String location) throws Exception {
        String resource = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        try (InputStream in = location.startsWith(resource)
                ? RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(location.substring(resource.length())))
                : location.contains("://") ? new URL(location).openStream() : new FileInputStream(location)) {
            return in.readAllBytes();
        }
    }

    /** Milliseconds, from the WAV header's byte rate and the size of its data chunk. */
    private static int wavDuration(byte[] wav) {
        ByteBuffer header = ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Chunks begin after the 12-byte RIFF header. Each is a 4-byte id and a 4-byte size, then
        // size bytes. Without a data chunk, the read runs past the end and throws.
        int at = 12;
        while (header.getInt(at) != 0x61746164) {   // "data"
            at += 8 + header.getInt(at + 4);
        }
        // The byte rate is read at offset 28, where the fmt chunk comes first. 1000L keeps size ×
        // 1000 in long. Example: data size 88200 at 44100 bytes/s → 2000 ms.
        return (int) (header.getInt(at + 4) * 1000L / header.getInt(28));
    }

    /** Milliseconds, from the movie header box: version, flags, times, then timescale and duration. */
    private static int duration(byte[] mp4) {
        String text = new String(mp4, java.nio.charset.StandardCharsets.ISO_8859_1);
        int box = text.indexOf("mvhd");
        // The first "mvhd" bytes in the file. ByteBuffer reads big-endian by default, as MP4 is.
        ByteBuffer header = ByteBuffer.wrap(mp4, box + 4, mp4.length - box - 4);
        boolean longTimes = header.get() == 1;
        // Skips 3 flag bytes plus the creation and modification times: 8 bytes each in version 1,
        // 4 bytes each in version 0.
        header.position(header.position() + 3 + (longTimes ? 16 : 8));
        long timescale = header.getInt() & 0xffffffffL;
        long duration = longTimes ? header.getLong() : header.getInt() & 0xffffffffL;
        // Example: timescale 90000 and duration 900000 → 10000 ms.
        return (int) (duration * 1000 / timescale);
    }
}
