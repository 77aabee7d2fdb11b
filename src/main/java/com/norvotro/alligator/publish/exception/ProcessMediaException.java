/*
 * Checked exception for failures while preparing a draft's media; Draft.changeState answers it
 * with the export-failure notification.
 */
package com.norvotro.alligator.publish.exception;

public class ProcessMediaException extends Exception{

  public ProcessMediaException(String message) {
    super(message);
  }

  public ProcessMediaException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProcessMediaException(Throwable cause) {
    super("No explanation error", cause);
  }
}
