/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegSession (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. One ffmpeg run: its arguments, its callbacks and, once it has ended, its return code.
 */
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final String[] arguments;
    private final FFmpegSessionCompleteCallback completeCallback;
    private volatile ReturnCode returnCode;

    private FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
    }

    /** Logs and statistics are not reported by this stand-in (the app ignores them). */
    public static FFmpegSession create(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
            LogCallback logCallback, StatisticsCallback statisticsCallback,
            LogRedirectionStrategy logRedirectionStrategy) {
        return new FFmpegSession(arguments, completeCallback);
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    String[] getArguments() {
        return arguments;
    }

    void complete(ReturnCode code) {
        returnCode = code;
        if (completeCallback != null) {
            completeCallback.apply(this);
        }
    }
}
