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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The two operations share a Spring mapping style and differ only in whether instance_id is a path
 * segment. Both path variables are required=true and are filled from the matched URL, so once a
 * request is routed the method never sees them as null. The query parameters, the header and the
 * body stay optional and arrive as null when omitted.
 */
@Tag(name = "Data Ingestion", description = "APIs that allow users to send telemetry data for ingestion.")
@SuppressWarnings("unused")
public interface DataIngestionApi {

  /**
   * POST /sc/api/collectors/{collector_id}/batch
   *
   * @param collectorId    Data Source Name. Used to distinguish/identify data coming from a                      given source (e.g. "vSphere 8.0"). (required)
   * @param body           The payload that is being sent. The maximum payload size                      is 1MB.                      Since there are existing collectors that send payloads larger than 1MB,                      Super Collider will still                      accept payloads of up to 10MB by the end of 2025 (for old collectors only).                       Meanwhile payloads above 10MB                      will be rejected (http response 413).                      Collectors who send payloads larger than 1MB                       require a different Super Collider-internal configuration.                      Because of this, their data will be processed significantly slower than                       collectors that send only payloads within the 1MB limit.                      The 1MB limit applies regardless of whether the requestBody                       is compressed or not, so                       sending compressed payloads lets you send more data.                      (optional)
   * @param contentEncoding This header allows                       users to specify that the content of the                       payload is compressed.                      (optional)
   * @param collectionId   A unique                       identifier to logically group multiple requests.                      This allows for client side chunking of large payloads.                      Limited to 64 characters.                      (optional)
   * @param auth           This parameter allows client to force the server                       to check the "Authorization" header                       (see documentation of the header on this page)                       even when the collector is not configured to require authZ check for every payload.                       This parameter is used usually during development only - to validate whether the                       client has correctly implemented                       telemetry authorization.                       (optional)
   * @param ack            This parameter helps use-cases beyond statistical analysis. For example - billing.                       Building a big data system with 100% reliability is extremely expensive and in general not                       needed. Usually data durability with 99.9999% guarantees is more than enough for analytics.                       However implementing use-cases that are not based on statistical analysis (e.g. billing) is                       more challenging on the client side.                        This flag makes it easier for the client                       to implement use-cases where data durability requirements are higher.                       When this flag is set set, the server will first persist the payload and will then                       return HTTP response to the client.                       When the flag is not set, the server sends the payload for persistence but does not                       wait for acknowledgement that the data is being persisted and replicated.                        Using this flag will slow down the response time (and will slowdown the Super Collider server),                       but will reduce the chances for data loss. Use only with a solid business justification,                       as it affects the overall cost of Super Collider.                       (optional)
   * @return Payload successfully added to queue for further processing. (status code 201)
   *         or Invalid (or disabled) collector ID or payload is missing or invalid. This request                   should be not retried as the result would be the same. (status code 400)
   *         or The provided JWT access token is missing                       or validation against CSP failed or the token does not contain the needed claims                       and is not issued from the expected domain. This request should be not                       retried as the result would be the same. (status code 401)
   *         or Requests by this instance ID or IP are being dropped. This request should be not retried as the result might be the same. (status code 403)
   *         or Payload is larger than 10MB (10 000 000 bytes). (status code 413)
   *
   */
  @Operation(
      operationId = "httpPostWithCollectorId",
      summary = "Submit data for ingestion without an instance ID.",
      description =
          "Allows you to send data for ingestion. The data is sent as a JSON in the request body, which can be compressed. "
              + "More details can be found in the description of the request body.",
      tags = {"Data Ingestion"},
      responses = {
        @ApiResponse(responseCode = "201", description = "Payload successfully added to queue for further processing."),
        @ApiResponse(responseCode = "400", description =
            "Invalid (or disabled) collector ID or payload is missing or invalid. "
                + "This request should be not retried as the result would be the same.",
            content = {
              @Content(mediaType = MediaType.APPLICATION_PROBLEM_JSON_VALUE, schema = @Schema(
                  implementation = String.class)),
              @Content(mediaType = MediaType.APPLICATION_JSON_VALUE, schema = @Schema(implementation = String.class)),
              @Content(mediaType = MediaType.TEXT_PLAIN_VALUE, schema = @Schema(implementation = String.class)),
            }
        ),
        @ApiResponse(responseCode = "401", description = "The provided JWT access token is missing "
            + "or validation against CSP failed or the token does not contain the needed claims "
            + "and is not issued from the 'vendor.example' domain. "
            + "This request should be not "
            + "retried as the result would be the same."),
        @ApiResponse(responseCode = "403", description = "Requests by this instance ID or IP are being dropped. This request should be "
            + "not retried as the result might be the same."),
        @ApiResponse(responseCode = "413", description = "Payload is larger than 10MB (10 000 000 bytes).")
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/sc/api/collectors/{collector_id}/batch",
      produces = {MediaType.APPLICATION_PROBLEM_JSON_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE},
      consumes = {MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE}
  )
  ResponseEntity<Void> httpPostWithCollectorId(
          @Parameter(name = "collector_id", description = "Data Source Name. "
                  + "Used to distinguish/identify data coming from a given source (e.g. \"vSphere 8.0\").",
                  required = true, in = ParameterIn.PATH) @PathVariable("collector_id") String collectorId,
          @Parameter(name = "body", description = "The payload that is being sent. The maximum payload size "
              + "is 1MB. "
              + "Since there are existing collectors that send payloads larger than 1MB, Super Collider will still "
              + "accept payloads of up to 10MB by the end of 2025 (for old collectors only).  "
              + "Meanwhile payloads above 10MB "
              + "will be rejected (http response 413). "
              + "Collectors who send payloads larger than 1MB  "
              + "require a different Super Collider-internal configuration. "
              + "Because of this, their data will be processed significantly slower than  "
              + "collectors that send only payloads within the 1MB limit. "
              + "The 1MB limit applies regardless of whether the requestBody "
              + "is compressed or not, so "
              + "sending compressed payloads lets you send more data. ") @RequestBody(required = false) Resource body,
          @Parameter(name = "content-encoding", description = "This header allows "
              + "users to specify that the content of the "
              + "payload is compressed.", in = ParameterIn.HEADER) @RequestHeader(value = "content-encoding",
                  required = false) String contentEncoding,
          @Parameter(name = "collection_id", description = "A unique "
              + "identifier to logically group multiple requests. "
              + "This allows for client side chunking of large payloads. "
              + "Limited to 64 characters. ", in = ParameterIn.QUERY) @RequestParam(value = "collection_id",
                  required = false) String collectionId,
          @Parameter(name = "auth", description = "This parameter allows client to force the server "
              + "to check the \"Authorization\" header "
              + " (see documentation of the header on this page) "
              + "even when the collector is not configured to require authZ check for every payload. "
              + "This parameter is used usually during development only - to validate whether the "
              + "client has correctly implemented "
              + " telemetry authorization. ", in = ParameterIn.QUERY) @RequestParam(value = "auth",
                  required = false) Boolean auth,
          @io.swagger.v3.oas.annotations.Parameter(name = "ack",
                  description = "This parameter helps use-cases beyond statistical analysis. For example - billing. "
                      + "Building a big data system with 100% reliability is extremely expensive and in general not "
                      + "needed. Usually data durability with 99.9999% guarantees is more than enough for analytics. "
                      + "However implementing use-cases that are not based on statistical analysis (e.g. billing) is "
                      + "more challenging on the client side. "
                      + "This flag makes it easier for the client "
                      + "to implement use-cases where data durability requirements are higher. "
                      + "When this flag is set set, the server will first persist the payload and will then "
                      + "return HTTP response to the client. "
                      + "When the flag is not set, the server sends the payload for persistence but does not "
                      + "wait for acknowledgement that the data is being persisted and replicated. "
                      + "Using this flag will slow down the response time (and will slowdown the Super Collider server), "
                      + "but will reduce the chances for data loss. Use only with a solid business justification, "
                      + "as it affects the overall cost of Super Collider. ",
                      in = ParameterIn.QUERY) @RequestParam(value = "ack",
                              required = false) Boolean ack
  );


  /**
   * POST /sc/api/collectors/{collector_id}/instances/{instance_id}/batch
   *
   * @param collectorId  Data Source Name. Used to distinguish/identify data coming from a                     given source (e.g. "vSphere 8.0"). (required)
   * @param instanceId   Used to distinguish data from different instances. E.g. there are                     thousands of deployments of vSphere 8.0 collector_id. You can use this                     field to distinguish data from each instance.                      Maximum 64 chars. (required)
   * @param body         The payload that is being sent. The maximum payload size                    is 1MB.                    Since there are existing collectors that send payloads larger than 1MB,                    Super Collider will still                    accept payloads of up to 10MB by the end of 2025 (for old collectors only).                     Meanwhile payloads above 10MB                    will be rejected (http response 413).                    Collectors who send payloads larger than 1MB                     require a different Super Collider-internal configuration.                    Because of this, their data will be processed significantly slower than                     collectors that send only payloads within the 1MB limit.                    The 1MB limit applies regardless of whether the requestBody                     is compressed or not, so                     sending compressed payloads lets you send more data.                    (optional)
   * @param contentEncoding This header allows                     users to specify that the content of the                     payload is compressed.                    (optional)
   * @param collectionId A unique identifier to logically group multiple requests.                     This allows for client side chunking of large payloads.                     Limited to 64 characters.                    (optional)
   * @param auth This parameter allows client to force the server to check the "Authorization"                     header (see documentation of the header on this page) even when the collector is not                     configured to require authZ check for every payload. This parameter is used usually                     during development only - to validate whether the client has correctly implemented                      telemetry authorization.                     (optional)
   * @param ack This parameter helps use-cases beyond statistical analysis. For example - billing.                     Building a big data system with 100% reliability is extremely expensive and in general not                     needed. Usually data durability with 99.9999% guarantees is more than enough for analytics.                     However implementing use-cases that are not based on statistical analysis (e.g. billing) is                     more challenging on the client side.  This flag makes it easier for the client to implement                     use-cases where data durability requirements are higher. When this flag is set set, the server                     will first persist the payload and will then return HTTP response to the client. When the flag                      is not set, the server sends the payload for persistence but does not wait for acknowledgement                     that the data is being persisted and replicated. Using this flag will slow down the response                     time (and will slowdown the Super Collider server), but will reduce the chances for data loss.                      Use only with a solid business justification, as it affects the overall cost of Super Collider.                     (optional)
   * @return Payload successfully added to queue for further processing. (status code 201)
   *         or Invalid (or disabled) collector ID or payload is missing or invalid. This request                   should be not retried as the result would be the same. (status code 400)
   *         or The provided JWT access token is missing                       or validation against CSP failed or the token does not contain the needed claims                       and is not issued from the expected domain. This request should be not                       retried as the result would be the same. (status code 401)
   *         or Requests by this instance ID or IP are being dropped. This request should be not retried as the result might be the same. (status code 403)
   *         or Payload is larger than 10MB (10 000 000 bytes). (status code 413)
   *
   */
  @Operation(
      operationId = "httpPostWithCollectorIdAndInstanceId",
      summary = "Submit data for ingestion with an instance ID.",
      description =
          "Allows you to send data for ingestion. The data is sent as a JSON in the request body, which can be compressed. "
              + "More details can be found in the description of the request body.",
      tags = {"Data Ingestion"},
      responses = {
        @ApiResponse(responseCode = "201", description = "Payload successfully added to queue for further processing."),
        @ApiResponse(responseCode = "400", description =
            "Invalid (or disabled) collector ID or payload is missing or invalid. "
                + "This request should be not retried as the result would be the same.",
            content = {
                @Content(mediaType = MediaType.APPLICATION_PROBLEM_JSON_VALUE, schema = @Schema(
                implementation = String.class)),
                @Content(mediaType = MediaType.APPLICATION_JSON_VALUE, schema = @Schema(implementation = String.class)),
                @Content(mediaType = MediaType.TEXT_PLAIN_VALUE, schema = @Schema(implementation = String.class)),
            }
        ),
        @ApiResponse(responseCode = "401", description = "The provided JWT access token is missing "
            + "or validation against CSP failed or the token does not contain the needed claims "
            + "and is not issued from the 'vendor.example' domain. "
            + "This request should be not "
            + "retried as the result would be the same."),
        @ApiResponse(responseCode = "403", description = "Requests by this instance ID or IP are being dropped. This request should be "
            + "not retried as the result might be the same."),
        @ApiResponse(responseCode = "413", description = "Payload is larger than 10MB (10 000 000 bytes).")
      },
      security = {
        @SecurityRequirement(name = "CSPAuthentication")
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/sc/api/collectors/{collector_id}/instances/{instance_id}/batch",
      produces = {MediaType.APPLICATION_PROBLEM_JSON_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE},
      consumes = {MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE}
  )
  ResponseEntity<Void> httpPostWithCollectorIdAndInstanceId(
          @Parameter(name = "collector_id", description = "Data Source Name. "
                  + "Used to distinguish/identify data coming from a given source (e.g. \"vSphere 8.0\").",
                  required = true, in = ParameterIn.PATH) @PathVariable("collector_id") String collectorId,
          @Parameter(name = "instance_id", description = "Used to distinguish data from different instances. "
                  + "E.g. there are thousands of deployments of vSphere 8.0 collector_id. You can use this "
                  + "field to distinguish data from each instance. Maximum 64 chars.",
                  required = true, in = ParameterIn.PATH) @PathVariable("instance_id") String instanceId,
          @Parameter(name = "body", description = "The payload that is being sent. The maximum payload size "
              + "is 1MB. "
              + "Since there are existing collectors that send payloads larger than 1MB, Super Collider will still "
              + "accept payloads of up to 10MB by the end of 2025 (for old collectors only).  "
              + "Meanwhile payloads above 10MB "
              + "will be rejected (http response 413). "
              + "Collectors who send payloads larger than 1MB  "
              + "require a different Super Collider-internal configuration. "
              + "Because of this, their data will be processed significantly slower than  "
              + "collectors that send only payloads within the 1MB limit. "
              + "The 1MB limit applies regardless of whether the requestBody "
              + "is compressed or not, so "
              + "sending compressed payloads lets you send more data. ") @RequestBody(required = false) Resource body,
          @Parameter(name = "content-encoding", description = "This header allows "
              + "users to specify that the content of the "
              + "payload is compressed.", in = ParameterIn.HEADER) @RequestHeader(value = "content-encoding",
                  required = false) String contentEncoding,
          @Parameter(name = "collection_id", description = "A unique "
              + "identifier to logically group multiple requests. "
              + "This allows for client side chunking of large payloads. "
              + "Limited to 64 characters. ", in = ParameterIn.QUERY) @RequestParam(value = "collection_id",
                  required = false) String collectionId,
          @Parameter(name = "auth", description = "This parameter allows client to force the server "
              + "to check the \"Authorization\" header "
              + " (see documentation of the header on this page) "
              + "even when the collector is not configured to require authZ check for every payload. "
              + "This parameter is used usually during development only - to validate whether the "
              + "client has correctly implemented "
              + " telemetry authorization. ", in = ParameterIn.QUERY) @RequestParam(value = "auth",
                  required = false) Boolean auth,
          @io.swagger.v3.oas.annotations.Parameter(name = "ack",
                  description = "This parameter helps use-cases beyond statistical analysis. For example - billing. "
                      + "Building a big data system with 100% reliability is extremely expensive and in general not "
                      + "needed. Usually data durability with 99.9999% guarantees is more than enough for analytics. "
                      + "However implementing use-cases that are not based on statistical analysis (e.g. billing) is "
                      + "more challenging on the client side. "
                      + "This flag makes it easier for the client "
                      + "to implement use-cases where data durability requirements are higher. "
                      + "When this flag is set set, the server will first persist the payload and will then "
                      + "return HTTP response to the client. "
                      + "When the flag is not set, the server sends the payload for persistence but does not "
                      + "wait for acknowledgement that the data is being persisted and replicated. "
                      + "Using this flag will slow down the response time (and will slowdown the Super Collider server), "
                      + "but will reduce the chances for data loss. Use only with a solid business justification, "
                      + "as it affects the overall cost of Super Collider. ",
                      in = ParameterIn.QUERY) @RequestParam(value = "ack",
                              required = false) Boolean ack
  );

}
