// Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): posts a SOAP 1.1 envelope to
// the service URL with the SOAPAction header over HttpURLConnection and hands the answer back to
// the envelope. With debug on, the request XML is kept in requestDump.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    public boolean debug;
    public String requestDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        String request = soap.writeRequest();
        // Only the request is kept; with debug on, ksoap2 also keeps the answer in responseDump.
        if (debug)
            requestDump = request;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            // A SOAP 1.1 fault comes with status 500 and a Fault body; parseResponse reports it.
            soap.parseResponse(body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
