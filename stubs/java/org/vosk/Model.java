/*
 * Stand-in for Vosk's org.vosk.Model (com.alphacephei:vosk / vosk-android), which cannot be had here: the
 * Android package is not served and no Vosk model can be had. Only what the app calls: the constructor.
 * A model is a directory; speech is decoded by Debian's pocketsphinx with its US English model (see
 * Recognizer), so a model's files are not read.
 */
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model {

    public Model(String path) throws IOException {
        if (path == null || !new File(path).isDirectory()) {
            throw new IOException("Failed to create a model");
        }
    }
}
