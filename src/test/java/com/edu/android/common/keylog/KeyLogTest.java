package com.edu.android.common.keylog;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

/** The key log as the app's start sets it up, written as the class writes its key lines. */
@RunWith(AppTestRunner.class)
public class KeyLogTest {
    @Test
    public void keyLinesGoToTheKeyLogFileInTheLogStoresFormatAndToLogcatAtTheirLevel() throws Exception {
        KeyLogUtil.logWithTag("Command", "HaveClassFragment_onActivityCreated = 1000");
        KeyLogUtil.logWithTag("Command", "HaveClassFragment_onResume = Permission Closed", 2);

        File file = new File(Host.app().getFilesDir(), "keylog/key.log");
        assertEquals("HaveClassFragment_onActivityCreated = 1000\nHaveClassFragment_onResume = Permission Closed\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(java.util.List.of(Log.DEBUG + " HaveClassFragment_onActivityCreated = 1000",
                        Log.WARN + " HaveClassFragment_onResume = Permission Closed"),
                ShadowLog.getLogsForTag("Command").stream().map(item -> item.type + " " + item.msg).collect(Collectors.toList()));
    }
}
