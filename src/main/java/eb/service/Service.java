package eb.service;

/**
 * 远程服务接口的标记父接口：经 eb.client.ClientFactory.createService 调用的服务可继承它。
 */
public interface Service {
}
