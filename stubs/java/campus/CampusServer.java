// Stand-in for the schools' campus web service (see README): a small HTTP server on 127.0.0.1.
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Stand-in for the schools' campus web service (ECampus.svc), which cannot be had here. A small
 * HTTP server on 127.0.0.1 that computes each answer from its data file, campus/campus.json, and
 * from the request, and serves the files that the data points at from campus/files/. start() points
 * the standard Java proxy setting (http.proxyHost, http.proxyPort) at it, so the app's own URLs,
 * http://{school}.mobileapi.campus.example/..., reach it unchanged.
 */
public final class CampusServer {
	private static final String LIST_NAMES[] = {"StudentCircularsList", "StudentAttendanceList",
			"StudentMessengerList", "StudentTimeTableList", "ReferenceLinksList", "StudentFeesList"};

	private final HttpServer server;
	private final JSONArray schools;

	private CampusServer(JSONArray schools) throws IOException {
		this.schools = schools;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1 and sets the proxy properties to it. */
	public static CampusServer start() throws IOException, JSONException {
		CampusServer campus = new CampusServer(new JSONObject(new String(read("campus/campus.json"),
				StandardCharsets.UTF_8)).getJSONArray("schools"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(campus.server.getAddress().getPort()));
		return campus;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String[] parts = path.split("/");
			if (query != null && query.startsWith("imageFileHostedPath=")) {
				body = read("campus/files/" + URLDecoder.decode(query.substring(20), "UTF-8"));
				type = "image/png";
			} else if (path.startsWith("/files/")) {
				body = read("campus/files/" + path.substring(7));
				type = "application/octet-stream";
			} else if (parts.length >= 3 && parts[1].equals("ECampus.svc")) {
				String answer = answer(parts, query);
				body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** parts: "", "ECampus.svc", method, then the method's path parameters. */
	private String answer(String[] parts, String query) throws JSONException {
		String method = parts[2];
		if (method.equals("SyncSchoolStudentData")) {
			String param = query.substring(query.indexOf('=') + 1).replace("%2B", "+")
					.replace("%2F", "/").replace("%3D", "=");
			return sync(new JSONArray(new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8))).toString();
		}
		JSONObject school = school(parts[3]);
		if (method.equals("GetSchoolStudentFromMobile")) {
			return students(school, parts[4], parts.length > 5 ? parts[5] : "").toString();
		}
		if (school == null) {
			return null;
		}
		JSONObject student = student(school, parts[4]);
		JSONObject result = new JSONObject();
		if (method.equals("GetStudentClassNameFromStudentID")) {
			if (student == null) {
				return null;
			}
			result.put("StudentID", student.getString("StudentID"));
			result.put("StudentName", student.getString("StudentName"));
			result.put("ClassName", student.getString("ClassName"));
		} else if (method.equals("GetStudentContactUsURL")) {
			result.put("ContactURL", school.optString("ContactURL", ""));
		} else if (method.equals("GetFeesURL")) {
			result.put("MobileFeesURL", school.optString("MobileFeesURL", ""));
		} else {
			return null;
		}
		return result.toString();
	}

	private JSONArray students(JSONObject school, String mobile, String code) throws JSONException {
		JSONArray result = new JSONArray();
		if (school == null) {
			return result;
		}
		JSONArray parents = school.getJSONArray("parents");
		for (int i = 0; i < parents.length(); i++) {
			JSONObject parent = parents.getJSONObject(i);
			if (parent.getString("Mobile").equals(mobile) && parent.getString("ValidationCode").equals(code)) {
				JSONArray ids = parent.getJSONArray("Students");
				for (int j = 0; j < ids.length(); j++) {
					JSONObject student = student(school, ids.getString(j));
					JSONObject row = new JSONObject();
					row.put("SchoolCode", school.getString("SchoolCode"));
					row.put("StudentID", student.getString("StudentID"));
					row.put("MoblieNumber", mobile);
					row.put("StudentName", student.getString("StudentName"));
					row.put("ClassName", student.getString("ClassName"));
					row.put("LastSyncTime", latest(school, ""));
					row.put("ServerDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
					row.put("SchoolLogoPath", school.getString("SchoolLogoPath"));
					result.put(row);
				}
			}
		}
		return result;
	}

	/** One entry per school asked for, holding each student's items published after its SyncDateTime. */
	private JSONArray sync(JSONArray requests) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			JSONObject school = school(request.getString("SchoolCode"));
			if (school == null || student(school, request.getString("StudentID")) == null) {
				continue;
			}
			String since = request.getString("SyncDateTime");
			JSONObject entry = null;
			for (int j = 0; j < result.length(); j++) {
				if (result.getJSONObject(j).getString("SchoolCode").equals(school.getString("SchoolCode"))) {
					entry = result.getJSONObject(j);
				}
			}
			if (entry == null) {
				entry = new JSONObject();
				entry.put("SchoolCode", school.getString("SchoolCode"));
				entry.put("SyncDateTime", latest(school, since));
				entry.put("SchoolStudentList", new JSONArray());
				result.put(entry);
			}
			entry.getJSONArray("SchoolStudentList").put(items(school, request.getString("StudentID"), since));
		}
		return result;
	}

	private JSONObject items(JSONObject school, String studentId, String since) throws JSONException {
		JSONObject student = new JSONObject();
		student.put("StudentID", studentId);
		for (String name : LIST_NAMES) {
			student.put(name, new JSONArray());
		}
		JSONArray items = school.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("Published").compareTo(since) > 0
					&& item.getJSONArray("Students").toString().contains("\"" + studentId + "\"")) {
				student.getJSONArray(item.getString("List")).put(item.getJSONObject("Item"));
			}
		}
		return student;
	}

	/** The newest Published time of the school's items, or since when that is later. */
	private static String latest(JSONObject school, String since) throws JSONException {
		String latest = since;
		JSONArray items = school.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			String published = items.getJSONObject(i).getString("Published");
			if (published.compareTo(latest) > 0) {
				latest = published;
			}
		}
		return latest;
	}

	private JSONObject school(String code) throws JSONException {
		for (int i = 0; i < schools.length(); i++) {
			if (schools.getJSONObject(i).getString("SchoolCode").equalsIgnoreCase(code)) {
				return schools.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject student(JSONObject school, String id) throws JSONException {
		JSONArray students = school.getJSONArray("students");
		for (int i = 0; i < students.length(); i++) {
			if (students.getJSONObject(i).getString("StudentID").equals(id)) {
				return students.getJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] read(String resource) throws IOException {
		try (InputStream in = CampusServer.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("no " + resource);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
