/*
 * Maps each server endpoint to one method that names a path, the result type for Gson and the form
 * fields. Calls funnel into post (form body) or upload (raw file body with query fields); both
 * open the connection with open, take the body through read and build the result with parse. Any
 * exception along that path is logged and collapsed into an ApiResult with code -1 and no data.
 * The forum methods send the current account's user fields first and then convert the ApiResult
 * into the forum's ApiResponse through a JSON tree. Progress of uploads goes to one optional
 * callback on the main thread.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.AccountCheckResult;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AppConfig;
import com.evdavan.sdk.bean.CategoryListResult;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Reply;
import com.evdavan.sdk.bean.ScanLoginInfo;
import com.evdavan.sdk.bean.SectionData;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.ThemeData;
import com.evdavan.sdk.bean.ThemeListData;
import com.evdavan.sdk.bean.TipsConfig;
import com.evdavan.sdk.bean.UploadedImage;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the account, message and forum server. Every call is synchronous (callers run it on a
 * task): it posts form fields to the server address and turns the JSON answer
 * {"code":..,"message":..,"data":..} into the ApiResult (account, messages) or ApiResponse (forum)
 * its caller reads. A connection or parse failure gives code -1, which callers show as a network
 * error. The address is the system property {@value #PROPERTY_HOST}, else {@link #DEFAULT_HOST}.
 */
public class ApiClient {

	private static final String TAG = ApiClient.class.getSimpleName();

	public static final String PROPERTY_HOST = "evdavan.api.url";

	public static final String DEFAULT_HOST = "http://user.gamesdk.example";

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow answer can take
	 * longer than 15 s in total.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Used only to look up the current account for the forum calls and for agreeServiceTerms.
	 */
	private final Context context;

	private final Gson gson = new Gson();

	/**
	 * Read once for each written chunk in upload; setting it to null stops later progress reports.
	 */
	private ImageLoader.ResultCallback progressCallback;

	public ApiClient(Context context) {
		this.context = context;
	}

	public static String getHost() {
		// Read on every request, so changing the system property redirects the next call without
		// rebuilding the client.
		return System.getProperty(PROPERTY_HOST, DEFAULT_HOST);
	}

	public void setProgressCallback(ImageLoader.ResultCallback callback) {
		this.progressCallback = callback;
	}

	// ---------------------------------------------------------------- login and account

	public ApiResult<Account> login(String username, String password) {
		// A null username or password is left out of the body by collect rather than sent as
		// empty.
		return post("/account/login", new TypeToken<Account>() {}, "username", username, "password", password);
	}

	public ApiResult<Account> fastLogin(Account account) {
		// thirdLogin posts the same path and fields as this method.
		return post("/account/fastLogin", new TypeToken<Account>() {}, user(account));
	}

	/** Logs in (registering on first use) the account whose code was verified just before. */
	public ApiResult<Account> loginByAuthCode(String countryId, String account) {
		return post("/account/loginByCode", new TypeToken<Account>() {}, "countryId", countryId, "account", account);
	}

	public ApiResult<Account> thirdLogin(Account account) {
		return post("/account/fastLogin", new TypeToken<Account>() {}, user(account));
	}

	public ApiResult<Account> loginByWeibo(String accessToken, String expiresTime) {
		return post("/account/thirdLogin", new TypeToken<Account>() {}, "platform", "weibo", "accessToken", accessToken, "expires", expiresTime);
	}

	public ApiResult<Account> loginByQq(String accessToken, String expiresIn) {
		return post("/account/thirdLogin", new TypeToken<Account>() {}, "platform", "qq", "accessToken", accessToken, "expires", expiresIn);
	}

	public ApiResult<Account> wxLogin(String code) {
		// Sends the authorization code in the accessToken field and no expires field.
		return post("/account/thirdLogin", new TypeToken<Account>() {}, "platform", "weixin", "accessToken", code);
	}

	public ApiResult<AccountCheckInfo> checkToken(String userId, String token) {
		return post("/account/checkToken", new TypeToken<AccountCheckInfo>() {}, "userId", userId, "token", token);
	}

