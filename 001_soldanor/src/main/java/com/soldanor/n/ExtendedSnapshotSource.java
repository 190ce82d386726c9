package com.soldanor.n;

/**
 * Base {@link SnapshotSource} class, supporting {@link #getSum()} and {@link #getCount()}.
 */
public abstract class ExtendedSnapshotSource extends BaseSnapshotSource implements SnapshotSource {

}
