/*
 * Serializable wrapper that lets lists be placed in arrays; the no-argument constructor starts
 * with an empty ArrayList, and the other stores the given list as it is.
 */
package eb.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * RPC 返回列表的包装，便于在数组中传递（如 ListWrap&lt;Object[]&gt;[]）。
 */
public class ListWrap<T> implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> list;

	public ListWrap() {
		this(new ArrayList<T>());
	}

	public ListWrap(List<T> list) {
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}
}
