/*
 * Sends an HTTP exchange over up to two routes in turn. When the Tc provider yields a proxy, the
 * first attempt runs through a circuit breaker keyed by that proxy's id. Most failures there are
 * logged and swallowed, so the request falls through to the second route. The second route uses
 * the VSP provider's proxy when one is present, or else the injected plain RestTemplate, and it
 * turns connectivity failures into TransportException. RestTemplateForProxyFactory builds the
 * RestTemplate for each proxy.
 */
package com.vmware.supercollider.telemetry.acceptor.http.forward.impl;

import com.vmware.supercollider.telemetry.acceptor.configuration.proxy.ProxyCircuitBreakerConfiguration;
import com.vmware.supercollider.telemetry.acceptor.exception.TransportException;
import com.vmware.supercollider.telemetry.acceptor.http.forward.ProxyingRestTemplate;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.impl.RestTemplateForProxyFactory;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.impl.TcProxyProvider;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.impl.VspProxyProvider;

import io.github.resilience4j.circuitbreaker.CallNotPermittedException;
import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerRegistry;

import java.net.URI;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class ProxyingRestTemplateImpl implements ProxyingRestTemplate {

    private static final Logger logger = LoggerFactory.getLogger(ProxyingRestTemplateImpl.class);

    private final RestTemplateForProxyFactory restTemplateFactory;
    private final CircuitBreakerRegistry circuitBreakerRegistry;
    private final TcProxyProvider tcProxyProvider;
    private final VspProxyProvider vspProxyProvider;
    /**
     * Used only on the second route, and only when the VSP provider has no proxy.
     */
    private final RestTemplate restTemplate;

    public ProxyingRestTemplateImpl(RestTemplateForProxyFactory restTemplateFactory,
                                    CircuitBreakerRegistry circuitBreakerRegistry,
                                    TcProxyProvider tcProxyProvider,
                                    VspProxyProvider vspProxyProvider,
                                    RestTemplate restTemplate) {
        this.restTemplateFactory = restTemplateFactory;
        this.circuitBreakerRegistry = circuitBreakerRegistry;
        this.tcProxyProvider = tcProxyProvider;
        this.vspProxyProvider = vspProxyProvider;
        this.restTemplate = restTemplate;
    }


    @Override
    public <T> ResponseEntity<T> exchangeWithProxies(String url,
                                                     HttpMethod method,
                                                     @Nullable HttpEntity<?> requestEntity,
                                                     ParameterizedTypeReference<T> responseType) throws RestClientException {

        Optional<ProxySettings> optionalTcProxy = tcProxyProvider.getProxy();
        if (optionalTcProxy.isPresent()) {
            ProxySettings proxy = optionalTcProxy.get();
            // There is one breaker per proxy id; the registry creates it on first use with
            // PROXY_CB_CONFIG and returns the same one afterwards. Once it is open, it throws
            // CallNotPermittedException without running the lambda.
            CircuitBreaker circuitBreaker = circuitBreakerRegistry.circuitBreaker(proxy.getId(), ProxyCircuitBreakerConfiguration.PROXY_CB_CONFIG);

            Supplier<ResponseEntity<T>> decoratedSupplier = circuitBreaker.decorateSupplier(() -> {
                logger.info("Attempting to forward telemetry request via proxy: {}...", proxy);
                // Built inside the decorated supplier, so a failure to build the template passes
                // through the breaker just like a failed exchange.
                RestTemplate restTemplateForProxy = restTemplateFactory.getRestTemplateForProxy(proxy);
                return restTemplateForProxy.exchange(URI.create(url), method, requestEntity, responseType);
            });

            try {
                return decoratedSupplier.get();
            } catch (HttpClientErrorException ex) {
                // A 4xx other than 407 or 408 is the target's own answer rather than a proxy
                // fault, so it goes straight to the caller with no fallback; for example, a 400 is
                // rethrown, while a 407 falls through.
                if (!isProxyRelatedErrorCode(ex)) {
                    throw ex;
                }
                logger.warn("Connectivity failure occurred for proxy: '{}': ", proxy, ex);
            } catch (CallNotPermittedException ex) {
                logger.warn("Circuit breaker OPEN for proxy '{}', skipping request attempt.", proxy);
            } catch (Exception ex) {
                logger.warn("An exception occurred when connecting via proxy '{}': {}.", proxy, ex.getMessage());
            }
        }

        // Reached when there is no Tc proxy, or when the proxied attempt failed in one of the ways
        // swallowed above.
        return exchangeWithDefaultRestTemplate(url, method, requestEntity, responseType);
    }

    /**
     * This is the last route, so it throws rather than falling back any further. A VSP proxy, when
     * present, takes precedence over the plain template.
     */
    private <T> ResponseEntity<T> exchangeWithDefaultRestTemplate(String url,
                                                                  HttpMethod method,
                                                                  @Nullable HttpEntity<?> requestEntity,
                                                                  ParameterizedTypeReference<T> responseType) {
        RestTemplate defaultRestTemplate;

        try {
            Optional<ProxySettings> optionalVspProxy = vspProxyProvider.getProxy();
            if (optionalVspProxy.isPresent()) {
                ProxySettings vspProxy = optionalVspProxy.get();
                defaultRestTemplate = restTemplateFactory.getRestTemplateForProxy(vspProxy);
                logger.info("Attempting to forward telemetry request via vsp proxy: {}...", vspProxy);
            } else {
                defaultRestTemplate = restTemplate;
                logger.info("Attempting to forward telemetry request without proxy...");
            }

            // HttpServerErrorException and any other RestClientException not caught below
            // propagate unchanged.
            return defaultRestTemplate.exchange(URI.create(url), method, requestEntity, responseType);
        } catch (HttpClientErrorException ex) {
            // A 407 or 408 is treated as a proxy connectivity problem and reported as a
            // TransportException, which is a 500; any other 4xx propagates as is.
            if (isProxyRelatedErrorCode(ex)) {
                logger.warn("Proxy related connectivity failure occurred: ", ex);
                throw new TransportException(ex);
            }
            throw ex;
        } catch (ResourceAccessException ex) {
            logger.error("Failed to forward request due to a ResourceAccessException: ", ex);
            throw new TransportException(ex);
        }
    }


    /**
     * True only for 407 Proxy Authentication Required and 408 Request Timeout; the check compares
     * by identity against the HttpStatus enum constants.
     */
    private boolean isProxyRelatedErrorCode(HttpClientErrorException ex) {
        return ex.getStatusCode() == HttpStatus.PROXY_AUTHENTICATION_REQUIRED
                || ex.getStatusCode() == HttpStatus.REQUEST_TIMEOUT;
    }


}
