/*
 * Builds each call's URL from Constant.SERVER_URL and encoded name, value pairs, then runs the
 * request on a shared thread pool. The worker creates an empty bean of the listener's class, fills
 * it from the JSON envelope and posts it to the main looper. deliver picks onFail when the request
 * or parsing threw, onSuccess for errno 0, and onError for any other errno.
 */
package com.selvaren.app.net;

import android.os.Handler;
import android.os.Looper;

import com.selvaren.app.Constant;
import com.selvaren.app.bean.ActionTypeStatus;
import com.selvaren.app.bean.BaseObject;
import com.selvaren.app.bean.EventCatStatus;
import com.selvaren.app.bean.HomeBannerData;
import com.selvaren.app.bean.Integral;
import com.selvaren.app.bean.PlayUserData;
import com.selvaren.app.bean.TaskAlbumData;
import com.selvaren.app.bean.TaskDetailBean;
import com.selvaren.app.bean.WelfareData;
import com.selvaren.app.bean.WelfareMoney;
import com.selvaren.app.bean.WelfareNews;
import com.selvaren.app.bean.WelfareSign;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's calls to its server at Constant.SERVER_URL: each is "/api/<name>?<params>", answered
 * with {"errno", "errmsg", "data"}. Requests run on a background thread; the answer is parsed into
 * the listener's bean and handed back on the main thread.
 */
public class HttpRequest {
	/**
	 * Each call reuses an idle thread or starts a new one, so concurrent calls do not wait behind
	 * each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void executePlayTogether(ResponseXListener<PlayUserData> l) {
		request("playTogether", null, PlayUserData.class, l);
	}

	public static void executeAppBanner(ResponseXListener<HomeBannerData> l) {
		request("appBanner", null, HomeBannerData.class, l);
	}

	public static void eventCatList(ResponseXListener<EventCatStatus> l) {
		request("eventCatList", null, EventCatStatus.class, l);
	}

	public static void actionTypeList(ResponseXListener<ActionTypeStatus> l) {
		request("actionTypeList", null, ActionTypeStatus.class, l);
	}

	public static void getExchangeRecordData(ResponseXListener<WelfareNews> l) {
		request("exchangeRecord", null, WelfareNews.class, l);
	}

	public static void getWelfareMoneyData(ResponseXListener<WelfareMoney> l) {
		request("welfareMoney", null, WelfareMoney.class, l);
	}

	public static void getWelfareListData(ResponseXListener<WelfareData> l) {
		request("welfareList", null, WelfareData.class, l);
	}

	public static void integral(String userId, ResponseXListener<Integral> l) {
		request("integral", null, Integral.class, l, "userId", userId);
	}

	public static void getWelfareSignData(ResponseXListener<WelfareSign> l) {
		request("welfareSign", null, WelfareSign.class, l);
	}

	public static void getWelfareAlbumData(String moneyTypeId, int type, ResponseXListener<TaskAlbumData> l) {
		// Non-string values go through String.valueOf, so moneyTypeId "5" and type 2 give
		// /api/welfareAlbum?moneyTypeId=5&type=2.
		request("welfareAlbum", null, TaskAlbumData.class, l, "moneyTypeId", moneyTypeId, "type", type);
	}

	public static void getWelfareMoneyDetail(String moneyTypeId, ResponseXListener<TaskAlbumData> l) {
		request("welfareMoneyDetail", null, TaskAlbumData.class, l, "moneyTypeId", moneyTypeId);
	}

	public static void signWelfare(String moneyTypeId, String category, ResponseXListener<BaseObject> l) {
		request("signWelfare", null, BaseObject.class, l, "moneyTypeId", moneyTypeId, "category", category);
	}

	public static void getTaskDetailData(String gid, ResponseXListener<TaskDetailBean> l) {
		request("taskDetail", null, TaskDetailBean.class, l, "gid", gid);
	}

	public static void submitDownload(String gid, String pkgname, ResponseXListener<BaseObject> l) {
		request("submitDownload", null, BaseObject.class, l, "gid", gid, "pkgname", pkgname);
	}

	public static void openTaskSubmitCheck(String gid, int taskIndex, ResponseXListener<BaseObject> l) {
		request("openTaskSubmitCheck", null, BaseObject.class, l, "gid", gid, "taskIndex", taskIndex);
	}

	public static void openTaskSubmit(String gid, int taskIndex, ResponseXListener<BaseObject> l) {
		request("openTaskSubmit", null, BaseObject.class, l, "gid", gid, "taskIndex", taskIndex);
	}

	/**
	 * Sends the zip as the request body.
	 */
	public static void uploadTaskImg(String gid, File zip, ResponseXListener<BaseObject> l)
			throws FileNotFoundException {
		// The file is opened on the caller's thread, so a missing zip throws before any request is
		// queued; copy closes the stream after sending it.
		request("uploadTaskImg", new FileInputStream(zip), BaseObject.class, l, "gid", gid);
	}

	/**
	 * params are name, value pairs. With a body the call is a POST, else a GET.
	 */
	private static <T extends BaseObject> void request(final String api, final InputStream body,
			final Class<T> cls, final ResponseXListener<T> l, Object... params) {
		// SERVER_URL is read when the call is made, so changing it affects only later requests.
		final StringBuilder url = new StringBuilder(Constant.SERVER_URL).append("/api/").append(api);
		try {
			// params must have even length; an odd count throws ArrayIndexOutOfBoundsException on
			// the last name.
			for (int i = 0; i < params.length; i += 2) {
				// The first pair gets '?' and the rest '&'; only values are URL-encoded, so gid "a
				// b" becomes gid=a+b.
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result;
				// Set only after parseResult returns, so any earlier failure, including an
				// envelope without errno, is reported through onFail.
				boolean answered = false;
				try {
					// cls needs a public no-argument constructor; without one the worker thread
					// throws and no callback is made.
					result = cls.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					// 10 s to connect and 20 s to read; a timeout throws and ends in onFail.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// Setting doOutput makes HttpURLConnection send a POST; without a body the
					// default GET is used.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/zip");
						OutputStream out = conn.getOutputStream();
						copy(body, out);
						out.close();
					}
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					// getInputStream throws for an HTTP error status such as 404 or 500, so those
					// answers go to onFail rather than onError.
					copy(conn.getInputStream(), text);
					result.parseResult(new JSONObject(text.toString("UTF-8")));
					answered = true;
				} catch (Exception e) {
					// The bean keeps errno 0 here, so deliver relies on answered, not errno, to
					// tell a failed call from a success.
					result.setErrorMsg("网络连接失败，请稍后再试");
				}
				deliver(result, answered, l);
			}
		});
	}

	private static <T extends BaseObject> void deliver(final T result, final boolean answered,
			final ResponseXListener<T> l) {
		// Callbacks run on the main thread, so listeners may touch views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// For example, {"errno":3,"errmsg":"x"} parses fine, so answered is true with
				// errno 3, and it reaches onError with errmsg "x".
				if (!answered) {
					l.onFail(result);
				} else if (result.errno == 0) {
					l.onSuccess(result);
				} else {
					l.onError(result);
				}
			}
		});
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Reads up to 4096 bytes at a time until read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
