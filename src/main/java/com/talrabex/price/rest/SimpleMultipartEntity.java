/*
 * Collects multipart/form-data file parts in a byte buffer and serves the finished body to Apache
 * HttpClient as a repeatable, non-streaming entity. Each addPart call appends a boundary line,
 * headers, the raw data and a CRLF. The closing delimiter is never stored in the buffer. It is
 * added only when the body is built by getBytes, so parts may still be added after a read. Each
 * read rebuilds the whole array.
 */
package com.talrabex.price.rest;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * multipart/form-data body built in memory, so it can be read more than once.
 */
public class SimpleMultipartEntity extends AbstractHttpEntity {
	private static final String LINE_END = "\r\n";

	/**
	 * Delimiter lines are "--" plus this value, so they begin with six dashes followed by 32 hex
	 * characters.
	 */
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	public SimpleMultipartEntity() {
		// The boundary must appear in the header so the receiver can split the body with it.
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	/**
	 * Reads the whole stream into a file part and closes it.
	 */
	public void addPart(String name, String filename, InputStream in, String contentType) {
		try {
			// Two CRLFs end the headers. The name and filename are inserted as given.
			writeText("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"" + LINE_END
					+ "Content-Type: " + contentType + LINE_END + LINE_END);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				parts.write(buffer, 0, read);
			}
			// This CRLF ends the data, so the next delimiter starts on its own line.
			writeText(LINE_END);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void writeText(String text) throws IOException {
		parts.write(text.getBytes("UTF-8"));
	}

	private byte[] getBytes() {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The parts buffer is only copied, never changed, so repeated reads give the same
			// bytes.
			parts.writeTo(body);
			body.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			return body.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		// The length is measured by building the full body, which is a full copy each time.
		return getBytes().length;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(getBytes());
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
