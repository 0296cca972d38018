package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static standin.ServerStandIn.str;

/**
 * The server stand-in's account calls: sign-in and out, the signed-in user, password, community
 * nickname and avatar, the user's level, and the file store.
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
			if (call.param("avatar") != null) {
				call.user.addProperty("avatar", call.param("avatar"));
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
			result.addProperty("fileId", s.storeFile(ServerStandIn.multipartFile(call), "image/png"));
			return result;
		});
		s.open("/service/rest/tk.File/([^/]+)", call -> {
			byte[] file = s.files.get(call.path.group(1));
			return file == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: new ServerStandIn.Reply(200, s.fileTypes.get(call.path.group(1)), file);
		});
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
