package com.soldanor.f.listen;

/**
 * The flush controller of a session's handler set by its connect task: the first flush interval the
 * session reports, once it has applied its first update, ends the connect task with success.
 */
class ConnectTaskController implements FlushController {
    private final ConnectTask task;

    ConnectTaskController(ConnectTask task) {
        this.task = task;
    }

    @Override
    public void setInterval(long interval) {
        if (task.outer.session.endConnecting(task)) {
            task.start();
        }
    }
}
