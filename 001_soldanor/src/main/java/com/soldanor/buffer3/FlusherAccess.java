package com.soldanor.buffer3;

/** Tag of the constructor of Flusher that its Protocol calls. */
final class FlusherAccess {
}
