package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's calls for training: sign-up, trainees, plans, pre-registrations, applications and remote authentication.
 * Its state is data "training": trainings with their sessions; plans, each for one session of a training, with its
 * seats (allNumber) and seats per dealer (dealerNumber); prepares, one person's registration for a training
 * (status Prepare, NoCheck, NoPass or Pass, one plan per session, the questionnaire answer); trainees, the dealers'
 * students, each looked after by a manager (managerId, a user whose trainManager is 2); applications, the account
 * applications of a manager; authLogs; and the managers' menus.
 */
class TrainingApi {

	static final String PASSWORD_AFTER_RESET = "123456";
	private static final String[] STATUSES = {"Prepare", "NoCheck", "NoPass", "Pass"};
	private static final String[] STATUS_TEXTS = {"预报名", "未审核", "未通过", "已通过"};
	private static final String[] ENTRY_CODES = {"R", "N", "F", "ZP"};

	static void register(final ServerStandIn s) {
		registerLists(s);
		registerPrepares(s);
		registerTrainees(s);
		registerPages(s);
	}

	private static void registerLists(final ServerStandIn s) {
		s.factoryMethod("getApplyForList", call -> {
			String personId = call.param("personId");
			String name = filter(call.param("applyName"));
			String from = filter(call.param("startDate"));
			String to = filter(call.param("endDate"));
			boolean history = "history".equals(call.param("optKind"));
			JsonArray rows = new JsonArray();
			for (JsonObject t : list(s, "trainings")) {
				if (str(t, "applyName").contains(name) && (from.isEmpty() || str(t, "startDate").compareTo(from) >= 0)
						&& (to.isEmpty() || str(t, "endDate").compareTo(to) <= 0)
						&& (!history || hasRegistrations(s, str(t, "applyId"), personId))) {
					JsonObject row = t.deepCopy();
					row.remove("sessions");
					rows.add(row);
				}
			}
			return data(pageOf(rows, call));
		});
		s.factoryMethod("getApplyById", call -> {
			JsonObject t = find(s, "trainings", "applyId", call.param("applyId"));
			JsonObject result = new JsonObject();
			result.addProperty("result", t == null ? 0 : 1);
			if (t != null) {
				JsonObject detail = t.deepCopy();
				detail.remove("sessions");
				detail.add("programContent", programContent(s, t));
				result.add("data", detail);
			}
			return result;
		});
		s.factoryMethod("getApplyAndStudent", call -> {
			JsonObject d = new JsonObject();
			String[] keys = {"ApplyPrepare", "NoCheckApplyRecord", "NoPassApplyRecord", "PassApplyRecord"};
			String[] counts = {"applyPrepareCount", "noCheckApplyRecordCount", "noPassApplyRecordCount", "passApplyRecordCount"};
			for (int i = 0; i < STATUSES.length; i++) {
				JsonArray rows = new JsonArray();
				for (JsonObject reg : list(s, "prepares")) {
					if (str(reg, "applyId").equals(call.param("applyId")) && str(reg, "status").equals(STATUSES[i])
							&& managedBy(s, reg, call.param("personId"))) {
						rows.add(signStatus(s, reg));
					}
				}
				d.add(keys[i], rows);
				d.addProperty(counts[i], rows.size());
			}
			return data(d);
		});
		s.factoryMethod("getApplyPrepareByStudent", call -> {
			String personId = call.param("personId");
			JsonObject t = find(s, "trainings", "applyId", call.param("applyId"));
			JsonObject reg = registration(s, call.param("applyId"), personId);
			JsonObject d = new JsonObject();
			d.addProperty("applyId", call.param("applyId"));
			d.addProperty("ifEntryByStudent", reg == null && t != null && "报名中".equals(str(t, "state")) ? 1 : 0);
			d.addProperty("ifShowBtn", reg != null && "Prepare".equals(str(reg, "status")) ? 1 : 0);
			d.addProperty("nowStatue", reg == null ? "未报名" : statusText(reg));
			JsonArray rows = new JsonArray();
			if (reg != null) {
				rows.add(signStatus(s, reg));
			}
			d.add("ApplyPrepare", rows);
			return data(d);
		});
		s.factoryMethod("getPlanForList", call -> {
			JsonObject reg = find(s, "prepares", "applyPrepareId", call.param("applyPrepareId"));
			String dealer = dealerOf(s, reg == null ? call.param("personId") : str(reg, "personId"));
			JsonArray rows = new JsonArray();
			for (JsonObject plan : list(s, "plans")) {
				if (str(plan, "applyId").equals(call.param("applyId"))
						&& str(plan, "programName").equals(call.param("programName"))) {
					rows.add(planRow(s, plan, dealer));
				}
			}
			return data(rows);
		});
		s.factoryMethod("getPlanById", call -> {
			JsonObject plan = find(s, "plans", "planId", call.param("planId"));
			JsonArray rows = new JsonArray();
			if (plan != null) {
				rows.add(planRow(s, plan, ""));
			}
			return data(rows);
		});
		s.factoryMethod("getApplyStatisticsForList", call -> {
			boolean over = "over".equals(call.param("type"));
			JsonArray rows = new JsonArray();
			for (JsonObject reg : list(s, "prepares")) {
				JsonObject t = find(s, "trainings", "applyId", str(reg, "applyId"));
				if (str(reg, "personId").equals(call.param("personId")) && "Pass".equals(str(reg, "status"))
						&& t != null && "已结束".equals(str(t, "state")) == over) {
					JsonObject row = new JsonObject();
					for (String key : new String[] {"applyName", "programName", "programNumber", "startDate", "endDate", "remark"}) {
						row.addProperty(key, str(t, key));
					}
					row.add("programContent", programContent(s, t));
					rows.add(row);
				}
			}
			return data(pageOf(rows, call));
		});
		s.factoryMethod("getAuthenticaitonLog", call -> {
			List<String> statuses = Arrays.asList(String.valueOf(call.param("status")).split(","));
			JsonArray rows = new JsonArray();
			for (JsonObject log : list(s, "authLogs")) {
				if (str(log, "personId").equals(call.param("personId")) && statuses.contains(str(log, "status"))) {
					JsonObject row = log.deepCopy();
					row.addProperty("image", str(log, "image").isEmpty() ? "" : ServerStandIn.BASE + "/service/rest/tk.File/" + str(log, "image"));
					row.addProperty("personName", nameOf(s, str(log, "personId")));
					rows.add(row);
				}
			}
			return data(rows);
		});
		s.factoryMethod("getTrainPath", call -> {
			JsonArray rows = new JsonArray();
			if (isManager(s, call.param("personId"))) {
				for (JsonObject menu : list(s, "menus")) {
					JsonObject row = menu.deepCopy();
					if ("Yes".equals(str(menu, "ifHtml"))) {
						row.addProperty("pathValue", ServerStandIn.BASE + str(menu, "pathValue"));
					}
					rows.add(row);
				}
			}
			JsonObject result = new JsonObject();
			result.add("result", rows);
			return result;
		});
	}

