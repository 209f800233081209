package com.vmware.supercollider.telemetry.model.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring MVC reads the mapping and binding annotations on these interface methods, so an
 * implementing controller inherits the path, HTTP method, media types and parameter names without
 * repeating them. The Swagger annotations only shape the generated OpenAPI document and enforce
 * nothing at runtime, and that includes the security requirement.
 */
@Tag(name = "Data Applications Platform", description = "This API is for sending data to be processed by the Data Applications Platform. " +
        "For the next version of your collector you need to migrate out of this API.")
@SuppressWarnings("unused")
public interface DataApplicationsPlatformApi {

    /**
     * POST /ph/api/dataapp/send
     *
     * @param body         The payload that is being sent. The maximum payload size              is 1MB.              Since there are existing collectors that send payloads larger than 1MB,              Super Collider will still              accept payloads of up to 10MB by the end of 2025 (for old collectors only).               Meanwhile payloads above 10MB              will be rejected (http response 413).              Collectors who send payloads larger than 1MB               require a different Super Collider-internal configuration.              Because of this, their data will be processed significantly slower than               collectors that send only payloads within the 1MB limit.              The 1MB limit applies regardless of whether the requestBody               is compressed or not, so               sending compressed payloads lets you send more data.              (optional)
     * @param dataSourceName The data source               name/identifier. Serves to identify data coming from a given source.              (optional)
     * @param instanceId     Used               to distinguish data from different instances.              Example: if there are thousands               of deployments of vSphere 8.0, this value can be used to distinguish the data               from each instance. Maximum 64 chars.              (optional)
     * @param version        Version field for client use.              (optional)
     * @param contentEncoding This header allows               users to specify that the content of the               payload is compressed.              (optional)
     * @param collectionId   A unique               identifier that logically groups multiple requests.              This allows for client side chunking of large payloads.              Limited to 64 characters.              (optional)
     * @return Payload successfully added to queue for further processing. (status code 201)
     * or Invalid (or disabled) collector ID or payload is missing or invalid. This request                   should be not retried as the result would be the same. (status code 400)
     * or The provided JWT access token is missing                       or validation against CSP failed or the token does not contain the needed claims                       and is not issued from the expected domain. This request should be not                       retried as the result would be the same. (status code 401)
     * or Requests by this instance ID or IP are being dropped. This request should be not retried as the result might be the same. (status code 403)
     */
    @Operation(
            operationId = "dapPOST",
            summary = "Submit data for custom processing.",
            description = "Allows you to send data that can be processed by your serverless application(s). " +
                    "For more details see [Data Applications Platform Quickstart Guide](https://wiki.example/Quickstart+Guide)",
            tags = {"Data Applications Platform"},
            responses = {
                    @ApiResponse(responseCode = "201", description = "Payload successfully added to queue for further processing."),
                    @ApiResponse(responseCode = "400", description =
                            "Invalid (or disabled) collector ID or payload is missing or invalid. " +
                                    "This request should be not retried as the result would be the same.",
                            content = {
                                    @Content(mediaType = MediaType.APPLICATION_PROBLEM_JSON_VALUE, schema = @Schema(implementation = String.class)),
                                    @Content(mediaType = MediaType.APPLICATION_JSON_VALUE, schema = @Schema(implementation = String.class)),
                                    @Content(mediaType = MediaType.TEXT_PLAIN_VALUE, schema = @Schema(implementation = String.class)),
                            }
                    ),
                    @ApiResponse(responseCode = "401", description =
                            "The provided JWT access token is missing " +
                                    "or validation against CSP failed or the token does not contain the needed claims " +
                                    "and is not issued from the 'vendor.example' domain. " +
                                    "This request should be not " +
                                    "retried as the result would be the same."),
                    @ApiResponse(responseCode = "403", description =
                            "Requests by this instance ID or IP are being dropped. This request should be " +
                                    "not retried as the result might be the same.")
            },
            security = {@SecurityRequirement(name = "CSPAuthentication")}
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/ph/api/dataapp/send",
            produces = {MediaType.APPLICATION_PROBLEM_JSON_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE},
            consumes = {MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE}
    )
    ResponseEntity<Void> dapPOST(
            @Parameter(
                            name = "body",
                            description =
                                    "The payload that is being sent. The maximum payload size " +
                                            "is 1MB. " +
                                            "Since there are existing collectors that send payloads larger than 1MB, " +
                                            "Super Collider will still " +
                                            "accept payloads of up to 10MB by the end of 2025 (for old collectors only). " +
                                            " Meanwhile payloads above 10MB " +
                                            "will be rejected (http response 413). " +
                                            "Collectors who send payloads larger than 1MB  " +
                                            "require a different Super Collider-internal configuration. " +
                                            "Because of this, their data will be processed significantly slower than  " +
                                            "collectors that send only payloads within the 1MB limit. " +
                                            "The 1MB limit applies regardless of whether the requestBody " +
                                            "is compressed or not, so " +
                                            "sending compressed payloads lets you send more data. ")
                    @RequestBody(required = false) Resource body,

            @Parameter(
                            name = "_c",
                            description =
                                    "Data Source Name. " +
                                            "Used to distinguish/identify data coming from a given source (e.g. \"vSphere 8.0\").",
                            in = ParameterIn.QUERY)
                    @RequestParam(
                            value = "_c",
                            required = false)
                    String dataSourceName,

            @Parameter(
                            name = "_i",
                            description =
                                    "Used to distinguish data from different instances. " +
                                            "E.g. there are thousands of deployments of vSphere 8.0 collector_id. " +
                                            "You can use this field to distinguish data from each instance. Maximum 64 chars.",
                            in = ParameterIn.QUERY)
                    @RequestParam(
                            value = "_i",
                            required = false)
                    String instanceId,

            @Parameter(
                            name = "_v",
                            description = "Version field for client use.",
                            in = ParameterIn.QUERY)
                    @RequestParam(
                            value = "_v",
                            required = false)
                    String version,

            @Parameter(
                            name = "content-encoding",
                            description =
                                    "This header allows " +
                                            "users to specify that the content of the " +
                                            "payload is compressed.",
                            in = ParameterIn.HEADER)
                    @RequestHeader(
                            value = "content-encoding",
                            required = false)
                    String contentEncoding,

            @Parameter(
                            name = "collection_id",
                            description =
                                    "A unique " +
                                            "identifier to logically group multiple requests. " +
                                            "This allows for client side chunking of large payloads. " +
                                            "Limited to 64 characters. ",
                            in = ParameterIn.QUERY)
                    @RequestParam(
                            value = "collection_id",
                            required = false)
                    String collectionId
    );
}
