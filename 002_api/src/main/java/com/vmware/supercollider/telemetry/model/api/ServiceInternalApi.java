/*
 * Declares a Spring MVC contract for a single GET endpoint, /api/v1/server_time, which is
 * documented as returning the server clock in milliseconds since the epoch as a text/plain string;
 * an implementing controller supplies the value.
 */
package com.vmware.supercollider.telemetry.model.api;

import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The tag name here must match the operation's tags entry so generated docs group them together;
 * the operation lists no SecurityRequirement, so the spec attaches no authentication scheme to it.
 */
@Tag(name = "Service Internal", description = "For APIs not related to data ingestion. Those are primarily used " +
        "by the telemetry operations team.")
@SuppressWarnings("unused")
public interface ServiceInternalApi {

  /**
   * GET /api/v1/server_time
   *
   * @return OK. (status code 200)
   *
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "servertime",
      summary = "Returns server time (in millis since epoch).",
      description = "Returns the server time as a Java timestamp - the difference measured in " +
            "milliseconds, between the current time and midnight, January 1, 1970 UTC.",
      tags = { "Service Internal" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK.",
              content = @io.swagger.v3.oas.annotations.media.Content(mediaType = "text/plain",
                      schema = @io.swagger.v3.oas.annotations.media.Schema(implementation = String.class)))
      }
  )
  @RequestMapping(
          method = RequestMethod.GET,
          value = "/api/v1/server_time",
          produces = "text/plain"
  )
  ResponseEntity<String> servertime();
}
