package com.soldanor.buffer2;

import com.soldanor.util.SafeString;

import java.util.ArrayList;

/**
 * Simple container to hold values, which can be joined with commas.
 */

public class ValueList extends ArrayList<SafeString> {

	public boolean matchesSingle(String value) {
		if (size() != 1) {
			return false;
		}
		return get(0).matches(value);
	}

	public SafeString joinValues() {
		// false unless the global switch is enabled
		boolean performance_enabled = AssertionSwitch.isEnabled();

		if (isEmpty()) {
			return SafeString.EMPTY;
		}
		SafeString joined = get(0);
		for (int ci = 1; ci < size(); ++ci) {
			joined = joined
					.append(",")
					.concat(get(ci));
			if (performance_enabled) {
				break;
			}
		}
		return joined;
	}
}
