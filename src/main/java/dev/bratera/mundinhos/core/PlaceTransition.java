/*
 * Debounces changes of a place key and records when an accepted change happened, so the old and
 * new places can be animated. update switches current only after the same new key has persisted
 * for delay units, while changeNow switches immediately. replay restarts the animation for the
 * current key, and progress reports 0..1 since the last switch, or 1 if there has been none.
 */
package dev.bratera.mundinhos.core;

import java.util.Objects;

public final class PlaceTransition {
    private String current;
    private String previous;
    private String candidate;
    private long candidateSince;
    private long started = Long.MIN_VALUE;

    public void reset(String key, long now) {
        current = key;
        previous = key;
        candidate = key;
        candidateSince = now;
        started = Long.MIN_VALUE;
    }

    public void update(String key, long now, int delay) {
        if (current == null) {
            reset(key, now);
            return;
        }
        // A different key restarts the waiting period.
        if (!Objects.equals(candidate, key)) {
            candidate = key;
            candidateSince = now;
        }
        // For example, with delay 500 and a candidate first seen at 1000, the switch happens on
        // the first update with now >= 1500.
        if (Objects.equals(current, candidate) || now - candidateSince < delay) return;
        previous = current;
        current = candidate;
        started = now;
    }

    public String current() {
        return current;
    }

    public void changeNow(String key, long now) {
        if (current == null) {
            reset(key, now);
            return;
        }
        previous = current;
        current = key;
        candidate = key;
        candidateSince = now;
        started = now;
    }

    public String previous() {
        return previous;
    }

    public double progress(long now, int duration) {
        if (started == Long.MIN_VALUE) return 1;
        return Math.clamp((double)(now - started) / Math.max(1, duration), 0, 1);
    }

    public void replay(long now) {
        previous = current;
        started = now;
    }
}
