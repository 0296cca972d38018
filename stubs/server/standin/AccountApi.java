package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's account calls: sign-in and out, the signed-in user, password, community
 * nickname and avatar, the user's level, and the file store; the home page's banners, the training
 * manager check, the old home page's messages and tab badges, and the help, about, all-tasks and
 * forgotten-password web pages.
 */
class AccountApi {

	static final String STUDENT_ROLE = "a54ad364014946538a6edf55544323a0";

	static void register(final ServerStandIn s) {
		s.open("/j_spring_security_check", call -> {
			JsonObject user = s.findUser("account", String.valueOf(call.param("j_username")));
			if (user == null || !str(user, "password").equals(call.param("j_password"))) {
				return "false";
			}
			s.signIn(call, str(user, "account"));
			return "true";
		});
		s.route("/logout", call -> {
			s.signOut(call);
			return "true";
		});
		s.route("/app/api/user.jsp", call -> userInfo(call.user));
		s.route("/service/rest/us.User/([^/]+)/updateUserPassword", call -> {
			JsonObject body = call.jsonBody();
			JsonObject result = new JsonObject();
			JsonObject user = s.findUser("personId", call.path.group(1));
			if (user == null || user != call.user) {
				result.addProperty("code", 0);
				result.addProperty("description", "无权修改该用户的密码");
			} else if (!str(user, "password").equals(str(body, "oldPwd"))) {
				result.addProperty("code", 0);
				result.addProperty("description", "原密码错误");
			} else {
				user.addProperty("password", str(body, "newPwd"));
				result.addProperty("code", 1);
				result.addProperty("description", "密码修改成功");
			}
			return result;
		});
		s.route("/app/api/blog/getWeiUser.jsp", call -> {
			JsonObject result = new JsonObject();
			result.addProperty("nickName", str(call.user, "nickName"));
			return result;
		});
		s.route("/app/api/blog/createUser.jsp", call -> setNickName(s, call, call.param("nickName")));
		s.route("/app/api/blog/updateMyInformation.jsp", call -> {
			if (call.param("avatar") != null || call.param("background") != null) {
				if (call.param("avatar") != null) {
					call.user.addProperty("avatar", call.param("avatar"));
				} else {
					call.user.addProperty("backGround", call.param("background"));
				}
				JsonObject result = new JsonObject();
				result.addProperty("success", true);
				return result;
			}
			return setNickName(s, call, call.param("nickName"));
		});
		s.route("/app/api/blog/myLevel.jsp", call -> {
			JsonObject level = call.user.getAsJsonObject("level");
			JsonArray result = new JsonArray();
			JsonObject userLevel = level.getAsJsonObject("userLevel").deepCopy();
			userLevel.addProperty("entityName", "sgmels.UserLevel");
			result.add(userLevel);
			JsonObject weiUser = level.getAsJsonObject("weiUser").deepCopy();
			weiUser.addProperty("entityName", "sgmels.WeiUser");
			result.add(weiUser);
			if (str(call.user, "avatar").length() > 0) {
				result.add(str(call.user, "avatar"));
			}
			return result;
		});
		s.route("/service/rest/tk.File/collection/upload", call -> {
			JsonObject result = new JsonObject();
			JsonArray ids = new JsonArray();
			for (byte[] file : ServerStandIn.multipartFiles(call)) {
				ids.add(s.storeFile(file, "image/png"));
			}
			if (ids.size() == 1) {
				result.add("fileId", ids.get(0));
			} else {
				result.add("fileIds", ids);
			}
			return result;
		});
		s.open("/service/rest/tk.File/([^/]+)", call -> {
			byte[] file = s.files.get(call.path.group(1));
			return file == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: new ServerStandIn.Reply(200, s.fileTypes.get(call.path.group(1)), file);
		});
		registerHome(s);
		registerPages(s);
	}

	private static void registerHome(final ServerStandIn s) {
		s.factoryMethod("getBanner", call -> {
			boolean mobile = "true".equals(call.param("mobile"));
			JsonArray banners = new JsonArray();
			for (JsonObject banner : objects(array(s.data, "banners"))) {
				if (banner.get("mobile").getAsBoolean() == mobile) {
					banners.add(banner);
				}
			}
			JsonObject data = new JsonObject();
			data.add("items", ServerStandIn.page(banners, 0, call.intParam("limit", banners.size())));
			JsonObject result = new JsonObject();
			result.add("data", data);
			return result;
		});
		s.factoryMethod("ifTrainManager", call -> {
			JsonObject user = s.findUser("personId", String.valueOf(call.param("personId")));
			JsonObject result = new JsonObject();
			result.addProperty("ifTrainManager", user == null || !user.has("trainManager") ? 0
					: user.get("trainManager").getAsInt());
			return result;
		});
		s.open("/live/banner.jsp", call -> {
			for (JsonObject banner : objects(array(s.data, "banners"))) {
				if (str(banner, "id").equals(call.param("id"))) {
					return html(str(banner, "name"), "<p>" + str(banner, "desc") + "</p>");
				}
			}
			return new ServerStandIn.Reply(404, "text/plain", new byte[0]);
		});
		s.route("/app/api/blog/homepage.jsp", call -> {
			JsonArray items = new JsonArray();
			for (JsonObject message : objects(array(s.data, "messages"))) {
				if (str(message, "personId").equals(call.personId())) {
					JsonObject item = message.deepCopy();
					item.addProperty("entityName", "sgmels.Message");
					items.add(item);
				}
			}
			for (JsonObject banner : objects(array(s.data, "banners"))) {
				if (banner.get("mobile").getAsBoolean()) {
					JsonObject featured = new JsonObject();
					featured.addProperty("entityName", "sgmels.Featured");
					featured.addProperty("id", str(banner, "id"));
					featured.addProperty("picture", str(banner, "picture"));
					featured.addProperty("name", str(banner, "name"));
					featured.addProperty("url", str(banner, "mode").equals("Program")
							? "sgmels://program?id=" + str(banner, "entityId") : ServerStandIn.BASE + str(banner, "url"));
					items.add(featured);
				}
			}
			JsonObject group = new JsonObject();
			group.add("items", items);
			JsonArray result = new JsonArray();
			result.add(group);
			return result;
		});
		s.route("/app/api/blog/changeMessageStatus.jsp", call -> {
			JsonObject message = userMessage(s, call);
			if (message != null) {
				message.addProperty("status", "Yes");
			}
			return String.valueOf(message != null);
		});
		s.route("/app/api/blog/changeStatus.jsp", call -> {
			JsonObject message = userMessage(s, call);
			array(s.data, "messages").remove(message);
			return String.valueOf(message != null);
		});
		s.route("/app/api/blog/badges.jsp", call -> {
			int unread = 0;
			for (JsonObject message : objects(array(s.data, "messages"))) {
				if (str(message, "personId").equals(call.personId()) && str(message, "status").equals("No")) {
					unread++;
				}
			}
			JsonObject result = new JsonObject();
			result.addProperty("home", unread);
			return result;
		});
	}

