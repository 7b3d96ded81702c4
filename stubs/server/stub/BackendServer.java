// Working replacement of the app's HTTP backend, for tests. It serves every /vmatrix/... endpoint the app posts to
// (form and multipart POSTs answered with the {"Stats":...,"Result":...} envelope) from in-memory state seeded by
// stubs/server/backend-data.json (read relative to the working directory, the project root), and serves the uploaded
// and seed images back by GET. The app reaches it through -Dvmx.server=127.0.0.1:PORT.
// Start: java -cp <test classes>:<gson jar> stub.BackendServer [port]   (port defaults to 8088)
// Tests: BackendServer server = BackendServer.start(port); ... server.stop();
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
	static final String DATA_FILE = "stubs/server/backend-data.json";
	static final int PAGE_SIZE = 10;

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	/** 全部状态：数据文件的内容，请求会修改它 */
	private final JsonObject mData;
	private final JsonArray mBrands, mShops, mDiscounts, mMembers, mRelations, mRequests, mMessages, mCards, mRecords,
			mComments, mCollections, mOpinions;
	/** 已发送的短信验证码：手机号 → 验证码 */
	private final Map<String, String> mCodes = new HashMap<String, String>();
	/** 可以 GET 的文件："upload/x.png" → 内容 */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	/**
	 * One counter numbers both request ids and upload names and starts again from 100 on each
	 * start, so the first request made is R101 or the first upload is upload/101 plus its format.
	 */
	private int mSeq = 100;
	/** 当前请求的 Host 头，用来拼图片等地址 */
	private String mHost;

	/** 一个请求：表单字段和（multipart 时的）文件 */
	static class Req {
		Map<String, String> p = new HashMap<String, String>();
		byte[] file;
	}

	/** 非 200 的应答：Stats 和 Result 里的提示 */
	static class Fail extends RuntimeException {
		final String stats;

		Fail(String stats, String msg) {
			super(msg);
			this.stats = stats;
		}
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** 运营方发布新版本（测试用）：此后 checkForUpdate.do 答这个版本号和安装包地址（相对地址，空 = 无下载） */
	public synchronized void publishRelease(String revision, String downloadUrl) {
		mData.addProperty("Revision", revision);
		mData.addProperty("DownloadUrl", downloadUrl);
	}

	/** 短信发件箱：最近发到 tel 的验证码（用户从短信里读到的） */
	public synchronized String smsSentTo(String tel) {
		return mCodes.get(tel);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port);
		System.out.println("backend on http://127.0.0.1:" + port + "/vmatrix/");
	}

	private BackendServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		// The seed file is read only here. Every later change stays in mData in memory and is
		// never written back, so each start begins from the same data.
		String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		mData = JsonParser.parseString(json).getAsJsonObject();
		mBrands = mData.getAsJsonArray("Brands");
		mShops = mData.getAsJsonArray("Shops");
		mDiscounts = mData.getAsJsonArray("Discounts");
		mMembers = mData.getAsJsonArray("Members");
		mRelations = mData.getAsJsonArray("Relations");
		mRequests = mData.getAsJsonArray("Requests");
		mMessages = mData.getAsJsonArray("Messages");
		mCards = mData.getAsJsonArray("Cards");
		mRecords = mData.getAsJsonArray("Records");
		mComments = mData.getAsJsonArray("Comments");
		mCollections = mData.getAsJsonArray("Collections");
		mOpinions = mData.getAsJsonArray("Opinions");
		seedImages(mData);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String name = path.startsWith("/vmatrix/") ? path.substring("/vmatrix/".length()) : "";
			// Stored files are matched before any endpoint name and are served for any method. A
			// name that is both a file and an endpoint therefore always returns the file.
			if (mFiles.containsKey(name)) {
				byte[] b = mFiles.get(name);
				String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				send(ex, 200, b);
				return;
			}
			Req req = parse(ex);
			JsonObject env = new JsonObject();
			synchronized (this) {
				// Image addresses are built from this request's Host header, so they point at
				// whatever address the client used. It is set inside the lock so that url() calls
				// made during api() see this request's host and not another thread's.
				mHost = ex.getRequestHeaders().getFirst("Host");
				try {
					JsonElement result = api(name, req);
					if (result == null) {
						send(ex, 404, new byte[0]);
						return;
					}
					env.addProperty("Stats", "200");
					env.add("Result", result);
				} catch (Fail f) {
					env.addProperty("Stats", f.stats);
					env.addProperty("Result", f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					env.addProperty("Stats", "205");
					env.addProperty("Result", "系统错误，操作失败");
				}
			}
			System.out.println("[backend] " + name + " " + req.p + " -> " + mGson.toJson(env));
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			send(ex, 200, mGson.toJson(env).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** 读出查询串、urlencoded 表单或 multipart 表单 */
	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		ctype = ctype == null ? "" : ctype;
		InputStream in = ex.getRequestBody();
		byte[] body = in.readAllBytes();
		Charset cs = charsetOf(ctype);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, cs, req.p);
		}
		if (ctype.toLowerCase().startsWith("multipart/")) {
			multipart(body, ctype, req);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), cs, req.p);
		}
		return req;
	}

	private static Charset charsetOf(String contentType) {
		Matcher m = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(contentType);
		return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
	}

	private static void form(String s, Charset cs, Map<String, String> out) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}

	/** multipart/form-data：文字段放进 p，有 filename 的那段是文件（名字不限） */
	private static void multipart(byte[] body, String ctype, Req req) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
		bm.find();
		byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(body, crlf2, start);
			int next = indexOf(body, boundary, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher nm = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(head);
			if (head.toLowerCase().contains("filename=")) {
				req.file = content;
			} else if (nm.find()) {
				req.p.put(nm.group(1), new String(content, charsetOf(head)));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ 接口

	/** 200 时的 Result；未知路径返回 null */
	private JsonElement api(String name, Req r) {
		switch (name) {
		case "appMember/appLogin.do": return login(r);
		case "appMember/appSendMessage.do": return sendMessage(r);
		case "appMember/forgetPwd.do": return forgetPwd(r);
		case "appMember/appEnroll.do": return enroll(r);
		case "appMember/memberInfo.do": return memberInfo(r);
		case "appMember/updateInfo.do": return updateInfo(r);
		case "appMember/updatePhoto.do": return updatePhoto(r);
		case "appMember/setPayPwd.do": return setPayPwd(r);
		case "appMember/appShopvipList.do": return shopVipList(r);
		case "appPush/pustList.do": return pushList(r);
		case "appMember/appAddSubMemeberThird.do": return requestDetail(r);
		case "appMember/appAddSubMemeberFour.do": return answerRequest(r);
		case "appCollection/myCollectionList.do": return collectionList(r);
		case "appConsumption/appFindConsumptionList.do": return consumptionList(r);
		case "opinionsApp/insert.do": return opinion(r);
		case "appShop/findShopDetail.do": return shopDetail(r);
		case "appComment/getShopCommentList.do": return commentList(r);
		case "appComment/insertComment.do": return insertComment(r);
		case "appCollection/insert.do": return collect(r);
		case "appDiscount/appFindDiscountDetail.do": return discountDetail(r);
		case "appDiscount/appFindDiscountList.do": return discountList(r);
		case "appEdition/checkForUpdate.do": return checkForUpdate(r);
		case "appShop/findAllShopByArea.do": return shopList(r);
		case "appMember/findChildrenMember.do": return childrenMember(r);
		case "appMember/appAddSubMemeberFirst.do": return findByPhone(r);
		case "appMember/appMyMember.do": return myMember(r);
		case "appMember/appDeleteSubMemeber.do": return deleteRelation(r);
		case "appMember/appAddSubMemeberSecond.do": return applyRelation(r);
		case "appMember/updateAvailableBalance.do": return updateAvailableBalance(r);
		case "appMember/appAddChiled.do": return addChild(r);
		// Names not listed here, including every path outside /vmatrix/, give null and so a bare
		// 404 with no body.
		default: return null;
		}
	}

	private JsonElement login(Req r) {
		JsonObject m = find(mMembers, "Telephone", need(r, "loginName"));
		failIf(m == null, "202", "该用户不存在");
		failIf(!s(m, "Password").equals(need(r, "password")), "202", "密码错误");
		return obj("MemberId", s(m, "MemberId"));
	}

	/** 验证码由 app 生成并比对，这里记下并“发送”；type 1 要求手机号未注册，type 2 要求已注册 */
	private JsonElement sendMessage(Req r) {
		String tel = need(r, "telephone");
		String code = need(r, "messageCode");
		JsonObject owner = find(mMembers, "Telephone", tel);
		String type = opt(r, "type");
		failIf("1".equals(type) && owner != null && !s(owner, "MemberId").equals(opt(r, "memberId")), "202",
				"该手机号已被注册");
		failIf("2".equals(type) && owner == null, "202", "该手机号尚未注册");
		// The code is only stored and printed to standard output; no text message leaves the
		// machine. Tests read it back through smsSentTo, and a newer request for the same number
		// overwrites the older code.
		mCodes.put(tel, code);
		System.out.println("[backend] sms to " + tel + ": 您的验证码是 " + code);
		return msg("验证码已发送");
	}

	private JsonElement forgetPwd(Req r) {
		String tel = need(r, "telephone");
		JsonObject m = find(mMembers, "Telephone", tel);
		failIf(m == null, "202", "该手机号尚未注册");
		takeCode(tel);
		m.addProperty("Password", need(r, "newPwd"));
		return msg("密码修改成功");
	}

	private JsonElement enroll(Req r) {
		String tel = need(r, "Telephone");
		failIf(find(mMembers, "Telephone", tel) != null, "209", "该手机号已被占用");
		takeCode(tel);
		JsonObject m = newMember(tel, need(r, "MemberName"), need(r, "Lpassword"), opt(r, "PayPassword"), "0.00");
		m.addProperty("ImgView", upload(r));
		return msg("注册成功");
	}

	private JsonElement memberInfo(Req r) {
		JsonObject m = member(need(r, "memberId"));
		JsonObject o = copy(m, "MemberName", "MemberNum", "MemberScore", "Balance", "Telephone", "Sex", "Province", "City",
				"Area", "PayPassword");
		o.addProperty("ImgView", url(s(m, "ImgView")));
		return o;
	}

	private JsonElement updateInfo(Req r) {
		JsonObject m = member(need(r, "memberId"));
		failIf(!r.p.containsKey("sex") && !r.p.containsKey("memberName") && !r.p.containsKey("telephone"), "201",
				"参数有误");
		if (r.p.containsKey("telephone")) {
			changePhone(m, need(r, "telephone"));
		}
		if (r.p.containsKey("sex")) {
			m.addProperty("Sex", need(r, "sex"));
		}
		if (r.p.containsKey("memberName")) {
			m.addProperty("MemberName", need(r, "memberName"));
		}
		return msg("修改成功");
	}

	/** 头像上传；完善资料时一起带手机号、登录密码和支付密码，不带图片时头像不变 */
	private JsonElement updatePhoto(Req r) {
		JsonObject m = member(need(r, "MemberId"));
		if (!opt(r, "Telephone").isEmpty()) {
			changePhone(m, opt(r, "Telephone"));
		}
		if (!opt(r, "Lpassword").isEmpty()) {
			m.addProperty("Password", opt(r, "Lpassword"));
		}
		if (!opt(r, "PayPassword").isEmpty()) {
			m.addProperty("PayPassword", opt(r, "PayPassword"));
		}
		if (r.file != null) {
			m.addProperty("ImgView", upload(r));
		}
		return new JsonPrimitive(url(s(m, "ImgView")));
	}

	private JsonElement setPayPwd(Req r) {
		member(need(r, "memberId")).addProperty("PayPassword", need(r, "payPassword"));
		return msg("支付密码设置成功");
	}

	/** 会员卡：本人和副卡会员在各品牌的卡，按品牌汇总储值 */
	private JsonElement shopVipList(Req r) {
		JsonObject me = member(need(r, "memberId"));
		List<JsonObject> holders = new ArrayList<JsonObject>();
		holders.add(me);
		for (JsonObject rel : all(mRelations, "Pid", s(me, "MemberId"))) {
			holders.add(member(s(rel, "Subid")));
		}
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonObject holder : holders) {
			for (JsonObject card : all(mCards, "MemberId", s(holder, "MemberId"))) {
				String brandId = s(card, "BrandId");
				JsonObject g = groups.get(brandId);
				if (g == null) {
					g = obj("BrandId", brandId, "BrandCNName", s(find(mBrands, "BrandId", brandId), "BrandCNName"),
							"Recharge", "0.00");
					g.add("BrandVipList", new JsonArray());
					groups.put(brandId, g);
				}
				g.addProperty("Recharge", money(money(s(g, "Recharge")).add(money(s(card, "Recharge")))));
				JsonObject sub = copy(card, "BrandId", "Recharge", "VipMark");
				sub.addProperty("MemberName", s(holder, "MemberName"));
				JsonArray maps = new JsonArray();
				for (JsonObject shop : all(mShops, "BrandId", brandId)) {
					maps.add(copy(shop, "ShopId", "ShopName"));
				}
				sub.add("maps", maps);
				g.getAsJsonArray("BrandVipList").add(sub);
			}
		}
		if (groups.isEmpty()) {
			return msg("");
		}
		JsonArray a = new JsonArray();
		for (JsonObject g : groups.values()) {
			a.add(g);
		}
		return a;
	}

	/** 消息中心，新的在前 */
	private JsonElement pushList(Req r) {
		String id = s(member(need(r, "memberId")), "MemberId");
		JsonArray a = new JsonArray();
		for (JsonObject m : all(mMessages, "MemberId", id)) {
			a.add(copy(m, "Type", "Title", "Content", "PushDate", "RelatedId", "RelatedMemberId"));
		}
		return reverse(a);
	}

	/** 主副卡申请的详情：申请人的资料 */
	private JsonElement requestDetail(Req r) {
		request(need(r, "relatedId"));
		JsonObject m = member(need(r, "relatedMemberId"));
		return obj("ImgView", url(s(m, "ImgView")), "MemberName", s(m, "MemberName"), "MemberScore", s(m, "MemberScore"));
	}

	/** 答复申请：result 1 同意（建立主副卡关系），2 拒绝；并通知申请人 */
	private JsonElement answerRequest(Req r) {
		JsonObject q = request(need(r, "relatedId"));
		String result = need(r, "result");
		failIf(!"0".equals(s(q, "Status")), "202", "该申请已处理");
		failIf(!"1".equals(result) && !"2".equals(result), "201", "参数有误");
		boolean accept = "1".equals(result);
		String answer = accept ? "已同意" : "已拒绝";
		String applicant = "0".equals(s(q, "ApplyType")) ? s(q, "Pid") : s(q, "Subid");
		String receiver = "0".equals(s(q, "ApplyType")) ? s(q, "Subid") : s(q, "Pid");
		if (accept) {
			failIf(related(s(q, "Pid"), s(q, "Subid")), "202", "你们已是主副卡关系");
			mRelations.add(obj("Pid", s(q, "Pid"), "Subid", s(q, "Subid"), "AvailableBalance",
					money(money(s(q, "AvailableBalance")))));
		}
		q.addProperty("Status", result);
		for (JsonObject m : all(mMessages, "RelatedId", s(q, "RelatedId"))) {
			m.addProperty("Type", "3");
			m.addProperty("Title", answer);
		}
		push(applicant, "3", "系统消息", s(member(receiver), "MemberName") + answer + "您的主副卡申请", "", "");
		return msg(answer);
	}

	/** 收藏列表：type 1 折扣，2 商铺 */
	private JsonElement collectionList(Req r) {
		String id = s(member(need(r, "memberId")), "MemberId");
		String type = need(r, "type");
		JsonArray a = new JsonArray();
		for (JsonObject c : all(mCollections, "MemberId", id, "RelatedType", type)) {
			if ("1".equals(type)) {
				a.add(discountItem(find(mDiscounts, "UUID", s(c, "RelatedId"))));
			} else {
				a.add(shopItem(find(mShops, "ShopId", s(c, "RelatedId"))));
			}
		}
		return a.size() == 0 ? msg("") : reverse(a);
	}

	/** 消费记录：本人的（Type 3）和副卡会员的（Type 2，Daodian 为到店的会员） */
	private JsonElement consumptionList(Req r) {
		String id = s(member(need(r, "memberId")), "MemberId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject rec : objects(mRecords)) {
			String who = s(rec, "MemberId");
			boolean own = who.equals(id);
			if (!own && relation(id, who) == null) {
				continue;
			}
			JsonObject o = copy(rec, "Consumption", "ConsumptionTime");
			o.addProperty("Type", own ? "3" : "2");
			o.addProperty("ShopName", s(find(mShops, "ShopId", s(rec, "ShopId")), "ShopName"));
			o.addProperty("Xiaofei", s(rec, "Consumption"));
			o.addProperty("Daodian", own ? "" : s(member(who), "MemberName"));
			list.add(o);
		}
		failIf(list.isEmpty(), "206", "暂无消费记录");
		list.sort((a, b) -> s(b, "ConsumptionTime").compareTo(s(a, "ConsumptionTime")));
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private JsonElement opinion(Req r) {
		String memberId = s(member(need(r, "memberId")), "MemberId");
		JsonObject o = obj("MemberId", memberId, "Content", need(r, "content"), "CreateTime", now());
		mOpinions.add(o);
		System.out.println("[backend] feedback: " + o);
		return msg("感谢您的反馈");
	}

	private JsonElement shopDetail(Req r) {
		JsonObject shop = shop(need(r, "shopId"));
		String memberId = opt(r, "memberId");
		String shopId = s(shop, "ShopId");
		JsonObject o = copy(shop, "ShopId", "ShopName", "Latitude", "Longitude", "Keyword", "Price", "ShopTele",
				"ShopAddress");
		o.addProperty("BrandLogo", url(s(find(mBrands, "BrandId", s(shop, "BrandId")), "BrandLogo")));
		o.addProperty("IsCollection", collected(memberId, "2", shopId) ? "1" : "0");
		o.addProperty("IsComment", all(mComments, "MemberId", memberId, "ShopId", shopId).isEmpty() ? "0" : "1");
		o.add("ShopImgListTop", imgList(shop.getAsJsonArray("TopImgs"), "ShopImgView"));
		o.add("ShopImgListDown", imgList(shop.getAsJsonArray("DownImgs"), "ShopImgView"));
		o.add("Szy", copy(shop, "SzyIp", "SzyPort", "SzyUserName", "SzyPassword"));
		return o;
	}

	private JsonElement commentList(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject c : all(mComments, "ShopId", s(shop(need(r, "shopId")), "ShopId"))) {
			JsonObject m = member(s(c, "MemberId"));
			JsonObject o = copy(c, "CreateTime", "Content");
			o.addProperty("MemberImgView", url(s(m, "ImgView")));
			o.addProperty("MemberName", s(m, "MemberName"));
			a.add(o);
		}
		return a.size() == 0 ? msg("") : reverse(a);
	}

	private JsonElement insertComment(Req r) {
		String shopId = s(shop(need(r, "shopId")), "ShopId");
		String memberId = s(member(need(r, "memberId")), "MemberId");
		String content = need(r, "content");
		failIf(!all(mComments, "MemberId", memberId, "ShopId", shopId).isEmpty(), "202", "您已评论过该商铺");
		mComments.add(obj("ShopId", shopId, "MemberId", memberId, "Content", content, "CreateTime", now()));
		return msg("评论成功");
	}

	/** 收藏：collectionType 1 加，2 取消；relatedType 1 折扣，2 商铺 */
	private JsonElement collect(Req r) {
		String memberId = s(member(need(r, "memberId")), "MemberId");
		String type = need(r, "relatedType");
		String relatedId = need(r, "relatedId");
		boolean discount = "1".equals(type);
		failIf(find(discount ? mDiscounts : mShops, discount ? "UUID" : "ShopId", relatedId) == null, "202",
				"收藏的内容不存在");
		JsonObject c = obj("MemberId", memberId, "RelatedType", type, "RelatedId", relatedId);
		if ("1".equals(need(r, "collectionType"))) {
			failIf(collected(memberId, type, relatedId), "202", "已收藏");
			mCollections.add(c);
			return msg("收藏成功");
		}
		failIf(!mCollections.remove(c), "202", "尚未收藏");
		return msg("已取消收藏");
	}

	private JsonElement discountDetail(Req r) {
		JsonObject d = must(mDiscounts, "UUID", need(r, "discountId"), "该折扣不存在");
		JsonObject shop = shop(s(d, "ShopId"));
		JsonObject brand = find(mBrands, "BrandId", s(d, "BrandId"));
		JsonObject bs = copy(shop, "ShopId", "ShopName", "ShopTele", "ShopAddress");
		bs.addProperty("BrandCNName", s(brand, "BrandCNName"));
		bs.addProperty("LogoImeView", url(s(brand, "BrandLogo")));
		JsonObject dm = copy(d, "Title", "BeginTime", "Label", "EndTime", "ActiveType", "ToActiveType", "Slogan", "OldPrice",
				"Introduction", "DiscountPrice");
		dm.addProperty("IsCollection", collected(opt(r, "memberId"), "1", s(d, "UUID")) ? "1" : "0");
		// EndTime must be an ISO date such as 2030-01-31, or parse throws and the caller gets 205.
		// Days already past are reported as 0, not as a negative number.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(d, "EndTime")));
		dm.addProperty("RemainDays", String.valueOf(Math.max(0, days)));
		JsonObject o = new JsonObject();
		o.add("BrandShopMap", bs);
		o.add("DetailMap", dm);
		o.add("DiscountDetailImglist", imgList(d.getAsJsonArray("DetailImgs"), "DetailImgView"));
		o.add("ShopImglist", imgList(shop.getAsJsonArray("TopImgs"), "ShopImg"));
		return o;
	}

	/** 折扣列表：按商铺所在的省/市/区筛选（空 = 不限），每页 10 条，页码从 1 开始 */
	private JsonElement discountList(Req r) {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject d : objects(mDiscounts)) {
			if (inArea(shop(s(d, "ShopId")), r)) {
				hits.add(d);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject d : page(hits, r)) {
			a.add(discountItem(d));
		}
		return a;
	}

	private JsonElement checkForUpdate(Req r) {
		need(r, "sysType");
		return obj("Revision", s(mData, "Revision"), "DownloadUrl", url(s(mData, "DownloadUrl")));
	}

	private JsonElement shopList(Req r) {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject shop : objects(mShops)) {
			if (inArea(shop, r)) {
				hits.add(shop);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject shop : page(hits, r)) {
			a.add(shopItem(shop));
		}
		return a;
	}

	/** 主副卡会员：Mtype 1 对方是我的主卡，2 对方是我的副卡 */
	private JsonElement childrenMember(Req r) {
		String me = s(member(need(r, "memberId")), "MemberId");
		JsonArray a = new JsonArray();
		for (JsonObject rel : objects(mRelations)) {
			boolean iAmSub = s(rel, "Subid").equals(me);
			if (!iAmSub && !s(rel, "Pid").equals(me)) {
				continue;
			}
			JsonObject other = member(iAmSub ? s(rel, "Pid") : s(rel, "Subid"));
			JsonObject o = memberMap(other, s(rel, "AvailableBalance"));
			o.addProperty("Mtype", iAmSub ? "1" : "2");
			o.addProperty("CMemberId", s(other, "MemberId"));
			a.add(o);
		}
		return a.size() == 0 ? msg("") : a;
	}

	/**
	 * 按手机号找会员：1 对方是我的主卡，2 对方是我的副卡，3 我已向对方申请，4 对方已向我申请，5 没有关系，
	 * 6 没有这个会员（app 转去创建子账号）
	 */
	private JsonElement findByPhone(Req r) {
		String me = s(member(need(r, "memberId")), "MemberId");
		JsonObject other = find(mMembers, "Telephone", need(r, "telphoneNum"));
		if (other == null) {
			return obj("Mtype", "6");
		}
		String id = s(other, "MemberId");
		failIf(id.equals(me), "202", "不能添加自己");
		JsonObject rel;
		String mtype;
		if ((rel = relation(id, me)) != null) {
			mtype = "1";
		} else if ((rel = relation(me, id)) != null) {
			mtype = "2";
		} else if (pending(me, id) != null) {
			mtype = "3";
		} else if (pending(id, me) != null) {
			mtype = "4";
		} else {
			mtype = "5";
		}
		JsonObject o = memberMap(other, rel == null ? "0.00" : s(rel, "AvailableBalance"));
		o.addProperty("Mtype", mtype);
		return o;
	}

	private JsonElement myMember(Req r) {
		String me = s(member(need(r, "memberId")), "MemberId");
		JsonObject other = member(need(r, "cMemberId"));
		String id = s(other, "MemberId");
		JsonObject rel = "1".equals(need(r, "mType")) ? relation(id, me) : relation(me, id);
		failIf(rel == null, "202", "你们之间没有主副卡关系");
		return memberMap(other, s(rel, "AvailableBalance"));
	}

	private JsonElement deleteRelation(Req r) {
		JsonObject rel = relation(need(r, "pid"), need(r, "subid"));
		failIf(rel == null, "202", "你们之间没有主副卡关系");
		mRelations.remove(rel);
		return msg("删除成功");
	}

	/** 主副卡申请：applyType 0 由主卡（pid）发起，1 由副卡（subid）发起；给对方推一条消息 */
	private JsonElement applyRelation(Req r) {
		JsonObject p = member(need(r, "pid"));
		JsonObject sub = member(need(r, "subid"));
		String pid = s(p, "MemberId"), subid = s(sub, "MemberId");
		String applyType = need(r, "applyType");
		BigDecimal limit = money(need(r, "availableBalance"));
		failIf(related(pid, subid), "202", "你们已是主副卡关系");
		failIf(pending(pid, subid) != null || pending(subid, pid) != null, "202",
				"您或对方已申请主副卡关系，请在消息中心查看。");
		failIf(limit.compareTo(money(s(p, "Balance"))) > 0, "202", "可用余额不足");
		JsonObject q = obj("RelatedId", "R" + (++mSeq), "Pid", pid, "Subid", subid, "ApplyType", applyType,
				"AvailableBalance", money(limit), "Status", "0");
		mRequests.add(q);
		boolean byPrimary = "0".equals(applyType);
		JsonObject applicant = byPrimary ? p : sub;
		String name = s(applicant, "MemberName");
		push(byPrimary ? subid : pid, byPrimary ? "1" : "2", name,
				byPrimary ? name + "邀请您成为其副卡会员" : name + "申请成为您的副卡会员", s(q, "RelatedId"),
				s(applicant, "MemberId"));
		return msg("您的请求已发送给对方");
	}

	private JsonElement updateAvailableBalance(Req r) {
		JsonObject rel = relation(need(r, "pid"), need(r, "subid"));
		failIf(rel == null, "202", "你们之间没有主副卡关系");
		BigDecimal limit = money(need(r, "availableBalance"));
		failIf(limit.compareTo(money(s(member(s(rel, "Pid")), "Balance"))) > 0, "202", "可用余额不足");
		rel.addProperty("AvailableBalance", money(limit));
		return msg("修改成功");
	}

	/** 为没有注册的手机号创建子账号，作为本人的副卡（登录密码为空，可用忘记密码设置） */
	private JsonElement addChild(Req r) {
		JsonObject parent = member(need(r, "MemberId"));
		String tel = need(r, "Telephone");
		failIf(find(mMembers, "Telephone", tel) != null, "209", "该手机号已被占用");
		BigDecimal limit = money(need(r, "Balance"));
		failIf(limit.compareTo(money(s(parent, "Balance"))) > 0, "202", "可用余额不足");
		JsonObject child = newMember(tel, need(r, "MemberName"), "", "", "0.00");
		child.addProperty("ImgView", upload(r));
		mRelations.add(obj("Pid", s(parent, "MemberId"), "Subid", s(child, "MemberId"), "AvailableBalance", money(limit)));
		return msg("创建成功");
	}

	// ------------------------------------------------------------------ 数据

	private JsonObject discountItem(JsonObject d) {
		JsonObject brand = find(mBrands, "BrandId", s(d, "BrandId"));
		JsonObject o = copy(d, "DiscountPrice", "OldPrice", "UUID", "Label", "Title", "BrandId", "Slogan", "ToActiveType");
		o.addProperty("ImgView", url(s(d, "ImgView")));
		o.addProperty("BrandCNName", s(brand, "BrandCNName"));
		o.addProperty("BrandLogo", url(s(brand, "BrandLogo")));
		o.addProperty("IfOutDate", LocalDate.parse(s(d, "EndTime")).isBefore(LocalDate.now()) ? "1" : "0");
		o.addProperty("DeleteId", "0");
		return o;
	}

	private JsonObject shopItem(JsonObject shop) {
		JsonObject o = copy(shop, "ShopId", "Keyword", "ShopName", "Price", "SzyIp", "SzyPort", "SzyUserName", "SzyPassword");
		o.addProperty("ImgView", url(s(shop, "ImgView")));
		o.addProperty("IfOutDate", "0");
		o.addProperty("DeleteId", "0");
		return o;
	}

	/** 会员资料（找会员、主副卡详情）；Balance 是主卡给副卡设定的可用额度 */
	private JsonObject memberMap(JsonObject m, String balance) {
		JsonObject o = copy(m, "MemberId", "MemberName", "MemberScore", "Telephone", "Province", "Signature");
		o.addProperty("ImgView", url(s(m, "ImgView")));
		o.addProperty("Balance", balance);
		JsonArray brands = new JsonArray();
		for (JsonObject card : all(mCards, "MemberId", s(m, "MemberId"))) {
			brands.add(copy(find(mBrands, "BrandId", s(card, "BrandId")), "BrandCNName"));
		}
		o.add("BrandList", brands);
		return o;
	}

	private JsonObject newMember(String tel, String name, String pwd, String payPwd, String balance) {
		int max = 0;
		for (JsonObject m : objects(mMembers)) {
			// Member ids must all be numeric strings, because the new id is the largest plus one.
			// For example, ids 1 to 7 give id 8 and MemberNum VMX000008.
			max = Math.max(max, Integer.parseInt(s(m, "MemberId")));
		}
		JsonObject m = obj("MemberId", String.valueOf(max + 1), "Telephone", tel, "Password", pwd, "PayPassword", payPwd,
				"MemberName", name, "MemberNum", String.format("VMX%06d", max + 1), "MemberScore", "0", "Balance", balance,
				"Sex", "", "Province", "", "City", "", "Area", "", "Signature", "", "ImgView", "");
		mMembers.add(m);
		return m;
	}

	private void changePhone(JsonObject m, String tel) {
		if (tel.equals(s(m, "Telephone"))) {
			return;
		}
		failIf(find(mMembers, "Telephone", tel) != null, "209", "该手机号已被占用");
		takeCode(tel);
		m.addProperty("Telephone", tel);
	}

	/** 改动手机号或密码前，这个手机号得先收到过验证码 */
	private void takeCode(String tel) {
		// Removing the code makes it single-use. A second change with the same code fails until
		// sendMessage stores a new one. The code's value is never compared with anything here,
		// only its presence.
		failIf(mCodes.remove(tel) == null, "202", "请先获取验证码");
	}

	private void push(String memberId, String type, String title, String content, String relatedId, String relatedMemberId) {
		mMessages.add(obj("MemberId", memberId, "Type", type, "Title", title, "Content", content, "PushDate", now(),
				"RelatedId", relatedId, "RelatedMemberId", relatedMemberId));
	}

	/** 上传的文件存在内存里，返回它的相对名 "upload/<n><ImgFormat>" */
	private String upload(Req r) {
		failIf(r.file == null || r.file.length == 0, "201", "缺少图片");
		// Uploads live only in mFiles and are lost on stop. Characters other than dots, letters
		// and digits are stripped from ImgFormat, so with mSeq at 100 and ImgFormat ".png" the
		// name is upload/101.png.
		String name = "upload/" + (++mSeq) + opt(r, "ImgFormat").replaceAll("[^.A-Za-z0-9]", "");
		mFiles.put(name, r.file);
		return name;
	}

	private JsonObject member(String id) {
		return must(mMembers, "MemberId", id, "该会员不存在");
	}

	private JsonObject shop(String id) {
		return must(mShops, "ShopId", id, "该商铺不存在");
	}

	private JsonObject request(String relatedId) {
		return must(mRequests, "RelatedId", relatedId, "该申请不存在");
	}

	private JsonObject relation(String pid, String subid) {
		List<JsonObject> l = all(mRelations, "Pid", pid, "Subid", subid);
		return l.isEmpty() ? null : l.get(0);
	}

	private boolean collected(String memberId, String relatedType, String relatedId) {
		return !all(mCollections, "MemberId", memberId, "RelatedType", relatedType, "RelatedId", relatedId).isEmpty();
	}

	/** 两人之间（不论谁是主卡）已有主副卡关系 */
	private boolean related(String a, String b) {
		return relation(a, b) != null || relation(b, a) != null;
	}

	/** applicant 向 other 发出、还没答复的申请 */
	private JsonObject pending(String applicant, String other) {
		for (JsonObject q : all(mRequests, "Status", "0")) {
			boolean byPrimary = "0".equals(s(q, "ApplyType"));
			if (s(q, byPrimary ? "Pid" : "Subid").equals(applicant) && s(q, byPrimary ? "Subid" : "Pid").equals(other)) {
				return q;
			}
		}
		return null;
	}

	private static boolean inArea(JsonObject shop, Req r) {
		return sameRegion(s(shop, "Province"), opt(r, "provinceCode")) && sameRegion(s(shop, "City"), opt(r, "cityCode"))
				&& sameRegion(s(shop, "Area"), opt(r, "areaCode"));
	}

	/** 空 = 不限；“北京”与“北京市”算同一个 */
	private static boolean sameRegion(String value, String filter) {
		return filter.isEmpty() || value.replaceAll("[省市]$", "").equals(filter.replaceAll("[省市]$", ""));
	}

	private static List<JsonObject> page(List<JsonObject> hits, Req r) {
		int page = Integer.parseInt(need(r, "pageNum"));
		// With 15 hits, pageNum 2 returns hits 10 to 14. pageNum 3 gives from = 20, which is not
		// below 15, so it fails with 206, as do pageNum 0 and any page of an empty list.
		int from = (page - 1) * PAGE_SIZE;
		failIf(page < 1 || from >= hits.size(), "206", "没有更多数据了");
		return hits.subList(from, Math.min(from + PAGE_SIZE, hits.size()));
	}

	private JsonArray imgList(JsonArray names, String key) {
		JsonArray a = new JsonArray();
		for (JsonElement e : names) {
			a.add(obj(key, url(e.getAsString())));
		}
		return a;
	}

	private String url(String rel) {
		return rel.isEmpty() ? "" : "http://" + mHost + "/vmatrix/" + rel;
	}

	/** 数据文件里引用的每个 upload/*.png 都生成一张纯色小图 */
	private void seedImages(JsonElement e) throws IOException {
		// The walk visits every string in the seed, however deeply it is nested. Each string
		// naming an upload/...png gets a solid image whose hue comes from the name's hash. Names
		// containing logo or avatar get a 120×120 image, all others 360×180. Referenced files with
		// other extensions get no image and answer 404.
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				seedImages(en.getValue());
			}
		} else if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				seedImages(c);
			}
		} else if (e.isJsonPrimitive() && e.getAsString().matches("upload/.+\\.png")) {
			String name = e.getAsString();
			boolean square = name.contains("logo") || name.contains("avatar");
			BufferedImage img = new BufferedImage(square ? 120 : 360, square ? 120 : 180, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			mFiles.put(name, out.toByteArray());
		}
	}

	// ------------------------------------------------------------------ 小工具

	private static String s(JsonObject o, String k) {
		// A missing or JSON-null field reads as an empty string. This means that find and all with
		// an empty value also match records that lack the key.
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static String need(Req r, String k) {
		String v = r.p.get(k);
		failIf(v == null || v.isEmpty(), "201", "缺少参数 " + k);
		return v;
	}

	private static String opt(Req r, String k) {
		String v = r.p.get(k);
		return v == null ? "" : v;
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static JsonObject find(JsonArray a, String k, String v) {
		List<JsonObject> l = all(a, k, v);
		return l.isEmpty() ? null : l.get(0);
	}

	private static void failIf(boolean failed, String stats, String msg) {
		if (failed) {
			throw new Fail(stats, msg);
		}
	}

	private static JsonObject must(JsonArray a, String k, String v, String missing) {
		JsonObject o = find(a, k, v);
		failIf(o == null, "202", missing);
		return o;
	}

	/** 由 key, value, key, value… 组成的对象 */
	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** 抄出 from 的这些字段（缺的为空串） */
	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, s(from, k));
		}
		return o;
	}

	/** 所有 key=value 都相符的项 */
	private static List<JsonObject> all(JsonArray a, String... kv) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		outer:
		for (JsonObject o : objects(a)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (!s(o, kv[i]).equals(kv[i + 1])) {
					continue outer;
				}
			}
			l.add(o);
		}
		return l;
	}

	private static JsonArray reverse(JsonArray a) {
		JsonArray b = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--) {
			b.add(a.get(i));
		}
		return b;
	}

	private static JsonPrimitive msg(String text) {
		return new JsonPrimitive(text);
	}

	private static BigDecimal money(String s) {
		return new BigDecimal(s.trim());
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
