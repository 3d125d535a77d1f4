/*
 * Wraps DefaultHttpClient with one request helper that executes, parses the body into a requested
 * type, attaches the response status and always closes the response. IO failures become runtime
 * exceptions, preferring a URL-decoded server message from the nama-error-message header when one
 * is present.
 */
package com.alrito.erp.attcron.common;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.httpcommon.DefaultHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;

public class AttCronHttpClient extends DefaultHttpClient {

	/**
	 * Only status codes 500 and 400 count as API errors here; other failure codes do not.
	 */
	public boolean ifAPIError(CloseableHttpResponse response) {
		return ObjectChecker.isAnyEqualToFirst(response.getCode(), 500, 400);
	}

	/**
	 * Parsing finishes before the finally block closes the response, so the returned object never
	 * depends on an open stream.
	 */
	public <T> T getEntityAndReleaseConnectionIfError(HttpUriRequestBase httpRequest, Class<T> objectClass,
			boolean entityForError) {
		CloseableHttpResponse httpResponse = null;
		try {
			httpResponse = httpClient().execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				throw new RuntimeException("Error retrieving results from http request");
			}
			checkValidResponse(httpResponse);
			// With entityForError true the caller wants only error bodies, so a response that is
			// not 400 or 500 yields null without parsing.
			if (entityForError) {
				if (!ifAPIError(httpResponse)) {
					return null;
				}
			}
			Object result = parseResponseContent(httpEntity.getContent(), objectClass);
			// Guards the cast: a body parsed into some other type fails here with its text in the
			// message.
			if (!objectClass.isInstance(result)) {
				throw new RuntimeException("Can not parse retrieved object: " + result.toString());
			}
			T cast = objectClass.cast(result);
			addStatusToCastedObject(httpResponse, cast);
			return cast;
		} catch (IOException e) {
			// The header is checked for presence and a non-empty value before decoding, so a
			// response without it falls to the plain runtime exception.
			if (httpResponse != null && httpResponse.getFirstHeader("nama-error-message") != null
					&& ObjectChecker.isNotEmptyOrNull(httpResponse.getFirstHeader("nama-error-message").getValue())) {
				try {
					throw new NaMaServiceExcepption(
							URLDecoder.decode(httpResponse.getFirstHeader("nama-error-message").getValue(), "utf-8"));
				} catch (UnsupportedEncodingException ex) {
					throw new RuntimeException(e);
				}
			} else {
				throw new RuntimeException(e.getMessage(), e);
			}
		} finally {
			// Closing runs on every path, including the null return and thrown exceptions.
			if (httpResponse != null) {
				try {
					httpResponse.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

}
