/*
 * Pairs a SessionDescriptor with a Slot and keeps a static, lock-guarded, growable array of slots
 * indexed by descriptor index. The public constructor looks the slot up by descriptor.index, and
 * the tagged package constructor receives it directly. A static int token is also held here.
 * tokenCheck returns 120 when token is 0 and 0 otherwise, and other classes in this package branch
 * on these values.
 */
package com.soldanor.buffer;

import com.soldanor.core.SessionDescriptor;

public final class SlotRegistry {
    public final SessionDescriptor request;
    private final Slot slot;
    public static final int MAX_NAME_LENGTH = 35;
    private static final Object lock;
    private static Slot[] slots;
    static final boolean assertionsDisabled;
    private static int token;

    static {
        // token is 0 during class initialization, so tokenCheck() returns 120 here, setToken(59)
        // is skipped, and token stays 0 until setToken is called.
        if (tokenCheck() == 0) {
            setToken(59);
        }
        assertionsDisabled = !SlotRegistry.class.desiredAssertionStatus();
        lock = new Object();
        slots = new Slot[100];
    }

    private SlotRegistry(SessionDescriptor descriptor, Slot slot) {
        this.request = descriptor;
        this.slot = slot;
        // With assertions on, descriptor names longer than MAX_NAME_LENGTH (35) fail.
        if (!assertionsDisabled && descriptor.name.length() > 35) {
            throw new AssertionError();
        }
    }

    public SlotRegistry(SessionDescriptor descriptor) {
        this.request = descriptor;
        this.slot = slotAt(descriptor.index);
        // The name-length assertion runs only when a slot was found at the descriptor's index.
        if (this.slot != null && !assertionsDisabled && descriptor.name.length() > 35) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return this.request.toString();
    }

    public boolean isOwnedBy(Slot slot) {
        if (!assertionsDisabled && slotAt(Slot.registryOf(slot).request.index) == null) {
            throw new AssertionError();
        }
        // Ownership is decided by reference identity, not equality.
        return this.slot == slot;
    }

    private static void putSlot(int i, Slot slot) {
        synchronized (lock) {
            // With assertions on, an index may be filled only once.
            if (!assertionsDisabled && slotAt(i) != null) {
                throw new AssertionError();
            }
            if (slots.length <= i) {
                // The new length is the larger of i+1 and double the current length: length 100
                // with i 150 gives 200, and with i 250 gives 251.
                int length = i + 1;
                if (slots.length * 2 > length) {
                    length = slots.length * 2;
                }
                Slot[] grown = new Slot[length];
                System.arraycopy(slots, 0, grown, 0, slots.length);
                slots = grown;
            }
            slots[i] = slot;
            if (!assertionsDisabled && slotAt(i) != slot) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Reads the array without taking lock; negative or out-of-range indexes give null rather than
     * an exception.
     */
    private static Slot slotAt(int i) {
        if (i < 0) {
            return null;
        }
        return slots.length <= i ? null : slots[i];
    }

    static void setSlot(int i, Slot slot) {
        putSlot(i, slot);
    }

    SlotRegistry(SessionDescriptor descriptor, Slot slot, ConstructorTag tag) {
        this(descriptor, slot);
    }

    public static void setToken(int value) {
        token = value;
    }

    public static int getToken() {
        return token;
    }

    public static int tokenCheck() {
        return getToken() == 0 ? 120 : 0;
    }
}
