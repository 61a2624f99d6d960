package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous operation: it completes once, with a value or with an error.
 * Listeners added before completion run when it completes, those added after run at once.
 */
public class Task<T> {

  /** Called with the value of a successful task. */
  public interface OnSuccessListener<T> {
    void onSuccess(T result);
  }

  /** Called with the error of a failed task. */
  public interface OnFailureListener {
    void onFailure(Exception e);
  }

  private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
  private final List<OnFailureListener> failureListeners = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception exception;

  public synchronized boolean isComplete() {
    return complete;
  }

  public synchronized boolean isSuccessful() {
    return complete && exception == null;
  }

  /** The value of a successful task; throws if the task failed or is not complete. */
  public synchronized T getResult() {
    if (!complete) {
      throw new IllegalStateException("Task is not yet complete");
    }
    if (exception != null) {
      throw new IllegalStateException("Task failed", exception);
    }
    return result;
  }

  /** The error of a failed task, or null. */
  public synchronized Exception getException() {
    return exception;
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    synchronized (this) {
      if (!complete) {
        successListeners.add(listener);
        return this;
      }
    }
    if (exception == null) {
      listener.onSuccess(result);
    }
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    synchronized (this) {
      if (!complete) {
        failureListeners.add(listener);
        return this;
      }
    }
    if (exception != null) {
      listener.onFailure(exception);
    }
    return this;
  }

  /** Completes the task with a value. */
  public void setResult(T value) {
    synchronized (this) {
      checkNotComplete();
      result = value;
      complete = true;
    }
    for (OnSuccessListener<? super T> listener : successListeners) {
      listener.onSuccess(value);
    }
    successListeners.clear();
    failureListeners.clear();
  }

  /** Completes the task with an error. */
  public void setException(Exception e) {
    synchronized (this) {
      checkNotComplete();
      exception = e;
      complete = true;
    }
    for (OnFailureListener listener : failureListeners) {
      listener.onFailure(e);
    }
    successListeners.clear();
    failureListeners.clear();
  }

  private void checkNotComplete() {
    if (complete) {
      throw new IllegalStateException("Task is already complete");
    }
  }
}
