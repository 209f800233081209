package com.vmware.supercollider.telemetry.model.api;

import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The rule that deploymentId or objectId must be present cannot be expressed by these annotations.
 * Both can arrive as null, and the implementation has to answer 400 when both are missing.
 */
@Tag(name = "Result Service", description = "APIs for accessing the results of the execution of the applications running in DAP Platform.")
@SuppressWarnings("unused")
public interface ResultServiceApi {

  /**
   * GET /ph/api/v1/results
   *
   * @param deploymentSecret Deployment secret. Used by the deployment authentication mechanism ([trust on first use](https://en.wikipedia.org/wiki/Trust_on_first_use)).
   *                    (optional)
   * @param collectorId The collector id.
   *                    (optional)
   * @param deploymentId The deployment id. Required only if objectId is not present.
   *                    (optional)
   * @param objectId The object id. Required only if deploymentId is not present.
   *                    (optional)
   * @param objectIdStartsWith Filters the results by a substring of the objectId.
   *                    (optional)
   * @param type The result type.
   *                    (optional)
   * @param since Filters the results by processedDate.
   *                    (optional)
   * @return OK. (status code 200)
   *         or Invalid input. (status code 400)
   *         or Requests by this instance ID or IP are being dropped. This request should be not retried as the result might be the same. (status code 403)
   *
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "getResults",
      summary = "Returns results based on the given query parameters.",
      description = "Returns the results for the specified collectorId, deploymentId,"
              + " objectId, type and since. "
          + "       "
          + " A valid example is: ```ph/api/v1/results?collectorId=vSphere.7_0_1&deploymentId=ph-c3b05fad-be78-4018-a33b-3eda3f4a07f7```"
              + " Note: The API is backward compatible with the GET API of Result Service v1.0.",
      tags = {"Result Service"},
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK.",
              content = @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @io.swagger.v3.oas.annotations.media.Schema(implementation = String.class))),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "400", description = "Invalid input."),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "403",
                  description = "Requests by this instance ID or IP are being dropped. This request should be " +
                  "not retried as the result might be the same.")
      },
      security = {
          @SecurityRequirement(name = "CSPAuthentication")
      }
  )
  @RequestMapping(
      method = RequestMethod.GET,
      value = "/ph/api/v1/results",
      produces = "application/json"
  )
  ResponseEntity<String> getResults(
      @io.swagger.v3.oas.annotations.Parameter(name = "X-Deployment-Secret", description = "Deployment secret. Used by the deployment authentication mechanism ([trust on first use](https://en.wikipedia.org/wiki/Trust_on_first_use)).",
              in = ParameterIn.HEADER) @RequestHeader(value = "X-Deployment-Secret", required = false) String deploymentSecret,
      @io.swagger.v3.oas.annotations.Parameter(name = "collectorId", description = "Collector identifier.",
              in = ParameterIn.QUERY) @RequestParam(value = "collectorId", required = false) String collectorId,
      @io.swagger.v3.oas.annotations.Parameter(name = "deploymentId", description = "Deployment identifier. Required only if objectId is not present.",
              in = ParameterIn.QUERY) @RequestParam(value = "deploymentId", required = false) String deploymentId,
      @io.swagger.v3.oas.annotations.Parameter(name = "objectId", description = "Result identifier. Required only if deploymentId is not present.",
              in = ParameterIn.QUERY) @RequestParam(value = "objectId", required = false) String objectId,
      @io.swagger.v3.oas.annotations.Parameter(name = "objectIdStartsWith", description = "Filters the results by a substring of the objectId.",
              in = ParameterIn.QUERY) @RequestParam(value = "objectIdStartsWith", required = false) String objectIdStartsWith,
      @io.swagger.v3.oas.annotations.Parameter(name = "type", description = "Result type.",
              in = ParameterIn.QUERY) @RequestParam(value = "type", required = false) String type,
      @io.swagger.v3.oas.annotations.Parameter(name = "since", description = "Filters the results by processedDate.",
              in = ParameterIn.QUERY) @RequestParam(value = "since", required = false) Integer since
  );

}
