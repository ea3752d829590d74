package com.duanqu.qupai.effect;

import org.junit.Test;

import static org.junit.Assert.assertSame;

public class TimelineTest {

    private static EditBarData bar(Timeline timeline, int id) {
        EditBarData data = new EditBarData();
        data.setId(id);
        timeline.addEditbar2Timeline(data);
        return data;
    }

    @Test
    public void removingABarBeforeTheSelectedOneKeepsItSelected() {
        Timeline timeline = new Timeline();
        bar(timeline, 1);
        bar(timeline, 2);
        EditBarData third = bar(timeline, 3);
        timeline.setCurrentEditOverlayIndex(third);

        timeline.removeEditbarFromTimeline(1);

        assertSame(third, timeline.getCurrentEditOverlay());
    }
}
