/*
 * Receives one response: endpoints, status, headers, body bytes and trailers.
 */
package DalroTro;

import java.util.Vector;

interface ResponseCallback {
    void onResponse(Endpoint source, Endpoint target, String statusCode, String responseHeader, Vector<String> responseHeaders, byte[] responseBytes, Vector<byte[]> trailers);
}
