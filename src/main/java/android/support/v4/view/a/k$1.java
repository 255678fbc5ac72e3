/*
 * Implements p by forwarding each call to the helper held in a; b() builds a new list holding a()
 * of each helper element, while c() and d() call the helper and always return null.
 */
package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

/**
 * interface <code>p</code>을 구현하고 <code>h</code>에 위임하는 클래스.
 */
final class k$1 implements p
{
	final k b;
	final h a;

	k$1(k owner, h helper)
	{
		this.b = owner;
		this.a = helper;
	}

	public final boolean a()
	{
		return this.a.c();
	}

	public final List<Object> b()
	{
		List nodes = this.a.d();
		ArrayList result = new ArrayList();
		int i = nodes.size();
		for (int j = 0; j < i; j++)
			result.add(((a)nodes.get(j)).a());
		return result;
	}

	public final Object c()
	{
		this.a.b();
		return null;
	}

	public final Object d() {
		this.a.e();
		return null;
	}
}