	private static void registerPrepares(final ServerStandIn s) {
		s.route("/interface/apply/toPrepare.jsp", call -> {
			JsonObject t = find(s, "trainings", "applyId", call.param("applyId"));
			if (t == null) {
				return code(1, "培训不存在");
			}
			if (!"报名中".equals(str(t, "state"))) {
				return code(1, "当前不在报名时间内");
			}
			List<JsonObject> created = new ArrayList<JsonObject>();
			String failure = null;
			for (String personId : filter(call.param("applyPersonId")).split(",")) {
				if (!personId.equals(call.personId()) && trainee(s, personId, call.personId()) == null) {
					failure = "无权为该学员报名";
				} else if (registration(s, str(t, "applyId"), personId) != null) {
					failure = nameOf(s, personId) + "已报名";
				} else {
					JsonArray plans = new JsonArray();
					for (JsonObject session : objects(array(t, "sessions"))) {
						JsonObject plan = freePlan(s, t, str(session, "contentName"), dealerOf(s, personId));
						if (plan == null) {
							failure = str(session, "contentName") + "名额已满";
							break;
						}
						plans.add(str(plan, "planId"));
					}
					if (failure == null) {
						JsonObject reg = new JsonObject();
						reg.addProperty("applyPrepareId", s.newId());
						reg.addProperty("applyId", str(t, "applyId"));
						reg.addProperty("personId", personId);
						reg.addProperty("loginPersonId", call.personId());
						reg.addProperty("applyDate", now());
						reg.addProperty("status", "Prepare");
						reg.add("plans", plans);
						array(training(s), "prepares").add(reg);
						created.add(reg);
					}
				}
				if (failure != null) {
					for (JsonObject reg : created) {
						array(training(s), "prepares").remove(reg);
					}
					return code(1, failure);
				}
			}
			return code(0, "报名成功");
		});
		s.route("/interface/apply/submitPrepare.jsp", call -> {
			JsonObject reg = editablePrepare(s, call);
			if (reg == null) {
				return code(1, "报名不存在或已提交");
			}
			if (str(reg, "answer").isEmpty()) {
				return code(1, "请先提交问卷");
			}
			reg.addProperty("status", "NoCheck");
			reg.addProperty("applyDate", now());
			return code(0, "提交成功");
		});
		s.route("/interface/apply/deletePrepare.jsp", call -> {
			JsonObject reg = editablePrepare(s, call);
			if (reg == null) {
				return code(1, "报名不存在或已提交，不能删除");
			}
			array(training(s), "prepares").remove(reg);
			return code(0, "删除成功");
		});
		s.route("/interface/apply/changePlan.jsp", call -> {
			JsonObject reg = editablePrepare(s, call);
			JsonObject plan = find(s, "plans", "planId", call.param("planId"));
			if (reg == null || plan == null || !str(plan, "applyId").equals(str(reg, "applyId"))) {
				return code(1, "报名或安排不存在");
			}
			JsonArray plans = new JsonArray();
			for (JsonElement planId : array(reg, "plans")) {
				JsonObject old = find(s, "plans", "planId", planId.getAsString());
				if (old != null && str(old, "planId").equals(str(plan, "planId"))) {
					return code(1, "已在该安排中");
				}
				if (old == null || !str(old, "programName").equals(str(plan, "programName"))) {
					plans.add(planId);
				}
			}
			if (!hasSeat(s, plan, dealerOf(s, str(reg, "personId")))) {
				return code(1, "该安排名额已满");
			}
			plans.add(str(plan, "planId"));
			reg.add("plans", plans);
			return code(0, "变更成功");
		});
	}

