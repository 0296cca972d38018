package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static standin.ServerStandIn.array;
import static standin.ServerStandIn.objects;
import static standin.ServerStandIn.page;
import static standin.ServerStandIn.str;

/**
 * The server stand-in's calls for community: users, follows, posts, forwards, comments, likes, bookmarks, mentions, topics, counters and private messages.
 * Its state is data.json "blog", keyed by account: posts and comments newest first, each with its
 * mentions and whether the one it concerns has read it; likes, bookmarks, follows, private messages
 * and gifts; the categories, topics, VIP and must-follow accounts. It also serves the gift pages and
 * a shared post's page.
 */
class CommunityApi {

	static void register(final ServerStandIn s) {
		registerPosts(s);
		registerLists(s);
		registerUsers(s);
		registerMessages(s);
	}

	private static void registerPosts(final ServerStandIn s) {
		s.route("/app/api/blog/indexOne.jsp", call -> {
			// The feed: the user's posts and those of the people the user follows, paged after the last id held
			List<JsonObject> feed = new ArrayList<JsonObject>();
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				if (str(post, "account").equals(call.account()) || follows(s, call.account(), str(post, "account"))) {
					feed.add(post);
				}
			}
			int start = 0;
			if (call.param("lastInvitationId") != null) {
				start = feed.size();
				for (int i = 0; i < feed.size(); i++) {
					if (str(feed.get(i), "id").equals(call.param("lastInvitationId"))) {
						start = i + 1;
					}
				}
			}
			return messages(s, call, feed, start);
		});
		s.route("/app/api/blog/invitationByCondition.jsp", call -> {
			// A search by content, or a category: "all" holds every post, the others the posts of their classify
			String content = call.param("content");
			String classify = call.param("classify");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				if (content != null ? str(post, "content").contains(content)
						: classify == null || classify.length() == 0 || classify.equals(str(post, "classify"))) {
					found.add(post);
				}
			}
			return messages(s, call, found, call.intParam("start", 0));
		});
		s.route("/app/api/blog/classify.jsp", call -> {
			JsonObject result = new JsonObject();
			result.add("classifyList", array(blog(s), "classify"));
			return result;
		});
		s.route("/app/api/blog/allTopic.jsp", call -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				if (array(post, "topics").contains(new JsonPrimitive(String.valueOf(call.param("topic"))))) {
					found.add(post);
				}
			}
			return messages(s, call, found, call.intParam("start", 0));
		});
		s.route("/app/api/blog/allTopicByString(WithCondition)?.jsp", call -> {
			JsonArray topics = new JsonArray();
			for (JsonElement topic : array(blog(s), "topics")) {
				if (call.param("topic") == null || topic.getAsString().contains(call.param("topic"))) {
					topics.add(topic);
				}
			}
			JsonObject result = new JsonObject();
			result.add("topic", page(topics, call.intParam("start", 0), call.intParam("limit", 100)));
			result.addProperty("totalCount", topics.size());
			return result;
		});
		s.route("/app/api/blog/invitation.jsp", call -> {
			JsonObject post = post(s, call.param("invitationId"));
			JsonObject result = new JsonObject();
			if (post == null) {
				result.addProperty("error", "此分享已被删除");
			} else {
				result.add("invitation", message(s, call.account(), post));
			}
			return result;
		});
		s.route("/app/api/blog/transponderWithInvitation.jsp", call -> {
			List<JsonObject> forwards = new ArrayList<JsonObject>();
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				if (str(post, "tId").equals(call.param("invitationId"))) {
					forwards.add(post);
				}
			}
			return messages(s, call, forwards, call.intParam("start", 0));
		});
		s.route("/app/api/blog/senderWithInvitation.jsp", call -> {
			JsonArray comments = new JsonArray();
			for (JsonObject comment : objects(array(blog(s), "comments"))) {
				if (str(comment, "postId").equals(call.param("invitationId"))) {
					comments.add(comment(s, call.account(), comment));
				}
			}
			return paged(comments, call);
		});
		s.route("/app/api/blog/clickGoodWithInvitation.jsp", call -> {
			JsonArray likers = new JsonArray();
			for (JsonObject like : objects(array(blog(s), "likes"))) {
				if (str(like, "postId").equals(call.param("invitationId"))) {
					likers.add(author(s, like));
				}
			}
			return paged(likers, call);
		});
		s.route("/app/api/blog/addClickGood.jsp", call -> {
			JsonObject like = find(array(blog(s), "likes"), "postId", call.param("invitationId"), call.account());
			JsonObject result = new JsonObject();
			if (post(s, call.param("invitationId")) == null) {
				result.addProperty("error", "此分享已被删除");
			} else if (like != null) {
				array(blog(s), "likes").remove(like);
				result.addProperty("haveClickGood", "no");
			} else {
				like = new JsonObject();
				like.addProperty("postId", call.param("invitationId"));
				like.addProperty("account", call.account());
				like.addProperty("createDate", now());
				like.addProperty("read", false);
				array(blog(s), "likes").asList().add(0, like);
				result.addProperty("haveClickGood", "yes");
			}
			return result;
		});
		s.route("/app/api/blog/(add|delete)UserCollect.jsp", call -> {
			JsonArray bookmarks = array(blog(s), "bookmarks");
			JsonObject bookmark = find(bookmarks, "postId", call.param("invitationId"), call.account());
			if (call.path.group(1).equals("delete")) {
				bookmarks.remove(bookmark);
			} else if (bookmark == null && post(s, call.param("invitationId")) != null) {
				bookmark = new JsonObject();
				bookmark.addProperty("postId", call.param("invitationId"));
				bookmark.addProperty("account", call.account());
				bookmarks.asList().add(0, bookmark);
			}
			JsonObject result = new JsonObject();
			result.addProperty("success", true);
			return result;
		});
		s.route("/app/api/blog/deleteInvitation.jsp", call -> {
			JsonObject post = post(s, call.param("invitationId"));
			JsonObject result = new JsonObject();
			if (post == null || !str(post, "account").equals(call.account())) {
				result.addProperty("error", "只能删除自己的分享");
				return result;
			}
			array(blog(s), "posts").remove(post);
			for (String kind : new String[] { "comments", "likes", "bookmarks" }) {
				for (JsonObject item : objects(array(blog(s), kind))) {
					if (str(item, "postId").equals(str(post, "id"))) {
						array(blog(s), kind).remove(item);
					}
				}
			}
			result.addProperty("success", true);
			return result;
		});
		s.route("/app/api/blog/deleteSender.jsp", call -> {
			JsonObject comment = byId(array(blog(s), "comments"), call.param("senderId"));
			JsonObject post = comment == null ? null : post(s, str(comment, "postId"));
			JsonObject result = new JsonObject();
			if (comment == null || !str(comment, "account").equals(call.account())
					&& !str(post, "account").equals(call.account())) {
				result.addProperty("error", "只能删除自己的评论或自己分享下的评论");
			} else {
				array(blog(s), "comments").remove(comment);
				result.addProperty("success", true);
			}
			return result;
		});
		s.route("/app/api/blog/addInvitation.jsp", call -> {
			JsonObject post = newPost(s, call);
			for (String fileId : list(call.param("fileId"))) {
				array(post, "pictures").add(fileId);
			}
			return message(s, call.account(), post);
		});
		s.route("/app/api/blog/addTranspondInvitation.jsp", call -> {
			if (post(s, call.param("invitationId")) == null) {
				JsonObject result = new JsonObject();
				result.addProperty("error", "此分享已被删除");
				return result;
			}
			JsonObject post = newPost(s, call);
			post.addProperty("tId", call.param("invitationId"));
			return message(s, call.account(), post);
		});
		s.route("/app/api/blog/addSender.jsp", call -> {
			// A reply names the comment it answers: it goes under that comment's post
			JsonObject replied = byId(array(blog(s), "comments"), call.param("invitationId"));
			JsonObject post = post(s, replied == null ? call.param("invitationId") : str(replied, "postId"));
			JsonObject result = new JsonObject();
			if (post == null) {
				result.addProperty("error", "此分享已被删除");
				return result;
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", s.newId());
			comment.addProperty("postId", str(post, "id"));
			if (replied != null) {
				comment.addProperty("replyTo", str(replied, "id"));
			}
			comment.addProperty("account", call.account());
			comment.addProperty("content", call.param("content"));
			comment.addProperty("createDate", now());
			comment.addProperty("read", false);
			comment.add("mentions", mentions(s, call));
			addTopics(s, call);
			array(blog(s), "comments").asList().add(0, comment);
			return comment(s, call.account(), comment);
		});
		s.open("/app/weChat/weChatWithInvitation.jsp", call -> {
			JsonObject post = post(s, call.param("id"));
			return html("分享", post == null ? "此分享已被删除"
					: nick(s, str(post, "account")) + "：" + str(post, "content"));
		});
	}

	private static void registerLists(final ServerStandIn s) {
		s.route("/app/api/blog/myMessageNum.jsp", call -> {
			String me = call.account();
			int[] atPosts = new int[2], atComments = new int[2], comments = new int[2], likes = new int[2],
					pms = new int[2], gifts = new int[2];
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				count(atPosts, mention(post, me));
			}
			for (JsonObject comment : objects(array(blog(s), "comments"))) {
				count(atComments, mention(comment, me));
				if (isCommentToMe(s, comment, me)) {
					count(comments, comment);
				}
			}
			for (JsonObject like : objects(array(blog(s), "likes"))) {
				if (isLikeToMe(s, like, me)) {
					count(likes, like);
				}
			}
			for (JsonObject pm : objects(array(blog(s), "pms"))) {
				if (str(pm, "to").equals(me)) {
					count(pms, pm);
				}
			}
			for (JsonObject gift : objects(array(blog(s), "gifts"))) {
				if (str(gift, "to").equals(me)) {
					count(gifts, gift);
				}
			}
			int bookmarks = 0;
			for (JsonObject bookmark : objects(array(blog(s), "bookmarks"))) {
				bookmarks += str(bookmark, "account").equals(me) ? 1 : 0;
			}
			JsonObject result = new JsonObject();
			result.addProperty("noReadByMyAlertWithInvitation", atPosts[0]);
			result.addProperty("allReadByMyAlertWithInvitation", atPosts[1]);
			result.addProperty("noReadByMyAlertWithSender", atComments[0]);
			result.addProperty("allReadByMyAlertWithSender", atComments[1]);
			result.addProperty("noReadByMySender", comments[0]);
			result.addProperty("allReadByMySender", comments[1]);
			result.addProperty("noReadByMyClickGood", likes[0]);
			result.addProperty("allReadByMyClickGood", likes[1]);
			result.addProperty("noReadByMyOrdinary", pms[0]);
			result.addProperty("allMessageNum", pms[1]);
			result.addProperty("noReadByMyGift", gifts[0]);
			result.addProperty("allReadByMyGift", gifts[1]);
			result.addProperty("noReadByMyUserCollect", bookmarks);
			return result;
		});
		s.route("/app/api/blog/invitationByMyCollect.jsp", call -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject bookmark : objects(array(blog(s), "bookmarks"))) {
				if (str(bookmark, "account").equals(call.account())) {
					found.add(post(s, str(bookmark, "postId")));
				}
			}
			return messages(s, call, found, call.intParam("start", 0));
		});
		s.route("/app/api/blog/alertMessageWithMe.jsp", call -> {
			// Posts or comments naming the user; those shown count as read
			JsonObject result = new JsonObject();
			int start = call.intParam("start", 0), limit = call.intParam("limit", 10);
			if ("invitation".equals(call.param("getAction"))) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject post : objects(array(blog(s), "posts"))) {
					if (mention(post, call.account()) != null) {
						found.add(post);
					}
				}
				markRead(found, start, limit, call.account());
				result.add("jsonInvitation", messages(s, call, found, start));
				return result;
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			JsonArray items = new JsonArray();
			for (JsonObject comment : objects(array(blog(s), "comments"))) {
				if (mention(comment, call.account()) != null) {
					found.add(comment);
					JsonObject item = comment(s, call.account(), comment);
					item.addProperty("invitationId", str(comment, "postId"));
					item.add("withInvitation", message(s, call.account(), post(s, str(comment, "postId"))));
					items.add(item);
				}
			}
			markRead(found, start, limit, call.account());
			JsonObject sender = new JsonObject();
			sender.add("items", page(items, start, limit));
			sender.addProperty("totalCount", items.size());
			result.add("jsonSender", sender);
			return result;
		});
		s.route("/app/api/blog/senderMessageWithMe.jsp", call -> {
			// Comments on the user's posts and replies to the user's comments
			List<JsonObject> found = new ArrayList<JsonObject>();
			JsonArray items = new JsonArray();
			for (JsonObject comment : objects(array(blog(s), "comments"))) {
				if (isCommentToMe(s, comment, call.account())) {
					found.add(comment);
					JsonObject item = author(s, comment);
					JsonObject senderWithMe = new JsonObject();
					senderWithMe.addProperty("content", str(comment, "content"));
					senderWithMe.addProperty("invitationId", str(comment, "postId"));
					item.add("senderWithMe", senderWithMe);
					item.add("withInvitation", message(s, call.account(), post(s, str(comment, "postId"))));
					items.add(item);
				}
			}
			markRead(found, call.intParam("start", 0), call.intParam("limit", 10), null);
			return paged(items, call);
		});
		s.route("/app/api/blog/clickGoodMessageWithMe.jsp", call -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			JsonArray items = new JsonArray();
			for (JsonObject like : objects(array(blog(s), "likes"))) {
				if (isLikeToMe(s, like, call.account())) {
					found.add(like);
					JsonObject item = author(s, like);
					item.addProperty("content", "赞了你的分享");
					item.add("withInvitation", message(s, call.account(), post(s, str(like, "postId"))));
					items.add(item);
				}
			}
			markRead(found, call.intParam("start", 0), call.intParam("limit", 10), null);
			return paged(items, call);
		});
		s.route("/app/api/blog/myIndex.jsp", call -> {
			String nickName = call.param("nickName");
			JsonObject user = nickName == null ? call.user : byNick(s, nickName);
			if (user == null) {
				JsonObject result = new JsonObject();
				result.addProperty("error", "该用户不存在");
				return result;
			}
			List<JsonObject> own = new ArrayList<JsonObject>();
			for (JsonObject post : objects(array(blog(s), "posts"))) {
				if (str(post, "account").equals(str(user, "account"))) {
					own.add(post);
				}
			}
			JsonObject result = weiUser(s, call.account(), user);
			result.add("myInvitation", messages(s, call, own, call.intParam("start", 0)));
			return result;
		});
	}

	private static void registerUsers(final ServerStandIn s) {
		s.route("/app/api/blog/aboutRelation.jsp", call -> {
			JsonObject user = byNick(s, call.param("nickName"));
			JsonObject result = new JsonObject();
			if (user == null || user == call.user) {
				result.addProperty("aboutRelation", user == null ? "该用户不存在" : "不能关注自己");
			} else if (follows(s, call.account(), str(user, "account"))) {
				if (array(blog(s), "mustFollow").contains(user.get("account"))) {
					result.addProperty("aboutRelation", "该账户属于必须关注账户，无法取消关注");
				} else {
					array(blog(s), "follows").remove(find(array(blog(s), "follows"), "to", str(user, "account"), call.account()));
					result.addProperty("aboutRelation", "已取消关注");
				}
			} else {
				JsonObject follow = new JsonObject();
				follow.addProperty("from", call.account());
				follow.addProperty("to", str(user, "account"));
				array(blog(s), "follows").asList().add(0, follow);
				result.addProperty("aboutRelation", "关注成功");
			}
			return result;
		});
		s.route("/app/api/blog/(findPerson|beMyFriend).jsp", call -> {
			// A search by nickname, or suggestions: the users not yet followed
			JsonArray users = new JsonArray();
			for (JsonObject user : objects(s.data.getAsJsonArray("users"))) {
				if (str(user, "nickName").length() > 0 && user != call.user
						&& (call.param("nickName") != null ? str(user, "nickName").contains(call.param("nickName"))
								: !follows(s, call.account(), str(user, "account")))) {
					users.add(weiUser(s, call.account(), user));
				}
			}
			return paged(users, call);
		});
		s.route("/app/api/blog/relation(By|To)MeCondition.jsp", call -> {
			// Whom the named user (or the signed-in one) follows, or who follows them, filtered by nickname
			JsonObject owner = call.param("nickName") == null ? call.user : byNick(s, call.param("nickName"));
			boolean following = call.path.group(1).equals("By");
			String filter = call.param(following ? "attentionerName" : "personName");
			JsonArray users = new JsonArray();
			for (JsonObject follow : objects(array(blog(s), "follows"))) {
				if (owner != null && str(follow, following ? "from" : "to").equals(str(owner, "account"))) {
					JsonObject user = s.findUser("account", str(follow, following ? "to" : "from"));
					if (filter == null || str(user, "nickName").contains(filter)) {
						users.add(weiUser(s, call.account(), user));
					}
				}
			}
			return paged(users, call);
		});
	}

	private static void registerMessages(final ServerStandIn s) {
		s.route("/app/api/blog/finalMessageWithMe.jsp", call -> {
			// The newest message with each partner, with the number unread from them
			JsonArray items = new JsonArray();
			List<String> partners = new ArrayList<String>();
			for (JsonObject pm : objects(array(blog(s), "pms"))) {
				String partner = str(pm, "from").equals(call.account()) ? str(pm, "to")
						: str(pm, "to").equals(call.account()) ? str(pm, "from") : null;
				if (partner != null && !partners.contains(partner)) {
					partners.add(partner);
					JsonObject item = pm(s, pm);
					int unread = 0;
					for (JsonObject other : objects(array(blog(s), "pms"))) {
						unread += str(other, "from").equals(partner) && str(other, "to").equals(call.account())
								&& !other.get("read").getAsBoolean() ? 1 : 0;
					}
					item.addProperty("noRead", unread);
					items.add(item);
				}
			}
			return paged(items, call);
		});
		s.route("/app/api/blog/messageByMyAndOther.jsp", call -> {
			JsonObject other = byNick(s, call.param("otherNickName"));
			JsonArray items = new JsonArray();
			for (JsonObject pm : objects(array(blog(s), "pms"))) {
				if (other != null && (str(pm, "from").equals(call.account()) && str(pm, "to").equals(str(other, "account"))
						|| str(pm, "to").equals(call.account()) && str(pm, "from").equals(str(other, "account")))) {
					items.add(pm(s, pm));
					if (str(pm, "to").equals(call.account())) {
						pm.addProperty("read", true);
					}
				}
			}
			return paged(items, call);
		});
		s.route("/app/api/blog/sendMessage.jsp", call -> {
			JsonObject to = byNick(s, call.param("toNickName"));
			JsonObject result = new JsonObject();
			if (to == null || to == call.user) {
				result.addProperty("error", to == null ? "该用户不存在" : "不能给自己发私信");
				return result;
			}
			JsonObject pm = new JsonObject();
			pm.addProperty("id", s.newId());
			pm.addProperty("from", call.account());
			pm.addProperty("to", str(to, "account"));
			pm.addProperty("content", call.param("content"));
			JsonArray pictures = new JsonArray();
			for (String picture : list(call.param("pictures"))) {
				pictures.add(picture);
			}
			pm.add("pictures", pictures);
			pm.addProperty("createDate", now());
			pm.addProperty("read", false);
			array(blog(s), "pms").asList().add(0, pm);
			result.addProperty("success", true);
			return result;
		});
		s.open("/app/api/blog/showGift.jsp", call -> {
			if (call.user == null) {
				return html("我的礼物", "请先登录");
			}
			StringBuilder body = new StringBuilder();
			for (JsonObject gift : objects(array(blog(s), "gifts"))) {
				if (str(gift, "to").equals(call.account())) {
					body.append("<p>").append(nick(s, str(gift, "from"))).append(" 送给你 ").append(str(gift, "name")).append("</p>");
					gift.addProperty("read", true);
				}
			}
			return html("我的礼物", body.length() == 0 ? "还没有收到礼物" : body.toString());
		});
		s.open("/app/api/blog/allGift.jsp", call -> {
			StringBuilder body = new StringBuilder("<p>送礼物给 " + call.param("nickName") + "</p>");
			for (JsonElement name : array(blog(s), "giftNames")) {
				body.append("<p>").append(name.getAsString()).append("</p>");
			}
			return html("送礼物", body.toString());
		});
	}

	private static JsonObject blog(ServerStandIn s) {
		return s.data.getAsJsonObject("blog");
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date());
	}

	private static JsonObject byId(JsonArray items, String id) {
		for (JsonObject item : objects(items)) {
			if (str(item, "id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static JsonObject post(ServerStandIn s, String id) {
		return byId(array(blog(s), "posts"), id);
	}

	/** The item of a like, bookmark or follow list whose key has the value, made by the account. */
	private static JsonObject find(JsonArray items, String key, String value, String account) {
		for (JsonObject item : objects(items)) {
			if (str(item, key).equals(value) && str(item, item.has("from") ? "from" : "account").equals(account)) {
				return item;
			}
		}
		return null;
	}

	private static JsonObject byNick(ServerStandIn s, String nickName) {
		return nickName == null || nickName.length() == 0 ? null : s.findUser("nickName", nickName);
	}

	private static String nick(ServerStandIn s, String account) {
		return str(s.findUser("account", account), "nickName");
	}

	private static boolean follows(ServerStandIn s, String from, String to) {
		return find(array(blog(s), "follows"), "to", to, from) != null;
	}

	private static String yes(boolean value) {
		return value ? "yes" : "no";
	}

	private static List<String> list(String commaJoined) {
		List<String> items = new ArrayList<String>();
		for (String item : commaJoined == null ? new String[0] : commaJoined.split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/** The nickname and avatar of who made a post, comment or like, with its date. */
	private static JsonObject author(ServerStandIn s, JsonObject item) {
		JsonObject user = s.findUser("account", str(item, "account"));
		JsonObject result = new JsonObject();
		result.addProperty("nickName", str(user, "nickName"));
		result.addProperty("avatar", str(user, "avatar"));
		result.addProperty("createDate", str(item, "createDate"));
		result.addProperty("yesOrNoV", yes(array(blog(s), "vip").contains(user.get("account"))));
		return result;
	}

	private static int count(ServerStandIn s, String kind, String postId) {
		int n = 0;
		for (JsonObject item : objects(array(blog(s), kind))) {
			n += str(item, kind.equals("posts") ? "tId" : "postId").equals(postId) ? 1 : 0;
		}
		return n;
	}

	/** A post as the viewer sees it, with its forwarded original. */
	private static JsonObject message(ServerStandIn s, String viewer, JsonObject post) {
		String id = str(post, "id"), account = str(post, "account");
		JsonObject m = author(s, post);
		m.addProperty("id", id);
		m.addProperty("content", str(post, "content"));
		m.add("pictures", array(post, "pictures"));
		m.addProperty("goodNumber", count(s, "likes", id));
		m.addProperty("senderNumber", count(s, "comments", id));
		m.addProperty("reprintNumber", count(s, "posts", id));
		m.addProperty("haveClickGood", yes(find(array(blog(s), "likes"), "postId", id, viewer) != null));
		m.addProperty("yesOrNoMyInvitation", yes(account.equals(viewer)));
		m.addProperty("haveUserCollect", yes(find(array(blog(s), "bookmarks"), "postId", id, viewer) != null));
		m.addProperty("yesOrNoRelation", yes(follows(s, viewer, account)));
		m.addProperty("closeRelation", array(blog(s), "mustFollow").contains(new JsonPrimitive(account)) ? "no" : "yes");
		if (post.has("tId")) {
			JsonObject original = post(s, str(post, "tId"));
			m.addProperty("tId", str(post, "tId"));
			if (original == null) {
				m.addProperty("originalInvitation", "抱歉，此分享已被删除");
			} else {
				JsonObject o = message(s, viewer, original);
				m.add("originalInvitation", o);
				m.addProperty("originalNickName", str(o, "nickName"));
				m.addProperty("originalAvatar", str(o, "avatar"));
			}
		}
		return m;
	}

	private static JsonObject messages(ServerStandIn s, ServerStandIn.Call call, List<JsonObject> posts, int start) {
		JsonArray items = new JsonArray();
		for (JsonObject post : posts) {
			items.add(message(s, call.account(), post));
		}
		JsonObject result = new JsonObject();
		result.add("items", page(items, start, call.intParam("limit", 10)));
		result.addProperty("totalCount", items.size());
		return result;
	}

	private static JsonObject paged(JsonArray items, ServerStandIn.Call call) {
		JsonObject result = new JsonObject();
		result.add("items", page(items, call.intParam("start", 0), call.intParam("limit", 10)));
		result.addProperty("totalCount", items.size());
		return result;
	}

	private static JsonObject comment(ServerStandIn s, String viewer, JsonObject comment) {
		JsonObject c = author(s, comment);
		c.addProperty("id", str(comment, "id"));
		c.addProperty("content", str(comment, "content"));
		c.addProperty("yesOrNoMyInvitation", yes(str(comment, "account").equals(viewer)));
		return c;
	}

	/** Creates a post (or forward) from the form: content, @nicknames and topics. */
	private static JsonObject newPost(ServerStandIn s, ServerStandIn.Call call) {
		JsonObject post = new JsonObject();
		post.addProperty("id", s.newId());
		post.addProperty("account", call.account());
		post.addProperty("content", call.param("content"));
		post.add("pictures", new JsonArray());
		post.addProperty("createDate", now());
		post.add("topics", addTopics(s, call));
		post.add("mentions", mentions(s, call));
		array(blog(s), "posts").asList().add(0, post);
		return post;
	}

	private static JsonArray mentions(ServerStandIn s, ServerStandIn.Call call) {
		JsonArray mentions = new JsonArray();
		for (String nickName : list(call.param("alertPersonIds"))) {
			JsonObject user = byNick(s, nickName);
			if (user != null && user != call.user) {
				JsonObject mention = new JsonObject();
				mention.addProperty("account", str(user, "account"));
				mention.addProperty("read", false);
				mentions.add(mention);
			}
		}
		return mentions;
	}

	private static JsonArray addTopics(ServerStandIn s, ServerStandIn.Call call) {
		JsonArray topics = new JsonArray();
		for (String topic : list(call.param("topic"))) {
			topics.add(topic);
			if (!array(blog(s), "topics").contains(new JsonPrimitive(topic))) {
				array(blog(s), "topics").asList().add(0, new JsonPrimitive(topic));
			}
		}
		return topics;
	}

	private static JsonObject mention(JsonObject item, String account) {
		for (JsonObject mention : objects(array(item, "mentions"))) {
			if (str(mention, "account").equals(account)) {
				return mention;
			}
		}
		return null;
	}

	/** Counts an item (unread, all) by its read flag; null counts nothing. */
	private static void count(int[] counts, JsonObject item) {
		if (item != null) {
			counts[0] += item.get("read").getAsBoolean() ? 0 : 1;
			counts[1]++;
		}
	}

	/** Marks read the items start..start+limit (the account's mention in each, when given). */
	private static void markRead(List<JsonObject> items, int start, int limit, String mentioned) {
		for (int i = start; i < items.size() && i < start + limit; i++) {
			(mentioned == null ? items.get(i) : mention(items.get(i), mentioned)).addProperty("read", true);
		}
	}

	private static boolean isCommentToMe(ServerStandIn s, JsonObject comment, String me) {
		JsonObject replied = byId(array(blog(s), "comments"), str(comment, "replyTo"));
		return !str(comment, "account").equals(me) && (str(post(s, str(comment, "postId")), "account").equals(me)
				|| replied != null && str(replied, "account").equals(me));
	}

	private static boolean isLikeToMe(ServerStandIn s, JsonObject like, String me) {
		return !str(like, "account").equals(me) && str(post(s, str(like, "postId")), "account").equals(me);
	}

	/** A user as the viewer sees them, with follow counts and the relation between the two. */
	private static JsonObject weiUser(ServerStandIn s, String viewer, JsonObject user) {
		String account = str(user, "account");
		JsonObject result = new JsonObject();
		result.addProperty("id", str(user, "personId"));
		result.addProperty("nickName", str(user, "nickName"));
		result.addProperty("avatar", str(user, "avatar"));
		result.addProperty("backGround", str(user, "backGround"));
		result.addProperty("name", str(user, "name"));
		if (user.has("dealer")) {
			result.addProperty("position", str(user, "position"));
			result.addProperty("dealer", str(user, "dealer"));
		} else {
			result.addProperty("department", str(user, "department"));
			result.addProperty("dealer", str(user, "organization"));
		}
		int following = 0, followers = 0;
		for (JsonObject follow : objects(array(blog(s), "follows"))) {
			following += str(follow, "from").equals(account) ? 1 : 0;
			followers += str(follow, "to").equals(account) ? 1 : 0;
		}
		result.addProperty("relationByMy", following);
		result.addProperty("relationToMy", followers);
		boolean me = follows(s, viewer, account), her = follows(s, account, viewer);
		result.addProperty("attentionState", me && her ? "relationEachOther" : me ? "justMeRelationHe"
				: her ? "justHeRelationMe" : "other");
		result.addProperty("closeRelation", array(blog(s), "mustFollow").contains(new JsonPrimitive(account)) ? "no" : "yes");
		result.addProperty("yesOrNoV", yes(array(blog(s), "vip").contains(new JsonPrimitive(account))));
		return result;
	}

	private static JsonObject pm(ServerStandIn s, JsonObject pm) {
		JsonObject from = s.findUser("account", str(pm, "from")), to = s.findUser("account", str(pm, "to"));
		JsonObject result = new JsonObject();
		result.addProperty("id", str(pm, "id"));
		result.addProperty("content", str(pm, "content"));
		result.addProperty("createDate", str(pm, "createDate"));
		if (array(pm, "pictures").size() > 0) {
			result.add("picture", array(pm, "pictures"));
		}
		result.addProperty("nickName", str(from, "nickName"));
		result.addProperty("avatar", str(from, "avatar"));
		result.addProperty("tonickName", str(to, "nickName"));
		result.addProperty("toavatar", str(to, "avatar"));
		return result;
	}

	private static ServerStandIn.Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
		return new ServerStandIn.Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
