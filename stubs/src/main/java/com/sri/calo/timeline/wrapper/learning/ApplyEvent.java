// Stand-in for com.sri.calo.timeline.wrapper.learning.ApplyEvent (the CALO timeline server's
// client library, served nowhere): an event that a learner applied something, with its query
// and result attributes; LearningTimelineServer writes it as one line.
package com.sri.calo.timeline.wrapper.learning;

import java.util.HashMap;

public class ApplyEvent {
    private final String guid;
    private final String producedBy;
    private final long startTime;
    private final long endTime;
    private final String facts;
    private final HashMap queryAttr;
    private final String appliedBy;
    private final HashMap resultAttr;

    public ApplyEvent(String guid, String producedBy, long startTime, long endTime, String facts,
                      HashMap queryAttr, String appliedBy, HashMap resultAttr) {
        this.guid = guid;
        this.producedBy = producedBy;
        this.startTime = startTime;
        this.endTime = endTime;
        this.facts = facts;
        this.queryAttr = queryAttr;
        this.appliedBy = appliedBy;
        this.resultAttr = resultAttr;
    }

    public String toString() {
        return "ApplyEvent guid=" + guid + " producedBy=" + producedBy + " start=" + startTime
            + " end=" + endTime + " facts=" + facts + " query=" + queryAttr + " appliedBy=" + appliedBy
            + " result=" + resultAttr;
    }
}
