/*
 * Answers the course calls from one shared JSON store, s.data: list and detail routes turn each
 * seeded program into reply JSON through programJson, while the rating, comment, favourite, play,
 * study-log and SCORM routes write back into that same store, so later calls see earlier changes.
 * The media routes look up a courseware or voice by id through schedule and then build their bytes
 * on each request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.page;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's calls for courses: program lists and details, coursewares and voices, favourites, history, ratings, comments, study logs and SCORM services.
 * Programs are seeded under "programs", the list filters under "programSchema", live classes under "vcts", each person's
 * favourites, history, opened programs and SCORM chapter states under "courseState" and study logs under "studyLogs".
 * Course media (description.json, slides, video, audio, the offline zip and web pages) are made from the seed on request.
 */
class CourseApi {

	static final String FILE = "/service/rest/tk.File/";

	static void register(final ServerStandIn s) {
		s.route("/app/api/programs.jsp", call -> {
			JsonArray found = new JsonArray();
			String search = call.param("search");
			for (JsonObject p : objects(s.data.getAsJsonArray("programs"))) {
				if (matches(call.param("type"), str(p, "type")) && matches(call.param("category"), str(p, "category"))
						&& matches(call.param("mode"), str(p, "mode"))
						&& (search == null || str(p, "name").contains(search) || str(p, "intro").contains(search))) {
					found.add(programJson(s, p, call.personId()));
				}
			}
			return paged(found, call);
		});
		s.route("/app/api/blog/myProgramCollect.jsp", call -> paged(programs(s, "favourites", call.personId()), call));
		s.route("/app/api/blog/myTask.jsp", call -> paged(programs(s, "recent", call.personId()), call));
		s.route("/app/api/blog/featuredProgram.jsp", call -> {
			JsonObject result = new JsonObject();
			JsonObject featured = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject p : objects(s.data.getAsJsonArray("programs"))) {
				if (p.has("featured") && p.get("featured").getAsBoolean() && !featured.has("id")) {
					featured = programJson(s, p, call.personId());
				}
			}
			for (JsonObject type : objects(schema(s).getAsJsonArray("types"))) {
				JsonArray items = new JsonArray();
				for (JsonObject p : objects(s.data.getAsJsonArray("programs"))) {
					if (str(p, "type").equals(str(type, "name"))) {
						items.add(programJson(s, p, call.personId()));
					}
				}
				if (items.size() > 0) {
					JsonObject section = new JsonObject();
					section.addProperty("type", str(type, "name"));
					section.addProperty("typeDisplay", str(type, "displayAs"));
					section.addProperty("totalCount", items.size());
					section.add("items", page(items, 0, 3));
					list.add(section);
				}
			}
			result.add("featured", featured);
			result.add("list", list);
			return result;
		});
		s.route("/app/api/program-schema.jsp", call -> {
			JsonObject result = new JsonObject();
			JsonArray categories = new JsonArray();
			for (JsonObject c : objects(schema(s).getAsJsonArray("categories"))) {
				JsonObject category = new JsonObject();
				category.addProperty("id", str(c, "id"));
				category.addProperty("name", str(c, "name"));
				category.addProperty("url", FILE + str(c, "image"));
				categories.add(category);
			}
			JsonArray modes = new JsonArray();
			for (JsonObject m : objects(schema(s).getAsJsonArray("modes"))) {
				JsonObject mode = new JsonObject();
				mode.addProperty("name", str(m, "name"));
				mode.addProperty("displayAs", str(m, "displayAs"));
				modes.add(mode);
			}
			result.add("categories", categories);
			result.add("types", schema(s).get("types"));
			result.add("modes", modes);
			return result;
		});
		s.route("/app/api/blog/getProgram.jsp", call -> {
			JsonObject p = program(s, call.param("programId"));
			return p == null ? "false" : programJson(s, p, call.personId());
		});
		// A GET with a grade rates the program once; a POST with content comments on it.
		s.route("/app/api/blog/sendEvaluate.jsp", call -> {
			JsonObject p = program(s, call.param("programId"));
			JsonObject result = new JsonObject();
			if (p == null) {
				result.addProperty("errorCode", 21);
				result.addProperty("error", "课程不存在");
			} else if (call.param("content") != null) {
				JsonObject comment = new JsonObject();
				comment.addProperty("personId", call.personId());
				comment.addProperty("content", call.param("content"));
				comment.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'").format(new Date()));
				array(p, "comments").add(comment);
				result.addProperty("success", true);
			} else {
				float grade = Float.parseFloat(String.valueOf(call.param("grade")).replace(',', '.'));
				JsonObject grades = p.getAsJsonObject("grades");
				if (grade <= 0 || grade > 5) {
					result.addProperty("errorCode", 1);
					result.addProperty("error", "请选择1到5分的评分");
				} else if (grades.has(call.personId())) {
					result.addProperty("errorCode", 0);
					result.addProperty("grade", -1);
				} else {
					grades.addProperty(call.personId(), grade);
					result.addProperty("errorCode", 0);
					result.addProperty("grade", grade);
				}
			}
			return result;
		});
		s.route("/app/api/blog/addProgramCollect.jsp", call -> {
			JsonArray favourites = array(state(s, call.personId()), "favourites");
			String programId = call.param("programId");
			boolean collect = !favourites.remove(new JsonPrimitive(programId));
			if (collect) {
				favourites.add(programId);
			}
			JsonObject result = new JsonObject();
			result.addProperty("collect", collect);
			return result;
		});
		s.route("/app/api/blog/programEvaluate.jsp", call -> {
			JsonArray items = new JsonArray();
			JsonObject p = program(s, call.param("programId"));
			if (p != null) {
				for (JsonObject c : objects(array(p, "comments"))) {
					JsonObject user = s.findUser("personId", str(c, "personId"));
					JsonObject item = new JsonObject();
					String nickName = user == null ? "" : str(user, "nickName");
					item.addProperty("nickName", nickName.length() > 0 || user == null ? nickName : str(user, "name"));
					item.addProperty("avatar", user == null ? "" : str(user, "avatar"));
					item.addProperty("content", str(c, "content"));
					item.addProperty("createDate", str(c, "createDate"));
					items.add(item);
				}
			}
			// Newest first.
			JsonArray newest = new JsonArray();
			for (int i = items.size() - 1; i >= 0; i--) {
				newest.add(items.get(i));
			}
			JsonObject result = new JsonObject();
			result.add("items", newest);
			return result;
		});
		s.route("/app/api/coursewares.jsp", call -> {
			JsonObject p = program(s, call.param("parentId"));
			if (p == null) {
				return "false";
			}
			JsonArray items = new JsonArray();
			for (JsonObject cw : objects(array(p, "coursewares"))) {
				JsonObject properties = new JsonObject();
				properties.addProperty("name", str(cw, "name"));
				properties.addProperty("supports", str(cw, "supports"));
				properties.addProperty("orientation", str(cw, "orientation"));
				properties.addProperty("gamedSchedule", cw.has("gamedSchedule") && cw.get("gamedSchedule").getAsBoolean());
				if (str(cw, "androidUrl").length() > 0) {
					properties.addProperty("androidUrl", url(str(cw, "androidUrl")));
				}
				if (str(cw, "offlineUrl").length() > 0) {
					properties.addProperty("offlineUrl", url(str(cw, "offlineUrl")));
				}
				items.add(item(cw, p, properties));
			}
			JsonObject result = new JsonObject();
			result.add("items", items);
			return result;
		});
		s.route("/app/api/voices.jsp", call -> {
			JsonObject p = program(s, call.param("parentId"));
			if (p == null) {
				return "false";
			}
			JsonArray items = new JsonArray();
			for (JsonObject voice : objects(array(p, "voices"))) {
				JsonObject properties = new JsonObject();
				properties.addProperty("name", str(voice, "name"));
				properties.addProperty("url", url(str(voice, "url")));
				items.add(item(voice, p, properties));
			}
			JsonObject result = new JsonObject();
			result.add("items", items);
			return result;
		});
		// Selecting a program puts it at the top of the person's history and counts a play.
		s.route("/service/rest/dm.Action/lms.Program@selectProgram/invoke", call -> {
			JsonObject p = program(s, str(call.jsonBody(), "entityId"));
			if (p == null) {
				return "false";
			}
			played(s, p, call.personId());
			JsonObject result = new JsonObject();
			result.addProperty("success", true);
			return result;
		});
		s.route("/app/api/addLog.jsp", call -> {
			JsonObject p = programOfSchedule(s, call.param("scheduleId"));
			if (p == null) {
				return "false";
			}
			JsonObject log = new JsonObject();
			log.addProperty("personId", call.personId());
			log.addProperty("scheduleId", call.param("scheduleId"));
			log.addProperty("startDate", call.param("startDate"));
			log.addProperty("endDate", call.param("endDate"));
			array(s.data, "studyLogs").add(log);
			toTop(array(state(s, call.personId()), "recent"), str(p, "id"));
			JsonObject result = new JsonObject();
			result.addProperty("success", true);
			return result;
		});
		// Opening the SCORM player finishes the chapter it opens: the first one not finished that is open.
		s.route("/scormService/scormService.jsp", call -> {
			JsonObject p = program(s, call.param("programId"));
			JsonObject chapters = state(s, call.personId()).getAsJsonObject("chapters");
			for (JsonObject chapter : objects(p == null ? new JsonArray() : array(p, "chapters"))) {
				if (!"FINISHED".equals(str(chapters, str(chapter, "id"))) && !"NO".equals(str(chapter, "allow"))) {
					chapters.addProperty(str(chapter, "id"), "FINISHED");
					break;
				}
			}
			return remark("OK", "");
		});
		s.factoryMethod("createLogForScorm", call -> {
			JsonObject p = program(s, call.param("programId"));
			if (p == null) {
				return remark("课程不存在", "");
			}
			played(s, p, call.personId());
			return remark("OK", "");
		});
		s.route("/app/api/vcts.jsp", call -> {
			JsonArray items = new JsonArray();
			for (JsonObject vct : objects(array(s.data, "vcts"))) {
				JsonObject displays = new JsonObject();
				displays.addProperty("status", str(vct, "statusDisplay"));
				displays.addProperty("startDate", str(vct, "startDate"));
				displays.addProperty("endDate", str(vct, "endDate"));
				JsonObject properties = new JsonObject();
				properties.addProperty("name", str(vct, "name"));
				properties.addProperty("status", str(vct, "status"));
				JsonObject item = new JsonObject();
				item.addProperty("id", str(vct, "id"));
				item.add("$displays", displays);
				item.add("properties", properties);
				items.add(item);
			}
			JsonObject result = new JsonObject();
			result.add("items", items);
			return result;
		});
		s.route("/service/rest/dm.Action/lms.Schedule@image/invoke", call -> {
			JsonObject vct = byId(array(s.data, "vcts"), call.param("entityId"));
			byte[] image = vct == null ? null : s.files.get(str(vct, "image"));
			return image == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: new ServerStandIn.Reply(200, "image/png", image);
		});
		s.open("/live/portal.jsp", call -> {
			JsonObject vct = byId(array(s.data, "vcts"), call.param("id"));
			return vct == null ? new ServerStandIn.Reply(404, "text/plain", new byte[0])
					: html(str(vct, "name"), str(vct, "statusDisplay") + " " + str(vct, "startDate") + " - "
							+ str(vct, "endDate") + "<p>" + str(vct, "intro") + "</p>");
		});

