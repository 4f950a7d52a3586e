/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegKitConfig (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. A session's command line goes, unchanged, to Debian's /usr/bin/ffmpeg.
 */
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKitConfig {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final ExecutorService asyncExecutor = Executors.newFixedThreadPool(2);

    public static LogRedirectionStrategy getLogRedirectionStrategy() {
        return LogRedirectionStrategy.PRINT_LOGS_WHEN_NO_CALLBACKS_DEFINED;
    }

    /** Runs ffmpeg with the session's arguments on a background thread, then calls its complete callback. */
    public static void asyncFFmpegExecute(FFmpegSession session) {
        asyncExecutor.submit(() -> {
            List<String> command = new ArrayList<>();
            command.add(FFMPEG);
            command.addAll(Arrays.asList(session.getArguments()));
            int code;
            try {
                Process process = new ProcessBuilder(command)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start();
                code = process.waitFor();
            } catch (IOException e) {
                code = 1;
            } catch (InterruptedException e) {
                code = 255;
                Thread.currentThread().interrupt();
            }
            session.complete(new ReturnCode(code));
        });
    }
}
