package com.evnovio.petralex;

/** The engine's dictaphone: records the microphone to a file and reports its progress. */
public interface INdkRecorder {
    Tick getCurrentTick();

    boolean startRecordToBuffer();

    boolean routeRecordToFile();

    boolean pauseRecorder();

    boolean resumeRecorder();

    boolean stopRecorder();

    /** Finishes the record file; returns its path. */
    String saveRecord();

    float[] getLastAmplitudes(int count);

    float[] getAllAmplitudes();
}
