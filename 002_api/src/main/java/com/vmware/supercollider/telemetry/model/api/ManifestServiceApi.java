package com.vmware.supercollider.telemetry.model.api;

import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * getManifest returns ResponseEntity<Resource>, so a 304 can be sent with headers and no body, as
 * a conditional GET requires. The If-None-Match value arrives unparsed. Under HTTP it may list
 * several quoted ETags separated by commas, or be "*", and the implementation must compare all of
 * them against the current ETag.
 */
@Tag(name = "Manifest Service", description = "APIs for accessing collector's manifests.")
@SuppressWarnings("unused")
public interface ManifestServiceApi {

  /**
   * GET /ph/api/v1/manifest
   *
   * @param ifNoneMatch Reference - https://www.rfc-editor.org/rfc/rfc9110.html#name-if-none-match
   *
   *                    The If-None-Match HTTP request header makes the request conditional. The
   *                    manifest service will return the requested manifest with a 200 OK status only if
   *                    none of the ETags provided in the If-None-Match header match the current ETag
   *                    of the resource. If a matching ETag is found, the service responds with a 304
   *                    Not Modified status and no response body, indicating that the cached version
   *                    is still valid.
   *                    (optional)
   * @param collectorId The identifier of the telemetry collector.
   *                    (optional)
   * @param instanceId  The identifier of particular instance.
   *                    (optional)
   * @param isExternal  Specifies whether the returned per-collector manifest should be for an external
   *                    or internal deployment. Makes no sense if specified along with instanceId.
   *                    (optional)
   * @param isEmpty     Specifies whether the returned per-collector manifest should be the empty one
   *                    or the regular one. Used by Control Plane only. Should not be specified along with instanceId.
   *                    (optional)
   * @return OK (status code 200)
   *         or Manifest not modified. (status code 304)
   *         or Invalid input. (status code 400)
   *         or Manifest not found. (status code 404)
   *
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "getManifest",
      summary = "Returns manifest based on the given query parameters.",
      description = "Returns the manifest for the specified collectorId and instanceId.         "
          + "A valid example is: ```/ph/api/v1/manifest?collectorId=vSphere.7_0_1"
          + "&instanceId=ph-c3b05fad-be78-4018-a33b-3eda3f4a07f7```",
      tags = {"Manifest Service"},
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK",
              content = @io.swagger.v3.oas.annotations.media.Content(mediaType = "text/plain", schema = @io.swagger.v3.oas.annotations.media.Schema(implementation = Resource.class))),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "304", description = "Manifest not modified."),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "400", description = "Invalid input."),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "404", description = "Manifest not found.")
      },
      security = {
          @SecurityRequirement(name = "CSPAuthentication")
      }
  )
  @RequestMapping(
          method = RequestMethod.GET,
      value = "/ph/api/v1/manifest",
      produces = "text/plain"
  )
  ResponseEntity<Resource> getManifest(
          @io.swagger.v3.oas.annotations.Parameter(name = "If-None-Match", description =
          "Reference - https://www.rfc-editor.org/rfc/rfc9110.html#name-if-none-match " +
          " " +
          "The If-None-Match HTTP request header makes the request conditional. The " +
          "manifest service will return the requested manifest with a 200 OK status only if " +
          "none of the ETags provided in the If-None-Match header match the current ETag " +
          "of the resource. If a matching ETag is found, the service responds with a 304 " +
          "Not Modified status and no response body, indicating that the cached version " +
          "is still valid. ", in = ParameterIn.HEADER) @RequestHeader(value = "If-None-Match",
                  required = false) String ifNoneMatch,
          @io.swagger.v3.oas.annotations.Parameter(name = "collectorId", description = "The identifier of the telemetry collector.", in = ParameterIn.QUERY) @RequestParam(value = "collectorId", required = false) String collectorId,
          @io.swagger.v3.oas.annotations.Parameter(name = "instanceId", description = "The identifier of particular instance.", in = ParameterIn.QUERY) @RequestParam(value = "instanceId", required = false) String instanceId,
          @io.swagger.v3.oas.annotations.Parameter(name = "isExternal", description = "Specifies whether the returned per-collector manifest should be for an external " +
          "or internal deployment. Makes no sense if specified along with instanceId.", in = ParameterIn.QUERY) @RequestParam(value = "isExternal", required = false) String isExternal,
          @io.swagger.v3.oas.annotations.Parameter(name = "isEmpty", description = "Specifies whether the returned per-collector manifest should be the empty one " +
          "or the regular one. Used by Control Plane only. Should not be specified along with instanceId.", in = ParameterIn.QUERY) @RequestParam(value = "isEmpty", required = false) String isEmpty
  );

}
