package com.soldanor.mqtt_extender.acks;

/**
 * Pair of objects owned by a {@link PairStore}.
 */
class ObjectPair {

    private Object first;

    private Object second;

    final PairStore owner;

    public ObjectPair(final PairStore owner, final Object first, final Object second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    /**
     * @return returns first referenced value
     */
    public Object getFirst() {
        return first;

    }

    /**
     * @return returns second referenced value
     */
    public Object getSecond() {
        return second;
    }
}
