/*
 * Forwards a request to the next handler in a chain and then runs a cleanup pass on the shared
 * connection context, whatever the outcome. send writes the request's raw bytes to the session
 * transport, logs a debug line, and hands the transport, request and pipeline to the pipeline's
 * send stage. connect calls send on the handler returned by next() and sorts each kind of failure
 * into local flags or into the transport state's failed flag. In its finally block it reports
 * request errors, runs a recovery stage when the transport is marked failed, and then calls the
 * context's failure handling. Log and dispatch texts come from a small static table that is filled
 * lazily and cached, and the assertion switch is fixed once when the class loads.
 */
package com.soldanor.client;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.async2.LockedDispatch;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.init.InitException;
import com.soldanor.init.Level;
import com.soldanor.net.channel.ChannelException;
import com.soldanor.net.channel.ErrorInfo;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.Logger;

import java.io.IOException;

class RequestHandler2 extends BaseHandler<Handler> implements Handler {

	/**
	 * Set once in the static initializer from the desired assertion status of ConnectionContext,
	 * not of this class. While it is false, every assertion check in connect is live.
	 */
	static final boolean ASSERTIONS_DISABLED;
	/**
	 * Shared per-session state. Both methods read its transport, the transport's state, its lock
	 * and its dispatcher, so a handler instance acts for exactly one session.
	 */
	final ConnectionContext session;
	/**
	 * Packed entries built at class load. decodeString turns them into readable text, and there
	 * are three slots, indexed 0 to 2.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings. A slot is filled on its first lookup and is never cleared
	 * afterwards.
	 */
	private static final String[] decodedStrings;
	
	/**
	 * Only stores the session. The package-level constructor below delegates here.
	 */
	private RequestHandler2(ConnectionContext session) {
		this.session = session;
	}
	
	/**
	 * Returns null on every normal exit. A RequestException is the only failure rethrown to the
	 * caller, and it is rethrown only after the finally block has run. IO, state, serving, runtime
	 * and Error failures are absorbed into flags or into the transport's failed state.
	 */
	@Override
	public StageOutcome connect(final AssertionSwitch request, final Pipeline pipeline) throws RequestException, InitException {
		boolean ioFailure = false;
		boolean stateFailure = false;
		// Read before delegating. A null tag ends the cleanup early, either right after a request
		// error is reported or right after recovery has run.
		String tag = ClientRequest.getSessionTag();
		ErrorInfo errorInfo = null;
		RequestException requestError = null;
		// set only when the delegate returned normally; selects the dispatch name below
		boolean completed = false;
		try {
			// Runs the next handler's send. Its outcome is expected to be null, and the assertion
			// enforces that when checks are enabled.
			StageOutcome result = this.next().send(request, pipeline);
			if (!ASSERTIONS_DISABLED && result != null) {
				throw new AssertionError();
			}
			completed = true;
		}
		catch (RequestException e) {
			// A request error is only legal while the transport is not yet failed. It is
			// remembered for the finally block and then rethrown unchanged.
			if (!ASSERTIONS_DISABLED && this.session.getTransport().getState().isFailed()) {
				throw new AssertionError();
			}
			requestError = e;
			throw e;
		}
		catch (IOException e) {
			// The IO exception is converted to ErrorInfo so the recovery stage gets a
			// channel-level description instead of the exception itself.
			ioFailure = true;
			errorInfo = ChannelException.toErrorInfo(e);
		}
		catch (ServingFailure e) {
			// A serving failure must only arrive after the transport was already marked failed.
			// Nothing else is recorded, so recovery depends on that existing state.
			if (!ASSERTIONS_DISABLED && !this.session.getTransport().getState().isFailed()) {
				throw new AssertionError();
			}
		}
		catch (StateException e) {
			// Only the flag is set. The transport state is not touched, so this alone does not
			// trigger the recovery branch.
			stateFailure = true;
		}
		catch (RuntimeException e) {
			// The unchecked exception is swallowed. Marking the transport failed is what makes the
			// finally block run the recovery stage for it.
			this.session.getTransport().getState().setFailed(true);
		}
		catch (Error e) {
			// Errors are treated like runtime exceptions: they are swallowed and the transport is
			// marked failed.
			this.session.getTransport().getState().setFailed(true);
		}
		finally {
			// The labeled block lets each early exit skip the remaining cleanup steps without
			// leaving the finally clause.
			cleanup: {
				if (requestError != null) {
					// The error's detail is reported to the context before any recovery, so the
					// report happens even when the null-tag exit follows.
					ConnectionContext.onRequestError(this.session, requestError.getDetail());
					// a null session tag skips the rest of the cleanup
					if (tag == null) {
						break cleanup;
					}
				}
				// Asks the base class for any failure still pending on this pipeline. It is passed
				// to recovery and must be null by the time failure handling runs.
				Throwable failure = this.pendingFailure(pipeline);
				if (this.session.getTransport().getState().isFailed()) {
					// Chains a recovery stage onto the pipeline using the session's dispatcher and
					// a dispatch bound to the session lock. Which dispatch name is used depends on
					// whether the delegate returned normally.
					FailureStage stage = pipeline.then(ConnectionContext.getDispatcher(this.session),
							new LockedDispatch(this.session.getLock(), false, Diagnostics.DEFAULT,
									completed ? decodeString(-22878, -7169) : decodeString(-22879, 5828)));
					try {
						// Recovery receives every recorded piece of failure information: both
						// flags, the converted IO error and the pending failure.
						StageOutcome outcome = stage.recover(ioFailure, stateFailure, errorInfo, failure, pipeline);
						if (!ASSERTIONS_DISABLED && outcome != null) {
							throw new AssertionError();
						}
					}
					catch (InitException e) {
						// failures raised by the recovery stage are not propagated
					}
					// With a null tag, the context's failure handling is skipped once recovery has
					// run.
					if (tag == null) {
						break cleanup;
					}
				}
				// Checks that no pending failure, IO failure or state failure is still outstanding
				// when the final handling is reached.
				if (!ASSERTIONS_DISABLED && !(failure == null && !ioFailure && !stateFailure)) {
					throw new AssertionError();
				}
				// Reached on every path that does not break out early, including a fully
				// successful send.
				ConnectionContext.handleFailure(this.session);
			}
		}
		// The outcome of the delegate is discarded. Callers always get null from a normal return.
		return null;
	}

