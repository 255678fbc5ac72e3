package android.support.v4.view.a;

/**
 * Stand-in for support-v4's accessibility node provider (shipped as the short name `h`). It
 * provides no virtual views: no action is handled and nothing is found.
 */
class h {
	/** performAction */
	boolean c() {
		return false;
	}

	/** createAccessibilityNodeInfo */
	void b() {
	}

	/** findAccessibilityNodeInfosByText */
	void d() {
	}

	/** findFocus */
	void e() {
	}
}
