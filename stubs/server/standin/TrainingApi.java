package standin;

/**
 * The server stand-in's calls for training: sign-up, trainees, plans, pre-registrations, applications and remote authentication.
 */
class TrainingApi {

	static void register(final ServerStandIn s) {
	}
}
