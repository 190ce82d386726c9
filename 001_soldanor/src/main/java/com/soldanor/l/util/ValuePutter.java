/*
 * Key action that stores its fixed value under each name it is applied to, in the PropertyMap's
 * entries, and returns the result of that put.
 */
package com.soldanor.l.util;

import com.soldanor.core.KeyAction;

class ValuePutter
implements KeyAction {
    final Object value;
    final PropertyMap map;

    ValuePutter(PropertyMap map, Object value) {
        this.map = map;
        this.value = value;
    }

    @Override
    public Object apply(String name) {
        return PropertyMap.getEntries(this.map).put(name, this.value);
    }
}
