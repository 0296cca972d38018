package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.CourseApi.byId;
import static standin.CourseApi.program;
import static standin.CourseApi.progress;
import static standin.CourseApi.remark;
import static standin.CourseApi.state;
import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.page;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's calls for learning: the carFactory.jsp study calls (study paths, required and optional courses, course detail, SCORM chapters, study and exam checks).
 * Study paths are seeded under "studyPaths" (positionId, name, the persons on it and its programs); progress comes from
 * the course area's study logs and chapter states.
 */
class LearningApi {

	static void register(final ServerStandIn s) {
		// skip is the 1-based page the client asks for.
		s.factoryMethod("getPersonTrainPath", call -> {
			JsonArray paths = new JsonArray();
			for (JsonObject path : paths(s, call.personId())) {
				JsonObject item = new JsonObject();
				JsonArray courses = new JsonArray();
				int complete = 0;
				for (JsonElement id : array(path, "programs")) {
					JsonObject p = program(s, id.getAsString());
					int rate = progress(s, p, call.personId());
					complete += rate == 100 ? 1 : 0;
					JsonObject course = new JsonObject();
					course.addProperty("studyIngProgramId", str(p, "id"));
					course.addProperty("studyingProgramName", str(p, "name"));
					course.addProperty("studyingProgramType", str(p, "type"));
					course.addProperty("studyingProgramPath", str(p, "image"));
					course.addProperty("studyingProgramPath2", str(p, "image"));
					course.addProperty("taskFinishRate", rate);
					courses.add(course);
				}
				item.addProperty("positionId", str(path, "positionId"));
				item.addProperty("name", str(path, "name"));
				item.addProperty("complete", complete);
				item.addProperty("count", courses.size());
				item.add("courseList", courses);
				paths.add(item);
			}
			int limit = call.intParam("limit", paths.size());
			return data(page(paths, (call.intParam("skip", 1) - 1) * limit, limit));
		});
		// The optional (elective) programs.
		s.factoryMethod("getPersonProgram", call -> {
			JsonArray courses = new JsonArray();
			for (JsonObject p : objects(s.data.getAsJsonArray("programs"))) {
				if ("Optional".equals(str(p, "mode"))) {
					JsonObject course = new JsonObject();
					course.addProperty("programId", str(p, "id"));
					course.addProperty("name", str(p, "name"));
					course.addProperty("imagePath", str(p, "image"));
					course.addProperty("taskFinishRate", progress(s, p, call.personId()));
					courses.add(course);
				}
			}
			return data(page(courses, 0, call.intParam("limit", courses.size())));
		});
		s.factoryMethod("getPersonAllTrainPathDetail", call -> {
			JsonArray result = new JsonArray();
			for (JsonObject path : paths(s, call.personId())) {
				result.add(pathDetail(s, path, call.personId()));
			}
			return data(result);
		});
		s.factoryMethod("getPersonTrainPathDetail", call -> {
			JsonArray result = new JsonArray();
			JsonObject path = byPosition(s, call.param("positionId"));
			if (path != null) {
				result.add(pathDetail(s, path, call.personId()));
			}
			return data(result);
		});
		// The course detail; opening it marks the program as seen by the person.
		s.factoryMethod("getProgram", call -> {
			JsonObject p = program(s, call.param("programId"));
			if (p == null) {
				return data(null);
			}
			String personId = call.personId();
			JsonObject state = state(s, personId);
			if (!CourseApi.contains(array(state, "looked"), str(p, "id"))) {
				array(state, "looked").add(str(p, "id"));
			}
			int rate = progress(s, p, personId);
			JsonObject grades = p.getAsJsonObject("grades");
			JsonObject properties = new JsonObject();
			properties.addProperty("name", str(p, "name"));
			properties.addProperty("image1", str(p, "image"));
			properties.addProperty("grade", CourseApi.grade(p));
			properties.add("supports", p.get("supports"));
			JsonObject expression = new JsonObject();
			expression.addProperty("examinationId", str(p, "exam"));
			JsonObject expressions = new JsonObject();
			expressions.add("expressions", one(expression));
			JsonObject passCondition = new JsonObject();
			passCondition.add("examinationExpressions", str(p, "exam").length() > 0 ? one(expressions) : new JsonArray());
			properties.add("passCondition", passCondition);
			JsonObject detail = new JsonObject();
			detail.addProperty("id", str(p, "id"));
			detail.addProperty("isScorm", p.get("scorm").getAsBoolean());
			detail.addProperty("hasExam", str(p, "exam").length() > 0);
			detail.addProperty("collect", CourseApi.contains(array(state, "favourites"), str(p, "id")));
			detail.addProperty("taskFinishRate", rate);
			detail.addProperty("taskStatus", rate == 100 ? "Finish" : rate > 0 ? "Studying" : "NotStart");
			detail.addProperty("isStudy", CourseApi.started(s, p, personId));
			detail.addProperty("gradeCount", grades.size());
			detail.addProperty("view", p.get("view").getAsInt());
			detail.addProperty("grade", CourseApi.grade(p));
			detail.addProperty("personGrade", grades.has(personId) ? grades.get(personId).getAsFloat() : -1);
			detail.addProperty("remark", str(p, "exam").length() > 0 ? "" : "本课程没有考试");
			detail.add("properties", properties);
			return data(detail);
		});
		s.factoryMethod("getScormProgram", call -> {
			JsonObject p = program(s, call.param("programId"));
			JsonObject chapters = state(s, call.personId()).getAsJsonObject("chapters");
			JsonArray result = new JsonArray();
			for (JsonObject chapter : objects(p == null ? new JsonArray() : array(p, "chapters"))) {
				JsonObject item = new JsonObject();
				String id = str(chapter, "id");
				item.addProperty("name", str(chapter, "name"));
				item.addProperty("status", chapters.has(id) ? str(chapters, id) : "NOTSTART");
				item.addProperty("androidUrl", ServerStandIn.BASE + "/scorm/" + str(p, "id") + "/" + id + "/index.html");
				item.addProperty("orientation", chapter.get("orientation").getAsInt());
				item.addProperty("allow", str(chapter, "allow"));
				result.add(item);
			}
			return data(result);
		});
		// A program with a prerequisite can be studied once the prerequisite is finished.
		s.factoryMethod("getIsCanStudy", call -> {
			JsonObject p = program(s, call.param("programId"));
			if (p == null) {
				return remark("课程不存在", "");
			}
			JsonObject required = program(s, str(p, "requires"));
			if (required != null && progress(s, required, call.personId()) < 100) {
				return remark("请先完成前置课程《" + str(required, "name") + "》的学习",
						ServerStandIn.BASE + "/app/help/prerequisite.jsp?programId=" + str(p, "id"));
			}
			return remark("OK", "");
		});
		// The exam opens once the program is finished.
		s.factoryMethod("getIsCanTest", call -> {
			JsonObject p = program(s, call.param("programId"));
			if (p == null || str(p, "exam").length() == 0) {
				return remark("本课程没有考试", "");
			}
			if (progress(s, p, call.personId()) < 100) {
				return remark("请先完成本课程的学习，再参加考试", "");
			}
			return remark("OK", "");
		});
		s.open("/app/help/prerequisite.jsp", call -> {
			JsonObject p = program(s, call.param("programId"));
			JsonObject required = p == null ? null : program(s, str(p, "requires"));
			return required == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: CourseApi.html("学习条件", "学习《" + str(p, "name") + "》之前，请先完成《" + str(required, "name")
							+ "》的全部课程安排。");
		});
		s.open("/scorm/([^/]+)/([^/]+)/index.html", call -> {
			JsonObject p = program(s, call.path.group(1));
			JsonObject chapter = p == null ? null : byId(array(p, "chapters"), call.path.group(2));
			return chapter == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: CourseApi.html(str(chapter, "name"), str(p, "name"));
		});
	}

