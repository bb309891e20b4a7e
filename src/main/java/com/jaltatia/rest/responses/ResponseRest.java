package com.jaltatia.rest.responses;

/**
 * Generic wrapper for ecommerce Rest Services.
 * @param <T> The actual response.
 */
public class ResponseRest<T> {

	private T body;
	private Header header;

	public T getBody() {
		return body;
	}

	public Header getHeader() {
		return header;
	}

	/**
	 * Status of the call. Check code before using body, which is null when the payload omits it.
	 */
	public class Header {
		private String bodyType;
		private int code;
		private String message;

		public String getBodyType() {
			return bodyType;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
