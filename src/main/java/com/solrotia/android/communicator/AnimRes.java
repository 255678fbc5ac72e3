/*
 * Holds three fixed int identifiers, numbered 2130968576 to 2130968578 in declaration order; the
 * class has no behaviour.
 */
package com.solrotia.android.communicator;

public final class AnimRes
{
    public static final int clockwise_rotation;

    public static final int push_up_in = 2130968577;

    public static final int push_up_out = 2130968578;

    static
    {
        clockwise_rotation = 2130968576;
    }

    public AnimRes()
    {
    }
}
