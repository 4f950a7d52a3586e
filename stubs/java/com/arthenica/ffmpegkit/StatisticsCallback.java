/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.StatisticsCallback (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. The stand-in reports no statistics.
 */
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {

    void apply(Statistics statistics);
}