	public ApiResult<AccountCheckInfo> checkToken(Account account) {
		return post("/account/checkToken", new TypeToken<AccountCheckInfo>() {}, user(account));
	}

	public ApiResult<Account> getAccountInfo(String userId, String token) {
		return post("/account/info", new TypeToken<Account>() {}, "userId", userId, "token", token);
	}

	/** 0 usable; 12004 details missing (data says what to complete); 12001 refused; 10004 token expired. */
	public ApiResult<AccountCheckInfo> checkAccount(Account account) {
		return post("/account/check", new TypeToken<AccountCheckInfo>() {}, user(account));
	}

	/** Code 0 with data telling whether the phone or email is registered. */
	public ApiResult<AccountCheckResult> checkAccount(String account) {
		return post("/account/registered", new TypeToken<AccountCheckResult>() {}, "account", account);
	}

	/** Code 0 when the phone or email is free to bind, 10008 when an account uses it. */
	public ApiResult<Object> checkAccountAvailable(String account) {
		// A null type makes parse skip the data, so only the code and message reach the caller.
		return post("/account/available", null, "account", account);
	}

	public ApiResult<Object> activate(Account account, String code) {
		return post("/account/activate", null, user(account), "code", code);
	}

	public ApiResult<Object> agreeServiceTerms() {
		// Uses the current account at call time; with none logged in the request carries no user
		// fields.
		return post("/account/agreeTerms", null, user(CorePlatform.getInstance().getCurrentAccount(context)));
	}

	public ApiResult<Object> modifyNick(Account account, String nick, String token) {
		// The token comes from the parameter, not from the account; a null account leaves userId
		// out of the body.
		return post("/account/nick", null, "userId", account == null ? null : String.valueOf(account.getUserId()), "token", token, "nick", nick);
	}

	public ApiResult<Object> setPassword(Account account, String password) {
		return post("/account/setPassword", null, user(account), "password", password);
	}

	/** Resets the password of an account whose find-password code was verified just before. */
	public ApiResult<Account> resetPasswordByEmail(String account, String newPassword) {
		return post("/account/resetPassword", new TypeToken<Account>() {}, "account", account, "password", newPassword);
	}

	public ApiResult<Account> resetPasswordByPhone(String account, String newPassword) {
		return post("/account/resetPassword", new TypeToken<Account>() {}, "account", account, "password", newPassword);
	}

	public ApiResult<UserIdentification> submitRealName(String userId, String token, String realName, String idNumber, String contact) {
		return post("/account/realName", new TypeToken<UserIdentification>() {}, "userId", userId, "token", token,
				"realName", realName, "idNumber", idNumber, "contact", contact);
	}

	// ---------------------------------------------------------------- codes

	/** Sends a code by SMS (or by voice for type 17) to a phone; type tells what it is for. */
	public ApiResult<Object> sendPhoneAuthCode(String countryId, String phone, int type) {
		return post("/code/send", null, "countryId", countryId, "to", phone, "type", String.valueOf(type));
	}

	public ApiResult<Object> sendAuthCode(String account, int type) {
		// A null countryId is dropped by collect, so this posts only the to and type fields.
		return sendPhoneAuthCode(null, account, type);
	}

	/** Code to the account's own phone, to verify it (type 6). */
	public ApiResult<Object> sendAuthCode(Account account, String phone) {
		return post("/code/send", null, user(account), "to", phone, "type", "6");
	}

	public ApiResult<Object> sendEmailAuthCode(String email) {
		// The type field is the text "email" here, not a number as in the other code requests.
		return post("/code/send", null, "to", email, "type", "email");
	}

	public ApiResult<Object> sendEmailAuthCode(Account account, String email) {
		return post("/code/send", null, user(account), "to", email, "type", "7");
	}

	public ApiResult<Object> sendFindPwdCode(String email) {
		return post("/code/send", null, "to", email, "type", "10");
	}

