/*
 * Creates Appmsgsrv8094 REST clients whose root URL depends on a shared static flag. In tenant
 * mode the URL is built from the HostPath host, the app port and /app/client/app; in common mode
 * it is HostPath.getAppHost. The flag is read when create is called, so the setter must run before
 * the client is made, and clients already made keep their URL.
 */
package com.rallato.app.rest;

import com.rallato.app.conf.option.HostPath;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094_;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Appmsgsrv8094客户端：根地址取自HostPath。登录前取企业列表用TenantRootUrl，之后用CommonRootUrl
 */
public class Appmsgsrv8094Proxy {
    /**
     * One flag shared by every caller in the process. It starts as false, which selects the common
     * root.
     */
    private static boolean tenantRoot = false;

    /** 企业列表所在的根地址 */
    public static void setTenantRootUrl() {
        tenantRoot = true;
    }

    /** 其余接口的根地址 */
    public static void setCommonRootUrl() {
        tenantRoot = false;
    }

    private static String getRootUrl() {
        return tenantRoot ? HostPath.getHost() + ":" + HostPath.getAppPort() + "/app/client/app" : HostPath.getAppHost();
    }

    public static Appmsgsrv8094 create() {
        Appmsgsrv8094 client = new Appmsgsrv8094_();
        client.setRootUrl(getRootUrl());
        return client;
    }

    /** @param timeout 连接与读取超时(毫秒) */
    public static Appmsgsrv8094 create(int timeout) {
        Appmsgsrv8094 client = create();
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // One value serves both timeouts: with 5000, both the connect and each read may wait up to
        // 5 seconds.
        factory.setConnectTimeout(timeout);
        factory.setReadTimeout(timeout);
        client.getRestTemplate().setRequestFactory(factory);
        return client;
    }
}
