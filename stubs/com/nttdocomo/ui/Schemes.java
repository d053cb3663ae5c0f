// Stand-in for the phone's (DoJa) runtime: the handset's "resource:///NAME" and "scratchpad:///N;pos=P"
// connections, served through microemu's Connector.
package com.nttdocomo.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

final class Schemes extends ConnectorAdapter {
	static {
		ImplFactory.registerGCF("resource", new Schemes());
		ImplFactory.registerGCF("scratchpad", new Schemes());
	}

	/** Loading this class registers the schemes. */
	static void register() {
	}

	public Connection open(String url, int mode, boolean timeouts) throws IOException {
		throw new ConnectionNotFoundException(url);
	}

	/** One read returns every byte asked for that exists; skip returns the count really skipped. */
	public DataInputStream openDataInputStream(String url) throws IOException {
		String name = url.substring(url.indexOf(":///") + 4);
		byte[] data = url.startsWith("resource:") ? resource(name) : Files.readAllBytes(scratchpad(name));
		if (data == null) throw new ConnectionNotFoundException(url);
		int pos = Math.min(pos(name), data.length);
		return new DataInputStream(new ByteArrayInputStream(data, pos, data.length - pos));
	}

	/** Writes in place from pos, extending the file when needed. */
	public DataOutputStream openDataOutputStream(String url) throws IOException {
		String name = url.substring(url.indexOf(":///") + 4);
		RandomAccessFile file = new RandomAccessFile(scratchpad(name).toFile(), "rw");
		file.seek(pos(name));
		return new DataOutputStream(new FileOutputStream(file.getFD()));
	}

	static byte[] resource(String name) throws IOException {
		try (InputStream in = Schemes.class.getClassLoader().getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	static int pos(String name) {
		String[] part = name.split(";pos=");
		return part.length > 1 ? Integer.parseInt(part[1]) : 0;
	}

	/** Scratchpad N is the file N in the folder of property scratchpad.dir; it starts as resource scratchpad/N.bin. */
	static Path scratchpad(String name) throws IOException {
		String n = name.split(";")[0];
		Path path = Paths.get(System.getProperty("scratchpad.dir", "scratchpad"), n);
		if (Files.notExists(path)) {
			byte[] initial = resource("scratchpad/" + n + ".bin");
			Files.createDirectories(path.toAbsolutePath().getParent());
			Files.write(path, initial == null ? new byte[0] : initial);
		}
		return path;
	}
}
