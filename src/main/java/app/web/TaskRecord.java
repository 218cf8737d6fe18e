package app.web;

/**
 * One row of the stats list: a task type's time spent, its AET total and its task count.
 */
public final class TaskRecord {
    public String name;
    public Long primarySeconds;
    public Long secondarySeconds;
    public Long count;

    public TaskRecord() {
    }

    public TaskRecord(String name, Long primarySeconds, Long secondarySeconds, Long count) {
        this.name = name;
        this.primarySeconds = primarySeconds;
        this.secondarySeconds = secondarySeconds;
        this.count = count;
    }
}
