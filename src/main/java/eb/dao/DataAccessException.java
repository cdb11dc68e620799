/*
 * Unchecked exception for data access errors, with or without a cause; BaseRowSet throws it for
 * cursor and column errors.
 */
package eb.dao;

/**
 * 数据访问异常（取不存在的列、游标越界、服务端查询失败等）。
 */
public class DataAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
