/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.Statistics (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. Only the type of StatisticsCallback's argument.
 */
package com.arthenica.ffmpegkit;

public class Statistics {
}