	private static void registerTrainees(final ServerStandIn s) {
		s.factoryMethod("getStudentForList", call -> {
			String name = filter(call.param("studentName"));
			String position = filter(call.param("position"));
			JsonArray rows = new JsonArray();
			for (JsonObject trainee : trainees(s, call.param("personId"))) {
				if (str(trainee, "studentName").contains(name) && str(trainee, "position").contains(position)) {
					JsonObject reg = registration(s, call.param("applyId"), str(trainee, "personId"));
					JsonObject row = new JsonObject();
					row.addProperty("studentPersonId", str(trainee, "personId"));
					row.addProperty("studentName", str(trainee, "studentName"));
					row.addProperty("studentLMS", str(trainee, "userName"));
					row.addProperty("studentIsEntry", reg == null ? "Y" : ENTRY_CODES[Arrays.asList(STATUSES).indexOf(str(reg, "status"))]);
					row.addProperty("studentStatue", trainee.get("active").getAsBoolean() ? "正常" : "已锁定");
					row.addProperty("studentPosition", str(trainee, "position"));
					row.addProperty("studentIdNumber", str(trainee, "idNumber"));
					row.addProperty("studentMobile", str(trainee, "mobile"));
					rows.add(row);
				}
			}
			return data(pageOf(rows, call));
		});
		s.factoryMethod("getStudentInfoList", call -> {
			String name = filter(call.param("studentName"));
			JsonArray rows = new JsonArray();
			for (JsonObject trainee : trainees(s, call.param("personId"))) {
				if (str(trainee, "studentName").contains(name)
						&& (call.param("active") == null || str(trainee, "active").equals(call.param("active")))) {
					JsonObject row = new JsonObject();
					row.addProperty("studentId", str(trainee, "personId"));
					row.addProperty("studentName", str(trainee, "studentName"));
					row.addProperty("userName", str(trainee, "userName"));
					row.addProperty("idNumber", str(trainee, "idNumber"));
					row.addProperty("moblie", str(trainee, "mobile"));
					row.add("active", trainee.get("active"));
					rows.add(row);
				}
			}
			return data(pageOf(rows, call));
		});
		s.factoryMethod("getApplicationStudentInfoList", call -> {
			String name = filter(call.param("studentName"));
			JsonArray rows = new JsonArray();
			for (JsonObject app : list(s, "applications")) {
				if (str(app, "managerId").equals(call.param("personId")) && str(app, "studentName").contains(name)) {
					JsonObject row = new JsonObject();
					for (String key : new String[] {"studentAppId", "studentName", "username", "type", "statusEN", "startDate"}) {
						row.addProperty(key, str(app, key));
					}
					row.addProperty("status", applicationStatus(app));
					rows.add(row);
				}
			}
			return data(pageOf(rows, call));
		});
		s.route("/interface/studentInfo/updateStudentApplication.jsp", call -> {
			String status = String.valueOf(call.param("status"));
			if ("resetPassword".equals(status)) {
				JsonObject trainee = trainee(s, call.param("applyPersonId"), call.personId());
				if (trainee == null) {
					return code(0, "学员不存在");
				}
				trainee.addProperty("password", PASSWORD_AFTER_RESET);
				JsonObject user = s.findUser("personId", str(trainee, "personId"));
				if (user != null) {
					user.addProperty("password", PASSWORD_AFTER_RESET);
				}
				return code(1, "密码已重置为" + PASSWORD_AFTER_RESET);
			}
			JsonObject app = application(s, call.param("applicationId"), call.personId());
			if (app == null) {
				return code(0, "申请不存在");
			}
			String now = str(app, "statusEN");
			boolean locked = "Submit".equals(now) || "Pass".equals(now);
			if ("Submit".equals(status) && !locked) {
				app.addProperty("statusEN", "Submit");
				return code(1, "提交成功");
			} else if ("delete".equals(status) && !locked) {
				array(training(s), "applications").remove(app);
				return code(1, "删除成功");
			} else if ("revoke".equals(status) && "Submit".equals(now)) {
				app.addProperty("statusEN", "Revoke");
				return code(1, "撤销成功");
			}
			return code(0, "该申请" + applicationStatus(app) + "，不能执行此操作");
		});
	}

