// Stand-in for play-services-tasks' package-private immediate executor: runs a listener on the completing thread.
package tasks;

import java.util.concurrent.Executor;

final class TaskExecutors {
    static final Executor DEFAULT = Runnable::run;
}
