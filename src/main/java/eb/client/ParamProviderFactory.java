/*
 * Hands one shared ParamProvider, made when the class loads, to every caller.
 */
package eb.client;

/**
 * 取运行参数的入口。
 */
public class ParamProviderFactory {
	private static final ParamProvider provider = new ParamProvider();

	public static ParamProvider getParamProvider() {
		return provider;
	}
}
