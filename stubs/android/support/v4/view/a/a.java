package android.support.v4.view.a;

/**
 * Stand-in for support-v4's accessibility node info wrapper (shipped as the short name `a`).
 */
class a {
	/** getInfo: the wrapped platform node info; this stand-in wraps none. */
	Object a() {
		return null;
	}
}
