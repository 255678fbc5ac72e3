package android.support.v4.view.a;

import java.util.List;

/**
 * Stand-in for support-v4's accessibility node-info bridge (shipped as the short name `p`), the
 * calls an AccessibilityNodeProvider passes on: perform action, find by text, create node info,
 * find focus. support-v4 19.1.0 keeps its own bridge package-private and with arguments, so it
 * can't be used from here.
 */
interface p {
	boolean a();

	List<Object> b();

	Object c();

	Object d();
}
