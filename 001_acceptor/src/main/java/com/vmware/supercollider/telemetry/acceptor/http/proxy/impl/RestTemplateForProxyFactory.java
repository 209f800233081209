package com.vmware.supercollider.telemetry.acceptor.http.proxy.impl;

import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Encapsulates the creating and caching of RestTemplates for HTTP proxies.
 */
@Service
public class RestTemplateForProxyFactory {
    private static final Logger logger = LoggerFactory.getLogger(RestTemplateForProxyFactory.class);

    /**
     * Keyed by the whole settings record, so any change in host, port, scheme or credentials
     * builds a new RestTemplate. Entries are never removed.
     */
    private final Map<ProxySettings, RestTemplate> restTemplateForProxyCache = new ConcurrentHashMap<>();

    public RestTemplate getRestTemplateForProxy(ProxySettings proxy) {
        // computeIfAbsent builds at most one RestTemplate for each distinct settings value, even
        // under concurrent calls.
        return restTemplateForProxyCache.computeIfAbsent(proxy, RestTemplateForProxyFactory::forProxy);
    }

    private static RestTemplate forProxy(ProxySettings proxy) {
        logger.info("Initializing RestTemplate for proxy: {}", proxy);

        HttpHost proxyHost = new HttpHost(proxy.scheme(), proxy.host(), proxy.port());

        // A proxy may close its connection after each answer without saying so, so a pooled connection is
        // checked before it is used again: a streamed body can't be sent a second time on a fresh one.
        HttpClientBuilder clientBuilder = HttpClients.custom()
                .setProxy(proxyHost)
                .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                        .setValidateAfterInactivity(TimeValue.ZERO_MILLISECONDS).build());

        // Proxy authentication is set up only when the username has text, with an empty password where
        // none is set. Otherwise requests go through the proxy without credentials.
        UsernamePasswordCredentials credentials = StringUtils.hasText(proxy.username())
                ? new UsernamePasswordCredentials(proxy.username(), Objects.requireNonNullElse(proxy.password(), "").toCharArray())
                : null;
        if (credentials != null) {
            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // An AuthScope built from the proxy host limits these credentials to that proxy.
            credentialsProvider.setCredentials(new AuthScope(proxyHost), credentials);
            clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }

        CloseableHttpClient httpClient = clientBuilder.build();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        // The credentials go with the first request, since a streamed body can't be sent again after a 407.
        if (credentials != null) {
            requestFactory.setHttpContextFactory((method, uri) -> {
                BasicScheme basicScheme = new BasicScheme();
                basicScheme.initPreemptive(credentials);
                HttpClientContext context = HttpClientContext.create();
                context.resetAuthExchange(proxyHost, basicScheme);
                return context;
            });
        }

        return new RestTemplate(requestFactory);
    }
}