	/** The training web pages the app opens in its browser; a page that changed something raises alert("1"). */
	private static void registerPages(final ServerStandIn s) {
		s.open("/interface/apply/question.jsp", call -> {
			JsonObject reg = find(s, "prepares", "applyPrepareId", call.param("applyPrepareId"));
			if (reg == null) {
				return html("提交问卷", "<p>报名不存在</p>");
			}
			String answer = filter(call.param("answer")).trim();
			if (!answer.isEmpty() && "Prepare".equals(str(reg, "status"))) {
				reg.addProperty("answer", answer);
				if (!reg.has("questionId")) {
					reg.addProperty("questionId", s.newId());
				}
				return html("提交问卷", "<p>问卷已提交</p>" + DONE);
			}
			JsonObject t = find(s, "trainings", "applyId", str(reg, "applyId"));
			return html("提交问卷", "<p>" + esc(str(t, "applyName")) + "：" + esc(nameOf(s, str(reg, "personId")))
					+ "</p><form method=\"get\">" + hidden("applyId", str(reg, "applyId")) + hidden("applyPrepareId", str(reg, "applyPrepareId"))
					+ "<p>参加本次培训希望解决的问题：</p><textarea name=\"answer\">" + esc(str(reg, "answer"))
					+ "</textarea><button type=\"submit\">提交</button></form>");
		});
		s.open("/interface/apply/questionView.jsp", call -> {
			JsonObject reg = find(s, "prepares", "questionId", call.param("questionId"));
			return html("查看问卷", reg == null ? "<p>问卷不存在</p>" : "<p>" + esc(nameOf(s, str(reg, "personId")))
					+ "</p><p>参加本次培训希望解决的问题：</p><p>" + esc(str(reg, "answer")) + "</p>");
		});
		s.open("/interface/studentApplication/createStudent.jsp", call -> {
			if (!filter(call.param("studentName")).isEmpty()) {
				JsonObject app = new JsonObject();
				app.addProperty("studentAppId", s.newId());
				app.addProperty("managerId", call.param("personId"));
				app.addProperty("type", "新建账号");
				app.addProperty("statusEN", "Draft");
				app.addProperty("startDate", now());
				setFields(app, call, "studentName", "username", "idNumber", "mobile", "position");
				array(training(s), "applications").add(app);
				return html("申请账号", "<p>申请已保存</p>" + DONE);
			}
			return html("申请账号", form(call, new JsonObject(), "personId", "studentName", "username", "idNumber", "mobile", "position"));
		});
		s.open("/interface/studentApplication/updateApplication.jsp", call -> {
			JsonObject app = application(s, call.param("id"), call.param("personId"));
			if (app == null || "Submit".equals(str(app, "statusEN")) || "Pass".equals(str(app, "statusEN"))) {
				return html("修改信息", "<p>该申请不可修改</p>");
			}
			if (!filter(call.param("studentName")).isEmpty()) {
				setFields(app, call, "studentName", "username", "idNumber", "mobile", "position");
				return html("修改信息", "<p>申请已保存</p>" + DONE);
			}
			return html("修改信息", form(call, app, "personId,id", "studentName", "username", "idNumber", "mobile", "position"));
		});
		s.open("/interface/studentApplication/viewApplication.jsp", call -> {
			JsonObject app = find(s, "applications", "studentAppId", call.param("id"));
			return html("查看信息", app == null ? "<p>申请不存在</p>" : table(app, "studentName", "username", "idNumber", "mobile", "position")
					+ "<p>状态：" + applicationStatus(app) + "</p>");
		});
		s.open("/interface/studentApplication/queryStudentInfo.jsp", call -> {
			JsonObject trainee = trainee(s, call.param("applyPersonId"), call.param("personId"));
			if (trainee != null) {
				return html("学员信息", table(trainee, "studentName", "userName", "idNumber", "mobile", "position", "secondPosition", "thirdPosition")
						+ "<p>账号状态：" + (trainee.get("active").getAsBoolean() ? "正常" : "已锁定") + "</p>");
			}
			JsonObject app = application(s, call.param("applyPersonId"), call.param("personId"));
			return html("学员信息", app == null ? "<p>学员不存在</p>" : table(app, "studentName", "username", "idNumber", "mobile", "position"));
		});
		s.open("/interface/studentApplication/settingsApplication.jsp", call -> {
			JsonObject trainee = trainee(s, call.param("applyPersonId"), call.param("personId"));
			if (trainee == null) {
				return html("修改学员信息", "<p>学员不存在</p>");
			}
			if (!filter(call.param("studentName")).isEmpty()) {
				setFields(trainee, call, "studentName", "idNumber", "mobile", "position");
				return html("修改学员信息", "<p>已保存</p>" + DONE);
			}
			return html("修改学员信息", form(call, trainee, "applyPersonId,personId", "studentName", "idNumber", "mobile", "position"));
		});
		s.open("/interface/studentApplication/settingsPosition.jsp", call -> {
			JsonObject trainee = trainee(s, call.param("applyPersonId"), call.param("personId"));
			if (trainee == null) {
				return html("修改岗位", "<p>学员不存在</p>");
			}
			if ("1".equals(call.param("save"))) {
				setFields(trainee, call, "secondPosition", "thirdPosition");
				return html("修改岗位", "<p>已保存</p>" + DONE);
			}
			return html("修改岗位", form(call, trainee, "applyPersonId,personId,save=1", "secondPosition", "thirdPosition"));
		});
		s.open("/interface/studentApplication/lockApplication.jsp", call -> {
			JsonObject trainee = trainee(s, call.param("applyPersonId"), call.param("personId"));
			boolean lock = "lock".equals(call.param("status"));
			String title = lock ? "锁定学员账号" : "解锁学员账号";
			if (trainee == null) {
				return html(title, "<p>学员不存在</p>");
			}
			if ("1".equals(call.param("confirm"))) {
				trainee.addProperty("active", !lock);
				return html(title, "<p>已" + (lock ? "锁定" : "解锁") + "</p>" + DONE);
			}
			return html(title, "<p>" + esc(str(trainee, "studentName")) + "（" + esc(str(trainee, "userName")) + "）</p>"
					+ form(call, new JsonObject(), "applyPersonId,personId,status,confirm=1"));
		});
		s.open("/interface/studentApplication/trainStatistics.jsp", call -> {
			StringBuilder rows = new StringBuilder("<table>");
			for (JsonObject t : list(s, "trainings")) {
				int[] counts = new int[STATUSES.length];
				for (JsonObject reg : list(s, "prepares")) {
					if (str(reg, "applyId").equals(str(t, "applyId")) && managedBy(s, reg, call.param("personId"))) {
						counts[Arrays.asList(STATUSES).indexOf(str(reg, "status"))]++;
					}
				}
				if (counts[0] + counts[1] + counts[2] + counts[3] > 0) {
					rows.append("<tr><td>").append(esc(str(t, "applyName"))).append("</td>");
					for (int i = 0; i < counts.length; i++) {
						rows.append("<td>").append(STATUS_TEXTS[i]).append(counts[i]).append("</td>");
					}
					rows.append("</tr>");
				}
			}
			return html("培训统计", "<p>学员" + trainees(s, call.param("personId")).size() + "人</p>" + rows + "</table>");
		});
	}

