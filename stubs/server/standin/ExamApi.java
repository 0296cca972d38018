package standin;

/**
 * The server stand-in's calls for exams, results, surveys, bulletins, plugins and user messages.
 */
class ExamApi {

	static void register(final ServerStandIn s) {
	}
}
