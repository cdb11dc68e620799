/*
 * Serializable holder for one page of query data as a RowSetData; the constructor does not check
 * for null.
 */
package eb.dao.paging;

import eb.dao.RowSetData;

/**
 * 分页查询的结果：一页的数据（toBaseRowSet 后按列名读取）。
 */
public class PagingResultSetData implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private RowSetData data;

	public PagingResultSetData(RowSetData data) {
		this.data = data;
	}

	public RowSetData getData() {
		return data;
	}
}