	public ApiResult<Object> sendVerifyPhoneAuthCode(Account account, String countryId, String phone) {
		return post("/code/send", null, user(account), "countryId", countryId, "to", phone, "type", "6");
	}

	public ApiResult<Object> sendBindPhoneAuthCode(Account account, String countryId, String phone, int type) {
		return post("/code/send", null, user(account), "countryId", countryId, "to", phone, "type", String.valueOf(type));
	}

	public ApiResult<Object> sendBindPhoneAuthCodeWithTempInfo(String userId, String token, String countryId, String phone, int type) {
		return post("/code/send", null, "userId", userId, "token", token, "countryId", countryId, "to", phone, "type", String.valueOf(type));
	}

	public ApiResult<Object> verifyPhoneAuthCode(String phone, String code) {
		return post("/code/verify", null, "to", phone, "code", code);
	}

	public ApiResult<Object> verifyEmailAuthCode(String email, String code) {
		return post("/code/verify", null, "to", email, "code", code);
	}

	// ---------------------------------------------------------------- binding

	public ApiResult<Object> bindEmail(Account account, String email, String code) {
		return post("/account/bind", null, user(account), "to", email, "code", code);
	}

	public ApiResult<Object> bindPhone(Account account, String countryId, String phone, String code) {
		return post("/account/bind", null, user(account), "countryId", countryId, "to", phone, "code", code);
	}

	public ApiResult<Object> bindPhoneWithTempInfo(String userId, String token, String countryId, String phone, String code) {
		return post("/account/bind", null, "userId", userId, "token", token, "countryId", countryId, "to", phone, "code", code);
	}

	public ApiResult<Object> unbindEmail(Account account, String email, String code) {
		return post("/account/unbind", null, user(account), "to", email, "code", code);
	}

	public ApiResult<Object> unbindPhone(Account account, String phone, String code) {
		return post("/account/unbind", null, user(account), "to", phone, "code", code);
	}

	// ---------------------------------------------------------------- PC login by QR code

	public ApiResult<ScanLoginInfo> checkQrCode(Account account, String qrText) {
		return post("/qr/check", new TypeToken<ScanLoginInfo>() {}, user(account), "qr", qrText);
	}

	/** 102 when the code has expired. */
	public ApiResult<Object> confirmPcLogin(Account account, String qrValue) {
		return post("/qr/confirm", null, user(account), "qr", qrValue);
	}

	// ---------------------------------------------------------------- app settings

	public ApiResult<AppConfig> getConfig() {
		return post("/app/config", new TypeToken<AppConfig>() {});
	}

	public ApiResult<ArrayList<Game>> getGameList() {
		return post("/app/games", new TypeToken<ArrayList<Game>>() {});
	}

	public ApiResult<LoginUrls> getThirdAddress() {
		return post("/app/thirdAddress", new TypeToken<LoginUrls>() {});
	}

	public ApiResult<TipsConfig> fetchTipsConfig(Account account, long tipsUserId) {
		return post("/app/tips", new TypeToken<TipsConfig>() {}, user(account), "tipsUserId", String.valueOf(tipsUserId));
	}

	public String buildCustomerUrl(String uid, String token, String roleId, String roleName, int serverId, String serverName) {
		// Builds a GET address instead of posting; null arguments leave their names out of the
		// query.
		return getHost() + "/app/customer?" + encode(new Object[]{"uid", uid, "token", token, "roleId", roleId,
				"roleName", roleName, "serverId", String.valueOf(serverId), "serverName", serverName});
	}

	public String getKefuUrl(String uid, String token, String appId, String channelId, int serverId, String roleId) {
		return getHost() + "/app/customer?" + encode(new Object[]{"uid", uid, "token", token, "appId", appId,
				"channelId", channelId, "serverId", String.valueOf(serverId), "roleId", roleId});
	}

	// ---------------------------------------------------------------- messages

	public ApiResult<List<SystemSession>> syncSystemMessages(Account account, long reminderId, long lebiId, long officialId) {
		return post("/message/sync", new TypeToken<List<SystemSession>>() {}, user(account),
				"reminderId", String.valueOf(reminderId), "lebiId", String.valueOf(lebiId), "officialId", String.valueOf(officialId));
	}

