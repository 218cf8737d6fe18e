/*
 * A plain holder for one stats row. The empty constructor leaves all four fields null, so readers
 * must allow for null Longs.
 */
package app.web;

/**
 * One row of the stats list: a task type's time spent, its AET total and its task count.
 */
public final class TaskRecord {
    public String name;
    public Long spentSeconds;
    public Long aetSeconds;
    public Long count;

    public TaskRecord() {
    }

    public TaskRecord(String name, Long spentSeconds, Long aetSeconds, Long count) {
        this.name = name;
        this.spentSeconds = spentSeconds;
        this.aetSeconds = aetSeconds;
        this.count = count;
    }
}
