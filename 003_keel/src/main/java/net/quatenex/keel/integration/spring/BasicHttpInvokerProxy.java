/*
 * Builds a Spring HTTP invoker client proxy for a remote service interface, sending calls through
 * a Commons HttpClient executor whose timeouts and connection limits come from this object's
 * fields. Subclasses give the URL and interface, and decide through needInitialize whether
 * afterPropertiesSet builds the proxy at startup. Once initialize has run, getService returns the
 * proxy. Setters called after that also update the live connection manager; before it they only
 * store the value for initialize to apply.
 */
package net.quatenex.keel.integration.spring;

import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public abstract class BasicHttpInvokerProxy<T> implements InitializingBean {
    /**
     * Milliseconds, the unit HttpConnectionManagerParams uses, so 60000 is 60 seconds to open a
     * connection.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 60000;

    /**
     * 300000 ms, that is five minutes of waiting for response data on an open socket.
     */
    public static final int DEFAULT_SO_TIMEOUT = 300000;

    /**
     * Computed once when the class loads, e.g. 4 processors give 32, used as both the per-host and
     * total cap.
     */
    public static final int DEFAULT_MAX_CONNECTIONS = Runtime.getRuntime().availableProcessors() * 8;

    protected Logger log = LoggerFactory.getLogger(getClass());

    protected T service;

    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

    private int socketTimeout = DEFAULT_SO_TIMEOUT;

    private int maxConnections = DEFAULT_MAX_CONNECTIONS;

    /**
     * Null until initialize runs, which is how the setters tell whether there is a live manager to
     * update.
     */
    private HttpConnectionManagerParams connMgrParams;

    public BasicHttpInvokerProxy() {
        super();
    }

    public void initialize() {
        HttpInvokerProxyFactoryBean factoryBean = new HttpInvokerProxyFactoryBean();

        factoryBean.setServiceUrl(getServiceURL());
        factoryBean.setServiceInterface(getServiceInterface());

        CommonsHttpInvokerRequestExecutor executor = new CommonsHttpInvokerRequestExecutor();

        // Holding the executor's own params lets later setter calls reconfigure the connection
        // manager already in use.
        connMgrParams = executor.getHttpClient().getHttpConnectionManager()
                .getParams();

        connMgrParams.setConnectionTimeout(connectionTimeout);
        connMgrParams.setSoTimeout(socketTimeout);
        connMgrParams.setDefaultMaxConnectionsPerHost(maxConnections);
        connMgrParams.setMaxTotalConnections(maxConnections);

        factoryBean.setHttpInvokerRequestExecutor(executor);

        try {
            // The factory builds the proxy here; its checked exception is logged and rethrown
            // unchecked.
            factoryBean.afterPropertiesSet();
        } catch (Exception e) {
            log.error("Initializing " + getClass().getSimpleName() + " error",
                    e);
            throw new IllegalStateException("Initializing " + getClass().getSimpleName() + " error", e);
        }

        // Unchecked cast that holds as long as getServiceInterface returns the class matching T.
        this.service = (T) factoryBean.getObject();

        log.info("{}[{}] initialized", getClass().getSimpleName(),
                getServiceURL());
    }

    public abstract boolean needInitialize();

    public abstract String getServiceURL();

    public abstract Class<T> getServiceInterface();

    /**
     * Returns null if initialize has not been called yet.
     */
    public T getService() {
        return service;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;

        if (connMgrParams != null) {
            connMgrParams.setConnectionTimeout(connectionTimeout);
        }
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;

        if (connMgrParams != null) {
            connMgrParams.setSoTimeout(socketTimeout);
        }
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;

        if (connMgrParams != null) {
            connMgrParams.setDefaultMaxConnectionsPerHost(maxConnections);
            connMgrParams.setMaxTotalConnections(maxConnections);
        }
    }

    /**
     * When needInitialize returns false, service stays null until initialize is called directly.
     */
    public void afterPropertiesSet() throws Exception {
        if (needInitialize()) {
            this.initialize();
        }
    }
}
