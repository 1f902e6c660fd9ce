/*
 * Backend replacement: the endpoints of one area of the app (see BackendServer).
 */
package backend;

class BookEndpoints {
	static void register(BackendServer server) {
	}
}
