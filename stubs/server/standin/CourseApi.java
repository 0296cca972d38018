package standin;

/**
 * The server stand-in's calls for courses: program lists and details, coursewares and voices, favourites, history, ratings, comments, study logs and SCORM services.
 */
class CourseApi {

	static void register(final ServerStandIn s) {
	}
}
