/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.LogCallback (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. The stand-in reports no log lines.
 */
package com.arthenica.ffmpegkit;

public interface LogCallback {

    void apply(Log log);
}