	public ApiResult<Session> getSessionWithUser(Account account, String toUserId) {
		return post("/message/session", new TypeToken<Session>() {}, user(account), "toUserId", toUserId);
	}

	/** The newest count messages of the session, oldest first. */
	public ApiResult<List<Message>> getSessionMessages(Account account, long sessionId, int count) {
		return post("/message/list", new TypeToken<List<Message>>() {}, user(account),
				"sessionId", String.valueOf(sessionId), "count", String.valueOf(count));
	}

	/** Data: the session, whose last message is the one sent. */
	public ApiResult<Session> sendTextToUser(Account account, String toUserId, String text) {
		return post("/message/send", new TypeToken<Session>() {}, user(account), "toUserId", toUserId, "text", text);
	}

	/** Data: the message sent. */
	public ApiResult<Message> sendTextToSession(Account account, long sessionId, String text) {
		return post("/message/send", new TypeToken<Message>() {}, user(account), "sessionId", String.valueOf(sessionId), "text", text);
	}

	public ApiResult<Session> sendImageToUser(Account account, String toUserId, String localPath, Message message) {
		return upload("/message/sendImage", new TypeToken<Session>() {}, localPath, user(account), "toUserId", toUserId);
	}

	public ApiResult<Message> sendImageToSession(Account account, long sessionId, String localPath) {
		return upload("/message/sendImage", new TypeToken<Message>() {}, localPath, user(account), "sessionId", String.valueOf(sessionId));
	}

	/** Data: the bytes of the message's image, full size or thumbnail. */
	public ApiResult<byte[]> request(Account account, Message message, boolean isThumbnail) {
		// Code 0 means HTTP 200 was received; the bytes are not checked, and the message stays
		// null on both paths.
		ApiResult<byte[]> result = new ApiResult<byte[]>();
		try {
			// open with a null content type leaves the method as GET and sends no body.
			byte[] data = read(open(getHost() + "/message/image?" + encode(new Object[]{user(account),
					"messageId", String.valueOf(message.getMessageId()), "thumbnail", String.valueOf(isThumbnail)}), null));
			result.setCode(0);
			result.setData(data);
		} catch (IOException e) {
			LogUtil.error(TAG, "request image: " + e);
			result.setCode(-1);
		}
		return result;
	}

	/** The bytes at url (a head or forum image), or null when it cannot be read. */
	public byte[] download(String url) {
		// Any url is fetched as given, without the server host or user fields.
		try {
			return read(open(url, null));
		} catch (IOException e) {
			LogUtil.error(TAG, "download " + url + ": " + e);
			return null;
		}
	}

	// ---------------------------------------------------------------- forum

	public ApiResponse<SectionData> getSections() {
		return forum("/forum/sections", new TypeToken<SectionData>() {});
	}

	public ApiResponse<CategoryListResult> getThemeCategories(int fid) {
		return forum("/forum/categories", new TypeToken<CategoryListResult>() {}, "fid", String.valueOf(fid));
	}

	/** type 1 the pinned themes, 2 the others older than timestamp (seconds; 0 from the newest). */
	public ApiResponse<ThemeListData> getThemeList(int fid, int type, long timestamp) {
		return forum("/forum/themes", new TypeToken<ThemeListData>() {}, "fid", String.valueOf(fid),
				"type", String.valueOf(type), "timestamp", String.valueOf(timestamp));
	}

	/** The current user's themes after the theme id lastThemeId (0 from the newest). */
	public ApiResponse<ThemeListData> getUserThemes(int lastThemeId) {
		return forum("/forum/userThemes", new TypeToken<ThemeListData>() {}, "lastThemeId", String.valueOf(lastThemeId));
	}

	public ApiResponse<ThemeListData> searchThemes(String keyword, int page) {
		return forum("/forum/search", new TypeToken<ThemeListData>() {}, "keyword", keyword, "page", String.valueOf(page));
	}

