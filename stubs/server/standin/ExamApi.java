package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's calls for exams, results, surveys, bulletins, plugins and user messages.
 * An exam holds its parts and items with their correct answers; a paper is one user's attempt at an
 * exam with the answers saved so far, "Testing" until it is submitted and scored.
 */
class ExamApi {

	static void register(final ServerStandIn s) {
		registerExams(s);
		registerSurveys(s);
		registerBulletins(s);
		registerPlugins(s);
		s.route("/app/api/blog/getAllMessage.jsp", call -> {
			JsonArray mine = new JsonArray();
			for (JsonObject message : objects(array(s.data, "messages"))) {
				if (str(message, "personId").equals(call.personId())) {
					mine.add(message);
				}
			}
			return page(mine, call);
		});
		s.route("/app/api/blog/mission.jsp", call -> {
			JsonArray items = new JsonArray();
			for (JsonObject mission : objects(array(s.data, "missions"))) {
				JsonObject properties = new JsonObject();
				properties.add("subject", mission.get("subject"));
				properties.add("startDate", mission.get("startDate"));
				properties.add("endDate", mission.get("endDate"));
				JsonObject item = new JsonObject();
				item.add("id", mission.get("id"));
				item.add("properties", properties);
				items.add(item);
			}
			return page(items, call);
		});
	}