	/**
	 * Writes the request's bytes, if any, then returns the send stage's outcome. Every checked
	 * exception propagates, and connect is what classifies them.
	 */
	@Override
	public StageOutcome send(final AssertionSwitch request, final Pipeline pipeline) throws IOException, ServingFailure, RequestException, StateException, InitException {
		// A request without bytes skips both the debug log and the write, but it still goes
		// through the send stage.
		byte[] bytes = request.getBytes();
		if (bytes != null) {
			// The debug line carries the transport id, so writes from different sessions can be
			// told apart.
			Logger.log(ConnectionContext.getLogger(), Level.DEBUG, decodeString(-22880, 28368), this.session.getTransport().getId());
			this.session.getTransport().write(bytes);
		}
		// The stage picked from the context's stage set runs with the same transport, request and
		// pipeline that were used for the write.
		return pipeline.execute(ConnectionContext.stages().send).run(this.session.getTransport(), request, pipeline);
	}

	/**
	 * The access tag is accepted but not stored; only the session is kept.
	 */
	RequestHandler2(ConnectionContext session, ExtraTag accessTag) {
		this(session);
	}

	/**
	 * Returns its argument unchanged. The static initializer casts the result back to rethrow the
	 * exception.
	 */
	private static Exception passThrough(Exception exception) {
		return exception;
	}