	/** The theme and a page of its replies after lastReply (null for the first page). */
	public ApiResponse<ThemeData> getThemeReplies(int themeId, boolean descOrder, boolean onlyAuthor, String userId, Reply lastReply) {
		return forum("/forum/theme", new TypeToken<ThemeData>() {}, "themeId", String.valueOf(themeId),
				"desc", String.valueOf(descOrder), "onlyAuthor", String.valueOf(onlyAuthor), "authorId", userId,
				"lastReplyId", lastReply == null ? null : String.valueOf(lastReply.getId()));
	}

	public ApiResponse<UploadedImage> uploadImage(String path) {
		TypeToken<UploadedImage> type = new TypeToken<UploadedImage>() {};
		// The upload result is converted like the other forum calls, and its query carries the
		// current account's fields.
		return toResponse(upload("/forum/upload", type, path, forumUser()), type);
	}

	public ApiResponse<Reply> submitReply(int themeId, String content, int replyToId, ArrayList<Integer> imageIds) {
		// join sends an empty or null id list as "images=" with an empty value, since the empty
		// string is not null.
		return forum("/forum/reply", new TypeToken<Reply>() {}, "themeId", String.valueOf(themeId), "content", content,
				"replyTo", String.valueOf(replyToId), "images", join(imageIds));
	}

	public ApiResponse<Object> collectTheme(int themeId) {
		return forum("/forum/collect", null, "themeId", String.valueOf(themeId));
	}

	/** On failure the data is the text to show. */
	public ApiResponse<String> praise(String themeId, String replyId) {
		return forum("/forum/praise", new TypeToken<String>() {}, "themeId", themeId, "replyId", replyId);
	}

	public ApiResponse<Object> publishTheme(int fid, int cid, String title, String content, ArrayList<Integer> aids) {
		return forum("/forum/publish", null, "fid", String.valueOf(fid), "cid", String.valueOf(cid),
				"title", title, "content", content, "images", join(aids));
	}

	public ApiResponse<Object> publishTheme(int fid, String title, String content, ArrayList<Integer> aids) {
		// cid 0 is what this overload sends when no category is given.
		return publishTheme(fid, 0, title, content, aids);
	}

	// ---------------------------------------------------------------- transport

	private Object[] user(Account account) {
		// Returns a nested array that collect flattens into the surrounding fields; a null account
		// adds nothing.
		return account == null ? new Object[0]
				: new Object[]{"userId", String.valueOf(account.getUserId()), "token", account.getToken()};
	}

	private Object[] forumUser() {
		return user(CorePlatform.getInstance().getCurrentAccount(context));
	}

	private <T> ApiResponse<T> forum(String path, TypeToken<T> type, Object... params) {
		// post's varargs get two nested arrays, the user fields and then the caller's params, and
		// collect flattens both in that order.
		return toResponse(post(path, type, forumUser(), params), type);
	}

	/** The same answer as the forum's ApiResponse, which is filled the way Gson fills it. */
	private <T> ApiResponse<T> toResponse(ApiResult<T> result, TypeToken<T> type) {
		// Copies code, message and data into a JSON tree and lets Gson build the ApiResponse, so
		// its fields are set by reflection and no setter is needed.
		JsonObject json = new JsonObject();
		json.addProperty("code", result.getCode());
		json.addProperty("message", result.getMessage());
		json.add("data", gson.toJsonTree(result.getData()));
		// A null type deserializes the data as Object; the data is null then anyway, since parse
		// skipped it.
		Type t = TypeToken.getParameterized(ApiResponse.class, type == null ? Object.class : type.getType()).getType();
		return gson.fromJson(json, t);
	}

	private <T> ApiResult<T> post(String path, TypeToken<T> type, Object... params) {
		try {
			// Encoding happens before the connection opens, so a bad parameter list fails without
			// any network traffic.
			byte[] body = encode(params).getBytes("UTF-8");
			HttpURLConnection conn = open(getHost() + path, "application/x-www-form-urlencoded");
			try {
				// Fixed-length mode sends Content-Length and streams the body rather than
				// buffering it in the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// Only the write path disconnects here; on success read disconnects in its own
				// finally block.
				conn.disconnect();
				throw e;
			}
			return parse(read(conn), type);
		} catch (Exception e) {
			LogUtil.error(TAG, path + ": " + e);
			return networkError();
		}
	}