	private static void registerExams(final ServerStandIn s) {
		s.route("/app/api/blog/myExamination.jsp", call -> {
			JsonArray result = new JsonArray();
			for (JsonObject exam : objects(array(s.data, "exams"))) {
				if (call.param("status") != null && !str(exam, "status").equals(call.param("status"))) {
					continue;
				}
				JsonObject examination = new JsonObject();
				for (String key : new String[] { "id", "title", "startDate", "endDate", "limitMinutes", "limitTimes",
						"passingScore" }) {
					examination.add(key, exam.get(key));
				}
				examination.addProperty("totalScore", totalScore(exam));
				int already = finishedPapers(s, exam, call.account());
				int limit = exam.get("limitTimes").getAsInt();
				JsonObject row = new JsonObject();
				row.add("examination", examination);
				row.addProperty("alreadyCount", already);
				row.addProperty("residualCount", limit == 0 ? 0 : Math.max(0, limit - already));
				row.addProperty("image", str(exam, "image"));
				row.addProperty("name", str(exam, "programName"));
				result.add(row);
			}
			return result;
		});
		// The user's unfinished paper of the exam, or a new one while the window is open and attempts remain.
		s.route("/service/rest/sgmels.ExamPaper/collection/getTestingExamPaper", call -> {
			JsonObject exam = byId(array(s.data, "exams"), call.param("examId"));
			OffsetDateTime now = OffsetDateTime.now();
			if (exam == null || !str(exam, "status").equals("Open")) {
				return codeReply(0, "该考试不存在或已关闭");
			}
			if (now.isBefore(OffsetDateTime.parse(str(exam, "startDate")))) {
				return codeReply(0, "考试尚未开始，开始时间：" + str(exam, "startDate").substring(0, 16).replace('T', ' '));
			}
			if (now.isAfter(OffsetDateTime.parse(str(exam, "endDate")))) {
				return codeReply(0, "考试已结束");
			}
			for (JsonObject paper : objects(array(s.data, "papers"))) {
				if (str(paper, "examId").equals(str(exam, "id")) && str(paper, "account").equals(call.account())
						&& str(paper, "status").equals("Testing")) {
					return codeReply(1, str(paper, "id"));
				}
			}
			int limit = exam.get("limitTimes").getAsInt();
			if (limit > 0 && finishedPapers(s, exam, call.account()) >= limit) {
				return codeReply(0, "您的考试次数已用完");
			}
			JsonObject paper = new JsonObject();
			paper.addProperty("id", s.newId());
			paper.addProperty("examId", str(exam, "id"));
			paper.addProperty("account", call.account());
			paper.addProperty("status", "Testing");
			paper.addProperty("date", now());
			paper.add("answers", new JsonObject());
			array(s.data, "papers").add(paper);
			return codeReply(1, str(paper, "id"));
		});
		s.route("/service/rest/sgmels.ExamPaper/([^/]+)/retrieve", call -> {
			JsonObject paper = ownPaper(s, call);
			if (paper == null) {
				return "false";
			}
			JsonObject exam = byId(array(s.data, "exams"), str(paper, "examId"));
			JsonObject result = paperJson(exam, paper.getAsJsonObject("answers"));
			result.addProperty("id", str(paper, "id"));
			result.addProperty("examId", str(exam, "id"));
			result.addProperty("startDate", str(exam, "startDate"));
			result.addProperty("endDate", str(exam, "endDate"));
			result.addProperty("status", str(paper, "status"));
			if (str(paper, "status").equals("Finished")) {
				int score = score(exam, paper.getAsJsonObject("answers"));
				result.addProperty("score", score);
				result.addProperty("pass", score >= exam.get("passingScore").getAsInt());
			}
			return result;
		});
		// Autosave of single items while the paper is being answered.
		s.route("/service/rest/sgmels.ExamPaper/([^/]+)/submitExamAnswer", call -> {
			JsonObject paper = ownPaper(s, call);
			if (paper == null || !str(paper, "status").equals("Testing")) {
				return "false";
			}
			for (Map.Entry<String, JsonElement> answer : call.jsonBody().entrySet()) {
				paper.getAsJsonObject("answers").add(answer.getKey(), answer.getValue());
			}
			return "true";
		});
		// The final answers replace the saved ones; the attempt is closed and scored.
		s.route("/service/rest/sgmels.ExamPaper/([^/]+)/submitExamPaper", call -> {
			JsonObject paper = ownPaper(s, call);
			if (paper == null || !str(paper, "status").equals("Testing")) {
				return "false";
			}
			paper.add("answers", call.jsonBody());
			paper.addProperty("status", "Finished");
			paper.addProperty("date", now());
			JsonObject result = new JsonObject();
			result.addProperty("score", score(byId(array(s.data, "exams"), str(paper, "examId")), call.jsonBody()));
			return result;
		});
		s.route("/app/api/examresults.jsp", call -> {
			List<JsonObject> papers = objects(array(s.data, "papers"));
			papers.removeIf(p -> !str(p, "account").equals(call.account()) || !str(p, "status").equals("Finished"));
			papers.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
			JsonArray rows = new JsonArray();
			for (JsonObject paper : papers) {
				JsonObject exam = byId(array(s.data, "exams"), str(paper, "examId"));
				int score = score(exam, paper.getAsJsonObject("answers"));
				JsonObject displays = new JsonObject();
				displays.addProperty("examId", str(exam, "title"));
				JsonObject row = new JsonObject();
				row.addProperty("id", str(paper, "id"));
				row.addProperty("score", score);
				row.addProperty("totalScore", totalScore(exam));
				row.add("passingScore", exam.get("passingScore"));
				row.addProperty("pass", score >= exam.get("passingScore").getAsInt());
				row.add("usePass", exam.get("usePass"));
				row.addProperty("date", str(paper, "date"));
				row.add("$displays", displays);
				rows.add(row);
			}
			return page(rows, call);
		});
	}

	/** A course survey is answered once per user: its answer row carries the id the client submits to. */
	private static void registerSurveys(final ServerStandIn s) {
		s.route("/app/api/blog/surveyView.jsp", call -> {
			JsonObject survey = byId(array(s.data, "surveys"), call.param("surveyId"));
			if (survey == null) {
				return "false";
			}
			JsonObject answer = null;
			for (JsonObject a : objects(array(survey, "answers"))) {
				if (str(a, "account").equals(call.account())) {
					answer = a;
				}
			}
			if (answer == null) {
				answer = new JsonObject();
				answer.addProperty("id", s.newId());
				answer.addProperty("account", call.account());
				answer.addProperty("status", "Pending");
				array(survey, "answers").add(answer);
			}
			JsonObject paper = paperJson(survey, new JsonObject());
			paper.addProperty("id", str(survey, "id"));
			JsonObject answerId = new JsonObject();
			answerId.addProperty("id", str(answer, "id"));
			JsonArray result = new JsonArray();
			result.add(paper);
			result.add(answerId);
			return result;
		});
		s.route("/service/rest/sgmels.Questionnaire/([^/]+)/submitQnUpdatedTask", call -> {
			for (JsonObject survey : objects(array(s.data, "surveys"))) {
				for (JsonObject answer : objects(array(survey, "answers"))) {
					if (str(answer, "id").equals(call.path.group(1)) && str(answer, "account").equals(call.account())) {
						answer.add("values", call.jsonBody());
						answer.addProperty("status", "Finished");
						return "true";
					}
				}
			}
			return "false";
		});
	}

