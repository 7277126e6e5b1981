package com.selvaren.app.net;

import com.selvaren.app.bean.BaseObject;

/**
 * The answer to one HttpRequest call, on the main thread. onError: the server answered with an
 * error number; onFail: no usable answer came. Both carry a message in getErrorMsg().
 */
public interface ResponseXListener<T extends BaseObject> {
	/**
	 * The parsed answer of a call that neither onError nor onFail applies to; like them, it runs
	 * on the main thread.
	 */
	void onSuccess(T t);

	void onError(T t);

	void onFail(T t);
}
