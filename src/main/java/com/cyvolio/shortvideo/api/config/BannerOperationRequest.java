/*
 * Requests config.operation.position.query with no fields of its own; the String type argument and
 * StringRawResponse mark the reply as raw text that the caller parses.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@RestMethodUrl("config.operation.position.query")
@StringRawResponse
public class BannerOperationRequest extends ShortVideoRequestBase<String> {
}