	/* ============================== state ============================== */

	private static JsonObject training(ServerStandIn s) {
		if (!s.data.has("training")) {
			s.data.add("training", new JsonObject());
		}
		return s.data.getAsJsonObject("training");
	}

	private static List<JsonObject> list(ServerStandIn s, String name) {
		return objects(array(training(s), name));
	}

	private static JsonObject find(ServerStandIn s, String name, String key, String value) {
		for (JsonObject o : list(s, name)) {
			if (str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** A person's registration for a training, or null. */
	private static JsonObject registration(ServerStandIn s, String applyId, String personId) {
		for (JsonObject reg : list(s, "prepares")) {
			if (str(reg, "applyId").equals(applyId) && str(reg, "personId").equals(personId)) {
				return reg;
			}
		}
		return null;
	}

	private static boolean hasRegistrations(ServerStandIn s, String applyId, String personId) {
		for (JsonObject reg : list(s, "prepares")) {
			if (str(reg, "applyId").equals(applyId)
					&& (str(reg, "personId").equals(personId) || str(reg, "loginPersonId").equals(personId))) {
				return true;
			}
		}
		return false;
	}

	/** A pre-registration the signed-in person may still change: the person's own, or one of the manager's trainees'. */
	private static JsonObject editablePrepare(ServerStandIn s, ServerStandIn.Call call) {
		JsonObject reg = find(s, "prepares", "applyPrepareId", call.param("applyPrepareId"));
		if (reg == null || !"Prepare".equals(str(reg, "status"))
				|| !(str(reg, "personId").equals(call.personId()) || managedBy(s, reg, call.personId()))) {
			return null;
		}
		return reg;
	}

	private static boolean isManager(ServerStandIn s, String personId) {
		JsonObject user = s.findUser("personId", String.valueOf(personId));
		return user != null && user.has("trainManager") && user.get("trainManager").getAsInt() == 2;
	}

	/** Whether the person signed the registration up, or manages its trainee. */
	private static boolean managedBy(ServerStandIn s, JsonObject reg, String personId) {
		return str(reg, "loginPersonId").equals(personId) || trainee(s, str(reg, "personId"), personId) != null;
	}

	private static String dealerOf(ServerStandIn s, String personId) {
		JsonObject user = s.findUser("personId", String.valueOf(personId));
		if (user != null) {
			return str(user, "dealer");
		}
		JsonObject trainee = find(s, "trainees", "personId", personId);
		return trainee == null ? "" : str(trainee, "dealer");
	}

	private static String nameOf(ServerStandIn s, String personId) {
		JsonObject trainee = find(s, "trainees", "personId", personId);
		if (trainee != null) {
			return str(trainee, "studentName");
		}
		JsonObject user = s.findUser("personId", personId);
		return user == null ? "" : str(user, "name");
	}

	/** The trainees the manager looks after. */
	private static List<JsonObject> trainees(ServerStandIn s, String managerId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject trainee : list(s, "trainees")) {
			if (isManager(s, managerId) && str(trainee, "managerId").equals(managerId)) {
				result.add(trainee);
			}
		}
		return result;
	}

	private static JsonObject trainee(ServerStandIn s, String personId, String managerId) {
		for (JsonObject trainee : trainees(s, managerId)) {
			if (str(trainee, "personId").equals(personId)) {
				return trainee;
			}
		}
		return null;
	}

	private static JsonObject application(ServerStandIn s, String id, String managerId) {
		JsonObject app = find(s, "applications", "studentAppId", id);
		return app != null && str(app, "managerId").equals(managerId) ? app : null;
	}

	private static String applicationStatus(JsonObject app) {
		String[] codes = {"Draft", "Submit", "Pass", "NoPass", "Revoke"};
		String[] texts = {"未提交", "已提交", "审核通过", "审核未通过", "已撤销"};
		return texts[Arrays.asList(codes).indexOf(str(app, "statusEN"))];
	}

	/** Seats taken in a plan, by everyone or (dealer not empty) by the dealer's people; rejected ones hold none. */
	private static int taken(ServerStandIn s, JsonObject plan, String dealer) {
		int n = 0;
		for (JsonObject reg : list(s, "prepares")) {
			if (!"NoPass".equals(str(reg, "status")) && array(reg, "plans").contains(plan.get("planId"))
					&& (dealer.isEmpty() || dealer.equals(dealerOf(s, str(reg, "personId"))))) {
				n++;
			}
		}
		return n;
	}

	private static boolean hasSeat(ServerStandIn s, JsonObject plan, String dealer) {
		return taken(s, plan, "") < plan.get("allNumber").getAsInt()
				&& (dealer.isEmpty() || taken(s, plan, dealer) < plan.get("dealerNumber").getAsInt());
	}

	private static JsonObject freePlan(ServerStandIn s, JsonObject t, String session, String dealer) {
		for (JsonObject plan : list(s, "plans")) {
			if (str(plan, "applyId").equals(str(t, "applyId")) && str(plan, "programName").equals(session)
					&& hasSeat(s, plan, dealer)) {
				return plan;
			}
		}
		return null;
	}

	/* ============================== replies ============================== */

	private static JsonArray programContent(ServerStandIn s, JsonObject t) {
		JsonArray rows = new JsonArray();
		for (JsonObject session : objects(array(t, "sessions"))) {
			JsonObject row = session.deepCopy();
			int entered = 0;
			int all = 0;
			for (JsonObject plan : list(s, "plans")) {
				if (str(plan, "applyId").equals(str(t, "applyId")) && str(plan, "programName").equals(str(session, "contentName"))) {
					entered += taken(s, plan, "");
					all += plan.get("allNumber").getAsInt();
				}
			}
			row.addProperty("contentHasEntryNum", entered);
			row.addProperty("contentAllNum", all);
			rows.add(row);
		}
		return rows;
	}

	private static JsonObject planRow(ServerStandIn s, JsonObject plan, String dealer) {
		JsonObject row = new JsonObject();
		for (String key : new String[] {"planId", "name", "planName", "planAddress", "startDate"}) {
			row.addProperty(key, str(plan, key));
		}
		row.add("allNumber", plan.get("allNumber"));
		row.addProperty("entryNumber", taken(s, plan, ""));
		row.addProperty("allDealerNumber", str(plan, "dealerNumber"));
		row.addProperty("entryDealerNumber", dealer.isEmpty() ? 0 : taken(s, plan, dealer));
		return row;
	}

	private static String statusText(JsonObject reg) {
		return STATUS_TEXTS[Arrays.asList(STATUSES).indexOf(str(reg, "status"))];
	}

	private static JsonObject signStatus(ServerStandIn s, JsonObject reg) {
		JsonObject row = new JsonObject();
		row.addProperty("applyPrepareId", str(reg, "applyPrepareId"));
		row.addProperty("studentPersonId", str(reg, "personId"));
		row.addProperty("pStudentName", nameOf(s, str(reg, "personId")));
		row.addProperty("studentStatus", statusText(reg));
		row.addProperty("applyDate", str(reg, "applyDate"));
		row.addProperty("surveyText", str(reg, "answer").isEmpty() ? "未填写" : "已填写");
		row.addProperty("pQuestionId", str(reg, "questionId"));
		JsonArray plans = new JsonArray();
		for (JsonElement planId : array(reg, "plans")) {
			JsonObject plan = find(s, "plans", "planId", planId.getAsString());
			JsonObject p = new JsonObject();
			p.addProperty("planId", str(plan, "planId"));
			p.addProperty("planName", str(plan, "planName"));
			p.addProperty("programName", str(plan, "programName"));
			plans.add(p);
		}
		row.add("studentPlan", plans);
		return row;
	}

	private static JsonObject data(JsonElement data) {
		JsonObject result = new JsonObject();
		result.add("data", data);
		return result;
	}

	private static JsonObject code(int code, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("result", message);
		return result;
	}

	/** The page of rows the client asks for: limit rows, skip being the 1-based page number. */
	private static JsonArray pageOf(JsonArray rows, ServerStandIn.Call call) {
		int limit = call.intParam("limit", 20);
		return ServerStandIn.page(rows, (call.intParam("skip", 1) - 1) * limit, limit);
	}

	/** A filter as the client sends it: absent, empty or the text "null" match everything. */
	private static String filter(String value) {
		return value == null || "null".equals(value) ? "" : value.trim();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/* ============================== pages ============================== */

	private static final String DONE = "<script>alert(\"1\")</script>";
	private static final Map<String, String> LABELS = new HashMap<String, String>();

	static {
		String[] labels = {"studentName", "姓名", "username", "账号", "userName", "账号", "idNumber", "身份证号", "mobile", "手机",
				"position", "岗位", "secondPosition", "第二岗位", "thirdPosition", "第三岗位"};
		for (int i = 0; i < labels.length; i += 2) {
			LABELS.put(labels[i], labels[i + 1]);
		}
	}

	private static ServerStandIn.Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
		return new ServerStandIn.Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
	}

	/**
	 * A form that sends itself back to the page: the hidden fields (comma-separated, "name" copies the request's
	 * parameter, "name=value" is fixed) and one text field per name, filled from the record.
	 */
	private static String form(ServerStandIn.Call call, JsonObject record, String hiddenNames, String... fields) {
		StringBuilder form = new StringBuilder("<form method=\"get\">");
		for (String name : hiddenNames.split(",")) {
			String[] kv = name.split("=", 2);
			form.append(hidden(kv[0], kv.length > 1 ? kv[1] : filter(call.param(kv[0]))));
		}
		for (String field : fields) {
			form.append("<p>").append(LABELS.get(field)).append("：<input name=\"").append(field).append("\" value=\"")
					.append(esc(str(record, field))).append("\"></p>");
		}
		return form.append("<button type=\"submit\">确定</button></form>").toString();
	}

	private static String table(JsonObject record, String... fields) {
		StringBuilder table = new StringBuilder("<table>");
		for (String field : fields) {
			table.append("<tr><td>").append(LABELS.get(field)).append("</td><td>").append(esc(str(record, field))).append("</td></tr>");
		}
		return table.append("</table>").toString();
	}

	private static void setFields(JsonObject record, ServerStandIn.Call call, String... fields) {
		for (String field : fields) {
			record.addProperty(field, filter(call.param(field)));
		}
	}
}
