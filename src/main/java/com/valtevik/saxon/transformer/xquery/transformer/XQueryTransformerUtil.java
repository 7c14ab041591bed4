package com.valtevik.saxon.transformer.xquery.transformer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

/**
 * Useful helper methods when working with XQuery transformers.
 */
public final class XQueryTransformerUtil {

	
  /**
	 * Should not be instantiated.
	 */
	private XQueryTransformerUtil() {
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}
	
	/**
	 * Extracts the XQuery content from the specified source.
	 *
	 * @param querySource Source.
	 * @return the XQuery content as string.
	 * @throws TransformerConfigurationException if a the specified
	 *             <code>querySource</code> cannot be parsed.
	 */
	public static String getXQueryContent(Source querySource) throws TransformerConfigurationException {
		if (querySource == null) {
			// A null source is a caller error, thrown as IllegalArgumentException rather than
			// TransformerConfigurationException.
			throw new IllegalArgumentException("Null source.");
		}
		Reader reader = null;
		InputStream is = null;
		if (querySource instanceof SAXSource) {
			// When a source has both a reader and a byte stream, only the reader is read; the
			// stream is just closed.
			reader = ((SAXSource) querySource).getInputSource().getCharacterStream();
			is = ((SAXSource) querySource).getInputSource().getByteStream();
		} else if (querySource instanceof StreamSource) {
			reader = ((StreamSource) querySource).getReader();
			is = ((StreamSource) querySource).getInputStream();
		} else {
			// Any other source type, such as DOMSource, is rejected.
			throw new IllegalArgumentException("Source " + querySource + " not supported");
		}

		StringBuilder content = new StringBuilder();
		// The reader and stream are closed afterwards, including ones supplied by the caller.
		try {
			// Used when the input source is created without a reader or an input stream.
			// In this case we open a stream from the system ID.
			if (reader == null && is == null) {
				// With no reader, no stream and no system ID there is nothing to read.
				if (querySource.getSystemId() == null) {
					throw new IllegalArgumentException("Null source reader.");
				}
				
				is = new URL(querySource.getSystemId()).openStream();
			}
			// Create the reader on the UTF-8 encoded input stream if needed.
			if (reader == null) {
				// Bytes are always decoded as UTF-8.
				reader = new InputStreamReader(is, StandardCharsets.UTF_8);
			}
			// Read from the reader.
			readToBuffer(reader, content);
		} catch (IOException e) {
			throw new TransformerConfigurationException("Cannot create XQuery transformer due to:" + e.getMessage());
		} finally {
			// Close the reader in any case.
		  closeSilently(reader);
			// And the input stream.
			closeSilently(is);
		}
		return content.toString();
	}

	/**
	 * Helper to read from a reader to a string buffer.
	 * 
	 * @param reader
	 *          Reader.
	 * @param buffer
	 *          String buffer to fill.
	 *
	 * @throws IOException
	 */
	private static void readToBuffer(Reader reader, StringBuilder buffer) throws IOException {
		char[] cbuf = new char[1024];
		int n;
		// Reads in 1024-char chunks until read returns -1 at the end of input.
		while ((n = reader.read(cbuf)) != -1) {
			buffer.append(cbuf, 0, n);
		}
	}
	
	/**
   * Close the closeable silently (ignore all exceptions thrown by the specified
   * closeable's <code>close()</code> method).
   *
   * @param closeable
   *            The closeable to close.
   */
  private static void closeSilently(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // ignored
      }
    }
  }

}
