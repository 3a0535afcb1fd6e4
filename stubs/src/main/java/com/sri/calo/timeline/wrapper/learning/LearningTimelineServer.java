// Stand-in for com.sri.calo.timeline.wrapper.learning.LearningTimelineServer (the CALO timeline
// server's client, which sends events to a timeline visualizer; served nowhere): each indexed
// event is written as one line, prefixed with the client name, to the file named by the system
// property "timeline.file" (appended to), or to standard output when it is not set.
package com.sri.calo.timeline.wrapper.learning;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LearningTimelineServer {
    private final String name;
    private PrintWriter out;

    public LearningTimelineServer(String name, boolean connect) {
        this.name = name;
        String file = System.getProperty("timeline.file");
        if (file == null) {
            out = new PrintWriter(System.out, true);
        } else {
            try {
                out = new PrintWriter(new FileWriter(file, true), true);
            } catch (IOException e) {
                throw new RuntimeException("timeline file " + file + ": " + e.getMessage(), e);
            }
        }
    }

    public synchronized void indexEvent(ApplyEvent event, boolean wait) {
        if (out != null)
            out.println(name + " " + event);
    }

    public synchronized void disconnect() {
        if (out != null && System.getProperty("timeline.file") != null)
            out.close();
        out = null;
    }
}
