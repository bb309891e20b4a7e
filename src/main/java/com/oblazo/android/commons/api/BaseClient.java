/*
 * Sends JSON requests over HTTPS and passes the outcome to a BaseResponse callback. get, post, put
 * and delete each pass a method name to call. call wraps callHttp in a Runnable and runs it the
 * way the stored ExecutorType selects, so the result normally arrives on another thread. callHttp
 * builds the address from the request, sets headers and an optional timeout, writes the body for
 * anything but GET, reads and logs the reply, then reports either the status with parsed JSON or
 * an error code.
 */
package com.oblazo.android.commons.api;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient {
	
	/**
	 * Runs the whole exchange on the current thread. Every path calls processData at most once,
	 * and only when response is non-null.
	 */
	public static void callHttp(final Log log, final String method, final String endpoint, final BaseRequest request, final BaseResponse response) {
		try {
			String pathWithEndpoint = request.getPath(endpoint);
			// The string from getParams is appended to the endpoint path as it is, so it must
			// already carry its own separator and encoding.
			URL url = new URL(pathWithEndpoint + request.getParams());
			URLConnection conn = url.openConnection();
			
			// Only HTTPS connections are handled; any other scheme logs a warning and the callback
			// is never reached.
			if(conn instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection)conn;
				httpsConnection.setRequestMethod(method);
				// A stored value of zero or less keeps the platform's default connect timeout;
				// read timeouts are never set here.
				if (CorePreferenceUtils.getTimeOutRequests(request.getContext()) > 0 ) {
					httpsConnection.setConnectTimeout(CorePreferenceUtils.getTimeOutRequests(request.getContext()));
				}
				
				httpsConnection.setRequestProperty("Content-Type", "application/json");
				httpsConnection.setRequestProperty("x-app-android", request.getPackageName());
				// addHeaders supplies at most one extra header, with the name at index 0 and the
				// value at index 1; null means none.
				String[] header = request.addHeaders();
				if (header != null) {
					httpsConnection.setRequestProperty(header[0], header[1]);
				}
				
				// A body can only be written to a connection set for output.
				httpsConnection.setDoOutput(!"GET".equals(method));
				httpsConnection.connect();
				
				// The body is written after connect, and getBytes encodes it with the platform
				// default charset.
				if (!"GET".equals(method)) {
					OutputStream out = new BufferedOutputStream(httpsConnection.getOutputStream());
					out.write(request.getBody().getBytes());
					out.flush();
				}
				
				// getResponseCode completes the exchange, so it has to come after the body has
				// been flushed.
				int responseCode = httpsConnection.getResponseCode();

				String msgResponse = httpsConnection.getResponseMessage();
				JSONObject res = null;
				String indented = "";
				
				// Any 2xx code counts as success: 204 passes (200 ≤ 204 < 300), while 304 does
				// not.
				if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line+"\n");
					}
					br.close();
					// A body that is not a JSON object, such as the empty body of a 204 reply,
					// becomes an empty JSONObject instead of failing, and the logged body stays
					// empty.
					try {
						res = new JSONObject(sb.toString());
						indented = res.toString(4);
					} catch (JSONException e) {
						res = new JSONObject();
					}
					log.i("Method: "+method+"\n" +
									"URL: "+url.toString()+"\n")
							.d(!"GET".equals(method)?"Request Body: "+request.getBody()+"\n": "")
							.i("Response Code: "+responseCode+"\n" +
									"Response Message: "+msgResponse+"\n")
							.d("Response Body: "+indented)
							.writeLog();
				} else {
					// Failed statuses log only the status message. res stays null and is passed on
					// as null to processData.
					log.i("Method: "+method+"\n" +
									"URL: "+url.toString()+"\n")
							.d(!"GET".equals(method)?"Request Body: "+request.getBody()+"\n": "")
							.i("Response Code: "+responseCode+"\n" +
									"Error: "+msgResponse+"\n")
							.writeLog();

				}
				
				// The connection is closed before the callback runs, so processData sees only data
				// that has already been read.
				httpsConnection.disconnect();

				if (response != null) {
					if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
						response.processData(responseCode, msgResponse, res);
					} else {
                        // The error text joins the server's status message with a description
                        // built from the request, endpoint and method.
                        response.processData(responseCode, msgResponse + ": " + ErrorUtils.getErrorDescription(
                                request.getContext(), "[IND]api.BaseClient", null,
                                request, endpoint, method),res);
					}
				}
			} else {
				log.w("Is not a HttpsConnection: "+url.toString()).writeLog();
			}
		} catch (SocketTimeoutException e) {
			// A timeout is reported with the id of CALL_TIME_OUT when it has one, and otherwise
			// with code 600 and the built description.
			log.e(ErrorUtils.showErrorMessage(ErrorCode.CALL_TIME_OUT.ordinal(), e.getLocalizedMessage())).writeLog();
			e.printStackTrace(System.err);

			String description = ErrorUtils.getErrorDescription(
					request.getContext(), "[IND]api.BaseClient", e,
					request, endpoint, method);

			if (response != null) {
                if (ErrorCode.CALL_TIME_OUT.getErrorId() != null) {
                    response.processData(ErrorCode.CALL_TIME_OUT.getErrorId(), ErrorMessage.CALL_TIME_OUT.getErrorMessage(), new JSONObject());
                }else {
                    response.processData(600, description, new JSONObject());
                }
			}
		} catch (Exception e) {
			// Any other failure, such as a malformed URL or an I/O error while writing, reaches
			// the callback with UNKNOWN_ERROR's id, or 600 if that id is null.
			String description = ErrorUtils.getErrorDescription(
					request.getContext(), "[IND]api.BaseClient", e,
					request, endpoint, method);

			if (response != null) {

				response.processData(ErrorCode.UNKNOWN_ERROR.getErrorId() != null
								? ErrorCode.UNKNOWN_ERROR.getErrorId() : 600,
						description, new JSONObject());
			}
		}
	}
	
	/**
	 * Picks how callHttp runs from the stored ExecutorType. Only EXECUTOR_RUNNABLE blocks the
	 * caller until the exchange ends.
	 */
	public static void call(final String method, final String endpoint, final BaseRequest request, final BaseResponse response) {
		final Log log = new Log("[IND]api.BaseClient", request.getContext());

		Runnable threadCodeBase = new Runnable() {
			@Override
			public void run() {
				callHttp(log, method, endpoint, request, response);
			}
		};

		ExecutorType executorType = CorePreferenceUtils.getExecutorType(request.getContext());
		// A new single-thread executor is built on each call, so ASYNC_RUNNABLE requests from
		// separate calls are not queued behind one another.
		Executor serialExecutor = Executors.newSingleThreadExecutor();

		switch (executorType) {
			case THREAD:
				log.d("THREAD").writeLog();
				Thread th = new Thread(threadCodeBase);
				th.start();
				break;
			// This case has no break, so after logging it falls into default and runs on a new
			// thread. Any executor type without its own case takes the same path.
			case EXECUTOR_THREAD:
				log.d("EXECUTOR_THREAD").writeLog();
			default: {
				final Executor executor = new Executor() {
					@Override
					public void execute(Runnable r) {
						new Thread(r).start();
					}
				};

				executor.execute(threadCodeBase);
				break;
			}
			case EXECUTOR_RUNNABLE: {
				log.d("EXECUTOR_RUNNABLE").writeLog();
				final Executor executor = new Executor() {
					@Override
					public void execute(Runnable r) {
						r.run();
					}
				};

				executor.execute(threadCodeBase);
				break;
			}
			case ASYNC_EXECUTOR: {
				log.d("ASYNC_EXECUTOR").writeLog();
				// The pool is sized to the processor count but receives only this one task;
				// shutdown lets that task finish and then stops the threads.
				ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
				threadPoolExecutor.execute(threadCodeBase);
				threadPoolExecutor.shutdown();
				break;
			}
			case ASYNC_BACKGROUND: {
				log.d("ASYNC_BACKGROUND").writeLog();
				ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
				asyncExecutor.execute(threadCodeBase);
				asyncExecutor.shutdown();
				break;
			}
			case ASYNC_RUNNABLE:
				log.d("ASYNC_RUNNABLE").writeLog();
				serialExecutor.execute(threadCodeBase);
				break;
		}

	}
	
	/**
	 * Here, as in the other three methods, a null response still sends and logs the request but
	 * delivers no result.
	 */
	public static void get(String endpoint, BaseRequest request, @Nullable BaseResponse response) {
		call("GET", endpoint, request, response);
	}
	
	public static void post(String endpoint, BaseRequest request, BaseResponse response) {
		call("POST", endpoint, request, response);
	}
	
	public static void put(String endpoint, BaseRequest request, BaseResponse response) {
		call("PUT", endpoint, request, response);
	}
	
	public static void delete(String endpoint, BaseRequest request, BaseResponse response) {
		call("DELETE", endpoint, request, response);
	}
}
