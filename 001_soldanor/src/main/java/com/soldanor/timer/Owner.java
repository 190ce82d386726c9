package com.soldanor.timer;

/** The component a worker group works for, as recorded by WorkerGroup.setOwner. */
public interface Owner {
}
