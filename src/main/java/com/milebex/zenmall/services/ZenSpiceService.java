/*
 * Configures the RoboSpice service used by the app's SpiceManagers: Jackson JSON mapping over
 * Spring's RestTemplate, two worker threads, and an optional interceptor that sends every request
 * to the host named by ZenMallConfig.
 */
package com.milebex.zenmall.services;

import com.milebex.zenmall.ZenMallConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

public class ZenSpiceService extends JacksonSpringAndroidSpiceService {
    @Override
    public int getThreadCount() {
        // At most two requests run at once; further requests wait in the queue.
        return 2;
    }

    /**
     * The default RestTemplate (JSON, form and multipart converters). When ZenMallConfig names a
     * backend base URL, every request goes there instead, keeping its already encoded path and query.
     */
    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = super.createRestTemplate();
        final String apiBaseUrl = ZenMallConfig.getApiBaseUrl();
        // A null or empty base URL leaves the template untouched, so requests go to the URL they
        // name.
        if (apiBaseUrl != null && !apiBaseUrl.isEmpty()) {
            // setInterceptors replaces any interceptors the default template had with this single
            // one.
            restTemplate.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
                @Override
                public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                    final URI base = URI.create(apiBaseUrl);
                    final URI uri = request.getURI();
                    final URI target = URI.create(base.getScheme() + "://" + base.getRawAuthority() + uri.getRawPath()
                            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                    // The wrapper keeps the original method and headers and overrides only the
                    // URI.
                    return execution.execute(new HttpRequestWrapper(request) {
                        @Override
                        public URI getURI() {
                            return target;
                        }
                    }, body);
                }
            }));
        }
        return restTemplate;
    }
}
