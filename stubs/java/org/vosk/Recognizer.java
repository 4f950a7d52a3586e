/*
 * Stand-in for Vosk's org.vosk.Recognizer (com.alphacephei:vosk), which cannot be had here. Only what the
 * app calls: the constructor, acceptWaveForm for 16-bit samples (as shorts or little-endian bytes) and the
 * three results, as Vosk's JSON ({"text": ...}, {"partial": ...}).
 *
 * Audio is cut into utterances by its loudness in 10 ms frames: an utterance ends after half a second of
 * quiet that follows speech (or after 30 s). acceptWaveForm returns true when one has ended; its words come
 * from Debian's pocketsphinx (pocketsphinx_continuous with pocketsphinx-en-us), after Debian's ffmpeg has
 * made the samples a 16 kHz 16-bit mono WAV file. Partial results are not decoded (an empty "partial").
 */
package org.vosk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class Recognizer {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String POCKETSPHINX = "/usr/bin/pocketsphinx_continuous";
    private static final String EN_US = "/usr/share/pocketsphinx/model/en-us/";
    /** RMS of a 10 ms frame, out of 32768, above which the frame counts as speech. */
    private static final double SPEECH_LEVEL = 500;
    private static final int END_FRAMES = 50;
    private static final int LEAD_FRAMES = 30;
    private static final int MAX_FRAMES = 3000;

    private final int sampleRate;
    private final int frameSize;
    private short[] samples = new short[16000];
    private int length;
    private int frameStart;
    private boolean speech;
    private int quietFrames;
    private int oddByte = -1;
    private String result = "";

    public Recognizer(Model model, float sampleRate) throws IOException {
        if (model == null || sampleRate < 1000) {
            throw new IOException("Failed to create a recognizer");
        }
        this.sampleRate = Math.round(sampleRate);
        this.frameSize = this.sampleRate / 100;
    }

    public boolean acceptWaveForm(short[] data, int len) {
        boolean ended = false;
        for (int i = 0; i < len; i++) {
            ended |= add(data[i]);
        }
        return ended;
    }

    public boolean acceptWaveForm(byte[] data, int len) {
        boolean ended = false;
        for (int i = 0; i < len; i++) {
            if (oddByte < 0) {
                oddByte = data[i] & 0xff;
            } else {
                ended |= add((short) (oddByte | data[i] << 8));
                oddByte = -1;
            }
        }
        return ended;
    }

    public String getResult() {
        String text = result;
        result = "";
        return json("text", text);
    }

    public String getPartialResult() {
        return json("partial", "");
    }

    public String getFinalResult() {
        String text = speech ? decode() : "";
        if (!result.isEmpty()) {
            text = text.isEmpty() ? result : result + " " + text;
        }
        result = "";
        reset();
        return json("text", text);
    }

    private boolean add(short sample) {
        if (length == samples.length) {
            short[] grown = new short[samples.length * 2];
            System.arraycopy(samples, 0, grown, 0, length);
            samples = grown;
        }
        samples[length++] = sample;
        if (length - frameStart < frameSize) {
            return false;
        }
        double sum = 0;
        for (int i = frameStart; i < length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        boolean loud = Math.sqrt(sum / frameSize) > SPEECH_LEVEL;
        frameStart = length;
        if (!speech) {
            if (loud) {
                speech = true;
                quietFrames = 0;
            } else if (length > frameSize * LEAD_FRAMES) {
                // Before speech only the last frames are kept, as the utterance's lead-in.
                int keep = frameSize * LEAD_FRAMES;
                System.arraycopy(samples, length - keep, samples, 0, keep);
                length = frameStart = keep;
            }
            return false;
        }
        quietFrames = loud ? 0 : quietFrames + 1;
        if (quietFrames < END_FRAMES && length < frameSize * MAX_FRAMES) {
            return false;
        }
        String text = decode();
        result = result.isEmpty() ? text : text.isEmpty() ? result : result + " " + text;
        reset();
        return true;
    }

    private void reset() {
        length = frameStart = quietFrames = 0;
        speech = false;
    }

    /** The words of the samples held, from pocketsphinx; empty when it finds none or cannot run. */
    private String decode() {
        File raw = null;
        File wav = null;
        try {
            raw = File.createTempFile("vosk", ".pcm");
            wav = File.createTempFile("vosk", ".wav");
            byte[] bytes = new byte[length * 2];
            for (int i = 0; i < length; i++) {
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            try (FileOutputStream out = new FileOutputStream(raw)) {
                out.write(bytes);
            }
            run(FFMPEG, "-nostdin", "-y", "-loglevel", "error", "-f", "s16le", "-ar", String.valueOf(sampleRate),
                    "-ac", "1", "-i", raw.getPath(), "-ar", "16000", "-ac", "1", "-c:a", "pcm_s16le", wav.getPath());
            String words = run(POCKETSPHINX, "-infile", wav.getPath(), "-hmm", EN_US + "en-us",
                    "-lm", EN_US + "en-us.lm.bin", "-dict", EN_US + "cmudict-en-us.dict", "-logfn", "/dev/null");
            return String.join(" ", words.trim().split("\\s+")).trim();
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (raw != null) raw.delete();
            if (wav != null) wav.delete();
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed");
            }
        } finally {
            process.destroy();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
