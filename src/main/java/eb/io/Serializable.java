package eb.io;

/**
 * 可序列化标记：所有跨 RPC 传输、放入 Bundle 的模型对象都实现它。
 */
public interface Serializable extends java.io.Serializable {
}
