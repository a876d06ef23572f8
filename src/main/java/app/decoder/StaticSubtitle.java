/*
 * Subtitle with a single event at time zero. Before zero there are no cues and the next event is
 * index 0; from zero on, the same cue list is returned and no later event exists.
 */
package app.decoder;

import java.util.Collections;
import java.util.List;

import text.Subtitle;

import common.Assertions;

 final class StaticSubtitle implements Subtitle {
    private final List cues;

    public StaticSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List getCues(long timeUs) {
        return timeUs >= 0 ? this.cues : Collections.emptyList();
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
