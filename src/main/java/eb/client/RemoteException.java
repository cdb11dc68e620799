/*
 * Unchecked exception with a message and a cause, so failed remote calls need no throws clause.
 */
package eb.client;

/**
 * 远程调用失败：网络错误、服务器应答异常，或服务器抛出的、所调方法未声明的异常（消息保持服务器的原文）。
 */
public class RemoteException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
