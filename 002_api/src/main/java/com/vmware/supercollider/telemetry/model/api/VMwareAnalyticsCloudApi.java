/*
 * Declares the HTTP contract for a legacy ingestion endpoint as a Spring interface: an
 * implementing controller inherits the request-mapping and binding annotations, and the OpenAPI
 * annotations produce the published documentation. Both operations share one path and are told
 * apart only by HTTP method. The GET variant takes all of its input from the query string, while
 * the POST variant takes a raw body plus query metadata. Both share the reserved underscore
 * parameter names, the same produced media types and the same documented error statuses. No method
 * here holds logic or state; the interface only fixes paths, media types, parameter names and
 * signatures.
 */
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
 * The tag name must stay identical to the tags entry in each Operation annotation below, because
 * documentation tools group operations by that string. Renaming only one of them would split the
 * two endpoints into separate groups. The description is shown to readers of the generated docs as
 * the group's explanation, which is how clients learn the API is legacy.
 */
@Tag(
        name = "VMware Analytics Cloud",
        description = "Legacy APIs for sending telemetry data for ingestion. For the next version of your "
                + "collector you need to migrate out of this API.")
public interface VMwareAnalyticsCloudApi {

    /**
     * Every bound query parameter is optional, so Spring passes null for any absent one rather
     * than rejecting the request. Any 400 for a missing data source or object type must therefore
     * come from the implementing code, not from binding. The signature binds only six reserved
     * names: _c, _i, _n, _v, _t and _o. The free-form key/value pairs the description allows, such
     * as column_a=valueA, are not method parameters, and the underscore escaping it describes,
     * where __mycolumn3 becomes _mycolumn3, is not performed by anything declared here. The return
     * type carries no body, so a 201 has no content.
     */
    @RequestMapping(
            method = RequestMethod.GET,
            value = "/api/hyper/send",
            produces = {"application/problem+json", "application/json", "text/plain"})
    @io.swagger.v3.oas.annotations.Operation(
            operationId = "hyperGET",
            summary = "Submit data from HTTP URL.",
            description = "Allows users to send data for ingestion via a HTTP GET request. This endpoint reads "
                    + "key/value pairs from the URL. A typical structure of the URL parameters is this: ```_c="
                    + "<COLLECTOR ID>[&_i=<INSTANCE ID>]&_t=<OBJECT TYPE>[&_o=<OBJECT ID>][&<KEY>=<VALUE> ...]```"
                    + " where KEYs cannot start with underscore - for example, "
                    + " ...```_mycolumn1=0&_mycolumn2=nope``` "
                    + "are invalid key-value pairs. <br><br> If a column starts with an underscore, then it needs to "
                    + "be escaped with another underscore. For example, ```__mycolumn3=yup``` is valid and the first"
                    + " underscore is stripped. The key will be ```_mycolumn3``` in the payload. <br><br> A valid "
                    + "example is: ```/api/hyper/send?_c=prototyping-streaming.v0&_t=test_table1&_o="
                    + "16beb89e71128cae77&column_a=valueA&column_b=2```",
            tags = {"VMware Analytics Cloud"},
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Payload successfully added to queue for further processing."),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid (or disabled) collector ID or payload is missing or invalid. "
                                    + "This request should be not retried as the result would be the same.",
                            content = {
                                    @Content(
                                            mediaType = "application/problem+json",
                                            schema = @Schema(implementation = String.class)),
                                    @Content(
                                            mediaType = MediaType.APPLICATION_JSON_VALUE,
                                            schema = @Schema(implementation = String.class)),
                                    @Content(
                                            mediaType = MediaType.TEXT_PLAIN_VALUE,
                                            schema = @Schema(implementation = String.class))
                            }),
                    @ApiResponse(
                            responseCode = "401",
                            description = "The provided JWT access token is missing or validation against CSP failed "
                                    + "or the token does not contain the needed claims and is not issued from the "
                                    + "'vmware.com' domain. This request should be not retried as the result would "
                                    + "be the same."),
                    @ApiResponse(
                            responseCode = "403",
                            description = "Requests by this instance ID or IP are being dropped. This request "
                                    + "should be not retried as the result might be the same.")
            },
            security = {@SecurityRequirement(name = "CSPAuthentication")})
    ResponseEntity<Void> hyperGET(
            @Parameter(
                            name = "_c",
                            in = ParameterIn.QUERY,
                            description = "Data Source Name. Used to distinguish/identify data coming from a given"
                                    + " source (e.g. \"vSphere 8.0\").")
                    @RequestParam(value = "_c", required = false)
                    String dataSourceName,
            @Parameter(
                            name = "_i",
                            in = ParameterIn.QUERY,
                            description = "Used to distinguish data from different instances. E.g. there are "
                                    + "thousands of deployments of vSphere 8.0 collector_id. You can use this "
                                    + "field to distinguish data from each instance. Maximum 64 chars.")
                    @RequestParam(value = "_i", required = false)
                    String instanceId,
            @Parameter(
                            name = "_n",
                            in = ParameterIn.QUERY,
                            description = "The collection ID is a unique identifier to logically group multiple "
                                    + "requests. This allows for client side chunking of large payloads. Limited "
                                    + "to 64 characters. ")
                    @RequestParam(value = "_n", required = false)
                    String collectionId,
            @Parameter(name = "_v", in = ParameterIn.QUERY, description = "Version field for client use.")
                    @RequestParam(value = "_v", required = false)
                    String version,
            @Parameter(name = "_t", in = ParameterIn.QUERY, description = "Type of the object that is being sent.")
                    @RequestParam(value = "_t", required = false)
                    String objectType,
            @Parameter(
                            name = "_o",
                            in = ParameterIn.QUERY,
                            description = "Object ID. This is an identifier of the object that is being sent")
                    @RequestParam(value = "_o", required = false)
                    String objectId);

    /**
     * This mapping matches only requests whose Content-Type is text/plain, application/json or
     * application/octet-stream; Spring answers other types with 415 before the method runs. Taking
     * the body as a Resource leaves it as raw bytes with no message conversion, so a compressed
     * payload reaches the implementation undecoded. The optional content-encoding header is the
     * only declared signal of compression and is null when absent. Because the body is not
     * required, an empty request yields a null body rather than an error. Unlike the GET variant,
     * _t and _o are not bound here.
     */
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/api/hyper/send",
            produces = {"application/problem+json", "application/json", "text/plain"},
            consumes = {
                MediaType.TEXT_PLAIN_VALUE,
                MediaType.APPLICATION_JSON_VALUE,
                MediaType.APPLICATION_OCTET_STREAM_VALUE
            })
    @io.swagger.v3.oas.annotations.Operation(
            operationId = "hyperPOST",
            summary = "Submit data from HTTP body.",
            description = "Allows users to send data for ingestion via a HTTP POST request. ",
            tags = {"VMware Analytics Cloud"},
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Payload successfully added to queue for further processing."),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid (or disabled) collector ID or payload is missing or invalid. "
                                    + "This request should be not retried as the result would be the same.",
                            content = {
                                    @Content(
                                            mediaType = "application/problem+json",
                                            schema = @Schema(implementation = String.class)),
                                    @Content(
                                            mediaType = MediaType.APPLICATION_JSON_VALUE,
                                            schema = @Schema(implementation = String.class)),
                                    @Content(
                                            mediaType = MediaType.TEXT_PLAIN_VALUE,
                                            schema = @Schema(implementation = String.class))
                            }),
                    @ApiResponse(
                            responseCode = "401",
                            description = "The provided JWT access token is missing or validation against CSP failed "
                                    + "or the token does not contain the needed claims and is not issued from the "
                                    + "'vmware.com' domain. This request should be not retried as the result would "
                                    + "be the same."),
                    @ApiResponse(
                            responseCode = "403",
                            description = "Requests by this instance ID or IP are being dropped. This request "
                                    + "should be not retried as the result might be the same."),
                    @ApiResponse(
                            responseCode = "413",
                            description = "Payload is larger than 10MB (10 000 000 bytes).")
            },
            security = {@SecurityRequirement(name = "CSPAuthentication")})
    ResponseEntity<Void> hyperPOST(
            @io.swagger.v3.oas.annotations.Parameter(
                            name = "body",
                            description = "The payload that is being sent. The maximum payload size is 1MB."
                                    + " Since there are existing collectors that send payloads larger than 1MB,"
                                    + " Super Collider will still accept payloads of up to 10MB by the end of 2025"
                                    + " (for old collectors only).  Meanwhile payloads above 10MB will be rejected "
                                    + "(http response 413). Collectors who send payloads larger than 1MB  require "
                                    + "a different Super Collider-internal configuration. Because of this, their data"
                                    + " will be processed significantly slower than  collectors that send only payloads "
                                    + "within the 1MB limit. The 1MB limit applies regardless of whether the "
                                    + "requestBody is compressed or not, so sending compressed payloads lets you send"
                                    + " more data. ")
                    @RequestBody(required = false)
                    Resource body,
            @Parameter(
                            name = "_c",
                            in = ParameterIn.QUERY,
                            description = "Data Source Name. Used to distinguish/identify data coming from a given"
                                    + " source (e.g. \"vSphere 8.0\").")
                    @RequestParam(value = "_c", required = false)
                    String dataSourceName,
            @Parameter(
                            name = "_i",
                            in = ParameterIn.QUERY,
                            description = "Used to distinguish data from different instances. E.g. there are "
                                    + "thousands of deployments of vSphere 8.0 collector_id. You can use this "
                                    + "field to distinguish data from each instance. Maximum 64 chars.")
                    @RequestParam(value = "_i", required = false)
                    String instanceId,
            @Parameter(
                            name = "_n",
                            in = ParameterIn.QUERY,
                            description = "The collection ID is a unique identifier to logically group multiple "
                                    + "requests. This allows for client side chunking of large payloads. Limited "
                                    + "to 64 characters. ")
                    @RequestParam(value = "_n", required = false)
                    String collectionId,
            @Parameter(name = "_v", in = ParameterIn.QUERY, description = "Version field for client use.")
                    @RequestParam(value = "_v", required = false)
                    String version,
            @Parameter(
                            name = "content-encoding",
                            in = ParameterIn.HEADER,
                            description = "This header allows users to specify that the content of the payload "
                                    + "is compressed.")
                    @RequestHeader(value = "content-encoding", required = false)
                    String contentEncoding);
}
