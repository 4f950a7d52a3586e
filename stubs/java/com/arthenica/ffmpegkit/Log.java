/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.Log (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. Only the type of LogCallback's argument.
 */
package com.arthenica.ffmpegkit;

public class Log {
}
