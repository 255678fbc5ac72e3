package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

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

	/** findAccessibilityNodeInfosByText: the node infos (a) found */
	List<a> d() {
		return new ArrayList<a>();
	}

	/** findFocus */
	void e() {
	}
}
