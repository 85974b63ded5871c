// Stand-in for the outside xAuth helper's request description com.other.HttpRequest:
// the URL and method that XAuthSigner signs.
package com.other;

public class HttpRequest {

	final String url;
	final String method;

	public HttpRequest(String url, String method) {
		this.url = url;
		this.method = method;
	}
}
