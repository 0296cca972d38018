package standin;

/**
 * The server stand-in's calls for community: users, follows, posts, forwards, comments, likes, bookmarks, mentions, topics, counters and private messages.
 */
class CommunityApi {

	static void register(final ServerStandIn s) {
	}
}
