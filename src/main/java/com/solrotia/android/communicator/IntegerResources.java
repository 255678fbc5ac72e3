/*
 * Names the app's integer resource ids; Resources.getInteger(id) returns the configured number,
 * which the field itself is not.
 */
package com.solrotia.android.communicator;

/**
 * Integer resource ids, taken from the aapt-made R.
 */
public final class IntegerResources
{
    public static final int _CONTACT_PICKER_REQUEST_CODE = R.integer._CONTACT_PICKER_REQUEST_CODE;

    public static final int _DEFAULT_FUNDRAISING_GOAL = R.integer._DEFAULT_FUNDRAISING_GOAL;
}
