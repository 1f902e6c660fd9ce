/*
 * Backend replacement: the endpoints of one area of the app (see BackendServer).
 */
package backend;

class MessageEndpoints {
	static void register(BackendServer server) {
	}
}
