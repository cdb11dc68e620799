package eb.client;

import eb.sso.service.SsoService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 远程服务的客户端工厂。createService 返回服务接口的动态代理，每次调用经 HTTP POST 发到
 * 服务器地址 + "/rpc"：请求体依次为接口名、方法名、参数类型名数组、参数数组和当前登录令牌（Java 序列化）；
 * 应答为成功标志加结果，或服务器抛出的异常（在客户端原样抛出）。
 */
public class ClientFactory {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	@SuppressWarnings("unchecked")
	public static <T> T createService(final Class<T> serviceClass) {
		return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[] { serviceClass },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							String n = method.getName();
							if ("equals".equals(n)) {
								return proxy == args[0];
							}
							if ("hashCode".equals(n)) {
								return System.identityHashCode(proxy);
							}
							return "RPC proxy of " + serviceClass.getName();
						}
						return call(serviceClass, method, args);
					}
				});
	}

	/** 当前登录令牌，未登录为 null */
	public static String getUserToken() {
		eb.user.model.ClientUser u = ClientLoginUser.user;
		return u != null && u.getUser() != null ? u.getUser().getToken() : null;
	}

	/**
	 * 向服务器申请打开 url 的单点登录地址（远程调用，须在后台线程执行）。失败时返回 ""。
	 */
	public static String genSsoUrl(String url, String appid, String param) throws Exception {
		String r = createService(SsoService.class).genSsoUrl(url, appid, param);
		return r != null ? r : "";
	}

	private static Object call(Class<?> serviceClass, Method method, Object[] args) throws Throwable {
		String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		if (appUrl == null || appUrl.length() == 0) {
			throw new RemoteException("未设置服务器地址", null);
		}
		String base = appUrl.endsWith("/") ? appUrl.substring(0, appUrl.length() - 1) : appUrl;
		Class<?>[] pt = method.getParameterTypes();
		String[] typeNames = new String[pt.length];
		for (int i = 0; i < pt.length; i++) {
			typeNames[i] = pt[i].getName();
		}
		HttpURLConnection conn = null;
		boolean ok;
		Object result;
		try {
			conn = (HttpURLConnection) new URL(base + "/rpc").openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeUTF(serviceClass.getName());
			oos.writeUTF(method.getName());
			oos.writeObject(typeNames);
			oos.writeObject(args);
			oos.writeObject(getUserToken());
			oos.flush();
			oos.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器应答 " + code + " " + conn.getResponseMessage());
			}
			InputStream is = new BufferedInputStream(conn.getInputStream());
			ObjectInputStream ois = new LoaderObjectInputStream(is);
			try {
				ok = ois.readBoolean();
				result = ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			throw new RemoteException("网络连接失败: " + e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new RemoteException("无法识别服务器应答: " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (ok) {
			return result;
		}
		Throwable t = result instanceof Throwable ? (Throwable) result
				: new RemoteException("服务器错误: " + result, null);
		if (t instanceof RuntimeException) {
			throw t;
		}
		if (t instanceof Exception) {
			for (Class<?> ex : method.getExceptionTypes()) {
				if (ex.isInstance(t)) {
					throw t;
				}
			}
		}
		throw new RemoteException(t.getMessage(), t);
	}

	/** 用本模块的类加载器解析应答中的类 */
	private static class LoaderObjectInputStream extends ObjectInputStream {
		LoaderObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return Class.forName(desc.getName(), false, ClientFactory.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
