/*
 * Backend replacement: the endpoints of one area of the app (see BackendServer).
 */
package backend;

class TrainEndpoints {
	static void register(BackendServer server) {
	}
}
