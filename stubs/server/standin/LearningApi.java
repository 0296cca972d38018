package standin;

/**
 * The server stand-in's calls for learning: the carFactory.jsp study calls (study paths, required and optional courses, course detail, SCORM chapters, study and exam checks).
 */
class LearningApi {

	static void register(final ServerStandIn s) {
	}
}
