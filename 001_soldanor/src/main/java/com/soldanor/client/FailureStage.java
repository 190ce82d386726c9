package com.soldanor.client;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.init.InitException;
import com.soldanor.net.channel.ErrorInfo;

/** Ends a {@link ConnectionContext} whose transport failed while a request went out. */
interface FailureStage extends Stage<FailureStage> {

    StageOutcome recover(boolean ioFailure, boolean stateFailure, ErrorInfo error, Throwable failure,
            Pipeline pipeline) throws InitException;
}
