/*
 * Serializable holder for one page of rows already wrapped as a BaseRowSet, so the receiver reads
 * it with a cursor.
 */
package eb.dao.paging;

import eb.dao.BaseRowSet;

/**
 * 分页行集：一页的行（getData() 按列名逐行读取，或 getData().getvRow() 取全部行）。
 */
public class PagingRowSet implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private BaseRowSet data;

	public PagingRowSet(BaseRowSet data) {
		this.data = data;
	}

	public BaseRowSet getData() {
		return data;
	}
}
