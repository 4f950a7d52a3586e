/*
 * Stand-in for FFmpegKit's com.arthenica.ffmpegkit.ReturnCode (com.arthenica:ffmpeg-kit, not served), with only
 * what the app calls. ffmpeg's exit status; 0 is success.
 */
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }
}
