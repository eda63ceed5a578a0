/*
 * Holds start, end and elapsed times as long fields with no behavior.
 */
package BelraNia;

class Timings {
    public long startTime;

    public long endTime;

    public long elapsedTime;
}
