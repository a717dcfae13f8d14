/*
 * Checks ServerResponse.noError on responses that Gson parses from JSON. A null, missing or empty
 * error counts as no error and leaves the callback unused. A non-empty error returns false and
 * reaches the callback exactly once.
 */
package hk.syratro.hktaxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServerResponseTest {

	private static ServerResponse<Integer> parse(String json) {
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
		// ServerResponse<Integer>.
		return new Gson().fromJson(json, new TypeToken<ServerResponse<Integer>>() {}.getType());
	}

	@Test
	public void anErrorGoesToTheCallbackOnceAndAbsentOrEmptyErrorsDoNot() {
		final List<String> errors = new ArrayList<>();
		ServerResponse.ServerResponseErrorCallBack cb = new ServerResponse.ServerResponseErrorCallBack() {
			@Override
			public void onError(String error) {
				errors.add(error);
			}
		};

		assertTrue(parse("{\"data\":5,\"error\":null}").noError(cb));
		assertTrue(parse("{\"data\":5}").noError(cb));
		assertTrue(parse("{\"data\":5,\"error\":\"\"}").noError(cb));
		assertTrue(errors.isEmpty());

		assertFalse(parse("{\"error\":\"Invalid access token.\"}").noError(cb));
		assertEquals(1, errors.size());
		assertEquals("Invalid access token.", errors.get(0));

		// without a callback the answer is the same
		assertFalse(parse("{\"error\":\"Less than 3 hours.\"}").noError(null));
		// The count stays at 1, so a null callback gives the same false and nothing is recorded.
		assertEquals(1, errors.size());
	}
}