	private static void registerBulletins(final ServerStandIn s) {
		s.route("/app/api/bulletins.jsp", call -> {
			List<JsonObject> bulletins = objects(array(s.data, "bulletins"));
			bulletins.sort((a, b) -> str(b, "pubDate").compareTo(str(a, "pubDate")));
			JsonArray rows = new JsonArray();
			for (JsonObject bulletin : bulletins) {
				rows.add(bulletinJson(bulletin, call.account()));
			}
			return page(rows, call);
		});
		s.route("/app/api/bulletin.jsp", call -> {
			JsonObject bulletin = byId(array(s.data, "bulletins"), call.param("entityId"));
			return bulletin == null ? "false" : bulletinJson(bulletin, call.account());
		});
		s.route("/service/rest/dm.Action/pm.Bulletin@sign/invoke", call -> {
			JsonObject bulletin = byId(array(s.data, "bulletins"), call.param("entityId"));
			if (bulletin == null) {
				return "false";
			}
			if (!array(bulletin, "readBy").contains(new JsonPrimitive(call.account()))) {
				array(bulletin, "readBy").add(call.account());
			}
			return "true";
		});
	}

	private static void registerPlugins(final ServerStandIn s) {
		s.route("/app/api/blog/myPlug.jsp", call -> plugins(s, call.account(), true));
		s.route("/app/api/blog/notMyPlug.jsp", call -> plugins(s, call.account(), false));
		s.route("/app/api/blog/plug.jsp", call -> {
			JsonObject plugin = byId(array(s.data, "plugins"), call.param("plugId"));
			return plugin == null ? "false" : pluginJson(plugin);
		});
		s.route("/app/api/blog/installPlugin.jsp", call -> {
			JsonObject plugin = byId(array(s.data, "plugins"), call.param("plugId"));
			if (plugin == null) {
				return "false";
			}
			if (!array(plugin, "installedBy").contains(new JsonPrimitive(call.account()))) {
				array(plugin, "installedBy").add(call.account());
			}
			return "true";
		});
		s.route("/app/api/blog/removePlugin.jsp", call -> {
			JsonObject plugin = byId(array(s.data, "plugins"), call.param("plugId"));
			return String.valueOf(plugin != null && array(plugin, "installedBy").remove(new JsonPrimitive(call.account())));
		});
		// The plugin's zip, packed from its page; the app fetches it without a session.
		s.open("/plugins/([^/]+)_v([^/]+)\\.zip", call -> {
			JsonObject plugin = byId(array(s.data, "plugins"), call.path.group(1));
			if (plugin == null || !str(plugin, "versions").equals(call.path.group(2))) {
				return new ServerStandIn.Reply(404, "text/plain", new byte[0]);
			}
			return new ServerStandIn.Reply(200, "application/zip", zip("index.html", str(plugin, "page")));
		});
	}

	private static JsonObject plugins(ServerStandIn s, String account, boolean installed) {
		JsonArray items = new JsonArray();
		for (JsonObject plugin : objects(array(s.data, "plugins"))) {
			if (array(plugin, "installedBy").contains(new JsonPrimitive(account)) == installed) {
				items.add(pluginJson(plugin));
			}
		}
		JsonObject result = new JsonObject();
		result.add("items", items);
		return result;
	}

	private static JsonObject pluginJson(JsonObject plugin) {
		JsonObject item = new JsonObject();
		item.addProperty("entityName", "sgmels.Plug");
		for (String key : new String[] { "id", "name", "versions", "picture", "remark", "badge" }) {
			item.add(key, plugin.get(key));
		}
		item.addProperty("url", ServerStandIn.BASE + "/plugins/" + str(plugin, "id") + "_v" + str(plugin, "versions") + ".zip");
		return item;
	}