		s.open("/app/weChat/weChatWithProgram.jsp", call -> {
			JsonObject p = program(s, call.param("id"));
			return p == null ? notFound() : html(str(p, "name"), str(p, "intro"));
		});

		// Course media, made from the seeded courseware.
		s.open("/media/course/([^/]+)\\.zip", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			return cw == null ? notFound() : ranged(call, zip(s, cw), "application/zip");
		});
		s.open("/media/course/([^/]+)/description.json", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			return cw == null ? notFound() : description(cw);
		});
		s.open("/media/course/([^/]+)/content.mp4", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			return cw == null ? notFound() : ranged(call, mp4(cw), "video/mp4");
		});
		s.open("/media/course/([^/]+)/([^/]+)\\.png", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			byte[] slide = cw == null || !hasSlide(cw, call.path.group(2)) ? null : s.files.get(call.path.group(2));
			return slide == null ? notFound() : new ServerStandIn.Reply(200, "image/png", slide);
		});
		s.open("/media/audio/([^/]+)\\.mp3", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			return cw == null ? notFound() : ranged(call, mp3(cw), "audio/mpeg");
		});
		s.open("/media/web/([^/]+)/index.html", call -> {
			JsonObject cw = schedule(s, call.path.group(1));
			return cw == null ? notFound() : html(str(cw, "name"), str(cw, "text"));
		});
	}

	/** The signed-in person's course state: favourites, history (recent), opened programs and SCORM chapter states. */
	static JsonObject state(ServerStandIn s, String personId) {
		JsonObject all = s.data.getAsJsonObject("courseState");
		if (!all.has(personId)) {
			JsonObject state = new JsonObject();
			state.add("favourites", new JsonArray());
			state.add("recent", new JsonArray());
			state.add("looked", new JsonArray());
			state.add("chapters", new JsonObject());
			all.add(personId, state);
		}
		return all.getAsJsonObject(personId);
	}

	static JsonObject program(ServerStandIn s, String id) {
		return byId(s.data.getAsJsonArray("programs"), id);
	}

	static JsonObject byId(JsonArray array, String id) {
		for (JsonObject o : objects(array)) {
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	static boolean contains(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The person's progress in percent: finished chapters of a SCORM program, or coursewares and voices with a study log.
	 */
	static int progress(ServerStandIn s, JsonObject p, String personId) {
		int done = 0;
		int total = 0;
		if (p.get("scorm").getAsBoolean()) {
			JsonObject chapters = state(s, personId).getAsJsonObject("chapters");
			for (JsonObject chapter : objects(array(p, "chapters"))) {
				total++;
				if ("FINISHED".equals(str(chapters, str(chapter, "id")))) {
					done++;
				}
			}
		} else {
			Set<String> logged = new HashSet<String>();
			for (JsonObject log : objects(array(s.data, "studyLogs"))) {
				if (str(log, "personId").equals(personId)) {
					logged.add(str(log, "scheduleId"));
				}
			}
			for (String kind : new String[] { "coursewares", "voices" }) {
				for (JsonObject schedule : objects(array(p, kind))) {
					total++;
					if (logged.contains(str(schedule, "id"))) {
						done++;
					}
				}
			}
		}
		return total == 0 ? 0 : done * 100 / total;
	}

	/** Whether the person has begun the program: a study log or a SCORM chapter state. */
	static boolean started(ServerStandIn s, JsonObject p, String personId) {
		JsonObject chapters = state(s, personId).getAsJsonObject("chapters");
		for (JsonObject chapter : objects(array(p, "chapters"))) {
			if (chapters.has(str(chapter, "id"))) {
				return true;
			}
		}
		return progress(s, p, personId) > 0;
	}

	static float grade(JsonObject p) {
		JsonObject grades = p.getAsJsonObject("grades");
		float sum = 0;
		for (String person : grades.keySet()) {
			sum += grades.get(person).getAsFloat();
		}
		return grades.size() == 0 ? 0 : sum / grades.size();
	}

	/** A program as the lists and getProgram.jsp give it, seen by the person. */
	static JsonObject programJson(ServerStandIn s, JsonObject p, String personId) {
		JsonObject state = state(s, personId);
		String id = str(p, "id");
		int progress = progress(s, p, personId);
		JsonObject displays = new JsonObject();
		displays.addProperty("startDate", str(p, "startDate"));
		displays.addProperty("endDate", str(p, "endDate"));
		displays.addProperty("status", str(p, "statusDisplay"));
		JsonObject properties = new JsonObject();
		properties.addProperty("name", str(p, "name"));
		properties.addProperty("status", str(p, "status"));
		properties.addProperty("intro", str(p, "intro"));
		properties.addProperty("type", str(p, "type"));
		properties.addProperty("mode", str(p, "mode"));
		JsonObject mode = byName(schema(s).getAsJsonArray("modes"), str(p, "mode"));
		if (mode != null) {
			properties.addProperty("modeImage", FILE + str(mode, "image"));
		}
		properties.addProperty("image1", str(p, "image"));
		properties.addProperty("image2", str(p, "image"));
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.add("$displays", displays);
		o.add("properties", properties);
		o.addProperty("selected", contains(array(state, "recent"), id));
		o.addProperty("finishRate", progress);
		o.addProperty("taskFinishRate", progress);
		JsonObject grades = p.getAsJsonObject("grades");
		o.addProperty("evaluate_grade", grades.has(personId) ? grades.get(personId).getAsFloat() : 0);
		o.addProperty("grade", grade(p));
		o.addProperty("view", p.get("view").getAsInt());
		o.addProperty("collect", contains(array(state, "favourites"), id));
		if (str(p, "survey").length() > 0) {
			JsonObject survey = new JsonObject();
			survey.addProperty("surveyId", str(p, "survey"));
			survey.addProperty("finish", surveyAnswered(s, str(p, "survey"), personId));
			o.add("survey", survey);
		}
		o.addProperty("hasLook", contains(array(state, "looked"), id));
		return o;
	}

	/** Whether the person has answered the survey (the surveys and their answer rows are the exam area's). */
	static boolean surveyAnswered(ServerStandIn s, String surveyId, String personId) {
		JsonObject survey = byId(array(s.data, "surveys"), surveyId);
		JsonObject user = s.findUser("personId", personId);
		for (JsonObject answer : objects(survey == null ? new JsonArray() : array(survey, "answers"))) {
			if (user != null && str(answer, "account").equals(str(user, "account")) && "Finished".equals(str(answer, "status"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject schema(ServerStandIn s) {
		return s.data.getAsJsonObject("programSchema");
	}

	private static JsonObject byName(JsonArray array, String name) {
		for (JsonObject o : objects(array)) {
			if (str(o, "name").equals(name)) {
				return o;
			}
		}
		return null;
	}

	private static boolean matches(String filter, String value) {
		return filter == null || filter.length() == 0 || filter.equals(value);
	}

	private static JsonArray programs(ServerStandIn s, String list, String personId) {
		JsonArray result = new JsonArray();
		for (JsonElement id : array(state(s, personId), list)) {
			JsonObject p = program(s, id.getAsString());
			if (p != null) {
				result.add(programJson(s, p, personId));
			}
		}
		return result;
	}

	private static JsonObject paged(JsonArray all, ServerStandIn.Call call) {
		JsonObject result = new JsonObject();
		result.add("items", page(all, call.intParam("start", 0), call.intParam("limit", all.size())));
		result.addProperty("totalCount", all.size());
		return result;
	}

	private static void toTop(JsonArray list, String id) {
		list.remove(new JsonPrimitive(id));
		list.asList().add(0, new JsonPrimitive(id));
	}

	/** A play: the program's play count grows and it goes to the top of the person's history. */
	private static void played(ServerStandIn s, JsonObject p, String personId) {
		p.addProperty("view", p.get("view").getAsInt() + 1);
		toTop(array(state(s, personId), "recent"), str(p, "id"));
	}

	static JsonObject remark(String remark, String detail) {
		JsonObject result = new JsonObject();
		result.addProperty("remark", remark);
		result.addProperty("detail", detail);
		return result;
	}

	/** A seeded path ("/...") as a full address on the stand-in. */
	static String url(String value) {
		return value.startsWith("/") ? ServerStandIn.BASE + value : value;
	}

	private static JsonObject item(JsonObject schedule, JsonObject p, JsonObject properties) {
		JsonObject item = new JsonObject();
		item.addProperty("id", str(schedule, "id"));
		item.addProperty("parentId", str(p, "id"));
		item.add("properties", properties);
		return item;
	}

	/** A courseware or voice by id. */
	static JsonObject schedule(ServerStandIn s, String id) {
		JsonObject p = programOfSchedule(s, id);
		if (p == null) {
			return null;
		}
		JsonObject cw = byId(array(p, "coursewares"), id);
		return cw != null ? cw : byId(array(p, "voices"), id);
	}

	static JsonObject programOfSchedule(ServerStandIn s, String id) {
		for (JsonObject p : objects(s.data.getAsJsonArray("programs"))) {
			if (byId(array(p, "coursewares"), id) != null || byId(array(p, "voices"), id) != null) {
				return p;
			}
		}
		return null;
	}

	private static ServerStandIn.Reply notFound() {
		return new ServerStandIn.Reply(404, "text/plain", new byte[0]);
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	private static boolean hasSlide(JsonObject cw, String image) {
		for (JsonObject slide : objects(array(cw, "slides"))) {
			if (str(slide, "image").equals(image)) {
				return true;
			}
		}
		return false;
	}

	/** The slide list the players read: each slide image with the second of the video it belongs to. */
	private static JsonObject description(JsonObject cw) {
		JsonArray ppts = new JsonArray();
		for (JsonObject slide : objects(array(cw, "slides"))) {
			JsonObject ppt = new JsonObject();
			ppt.addProperty("ppt_filename", str(slide, "image") + ".png");
			ppt.addProperty("video_position", slide.get("at").getAsInt());
			ppts.add(ppt);
		}
		JsonObject course = new JsonObject();
		course.addProperty("title", str(cw, "name"));
		course.add("ppts", ppts);
		JsonObject result = new JsonObject();
		result.add("course_description", course);
		return result;
	}

	/** An MP4 header box (ftyp) followed by an empty media data box (mdat) naming the courseware. */
	private static byte[] mp4(JsonObject cw) {
		byte[] name = str(cw, "id").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
		box(out, "mdat", name);
		return out.toByteArray();
	}

	private static void box(ByteArrayOutputStream out, String type, byte[] content) {
		int size = 8 + content.length;
		out.write(size >>> 24);
		out.write(size >>> 16);
		out.write(size >>> 8);
		out.write(size);
		out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
		out.write(content, 0, content.length);
	}

	/** An ID3 tag with the title, then silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	private static byte[] mp3(JsonObject cw) {
		byte[] title = str(cw, "name").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(3);
		frame.write(title, 0, title.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int tagSize = 10 + frame.size();
		out.write('I');
		out.write('D');
		out.write('3');
		out.write(3);
		out.write(0);
		out.write(0);
		out.write((tagSize >>> 21) & 0x7f);
		out.write((tagSize >>> 14) & 0x7f);
		out.write((tagSize >>> 7) & 0x7f);
		out.write(tagSize & 0x7f);
		out.write('T');
		out.write('I');
		out.write('T');
		out.write('2');
		int frameSize = frame.size();
		out.write(frameSize >>> 24);
		out.write(frameSize >>> 16);
		out.write(frameSize >>> 8);
		out.write(frameSize);
		out.write(0);
		out.write(0);
		out.write(frame.toByteArray(), 0, frameSize);
		for (int i = 0; i < 8; i++) {
			byte[] mpeg = new byte[417];
			mpeg[0] = (byte) 0xff;
			mpeg[1] = (byte) 0xfb;
			mpeg[2] = (byte) 0x90;
			mpeg[3] = (byte) 0x64;
			out.write(mpeg, 0, mpeg.length);
		}
		return out.toByteArray();
	}

	/** The offline course: description.json, the slide images and content.mp4, with fixed entry times so every copy is the same. */
	private static byte[] zip(ServerStandIn s, JsonObject cw) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		entry(zip, "description.json", description(cw).toString().getBytes(StandardCharsets.UTF_8));
		for (JsonObject slide : objects(array(cw, "slides"))) {
			entry(zip, str(slide, "image") + ".png", s.files.get(str(slide, "image")));
		}
		entry(zip, "content.mp4", mp4(cw));
		zip.close();
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(1704067200000L);
		zip.putNextEntry(entry);
		zip.write(content);
		zip.closeEntry();
	}

	/** The whole file, or its rest from a "Range: bytes=N-" request, as the download service continues a file. */
	private static ServerStandIn.Reply ranged(ServerStandIn.Call call, byte[] content, String type) {
		String range = call.exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.matches("bytes=\\d+-")) {
			return new ServerStandIn.Reply(200, type, content);
		}
		int start = Integer.parseInt(range.substring(6, range.length() - 1));
		if (start >= content.length) {
			return new ServerStandIn.Reply(416, type, new byte[0]);
		}
		call.exchange.getResponseHeaders().add("Content-Range",
				"bytes " + start + "-" + (content.length - 1) + "/" + content.length);
		byte[] rest = new byte[content.length - start];
		System.arraycopy(content, start, rest, 0, rest.length);
		return new ServerStandIn.Reply(206, type, rest);
	}
}
