/* Part of the replacement server (see ReplacementServer): one endpoint's answer. */
package com.cyvolio.server;

public interface Endpoint {
	Reply handle(Request request) throws Exception;
}
