// Stand-in for the phone's (DoJa) runtime: reads a zip archive held in a byte[] with java.util.zip.
package com.nttdocomo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarInflater {
	final Map<String, byte[]> entries = new HashMap<>();

	public JarInflater(byte[] data) throws JarFormatException {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), zip.readAllBytes());
		} catch (IOException e) {
			throw new JarFormatException(e.toString());
		}
		if (entries.isEmpty()) throw new JarFormatException("not a zip archive");
	}

	byte[] entry(String name) throws JarFormatException {
		byte[] data = entries.get(name);
		if (data == null) throw new JarFormatException("no entry " + name);
		return data;
	}

	public long getSize(String name) throws JarFormatException {
		return entry(name).length;
	}

	/** A single read returns the whole entry. */
	public InputStream getInputStream(String name) throws JarFormatException {
		return new ByteArrayInputStream(entry(name));
	}

	public void close() {
	}
}
