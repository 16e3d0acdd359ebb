package com.torretro.android.core.model;

/**
 * Interface to be implemented by App specific error logging engines
 */
public interface ApplicationReporter {

    /**
     * Returns a string representation of the Activity's state, to be used
     * in error logging and reporting when analyzing crash causes.
     *
     */
    public String dumpState();

    /**
     * Writes the given string to the error stream for logging and crash
     * reporting analysis.
     * @param stackTrace stack trace string that describes the state of the
     *                   error as required for detailed troubleshooting
     */
    public void postTrace(String stackTrace);

}
