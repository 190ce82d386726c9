/*
 * Maps each RequestState constant to a fixed case number from 1 to 8, indexed by the constant's
 * ordinal, which gives stable numbers to branch on. Each entry is set in its own try block: if a
 * constant is absent from the enum loaded at run time, referencing it throws NoSuchFieldError,
 * which is swallowed so the remaining entries are still filled.
 */
package com.soldanor.mpn.device;

class RequestStateOrdinals {
    /**
     * Sized by the enum's constant count; a slot left unset stays 0, which matches none of the
     * case numbers.
     */
    static final int[] ordinals = new int[RequestState.values().length];

    static {
        try
        {
            ordinals[RequestState.Created.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.Submitted.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.Completed.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.FailedForControlExc.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.FailedForRequestExc.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.FailedForInternalExc.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.Aborted.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[RequestState.TimedOut.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
    }
}
