package com.vmware.supercollider.telemetry.acceptor.configuration;

import java.io.IOException;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * This configuration prepares the classpath to:
 *  - be component scanned to get all the components created (no matter the group-id/package-id the classes are)
 *  - scan for all class marked with @ConfigurationProperties to get the properties values provided for.
 *  - allow streaming upload files that are larger in size than available RAM without killing the app.
 */
@EnableScheduling
@ComponentScan(basePackages = "com.vmware.supercollider.telemetry")
@ConfigurationPropertiesScan("com.vmware.supercollider.telemetry.acceptor")
@Configuration
public class WebConfiguration implements WebMvcConfigurer {

    /**
     * Replaces the resource converter with one that streams uploads instead of buffering them,
     * so uploads larger than the heap do not exhaust memory.
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        converters.replaceAll(converter -> converter instanceof ResourceHttpMessageConverter ?
                new UnbufferedResourceHttpMessageConverter() :
                converter);
    }

    /**
     * Resource converter that always reads the request body as an {@link InputStreamResource},
     * so the body is read via the stream and not buffered into a byte array.
     */
    static class UnbufferedResourceHttpMessageConverter extends ResourceHttpMessageConverter {

        /**
         * Ignores the requested resource type and always reads an {@link InputStreamResource}.
         */
        @Override
        protected Resource readInternal(Class<? extends Resource> ignored, HttpInputMessage inputMessage)
                throws IOException, HttpMessageNotReadableException {
            return super.readInternal(InputStreamResource.class, inputMessage);
        }
    }
}
