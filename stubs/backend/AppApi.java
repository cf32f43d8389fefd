// Part of the stand-in for the app's backend server (see BackendServer), written for this app's tests
// and start command: the answers to the URLs of api/Api.java, computed from the data file and the
// request's fields (filters, keyword, paging by page and pagesize, sort), with the field names the
// app's parsers read. It also keeps the users (phone login with an SMS code, each with a chat account
// and a health record) and the doctors they follow, in memory.
package backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppApi implements BackendServer.Handler {
	static final String[] PATHS = { "/api/AppVersion/GetVersion", "/api/BK/Channel", "/api/KS/List",
			"/api/Hospital/List", "/api/Banner/index", "/api/Banner/bk", "/api/Dis/all", "/api/Doctor/Ks",
			"/api/Doctor/UnifyKs", "/api/Doctor/Find", "/api/Doctor/Dis", "/api/BK/List", "/api/BK/Detail",
			"/api/Medicine/info", "/api/AppUser/pushRegCode", "/api/AppUser/registerorlogin",
			"/api/KS/ListAndComdis", "/api/Doctor/IMinfoAndEstimate", "/api/UserAttention/attention",
			"/api/UserAttention/list", "/api/Doctor/findByKeyWord", "/api/AppUser/modifyHealthInfo",
			"/api/Medicine/index", "/api/Medicine/listByKs", "/api/Medicine/BidList",
			"/api/Medicine/InsuranceList", "/api/Medicine/CFDAlist" };
	// The doctor_status the app opens a chat for (a doctor with a chat account), and the other one.
	static final String SIGNED = "58", NOT_SIGNED = "57";
	// How many of the newest articles the home page shows.
	static final int HOME_ARTICLES = 5;

	private final JSONObject data;
	ChatServer chat; // set by BackendServer; a new user's chat account is added there
	private final Map<String, JSONObject> departments = new HashMap<String, JSONObject>(); // both levels
	private final Map<String, JSONObject> hospitals, doctors, diseases, articles, medicines;
	private final Map<String, JSONObject> titles, hospitalTypes;
	// Users by phone and by user_id, and each user's followed doctor ids, newest first.
	private final Map<String, JSONObject> usersByPhone = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersById = new HashMap<String, JSONObject>();
	private final Map<String, List<String>> follows = new HashMap<String, List<String>>();
	private int nextUserId = 1;
	private final Random random = new Random();

	AppApi(JSONObject data) throws JSONException {
		this.data = data;
		for (JSONObject ks : list("departments")) {
			departments.put(ks.getString("ID"), ks);
			for (JSONObject sub : rows(ks.getJSONArray("Sub"))) {
				departments.put(sub.getString("ID"), sub);
			}
		}
		hospitals = index("hospitals");
		doctors = index("doctors");
		diseases = index("diseases");
		articles = index("articles");
		medicines = index("medicines");
		titles = index("titles");
		hospitalTypes = index("hospitalTypes");
	}

	void register(BackendServer server) {
		for (String path : PATHS) {
			server.handle(path, this);
		}
	}

	@Override
	public Object handle(BackendServer.Req r) throws Exception {
		switch (r.path) {
		case "/api/AppVersion/GetVersion": return version(r);
		case "/api/BK/Channel": return ok(channels());
		case "/api/KS/List": return ksList(r);
		case "/api/Hospital/List": return hospitalList(r);
		case "/api/Banner/index": return bannerIndex(r);
		case "/api/Banner/bk": return bannerBk(r);
		case "/api/Dis/all": return ok(diseaseTree());
		case "/api/Doctor/Ks":
		case "/api/Doctor/UnifyKs":
		case "/api/Doctor/Find":
		case "/api/Doctor/Dis":
		case "/api/Doctor/findByKeyWord": return doctorList(r);
		case "/api/BK/List": return articleList(r);
		case "/api/BK/Detail": return articleDetail(r);
		case "/api/Medicine/info": return medicineInfo(r);
		case "/api/AppUser/pushRegCode": return pushRegCode(r);
		case "/api/AppUser/registerorlogin": return registerOrLogin(r);
		case "/api/KS/ListAndComdis": return ksAndCommonDiseases();
		case "/api/Doctor/IMinfoAndEstimate": return doctorInfo(r);
		case "/api/UserAttention/attention": return attention(r);
		case "/api/UserAttention/list": return attentionList(r);
		case "/api/AppUser/modifyHealthInfo": return modifyHealthInfo(r);
		case "/api/Medicine/index": return medicineIndex(r);
		case "/api/Medicine/listByKs": return medicineList(r);
		case "/api/Medicine/BidList": return drugDb(r, "bid");
		case "/api/Medicine/InsuranceList": return drugDb(r, "insurance");
		case "/api/Medicine/CFDAlist": return drugDb(r, "cfda");
		}
		return null;
	}

	// ---- version, channels, banners

	/** The newest version record for isIOS, when the isok token is right; else no ID (no update). */
	private JSONObject version(BackendServer.Req r) throws JSONException {
		long minute = System.currentTimeMillis() / 60000;
		String token = r.get("isok");
		if (!token.equals(md5("gzqy" + minute)) && !token.equals(md5("gzqy" + (minute - 1)))) {
			return fail("isok 校验失败");
		}
		JSONObject best = null;
		for (JSONObject v : list("versions")) {
			if (v.optInt("IsIOS") == r.getInt("isIOS", 0)
					&& (best == null || v.optInt("VersionValue") > best.optInt("VersionValue"))) {
				best = v;
			}
		}
		if (best == null) {
			return fail("没有版本信息");
		}
		JSONObject answer = answer("1", "");
		answer.put("ID", best.getString("ID"));
		answer.put("VersionValue", best.getInt("VersionValue"));
		answer.put("VersionName", best.optString("VersionName"));
		answer.put("VersionDescription", best.optString("VersionDescription"));
		answer.put("VersionUrl", r.fileUrl(best.optString("File")));
		return answer;
	}

	private JSONArray channels() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("channels")) {
			out.put(new JSONObject().put("ID", c.getString("ID")).put("Name", c.getString("Name")));
		}
		return out;
	}

	/** Home page: banner texts, the newest articles by doctors, and the departments. */
	private JSONObject bannerIndex(BackendServer.Req r) throws JSONException {
		JSONArray banner = new JSONArray();
		for (JSONObject b : rows(data.getJSONObject("banners").getJSONArray("index"))) {
			banner.put(new JSONObject().put("name", b.getString("Name")).put("value", b.getString("ArticleID")));
		}
		JSONArray bk = new JSONArray();
		for (JSONObject a : newestArticles()) {
			JSONObject doctor = doctors.get(a.optString("DoctorID"));
			if (doctor == null || bk.length() == HOME_ARTICLES) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("ID", a.getString("ID"));
			row.put("articlename", a.getString("Name"));
			row.put("brief", a.optString("Brief"));
			row.put("img", r.fileUrl(a.optString("Img")));
			row.put("hits", a.optInt("Hits"));
			row.put("date", a.optString("Date"));
			row.put("doctorname", doctor.getString("Name"));
			row.put("doctortitle", name(titles, doctor.optString("TitleID")));
			row.put("hopitalName", name(hospitals, doctor.optString("HospitalID")));
			bk.put(row);
		}
		JSONArray ks = new JSONArray();
		for (JSONObject k : list("departments")) {
			ks.put(new JSONObject().put("ksid", k.getString("ID")).put("ksname", k.getString("Name"))
					.put("Img", r.fileUrl(k.optString("Img"))).put("Remark", k.optString("Remark")));
		}
		return ok(new JSONObject().put("banner", banner).put("bk", bk).put("ks", ks));
	}

	private JSONObject bannerBk(BackendServer.Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject b : rows(data.getJSONObject("banners").getJSONArray("bk"))) {
			out.put(new JSONObject().put("articleid", b.getString("ArticleID"))
					.put("bannerpic", r.fileUrl(b.optString("Img"))));
		}
		return ok(out);
	}

	// ---- departments and diseases

	/** Departments with their sub-departments; hos_id other than "0" keeps that hospital's ones. */
	private JSONObject ksList(BackendServer.Req r) throws JSONException {
		String hos = r.get("hos_id");
		JSONArray only = null;
		if (!isAll(hos)) {
			JSONObject hospital = hospitals.get(hos);
			if (hospital == null) {
				return fail("医院不存在");
			}
			only = hospital.getJSONArray("Ks");
		}
		return ok(ksTree(only, r.get("isHot").equals("1")));
	}

	private JSONArray ksTree(JSONArray only, boolean hotOnly) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject ks : list("departments")) {
			if (hotOnly && !ks.optBoolean("Hot")) {
				continue;
			}
			JSONArray child = new JSONArray();
			for (JSONObject sub : rows(ks.getJSONArray("Sub"))) {
				if (only == null || contains(only, sub.getString("ID"))) {
					child.put(new JSONObject().put("ksid", sub.getString("ID")).put("ksname", sub.getString("Name")));
				}
			}
			if (only == null || child.length() > 0) {
				out.put(new JSONObject().put("ksid", ks.getString("ID")).put("ksname", ks.getString("Name"))
						.put("child", child));
			}
		}
		return out;
	}

	/** Departments and the common diseases (FindDoctor). */
	private JSONObject ksAndCommonDiseases() throws JSONException {
		JSONArray dis = new JSONArray();
		for (JSONObject d : list("diseases")) {
			if (d.optBoolean("Common")) {
				dis.put(new JSONObject().put("disid", d.getString("ID")).put("disname", d.getString("Name")));
			}
		}
		return ok(new JSONObject().put("ks", ksTree(null, false)).put("dis", dis));
	}

	/** Each department with its sub-departments' diseases and its own (JBListAty). */
	private JSONArray diseaseTree() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject ks : list("departments")) {
			JSONArray child = new JSONArray();
			for (JSONObject sub : rows(ks.getJSONArray("Sub"))) {
				child.put(new JSONObject().put("ksid", sub.getString("ID")).put("ksname", sub.getString("Name"))
						.put("disease", diseasesOf("SubKsID", sub.getString("ID"))));
			}
			JSONArray own = new JSONArray();
			for (JSONObject d : rows(diseasesOf("KsID", ks.getString("ID")))) {
				if (diseases.get(d.getString("disID")).optString("SubKsID").equals("")) {
					own.put(d);
				}
			}
			out.put(new JSONObject().put("ksid", ks.getString("ID")).put("ksname", ks.getString("Name"))
					.put("child", child).put("disease", own));
		}
		return out;
	}

	private JSONArray diseasesOf(String field, String id) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject d : list("diseases")) {
			if (d.optString(field).equals(id)) {
				out.put(new JSONObject().put("disID", d.getString("ID")).put("disName", d.getString("Name")));
			}
		}
		return out;
	}

	// ---- hospitals and doctors

	/** Hospitals by type (hospital type id or "all") and area code, paged. */
	private JSONObject hospitalList(BackendServer.Req r) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : list("hospitals")) {
			if ((isAll(r.get("type")) || r.get("type").equals(h.optString("TypeID")))
					&& inArea(h.optString("AreaCode"), r.get("areacode"))) {
				found.add(h);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject h : page(found, r)) {
			JSONObject row = new JSONObject();
			row.put("ID", h.getString("ID"));
			row.put("Name", h.getString("Name"));
			row.put("Img", r.fileUrl(h.optString("Img")));
			row.put("type", name(hospitalTypes, h.optString("TypeID")));
			row.put("HospitalFL", h.optString("HospitalFL"));
			row.put("DetailAddress", h.optString("DetailAddress"));
			row.put("Remark", h.optString("Remark"));
			out.put(row);
		}
		return ok(out);
	}

	/** The five doctor lists: each filters the doctors by its own fields, then sorts and pages. */
	private JSONObject doctorList(BackendServer.Req r) throws JSONException {
		String keyword = r.get("keyword");
		if (r.path.endsWith("findByKeyWord") && keyword.equals("")) {
			return fail("请输入关键字");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : list("doctors")) {
			JSONObject hospital = hospitals.get(d.optString("HospitalID"));
			boolean match;
			if (r.path.endsWith("/Ks")) {
				match = (isAll(r.get("hosid")) || r.get("hosid").equals(d.optString("HospitalID")))
						&& inKs(d, r.get("ksid"));
			} else if (r.path.endsWith("/UnifyKs")) {
				match = inKs(d, r.get("ksid"));
			} else if (r.path.endsWith("/Find")) {
				match = (isAll(r.get("ksid")) || inKs(d, r.get("ksid")))
						&& (isAll(r.get("doctor_type")) || r.get("doctor_type").equals(d.optString("TitleID")))
						&& hospital != null && inArea(hospital.optString("AreaCode"), r.get("areacode"))
						&& (isAll(r.get("hos_type")) || r.get("hos_type").equals(hospital.optString("TypeID")));
			} else if (r.path.endsWith("/Dis")) {
				match = contains(d.getJSONArray("BeGood"), r.get("disid"));
			} else {
				String text = d.getString("Name") + " " + name(hospitals, d.optString("HospitalID")) + " "
						+ name(departments, d.optString("KsID")) + " " + name(departments, d.optString("SubKsID"));
				for (int i = 0; i < d.getJSONArray("BeGood").length(); i++) {
					text += " " + name(diseases, d.getJSONArray("BeGood").getString(i));
				}
				match = text.contains(keyword);
			}
			if (match) {
				found.add(d);
			}
		}
		sortDoctors(found, r.get("sort"));
		return ok(doctorRows(page(found, r), r));
	}

	private boolean inKs(JSONObject doctor, String ksid) {
		return ksid.equals(doctor.optString("KsID")) || ksid.equals(doctor.optString("SubKsID"));
	}

	/** sort "1": most served patients first; "3": best rating first; else the data's order. */
	private static void sortDoctors(List<JSONObject> found, final String sort) {
		if (sort.equals("1") || sort.equals("3")) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					String field = sort.equals("1") ? "Hits" : "Score";
					return Double.compare(b.optDouble(field, 0), a.optDouble(field, 0));
				}
			});
		}
	}

	/** The doctor rows every doctor list shares (DoctorAdp). */
	private JSONArray doctorRows(List<JSONObject> list, BackendServer.Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject d : list) {
			JSONArray beGood = new JSONArray();
			for (int i = 0; i < d.getJSONArray("BeGood").length(); i++) {
				String id = d.getJSONArray("BeGood").getString(i);
				beGood.put(new JSONObject().put("disid", id).put("disname", name(diseases, id)));
			}
			String ks = d.optString("SubKsID").equals("") ? d.optString("KsID") : d.optString("SubKsID");
			JSONObject row = new JSONObject();
			row.put("ID", d.getString("ID"));
			row.put("Name", d.getString("Name"));
			row.put("Himg", r.fileUrl(d.optString("Img")));
			row.put("Title", name(titles, d.optString("TitleID")));
			row.put("BeGood", beGood);
			row.put("Score", d.optInt("Score") + "%");
			row.put("Remark", d.optString("Remark"));
			row.put("HName", name(hospitals, d.optString("HospitalID")));
			row.put("Hits", d.optInt("Hits"));
			row.put("KsName", name(departments, ks));
			out.put(row);
		}
		return out;
	}

	/** A doctor's chat account, counts, the user's follow state and a page of reviews. */
	private JSONObject doctorInfo(BackendServer.Req r) throws JSONException {
		JSONObject d = doctors.get(r.get("doctor_id"));
		if (d == null) {
			return fail("医生不存在");
		}
		List<JSONObject> reviews = new ArrayList<JSONObject>();
		for (JSONObject e : list("reviews")) {
			if (e.optString("DoctorID").equals(d.getString("ID"))) {
				reviews.add(e);
			}
		}
		Collections.sort(reviews, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("Date").compareTo(a.optString("Date"));
			}
		});
		JSONArray estimates = new JSONArray();
		for (JSONObject e : page(reviews, r)) {
			estimates.put(new JSONObject().put("UserID", e.optString("UserID")).put("UserName", e.optString("UserName"))
					.put("Content", e.optString("Content")).put("Date", e.optString("Date"))
					.put("Score", e.optInt("Score")));
		}
		String im = d.optString("DoctorImName");
		JSONObject info = new JSONObject();
		info.put("ID", d.getString("ID"));
		info.put("Name", d.getString("Name"));
		info.put("DoctorImName", im);
		info.put("doctor_status", im.equals("") ? NOT_SIGNED : SIGNED);
		info.put("Hits", d.optInt("Hits"));
		info.put("Score", d.optInt("Score") + "%");
		info.put("attention", follows(r.get("user_id"), d.getString("ID")) ? "1" : "0");
		info.put("EstimateList", estimates);
		return ok(info);
	}

	// ---- articles

	private List<JSONObject> newestArticles() throws JSONException {
		List<JSONObject> all = list("articles");
		Collections.sort(all, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("Date").compareTo(a.optString("Date"));
			}
		});
		return all;
	}

	/** A channel's (catid) articles, newest first, paged. */
	private JSONObject articleList(BackendServer.Req r) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : newestArticles()) {
			if (a.optString("ChannelID").equals(r.get("catid"))) {
				found.add(a);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : page(found, r)) {
			JSONObject row = new JSONObject();
			row.put("id", a.getString("ID"));
			row.put("name", a.getString("Name"));
			row.put("img", r.fileUrl(a.optString("Img")));
			row.put("date", a.optString("Date"));
			row.put("brief", a.optString("Brief"));
			row.put("author", name(doctors, a.optString("DoctorID")));
			row.put("hits", a.optInt("Hits"));
			out.put(row);
		}
		return ok(out);
	}

	/** One article; the HTML body is sent escaped, as the app unescapes it. */
	private JSONObject articleDetail(BackendServer.Req r) throws JSONException {
		JSONObject a = articles.get(r.get("ID"));
		if (a == null) {
			return fail("文章不存在");
		}
		JSONObject row = new JSONObject();
		row.put("ID", a.getString("ID"));
		row.put("Name", a.getString("Name"));
		row.put("author", name(doctors, a.optString("DoctorID")));
		row.put("date", a.optString("Date"));
		row.put("hits", a.optInt("Hits"));
		row.put("content", escapeHtml(a.optString("Content")));
		return ok(new JSONArray().put(row));
	}

	// ---- medicines and drug databases

	/** The medicine departments and the categories with their medicines. */
	private JSONObject medicineIndex(BackendServer.Req r) throws JSONException {
		JSONArray ks = new JSONArray();
		for (JSONObject k : list("medicineKs")) {
			ks.put(new JSONObject().put("ks_id", k.getString("ID")).put("ks_name", k.getString("Name"))
					.put("pic_url", r.fileUrl(k.optString("Img"))));
		}
		JSONArray categories = new JSONArray();
		for (JSONObject c : list("medicineCategories")) {
			JSONArray meds = new JSONArray();
			for (JSONObject m : list("medicines")) {
				if (m.optString("CategoryID").equals(c.getString("ID"))) {
					meds.put(new JSONObject().put("id", m.getString("ID")).put("name", m.getString("Name"))
							.put("pics", r.fileUrl(m.optString("Img"))));
				}
			}
			categories.put(new JSONObject().put("category_id", c.getString("ID"))
					.put("category_name", c.getString("Name")).put("med_list", meds));
		}
		return ok(new JSONObject().put("ks_list", ks).put("category_List", categories));
	}

	/** A medicine department's medicines, paged. */
	private JSONObject medicineList(BackendServer.Req r) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : list("medicines")) {
			if (m.optString("KsID").equals(r.get("ksid"))) {
				found.add(m);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject m : page(found, r)) {
			out.put(new JSONObject().put("id", m.getString("ID")).put("name", m.getString("Name"))
					.put("pics", r.fileUrl(m.optString("Img"))).put("function", m.optString("Function")));
		}
		return ok(out);
	}

	/** A medicine's description as escaped HTML in "detail". */
	private JSONObject medicineInfo(BackendServer.Req r) throws JSONException {
		JSONObject m = medicines.get(r.get("medicineID"));
		if (m == null) {
			return fail("药品不存在");
		}
		String html = "<h3>" + m.getString("Name") + "</h3>"
				+ "<img src=\"" + r.fileUrl(m.optString("Img")) + "\"/>"
				+ "<p>【功能主治】" + m.optString("Function") + "</p>"
				+ "<p>【规格】" + m.optString("Spec") + "</p>"
				+ "<p>【用法用量】" + m.optString("Usage") + "</p>"
				+ "<p>【生产企业】" + m.optString("Company") + "</p>";
		JSONObject answer = answer("1", "");
		answer.put("detail", escapeHtml(html));
		return answer;
	}

	/** Rows of one drug database (bid, insurance, cfda); rows with an areacode must match it. Paged. */
	private JSONObject drugDb(BackendServer.Req r, String kind) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(data.getJSONObject("drugdb").getJSONArray(kind))) {
			if (!row.has("areacode") || inArea(row.getString("areacode"), r.get("areacode"))) {
				found.add(row);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject row : page(found, r)) {
			out.put(row);
		}
		return ok(out);
	}

	// ---- users

	/** Makes a 6-digit code for the phone and "sends" it through the outbox. */
	private JSONObject pushRegCode(BackendServer.Req r) throws JSONException {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String code;
		synchronized (this) {
			code = String.format("%06d", random.nextInt(1000000));
		}
		BackendServer.sendSms(phone, code);
		return answer("1", "验证码已发送");
	}

	/** Checks the phone's last code, then finds or creates the user; the profile is at the top level. */
	private synchronized JSONObject registerOrLogin(BackendServer.Req r) throws JSONException {
		String phone = r.get("phone");
		String code = BackendServer.lastCode(phone);
		if (code == null) {
			return fail("请先获取验证码");
		}
		if (!code.equals(r.get("reg_code"))) {
			return fail("验证码错误");
		}
		JSONObject user = usersByPhone.get(phone);
		if (user == null) {
			user = new JSONObject();
			user.put("user_id", "" + nextUserId++);
			user.put("phone", phone);
			user.put("username", "用户" + phone.substring(7));
			user.put("avatar", data.optString("userAvatar"));
			user.put("im_name", "qy" + phone);
			user.put("im_password", Long.toHexString(random.nextLong() & 0xffffffffL));
			for (String field : new String[] { "gender", "weight", "height", "age", "realname", "hasDisease",
					"hasDiseaseContent", "irritability", "irritabilityContent" }) {
				user.put(field, "");
			}
			usersByPhone.put(phone, user);
			usersById.put(user.getString("user_id"), user);
			chat.addAccount(user.getString("im_name"), user.getString("im_password"));
		}
		JSONObject answer = new JSONObject(user.toString());
		answer.put("avatar", r.fileUrl(user.getString("avatar")));
		answer.put("Status", "1");
		answer.put("Msg", "登录成功");
		return answer;
	}

	/** Saves the health record; the flags come as "1"/"0" and are kept as "true"/"false". */
	private synchronized JSONObject modifyHealthInfo(BackendServer.Req r) throws JSONException {
		JSONObject user = usersById.get(r.get("user_id"));
		if (user == null) {
			return fail("用户不存在");
		}
		for (String field : new String[] { "gender", "weight", "height", "age", "realname", "hasDiseaseContent",
				"irritabilityContent" }) {
			user.put(field, r.get(field));
		}
		for (String field : new String[] { "hasDisease", "irritability" }) {
			String v = r.get(field);
			user.put(field, v.equals("1") ? "true" : v.equals("0") ? "false" : "");
		}
		return answer("1", "修改成功");
	}

	/** type "attention" follows the doctor, "cancel" unfollows. */
	private synchronized JSONObject attention(BackendServer.Req r) throws JSONException {
		String userId = r.get("user_id"), doctorId = r.get("doctor_id"), type = r.get("type");
		if (!usersById.containsKey(userId)) {
			return fail("请先登录");
		}
		if (!doctors.containsKey(doctorId)) {
			return fail("医生不存在");
		}
		if (!type.equals("attention") && !type.equals("cancel")) {
			return fail("参数错误");
		}
		List<String> list = follows.get(userId);
		if (list == null) {
			list = new LinkedList<String>();
			follows.put(userId, list);
		}
		list.remove(doctorId);
		if (type.equals("attention")) {
			list.add(0, doctorId);
		}
		return answer("1", type.equals("attention") ? "关注成功" : "已取消关注");
	}

	/** The user's followed doctors, newest first, paged; none for an unknown user. */
	private synchronized JSONObject attentionList(BackendServer.Req r) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String> ids = follows.get(r.get("user_id"));
		if (ids != null) {
			for (String id : ids) {
				found.add(doctors.get(id));
			}
		}
		return ok(doctorRows(page(found, r), r));
	}

	private synchronized boolean follows(String userId, String doctorId) {
		List<String> ids = follows.get(userId);
		return ids != null && ids.contains(doctorId);
	}

	// ---- helpers

	private static JSONObject answer(String status, String msg) throws JSONException {
		return new JSONObject().put("Status", status).put("Msg", msg);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return answer("1", "").put("Data", data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return answer("0", msg);
	}

	/** Page n (from 1) of size pagesize (default 10). */
	private static List<JSONObject> page(List<JSONObject> all, BackendServer.Req r) {
		int size = r.getInt("pagesize", 10);
		if (size <= 0) {
			size = 10;
		}
		int from = (Math.max(r.getInt("page", 1), 1) - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<JSONObject>();
		}
		return all.subList(from, Math.min(from + size, all.size()));
	}

	/** No filter: "", "0" or "all". */
	private static boolean isAll(String value) {
		return value.equals("") || value.equals("0") || value.equals("all");
	}

	/** An area code filter: 520000 matches the province, 520100 the city, 520102 the county. */
	private static boolean inArea(String code, String filter) {
		if (isAll(filter)) {
			return true;
		}
		String prefix = filter;
		while (prefix.endsWith("00")) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		return code.startsWith(prefix);
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String name(Map<String, JSONObject> map, String id) {
		JSONObject row = map.get(id);
		return row == null ? "" : row.optString("Name");
	}

	private static String escapeHtml(String html) {
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private List<JSONObject> list(String key) throws JSONException {
		return rows(data.getJSONArray(key));
	}

	private static List<JSONObject> rows(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private Map<String, JSONObject> index(String key) throws JSONException {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		for (JSONObject row : list(key)) {
			map.put(row.getString("ID"), row);
		}
		return map;
	}
}