	private static byte[] zip(String name, String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static JsonObject bulletinJson(JsonObject bulletin, String account) {
		JsonObject displays = new JsonObject();
		displays.addProperty("pubDate", str(bulletin, "pubDate").substring(0, 16).replace('T', ' '));
		JsonObject properties = new JsonObject();
		properties.add("subject", bulletin.get("subject"));
		properties.add("content", bulletin.get("content"));
		JsonObject item = new JsonObject();
		item.add("id", bulletin.get("id"));
		item.addProperty("read", array(bulletin, "readBy").contains(new JsonPrimitive(account)));
		item.add("$displays", displays);
		item.add("properties", properties);
		return item;
	}

	/** An exam or survey as the client reads a paper: its parts and items, with the given answers. */
	private static JsonObject paperJson(JsonObject source, JsonObject answers) {
		JsonArray parts = new JsonArray();
		for (JsonObject part : objects(array(source, "parts"))) {
			JsonArray items = new JsonArray();
			for (JsonObject item : objects(array(part, "items"))) {
				JsonObject paperItem = new JsonObject();
				for (String key : new String[] { "id", "content", "form", "options" }) {
					if (item.has(key)) {
						paperItem.add(key, item.get(key));
					}
				}
				if (answers.has(str(item, "id"))) {
					paperItem.add("answer", answers.get(str(item, "id")));
				}
				items.add(paperItem);
			}
			JsonObject paperPart = new JsonObject();
			paperPart.add("id", part.get("id"));
			paperPart.add("title", part.get("title"));
			paperPart.add("totalScore", part.get("totalScore"));
			paperPart.addProperty("count", items.size());
			paperPart.add("items", items);
			parts.add(paperPart);
		}
		JsonObject paper = new JsonObject();
		paper.addProperty("title", str(source, "title"));
		paper.add("limitMinutes", source.get("limitMinutes"));
		paper.addProperty("totalScore", totalScore(source));
		paper.add("parts", parts);
		return paper;
	}

	/** Each part's score is divided evenly over its items; an item scores when its answer equals the correct one. */
	private static int score(JsonObject exam, JsonObject answers) {
		int score = 0;
		for (JsonObject part : objects(array(exam, "parts"))) {
			JsonArray items = array(part, "items");
			for (JsonObject item : objects(items)) {
				JsonElement answer = answers.get(str(item, "id"));
				if (answer != null && item.has("correctAnswer") && values(answer).equals(values(item.get("correctAnswer")))) {
					score += part.get("totalScore").getAsInt() / items.size();
				}
			}
		}
		return score;
	}

	/** An answer as a set of values: a choice index, the chosen indexes, true/false or the text. */
	private static Set<String> values(JsonElement answer) {
		Set<String> values = new HashSet<String>();
		if (answer.isJsonArray()) {
			for (JsonElement value : answer.getAsJsonArray()) {
				values.add(value.getAsString().trim());
			}
		} else {
			values.add(answer.getAsString().trim());
		}
		return values;
	}

	private static int totalScore(JsonObject exam) {
		int total = 0;
		for (JsonObject part : objects(array(exam, "parts"))) {
			total += part.get("totalScore").getAsInt();
		}
		return total;
	}

	private static int finishedPapers(ServerStandIn s, JsonObject exam, String account) {
		int count = 0;
		for (JsonObject paper : objects(array(s.data, "papers"))) {
			if (str(paper, "examId").equals(str(exam, "id")) && str(paper, "account").equals(account)
					&& str(paper, "status").equals("Finished")) {
				count++;
			}
		}
		return count;
	}

	/** The paper named in the path, if it is the signed-in user's. */
	private static JsonObject ownPaper(ServerStandIn s, ServerStandIn.Call call) {
		JsonObject paper = byId(array(s.data, "papers"), call.path.group(1));
		return paper != null && str(paper, "account").equals(call.account()) ? paper : null;
	}

	private static JsonObject byId(JsonArray array, String id) {
		for (JsonObject o : objects(array)) {
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject codeReply(int code, String description) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("description", description);
		return result;
	}

	/** Items start..start+limit and the total, as the lists page. */
	private static JsonObject page(JsonArray all, ServerStandIn.Call call) {
		JsonObject result = new JsonObject();
		result.add("items", ServerStandIn.page(all, call.intParam("start", 0), call.intParam("limit", all.size())));
		result.addProperty("totalCount", all.size());
		return result;
	}

	/** The server's clock in GMT, as results carry their dates. */
	private static String now() {
		return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}
}
