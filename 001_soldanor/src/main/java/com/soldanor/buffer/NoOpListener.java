/*
 * ThrottleListener that ignores every chunk, window and count callback.
 */
package com.soldanor.buffer;

final class NoOpListener implements ThrottleListener {
    @Override
    public void onChunk( int sample, int remaining, int limit) {}

    @Override
    public void onWindow( long current, long deadline) {}

    @Override
    public void onCount( int count) {}
}
