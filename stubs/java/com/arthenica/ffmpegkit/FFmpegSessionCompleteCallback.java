/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. Called once a session's ffmpeg run has ended.
 */
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {

    void apply(FFmpegSession session);
}
