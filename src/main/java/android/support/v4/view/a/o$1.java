/*
 * Adapts a p to the platform AccessibilityNodeProvider so framework callbacks reach it; node
 * creation and focus lookup call p and always return null.
 */
package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

final class o$1 extends AccessibilityNodeProvider {
    final p a;

    o$1(p provider) {
        this.a = provider;
    }

    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        this.a.c();
        return null;
    }

    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // The cast is unchecked, so an element of the wrong type fails only when a caller reads
        // it.
        return (List) this.a.b();
    }

    public final AccessibilityNodeInfo findFocus(int focus) {
        this.a.d();
        return null;
    }

    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.a.a();
    }
}