	private static JsonObject data(JsonElement data) {
		JsonObject result = new JsonObject();
		result.add("data", data);
		return result;
	}

	private static JsonArray one(JsonElement e) {
		JsonArray array = new JsonArray();
		array.add(e);
		return array;
	}

	private static java.util.List<JsonObject> paths(ServerStandIn s, String personId) {
		java.util.List<JsonObject> result = new java.util.ArrayList<JsonObject>();
		for (JsonObject path : objects(array(s.data, "studyPaths"))) {
			if (CourseApi.contains(array(path, "persons"), String.valueOf(personId))) {
				result.add(path);
			}
		}
		return result;
	}

	private static JsonObject byPosition(ServerStandIn s, String positionId) {
		for (JsonObject path : objects(array(s.data, "studyPaths"))) {
			if (str(path, "positionId").equals(positionId)) {
				return path;
			}
		}
		return null;
	}

	/** A path with its percent of finished programs and each program's status (1 finished). */
	private static JsonObject pathDetail(ServerStandIn s, JsonObject path, String personId) {
		JsonArray programs = new JsonArray();
		int complete = 0;
		for (JsonElement id : array(path, "programs")) {
			JsonObject p = program(s, id.getAsString());
			boolean finished = progress(s, p, personId) == 100;
			complete += finished ? 1 : 0;
			JsonObject item = new JsonObject();
			item.addProperty("programId", str(p, "id"));
			item.addProperty("name", str(p, "name"));
			item.addProperty("status", finished ? 1 : 0);
			programs.add(item);
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("name", str(path, "name"));
		detail.addProperty("percent", (programs.size() == 0 ? 0 : complete * 100 / programs.size()) + "%");
		detail.add("programs", programs);
		return detail;
	}
}
