/*
 * Keeps a bounded log of recent events: track appends a timestamped line and drops the oldest once
 * there are 20, and getEvents joins the lines. Both methods are synchronized, so calls from
 * different threads do not interleave.
 */
package xcrash.core;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the most recent activity lifecycle events, oldest first, for the crash reports.
 */
public class ActivityTracker {
    private static final int MAX_EVENTS = 20;
    private static volatile ActivityTracker instance = null;
    private final Deque<String> events = new ArrayDeque<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public synchronized void track(String event, String className) {
        // Checking before the add keeps the size at no more than 20; the 21st event removes the
        // first.
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(System.currentTimeMillis() + " " + event + " " + className);
    }

    /**
     * One event a line, for example "1700000000000 resume com.example.MainActivity".
     */
    public synchronized String getEvents() {
        // Returns "" when no event has been tracked, and every line ends with "\n", the last one
        // included.
        StringBuilder builder = new StringBuilder();
        for (String event : events) {
            builder.append(event).append("\n");
        }
        return builder.toString();
    }
}
