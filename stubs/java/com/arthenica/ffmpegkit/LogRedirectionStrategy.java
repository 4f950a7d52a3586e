/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.LogRedirectionStrategy (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. Only FFmpegKit's default strategy.
 */
package com.arthenica.ffmpegkit;

public enum LogRedirectionStrategy {
    PRINT_LOGS_WHEN_NO_CALLBACKS_DEFINED
}
