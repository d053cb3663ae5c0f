// Stand-in for the phone's (DoJa) runtime: an HTTP connection, only what the unused network code names.
package com.nttdocomo.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;

public interface HttpConnection extends Connection {
	String GET = "GET";
	String POST = "POST";
	int HTTP_OK = 200;

	void setRequestMethod(String method) throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	void connect() throws IOException;

	int getResponseCode() throws IOException;
}
