// Stand-in for FFmpegKit (com.antonkarpenko:ffmpeg-kit): one command run, with its arguments, log lines and return code.
package com.antonkarpenko.ffmpegkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FFmpegSession {
    private final String[] arguments;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private volatile ReturnCode returnCode;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments.clone();
    }

    public String[] getArguments() {
        return arguments.clone();
    }

    /** null while the session is still running. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    void addLog(String line) {
        logs.add(line);
    }

    void complete(int code) {
        returnCode = new ReturnCode(code);
    }
}