	/**
	 * Maps the argument to a slot by XOR with a fixed mask and keeping the low 16 bits. For
	 * example, -22878 is 0xFFFFA6A2, and XOR with 0xFFFFA6A0 gives slot 2; -22879 gives 1 and
	 * -22880 gives 0. The first call for a slot builds the text and caches it interned, and later
	 * calls return the cached instance.
	 */
	private static String decodeString(int index, int seed) {
		index = 0xFFFF & (index ^ 0xFFFFA6A0);
		// Only an empty cache slot triggers work. The seed affects only the first call for each
		// slot.
		if (decodedStrings[index] == null) {
			// A missing packed entry yields an empty result that is not cached, so every later
			// call checks again.
			if (encodedStrings[index] == null) return ""; // empty table
			char[] chars = encodedStrings[index].toCharArray();
			int key = 47;
			// The low byte of the entry's first character picks a fixed offset from this switch.
			// Values not listed, which leaves only 255, fall to the default.
			switch (chars[0] & 255) {
				case 0: {
					key = 47;
					break;
				}
				case 1: {
					key = 151;
					break;
				}
				case 2: {
					key = 142;
					break;
				}
				case 3: {
					key = 39;
					break;
				}
				case 4: {
					key = 69;
					break;
				}
				case 5: {
					key = 195;
					break;
				}
				case 6: {
					key = 215;
					break;
				}
				case 7: {
					key = 78;
					break;
				}
				case 8: {
					key = 88;
					break;
				}
				case 9: {
					key = 84;
					break;
				}
				case 10: {
					key = 184;
					break;
				}
				case 11: {
					key = 254;
					break;
				}
				case 12: {
					key = 136;
					break;
				}
				case 13: {
					key = 112;
					break;
				}
				case 14: {
					key = 25;
					break;
				}
				case 15: {
					key = 4;
					break;
				}
				case 16: {
					key = 99;
					break;
				}
				case 17: {
					key = 17;
					break;
				}
				case 18: {
					key = 7;
					break;
				}
				case 19: {
					key = 96;
					break;
				}
				case 20: {
					key = 174;
					break;
				}
				case 21: {
					key = 71;
					break;
				}
				case 22: {
					key = 198;
					break;
				}
				case 23: {
					key = 153;
					break;
				}
				case 24: {
					key = 163;
					break;
				}
				case 25: {
					key = 149;
					break;
				}
				case 26: {
					key = 107;
					break;
				}
				case 27: {
					key = 38;
					break;
				}
				case 28: {
					key = 6;
					break;
				}
				case 29: {
					key = 61;
					break;
				}
				case 30: {
					key = 253;
					break;
				}
				case 31: {
					key = 114;
					break;
				}
				case 32: {
					key = 41;
					break;
				}
				case 33: {
					key = 187;
					break;
				}
				case 34: {
					key = 224;
					break;
				}
				case 35: {
					key = 179;
					break;
				}
				case 36: {
					key = 255;
					break;
				}
				case 37: {
					key = 76;
					break;
				}
				case 38: {
					key = 70;
					break;
				}
				case 39: {
					key = 100;
					break;
				}
				case 40: {
					key = 115;
					break;
				}
				case 41: {
					key = 238;
					break;
				}
				case 42: {
					key = 128;
					break;
				}
				case 43: {
					key = 9;
					break;
				}
				case 44: {
					key = 30;
					break;
				}
				case 45: {
					key = 51;
					break;
				}
				case 46: {
					key = 230;
					break;
				}
				case 47: {
					key = 229;
					break;
				}
				case 48: {
					key = 147;
					break;
				}
				case 49: {
					key = 125;
					break;
				}
				case 50: {
					key = 73;
					break;
				}
				case 51: {
					key = 200;
					break;
				}
				case 52: {
					key = 178;
					break;
				}
				case 53: {
					key = 247;
					break;
				}
				case 54: {
					key = 180;
					break;
				}
				case 55: {
					key = 74;
					break;
				}
				case 56: {
					key = 246;
					break;
				}
				case 57: {
					key = 197;
					break;
				}
				case 58: {
					key = 176;
					break;
				}
				case 59: {
					key = 40;
					break;
				}
				case 60: {
					key = 199;
					break;
				}
				case 61: {
					key = 132;
					break;
				}
				case 62: {
					key = 93;
					break;
				}
				case 63: {
					key = 165;
					break;
				}
				case 64: {
					key = 104;
					break;
				}
				case 65: {
					key = 106;
					break;
				}
				case 66: {
					key = 83;
					break;
				}
				case 67: {
					key = 152;
					break;
				}
				case 68: {
					key = 172;
					break;
				}
				case 69: {
					key = 15;
					break;
				}
				case 70: {
					key = 97;
					break;
				}
				case 71: {
					key = 211;
					break;
				}
				case 72: {
					key = 103;
					break;
				}
				case 73: {
					key = 225;
					break;
				}
				case 74: {
					key = 235;
					break;
				}
				case 75: {
					key = 13;
					break;
				}
				case 76: {
					key = 127;
					break;
				}
				case 77: {
					key = 159;
					break;
				}
				case 78: {
					key = 68;
					break;
				}
				case 79: {
					key = 196;
					break;
				}
				case 80: {
					key = 116;
					break;
				}
				case 81: {
					key = 148;
					break;
				}
				case 82: {
					key = 77;
					break;
				}
				case 83: {
					key = 164;
					break;
				}
				case 84: {
					key = 236;
					break;
				}
				case 85: {
					key = 72;
					break;
				}
				case 86: {
					key = 120;
					break;
				}
				case 87: {
					key = 205;
					break;
				}
				case 88: {
					key = 90;
					break;
				}
				case 89: {
					key = 227;
					break;
				}
				case 90: {
					key = 129;
					break;
				}
				case 91: {
					key = 92;
					break;
				}
				case 92: {
					key = 160;
					break;
				}
				case 93: {
					key = 186;
					break;
				}
				case 94: {
					key = 121;
					break;
				}
				case 95: {
					key = 36;
					break;
				}
				case 96: {
					key = 210;
					break;
				}
				case 97: {
					key = 191;
					break;
				}
				case 98: {
					key = 89;
					break;
				}
				case 99: {
					key = 140;
					break;
				}
				case 100: {
					key = 154;
					break;
				}
				case 101: {
					key = 250;
					break;
				}
				case 102: {
					key = 113;
					break;
				}
				case 103: {
					key = 81;
					break;
				}
				case 104: {
					key = 35;
					break;
				}
				case 105: {
					key = 233;
					break;
				}
				case 106: {
					key = 27;
					break;
				}
				case 107: {
					key = 169;
					break;
				}
				case 108: {
					key = 208;
					break;
				}
				case 109: {
					key = 79;
					break;
				}
				case 110: {
					key = 139;
					break;
				}
				case 111: {
					key = 228;
					break;
				}
				case 112: {
					key = 192;
					break;
				}
				case 113: {
					key = 122;
					break;
				}
				case 114: {
					key = 157;
					break;
				}
				case 115: {
					key = 46;
					break;
				}
				case 116: {
					key = 5;
					break;
				}
				case 117: {
					key = 137;
					break;
				}
				case 118: {
					key = 141;
					break;
				}
				case 119: {
					key = 190;
					break;
				}
				case 120: {
					key = 111;
					break;
				}
				case 121: {
					key = 19;
					break;
				}
				case 122: {
					key = 123;
					break;
				}
				case 123: {
					key = 119;
					break;
				}
				case 124: {
					key = 162;
					break;
				}
				case 125: {
					key = 194;
					break;
				}
				case 126: {
					key = 62;
					break;
				}
				case 127: {
					key = 20;
					break;
				}
				case 128: {
					key = 201;
					break;
				}
				case 129: {
					key = 109;
					break;
				}
				case 130: {
					key = 63;
					break;
				}
				case 131: {
					key = 66;
					break;
				}
				case 132: {
					key = 252;
					break;
				}
				case 133: {
					key = 146;
					break;
				}
				case 134: {
					key = 222;
					break;
				}
				case 135: {
					key = 108;
					break;
				}
				case 136: {
					key = 8;
					break;
				}
				case 137: {
					key = 223;
					break;
				}
				case 138: {
					key = 94;
					break;
				}
				case 139: {
					key = 175;
					break;
				}
				case 140: {
					key = 26;
					break;
				}
				case 141: {
					key = 143;
					break;
				}
				case 142: {
					key = 135;
					break;
				}
				case 143: {
					key = 206;
					break;
				}
				case 144: {
					key = 193;
					break;
				}
				case 145: {
					key = 10;
					break;
				}
				case 146: {
					key = 249;
					break;
				}
				case 147: {
					key = 221;
					break;
				}
				case 148: {
					key = 170;
					break;
				}
				case 149: {
					key = 214;
					break;
				}
				case 150: {
					key = 48;
					break;
				}
				case 151: {
					key = 240;
					break;
				}
				case 152: {
					key = 67;
					break;
				}
				case 153: {
					key = 248;
					break;
				}
				case 154: {
					key = 207;
					break;
				}
				case 155: {
					key = 0;
					break;
				}
				case 156: {
					key = 118;
					break;
				}
				case 157: {
					key = 56;
					break;
				}
				case 158: {
					key = 232;
					break;
				}
				case 159: {
					key = 239;
					break;
				}
				case 160: {
					key = 226;
					break;
				}
				case 161: {
					key = 219;
					break;
				}
				case 162: {
					key = 202;
					break;
				}
				case 163: {
					key = 82;
					break;
				}
				case 164: {
					key = 14;
					break;
				}
				case 165: {
					key = 110;
					break;
				}
				case 166: {
					key = 45;
					break;
				}
				case 167: {
					key = 75;
					break;
				}
				case 168: {
					key = 80;
					break;
				}
				case 169: {
					key = 16;
					break;
				}
				case 170: {
					key = 33;
					break;
				}
				case 171: {
					key = 54;
					break;
				}
				case 172: {
					key = 177;
					break;
				}
				case 173: {
					key = 150;
					break;
				}
				case 174: {
					key = 117;
					break;
				}
				case 175: {
					key = 22;
					break;
				}
				case 176: {
					key = 133;
					break;
				}
				case 177: {
					key = 173;
					break;
				}
				case 178: {
					key = 86;
					break;
				}
				case 179: {
					key = 244;
					break;
				}
				case 180: {
					key = 138;
					break;
				}
				case 181: {
					key = 32;
					break;
				}
				case 182: {
					key = 64;
					break;
				}
				case 183: {
					key = 98;
					break;
				}
				case 184: {
					key = 29;
					break;
				}
				case 185: {
					key = 18;
					break;
				}
				case 186: {
					key = 145;
					break;
				}
				case 187: {
					key = 212;
					break;
				}
				case 188: {
					key = 53;
					break;
				}
				case 189: {
					key = 213;
					break;
				}
				case 190: {
					key = 234;
					break;
				}
				case 191: {
					key = 65;
					break;
				}
				case 192: {
					key = 37;
					break;
				}
				case 193: {
					key = 134;
					break;
				}
				case 194: {
					key = 158;
					break;
				}
				case 195: {
					key = 60;
					break;
				}
				case 196: {
					key = 131;
					break;
				}
				case 197: {
					key = 59;
					break;
				}
				case 198: {
					key = 231;
					break;
				}
				case 199: {
					key = 166;
					break;
				}
				case 200: {
					key = 181;
					break;
				}
				case 201: {
					key = 242;
					break;
				}
				case 202: {
					key = 42;
					break;
				}
				case 203: {
					key = 171;
					break;
				}
				case 204: {
					key = 251;
					break;
				}
				case 205: {
					key = 95;
					break;
				}
				case 206: {
					key = 144;
					break;
				}
				case 207: {
					key = 126;
					break;
				}
				case 208: {
					key = 23;
					break;
				}
				case 209: {
					key = 102;
					break;
				}
				case 210: {
					key = 91;
					break;
				}
				case 211: {
					key = 130;
					break;
				}
				case 212: {
					key = 58;
					break;
				}
				case 213: {
					key = 87;
					break;
				}
				case 214: {
					key = 11;
					break;
				}
				case 215: {
					key = 216;
					break;
				}
				case 216: {
					key = 209;
					break;
				}
				case 217: {
					key = 55;
					break;
				}
				case 218: {
					key = 188;
					break;
				}
				case 219: {
					key = 57;
					break;
				}
				case 220: {
					key = 237;
					break;
				}
				case 221: {
					key = 85;
					break;
				}
				case 222: {
					key = 43;
					break;
				}
				case 223: {
					key = 182;
					break;
				}
				case 224: {
					key = 185;
					break;
				}
				case 225: {
					key = 3;
					break;
				}
				case 226: {
					key = 241;
					break;
				}
				case 227: {
					key = 105;
					break;
				}
				case 228: {
					key = 31;
					break;
				}
				case 229: {
					key = 167;
					break;
				}
				case 230: {
					key = 217;
					break;
				}
				case 231: {
					key = 34;
					break;
				}
				case 232: {
					key = 168;
					break;
				}
				case 233: {
					key = 243;
					break;
				}
				case 234: {
					key = 156;
					break;
				}
				case 235: {
					key = 220;
					break;
				}
				case 236: {
					key = 161;
					break;
				}
				case 237: {
					key = 52;
					break;
				}
				case 238: {
					key = 49;
					break;
				}
				case 239: {
					key = 183;
					break;
				}
				case 240: {
					key = 124;
					break;
				}
				case 241: {
					key = 101;
					break;
				}
				case 242: {
					key = 189;
					break;
				}
				case 243: {
					key = 204;
					break;
				}
				case 244: {
					key = 218;
					break;
				}
				case 245: {
					key = 2;
					break;
				}
				case 246: {
					key = 44;
					break;
				}
				case 247: {
					key = 21;
					break;
				}
				case 248: {
					key = 203;
					break;
				}
				case 249: {
					key = 24;
					break;
				}
				case 250: {
					key = 28;
					break;
				}
				case 251: {
					key = 1;
					break;
				}
				case 252: {
					key = 155;
					break;
				}
				case 253: {
					key = 50;
					break;
				}
				case 254: {
					key = 245;
					break;
				}
				default: {
					key = 12;
				}
			}
			int offset = key;
			// Two running keys come from the seed: its low byte, and the high byte of its low 16
			// bits, each minus the offset and wrapped into 0..255. For example, seed 5828 (0x16C4)
			// with offset 47 gives an even key of 196-47=149 and an odd key of 22-47+256=231.
			int evenKey = (seed & 255) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 65535) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			int position = 0;
			// Even positions use one key and odd positions the other. After each character the key
			// used is rotated right by 3 within 8 bits and XORed with the character just produced.
			// The first character is transformed too, even though it also chose the offset.
			do {
				if (position >= chars.length) break;
				switch (position % 2) {
					case 0: {
						int n = position;
						chars[n] = (char)(chars[n] ^ evenKey);
						evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 255;
						break;
					}
					default: {
						int n = position;
						chars[n] = (char)(chars[n] ^ oddKey);
						oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 255;
					}
				}
				++position;
			} while (true);
			// The interned result replaces the empty slot. The cache write is not synchronized.
			RequestHandler2.decodedStrings[index] = new String(chars).intern();
		}
		return RequestHandler2.decodedStrings[index];
	}

	static {
		// Builds the packed table by splitting the source into chunks. The first chunk's length
		// starts at 23, and each later chunk's length is read from the character just before it.
		// The table has three slots, so the source must carry at most three chunks.
		String[] table = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0017';
		int position = -1;
		while (true) {
			if (packed.length() == 0) break; // the string table was left empty
			// The increment steps past the length character, or from -1 to 0 for the first chunk,
			// so the substring starts at the chunk's data.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0: {
						key = 122;
						break;
					}
					case 1: {
						key = 74;
						break;
					}
					case 2: {
						key = 47;
						break;
					}
					case 3: {
						key = 122;
						break;
					}
					case 4: {
						key = 77;
						break;
					}
					case 5: {
						key = 39;
						break;
					}
					default: {
						key = 51;
					}
				}
				// Each character is XORed with 55 combined with a key that cycles every 7
				// positions within the chunk, restarting at 0 for every chunk.
				chars[k] = (char)(chars[k] ^ (55 ^ key));
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			// each following chunk is preceded by its length
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		encodedStrings = table;
		// The cache is sized to match the three-slot table that decodeString indexes into.
		decodedStrings = new String[3];
		boolean disabled;
		try {
			// Assertion status is taken from ConnectionContext, so both classes follow the same
			// enable setting.
			disabled = !ConnectionContext.class.desiredAssertionStatus();
		}
		catch (RuntimeException e) {
			// Rethrows the same runtime exception, which aborts class initialization.
			throw (RuntimeException) passThrough(e);
		}
		ASSERTIONS_DISABLED = disabled;
	}


}