	private static JsonObject userMessage(ServerStandIn s, ServerStandIn.Call call) {
		for (JsonObject message : objects(array(s.data, "messages"))) {
			if (str(message, "id").equals(call.param("messageId")) && str(message, "personId").equals(call.personId())) {
				return message;
			}
		}
		return null;
	}

	private static void registerPages(final ServerStandIn s) {
		s.open("/app/help.jsp", call -> page(s, "/app/help.jsp?name=" + call.param("name")));
		s.open("/app/about/[a-z]+/[a-z]+\\.html", call -> page(s, call.path.group()));
		s.open("/app/api/blog/allTask.jsp", call -> {
			StringBuilder list = new StringBuilder("<ul>");
			for (JsonObject mission : objects(array(s.data, "missions"))) {
				list.append("<li>").append(str(mission, "subject")).append("（").append(str(mission, "startDate"))
						.append(" 至 ").append(str(mission, "endDate")).append("）</li>");
			}
			return html("所有任务", list.append("</ul>").toString());
		});
		s.open("/resetPassword/interface/confirmUsername.jsp", call -> {
			String account = call.param("username");
			String form = "<form method=\"post\"><p>请输入用户名</p><input name=\"username\"/>"
					+ "<input type=\"submit\" value=\"下一步\"/></form>";
			if (account == null) {
				return html("找回密码", form);
			}
			JsonObject user = s.findUser("account", account);
			if (user == null) {
				return html("找回密码", "<p>用户名不存在</p>" + form);
			}
			user.addProperty("passwordResetRequested", true);
			return html("找回密码", "<p>重置密码的链接已发送至账号 " + account + " 绑定的邮箱</p>");
		});
	}

	/** A help or about page from data.json "pages", keyed by its path (and query). */
	private static Object page(ServerStandIn s, String key) {
		JsonObject page = ServerStandIn.obj(s.data, "pages").getAsJsonObject(key);
		return page == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
				: html(str(page, "title"), "<p>" + str(page, "body") + "</p>");
	}

	private static ServerStandIn.Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
		return new ServerStandIn.Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject setNickName(ServerStandIn s, ServerStandIn.Call call, String nickName) {
		JsonObject result = new JsonObject();
		JsonObject other = s.findUser("nickName", String.valueOf(nickName));
		if (nickName == null || nickName.trim().length() == 0) {
			result.addProperty("error", "昵称不能为空");
		} else if (other != null && other != call.user) {
			result.addProperty("error", "该昵称已被使用");
		} else {
			call.user.addProperty("nickName", nickName);
			result.addProperty("success", true);
		}
		return result;
	}

	/** The signed-in user as user.jsp gives it: a staff member or a dealer's employee. */
	static JsonObject userInfo(JsonObject user) {
		JsonObject result = new JsonObject();
		JsonObject currentUser = new JsonObject();
		JsonArray roles = new JsonArray();
		for (com.google.gson.JsonElement role : user.getAsJsonArray("roles")) {
			JsonObject r = new JsonObject();
			r.add("id", role);
			roles.add(r);
		}
		currentUser.add("roles", roles);
		currentUser.addProperty("personId", str(user, "personId"));
		currentUser.addProperty("avatar", str(user, "avatar"));
		currentUser.addProperty("certification", str(user, "certification"));
		currentUser.addProperty("icon", str(user, "icon"));
		result.add("$currentUser", currentUser);
		JsonObject displays = new JsonObject();
		JsonObject properties = new JsonObject();
		properties.addProperty("name", str(user, "name"));
		properties.addProperty("weixin", str(user, "weixin"));
		JsonObject person = new JsonObject();
		person.add("$displays", displays);
		person.add("properties", properties);
		if (user.has("dealer")) {
			person.addProperty("name", str(user, "name"));
			displays.addProperty("position", str(user, "position"));
			displays.addProperty("dealer", str(user, "dealer"));
			result.add("$currentEmployee", person);
		} else {
			displays.addProperty("department", str(user, "department"));
			displays.addProperty("organization", str(user, "organization"));
			result.add("$currentStaff", person);
		}
		return result;
	}
}
