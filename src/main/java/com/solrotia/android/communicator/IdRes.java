package com.solrotia.android.communicator;

/**
 * Holds no fields; only the implicit public constructor is available.
 */
public final class IdRes
{
}