	/** Posts the file's bytes as the body (params in the query), telling the progress callback 0-100. */
	private <T> ApiResult<T> upload(String path, TypeToken<T> type, String localPath, Object... params) {
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			File file = new File(localPath);
			// The fields ride in the query string because the body is the raw file bytes.
			conn = open(getHost() + path + "?" + encode(params), "application/octet-stream");
			// A missing file has length 0, and the FileInputStream on the next line then throws,
			// giving code -1.
			conn.setFixedLengthStreamingMode(file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				// Integer percent of bytes sent; a 20000-byte file reports 40, 81, then 100 after
				// chunks of 8192, 8192 and 3616; Math.max keeps an empty file from dividing by
				// zero.
				notifyProgress((int) (sent * 100 / Math.max(1, file.length())));
			}
			out.close();
			return parse(read(conn), type);
		} catch (Exception e) {
			// conn is null when the URL could not be opened; otherwise it is dropped before
			// reporting the error.
			if (conn != null) {
				conn.disconnect();
			}
			LogUtil.error(TAG, path + ": " + e);
			return networkError();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void notifyProgress(final int percent) {
		// Copied to a local so the posted Runnable uses the callback present when the chunk was
		// sent, even if it is replaced later.
		final ImageLoader.ResultCallback callback = progressCallback;
		if (callback != null) {
			// Posts to the main looper because uploads run off the UI thread while the callback
			// updates views.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(percent);
				}
			});
		}
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// A null content type leaves the default GET; any content type switches to POST with
		// output enabled.
		if (contentType != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200 becomes an IOException, so server error pages surface as
			// code -1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Disconnects whether reading succeeded or failed, so callers never close the
			// connection themselves.
			conn.disconnect();
		}
	}

	private <T> ApiResult<T> parse(byte[] body, TypeToken<T> type) throws IOException {
		// The body must be a JSON object; anything else throws, and post turns that into code -1.
		JsonObject json = new JsonParser().parse(new String(body, "UTF-8")).getAsJsonObject();
		ApiResult<T> result = new ApiResult<T>();
		// A missing "code" field throws a NullPointerException here, which post also catches.
		result.setCode(json.get("code").getAsInt());
		JsonElement message = json.get("message");
		if (message != null && !message.isJsonNull()) {
			result.setMessage(message.getAsString());
		}
		JsonElement data = json.get("data");
		// Data stays null when no type was asked for or the server sent none or JSON null.
		if (type != null && data != null && !data.isJsonNull()) {
			Type t = type.getType();
			result.setData(gson.<T>fromJson(data, t));
		}
		return result;
	}

	private static <T> ApiResult<T> networkError() {
		ApiResult<T> result = new ApiResult<T>();
		result.setCode(-1);
		return result;
	}

	/** Form encoding of name/value pairs; a nested Object[] holds more pairs, null values are left out. */
	private static String encode(Object[] params) {
		// LinkedHashMap keeps the fields in call order; a repeated name keeps its first place but
		// takes the last value.
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		collect(params, pairs);
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : pairs.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Form encoding turns a space into '+', e.g. {"a","x y",{"userId","5"},"b",null}
				// gives "a=x+y&userId=5".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static void collect(Object[] params, Map<String, String> pairs) {
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Object[]) {
				collect((Object[]) params[i], pairs);
			} else {
				// Each name must be a String followed by its value; a trailing name with no value
				// throws ArrayIndexOutOfBoundsException.
				Object value = params[++i];
				if (value != null) {
					pairs.put((String) params[i - 1], value.toString());
				}
			}
		}
	}

	/**
	 * Joins the ids with commas, e.g. [3, 7] gives "3,7"; a null or empty list gives the empty
	 * string.
	 */
	private static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (Integer id : ids) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}
}
