/*
 * Base for Spring beans that reach a remote service through an HttpInvoker proxy built over a
 * Commons HttpClient executor. Subclasses supply the URL, the interface, and whether
 * afterPropertiesSet should build the proxy. When that flag is false, initialize must be called
 * explicitly before getService returns anything but null. Timeout and connection-limit values set
 * before initialization are applied when the executor is created; values set afterwards are pushed
 * into the live connection manager.
 */
package net.quatenex.keel.integration.spring;

import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public abstract class BasicHttpInvokerProxy<T> implements InitializingBean {
  public static final int DEFAULT_CONNECTION_TIMEOUT = 3000;
  public static final int DEFAULT_SO_TIMEOUT = 10000;
  /**
   * Scales with the host: for example, 4 available processors give 32 connections.
   */
  public static final int DEFAULT_MAX_CONNECTIONS = Runtime.getRuntime().availableProcessors() * 8;
  
  protected Logger log = LoggerFactory.getLogger(getClass());
  protected T service;
  private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
  private int socketTimeout = DEFAULT_SO_TIMEOUT;
  private int maxConnections = DEFAULT_MAX_CONNECTIONS;
  /**
   * Null until initialize runs; the setters use it to reach the running connection manager.
   */
  private HttpConnectionManagerParams connMgrParams;

  /**
   * 是否需要初始化
   * 
   * @return
   */
  public abstract boolean needInitialize();

  /**
   * 返回服务地址
   * 
   * @return
   */
  public abstract String getServiceURL();

  /**
   * 返回接口类型
   * 
   * @return
   */
  public abstract Class<T> getServiceInterface();

  /**
   * 返回远程服务对象
   * 
   * @return
   */
  public T getService() {
    return service;
  }

  /**
   * 设置连接超时，单位毫秒
   * 
   * @param connectionTimeout
   */
  public void setConnectionTimeout(int connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
    if (null != connMgrParams) {
      this.connMgrParams.setConnectionTimeout(connectionTimeout);
    }
  }

  /**
   * 设置读取超时，单位毫秒
   * 
   * @param socketTimeout
   */
  public void setSocketTimeout(int socketTimeout) {
    this.socketTimeout = socketTimeout;
    if (null != connMgrParams) {
      this.connMgrParams.setSoTimeout(socketTimeout);
    }
  }

  /**
   * 设置最大连接数
   * 
   * @param maxConnections
   */
  public void setMaxConnections(int maxConnections) {
    this.maxConnections = maxConnections;
    if (null != connMgrParams) {
      // The same limit caps both per-host and total connections.
      this.connMgrParams.setDefaultMaxConnectionsPerHost(maxConnections);
      this.connMgrParams.setMaxTotalConnections(maxConnections);
    }
  }

  /**
   * 初始化
   */
  public void initialize() {
    HttpInvokerProxyFactoryBean factoryBean = new HttpInvokerProxyFactoryBean();
    factoryBean.setServiceUrl(getServiceURL());
    factoryBean.setServiceInterface(getServiceInterface());

    CommonsHttpInvokerRequestExecutor executor = new CommonsHttpInvokerRequestExecutor();
    // Kept so later setter calls can change the executor's settings without rebuilding the proxy.
    this.connMgrParams = executor.getHttpClient().getHttpConnectionManager()
        .getParams();
    connMgrParams.setConnectionTimeout(connectionTimeout);
    connMgrParams.setSoTimeout(socketTimeout);
    connMgrParams.setDefaultMaxConnectionsPerHost(maxConnections);
    connMgrParams.setMaxTotalConnections(maxConnections);
    factoryBean.setHttpInvokerRequestExecutor(executor);
    try {
      // Builds the proxy; any failure is logged and rethrown unchecked, so afterPropertiesSet
      // propagates it.
      factoryBean.afterPropertiesSet();
    } catch (Exception e) {
      log.error("Initializing " + getClass().getSimpleName() + " error", e);
      throw new IllegalStateException("Initializing " + getClass().getSimpleName() + " error", e);
    }
    // Each call builds a new proxy and executor and replaces the previous ones.
    service = (T) factoryBean.getObject();
    log.info("{}[{}] initialized", getClass().getSimpleName(),
        getServiceURL());
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    if (needInitialize()) {
      initialize();
    }
  }
}
