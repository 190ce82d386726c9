/*
 * Wraps one SwitchState and forwards each query or parse to static SwitchState helpers. It also
 * keeps a process-wide boolean flag that other classes in this package read through isEnabled and
 * isDisabled to choose how their loops run. The flag is a plain static field, not volatile, so
 * every instance and thread shares one value.
 */
package com.soldanor.buffer2;

import com.soldanor.init.InitException;
import com.soldanor.http.ParseContext;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;

import java.io.IOException;

/**
 * Gives access to a {@link SwitchState} and holds a global switch flag.
 *
 */
@SuppressWarnings("javadoc")
public class AssertionSwitch {

	private SwitchState state;

	private static boolean enabled;

	static {
		if (!isDisabled()) {
			setEnabled(true);
		}
	}

	private AssertionSwitch(SwitchState state) {
		this.state = state;
	}

	/**
	 * Drops the reference to the {@link #state}.
	 */
	public void reset() {
		this.state = null;
	}

	public boolean isDone() {
		return SwitchState.isDone(state);
	}

	public boolean isBroken() {
		// Unlike the other accessors this dereferences state directly, so state must be non-null
		// here, which means it has to run before reset.
		return this.state.isBroken();
	}

	public byte[] getBytes() {
		return SwitchState.getBytes(state);
	}

	public SafeString[] getValues() {
		return SwitchState.getValues(state);
	}

	public ParseContext parse() throws IOException, NamedError, TokenError, ServingFailure {
		return SwitchState.parse(state);
	}

	public String getText() {
		return SwitchState.getSegments(state).getText();
	}

	public TextView getSegments() {
		return SwitchState.getSegments(state).cursor();
	}

	/**
	 * Package-private entry point; the tag is ignored and only selects this overload.
	 */
	AssertionSwitch(SwitchState state, AccessTagB tag) {
		this(state);
	}

	public static void setEnabled(boolean enabled) {
		AssertionSwitch.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !AssertionSwitch.isEnabled();
	}

}
