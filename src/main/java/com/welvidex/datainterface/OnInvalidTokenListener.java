/*
 * Single-method callback; implementers put their invalid-token handling in onInvalidToken.
 */
package com.welvidex.datainterface;

public interface OnInvalidTokenListener {
	void onInvalidToken();
}
