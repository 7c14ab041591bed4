// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.serialize;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's base of serializers: a receiver that writes to a stream result.
 */
public abstract class Emitter implements Receiver {

  private PipelineConfiguration pipe;
  private StreamResult streamResult;
  private OutputStream outputStream;
  private boolean openedHere;

  @Override
  public void setPipelineConfiguration(PipelineConfiguration pipe) {
    this.pipe = pipe;
  }

  @Override
  public PipelineConfiguration getPipelineConfiguration() {
    return pipe;
  }

  /**
   * @param result Where the output goes.
   * @throws XPathException For any failure.
   */
  public void setStreamResult(StreamResult result) throws XPathException {
    this.streamResult = result;
  }

  /**
   * Gets the output stream of the stream result, opening the file its system ID names if it has none.
   *
   * @throws XPathException If the file cannot be opened.
   */
  protected void makeWriter() throws XPathException {
    outputStream = streamResult.getOutputStream();
    if (outputStream == null && streamResult.getSystemId() != null) {
      try {
        outputStream = new FileOutputStream(new java.io.File(URI.create(streamResult.getSystemId())));
        openedHere = true;
      } catch (IOException | IllegalArgumentException e) {
        throw new XPathException(e);
      }
    }
  }

  /**
   * @return The output stream.
   */
  public OutputStream getOutputStream() {
    return outputStream;
  }

  @Override
  public void open() throws XPathException {
  }

  /**
   * Flushes the output stream, and closes it if it was opened here.
   */
  @Override
  public void close() throws XPathException {
    try {
      if (outputStream != null) {
        outputStream.flush();
        if (openedHere) {
          outputStream.close();
        }
      }
    } catch (IOException e) {
      throw new XPathException(e);
    }
  }
}
