/*
 * Checks BloodTimeline's pure functions: the length of each phase in ticks, the Sky state for a
 * time in phase 2, and the Fx screen effects. The times are doubles, and the asserts pin exact
 * values on either side of each beat's edge.
 */
package com.mitezo.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitezo.bloodmoon.BloodTimeline.Fx;
import com.mitezo.bloodmoon.BloodTimeline.Sky;
import org.junit.jupiter.api.Test;

/** Job 24: the blood moon timeline's phases: lengths, the phase-2 sky beats and the screen effects. */
class BloodTimelineTest {
    @Test
    void phasesLastTheirLength() {
        assertEquals(4920, BloodTimeline.durationTicks(1));
        assertEquals(4800, BloodTimeline.durationTicks(2));
        // Phase 0 is given the same 4920 ticks as phase 1.
        assertEquals(4920, BloodTimeline.durationTicks(0));
    }

    @Test
    void phaseTwoSkyFollowsTheBeats() {
        assertEquals(Sky.NORMAL, BloodTimeline.sky(1, 100));
        // The first beat starts at exactly 45: 44.9 is still NORMAL.
        assertEquals(Sky.NORMAL, BloodTimeline.sky(2, 44.9));
        assertEquals(new Sky(1, 0, 0, 1, 0), BloodTimeline.sky(2, 45));
        assertEquals(new Sky(1, 1, 0, 1, 0), BloodTimeline.sky(2, 100));
        assertEquals(Sky.NORMAL, BloodTimeline.sky(2, 155));
        assertEquals(new Sky(1, 1, 0, 1, 1), BloodTimeline.sky(2, 170));
        assertEquals(new Sky(1, 0.6f, 0, 1, 0.7f), BloodTimeline.sky(2, 200));
        // At 191.2 only the flash component is checked, at 0.125 within 1e-4.
        assertEquals(0.125f, BloodTimeline.sky(2, 191.2).flash(), 1e-4);
        assertEquals(new Sky(1, 1, 0.3f, 1, 1), BloodTimeline.sky(2, 213.5));
        assertEquals(new Sky(0, 0, 0.5f), BloodTimeline.sky(2, 231.25));
        assertEquals(Sky.NORMAL, BloodTimeline.sky(2, 233));
    }

    @Test
    void screenEffectsRampInAndOut() {
        assertEquals(Fx.NONE, BloodTimeline.fx(1, 10));
        assertEquals(Fx.NONE, BloodTimeline.fx(2, -1));
        // At 1.5 both values are half of those at 3 (0.5 of 1 and 0.125 of 0.25), a linear ramp
        // in.
        assertEquals(new Fx(0.5f, 0.125f), BloodTimeline.fx(2, 1.5));
        assertEquals(new Fx(1, 0.25f), BloodTimeline.fx(2, 3));
        assertEquals(new Fx(0, 0.3f), BloodTimeline.fx(2, 100));
        assertEquals(new Fx(1, 0.45f), BloodTimeline.fx(2, 235));
        // By 240 the ramp out has finished and NONE is back, while 235 still gives full strength.
        assertEquals(Fx.NONE, BloodTimeline.fx(2, 240));
    }
}
