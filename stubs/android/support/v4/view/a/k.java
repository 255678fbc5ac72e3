package android.support.v4.view.a;

/**
 * Stand-in for support-v4's KitKat accessibility node provider implementation (shipped as the
 * short name `k`), the owner of the bridge in k$1.
 */
class k {
}
